/*
 * Sleep timer for playback, shared through a static singleton whose service and activity are
 * replaced on every getInstance call. countToSleep runs a CountDownTimer from mLongMilliLeft,
 * updating the activity and the stored remaining time every 500 ms, and pauses music when it ends;
 * countToSleepEnd instead registers a listener that pauses when the current track finishes.
 * mFinish makes each arming stop playback at most once, and cancelCount undoes either mode. Both
 * stop paths reset the DialogSleepTimer selection to VALUES[0] and show the sleep overlay.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public class CountDownSleepHandler {
	private String TAG = "CountDownSleepHandler";
	private long mLongMilliLeft;
	/**
	 * Static like the singleton, so a running timer survives clear(); countToSleep cancels it
	 * before creating another.
	 */
	private static CountDownTimer mCdTimer;
	
	private Context mContext;
	private MusicService mServ;
	private PlaybackActivity mPlaybackActivity;
	private Drawable[] mSleepButtonDrawables;
	private static CountDownSleepHandler mSleep;
	/**
	 * True while no countdown is armed; both count methods set it false and each stop path sets it
	 * back before acting.
	 */
	private boolean mFinish = true;
	
	// Pauses playback once the current chapter has finished
	private MusicServiceListener mStopListener = new MusicServiceListener() {
		
		@Override
		public void onTrackReady() {
		}
		
		@Override
		public void onTrackChange(int oldTrack, int newTrack) {
		}
		
		@Override
		public void onSeek(long duePosition, long currentPosition) {
		}
		
		@Override
		public void onReady() {
		}
		
		@Override
		public void onPrevTrack() {
		}
		
		@Override
		public void onPlay() {
		}
		
		@Override
		public void onPause() {
		}
		
		@Override
		public void onNotificationPlayerClose() {
		}
		
		@Override
		public void onNextTrack() {
		}
		
		@Override
		public void onLoading() {
		}
		
		@Override
		public void onLoaded() {
		}
		
		@Override
		public void onError(int errorCode) {
		}
		
		@Override
		public void onChapterDownloaded() {
		}

		@Override
		public void onStartCommand() {
		}

		@Override
		public void onFinishTrack() {
			// A second track end, or one after cancelCount, does nothing because mFinish is
			// already true.
			if (mFinish)
				return;
			mFinish = true;
			DialogSleepTimer.setSelecting(DialogSleepTimer.VALUES[0]);
			// Unregisters itself so later track ends no longer pause playback.
			mServ.removeMusicServiceListener(mStopListener);
			if (mCdTimer != null) {
				mCdTimer.cancel();
			}
			mServ.pauseMusic();
			mServ.setContinuePlay(false);
			if (mPlaybackActivity != null) {
				// The view updates are posted to the UI thread, as Android views must be changed
				// there.
				mPlaybackActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlaybackActivity.hideSleepTimerTime();
                        mPlaybackActivity.showSleepOverlay();
                    }
                });
			}
		}
		
		@Override
		public void onDownloadingChapter(ObStreamAudio downloadFile,
				int directChapter, int chapterDuration) {
		}

		@Override
		public void onHaveToUpdateRevision(Runnable revisionLoadedCallback) {
		}

		@Override
		public void onStateChange(MusicService.State state) {
		}

		@Override
		public void onDownloadedAudioBook() {
		}
	};
	
	public CountDownSleepHandler(Context context, MusicService serv, PlaybackActivity playbackActivity) {
		mContext = context;
		mServ = serv;
		mPlaybackActivity = playbackActivity;
	}
	
	
	/**
	 * Only the first call's context is kept; later calls replace just the service and the
	 * activity.
	 */
	public static CountDownSleepHandler getInstance(Context context, MusicService serv, PlaybackActivity playbackActivity) {
		if (mSleep == null) {
			mSleep = new CountDownSleepHandler(context, serv, playbackActivity);
		}
		mSleep.setMusicService(serv);
		mSleep.setPlaybackActivity(playbackActivity);
		return mSleep;
	}

	public void setMusicService(MusicService serv) {
		mServ = serv;
	}

	public void setPlaybackActivity(PlaybackActivity playbackActivity) {
		mPlaybackActivity = playbackActivity;
	}
	
	public void setLongMilliLeft(long longMilliLeft) {
		mLongMilliLeft = longMilliLeft;
	}
	
	public void countToSleepEnd() {
		mFinish = false;
		mPlaybackActivity.setSleepTimerTime("End of Chapter");
		mServ.setContinuePlay(false);
		mServ.addMusicServiceListener(mStopListener);
	}
	
	public void countToSleep() {
		mFinish = false;
		// Cancels any earlier timer so two countdowns never run at once.
		if (mCdTimer != null) {
			mCdTimer.cancel();
		}
		// Counts down from the stored remaining time, e.g. 60000 ms gives ticks about every half
		// second; onTick saves the remaining time so a later countToSleep resumes from it.
		mCdTimer = new CountDownTimer(mLongMilliLeft, 500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				Log.i(TAG, Long.toString(millisUntilFinished/1000));
				setLongMilliLeft(millisUntilFinished);
				// The int cast holds for remaining times up to about 24.8 days.
				if (millisUntilFinished > 0 && mPlaybackActivity != null)
                    mPlaybackActivity.setSleepTimerTime((int) millisUntilFinished);
				
			}
			
			@Override
			public void onFinish() {
				if (mFinish)
					return;
				mFinish = true;
				try {
					if (mContext != null)
						Toast.makeText(mContext, "Sleep Timer is finished", Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					
				}
				mServ.setButtonPause(true);
				mServ.pauseMusic();
				mCdTimer.cancel();
				// Zeroing the remaining time keeps a later countToSleep from restarting without a
				// new value.
				setLongMilliLeft(0);
				DialogSleepTimer.setSelecting(DialogSleepTimer.VALUES[0]);
				if (mPlaybackActivity != null) {
					mPlaybackActivity.hideSleepTimerTime();
					mPlaybackActivity.showSleepOverlay();
				}
			}
		};
		// With zero or negative time the timer never starts, so onFinish never runs and mFinish
		// stays false.
		if (mLongMilliLeft > 0) {
			mCdTimer.start();
		} else {
			mCdTimer.cancel();
		}
	}
	
	public long getLongMillisLeft() {
		return mLongMilliLeft;
	}
	
	/**
	 * Needs mServ and mPlaybackActivity set, so it must not be called after clear() without a new
	 * getInstance.
	 */
	public void cancelCount() {
		if (mCdTimer != null)
			mCdTimer.cancel();
		mServ.removeMusicServiceListener(mStopListener);
		mServ.setContinuePlay(true);
		mServ.setCancleCount(true);
		mFinish = true;
		mPlaybackActivity.hideSleepTimerTime();
	}
	
	/**
	 * Any running timer and registered listener stay in place, and their stop paths call mServ, so
	 * getInstance must supply a service again before they fire.
	 */
	public void clear() {
		mServ = null;
		mPlaybackActivity = null;
		mContext = null;
	}
}
