/*
 * Shows one content item as a card with cover, title, description, price and rating, and turns
 * taps on the card or its menu button into a popup action menu. The constructor inflates the
 * layout into this view, and refresh caches the child views and wires the shared click listener.
 * Bind must then be called with an item before any tap, because showMenu and the menu actions read
 * the item, its code and the position set by setPosition. Menu choices are routed by action id to
 * the ContentAction.ActionBuilder. For unavailable content, a cached service request is also
 * started against the meFree folder.
 */
package melnevex.libv3.ui.feature.featured;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.ContentMenuFactory;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class WidgetCardView extends BaseItemView<ContentItem> {
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted tap; taps less than 1000 ms after
     * it are dropped.
     */
    private long lastClickTime = 0;

    private ContentAction.ActionBuilder actionListener;
    private com.octo.android.robospice.SpiceManager requestManager;
    private ContentItem item;
    private ViewHolder holder;
    private String linkUrl;
    private int contentType;
    private String itemCode = "";
    /**
     * Card position in its list, set by setPosition and passed to showPage; it stays 0 until set.
     */
    private int position;
    private boolean enabled = true;
    private int retryCount = 0;
    private FragmentActivity activity;

    public WidgetCardView(final FragmentActivity activity,
                          com.octo.android.robospice.SpiceManager requestManager,
                          ContentAction.ActionBuilder actionListener,
                          final int contentType) {
        super(activity);
        this.requestManager = requestManager;
        this.actionListener = actionListener;
        this.contentType = contentType;
        this.activity = activity;

        LayoutInflater layoutInflater =
                (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(getLayoutId(), this, true);
        refresh();
    }

    protected int getLayoutId() {
        return R.layout.widgetCardItem;
    }

    @Override
    protected void refresh() {
        // The first call looks up each child view once and caches it in holder.
        if (holder == null) {
            holder = new ViewHolder();
            holder.coverImage = this.findViewById(R.id.coverImage);
            holder.titleText = this.findViewById(R.id.titleText);
            holder.descriptionText = this.findViewById(R.id.descriptionText);
            holder.priceText = this.findViewById(R.id.priceText);
            holder.ratingBar = this.findViewById(R.id.ratingBar);
            holder.container = this.findViewById(R.id.container);
            holder.menuButton = this.findViewById(R.id.menuButton);
        } else {
            holder = (ViewHolder) this.getTag();
        }

        // Listeners are attached only when the layout has a menu button, and the button and the
        // container then open the same menu.
        if (holder.menuButton != null) {
            holder.menuButton.setOnClickListener(clickListener);
            holder.container.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // A tap on the container anchors the menu to the menu button, so both paths show the
            // menu in the same place.
            if (view.getId() == R.id.menuButton) {
                showMenu(view);
            } else if (view.getId() == R.id.container) {
                showMenu(holder.menuButton);
            }
        }
    };

    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int index, int actionId, List<MenuItem2> items) {
            // Actions 0 and 6 open the detail for BOOK, NOVEL and DISNEYBOOK only for registered
            // users, and refresh the view for magazines and newspapers; other types do nothing.
            if (actionId == 0 || actionId == 6) {
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                    // On the unregistered path the screen's loading state is cleared before
                    // returning, so the screen is not left loading.
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                        return;
                    }
                    actionListener.showBookDetail(item);
                } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                    actionListener.refreshView(item);
                }
            } else if (actionId == 3) {
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.loginRequiredMessage), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }

                // The selected entry is told apart by its title, so action 3 toggles between hiding
                // the detail and showing the page at this card's position.
                if (items.get(index).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                    actionListener.hideDetail(item);
                } else {
                    actionListener.showPage(item, position);
                }
            } else if (actionId == 5) {
                // Action 5 likewise requires a registered session before calling onBack.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.loginRequiredMessage), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }

                actionListener.onBack(item);
            } else if (actionId == 7) {
                actionListener.startLoading(item);
            } else if (actionId == 8) {
                actionListener.stopLoading(item);
            } else if (actionId == 9) {
                actionListener.showError(item);
            } else if (actionId == 10) {
                actionListener.onResume(item);
            } else if (actionId == 15) {
                actionListener.onPause(item);
            } else if (actionId == 12) {
                ScreenHolder.getInstance().getScreen().showAlert(getContext().getResources().getString(R.string.menuMessageTitle), getResources().getString(R.string.menuMessageBody));
            } else if (actionId == 13) {
                actionListener.onDestroy(item);
            }
        }
    };

    @Override
    public void bind(ContentItem item) {
        this.item = item;
        this.linkUrl = item.getLinkUrl();

        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setVisibility(View.VISIBLE);
        holder.descriptionText.setText(item.getDescription());
        // Stored so that showMenu can check availability and build menu items for this code.
        itemCode = item.getItemCode();
        holder.priceText.setText(item.getDisplayPrice());
        holder.ratingBar.setRating((float)item.getRate());

        // Known highlight colors map to badge styles: red 1, blue 2, yellow 3, green 4. Any other
        // non-null color uses style 0, and a null color resets the cover to its placeholder
        // instead of showing a badge.
        if (item.getHighlightColor() != null) {
            if (item.getHighlightColor().equals("red")) {
                holder.coverImage.showBadge(item.getHighlightText(), 1);
            } else if (item.getHighlightColor().equals("blue")) {
                holder.coverImage.showBadge(item.getHighlightText(), 2);
            } else if (item.getHighlightColor().equals("yellow")) {
                holder.coverImage.showBadge(item.getHighlightText(), 3);
            } else if (item.getHighlightColor().equals("green")) {
                holder.coverImage.showBadge(item.getHighlightText(), 4);
            } else {
                holder.coverImage.showBadge(item.getHighlightText(), 0);
            }
        } else {
            holder.coverImage.initPlaceholder();
        }

        // Clearing the bitmap first keeps a reused card from showing the previous cover while
        // Glide loads the new one. The new cover fades in, and its source image is cached on disk.
        holder.coverImage.setImageBitmap(null);
        Glide.with(this.getContext())
                .load(item.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(holder.coverImage);
    }

    public void setRatingVisible(boolean ratingVisible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        if (ratingVisible) {
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void showMenu(View view) {
        boolean isAvailable;
        // Availability is checked for the signed-in account's user id with this card's content
        // type and item code. The result decides which menu items are built and whether the wish
        // dialog and meFree steps run.
        isAvailable = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(),
                contentType,
                itemCode,
                UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

        ActionMenu menu = new ActionMenu(getContext(), 1, R.layout.popupList);
        menu.setCancelable(false);
        menu.setItemSelectListener(menuListener);
        menu.setItems(ContentMenuFactory.createMenuItems(getContext(), contentType, isAvailable, item.isGetSample()));
        menu.showAt(view);

        // The wish dialog is offered only for unavailable content, outside the screen named by
        // noWishDialogScreenTitle, for registered users, and never for DISNEYBOOK.
        if (!isAvailable
                && !ScreenHolder.getInstance().getScreen().getName().equals(getResources().getString(R.string.noWishDialogScreenTitle))
                && UserManager.getInstance().getSession().isRegistered()
                && contentType != ContentType.DISNEYBOOK.getIntValue()) {
            actionListener.showWishDialog(item, menu);
        }

        // Unavailable content other than DISNEYBOOK also triggers the meFree check, with no
        // listener attached.
        if (!isAvailable && contentType != ContentType.DISNEYBOOK.getIntValue()) {
            checkCanJumpToMeFree(item.getItemCode(), contentType, null);
        }
    }

    /**
     * Does nothing unless StorageManager.folderName equals the meFreeFolderName string. BOOK,
     * DISNEYBOOK and NOVEL use the book request, and every other type uses the general one. The
     * request runs through the SpiceManager with a cache key built from the product id and a
     * five-minute cache duration, so repeat checks for one product within that time can be served
     * from cache.
     */
    public void checkCanJumpToMeFree(String productId, int contentTypeId, com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> responseListener) {
        if (!FragmentTabs.activity.getResources().getString(R.string.meFreeFolderName).equals(StorageManager.folderName)) {
            return;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest;

        if (contentTypeId == ContentType.BOOK.getIntValue() || contentTypeId == ContentType.DISNEYBOOK.getIntValue() || contentTypeId == ContentType.NOVEL.getIntValue()) {
            spiceRequest = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(productId, StorageManager.folderName);
        } else {
            spiceRequest = ObServiceContext.getInstance().requestGetMelnevexMeFree(productId, StorageManager.folderName);
        }

        requestManager
                .execute(spiceRequest,
                        "key_is_can_jump_to_melnevex_me" + productId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                        responseListener);
    }

    /**
     * Caches the child views so bind and the listeners need not search the view hierarchy on every
     * call.
     */
    static class ViewHolder {
        private V3BookImageViewCustom coverImage;
        private TextView highlightText;
        private TextView titleText;
        private TextView descriptionText;
        private TextView priceText;
        private RatingBar ratingBar;
        private RelativeLayout container;
        private ImageView menuButton;
    }

}
