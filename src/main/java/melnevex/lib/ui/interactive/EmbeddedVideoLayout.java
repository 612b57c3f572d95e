package melnevex.lib.ui.interactive;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import melnevex.lib.data.ui.EmbeddedVideo;

/**
 * The video layer laid over a page for an embedded video: it follows the page's zoom and pan,
 * and plays or pauses on a tap of the page.
 */
public class EmbeddedVideoLayout extends BaseWidgetView {

    /** Hears that the video could not be played. */
    public interface ErrorListener {
        void onError();
    }

    private final VideoView videoView;

    public EmbeddedVideoLayout(Context context, EmbeddedVideo video, float rootScale, float marginX, float marginY, final ErrorListener errorListener) {
        super(context, video.getVideoFrame(), rootScale, marginX, marginY);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError();
                }
                return true;
            }
        });
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * The page's zoom. The layer already takes its size from the page matrix (setTransform), so
     * the scale only keeps its controls readable: they are not zoomed twice.
     */
    public void setScale(float scale) {
        videoView.setScaleX(1f);
        videoView.setScaleY(1f);
    }

    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }
}
