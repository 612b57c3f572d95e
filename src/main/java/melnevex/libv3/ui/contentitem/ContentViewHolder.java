/*
 * Binds one content item to a list row and handles its taps and popup menu. The constructor
 * registers the row click and calls the overridable bindViews. bind fills the texts, loads the
 * cover through Glide and applies a badge. The menu button or its container opens a menu built by
 * ContentMenuFactory; afterMenuShown may then open the wish dialog and request free access, and
 * popupListener maps the chosen id to an actionListener call. Subclasses change the row through
 * bindViews, applyColorMarker, showPopupMenu and getMenuListener.
 */
package melnevex.libv3.ui.contentitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.appconfig.AppConfig;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.ui.listener.ThrottledClickListener;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.ContentMenuFactory;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set through setPosition; the wishlist branch of popupListener passes it to showPage.
     */
    protected int position;
    /**
     * Must be set through setActionListener before the row is tapped or its menu used, since
     * onClick and popupListener call it directly.
     */
    protected ContentAction.ActionBuilder actionListener;
    protected V3BookImageViewCustom cover;
    private TextView titleView;
    private TextView subtitleView;
    private TextView authorView;
    private RatingBar ratingBar;
    /**
     * Starts as the constructor value and is overwritten from each bound item; showPopupMenu and
     * popupListener read the latest one.
     */
    private ContentType contentType;
    private ContentItem item;
    protected SpiceManager spiceManager;
    private Context context;
    private com.bumptech.glide.BitmapTypeRequest<String> glideManager;
    protected View rootView;
    private RelativeLayout menuContainer;
    private View menuButton;

    /**
     * Shared by the menu button and its container; a tap on the container still anchors the menu
     * on the button.
     */
    private ThrottledClickListener menuClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.menu_button) {
                showPopupMenu(v);
            } else if (v.getId() == R.id.menu_container) {
                showPopupMenu(menuButton);
            }
        }
    };

    public ContentViewHolder(View item, SpiceManager spiceManager, ContentType contentType, com.bumptech.glide.BitmapTypeRequest<String> glideManager) {
        super(item);
        this.rootView = item;
        // A tap anywhere on the row opens the item through onClick.
        item.setOnClickListener(this);
        this.context = item.getContext();
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.glideManager = glideManager;
        // Called last and from the constructor, so a subclass override runs before the subclass's
        // own constructor body and field initializers.
        bindViews(item);
    }

    public void setActionListener(ContentAction.ActionBuilder actionListener) {
        this.actionListener = actionListener;
    }

    protected void bindViews(View view) {
        cover = (V3BookImageViewCustom) view.findViewById(R.id.cover_image);
        titleView = (TextView) view.findViewById(R.id.title_text);
        subtitleView = (TextView) view.findViewById(R.id.subtitle_text);
        authorView = (TextView) view.findViewById(R.id.author_text);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        menuContainer = (RelativeLayout) view.findViewById(R.id.menu_container);
        menuButton = view.findViewById(R.id.menu_button);
    }

    public void bind(ContentItem item) {
        this.item = item;
        ratingBar.setRating((float) this.item.getRating());
        subtitleView.setText(this.item.getAuthorName());
        menuButton.setOnClickListener(menuClickListener);
        if (menuContainer != null) {
            menuContainer.setOnClickListener(menuClickListener);
        }
        contentType = this.item.getContentType();
        titleView.setText(this.item.getTitle());
        authorView.setText(this.item.getPublisherName());
        // Clearing first keeps a recycled row from showing the previous cover while the new one
        // loads.
        cover.setImageBitmap(null);
        // Fades the image in and caches the source image on disk (DiskCacheStrategy.SOURCE).
        glideManager.animate(R.anim.fade_in)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .load(this.item.getImageUrl())
                .into(cover);

        // Runs after the image load has started; subclasses replace it, as the audio row does.
        applyColorMarker();
    }

    public ImageView getImageView() {
        return cover;
    }

    @Override
    public void onClick(View view) {
        actionListener.openWithUrl(item, item.getTitle());
    }

    protected void applyColorMarker() {

        // The color match is case-sensitive: red gives 1, blue 2, yellow 3, green 4 and any other
        // non-null text 0, so "Red" gets 0. A null color shows the placeholder instead of a badge.
        if (item.getBadgeColor() != null) {
            if (item.getBadgeColor().equals("red")) {
                cover.showBadge(item.getBadgeText(), 1);
            } else if (item.getBadgeColor().equals("blue")) {
                cover.showBadge(item.getBadgeText(), 2);
            } else if (item.getBadgeColor().equals("yellow")) {
                cover.showBadge(item.getBadgeText(), 3);
            } else if (item.getBadgeColor().equals("green")) {
                cover.showBadge(item.getBadgeText(), 4);
            } else {
                cover.showBadge(item.getBadgeText(), 0);
            }
        } else {
            cover.initPlaceholder();
        }
    }

    public void setRatingVisible(boolean visible) {
        if (visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    public void setSubtitleVisible(boolean visible) {
        if (visible) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the subtitle's space in the layout, while the rating bar uses GONE
            // and gives up its space.
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    public void setPosition(int pos) {
        position = pos;
    }


    protected void showPopupMenu(View anchor) {
        // The download check is keyed by content type value, content id and the signed-in user's
        // id; its result shapes the menu and afterMenuShown.
        boolean hasDownloaded = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(context, contentType.getIntValue(), item.getContentId(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
        ActionMenu menu = new ActionMenu(context, 1, R.layout.popupList);
        menu.setCancelable(false);
        menu.setItemSelectListener(getMenuListener());
        // The factory chooses the entries from the type, the download state and the price info.
        List<MenuItem2> items = ContentMenuFactory.createMenuItems(context, contentType.getIntValue(), hasDownloaded, item.getPriceInfo());

        menu.setItems(items);
        menu.showAt(anchor);
        // Runs after showAt, so the menu is already on screen when the wish dialog or the
        // free-access request starts.
        afterMenuShown(menu, hasDownloaded);
    }

    protected void afterMenuShown(ActionMenu menu, boolean hasDownloaded) {
        // Downloaded items skip both follow-ups.
        if (!hasDownloaded) {
            if (!ScreenHolder.getInstance().getScreen().getName().equals(context.getResources().getString(R.string.wishlist_screen))) {
                // The wish dialog needs all three: not on the wishlist screen, a registered
                // session and a type other than DISNEYBOOK.
                if (UserManager.getInstance().getSession().isRegistered() && contentType != ContentType.DISNEYBOOK) {
                    actionListener.showWishDialog(item, menu);
                }
            }

            if (contentType != ContentType.DISNEYBOOK) {
                // Sent with no callback.
                requestFreeAccess(item.getContentId(), contentType.getIntValue(), null);
            }
        }
    }

    protected ActionMenu.ActionMenuListener getMenuListener() {
        return popupListener;
    }

    public void requestFreeAccess(String contentId, int contentType, RequestListener<ObMeFreeRequestResult> callback) {

        // Returns without a request unless the store_name resource equals
        // StorageManager.folderName.
        if (!MelnevexConfig.getInstance().getContext().getResources().getString(R.string.store_name).equals(StorageManager.folderName)) {
            return;
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
        // Book, Disney book and novel values use the book request; every other type uses the
        // general one.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {

            request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(contentId, StorageManager.folderName);

        } else {

            request = ObServiceContext.getInstance().requestGetMelnevexMeFree(contentId, StorageManager.folderName);
        }

        // The cache key holds the content id, so repeated menu opens for one item within
        // CACHE_DURATION_MS can be served from the spice cache.
        spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + contentId, AppConfig.Timeouts.CACHE_DURATION_MS, callback);

    }


    private ActionMenu.ActionMenuListener popupListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int clickId, List<MenuItem2> sub) {
            // Ids 0 and 6 go to the detail branch below; every other id is matched here.
            if (clickId != 0 && clickId != 6) {
                if (clickId == 3) {
                    // Wishlist (3) and buy (5) require a registered session; otherwise a login
                    // toast is shown and the screen's loading state is cleared.
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);

                    } else {
                        // The tapped entry's title picks the call: the add label goes to
                        // hideDetail, any other label to showPage with this row's position.
                        if (sub.get(position).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                            actionListener.hideDetail(item);
                        } else {
                            actionListener.showPage(item, ContentViewHolder.this.position);
                        }
                    }
                } else if (clickId == 5) {
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                    } else {
                        actionListener.onBack(item);
                    }
                } else if (clickId == 7) {
                    actionListener.startLoading(item);
                } else if (clickId == 8) {
                    actionListener.stopLoading(item);
                } else if (clickId == 9) {
                    actionListener.showError(item);
                } else if (clickId == 10) {
                    actionListener.onResume(item);
                } else if (clickId == 15) {
                    actionListener.onPause(item);
                } else if (clickId == 12) {
                    ScreenHolder.getInstance().getScreen().openUrl(context.getResources().getString(R.string.content_web_page));
                } else if (clickId == 13) {
                    // Id 13 reaches onDestroy here; the audio row uses 14 for its listen entry.
                    actionListener.onDestroy(item);
                }
            } else {
                // The detail branch depends on the last bound type: book, novel and Disney book
                // need a registered session and open showBookDetail, magazines and newspapers
                // refresh the view, and other types do nothing.
                if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL || contentType == ContentType.DISNEYBOOK) {
                    if (!UserManager.getInstance().getSession().isRegistered()) {
                        // This login message is a literal string, not the please_login resource
                        // used in the branches above.
                        Toast.makeText(context, "Please login first.", Toast.LENGTH_SHORT).show();
                        ScreenHolder.getInstance().getScreen().setLoading(false);
                    } else {
                        actionListener.showBookDetail(item);
                    }
                } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                    actionListener.refreshView(item);
                }
            }

        }


    };


}
