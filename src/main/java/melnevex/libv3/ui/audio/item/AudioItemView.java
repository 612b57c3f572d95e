/*
 * Shows one audiobook as a list row and runs its popup action menu. The constructor inflates one
 * of two layouts, chosen by AppConfig.featureFlagA, then refresh looks up the child views, wires
 * the click handlers and starts a self-reposting runnable that dims the cover and shows the
 * playing icon while the bound item's sample is active. bind copies an AudioBookInfo into the
 * fields and views and loads its cover with Glide. A debounced tap on the menu button, or a tap on
 * the menu area when the flag is set, builds an ActionMenu in showMenu, and menuListener turns
 * each chosen item id into a call on the ItemActionListener.
 */
package melnevex.libv3.ui.audio.item;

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

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.libv3.R;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class AudioItemView extends BaseItemView<AudioBookInfo> {

    /**
     * Created in the constructor from the inflated cover view; bind draws through holder.cover, so
     * bind must run only after construction.
     */
    private ViewHolder holder;
    private ItemActionListener listener;

    /**
     * Link URL from the bound item, used as the key for every wishlist or collection callback on
     * the listener.
     */
    private String audioUrl;
    /**
     * Title kept from bind so setIndexText can put a track number in front of it; call
     * setIndexText after bind.
     */
    private String trackTitle;

    private TextView titleView, artistView, infoView, durationView;
    private RatingBar ratingBar;
    private ImageView coverImage, playingIcon;

    private RelativeLayout menuLayout;
    /**
     * Null until bind runs; progressUpdater skips its update while it is null, but showMenu and
     * the menu actions read it without a check.
     */
    private AudioBookInfo item;
    private String itemArtist;

    /**
     * Set from outside through setPosition and passed on only by the wishlist path that calls
     * onSelectCollectionWithPosition.
     */
    private int position;
    private int index;

    private com.octo.android.robospice.SpiceManager downloadService;

    /**
     * Time of the last accepted menu-button click in elapsedRealtime milliseconds, starting at 0.
     */
    private long lastClickTime = 0;

    public AudioItemView(Context context, com.octo.android.robospice.SpiceManager service, ItemActionListener listener, int index) {
        super(context);
        this.downloadService = service;
        this.index = index;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout chosen here must match the same flag check in refresh, which looks up
        // R.id.menu_area only when the flag is set.
        if (AppConfig.featureFlagA) {
            inflater.inflate(R.layout.item_audio_menu, this, true);
        } else {
            inflater.inflate(R.layout.item_audio, this, true);
        }
        // refresh finds views by id, so it has to run after inflation; it also starts
        // progressUpdater.
        refresh();
        // holder has not been assigned yet at this point, so this branch builds it from the
        // freshly inflated cover.
        if (holder == null) {
            holder = new ViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(R.id.cover);
        } else {
            holder = (ViewHolder) getTag();
        }
    }

    @Override
    protected void refresh() {
        titleView = (TextView) findViewById(R.id.title);
        artistView = (TextView) findViewById(R.id.artist);
        infoView = (TextView) findViewById(R.id.info);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        coverImage = (ImageView) findViewById(R.id.cover);
        // The rating bar is hidden for every row, and nothing in this class shows it again.
        ratingBar.setVisibility(GONE);

        playingIcon = (ImageView) findViewById(R.id.playing_icon);
        // A tap on the playing icon hands the item and this row to listener.onItemMenuClicked.
        playingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMenuClicked(item,AudioItemView.this);
            }
        });

        if (AppConfig.featureFlagA) {
            menuLayout = (RelativeLayout) findViewById(R.id.menu_area);
            menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(view);
                }
            });
        }

        // The menu button is wired in both layouts and goes through the one-second debounce in
        // clickListener, unlike the menu area above.
        ImageView menuBtn = (ImageView) findViewById(R.id.menu_button);
        menuBtn.setOnClickListener(clickListener);

        post(progressUpdater);
    }

    @Override
    public void bind(AudioBookInfo item) {
        this.item = item;
        this.audioUrl = item.getLinkUrl();
        this.trackTitle = item.getTitle();
        // The description written here is replaced two lines later by the author name, so the
        // artist line ends up showing the author.
        artistView.setText(item.getDescription());
        titleView.setText(item.getTitle());
        artistView.setText(item.getAuthorName());
        infoView.setText(item.getFormattedPrice());
        itemArtist = item.getAuthorName();
        holder.cover.showBadge("Audio", 2);
        // The old bitmap is cleared before loading so a previously bound cover is not shown while
        // the new image arrives.
        holder.cover.setImageBitmap(null);
        // Glide loads the cover as a bitmap, fades it in, center-crops it and keeps the source
        // data in its disk cache.
        Glide.with(getContext()).load(item.getImageUrl()).asBitmap().
                animate(android.R.anim.fade_in).
                centerCrop().
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(holder.cover);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The index is zero-based: index 2 with title "Intro" shows "3. Intro".
     */
    public void setIndexText(int index) {
        /* this is a special case where we show the track number as well as title */
        titleView.setText((index+1) + ". " + trackTitle);
    }

    /* re-posts itself so the sample indicator follows the item's state */
    private Runnable progressUpdater = new Runnable() {
        // Runs on the UI thread via post and queues itself again at the end, so the sample state
        // is checked on every pass of the message queue rather than on a timer.
        @Override
        public void run() {
            if (item != null) {
                if (item.isActiveSample()) {
                    playingIcon.setVisibility(VISIBLE);
                    coverImage.setAlpha(0.5f);
                } else {
                    playingIcon.setVisibility(GONE);
                    coverImage.setAlpha(1f);
                }
            }
            // Re-queued even while item is null, so the indicator starts following the item as
            // soon as bind sets it.
            post(this);
        }
    };

    static class ViewHolder {
        private TextView titleLabel;
        private V3BookImageViewCustom cover;
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks less than 1000 ms after the last accepted one are dropped without updating
            // lastClickTime: accepted at 5000, a click at 5600 is ignored and one at 6100 passes.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.menu_button) {
                showMenu(v);
            }
        }
    };

    /**
     * Builds the menu ids handled by menuListener: -1 Back, 0 sample, 3 wishlist, 1 share, 14
     * Listen or 5 Buy, and 7 to 10 and 15 for the share targets.
     */
    private void showMenu(View v) {
        MenuItem2 backItem = new MenuItem2(-1, "Back", getResources().getDrawable(R.drawable.ic_menu_back));
        MenuItem2 sampleItem = new MenuItem2(0,
                item.isActiveSample() ? MenuStrings.stopSampleLabel: MenuStrings.playSampleLabel,
                getResources().getDrawable(R.drawable.ic_menu_sample));

        MenuItem2 wishlistItem;
        // The wishlist entry has three labels: remove on the wishlist screen, add when the session
        // is not registered, and a checking label otherwise, which onAddToCollection is given the
        // menu to resolve.
        if(ScreenHolder.getInstance().getScreen().getName().equals(getResources().getString(R.string.wishlist_screen_title))){
            wishlistItem = new MenuItem2(3, MenuStrings.removeFromWishlistLabel,
                    getResources().getDrawable(R.drawable.ic_menu_wishlist));
        }
        else if(!UserManager.getInstance().getSession().isRegistered()){
            wishlistItem = new MenuItem2(3, MenuStrings.addToWishlistLabel,
                    getResources().getDrawable(R.drawable.ic_menu_wishlist));
        }
        else{
            wishlistItem = new MenuItem2(3, MenuStrings.checkingWishlistLabel,
                    getResources().getDrawable(R.drawable.ic_menu_wishlist));
        }

        MenuItem2 shareItem = new MenuItem2(1, MenuStrings.shareLabel,
                getResources().getDrawable(R.drawable.ic_menu_share));
        MenuItem2 purchaseItem;
        UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        // If the audio content is available for the current user's id the entry is Listen (id 14),
        // otherwise Buy (id 5).
        if(LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(),
                ContentType.AUDIO.getIntValue(),item.getLinkId(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId())){
            purchaseItem = new MenuItem2(14, MenuStrings.listenLabel,
                    getResources().getDrawable(R.drawable.ic_menu_purchase));
        }
        else{
            purchaseItem = new MenuItem2(5, MenuStrings.buyLabel,
                    getResources().getDrawable(R.drawable.ic_menu_purchase));
        }
        MenuItem2 fItem = new MenuItem2(7, MenuStrings.facebookLabel,
                getResources().getDrawable(R.drawable.ic_menu_facebook));
        MenuItem2 tItem = new MenuItem2(8, MenuStrings.twitterLabel,
                getResources().getDrawable(R.drawable.ic_menu_twitter));
        MenuItem2 eItem = new MenuItem2(9, MenuStrings.emailLabel,
                getResources().getDrawable(R.drawable.ic_menu_email));
        MenuItem2 mItem = new MenuItem2(10, MenuStrings.messageLabel,
                getResources().getDrawable(R.drawable.ic_menu_message));
        MenuItem2 otherItem = new MenuItem2(15, getContext().getString(R.string.share_other),
                getResources().getDrawable(R.drawable.ic_menu_other));

        // The share entry opens a sub-menu that starts with its own Back entry.
        List<MenuItem2> subItems = new ArrayList<MenuItem2>();
        subItems.add(backItem);
        subItems.add(fItem);
        subItems.add(tItem);
        subItems.add(eItem);
        subItems.add(mItem);
        subItems.add(otherItem);

        shareItem.addChildren(subItems);

        // The list is given to the menu and the menu is shown while it is still empty; the entries
        // are added afterwards in the order purchase, sample, wishlist, share.
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        ActionMenu menu = new ActionMenu(getContext(), 1, R.layout.popupList);
        menu.setCancelable(false);
        menu.setItemSelectListener(menuListener);
        menu.setItems(items);
        menu.showAt(v);
        items.add(purchaseItem);
        items.add(sampleItem);
        items.add(wishlistItem);
        // Same condition as the checking label above, so the listener only gets the menu when the
        // wishlist state still has to be looked up.
        if(!ScreenHolder.getInstance().getScreen().getName().equals(getResources().getString(R.string.wishlist_screen_title)) && UserManager.getInstance().getSession().isRegistered()){
            listener.onAddToCollection(audioUrl, menu);
        }
        items.add(shareItem);
    }


    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {

        @Override
        public void onItemSelected(ActionMenu menu, int viewId, int itemId, List<MenuItem2> items) {
            // Ids are compared one by one; most branches return silently when no listener is set.
            if (itemId == 0) {
                if(listener == null){
                    return;
                }
                listener.onItemClicked(item);
            }
            else if (itemId == 3) {
                // Wishlist actions need a registered session; otherwise a login toast is shown and
                // the screen's loading state is cleared.
                if(!UserManager.getInstance().getSession().isRegistered()){
                    Toast.makeText(getContext(), getResources().getString(R.string.login_required), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }

                if(listener == null){
                    return;
                }
                // viewId indexes the items list; only the add label leads to onSelectCollection,
                // while the remove and checking labels go to the position-aware call.
                if(items.get(viewId).getTitle().equals(MenuStrings.addToWishlistLabel)){
                    listener.onSelectCollection(audioUrl,menu);
                }
                else{
                    listener.onSelectCollectionWithPosition(audioUrl,menu,position);
                }
            }
            else if (itemId == 1) {
                // Choosing Share itself triggers nothing here; its sub-menu entries arrive as ids
                // 7 to 10 and 15.
                if(listener == null){
                    return;
                }

            }
            else if (itemId == 5) {
                // Buy (id 5) also requires a registered session before it passes the item to
                // listener.onRemove.
                if(!UserManager.getInstance().getSession().isRegistered()){
                    Toast.makeText(getContext(), getResources().getString(R.string.login_required), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }

                if(listener == null){
                    return;
                }
                listener.onRemove(item);
            }
            else if (itemId == 7) {
                if(listener == null){
                    return;
                }
                // Facebook (id 7) goes to onSelectSource with the author kept by bind; the next
                // branches map Twitter (8) to onDownload, Email (9) to onShare, Message (10) to
                // onAddToPlaylist and Other (15) to onCopyLink.
                listener.onSelectSource(item,itemArtist);
            }
            else if (itemId == 8) {
                if(listener == null){
                    return;
                }
                listener.onDownload(item);
            }
            else if (itemId == 9) {
                if(listener == null){
                    return;
                }
                listener.onShare(item);
            }
            else if (itemId == 10) {
                if(listener == null){
                    return;
                }
                listener.onAddToPlaylist(item);
            }
            else if (itemId == 15) {
                if(listener == null){
                    return;
                }
                listener.onCopyLink(item);
            }
            else if (itemId == 11) {
                if(listener == null){
                    return;
                }
                listener.onReport(item);
            }
            else if (itemId == 12) {
                // Shows the menu dialog title and message through the current screen instead of
                // the listener.
                ScreenHolder.getInstance().getScreen().showAlert(getContext().getResources().getString(R.string.menu_dialog_title), getResources().getString(R.string.menu_dialog_message));
            }
            else if (itemId == 14) {
                // Listen (id 14) calls listener.onRemoveDownload with the item, without the null
                // check the other branches make.
                listener.onRemoveDownload(item);
            }
        }
    };
}
