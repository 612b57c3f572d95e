/*
 * Renders one store item as a card with a cover, title, description, price and rating, plus an
 * action menu. The constructor picks one of two layouts from AppConfig.featureFlagA, and refresh
 * wires the holder views for that layout. bind copies a WidgetInfoItem into those views and loads
 * the cover with Glide. A tap on the menu button opens an ActionMenu built for the content type
 * and purchase state, and the chosen menu id is sent to the WidgetClickHandler or handled here
 * with an alert or an opening dialog. bind must run before showIndex or showMenu, because both use
 * what bind stores.
 */
package melnevex.libv3.ui.topseller.book;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;

import com.appconfig.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.ContentMenuFactory;
import melnevex.libv3.ui.feature.featured.WidgetInfoItem;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class BookCardView extends BaseItemView<WidgetInfoItem> {

    private int contentType;
    private ContentItem info;
    private CardHolder holder;
    private WidgetClickHandler listener;
    /**
     * Taken from the item's link URL in bind and passed as the book id to every handler call.
     */
    private String bookId;
    private String title;
    /**
     * The card's list position, set through setPosition and passed when an item is removed from
     * the wishlist.
     */
    private int position;

    private long lastClickTime = 0;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // ignore taps within one second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // Only accepted taps update the time: with taps at 5000, 5600 and 6200 ms, the second
            // is dropped and the third goes through.
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.menuButton) {
                showMenu(view);
            }
        }
    };

    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu action, int position, int id, List<MenuItem2> items) {
            // Menu id 0 opens the content: the three book-like types go through openBookOrNovel,
            // and magazines and newspapers go through previewMagazine; any other type does
            // nothing.
            if (id == 0) {
                if (listener == null) return;

                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                    listener.openBookOrNovel(bookId);
                } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                    listener.previewMagazine(bookId);
                }
            } else if (id == 3) {
                // Wishlist changes need a registered session, so an unregistered user gets a
                // sign-in toast, and the navigation is hidden before returning.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.signInRequired), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setNavigationVisible(false);
                    return;
                }
                if (listener == null) return;

                // The chosen entry's label decides the direction: the add label adds, and any
                // other label removes, using this card's position field rather than the menu
                // position.
                if (items.get(position).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                    listener.addToWishlist(bookId, action);
                } else {
                    listener.removeFromWishlist(bookId, action, BookCardView.this.position);
                }
            } else if (id == 1) {
                if (listener == null) return;
            } else if (id == 5) {
                // Purchase makes the same registration check as the wishlist before calling the
                // handler.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.signInRequired), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setNavigationVisible(false);
                    return;
                }
                if (listener == null) return;

                listener.purchase(bookId);
            } else if (id == 7) {
                if (listener == null) return;

                listener.shareByEmail(bookId);
            } else if (id == 8) {
                if (listener == null) return;

                listener.shareToTwitter(bookId);
            } else if (id == 9) {
                if (listener == null) return;

                listener.shareToLine(bookId);
            } else if (id == 10) {
                if (listener == null) return;

                listener.openFromActionPoint(bookId);
            } else if (id == 15) {
                if (listener == null) return;

                listener.shareToLine(bookId);
            } else if (id == 12) {
                // Shows a notice alert and needs no handler.
                ScreenHolder.getInstance().getScreen().showAlert(BookCardView.this.getContext().getResources().getString(R.string.noticeTitle), getResources().getString(R.string.noticeMessage));
            } else if (id == 13) {
                // Looks up the current user's library entry by this item's code. A found entry
                // opens in an OpeningDialog marked as coming from an action point; otherwise the
                // same notice alert is shown.
                UserLibraryInfo item = OrmUserLibraryDatabaseManager.getInstance(getContext(), AppSession.getInstance().getStorage().getUserId()).getUserLibraryInfoByIssueCode(info.getItemCode());
                if (item != null) {
                    OpeningDialog dialog = new OpeningDialog(getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    item.setIsFromActionPoint(true);
                    dialog.openContent(FragmentTabs.activity, item, item.isMatureContent());
                } else {
                    ScreenHolder.getInstance().getScreen().showAlert(getResources().getString(R.string.noticeTitle), getResources().getString(R.string.noticeMessage));
                }
            }
        }
    };

    public BookCardView(Context context, com.octo.android.robospice.SpiceManager spiceManager, WidgetClickHandler listener, int contentType) {
        super(context);

        this.contentType = contentType;
        this.listener = listener;

        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same flag also drives branches in refresh and bind, because only the alternate
        // layout supplies views such as menuLayout.
        if (AppConfig.featureFlagA) {
            infalter.inflate(R.layout.bookCardAlternate, this, true);
        } else {
            infalter.inflate(R.layout.bookCard, this, true);
        }
        refresh();
    }

    @Override
    protected void refresh() {
        // On the first call the holder is filled from the inflated layout; on later calls it is
        // read from the view tag.
        if (holder == null) {
            holder = new CardHolder();

            holder.cover = (V3BookImageViewCustom) findViewById(R.id.coverImage);
            holder.titleView = (TextView) findViewById(R.id.titleText);
            holder.subtitleView = (TextView) findViewById(R.id.subtitleText);
            holder.detailView = (TextView) findViewById(R.id.priceText);
            holder.extraView = (TextView) findViewById(R.id.priceTextAlternate);
            holder.ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            holder.menuButton = (ImageView) findViewById(R.id.menuButton);
            if (AppConfig.featureFlagA) {
                holder.menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
            }
        } else {
            holder = (CardHolder) getTag();
        }

        // With the flag set, the price goes to the alternate text view, and the whole menu layout
        // also opens the menu; this listener has no one-second guard.
        if (AppConfig.featureFlagA) {
            holder.detailView.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
        }

        // The menu button goes through the debounced clickListener.
        holder.menuButton.setOnClickListener(clickListener);
        holder.ratingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(WidgetInfoItem item) {
        this.info = item;

        bookId = item.getLinkUrl();
        title = item.getTitle();
        holder.subtitleView.setText(item.getDescription());
        // The price is written to whichever price view refresh left visible for the current flag.
        if (AppConfig.featureFlagA) {
            holder.extraView.setText(info.getDisplayPrice());
        } else {
            holder.detailView.setText(info.getDisplayPrice());
        }
        holder.ratingBar.setRating((float) item.getRate());

        // The four known highlight colors map to badge codes 1 to 4, and any other non-null color
        // maps to 0; with a null color, showBadge is not called.
        if (item.getHighlightColor() != null) {
            if (item.getHighlightColor().equals("red")) {
                holder.cover.showBadge(item.getHighlightText(), 1);
            } else if (item.getHighlightColor().equals("blue")) {
                holder.cover.showBadge(item.getHighlightText(), 2);
            } else if (item.getHighlightColor().equals("yellow")) {
                holder.cover.showBadge(item.getHighlightText(), 3);
            } else if (item.getHighlightColor().equals("green")) {
                holder.cover.showBadge(item.getHighlightText(), 4);
            } else {
                holder.cover.showBadge(item.getHighlightText(), 0);
            }
        }

        // Clearing the bitmap before the Glide request keeps a recycled card from showing the old
        // cover. The image is loaded as a center-cropped bitmap, with the source cached on disk
        // and a fade-in.
        holder.cover.setImageBitmap(null);
        Glide.with(getContext()).load(item.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(holder.cover);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void showIndex(int index) {
        // The index is zero-based: 0 with the title Foo gives "1. Foo". Before bind the title is
        // null, which prints as "1. null".
        holder.titleView.setText((index + 1) + ". " + title);
    }

    private void showMenu(View view) {
        // Purchase state comes from the library check for this content type, item code and
        // signed-in user id, and it decides which entries the menu factory builds.
        boolean isBought = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(), contentType, info.getItemCode(), UserManager.getInstance().getSession().getAccount().getToken().getUserId());
        ActionMenu actionMenu = new ActionMenu(getContext(), 1, R.layout.popupList);
        actionMenu.setCancelable(false);
        actionMenu.setItemSelectListener(menuListener);
        actionMenu.setItems(ContentMenuFactory.createMenuItems(getContext(), contentType, isBought, info.isGetSample()));
        actionMenu.showAt(view);

        // Wishlist status is queried only for an item not yet bought, away from the excluded
        // screen, with a handler set and a registered user, and for all content types but one; the
        // open menu is passed to the handler.
        if (!isBought && !ScreenHolder.getInstance().getScreen().getName().equals(getResources().getString(R.string.excludedScreenTitle)) && listener != null) {
            if (UserManager.getInstance().getSession().isRegistered() && contentType != ContentType.DISNEYBOOK.getIntValue()) {
                listener.checkWishlist(bookId, actionMenu);
            }
        }
    }

    /**
     * Keeps the card's child views so that bind and the menu code need no repeated lookups;
     * menuLayout is set only when the flag selects the alternate layout.
     */
    static class CardHolder {

        private V3BookImageViewCustom cover;
        private TextView titleView;
        private TextView subtitleView;
        private TextView detailView;
        private TextView extraView;
        private RatingBar ratingBar;
        private RelativeLayout menuLayout;
        private ImageView menuButton;
    }
}
