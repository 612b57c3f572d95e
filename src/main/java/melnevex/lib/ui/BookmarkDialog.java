/*
 * Shows a full-screen dialog that lists a book's bookmarks newest first over a supplied bitmap
 * background. The constructor builds the window once. show() must run before the dialog is
 * displayed, since it inflates the layout, sorts the list and installs the adapter. Each row
 * reports taps through itemClickListener: a confirmed delete removes the bookmark from both the
 * list and the map keyed by source index, a page or detail tap jumps the pager and closes, and
 * save writes the bookmark into the map. editListener tracks the row in edit mode, whose flag is
 * cleared on dismiss.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import melnevex.lib.ScreenUtils;
import melnevex.lib.data.BookMarksInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.listener.TransitionListener;
import pager.callback.PageScrollCallback;

public class BookmarkDialog {

    private List<PageInfo> pages;
    private Dialog dialog;
    private ListView listView;
    private ScrollPager scrollPager;
    /**
     * Rebuilt on every show(); this is the adapter notified after deletes and edit switches.
     */
    ArrayAdapter<BookMarksInfo> adapter;
    /**
     * Set in getView to whichever view was last bound at position 0.
     */
    BookMarkItemView firstItemView;

    /**
     * The caller's list, held by reference: show() sorts it in place and confirmed deletes remove
     * from it.
     */
    private ArrayList<BookMarksInfo> bookmarks;
    /**
     * The caller's map from a bookmark's source index to the bookmark; delete removes that key and
     * save puts the bookmark under it.
     */
    private Map<Integer, BookMarksInfo> bookmarkMap;
    private String logTag = "BookmarkDialog";
    private RelativeLayout topLayout, bottomLayout;
    /**
     * Set from show()'s last argument; the show listener consumes it once to animate the first
     * visible row.
     */
    private boolean scrollOnShow = false;
    /**
     * selectedBookmark is the mark last passed to onEdit and previousSelected the one flagged
     * before it; neither is reset by show(), so both carry over between showings.
     */
    private BookMarksInfo selectedBookmark;
    private BookMarksInfo previousSelected;
    private AlphaAnimation fadeOutAnimation, fadeInAnimation;
    private Drawable backgroundDrawable;
    private PageScrollCallback pageCallback;
    /**
     * Bookmark awaiting delete confirmation; the confirm callback reads it from this field when
     * the user accepts.
     */
    private BookMarksInfo pendingDelete;
    private Context context;

    /**
     * Builds only the dialog window; listView stays null until show() sets the content view
     * through initViews.
     */
    public BookmarkDialog(Context context, ScrollPager scrollPager, PageScrollCallback pageCallback, List<PageInfo> pages) {
        this.pages = pages;
        this.pageCallback = pageCallback;
        this.context = context;
        dialog = new Dialog(this.context, R.style.fullscreenDialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        this.scrollPager = scrollPager;
        // Dismissing takes the selected bookmark out of edit mode, so its flag is false the next
        // time rows are bound.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (selectedBookmark != null)
                    selectedBookmark.setIsedit(false);
            }
        });
    }

    /**
     * Loads the data and builds the list for one showing but does not display the dialog; the
     * caller does that through getDialog(). b is a brightness on a 0 to 255 scale, and onshow
     * requests the entry animation.
     */
    public void show(String bookTitle, ArrayList<BookMarksInfo> bookmarks, Bitmap bitmap, Map<Integer, BookMarksInfo> bookMarkMap, int b, boolean onshow) {
        this.scrollOnShow = onshow;
        this.bookmarks = bookmarks;
        this.bookmarkMap = bookMarkMap;
        int brightnessMode = 0;
        // If the setting is missing, brightnessMode stays 0, so the brightness below is still
        // applied.
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // manual brightness mode: apply the given brightness to the dialog
        if (brightnessMode == 0) {
            WindowManager.LayoutParams layoutpars = dialog.getWindow().getAttributes();
            // Maps b into the window's 0 to 1 brightness range; for example, b = 128 gives about
            // 0.502.
            float brightness = b / (float) 255;
            layoutpars.screenBrightness = brightness;
            dialog.getWindow().setAttributes(layoutpars);
        }
        // The passed bitmap becomes the window background behind the list.
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);

        // Must run before the adapter is attached, because it sets the layout and finds listView
        // in it.
        initViews(bookTitle);


        // Sorts the caller's list in place, comparing o2 to o1, which reverses the getDate() order
        // so the latest date comes first.
        Collections.sort(bookmarks, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByDate((BookMarksInfo) o1, (BookMarksInfo) o2);
            }

            public int compareByDate(BookMarksInfo o1, BookMarksInfo o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });

        // The ArrayAdapter gets layout 0 and no items of its own. Every count, item and view
        // lookup reads the bookmarks field instead, so calling notifyDataSetChanged after changing
        // that list is what refreshes the rows.
        adapter = new ArrayAdapter<BookMarksInfo>(context, 0) {

            private final static int VIEW_TYPE_FIRST = 0;
            private final static int VIEW_TYPE_OTHER = 1;

            @Override
            public void setNotifyOnChange(boolean notifyOnChange) {
                super.setNotifyOnChange(notifyOnChange);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids shift when an earlier bookmark is
                // deleted.
                return position;
            }

            @Override
            public BookMarksInfo getItem(int position) {
                return getItemAt(position);
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // Position 0 gets its own view type, so its views are recycled apart from the rest.
            @Override
            public int getItemViewType(int position) {
                if (position == 0)
                    return VIEW_TYPE_FIRST;
                return VIEW_TYPE_OTHER;
            }

            public BookMarksInfo getItemAt(int position) {
                return BookmarkDialog.this.bookmarks.get(position);
            }

            public int getCount() {
                return BookmarkDialog.this.bookmarks.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = new BookMarkItemView(getContext(), bookTitle,  pageCallback, pages);
                }
                final BookMarkItemView bookmarkitem = (BookMarkItemView) view;
                bookmarkitem.setActionListener(editListener);
                bookmarkitem.bind(getItemAt(position));
                bookmarkitem.setClickHandler(itemClickListener);
                if (position == 0) {
                    firstItemView = (BookMarkItemView) view;
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The entry animation needs rows that are already laid out, so it runs when the dialog
        // appears, and only once for each show() call that passed onshow = true.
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
     * Hides the list child at the index of the first visible position, then after the fade_in
     * duration minus 100 ms shows it again with slide_in_left. For a 400 ms fade_in, the wait is
     * 300 ms. Nothing happens if there is no such child yet.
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
     * Callbacks from a row to the dialog; here onEdit moves the edit flag and onDisable only logs.
     */
    public interface BookmarkListener {

        void onEdit(BookMarksInfo mark);

        void onDisable(BookMarksInfo mark);

    }

    public BookmarkListener editListener = new BookmarkListener() {

        @Override
        public void onEdit(BookMarksInfo mark) {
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
        public void onDisable(BookMarksInfo mark) {
            if (mark != null)
                Log.i(logTag + " disable", mark.toString());
        }
    };

    /**
     * src is the tapped control and dest is the BookMarkItemView that holds it; src's id picks the
     * action, and any other id does nothing.
     */
    private TransitionListener itemClickListener = new TransitionListener() {
        @Override
        public void onTransition(View src, View dest) {
            final int id = src.getId();
            if (id == R.id.deleteBookmark) {
                pendingDelete = ((BookMarkItemView) dest).getBookmark();
                Resources resources = context.getResources();
                DialogHelper.showAlertDialog(context, true, resources.getString(R.string.deleteBookmarkTitle), resources.getString(R.string.deleteBookmarkMessage), resources.getString(R.string.deleteConfirm), resources.getString(R.string.deleteCancel), true, true,
                        new DialogHelper.PositiveClickListener() {

                            @Override
                            public void clickPositive() {
                                // Runs only on confirmation. It removes the bookmark from the map
                                // by source index and from the list by equals(), then refreshes
                                // the rows.
                                BookmarkDialog.this.bookmarkMap.remove(pendingDelete.getSourceIndex());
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
                BookMarksInfo markInfo = ((BookMarkItemView) dest).getBookmark();
                // The source index is used as a page index; scrollToPage converts it to a pager
                // item before the dialog closes.
                int pageIdx = markInfo.getSourceIndex();
                scrollToPage(pageIdx);
                dialog.dismiss();
            } else if (id == R.id.saveBookmark) {
                BookMarksInfo markInfo = ((BookMarkItemView) dest).getBookmark();
                // Saving stores the row's bookmark under its source index and replaces any entry
                // already there.
                BookmarkDialog.this.bookmarkMap.put(markInfo.getSourceIndex(), markInfo);
            }
        }
    };

    /**
     * Inflates the layout and wires up the title and the Done button. On screens wider than 400 dp
     * it also sizes the list from the screen height.
     */
    private void initViews(String bookTitle) {
        dialog.setContentView(R.layout.bookmarkDialog);
        listView = (ListView) dialog.findViewById(R.id.bookmarkList);
        TextView toptitle = (TextView) dialog.findViewById(R.id.titleText);
        toptitle.setText(bookTitle);
        ImageView doneButton = (ImageView) dialog.findViewById(R.id.doneButton);
        topLayout = (RelativeLayout) dialog.findViewById(R.id.bottomLayout);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (ScreenUtils.getScreenWidthDp(context) > 400) {
            if (!ScreenUtils.isTablet(this.context)) {
                if (ScreenUtils.getScreenHeightDp(this.context) > 800) {
                    // Non-tablets taller than 800 dp get a list width of 70% of the screen height
                    // in pixels; at 900 dp that is 630 dp converted to pixels. Shorter ones keep
                    // the layout's width.
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.7);
                } else if (ScreenUtils.getScreenHeightDp(this.context) > 1000) {
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.55);
                }
            } else {
                if (ScreenUtils.getScreenHeightDp(this.context) > 550) {
                    // Tablets taller than 550 dp get 80% of the screen height; at 600 dp that is
                    // 480 dp in pixels. Shorter tablets keep the layout's width.
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.8);
                } else if (ScreenUtils.getScreenHeightDp(this.context) > 650) {
                    listView.getLayoutParams().width = (int) (ScreenUtils.dpToPx(ScreenUtils.getScreenHeightDp(this.context), this.context) * 0.65);
                }
            }
        }
    }

    /**
     * On non-tablets the pager item is the page index halved and rounded up: 5 gives 2 + 1 = 3, 4
     * gives 2, and 0 gives 0. Tablets use the index unchanged.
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
     * Exposes the dialog so the caller can display it once show() has filled it.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
