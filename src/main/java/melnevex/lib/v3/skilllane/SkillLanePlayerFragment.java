package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.fragment.app.Fragment;

import melnevex.lib.v3.audio.player.ObPlayerControlListener;

/**
 * Plays a course's video (a stream address) behind the screen's own controls, which the
 * subclass lays out (getResource) and shows or hides. The player follows the screen: it starts
 * with onStartCalled and stops or keeps playing in the background with onPauseCalled.
 */
public abstract class SkillLanePlayerFragment extends Fragment {

    /** The media player of one video, shown on the screen's surface while not in the background. */
    public class VideoPlayer implements MediaController.MediaPlayerControl {

        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private boolean prepared;
        private boolean playWhenReady;
        private int bufferPercent;
        private int pendingSeek;

        VideoPlayer(Uri uri, boolean playWhenReady) throws java.io.IOException {
            this.playWhenReady = playWhenReady;
            final ObPlayerControlListener listener = getPlayerControlState();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), uri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (pendingSeek > 0) {
                        mediaPlayer.seekTo(pendingSeek);
                        pendingSeek = 0;
                    }
                    if (listener != null) {
                        listener.onPreparedTrack();
                    }
                    if (VideoPlayer.this.playWhenReady) {
                        start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onFinishTrack();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        listener.onError(what, extra, getCurrentPosition());
                    }
                    return true;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            });
            setBackgrounded(false);
            mediaPlayer.prepareAsync();
        }

        public MediaController.MediaPlayerControl getPlayerControl() {
            return this;
        }

        /** In the background the sound goes on without the picture. */
        public void setBackgrounded(boolean backgrounded) {
            SurfaceHolder holder = surfaceView != null ? surfaceView.getHolder() : null;
            mediaPlayer.setDisplay(backgrounded || holder == null || holder.getSurface() == null || !holder.getSurface().isValid() ? null : holder);
        }

        void release() {
            mediaPlayer.release();
        }

        @Override
        public void start() {
            playWhenReady = true;
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                ObPlayerControlListener listener = getPlayerControlState();
                if (listener != null) {
                    listener.onStartTrack();
                }
            }
        }

        @Override
        public void pause() {
            playWhenReady = false;
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                ObPlayerControlListener listener = getPlayerControlState();
                if (listener != null) {
                    listener.onPauseTrack();
                }
            }
        }

        @Override
        public int getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            if (prepared) {
                mediaPlayer.seekTo(pos);
            } else {
                pendingSeek = pos;
            }
        }

        @Override
        public boolean isPlaying() {
            return prepared && mediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer.getAudioSessionId();
        }
    }

    /** Stands for the player while there is none: nothing plays. */
    private final MediaController.MediaPlayerControl idleControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }

        @Override
        public void seekTo(int pos) {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return false;
        }

        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    protected VideoPlayer player;
    protected Uri contentUri;
    protected boolean enableBackgroundAudio;
    protected boolean playerNeedsPrepare = true;
    private SurfaceView surfaceView;
    private boolean wasPlaying;

    protected abstract int getResource();

    protected abstract ObPlayerControlListener getPlayerControlState();

    protected abstract void showControls(boolean autoHide);

    protected abstract void hideControls();

    protected abstract void onStartCalled();

    protected abstract void onPauseCalled();

    /** Looks up the subclass's views once its layout is in place. */
    protected void initView() {
    }

    protected void initValue() {
    }

    protected void toggleControlsVisibility() {
    }

    /** The view whose taps show or hide the controls. */
    protected View getShowRemoteTouch() {
        return getView();
    }

    protected void onClickBack() {
    }

    protected void onStartPreparePlayer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setBackgrounded(false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setBackgrounded(true);
                }
            }
        });
        frame.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(inflater.inflate(getResource(), frame, false));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initValue();
        View touch = getShowRemoteTouch();
        if (touch != null) {
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControlsVisibility();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartCalled();
    }

    @Override
    public void onPause() {
        onPauseCalled();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return player != null ? player.getPlayerControl() : idleControl;
    }

    /** Plays the video at this address, from where the last one stood when resuming. */
    public void preparePlayer(String url, boolean resumeCurrentPosition) {
        int position = resumeCurrentPosition ? getPlayerControl().getCurrentPosition() : 0;
        contentUri = Uri.parse(url);
        releasePlayer();
        preparePlayer(true);
        if (position > 0 && player != null) {
            getPlayerControl().seekTo(position);
        }
    }

    /** Builds the player for contentUri. */
    protected void preparePlayer(boolean playWhenReady) {
        if (contentUri == null || getActivity() == null) {
            return;
        }
        onStartPreparePlayer();
        try {
            player = new VideoPlayer(contentUri, playWhenReady);
            playerNeedsPrepare = false;
        } catch (java.io.IOException e) {
            player = null;
            playerNeedsPrepare = true;
            ObPlayerControlListener listener = getPlayerControlState();
            if (listener != null) {
                listener.onError(0, 0, 0);
            }
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            wasPlaying = player.isPlaying();
            player.release();
            player = null;
            playerNeedsPrepare = true;
        }
    }

    /** Whether the last player was playing when it was let go. */
    protected boolean wasPlaying() {
        return wasPlaying;
    }

    protected int getScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
