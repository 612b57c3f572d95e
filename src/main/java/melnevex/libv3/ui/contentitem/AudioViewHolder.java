/*
 * Shows one audio item in a content list and adds sample playback to the row behaviour it inherits
 * from ContentViewHolder. bind copies the item into trackingInfo, clears the cached sample URL and
 * sets the play overlay from SamplePlayer's current request id, then lets the parent fill the
 * texts and cover. showPopupMenu builds an audio-specific menu whose numeric ids menuListener
 * turns into actionListener calls or sample play and stop. Playback state lives in the
 * SamplePlayer singleton, keyed by the parsed content id, so the overlay, the menu label and the
 * sample toggle all read it from there.
 */
package melnevex.libv3.ui.contentitem;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.appconfig.AppConfig;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;

public class AudioViewHolder extends ContentViewHolder {
    private OnPositionListener listener;
    private ImageView playButton;
    /**
     * Rebuilt on every bind; showPopupMenu reads its audio id for the download check.
     */
    private AudioBookInfo trackingInfo;
    private ContentItem feature;
    /**
     * Assigned after super() returns, so it is still null while the parent constructor runs
     * bindViews.
     */
    private Context activityContext;
    /**
     * Sample file URL cached for the bound item; null until the first successful detail request.
     */
    private String sampleUrl;

    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int clickId, List<MenuItem2> sub) {
            // Id 0 is the sample entry: it stops the sample if this item's is playing, otherwise
            // loads and plays one.
            if (clickId == 0) {
                if (isPlaying()) {
                    stopPlayback();
                } else {
                    loadSample();
                }
            } else if (clickId == 3) {
                // Wishlist (3) and buy (5) need a registered session; otherwise a login toast is
                // shown and the screen's loading state is cleared.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(activityContext, activityContext.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                } else {
                    // The tapped entry's title picks the call: the add-to-wishlist label goes to
                    // hideDetail, any other label to showPage with position 0.
                    if (sub.get(position).getTitle().equals(MenuStrings.addToWishlistLabel)) {
                        actionListener.hideDetail(feature);
                    } else {
                        actionListener.showPage(feature, 0);
                    }
                }
            } else if (clickId == 5) {
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(activityContext, activityContext.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                } else {
                    actionListener.onBack(feature);
                }
            } else if (clickId == 7) {
                // Ids 7 to 10 and 15 are the share children built in showPopupMenu; each forwards
                // the item to one actionListener method.
                actionListener.startLoading(feature);
            } else if (clickId == 8) {
                actionListener.stopLoading(feature);
            } else if (clickId == 9) {
                actionListener.showError(feature);
            } else if (clickId == 10) {
                actionListener.onResume(feature);
            } else if (clickId == 15) {
                actionListener.onPause(feature);
            } else if (clickId == 11) {
                actionListener.addToLibrary(String.valueOf(feature.getContentId()));
            } else if (clickId == 12) {
                ScreenHolder.getInstance().getScreen().openUrl(activityContext.getString(R.string.audio_web_page));
            } else if (clickId == 14) {
                // 14 is the id showPopupMenu gives the listen entry when the audio is already
                // downloaded.
                actionListener.onDestroy(feature);
            }

        }
    };


    public AudioViewHolder(View item, FragmentActivity activity, SpiceManager spiceManager, ContentType contentType, com.bumptech.glide.BitmapTypeRequest<String> glideManager) {
        super(item, spiceManager, contentType, glideManager);
        // The parent constructor has already called bindViews by this point, so playButton is set
        // before this assignment.
        this.activityContext = activity;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Runs from inside the parent constructor, before this class's field initializers;
        // playButton has no initializer, so the value set here survives.
        playButton = (ImageView) view.findViewById(R.id.play_button);
    }

    public void setListener(OnPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(ContentItem feature) {
        this.feature = feature;
        // Cleared so a recycled holder fetches the sample for its new item instead of replaying
        // the previous one.
        sampleUrl = null;
        trackingInfo = new AudioBookInfo();
        // Integer.parseInt throws NumberFormatException if the content id is not a plain integer;
        // isPlaying and loadSample parse the same id.
        trackingInfo.setId(Integer.parseInt(this.feature.getContentId()));
        trackingInfo.setLinkUrl(feature.getLinkUrl());
        trackingInfo.setAuthorName(this.feature.getAuthorName());
        trackingInfo.setTitle(this.feature.getTitle());
        trackingInfo.setImageUrl(this.feature.getImageUrl());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });
        // A recycled row that now shows the playing item gets the overlay back: a visible stop
        // button and the cover dimmed to half opacity.
        if (isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            cover.setAlpha(0.5f);
        } else {
            playButton.setVisibility(View.GONE);
            cover.setAlpha(1f);
        }
        // Called last: the parent stores the item, loads the cover and calls applyColorMarker,
        // which this class overrides.
        super.bind(feature);
    }

    @Override
    public ImageView getImageView() {
        return cover;
    }

    @Override
    public void onClick(View v) {
        // Any playing sample is stopped before the item is opened.
        stopPlayback();
        actionListener.openWithUrl(feature, feature.getTitle());
    }

    public interface OnPositionListener {
        void onPosition(int position);
    }


    @Override
    protected void applyColorMarker() {
        // Replaces the parent's color-based choice: every audio row gets the "Audio" badge with
        // style 2, the style the parent uses for blue.
        this.cover.showBadge("Audio", 2);
    }

    @Override
    protected void showPopupMenu(View anchor) {

        MenuItem2 header = new MenuItem2(-1, activityContext.getResources().getString(R.string.share_header), ContextCompat.getDrawable(activityContext, R.drawable.ic_share_header));
        MenuItem2 sample = new MenuItem2(0, isPlaying() ? MenuStrings.stopSampleLabel : MenuStrings.playSampleLabel, ContextCompat.getDrawable(activityContext, R.drawable.ic_sample));
        MenuItem2 addToWishList;
        // The wishlist label depends on context: on the wishlist screen it offers removal, for a
        // registered user it starts with the checking label, otherwise it shows the add label. All
        // three use id 3.
        if (ScreenHolder.getInstance().getScreen().getName().equals(this.activityContext.getResources().getString(R.string.wishlist_screen))) {
            addToWishList = new MenuItem2(3, activityContext.getString(R.string.remove_from_wishlist), ContextCompat.getDrawable(activityContext, R.drawable.ic_wishlist));
        } else if (UserManager.getInstance().getSession().isRegistered()) {
            addToWishList = new MenuItem2(3, MenuStrings.checkingWishlistLabel, ContextCompat.getDrawable(activityContext, R.drawable.ic_wishlist));
        } else {
            addToWishList = new MenuItem2(3, MenuStrings.addToWishlistLabel, ContextCompat.getDrawable(activityContext, R.drawable.ic_wishlist));
        }
        MenuItem2 share = new MenuItem2(1, activityContext.getString(R.string.share), ContextCompat.getDrawable(activityContext, R.drawable.ic_share));
        // landingUrl holds the signed-in profile's user id, which is passed to the download check.
        int landingUrl = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        boolean hasDownloaded = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(activityContext, ContentType.AUDIO.getIntValue(), String.valueOf(trackingInfo.getAudioId()), landingUrl);
        MenuItem2 buy;
        // A downloaded item gets the listen entry (id 14) instead of buy (id 5).
        if (hasDownloaded) {
            buy = new MenuItem2(14, MenuStrings.listenLabel, activityContext.getResources().getDrawable(R.drawable.ic_buy));
        } else {
            buy = new MenuItem2(5, MenuStrings.buyLabel, activityContext.getResources().getDrawable(R.drawable.ic_buy));
        }
        MenuItem2 facebook = new MenuItem2(7, MenuStrings.facebookLabel, activityContext.getResources().getDrawable(R.drawable.ic_facebook));
        MenuItem2 twitter = new MenuItem2(8, MenuStrings.twitterLabel, activityContext.getResources().getDrawable(R.drawable.ic_twitter));
        MenuItem2 email = new MenuItem2(9, MenuStrings.emailLabel, activityContext.getResources().getDrawable(R.drawable.ic_email));
        MenuItem2 message = new MenuItem2(10, MenuStrings.messageLabel, activityContext.getResources().getDrawable(R.drawable.ic_message));
        MenuItem2 more = new MenuItem2(15, activityContext.getString(R.string.more), activityContext.getResources().getDrawable(R.drawable.ic_more));
        // The share children are a header with id -1 and five targets, whose ids menuListener
        // handles.
        List<MenuItem2> subs = new ArrayList<>();
        subs.add(header);
        subs.add(facebook);
        subs.add(twitter);
        subs.add(email);
        subs.add(message);
        subs.add(more);
        share.addChildren(subs);

        List<MenuItem2> items = new ArrayList<>();
        ActionMenu menu = new ActionMenu(activityContext, 1, R.layout.popupList);
        menu.setCancelable(false);
        menu.setItemSelectListener(menuListener);
        // Top-level order: buy or listen, sample, wishlist, share.
        items.add(buy);
        items.add(sample);
        items.add(addToWishList);

        // showWishDialog receives the menu before setItems and showAt; it is skipped on the
        // wishlist screen or when no actionListener is set.
        if (!ScreenHolder.getInstance().getScreen().getName().equals(this.activityContext.getResources().getString(R.string.wishlist_screen)) && actionListener != null) {
            actionListener.showWishDialog(feature, menu);
        }
        items.add(share);
        menu.setItems(items);
        menu.showAt(anchor);

    }

    @Override
    protected ActionMenu.ActionMenuListener getMenuListener() {
        // With this override, parent code that asks for the menu listener dispatches the audio ids
        // handled here.
        return menuListener;
    }


    /**
     * The sample URL is fetched once per bound item and then reused; a rebind clears it.
     */
    private void loadSample() {
        // A cached URL plays at once; otherwise the detail request fetches it first.
        if (!TextUtils.isEmpty(sampleUrl)) {
            playSample(sampleUrl, Integer.parseInt(feature.getContentId()));
        } else {
            // The progress dialog is not indeterminate and can be cancelled; it is dismissed on
            // both success and failure.
            final ProgressDialog dialog = ProgressDialog.show(itemView.getContext(), "",
                    itemView.getContext().getString(R.string.loading), false, true);
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getShelfService().getAudio(StorageManager.folderName, feature.getContentId() + "");
            // The cache key includes the content id, so each item's detail response is cached
            // separately for CACHE_DURATION_MS.
            spiceManager.execute(request, "audiosample" + feature.getContentId(), AppConfig.Timeouts.CACHE_DURATION_MS, new RequestListener<AudioBookDetailResponse>() {
                @Override
                public void onRequestSuccess(AudioBookDetailResponse result) {
                    handleDetail(result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure nothing plays; the dialog closes and a debug log line is written.
                    dialog.dismiss();
                    Log.d("Audio.Sample", "REQUEST FAILED");
                }

                public void handleDetail(AudioBookDetailResponse data) {
                    dialog.dismiss();
                    // Stored before playing so a later tap for the same bound item skips the
                    // request.
                    sampleUrl = data.getData().getSampleFileUrl();
                    playSample(sampleUrl, Integer.parseInt(feature.getContentId()));
                }
            });
        }
    }

    private void playSample(final String url, int id) {
        // The id passed here becomes the player's current request id, which isPlaying compares
        // against.
        SamplePlayer.getInstance().play(url, id, new SamplePlayer.SampleCallback() {
            @Override
            public void onStarted() {
                // The button follows the player: disabled while starting, shown and enabled once
                // prepared, hidden and re-enabled on stop.
                playButton.setEnabled(false);
            }

            @Override
            public void onStopped() {
                playButton.setEnabled(true);
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onPrepared2() {
                playButton.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
            }

        });
    }

    private boolean isPlaying() {
        // True only when this item's parsed content id equals the player's current request id,
        // e.g. id "42" while request 42 plays.
        return Integer.valueOf(feature.getContentId()) == SamplePlayer.getInstance().getCurrentRequestId();
    }

    private void stopPlayback() {
        // stopIfPlaying takes no id, so it stops the player's current sample whichever row started
        // it; this row's button is hidden either way.
        SamplePlayer.getInstance().stopIfPlaying();
        playButton.setVisibility(View.GONE);
    }
}
