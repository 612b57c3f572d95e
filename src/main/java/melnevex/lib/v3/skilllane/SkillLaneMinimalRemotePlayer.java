/*
 * Drives a video player fragment that shows a small overlay remote with a play/pause button, a
 * seek bar with current and total time, a title and a full-screen button. When the parent reports
 * the track as prepared, the seek bar listener is wired up and a handler runnable refreshes the
 * bar and the time labels every second. Dragging the seek bar stops those updates, and releasing
 * it seeks and restarts them. The overlay fades in and out, and can hide itself four seconds after
 * being shown. Pausing the fragment saves the position and playing state, and starting it again
 * restores them.
 */
package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import melnevex.lib.R;
import melnevex.lib.v3.audio.player.ObPlayerControlListener;
import melnevex.lib.v3.audio.player.TimeFormatUtils;

public class SkillLaneMinimalRemotePlayer extends SkillLanePlayerFragment {

    // Param of View
    private final int mShowRemoteAnimationDuration = 400;
    /**
     * Delay in milliseconds before the overlay fades out after showControls(true); the fade itself
     * takes mShowRemoteAnimationDuration, 400 ms.
     */
    private final int mAutoHideRemoteDuration = 4000;

    // View
    private ImageButton mPlayPauseImageButton;
    private TextView mCurrentTimeTextView;
    private TextView mDurationTimeTextView;
    private TextView mTitleTextView;
    private SeekBar mSeekBar;
    private View mRootRemoteView;
    private ImageButton mFullScreenImageButton;
    private String mTitle;

    // Listener
    private SkillLaneMinimalRemotePlayerListener mListener;

    // Some Service
    private TimeFormatUtils mTimeFormat;
    private Handler mSeekBarHandler;
    private Handler mAutoHideControlHandler;
    /**
     * Reposts itself every 1000 ms until removed, so one post starts an endless refresh loop;
     * onPreparedTrack starts it, a seek-bar drag stops it, and onDestroy removes it.
     */
    private final Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {

            // Update SeekBar
            updateSeekBarAndTime();

            // Post
            mSeekBarHandler.postDelayed(this, 1000);

        }
    };
    private Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    // Player State
    private boolean mWasPlaying = true;
    /**
     * Position in milliseconds captured in onPauseCalled and sought back to in onStartCalled.
     */
    private int mLastPlayedPosition;

    public SkillLaneMinimalRemotePlayer() {
        // Inherited flag, cleared so this player does not keep audio running in the background.
        enableBackgroundAudio = false;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSeekBarHandler is only created in initValue, so if that never ran the call fails and
        // the catch absorbs it; clearAllState also routes through here.
        try {
            mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected ObPlayerControlListener getPlayerControlState() {
        return new ObPlayerControlListener() {

            @Override
            public void onFinishTrack() {

                // Refresh play/pause icon
                refreshPlayPauseState();

                // show control all time all videos are finish
                showControls(false);

            }

            @Override
            public void onStartTrack() {

                // Start to play
                play();

            }

            @Override
            public void onStartPlayOffline() {

            }

            @Override
            public void onPauseTrack() {

                // Pause a track
                pause();

            }

            @Override
            public void onPreparedTrack() {

                // Set Seek Bar Listener
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            mCurrentTimeTextView.setText(mTimeFormat.longToStringMMSS(seekBar.getProgress()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Stops the once-a-second refresh so it cannot move the thumb back to the
                        // playing position while the user drags.
                        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Get Progress
                        int progress = seekBar.getProgress();

                        // Seek to
                        getPlayerControl().seekTo(progress);

                        // Update Status
                        mSeekBarHandler.post(mSeekBarRunnable);
                    }

                });


                try {
                    // Removing before posting keeps a single refresh loop running even if the
                    // track is prepared more than once.
                    mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    mSeekBarHandler.post(mSeekBarRunnable);
                } catch (Exception ignored) {
                }

                // Full Screen Button
                refreshFullScreenButton();

                // Play State
                refreshPlayPauseState();

                // Callback onPrepare if need
                if (mListener != null) mListener.onPlayerPrepared(SkillLaneMinimalRemotePlayer.this);
            }

            @Override
            public void onError(int what, int extra, int status) {

            }
        };
    }

    /**
     * Sets max to the duration and progress to the position, both in milliseconds. The buffered
     * mark is percent times duration over 100; for example 40 percent of 250000 ms gives 100000.
     */
    private void updateSeekBarAndTime() {
        // TODO : If duration == 0 ???
        mSeekBar.setMax(getPlayerControl().getDuration());
        mSeekBar.setProgress(getPlayerControl().getCurrentPosition());
        mSeekBar.setSecondaryProgress(getPlayerControl().getBufferPercentage() * getPlayerControl().getDuration() / 100);
        updateCurrentTime();
    }

    private void updateCurrentTime() {
        mCurrentTimeTextView.setText(mTimeFormat.longToStringMMSS(getPlayerControl().getCurrentPosition()));
        mDurationTimeTextView.setText(mTimeFormat.longToStringMMSS(getPlayerControl().getDuration()));
    }

    /* Helper Util Setter */
    public static SkillLaneMinimalRemotePlayer newInstance() {
        return new SkillLaneMinimalRemotePlayer();
    }

    public void setListener(SkillLaneMinimalRemotePlayerListener pListener) {
        this.mListener = pListener;
    }

    @Override
    protected int getResource() {
        return R.layout.skill_lane_minimal_remote_player;
    }

    @Override
    protected void initView() {
        super.initView();

        // Without a view the fields stay null, and later calls that touch them will fail.
        if (getView() == null) return;
        mPlayPauseImageButton = (ImageButton) getView().findViewById(R.id.play_pause_button);
        mCurrentTimeTextView = (TextView) getView().findViewById(R.id.current_time_text);
        mDurationTimeTextView = (TextView) getView().findViewById(R.id.duration_time_text);
        mSeekBar = (SeekBar) getView().findViewById(R.id.seek_bar);
        mFullScreenImageButton = (ImageButton) getView().findViewById(R.id.full_screen_button);
        mRootRemoteView = getView().findViewById(R.id.root_remote_view);
        mTitleTextView = (TextView) getView().findViewById(R.id.title_text);
    }

    @Override
    protected void initValue() {
        super.initValue();

        // Set Title
        refreshTitle();

        // Handle SeekBar
        if (mSeekBarHandler == null) mSeekBarHandler = new Handler();

        // Private setting
        if (mTimeFormat == null) mTimeFormat = new TimeFormatUtils();

        // Toggles according to the player's real state rather than the icon, then redraws the icon
        // to match.
        mPlayPauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPlayerControl().isPlaying()) {
                    pause();
                    refreshPlayPauseState();
                } else {
                    play();
                    refreshPlayPauseState();
                }
            }
        });

        mFullScreenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button does nothing.
                if (mListener == null) return;
                mListener.onFullScreenByRemoteClick();
            }
        });
    }

    /** Brings the title, the play/pause button and the full-screen button up to date with the player. */
    public void refreshPlayer() {
        refreshTitle();
        refreshPlayPauseState();
        refreshFullScreenButton();
    }

    public void refreshTitle() {
        // A null or empty title leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(mTitle)) mTitleTextView.setText(mTitle);
    }

    /**
     * Guarded so start is issued only when the player is not already playing; pause below mirrors
     * this.
     */
    private void play() {
        if (!getPlayerControl().isPlaying()) getPlayerControl().start();
    }

    private void pause() {
        if (getPlayerControl().isPlaying()) getPlayerControl().pause();
    }

    private void refreshPlayPauseState() {

        if (getPlayerControl().isPlaying())
            mPlayPauseImageButton.setImageResource(R.drawable.ic_pause);
        else
            mPlayPauseImageButton.setImageResource(R.drawable.ic_play);

    }

    public void refreshFullScreenButton() {
        // Without a listener the icon is left as it is, because the full-screen state comes only
        // from the listener.
        if (mListener == null) return;
        if (mListener.isFullScreenByRemote()) {
            mFullScreenImageButton.setImageResource(R.drawable.ic_full_screen_exit);
        } else {
            mFullScreenImageButton.setImageResource(R.drawable.ic_full_screen);
        }
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    protected void toggleControlsVisibility() {
        super.toggleControlsVisibility();

        // Check remote is show
        if (!isRemoteShowing()) showControls(true);
        else hideControls();

    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    protected void showControls(boolean pAutoHide) {
        // Show
        YoYo.with(Techniques.FadeIn)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible at animation start so the fade-in is actually seen when the
                        // view was GONE.
                        mRootRemoteView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .duration(mShowRemoteAnimationDuration).playOn(mRootRemoteView);

        // Auto Hide
        if (pAutoHide) {
            // Created lazily on first auto-hide. Removing the pending runnable before posting
            // means each show restarts the four-second countdown instead of stacking several
            // hides.
            if (mAutoHideControlHandler == null) {
                mAutoHideControlHandler = new Handler();
            }

            // Call Remove back
            mAutoHideControlHandler.removeCallbacks(mHideControlRunnable);
            // Set Post Back after expire time exit
            mAutoHideControlHandler.postDelayed(mHideControlRunnable, mAutoHideRemoteDuration);
        }
    }

    @Override
    protected void hideControls() {
        //Hide
        YoYo.with(Techniques.FadeOut)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE only when the fade-out ends, so isRemoteShowing still
                        // reports visible while fading out.
                        mRootRemoteView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .duration(mShowRemoteAnimationDuration).playOn(mRootRemoteView);
    }

    private boolean isRemoteShowing() {
        // Looks the views up again if they have not been found yet, so the visibility check has a
        // view to read.
        if (mRootRemoteView == null) initView();
        return mRootRemoteView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshFullScreenButton();
    }

    @Override
    protected void onStartCalled() {
        // Nothing to play without a content URI. With no player yet, one is prepared; otherwise
        // the saved position and play state from onPauseCalled are restored.
        if (contentUri == null) return;
        if (player == null) preparePlayer(true);
        else {
            // Seek to
            getPlayerControl().seekTo(mLastPlayedPosition);

            if (mWasPlaying) getPlayerControl().start();
            else getPlayerControl().pause();

            refreshPlayPauseState();
        }
    }

    @Override
    protected void onPauseCalled() {
        // Skipped when there is no player or it still needs preparing, so the previously saved
        // position and state are kept.
        if (player == null || playerNeedsPrepare) return;
        mLastPlayedPosition = getLastPlayedPosition();
        mWasPlaying = getPlayerControl().isPlaying();
        getPlayerControl().pause();
    }

    /* Public Properties */
    public void seekTo(int positionMs) {
        getPlayerControl().seekTo(positionMs);
    }

    /**
     * Returns the live playback position, not the value saved in mLastPlayedPosition.
     */
    public int getLastPlayedPosition() {
        return getPlayerControl().getCurrentPosition();
    }

    public void clearAllState() {
        // Releases the player, drops the listener so no further callbacks reach it, then runs
        // onDestroy directly to stop the seek-bar refresh.
        releasePlayer();
        mListener = null;
        onDestroy();

    }

    /**
     * Implemented by the host: it receives the prepared and full-screen-click events and supplies
     * the current full-screen state used for the button icon.
     */
    public interface SkillLaneMinimalRemotePlayerListener {
        void onPlayerPrepared(SkillLaneMinimalRemotePlayer pPlayer);

        void onFullScreenByRemoteClick();

        boolean isFullScreenByRemote();
    }

}
