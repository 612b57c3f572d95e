/*
 * Displays one content item as a card with a cover, title, price line, rating and badge, and turns
 * taps on it into an action menu. The constructor inflates the layout and calls refresh, which
 * caches the child views in a ViewHolder and wires both the card and its menu button to one
 * debounced click listener. bind stores the item, code and identifier, which the menu and its
 * handlers read later, so bind has to run before the first tap. Menu choices are sent to the
 * WidgetNavigator by position. When the content is not yet available to the user, opening the menu
 * also checks the wishlist state and fires a free-jump request through the shared SpiceManager.
 */
package melnevex.libv3.ui.feature.featured;
import melnevex.libv3.R;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.callback.WidgetNavigator;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.ContentMenuFactory;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class BookFeatureView extends BaseItemView<ContentItem> {

    /**
     * May be null; each navigator action in the menu listener returns early in that case.
     */
    private WidgetNavigator navigator;
    private String code;
    private SpiceManager spiceManager;
    private ViewHolder holder;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds; it starts at 0
     * so the first tap always passes.
     */
    private long lastClickTime = 0;
    private int contentType;
    /**
     * Filled from the bound item; it is used for the availability check, the local library lookup
     * and the free-jump cache key.
     */
    private String identifier = "";

    private ContentItem item;
    private int position;
    private boolean isPair = true;

    private int extraCount = 0;

    /**
     * Inflating and then calling refresh here means the holder already exists when bind is first
     * called.
     */
    public BookFeatureView(Context context, SpiceManager spiceManager, WidgetNavigator navigator,
                           int contentType) {
        super(context);
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.navigator = navigator;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets refresh find the children with this view's own findViewById.
        inflater.inflate(getLayoutId(), this, true);
        refresh();
    }

    protected int getLayoutId() {
        return R.layout.feature_book_item;
    }

    @Override
    protected void refresh() {
        // The first call looks up every child view; later calls take the holder from this view's
        // tag instead.
        if (holder == null) {
            holder = new ViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(R.id.cover_image);
            holder.title = (TextView) findViewById(R.id.title_text);
            holder.issueName = (TextView) findViewById(R.id.issue_name_text);
            holder.subtitle = (TextView) findViewById(R.id.subtitle_text);
            holder.rating = (RatingBar) findViewById(R.id.rating_bar);
            holder.container = (RelativeLayout) findViewById(R.id.item_container);
            holder.menuButton = (ImageView) findViewById(R.id.menu_button);
        } else {
            holder = (ViewHolder) getTag();
        }
        // The card and the menu button share one listener, which tells them apart by view id.
        holder.menuButton.setOnClickListener(clickListener);
        holder.container.setOnClickListener(clickListener);
    }

    @Override
    public void bind(ContentItem item) {
        this.item = item;
        this.code = this.item.getCode();
        holder.title.setText(this.item.getTitle());
        holder.issueName.setVisibility(GONE);
        this.identifier = this.item.getIdentifier();
        holder.subtitle.setText(this.item.getPriceDisplay());
        holder.rating.setRating((float) item.getRating());
        // Highlight colours map to badge styles: red 1, blue 2, yellow 3, green 4, and any other
        // string 0. A null colour shows the placeholder instead of a badge. FeatureBookInfoAdapter
        // returns "no highlightColor", so its items take style 0 with empty badge text.
        if (this.item.getHighlightColor() != null) {
            if (this.item.getHighlightColor().equals("red")) {
                holder.cover.showBadge(this.item.getBadgeText(), 1);
            } else if (this.item.getHighlightColor().equals("blue")) {
                holder.cover.showBadge(this.item.getBadgeText(), 2);
            } else if (this.item.getHighlightColor().equals("yellow")) {
                holder.cover.showBadge(this.item.getBadgeText(), 3);
            } else if (this.item.getHighlightColor().equals("green")) {
                holder.cover.showBadge(this.item.getBadgeText(), 4);
            } else {
                holder.cover.showBadge(this.item.getBadgeText(), 0);
            }
        } else {
            holder.cover.initPlaceholder();
        }
        // Clearing the bitmap first stops a reused view from showing the previous item's cover
        // while Glide loads the new one.
        holder.cover.setImageBitmap(null);
        // Glide decodes the cover as a bitmap, centre-crops it, keeps the source image in its disk
        // cache and fades it in.
        Glide.with(getContext()).load(this.item.getCoverUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(holder.cover);
    }

    /**
     * GONE also removes the bar's space from the layout, not just its drawing.
     */
    public void setRatingVisible(boolean isVisible) {
        if (isVisible) {
            holder.rating.setVisibility(VISIBLE);
        } else {
            holder.rating.setVisibility(GONE);
        }

    }


    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The subtraction is multiplied by 100 and divided as ints, so the result is already truncated
     * before Math.round. For example 300 and 200 give 10000 / 300 = 33. A listPrice of 0 throws
     * ArithmeticException.
     */
    private int calculateDiscount(int listPrice, int freeItemListPrice) {
        return Math.round(((listPrice - freeItemListPrice) * 100) / listPrice);
    }

    static class ViewHolder {
        private V3BookImageViewCustom cover;
        private TextView title;
        private TextView issueName;
        private TextView subtitle;
        private TextView badge;
        private RatingBar rating;
        private ImageView menuButton;
        private RelativeLayout container;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // ignore clicks arriving within one second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.menu_button){
                showActionMenu(v);
            } else if (v.getId() == R.id.item_container) {
                // A tap on the card anchors the menu at the menu button, so it opens in the same
                // place as a direct button tap.
                showActionMenu(holder.menuButton);
            }
        }

    };

    /**
     * Availability is checked for the signed-in profile's user id, and the result picks the menu
     * entries through ContentMenuFactory. After the menu is shown, content the user does not yet
     * have triggers two things, both skipped for DISNEYBOOK: a wishlist check, which also needs a
     * registered session, a navigator and a current screen whose tag differs from
     * excluded_screen_tag; and a free-jump request.
     */
    private void showActionMenu(View root) {
        boolean isAvailableContent = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(), contentType, identifier, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
        ActionMenu menu = new ActionMenu(getContext(), 1, R.layout.popupList);
        // The menu is not cancelable, so the user has to pick an entry to dismiss it.
        menu.setCancelable(false);
        menu.setItemSelectListener(menuListener);
        List<MenuItem2> menuItems = ContentMenuFactory.createMenuItems(getContext(), contentType, isAvailableContent, item.isSampleAvailable());



        menu.setItems(menuItems);
        menu.showAt(root);


        if (!isAvailableContent) {
            if (!ScreenHolder.getInstance().getScreen().getTag().equals(getResources().getString(R.string.excluded_screen_tag))) {
                if (navigator != null && UserManager.getInstance().getSession().isRegistered() && contentType != ContentType.DISNEYBOOK.getIntValue()) {
                    navigator.checkWishlist(code, menu);
                }
            }

            if (contentType != ContentType.DISNEYBOOK.getIntValue()) {
                // The request is sent with no listener, so nothing in this view reacts to its
                // result.
                checkAndJump(item.getIdentifier(), contentType, null);
            }
        }
    }

    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int oldPosition, int position, List<MenuItem2> items) {
            // Positions are fixed indices into ContentMenuFactory's list. 0 or 6 opens or
            // previews, 3 toggles the wishlist, 5 buys, 7 to 10 and 15 share, 12 shows an alert,
            // and 13 opens the item from the local library. Any other position does nothing.
            if (position == 0 || position == 6) {
                // Books, novels and Disney books open only for registered users; otherwise a toast
                // asks for login and the screen's loading state is cleared. Magazines and
                // newspapers open a preview. Any other type does nothing.
                if (navigator == null) return;
                else if (contentType == ContentType.BOOK.getIntValue() ||
                        contentType == ContentType.NOVEL.getIntValue() ||
                        contentType == ContentType.DISNEYBOOK.getIntValue())
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                    } else navigator.openBookOrNovel(code);
                else if (contentType == ContentType.MAGAZINE.getIntValue() ||
                        contentType == ContentType.NEWSPAPER.getIntValue())
                    navigator.previewMagazine(code);
            } else if (position == 3) {
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.login_required), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);

                } else {
                    if (navigator == null) return;
                    // The entry's current label decides the action: the add-to-wishlist label
                    // adds, and any other label removes. The removal call also passes this card's
                    // list position.
                    if (items.get(oldPosition).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                        navigator.addToWishlist(code, menu);
                    } else {
                        navigator.removeFromWishlist(code, menu, BookFeatureView.this.position);
                    }
                }
            } else if (position == 5) {
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.login_required), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                } else {
                    if (navigator == null) return;
                    navigator.purchase(code);
                }
            } else if (position == 7) {
                if (navigator == null) return;
                navigator.shareToFacebook(code);
            } else if (position == 8) {
                if (navigator == null) return;
                navigator.shareToTwitter(code);
            } else if (position == 9) {
                if (navigator == null) return;
                navigator.shareByEmail(code);
            } else if (position == 10) {
                if (navigator == null) return;
                navigator.shareBySms(code);
            } else if (position == 15) {
                if (navigator == null) return;
                navigator.shareToLine(code);
            } else if (position == 12) {
                ScreenHolder.getInstance().getScreen().showAlert(
                        getContext().getResources().getString(R.string.alert_title),
                        getResources().getString(R.string.alert_message));

            } else if (position == 13) {
                // The local record is looked up by identifier in the database for the storage's
                // user id. If one exists, it is marked as opened from the action point and opened
                // through OpeningDialog; otherwise the generic alert is shown.
                UserLibraryInfo info = OrmUserLibraryDatabaseManager.
                        getInstance(getContext(), AppSession.getInstance().getStorage().getUserId()).
                        getUserLibraryInfoByIssueCode(identifier);
                if (info != null) {
                    OpeningDialog dialog = new OpeningDialog(getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    info.setIsFromActionPoint(true);
                    dialog.openContent(FragmentTabs.activity, info, info.isMatureContent());
                } else {
                    ScreenHolder.getInstance().getScreen().showAlert(
                            getResources().getString(R.string.alert_title),
                            getResources().getString(R.string.alert_message));
                }

            }
        }

    };

    /**
     * Runs only when the build's ID_FLAVOUR string equals StorageManager.folderName. Books, Disney
     * books and novels use the book request with the identifier as content code. Every other type
     * uses the issue request with it as issue code.
     */
    public void checkAndJump(String identifier, int contentType,
                             com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> listener) {
        if (!FragmentTabs.activity.getResources()
                .getString(R.string.ID_FLAVOUR).equals(StorageManager.folderName)) return;

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestObMeJump;
        if (contentType == ContentType.BOOK.getIntValue() ||
                contentType == ContentType.DISNEYBOOK.getIntValue() ||
                contentType == ContentType.NOVEL.getIntValue()) {
            String contentCode = identifier;
            requestObMeJump = ObServiceContext.getInstance()
                    .requestMelnevexMeFreeForBook(contentCode, StorageManager.folderName);
        } else {
            String issueCode = identifier;
            requestObMeJump = ObServiceContext.getInstance()
                    .requestGetMelnevexMeFree(issueCode, StorageManager.folderName);
        }

        // The cache key ends with the identifier, so each item's result is cached separately for
        // five minutes; listener may be null.
        spiceManager.execute(requestObMeJump, "key_is_can_jump_to_melnevex_me" + identifier, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, listener);
    }
}
