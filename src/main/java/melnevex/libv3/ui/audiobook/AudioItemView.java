/*
 * Renders one audio book row: a cover loaded through Glide with an "Audio" badge, the title, and
 * the formatted price, plus a popup action menu. The constructor inflates the layout and calls
 * refresh, which finds the child views, wires the click handlers and starts updateTask. bind must
 * then be called with an item before any menu opens, because the menu, its listener and updateTask
 * all read currentItem. Menu selections reach menuListener as numeric group ids that match the ids
 * given to each MenuItem2 in showMenu, and are forwarded to the ItemActionListener. Opening the
 * menu also sends a free-audio request through the shared SpiceManager.
 */
package melnevex.libv3.ui.audiobook;
import melnevex.libv3.R;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.appconfig.AppConfig.Timeouts;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class AudioItemView extends BaseItemView<AudioBookInfo> {

    private ImageView menuButton;
    private TextView titleView, statusView;
    private TextView authorView;
    /**
     * Item from the last bind; it is null until then, which updateTask checks before touching the
     * views.
     */
    private AudioBookInfo currentItem;
    private ItemActionListener listener;
    /**
     * Holds the author name taken in bind and is handed to onSelectSource as the source.
     */
    private String sourceKey;
    /**
     * Link URL of the bound item, used as the id in the collection callbacks.
     */
    private String itemId;
    /**
     * Set by the owner through setPosition and passed only to onSelectCollectionWithPosition.
     */
    private int position;

    /**
     * Executes the request built in requestFreeAudio; it is supplied by the caller of the
     * constructor.
     */
    private SpiceManager spiceManager;

    // Keeps the sample state of the cover in sync, re-posting itself on every frame
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // While an item is bound, an active sample shows menuButton and dims the cover to half
            // opacity; otherwise the button is removed from layout and the cover is fully opaque.
            if (currentItem != null) {
                if (currentItem.isActiveSample()) {
                    menuButton.setVisibility(View.VISIBLE);
                    itemHolder.coverView.setAlpha(0.5f);
                } else {
                    menuButton.setVisibility(View.GONE);
                    itemHolder.coverView.setAlpha(1f);
                }
            }
            // The task re-posts itself unconditionally, so a sample started or stopped elsewhere
            // shows up in this row without another bind.
            post(this);
        }
    };

    private ViewHolder itemHolder;
    /**
     * Time of the last accepted click on the elapsedRealtime clock, used for the one-second
     * debounce.
     */
    private long lastClickTime = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks less than 1000 ms after the last accepted one are dropped. For example, a
            // click at 5000 ms is accepted and one at 5600 ms is ignored, but one at 6000 ms
            // passes because 6000 - 5000 is not below 1000.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.moreButton) {
                showMenu(view);
            } else if (view.getId() == R.id.moreContainer) {
                final ImageView menu = (ImageView) findViewById(R.id.moreButton);
                showMenu(menu);
            }
        }
    };

    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int whichChild,
                      int whichGroup, List<MenuItem2> menuItem) {

            // whichGroup is the id given to the chosen MenuItem2 in showMenu: 0 toggles the
            // sample, 3 is collection, 5 remove, 7 source, 8 download, 9 share, 10 playlist, 15
            // copy link and 14 remove download.
            if (whichGroup == 0) {
                if (listener == null)
                    return;
                listener.onItemClicked(currentItem);
            } else if (whichGroup == 3) {
                // Collection actions need a registered session; without one, a toast is shown and
                // the screen's loading state is cleared before returning.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.loginRequired), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }
                if (listener == null)
                    return;
                // whichChild indexes the supplied item list. A title equal to the signed-out
                // collection label selects the call without a position; any other title passes the
                // row position.
                if (menuItem.get(whichChild).getTitle().equals(MenuStrings.addToCollectionSignedOut))
                    listener.onSelectCollection(itemId, menu);
                else
                    listener.onSelectCollectionWithPosition(itemId, menu, position);
            } else if (whichGroup == 1) {
                if (listener == null)
                    return;
            } else if (whichGroup == 5) {
                // Removing also needs a registered session and handles its absence the same way as
                // the collection case.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.loginRequired), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }
                if (listener == null)
                    return;
                listener.onRemove(currentItem);
            } else if (whichGroup == 7) {
                if (listener == null)
                    return;
                listener.onSelectSource(currentItem, sourceKey);
            } else if (whichGroup == 8) {
                if (listener == null)
                    return;
                listener.onDownload(currentItem);
            } else if (whichGroup == 9) {
                if (listener == null)
                    return;
                listener.onShare(currentItem);
            } else if (whichGroup == 10) {
                if (listener == null)
                    return;
                listener.onAddToPlaylist(currentItem);
            } else if (whichGroup == 15) {
                if (listener == null)
                    return;
                listener.onCopyLink(currentItem);
            } else if (whichGroup == 11) {
                if (listener == null)
                    return;
                listener.onReport(currentItem);
            } else if (whichGroup == 12) {
                // Opens the URL from the externalLink string resource in the current screen; no
                // listener is involved.
                ScreenHolder.getInstance().getScreen().openUrl(
                        getResources().getString(R.string.externalLink));
            } else if (whichGroup == 14) {
                listener.onRemoveDownload(currentItem);
            }
        }
    };

    /**
     * Instantiates a new audio item view.
     *
     * @param context the context
     */
    public AudioItemView(Context context, ItemActionListener listener, SpiceManager spiceManager) {
        super(context);
        this.listener = listener;
        this.spiceManager = spiceManager;

        // Inflating with attachToRoot set to true puts the layout's views directly under this
        // view, where refresh then finds them by id.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audioItem, this, true);

        this.refresh();
    }

    @Override
    protected void refresh() {
        // The first call, made from the constructor, creates a holder around the cover view; later
        // calls read the holder from this view's tag instead.
        if (itemHolder == null) {
            itemHolder = new ViewHolder();
            itemHolder.coverView = (V3BookImageViewCustom) this.findViewById(R.id.cover);
        } else {
            itemHolder = (ViewHolder) (this.getTag());
        }
        titleView = (TextView) this.findViewById(R.id.title);
        statusView = (TextView) this.findViewById(R.id.subtitle);
        authorView = (TextView) this.findViewById(R.id.priceText);

        menuButton = (ImageView) this.findViewById(R.id.menuButton);
        // menuButton, visible only during an active sample, reports to the listener with this view
        // as the target instead of opening the local menu.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMenuClicked(currentItem, AudioItemView.this);
            }
        });
        final ImageView menu = (ImageView) this.findViewById(R.id.moreButton);
        menu.setOnClickListener(clickListener);

        final RelativeLayout menuLayout = (RelativeLayout) this.findViewById(R.id.moreContainer);
        menuLayout.setOnClickListener(clickListener);

        // Starts updateTask, which keeps re-posting itself from then on.
        post(updateTask);
    }

    @Override
    public void bind(AudioBookInfo audioBook) {
        currentItem = audioBook;
        itemId = audioBook.getLinkUrl();

        titleView.setText(audioBook.getTitle());

        // The subtitle is always hidden for audio rows.
        statusView.setVisibility(View.GONE);

        // authorView shows the formatted price, not an author.
        authorView.setText(audioBook.getFormattedPrice());

        sourceKey = audioBook.getAuthorName();

        itemHolder.coverView.showBadge("Audio", 2);
        // Clearing the bitmap first keeps a reused row from showing the previous item's cover
        // while Glide loads the new one.
        itemHolder.coverView.setImageBitmap(null);
        // Glide decodes the image as a bitmap, center-crops it, fades it in and keeps the source
        // image in its disk cache.
        Glide.with(getContext())
                .load(audioBook.getImageUrl())
                .asBitmap()
                .animate(android.R.anim.fade_in)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(itemHolder.coverView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int computePercent(int duration, int cursor) {
        int value = ((duration - cursor) * 100) / duration;
        return Math.round(value);
    }


    private void showMenu(View view) {
        // The menu is rebuilt on every open, so its labels follow the current sample, login and
        // download state.
        MenuItem2 group1 = new MenuItem2(-1, getContext().getResources().getString(R.string.menuHeader), getResources().getDrawable(R.drawable.menuHeaderIcon));
        // The label switches between stop and play with the sample state, but the id stays 0,
        // which menuListener forwards to onItemClicked.
        MenuItem2 group2 = new MenuItem2(0, currentItem.isActiveSample() ? MenuStrings.stopSampleLabel : MenuStrings.playSampleLabel, getResources().getDrawable(R.drawable.menuSampleIcon));
        // On the collection screen, found by comparing the screen tag with the collectionScreen
        // string, the entry offers removal. Elsewhere its label depends on login, and the
        // signed-out label is the one menuListener checks when choosing onSelectCollection.
        MenuItem2 group3 = ScreenHolder.getInstance().getScreen().getTag().equals(getResources().getString(R.string.collectionScreen)) ?
                new MenuItem2(3, getContext().getString(R.string.removeFromCollection), getResources().getDrawable(R.drawable.menuCollectionIcon)) :
                UserManager.getInstance().getSession().isRegistered() ?
                        new MenuItem2(3, MenuStrings.addToCollection, getResources().getDrawable(R.drawable.menuCollectionIcon)) :
                        new MenuItem2(3, MenuStrings.addToCollectionSignedOut, getResources().getDrawable(R.drawable.menuCollectionIcon));

        MenuItem2 group4 = new MenuItem2(1, getContext().getString(R.string.menuMore), getResources().getDrawable(R.drawable.menuMoreIcon));

        // If the audio is available in local download storage for the current user, the entry uses
        // id 14 to remove the download; otherwise it uses id 5 to remove the item.
        MenuItem2 group5 = (LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getContext(), ContentType.AUDIO.getIntValue(), currentItem.getLinkId(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId())) ?
                new MenuItem2(14, MenuStrings.removeDownload, getResources().getDrawable(R.drawable.menuRemoveIcon)) :
                new MenuItem2(5, MenuStrings.remove, getResources().getDrawable(R.drawable.menuRemoveIcon));
        MenuItem2 temp = new MenuItem2(7, MenuStrings.source, getResources().getDrawable(R.drawable.menuSourceIcon));
        MenuItem2 temp2 = new MenuItem2(8, MenuStrings.download, getResources().getDrawable(R.drawable.menuDownloadIcon));
        MenuItem2 temp3 = new MenuItem2(9, MenuStrings.shareLabel, getResources().getDrawable(R.drawable.menuShareIcon));
        MenuItem2 temp4 = new MenuItem2(10, MenuStrings.addToPlaylist, getResources().getDrawable(R.drawable.menuPlaylistIcon));
        MenuItem2 temp5 = new MenuItem2(15, getContext().getString(R.string.copyLink), getResources().getDrawable(R.drawable.menuCopyLinkIcon));

        // Submenu under "more": a header item with id -1, followed by source, download, share,
        // playlist and copy link.
        List<MenuItem2> sub = new ArrayList<MenuItem2>();
        sub.add(group1);
        sub.add(temp);
        sub.add(temp2);
        sub.add(temp3);
        sub.add(temp4);
        sub.add(temp5);
        group4.addChildren(sub);

        List<MenuItem2> list = new ArrayList<MenuItem2>();
        final ActionMenu menu = new ActionMenu(getContext(), 1, R.layout.popupList);
        // The menu stays open after a selection instead of closing by itself.
        menu.setDismissOnSelect(false);
        menu.setItemSelectListener(menuListener);
        list.add(group5);
        list.add(group2);
        list.add(group3);
        // Outside the collection screen, the listener receives the item id and this menu before
        // the menu is shown.
        if (!ScreenHolder.getInstance().getScreen().getTag().equals(getResources().getString(R.string.collectionScreen)))
            listener.onAddToCollection(itemId, menu);
        list.add(group4);
        menu.setItems(list);
        menu.showAt(view);

        // Once the menu is showing, a free-audio request is sent for the item's audio id.
        requestFreeAudio(String.valueOf(currentItem.getAudioId()), ContentType.AUDIO.getIntValue(), new RequestListener<ObMeFreeRequestResult>() {
            @Override
            public void onRequestSuccess(ObMeFreeRequestResult result) {
                handleResult(result);
            }

            public void handleResult(ObMeFreeRequestResult result) {

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    public void requestFreeAudio(String id, int typeAudio, RequestListener<ObMeFreeRequestResult> requestListener) {
        // Returns without sending anything unless the app folder name resource equals
        // StorageManager.folderName.
        if (!FragmentTabs.activity.getResources().getString(R.string.appFolderName).equals(StorageManager.folderName))
            return;
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ObMeFreeRequestResult> request = ObServiceContext.getInstance().requestMelnevexMeFreeForAudio(id,
                FragmentTabs.activity.getResources().getString(R.string.freeAudioRequestKey));
        // RoboSpice caches the result under the fixed prefix plus the audio id, so each item has
        // its own entry, which expires after Timeouts.TIMEOUT_FIVE_MINUTES_MS.
        spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + id, Timeouts.TIMEOUT_FIVE_MINUTES_MS, requestListener);
    }

    /**
     * Holds the cover view; refresh reads this holder from the view tag on every call after the
     * first.
     */
    static class ViewHolder {
        private TextView titleView;
        private V3BookImageViewCustom coverView;
    }
}
