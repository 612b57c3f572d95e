/*
 * Overlays a video player on a WebView at the rectangle given by a PageRecord's margins, and plays
 * the video whose path is the record's note. play() builds the overlay, adds it to the web view,
 * sets the video source and then scrolls to the item. A spinning ProgressWheel shows until the
 * video is prepared; on completion the overlay removes itself and the item's thumbnail is shown
 * again. Child views and the thumbnail are linked by ids made of a prefix followed by the page id.
 * Playback needs context, key and activity, which only the second constructor together with
 * setActivity provides.
 */
package com.ixvavel.gapp.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.model.PageRecord;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.security.SecureFile;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.ui.widget.ProgressWheel;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.LogUtil;

import java.io.File;

public class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener  {

    /**
     * Ids are built as prefix + page id and parsed with Integer.parseInt; where the combined digits
     * do not fit in an int (with prefix "2222", page ids of six or more digits), the player and its
     * video keep no id, as the callers take such a page id for no player id.
     */
    public static final String ID_PREFIX_PLAYER = "2222";
    public static final String ID_PREFIX_VIDEO = "3333";
    public static final String ID_PREFIX_PLACEHOLDER = "4444";
    public static final String ID_PREFIX_OVERLAY = "55555";
    /**
     * setThumbnailVisible finds the item's thumbnail inside the web view by this prefix followed
     * by the page id.
     */
    public static final String ID_PREFIX_THUMBNAIL = "1111";

    private VideoView videoView;
    private MediaController mediaController;
    private SecureFile secureFile;
    private Activity activity;
    private ProgressWheel progressWheel;
    private Context context;
    /**
     * Key passed through Codec.encryptForDevice to open ".private" videos; without it
     * prepareVideoSource sets no source.
     */
    private String key;
    private PageRecord item;
    private WebView webView;

    private ImageView thumbnail;
    private boolean started = false;
    private ArticleWebView.ArticleListener clickListener;

    /**
     * Leaves context and key unset, so setupVideoPlayer and showThumbnail return at their guards
     * and play() only scrolls the web view.
     */
    public VideoPlayerView(Context context, WebView webView, PageRecord item, ArticleWebView.ArticleListener clickListener1) {
        super(context);
        this.webView = webView;
        this.item = item;
        this.clickListener = clickListener1;
    }

    public VideoPlayerView(Context context, WebView webView, String key, PageRecord item) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.key = key;
        this.item = item;
    }

    /**
     * Needs a non-empty note. It adds the play-button thumbnail and, if a video view was built,
     * removes that view and the progress wheel and drops the controller.
     */
    private void showThumbnail() {
        if(context == null || webView == null || item == null) {
            return;
        }
        if(item.getNote() == null || item.getNote().equals("")) {
            return;
        }
        setId(Integer.parseInt(ID_PREFIX_PLAYER + item.getPageId()));
        thumbnail = createThumbnailView(item);
        addView(thumbnail);
        if (videoView != null) {
            removeView(videoView);
            removeView(progressWheel);
            mediaController = null;
        }
    }

    /**
     * Builds a 60dp square play button centred in this layout; a click passes the note and item to
     * the listener when one is set.
     */
    private ImageView createThumbnailView(final PageRecord item){
        ImageView userView = new ImageView(context);
        userView.setImageResource(R.drawable.video_play_button);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("123", "You touch on image view1");
                if(clickListener != null) {
                    clickListener.onUrlClicked(webView, item.getNote(), item);
                }
            }
        });
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Converts dips to pixels: at density 2.0 the button is 120 by 120 pixels.
        int width = (int) (metrics.density * 60f);
        int height = (int) (metrics.density * 60f);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        userView.setLayoutParams(params);
        return userView;
    }

    public boolean isStarted() {
        return started;
    }

    public void markStarted() {
        started = true;
    }

    public void play() {
        // The player must be set up first, since prepareVideoSource returns when no video view
        // exists.
        setupVideoPlayer();
        prepareVideoSource();
        scrollToItem(true);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public PageRecord getItem() {
        return item;
    }

    public void setItem(PageRecord item) {
        this.item = item;
    }

    private void setupVideoPlayer() {

        if(context == null || webView == null || activity == null ) {
            return;
        }
        // Layout params are applied before the view is added, so the web view places it at the
        // item's rectangle.
        applyLayoutParams();
        try {
            setId(Integer.parseInt(ID_PREFIX_PLAYER + item.getPageId()));
        } catch (NumberFormatException e) {
            // a page id whose concatenated value exceeds the int range gives no player id
        }
        videoView = new ResizableVideoView(context, item);
        progressWheel = createProgressWheel(item);
        setGravity(Gravity.CENTER_VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        addView(videoView);
        addView(progressWheel);

        // WebView is an AbsoluteLayout, so the absolute params from applyLayoutParams position
        // this overlay within its content.
        webView.addView(this);
        // Hides the item's thumbnail while the video plays; completion shows it again.
        setThumbnailVisible(false);

        // The controller is anchored to the video view and drives it through the
        // MediaPlayerControl interface that VideoView implements.
        mediaController = new MediaController(activity, true);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                if (webView == null || videoView == null || VideoPlayerView.this == null) {
                    return;
                }
                // On completion the overlay takes itself out of the web view, leaving the
                // thumbnail in its place.
                webView.removeView(VideoPlayerView.this);
                setThumbnailVisible(true);
            }
        });

        // Called before any source is set; VideoView keeps the request and plays once prepared,
        // and onPrepared also starts the player.
        videoView.start();
    }

    private void setThumbnailVisible(boolean visible) {
        ImageView thumb = (ImageView) webView.findViewById(Integer.parseInt(ID_PREFIX_THUMBNAIL + item.getPageId()));
        if (thumb == null) {
            return;
        }
        if (!visible) {
            thumb.setVisibility(View.GONE);
        } else {
            thumb.setVisibility(View.VISIBLE);
        }
    }

    // Places this view over the item's area inside the web view
    public void applyLayoutParams() {
        // AbsoluteLayout.LayoutParams takes width, height, x and y, so the margins' right and
        // bottom hold the size and left and top hold the position. For example, left 10, top 400,
        // right 320 and bottom 180 give a 320 by 180 overlay at (10, 400).
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(item.margins.getRight(), item.margins.getBottom(), item.margins.getLeft(), item.margins.getTop());
        setBackgroundColor(context.getResources().getColor(R.color.video_background));
        setLayoutParams(params);
    }

    /**
     * Stores the wheel in the field as well as returning it. At density 2.0 the bar is 9 pixels
     * wide, the rim 1 pixel (1.5 truncated) and the wheel 120 pixels square.
     */
    private ProgressWheel createProgressWheel(PageRecord item ){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int barWidth = (int) (metrics.density * 4.5f);
        progressWheel = new ProgressWheel(context, null);
        progressWheel.setBarColor(context.getResources().getColor(R.color.progress_bar_color));
        progressWheel.setBarWidth(barWidth);
        progressWheel.setRimColor(context.getResources().getColor(R.color.video_background));
        int circleWidth = (int) (metrics.density * .75f);
        progressWheel.setRimWidth(circleWidth);
        progressWheel.spin();
        progressWheel.setSpinSpeed(5);
        int width = (int) (metrics.density * 60f);
        int height = (int) (metrics.density * 60f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressWheel.setLayoutParams(params);
        return progressWheel;
    }

    public void scrollToItem(boolean scrollTo) {
        if(scrollTo) {
            // Scrolls so the item's top-left corner sits at the web view's origin.
            webView.scrollTo(item.margins.getLeft(), item.margins.getTop());
        }
    }

    /**
     * Returns without setting a source when there is no video view, activity, key or note.
     */
    private void prepareVideoSource() {
        if(videoView == null || activity == null ) {
            return;
        }
        if(key == null) {
            return;
        }
        if(item.getNote() == null) {
            return;
        }
        // Files ending in ".private" are opened through SecureFile before playback
        if(item.getNote().endsWith(".private")) {
            File file = new File(item.getNote());
            // The SecureFile is keyed with the device-encoded form of key, and the path it exposes
            // is passed on as a URI.
            secureFile = new SecureFile(file, Codec.encryptForDevice(key));
            secureFile.open();
            String sFile = secureFile.getPath();
            videoView.setVideoURI(Uri.parse(sFile));
        } else {
            // Any other note is played as a plain file path.
            videoView.setVideoPath(item.getNote());
        }
    }

    /**
     * A VideoView that sizes itself against the item's box. As an inner class it reads the outer
     * item field, not the constructor's item argument.
     */
    public class ResizableVideoView extends VideoView {

        private int targetWidth;
        private int targetHeight;
        /**
         * overflow holds the last gap between the requested size and the box; scale is the ratio
         * of the longer side to the shorter one, starting at 1.
         */
        private int overflow = 0;
        private float scale = 1f;
        private boolean ready = false;

        public ResizableVideoView(Context context, PageRecord item){
            super(context);
            init();
        }

        private void init(){
            targetWidth = item.margins.getRight();
            targetHeight = item.margins.getBottom();
            try {
                setId(Integer.parseInt(ID_PREFIX_VIDEO + item.getPageId()));
            } catch (NumberFormatException e) {
                // a page id whose concatenated value exceeds the int range gives no video id
            }
            fillParent();
            ready = true;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void fillParent(){
            // MATCH_PARENT on both sides makes the video cover this overlay.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(lp);
        }

        public void setTargetSize(int width, int height){
            this.targetWidth = width;
            this.targetHeight = height;
            // scale is computed before measuring, since measureWithScale uses it.
            computeScale(width, height);
            measureWithScale(width, height);
        }

        /**
         * Compares the requested size with the box of margins right by bottom, and stretches the
         * short side by scale times the gap. For example, with a 300 by 200 box and a 300 by 150
         * request, height falls short by 50 and computeScale gives 2.0. Width then grows by 100,
         * so the view measures 400 by 200.
         */
        public void measureWithScale(int width, int height){
            if (width >= item.margins.getRight() && height < item.margins.getBottom()) {
                overflow = item.margins.getBottom() - height; // gap in height
                float increase = scale * overflow;
                int newWidth = width + (int) increase;
                measure(newWidth, item.margins.getBottom());
            }
            else if (width < item.margins.getRight() && height >= item.margins.getBottom()) {
                overflow = item.margins.getRight() - width;
                float increase = scale * overflow; // gap in width
                int newHeight = height + (int) increase;
                measure(item.margins.getRight(), newHeight);
            }
            else if (width < item.margins.getRight() && height < item.margins.getBottom()) {
                int widthGap = item.margins.getRight() - width;
                int heightGap = item.margins.getBottom() - height;

                // The larger gap decides which side is pinned to the box; equal gaps take the
                // height branch.
                if(widthGap > heightGap) {
                    overflow = widthGap; // gap in width
                    float increase = scale * overflow;
                    int newHeight = height + (int) increase;
                    measure(item.margins.getRight(), newHeight);
                } else {
                    overflow = heightGap; // gap in height
                    float increase = scale * overflow;
                    int newWidth = width + (int) increase;
                    measure(newWidth, item.margins.getBottom());
                }
            } else {
                // A request at least as large as the box on both sides is measured as given.
                measure(width, height);
            }
        }

        /**
         * For positive sizes this is the ratio of the longer side to the shorter one, so at least
         * 1; 1920 by 1080 gives about 1.78. Equal sides leave the previous scale.
         */
        private void computeScale(int width, int height){
            if(width > height){
                scale = (float)width / (float)height;
            }
            else if(height > width){
                scale = (float)height /(float)width;
            }
        }
    }

    public void onSeekProgress(int time) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The spinner is removed once the video is ready, then playback starts.
        if(progressWheel != null) {
            removeView(progressWheel);
        }
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Pauses and shows the offline dialog when there is no network. Returning false leaves the
        // error unhandled, so VideoView goes on with its own error handling.
        mp.pause();
        AppUtils.showNoNetworkDialogIfOffline(activity);
        return false;
    }
}
