package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.ui.interactive.listener.InteractionTask;

/**
 * A video that plays inside its frame on the page, from the file the download put beside the
 * page. A tap starts or pauses it; an auto-play video starts when its page is shown.
 */
public class LocalVideoWidgetView extends BaseWidgetView implements InteractionTask {

    /** Hears that the video could not be played. */
    public interface ErrorListener {
        void onError();
    }

    private final EmbeddedVideo video;
    private final VideoView videoView;
    private final File file;
    private boolean pathSet;

    public LocalVideoWidgetView(Context context, EmbeddedVideo video, float rootScale, float marginX, float marginY,
                                final ErrorListener errorListener, File file, RelativeLayout container, ColorMatrixColorFilter colorFilter) {
        super(context, video.getVideoFrame(), rootScale, marginX, marginY);
        this.video = video;
        this.file = file;
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pathSet = false;
                if (errorListener != null) {
                    errorListener.onError();
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (LocalVideoWidgetView.this.video.isRepeat()) {
                    videoView.start();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    play();
                }
            }
        });
    }

    private void play() {
        if (file != null && file.exists()) {
            if (!pathSet) {
                videoView.setVideoPath(file.getPath());
                pathSet = true;
            }
            videoView.start();
        }
    }

    /** Plays the video when it is set to play by itself. */
    @Override
    public void start() {
        if (video.isAutoPlay() && !videoView.isPlaying()) {
            play();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        pathSet = false;
    }
}
