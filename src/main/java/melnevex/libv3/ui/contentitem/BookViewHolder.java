/*
 * Renders one content row in a RecyclerView and turns taps on it into actions. The row shows a
 * cover with an optional coloured badge, a title, info text, detail text and a rating. bindItem
 * stores the item and its issue code, and the listeners read them later, so bindItem must run
 * before any tap is handled. A tap on the row calls actionListener.openWithUrl. The more button or
 * the menu container opens an ActionMenu built by ContentMenuFactory, and its option codes go to
 * actionListener, to login prompts, or to a local library lookup by issue code. Opening the menu
 * can also start a wish dialog and a free-access request through spiceManager.
 */
package melnevex.libv3.ui.contentitem;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.appconfig.AppConfig;

import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.ContentMenuFactory;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class BookViewHolder extends RecyclerView.ViewHolder {

    private V3BookImageViewCustom coverImage;
    private Context context;
    private TextView titleView;
    private TextView subtitleView;
    private TextView infoView;
    /**
     * Set once by the constructor and compared with ContentType integer values. It selects the
     * menu items, the branch taken for options 0 and 6, and which free-access request is sent.
     */
    private int contentTypeValue;
    private ContentItem item;
    private String bookId;
    /**
     * Stays 0 until setTabIndex is called, and is passed on only by menu option 3.
     */
    private int tabIndex;
    private com.octo.android.robospice.SpiceManager spiceManager;
    /**
     * Starts as an empty string and is replaced on each bindItem. Option 13 and showPopupMenu use
     * it for the database lookup and the availability check.
     */
    private String issueCode = "";
    private ContentAction.ActionBuilder actionListener;
    private RatingBar ratingBar;
    private RelativeLayout rowLayout;
    private ImageView menuButton;
    private TextView statusText;
    private boolean ratingVisible = true;
    private int progressPercent = 0;
    /**
     * Starts at 0, and elapsedRealtime counts from boot, so the first tap is accepted once the
     * device has been up for more than a second.
     */
    private long lastClickTime = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore taps that follow the previous one within a second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is stamped only for taps that pass the check. For taps at 5000, 5600 and
            // 6100 ms, the second is dropped (600 < 1000) and the third passes (1100 since 5000).
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.more_button) {
                showPopupMenu(v);
            } else if (v.getId() == R.id.menu_container) {
                // A tap on the container anchors the popup to the more button, so the menu appears
                // in the same place whichever view was tapped.
                showPopupMenu(menuButton);
            }
        }
    };

    private ActionMenu.ActionMenuListener menuItemListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu actionMenu, int index, int option, List<MenuItem2> mMenuItems) {
            // Dispatches on the option code carried by the chosen menu item, not on its position.
            // Codes with no case, such as 1, 2, 4, 11 and 14, do nothing.
            switch (option) {
                case 0:
                case 6:
                    if (actionListener == null) return;
                    // Book-like types open the detail page, but only for a registered session.
                    // Magazines and newspapers refresh the view instead, and any other type does
                    // nothing.
                    if (contentTypeValue == ContentType.BOOK.getIntValue() || contentTypeValue == ContentType.NOVEL.getIntValue()
                            || contentTypeValue == ContentType.DISNEYBOOK.getIntValue()) {
                        if (!UserManager.getInstance().getSession().isRegistered()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            // The screen's loading indicator is cleared so it does not stay on
                            // after the early return.
                            ScreenHolder.getInstance().getScreen().setLoading(false);
                            return;
                        }
                        actionListener.showBookDetail(item);
                    } else if (contentTypeValue == ContentType.MAGAZINE.getIntValue() || contentTypeValue == ContentType.NEWSPAPER.getIntValue()) {
                        actionListener.refreshView(item);
                    }
                    break;
                case 3:
                    // Here the login check runs before the null-listener check, so an unregistered
                    // user sees the toast even when no listener is set.
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                        return;
                    }
                    if (actionListener == null) return;
                    // The branch is chosen by matching the chosen item's title to the wishlist
                    // label. A match calls hideDetail, and any other title calls showPage with the
                    // stored tab.
                    if (mMenuItems.get(index).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                        actionListener.hideDetail(item);
                    } else {
                        actionListener.showPage(item, tabIndex);
                    }
                    break;
                case 5:
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                        return;
                    }
                    if (actionListener == null) return;
                    actionListener.onBack(item);
                    break;
                case 7:
                    if (actionListener == null) return;
                    actionListener.startLoading(item);
                    break;
                case 8:
                    if (actionListener == null) return;
                    actionListener.stopLoading(item);
                    break;
                case 9:
                    if (actionListener == null) return;
                    actionListener.showError(item);
                    break;
                case 10:
                    if (actionListener == null) return;
                    actionListener.onResume(item);
                    break;
                case 15:
                    if (actionListener == null) return;
                    actionListener.onPause(item);
                    break;
                case 12:
                    ScreenHolder.getInstance().getScreen().showAlert(getContext().getResources().getString(R.string.dialog_title), getContext().getString(R.string.dialog_message));
                    break;
                case 13:
                    // The record is looked up by issue code under the session's user id. When
                    // there is no local record, an alert is shown instead of opening content.
                    UserLibraryInfo bulkLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(getContext(), AppSession.getInstance().getStorage().getUserId())
                            .getUserLibraryInfoByIssueCode(issueCode);

                    if (bulkLibraryInfo == null) {
                        ScreenHolder.getInstance().getScreen().showAlert(getContext().getString(R.string.dialog_title), getContext().getString(R.string.dialog_message));
                    } else {
                        final OpeningDialog openingDialog = new OpeningDialog(getContext());
                        openingDialog.setCanceledOnTouchOutside(false);
                        // The action-point flag is set on the record before it is handed to the
                        // dialog, together with its own mature-content flag.
                        bulkLibraryInfo.setIsFromActionPoint(true);
                        openingDialog.openContent(FragmentTabs.activity, bulkLibraryInfo, bulkLibraryInfo.isMatureContent());
                    }
                    break;
            }
        }
    };

    public ImageView getCoverImage() {
        return coverImage;
    }

    /**
     * Takes the context from the row view and keeps the spice manager, listener and content type
     * for the holder's life. It then looks up and wires the child views.
     */
    public BookViewHolder(View rootView, com.octo.android.robospice.SpiceManager spiceManager, ContentAction.ActionBuilder actionListener, int contentType) {
        super(rootView);
        this.context = rootView.getContext();
        this.spiceManager = spiceManager;
        this.contentTypeValue = contentType;
        this.actionListener = actionListener;
        bindViews(rootView);
    }

    private Context getContext() {
        return context;
    }

    /**
     * Both the more button and the menu container share clickListener, so they share one debounce
     * timestamp.
     */
    protected void bindViews(View v) {
        coverImage = v.findViewById(R.id.book_cover);
        titleView = v.findViewById(R.id.book_title);
        infoView = v.findViewById(R.id.book_info);
        subtitleView = v.findViewById(R.id.book_subtitle);
        ratingBar = v.findViewById(R.id.rating_bar);
        rowLayout = v.findViewById(R.id.menu_container);

        menuButton = v.findViewById(R.id.more_button);
        menuButton.setOnClickListener(clickListener);

        rowLayout.setOnClickListener(clickListener);

    }

    /**
     * Copies the item's fields into the views and keeps the item and issue code for the menu
     * handlers. bookId is stored here as well.
     */
    public void bindItem(ContentItem item) {
        this.item = item;
        bookId = this.item.getContentId();
        titleView.setText(this.item.getTitle());
        infoView.setText(this.item.getSubtitle());

        issueCode = this.item.getIssueCode();
        subtitleView.setText(this.item.getDetailText());
        ratingBar.setRating((float) item.getRating());

        // Maps the badge colour to a style code: red 1, blue 2, yellow 3, green 4, and any other
        // non-null value 0. For example, "purple" gives 0. A null colour resets the cover to its
        // placeholder instead.
        if(this.item.getBadgeColor()!=null){
            if (this.item.getBadgeColor().equals("red")) {
                this.coverImage.showBadge(this.item.getBadgeText(), 1);
            } else if (this.item.getBadgeColor().equals("blue")) {
                this.coverImage.showBadge(this.item.getBadgeText(), 2);
            } else if (this.item.getBadgeColor().equals("yellow")) {
                this.coverImage.showBadge(this.item.getBadgeText(), 3);
            } else if (this.item.getBadgeColor().equals("green")) {
                this.coverImage.showBadge(this.item.getBadgeText(), 4);
            } else {
                this.coverImage.showBadge(this.item.getBadgeText(), 0);
            }
        }else{
            this.coverImage.initPlaceholder();
        }

        // The recycled view is cleared first, so the previous row's cover is not shown while Glide
        // loads the new URL. SOURCE keeps the original download in the disk cache.
        coverImage.setImageBitmap(null);
        Glide.with(getContext()).load(this.item.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(coverImage);

        // A new listener is set on every bind. It reads BookViewHolder.this.item when tapped, so
        // it always opens the item bound most recently.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openWithUrl(BookViewHolder.this.item, BookViewHolder.this.item.getTitle());
            }
        });

    }

    public void setRatingVisible(boolean ratingVisible) {
        if (ratingVisible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, removes the bar from layout, so the row's layout does not
            // keep space for it.
            ratingBar.setVisibility(View.GONE);
        }
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    private int calculatePercent(int total, int remain) {
        return Math.round(((total - remain) * 100) / total);
    }

    /**
     * Builds and shows the popup each time, using the content-availability result for the current
     * user id and issue code. When that result is false, more may follow after the menu is shown.
     * A registered user who is not on the wishlist screen gets the wish dialog, and a free-access
     * check runs, except for Disney books in both cases.
     */
    private void showPopupMenu(final View v) {

        boolean hasMultipleFormat = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(), contentTypeValue, issueCode, UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId());
        ActionMenu actionDialog = new ActionMenu(getContext(), 1, R.layout.popupList);
        actionDialog.setCancelable(false);
        actionDialog.setItemSelectListener(menuItemListener);
        List<MenuItem2> currentItems = ContentMenuFactory.createMenuItems(getContext(), contentTypeValue, hasMultipleFormat, item.getMenuType());
        actionDialog.setItems(currentItems);
        actionDialog.showAt(v);
        if (!hasMultipleFormat) {
            boolean isWish = ScreenHolder.getInstance().getScreen().getName().equals(getContext().getString(R.string.wishlist_title));
            if (!isWish && actionListener != null && UserManager.getInstance().getSession().isRegistered()) {
                if (contentTypeValue != ContentType.DISNEYBOOK.getIntValue()) {
                    actionListener.showWishDialog(item, actionDialog);
                }
            }

            if (contentTypeValue != ContentType.DISNEYBOOK.getIntValue()) {
                // No listener is passed, so the result is only placed in the request cache and
                // nothing here reacts to it.
                checkFreeAccess(item.getIssueCode(), contentTypeValue, null);
            }
        }
    }

    /**
     * Returns at once unless the app's folder_name resource equals StorageManager.folderName.
     * Otherwise book, Disney book and novel types use the book-specific request, and every other
     * type uses the general one.
     */
    public void checkFreeAccess(String issueCode, int contentTypeValue, com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> listener) {
        if (!FragmentTabs.activity.getResources().getString(R.string.folder_name).equals(StorageManager.folderName)) {
            return;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;

        if (contentTypeValue == ContentType.BOOK.getIntValue() || contentTypeValue == ContentType.DISNEYBOOK.getIntValue() ||
                contentTypeValue == ContentType.NOVEL.getIntValue()) {
            request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, StorageManager.folderName);
        } else {
            request = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, StorageManager.folderName);
        }
        // The cache key is the fixed prefix plus the issue code, so each issue has its own entry,
        // and results are kept for five minutes. For example, issue code "A12" gives
        // "key_is_can_jump_to_melnevex_meA12".
        spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, listener);
    }

}
