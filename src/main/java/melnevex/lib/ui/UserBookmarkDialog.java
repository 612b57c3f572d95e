/*
 * Shows a full-screen dialog that lists a user's synced bookmarks in the order given, over a
 * supplied bitmap background. Changes go to an optional BookmarkCallback rather than into a map
 * held here. show() must run before the dialog is displayed, since it inflates the layout, stores
 * the title and key, and installs an adapter that reads the bookmarks field. A confirmed delete
 * notifies the callback and removes the row. A page tap logs an analytics event, jumps the pager
 * and closes the dialog. Save forwards the bookmark to the callback.
 */
package melnevex.lib.ui;
import melnevex.lib.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.custom.BookmarkView;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.listener.TransitionListener;
import melnevex.lib.v3.config.MelnevexConfig;
import pager.callback.PageScrollCallback;

public class UserBookmarkDialog {

    private List<PageInfo> pages;
    private Dialog dialog;
    private ListView listView;
    private ScrollPager scrollPager;
    ArrayAdapter<UserSyncBookMarkInfo> adapter;
    BookmarkView firstItemView;
    /**
     * Starts empty and is replaced by the caller's list on each show(); confirmed deletes remove
     * from that list.
     */
    private ArrayList<UserSyncBookMarkInfo> bookmarks = new ArrayList<>();
    private ArrayList<UserSyncBookMarkInfo> syncBookmarks;
    private String logTag = "BookmarkDialog";
    private RelativeLayout topLayout, bottomLayout;
    /**
     * Set by show() and cleared by the show listener after it runs the entry animation once.
     */
    private boolean scrollOnShow = false;
    /**
     * selectedBookmark and previousSelected are moved by onEdit; show() does not reset them.
     */
    private UserSyncBookMarkInfo selectedBookmark;
    private UserSyncBookMarkInfo previousSelected;
    private AlphaAnimation fadeOutAnimation, fadeInAnimation;
    private Drawable backgroundDrawable;
    private PageScrollCallback pageCallback;
    /**
     * Book metadata that is passed along with each bookmark when a row is bound.
     */
    private PListInfo bookInfo;
    /**
     * Bookmark awaiting delete confirmation; the confirm callback reads it from here.
     */
    private UserSyncBookMarkInfo pendingDelete;
    /**
     * Optional receiver for close, remove and edit events. Every call to it is null-checked, so
     * the dialog works without one.
     */
    private ObViewerMainView.BookmarkCallback pageListener;
    /**
     * bookTitle and bookKey are set by initViews; the jump analytics event reads bookTitle from
     * this field.
     */
    private String bookTitle;
    private String bookKey;
    private Context context;

    public UserBookmarkDialog(Context context, ScrollPager scrollPager, PageScrollCallback pageCallback, List<PageInfo> pages, PListInfo bookInfo) {
        this.pages = pages;
        this.bookInfo = bookInfo;
        this.pageCallback = pageCallback;
        this.context = context;
        dialog = new Dialog(context, R.style.fullscreenDialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        this.scrollPager = scrollPager;
        // Runs on every dismiss, including Done and page jumps. It clears the selected bookmark's
        // edit flag, then tells the page listener the dialog closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (selectedBookmark != null)
                    selectedBookmark.setIsedit(false);
                if (pageListener != null)
                    pageListener.onDialogClosed();
            }
        });
    }

    /**
     * Can be set at any time; events fired while it is null are simply skipped.
     */
    public void setPageListener(ObViewerMainView.BookmarkCallback pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Takes the caller's list by reference without sorting it, so rows appear in the caller's
     * order. b is a 0 to 255 brightness, and onshow asks for the entry animation; the caller
     * displays the dialog through getDialog().
     */
    public void show(String bookTitle, String bookKey, ArrayList<UserSyncBookMarkInfo> bookmarks, Bitmap bitmap, ArrayList<UserSyncBookMarkInfo> syncBookmarks, int b, boolean onshow) {
        this.scrollOnShow = onshow;
        this.bookmarks = bookmarks;
        this.syncBookmarks = syncBookmarks;
        int brightnessMode = 0;
        // A missing setting leaves brightnessMode at 0, so the brightness is still applied.
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // manual brightness mode: apply the given brightness to the dialog
        if (brightnessMode == 0) {
            WindowManager.LayoutParams layoutpars = dialog.getWindow().getAttributes();
            // Scales b to the window's 0 to 1 range; b = 255 gives 1.0.
            float brightness = b / (float) 255;
            layoutpars.screenBrightness = brightness;
            dialog.getWindow().setAttributes(layoutpars);
        }
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);

        // Must come before the adapter, since it sets the layout, finds listView and stores
        // bookTitle and bookKey for later events.
        initViews(bookTitle, bookKey);

        // Built with layout 0 and no items. The overrides read the bookmarks field directly, so
        // notifyDataSetChanged after removing from that list refreshes the rows.
        adapter = new ArrayAdapter<UserSyncBookMarkInfo>(context, 0) {

            private final static int VIEW_TYPE_FIRST = 0;
            private final static int VIEW_TYPE_OTHER = 1;

            @Override
            public void setNotifyOnChange(boolean notifyOnChange) {
                super.setNotifyOnChange(notifyOnChange);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so they move when an earlier entry is removed.
                return position;
            }

            @Override
            public UserSyncBookMarkInfo getItem(int position) {
                return getItemAt(position);
            }

            public UserSyncBookMarkInfo getItemAt(int position) {
                return UserBookmarkDialog.this.bookmarks.get(position);
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // Gives the first row a separate view type from all the others for recycling.
            @Override
            public int getItemViewType(int position) {
                if (position == 0)
                    return VIEW_TYPE_FIRST;
                return VIEW_TYPE_OTHER;
            }

            public int getCount() {
                return UserBookmarkDialog.this.bookmarks.size();
            }

            // A null bookmark yields a plain empty View in place of a row. Otherwise the view is
            // reused or newly built, and its edit listener, bookmark, book info and action
            // listener are rebound each time, because a recycled view may have shown another
            // entry.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = new BookmarkView(getContext(), bookTitle, bookKey, pageCallback, pages);
                }
                if (getItemAt(position) == null) {
                    return new View(context);
                }
                final BookmarkView bookmarkitem = (BookmarkView) view;
                bookmarkitem.setListener(editListener);
                bookmarkitem.bindBookmark(getItemAt(position), bookInfo);
                bookmarkitem.setActionListener(itemClickListener);
                if (position == 0) {
                    firstItemView = (BookmarkView) view;
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Runs the entry animation after the dialog appears, at most once per show() that
        // requested it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (scrollOnShow) {
                    highlightFirstVisible();
                    scrollOnShow = false;
                }
            }
        });
    }

    /**
     * Makes the child at the first visible position's index disappear, then brings it back with
     * slide_in_left after the fade_in duration less 100 ms. A 500 ms fade_in gives a 400 ms delay.
     * If there is no such child, it returns at once.
     */
    public void highlightFirstVisible() {
        final View highLightView = listView.getChildAt(listView.getFirstVisiblePosition());
        if (highLightView == null) return;
        highLightView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        int duration = (int) animation.getDuration() - 100;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                highLightView.setVisibility(View.VISIBLE);
                highLightView.startAnimation(new AnimationUtils().loadAnimation(context, android.R.anim.slide_in_left));
            }
        }, duration);
    }

    /**
     * Row callbacks: this dialog's onEdit swaps the edit flag between bookmarks, and onDisable
     * just logs.
     */
    public interface UserBookmarkListener {

        void onEdit(UserSyncBookMarkInfo mark);

        void onDisable(UserSyncBookMarkInfo mark);

    }

    public UserBookmarkListener editListener = new UserBookmarkListener() {

        @Override
        public void onEdit(UserSyncBookMarkInfo mark) {
            if (selectedBookmark == null) {
                selectedBookmark = mark;
                previousSelected = selectedBookmark;
            } else
                selectedBookmark = mark;
            if (selectedBookmark != previousSelected) {
                previousSelected.setIsedit(false);
                selectedBookmark.setIsedit(true);
                adapter.notifyDataSetChanged();
                previousSelected = selectedBookmark;
            }
            if (mark != null)
                Log.i(logTag + " edit", mark.toString());
        }

        @Override
        public void onDisable(UserSyncBookMarkInfo mark) {
            if (mark != null)
                Log.i(logTag + " disable", mark.toString());
        }
    };

    private TransitionListener itemClickListener = new TransitionListener() {
        // src's id selects the action and dest is the BookmarkView holding the tapped control; any
        // other id is ignored.
        @Override
        public void onTransition(View src, View dest) {
            final int id = src.getId();
            if (id == R.id.deleteBookmark) {
                pendingDelete = ((BookmarkView) dest).getMarkInfo();
                Resources resources = context.getResources();
                DialogHelper.showAlertDialog(context, true, resources.getString(R.string.deleteBookmarkTitle), resources.getString(R.string.deleteBookmarkMessage), resources.getString(R.string.deleteConfirm), resources.getString(R.string.deleteCancel), true, true,
                        new DialogHelper.PositiveClickListener() {

                            @Override
                            public void clickPositive() {
                                // On confirmation, the callback receives the page index before the
                                // bookmark is removed from the list by equals() and the rows
                                // refresh.
                                if (pageListener != null)
                                    pageListener.onBookmarkRemoved(pendingDelete.getPageindex());
                                bookmarks.remove(pendingDelete);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }, new DialogHelper.NegativeClickListener() {

                            @Override
                            public void clickNegative() {
                            }
                        });
            } else if (id == R.id.bookmarkPage || id == R.id.bookmarkDetail) {
                UserSyncBookMarkInfo markInfo = ((BookmarkView) dest).getMarkInfo();
                int pageIdx = markInfo.getPageindex();
                // The application context from MelnevexConfig is cast to AnalyticsApplication to
                // record a jump event carrying the book title and the page index.
                AnalyticsApplication analyticsApplication = (AnalyticsApplication) (MelnevexConfig.getInstance().getContext());
                analyticsApplication.trackEventWithValue("reader-bookmark", "jump-to-page", bookTitle, pageIdx);
                scrollToPage(pageIdx);
                dialog.dismiss();
            } else if (id == R.id.saveBookmark) {
                UserSyncBookMarkInfo markInfo = ((BookmarkView) dest).getMarkInfo();
                // Saving only forwards the bookmark to the callback; nothing in this class stores
                // it.
                if (pageListener != null)
                    pageListener.onBookmarkEdited(markInfo);
            }
        }
    };

    /**
     * Stores the title and key, inflates the layout, and wires up the title text and the Done
     * button. Only on screens wider than 400 dp does it resize the list from the screen height.
     */
    private void initViews(String bookTitle, String bookKey) {
        this.bookTitle = bookTitle;
        this.bookKey = bookKey;
        dialog.setContentView(R.layout.bookmarkDialog);
        listView = (ListView) dialog.findViewById(R.id.bookmarkList);
        TextView bookTitleText = (TextView) dialog.findViewById(R.id.titleText);
        bookTitleText.setText(bookTitle);
        ImageView doneButton = (ImageView) dialog.findViewById(R.id.doneButton);
        bottomLayout = (RelativeLayout) dialog.findViewById(R.id.bottomLayout);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (ScreenUtils.getScreenWidthDp(context) > 400) {
            if (!ScreenUtils.isTablet(this.context)) {
                if (ScreenUtils.getScreenHeightDp(this.context) > 800) {
                    // Non-tablets taller than 800 dp get a list 70% of the screen height in
                    // pixels; at 1000 dp that is 700 dp in pixels. Others keep the layout's width.
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.7);
                } else if (ScreenUtils.getScreenHeightDp(this.context) > 1000) {
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.55);
                }
            } else {
                if (ScreenUtils.getScreenHeightDp(this.context) > 550) {
                    // Tablets taller than 550 dp get a list as wide as the full screen height in
                    // pixels; at 600 dp that is 600 dp converted to pixels.
                    listView.getLayoutParams().width = ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 1;
                } else if (ScreenUtils.getScreenHeightDp(this.context) > 650) {
                    listView.getLayoutParams().width = ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 1;
                }
            }
        }

    }

    /**
     * Non-tablets map page index p to pager item p / 2 + p % 2, which is half rounded up, so 7
     * becomes 3 + 1 = 4. Tablets pass p through.
     */
    private void scrollToPage(int pageIdx) {
        if (!ScreenUtils.isTablet(this.context)) {
            int mod = pageIdx % 2;
            int scrollPage = (pageIdx / 2) + mod;
            scrollPager.setCurrentItem(scrollPage);
        } else
            scrollPager.setCurrentItem(pageIdx);
    }


    /**
     * Gives the caller the dialog to display after show() has populated it.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
