/*
 * Plays an audiobook as an Android service: each chapter of the current book becomes an
 * ObStreamAudio that downloads and decrypts its file and feeds decrypted chunks into the shared
 * ObMainPlayer. onCreate or onStartCommand builds the chapter list, then a background thread picks
 * the stored last-seen chapter and posts downloadAndDecodeObStreamAudio to the main handler.
 * Player callbacks restore the chapter's saved position, run a periodic last-seen save, and on
 * track end repeat or advance. Each finished download chains to the next unfinished chapter.
 * Changes fan out to MusicServiceListeners, and a built-in one rebuilds the notification.
 */
package melnevex.lib.v3.audio.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.UserProfile;
import melnevex.lib.ui.listener.PageTrackingListener;
import melnevex.lib.v3.audio.ObAudioAutoDownloadController;
import melnevex.lib.v3.audio.ObAudioAutoDownloadListener;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioChapter;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.model.ObAudio;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;
import melnevex.lib.v3.audio.player.model.ObStreamAudioListener;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.service.core.AudioObserveManager;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;

/**
 * Registers itself as an Observer of AnalyticEvents in onCreate, so a pause event published
 * elsewhere reaches update and toggles playback.
 */
public class MusicService extends Service implements Observer {
	private static final String TAG = "MusicService";
	public static String START_PLAY = "START_PLAY";

	/**
	 * Error codes passed to notifyError when a chapter switch is refused: ERROR_INTERNET when the
	 * device is offline, ERROR_NOT_DOWNLOADED when it is online but the target chapter is not yet
	 * downloaded.
	 */
	public static final int ERROR_INTERNET = 8;
	public static final int ERROR_NOT_DOWNLOADED = 9;
	/**
	 * Static so the static KillThisIfAvailable can reach it; onCreate fills it from
	 * ObMainPlayer.getInstance() and onDestroy sets it to null.
	 */
	private static ObMainPlayer mObMainPlayer;
	/**
	 * Set as the last step of onCreate and cleared in onDestroy, so getInstance returns null until
	 * setup has finished and after teardown; pauseOrResume and the static helpers return early on
	 * null.
	 */
	private static MusicService mService;
	/**
	 * A plain Handler binds to the looper of the thread that constructs it, which for a Service is
	 * the main thread, so everything posted here runs on the main thread.
	 */
	private Handler handler = new Handler();
	private AudioObserveManager mAudioObserveManager = new AudioObserveManager();
	private boolean mIsAlwayRun = true;
	/**
	 * Becomes true when the bytes on disk match the expected totals for every chapter; once true,
	 * downloadNextObStreamAudio stops before choosing another chapter. onDestroy resets it.
	 */
	private boolean mAudioBookIsDownloaded = false;
	/**
	 * False while a chapter is being reloaded, true once onPreparedTrack has run for it.
	 */
	private boolean mComplete = false;

	public boolean isAudioBookIsDownloaded() {
		return mAudioBookIsDownloaded;
	}

	public AudioObserveManager getAudioObserveManager() {
		return mAudioObserveManager;
	}

	public boolean isComplete() {
		return mComplete;
	}

	private IBinder mBinder = new ServiceBinder();
	/**
	 * Duration of the prepared chapter in seconds, taken in onPreparedTrack; updateLastseen stores
	 * 0 for a position at or past it.
	 */
	private int mCurrentMaxTime;
	/**
	 * Guards the loading block of onStartCommand so it runs once; exit and onDestroy set it back
	 * to false so a later start command reloads.
	 */
	private boolean mRunning = false;
	/**
	 * Set true by each track change method; this class only stores it for isFreeNotify.
	 */
	private boolean mFreeNotify = false;
	/**
	 * changeState only assigns the field; listeners hear about a change only if notifyStateChange
	 * is called separately.
	 */
	private State mState = State.Idle;
	/**
	 * The chapter stream being loaded or played, taken from mAudios at mIndexAudio by the download
	 * methods.
	 */
	private ObStreamAudio mCurrentObStreamAudio;
	/**
	 * Set by exit and cleared by open; while set, no notification is posted and onPreparedTrack
	 * returns before restoring any position.
	 */
	private boolean mExit = false;
	private boolean mReachLastseen = false;
	/**
	 * When true, both updateNotify overloads return at once and no player notification is shown.
	 */
	private boolean isReadOnline;
	private long mAudioBookTotalSize;

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof AnalyticsEvent) {
			if (((AnalyticsEvent) data).getType() == AnalyticsEvent.TYPE_PAUSE) {
				pauseOrResume();
			}
		}
	}

	public boolean isFreeNotify() {
		return mFreeNotify;
	}

	public void setFreeNotify(boolean freeNotify) {
		mFreeNotify = freeNotify;
	}

	public void addMusicServiceListener(MusicServiceListener l) {
		mServiceListeners.add(l);
	}

	public boolean removeMusicServiceListener(MusicServiceListener l) {
		return mServiceListeners.remove(l);
	}

	public boolean isPlayerPrepared() {
		if (mObMainPlayer == null) {
			return false;
		}
		return mObMainPlayer.isPrepare();
	}

	public void setIsReadOnline(boolean read) {
		isReadOnline = read;
	}

	/**
	 * When false, onFinishTrack returns before checkRepeat, so a finished chapter neither repeats
	 * nor advances.
	 */
	public void setCancleCount(boolean ca) {
		mCancleCount = ca;
	}

	public State getState() {
		return mState;
	}

	/**
	 * Assigns only; call notifyStateChange as well if listeners must learn of the change.
	 */
	public void changeState(State to) {
		mState = to;
	}

	public boolean isDownloading() {
		if (mCurrentObStreamAudio == null) {
			return false;
		}
		return mCurrentObStreamAudio.isDownloading();
	}

	/**
	 * updateLastseen reads the position on this thread before stop runs, so the saved position is
	 * the one reached before exiting. Every failure inside is swallowed.
	 */
	public void exit() {
		try {
			updateLastseen();
			if (mObMainPlayer != null) {
				mObMainPlayer.stop();
			}
			try {
				if (mObMainPlayer != null) {
					if (mObMainPlayer.isPlaying()) {
						mObMainPlayer.stop();
					}
					mObMainPlayer.clear();
				}
			} catch (Exception e) {

			}
			// Clearing mRunning lets the next onStartCommand reload the book; mExit keeps late
			// callbacks from posting a notification or restoring a position.
			mRunning = false;
			mExit = true;
			mNotificationManager.cancel(NOTIFICATION_ID);
		} catch (Exception e) {

		}
	}

	/**
	 * Clears mExit so notifications and onPreparedTrack work again after exit.
	 */
	public void open() {
		mExit = false;
	}

	/**
	 * Called from the notification's play action when the sample MediaPlayer set through
	 * setSamplePlayer is playing.
	 */
	public static interface OnPlaySampleAudio {
		public void playSample();
	}

	public void setOnPauseListener(OnPauseStartListener listener) {
		this.mPauseListener = listener;
	}

	/**
	 * Listeners run through notifyComplete on a separate thread after each chapter is prepared, so
	 * they must not assume the main thread.
	 */
	interface OnCompleteListener {
		public void onComplete();
	}

	/**
	 * Returns the field itself, so callers see onDestroy's clear and setupAudio's replacement list
	 * only if they fetch it again.
	 */
	public List<ObStreamAudio> getAudios() {
		return mAudios;
	}

	public ObMainPlayer getDecoder() {
		if (mObMainPlayer == null)
			return null;
		return mObMainPlayer;
	}

	public void setOnStopListener(OnStopMusicServiceListener listener) {
		this.mStopListener = listener;
	}

	/**
	 * pauseOrResume does nothing while this is false; onStartCommand, onPreparedTrack and a saved
	 * chapter download set it back to true.
	 */
	public boolean isPlayable() {
		return mPlayable;
	}

	public void setPlayable(boolean b) {
		mPlayable = b;
	};

	/**
	 * Handed out by onBind; getService has package access, so only classes in this package can
	 * reach the service through the binder.
	 */
	public class ServiceBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	public enum State {
		Idle, PlaySample, Player
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder == null) {
			mBinder = new ServiceBinder();
		}
		return mBinder;
	}

	/**
	 * Null before onCreate completes and after onDestroy; callers must check it.
	 */
	public static MusicService getInstance() {
		return mService;
	}

	public void setIsAlwaysRun(boolean is) {
		mIsAlwayRun = is;
	}

	public boolean getIsAlwaysRun() {
		return mIsAlwayRun;
	}

	public int getCurrentMaxTime() {
		return mCurrentMaxTime;
	}

	private long mStartTime;
	private long mPauseTime;

	/**
	 * Whole seconds between the last start stamp and the last pause stamp, e.g. start 10000 ms and
	 * pause 73500 ms give 63500 / 1000 = 63.
	 */
	public int getPlayPauseTime() {
		Log.d("dev.tag.audio", "mStartTime getPlayPauseTime " + mStartTime);
		return (int) (mPauseTime - mStartTime) / 1000;
	}

	/**
	 * Runs one second later on the main handler: if the previous chapter was playing, resumeMusic
	 * seeks to mLength and starts; otherwise it only seeks, so the new chapter waits paused at its
	 * position. Listeners then get onTrackReady.
	 */
	public void resumeChangeChapter() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mStillPlaying) {
					resumeMusic();
				} else {
					mObMainPlayer.seekTo(((int) mLength) * 1000);
				}
				notifyTrackReady();
			}
		}, 1000);
	}

	/**
	 * Stores the player position in whole seconds, e.g. 95400 ms becomes 95.
	 */
	public void setLastPlayLength() {
		mLength = mObMainPlayer.getCurrentPosition() / 1000;
	}

	/**
	 * With no chapters the service tears itself down through onDestroy. Otherwise it takes the
	 * chapter at mIndexAudio and starts its download and decode; the stream's onStart callback
	 * then prepares the player.
	 */
	public void downloadAndDecodeObStreamAudio(boolean skipRollback) {
		if (mAudios == null || mAudios.size() <= 0) {
			onDestroy();
			return;
		}

		mCurrentObStreamAudio = mAudios.get(mIndexAudio);
		if (mCurrentObStreamAudio != null) {
			try {
				// Unless skipRollback is set, a download still running on another chapter's file
				// is cancelled first so the selected chapter gets the transfer; the error retry
				// passes true to continue what is already running.
				if (!skipRollback && !mCurrentObStreamAudio.getEncryptFile().getName()
						.equals(mCurrentObStreamAudio.getCurrentDownloadObStreamAudio().getEncryptFile().getName())) {
					mCurrentObStreamAudio.cancelDownload();
					mCurrentObStreamAudio.cancelDecrypt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCurrentObStreamAudio.downloadAndDecode(this);
		}
	}

	/**
	 * If the running download belongs to the current chapter and its file is short of the total,
	 * decryption is stopped and, on the main thread, restarted from the size the player has
	 * already streamed before the download resumes. Otherwise the other chapter's download is
	 * resumed.
	 */
	public void resumeDownloadAndDecodeObStreamAudio() {
		try {
			mCurrentObStreamAudio = mAudios.get(mIndexAudio);
			if (mCurrentObStreamAudio.getCurrentDownloadObStreamAudio().getEncryptFile().getName().equals(mCurrentObStreamAudio.getEncryptFile().getName())) {
				if (mCurrentObStreamAudio.getEncryptFile().length() != mCurrentObStreamAudio.getTotal()) {
					mCurrentObStreamAudio.getObAudioCrypto().shouldStop();
					handler.post(new Runnable() {

						@Override
						public void run() {
							mCurrentObStreamAudio.getObAudioCrypto().setDecryptedSize(mObMainPlayer.getStreamedSize());
							mCurrentObStreamAudio.resumeDownloadCurrentPlay();
						}
					});
				}
			} else {
				mCurrentObStreamAudio.resumeDownload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is persisted only when the configured app code equals the storage folder name.
	 * Because run() is called rather than start(), the preference write happens on the calling
	 * thread before this returns.
	 */
	public void setAudioBookDownloaded(boolean is) {
		mAudioBookIsDownloaded = is;
		if (MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferenceUtils.setDownloadComplete(MusicService.this, mBook.getAudioId() + "", ContentFormat.Audio, is);
				}
			}).run();
		}
	}

	/**
	 * Does nothing offline or when the chapter is already downloaded; the recorded index makes
	 * chunk progress report against this chapter.
	 */
	public void downloadObStreamAudio(int chapterIndex) {
		if (!isNetworkAvailable()) {
			return;
		}
		ObStreamAudio nextDownloadObStreamAudio = mAudios.get(chapterIndex);
		if (nextDownloadObStreamAudio.isDownloaded()) {
			return;
		}
		mIndexNextDownloadObStreamAudio = chapterIndex;
		nextDownloadObStreamAudio.startDownload();
	}

	/**
	 * Index of the chapter being fetched in the background, or -1 when none has been chosen; a
	 * stream's onStart resets it to -1 so the walk restarts from the playing chapter.
	 */
	private int mIndexNextDownloadObStreamAudio = -1;

	/**
	 * Picks the next chapter to fetch in the background, walking the chapters as a ring from the
	 * playing one, and marks the book downloaded when every file is complete.
	 */
	public void downloadNextObStreamAudio() {
		if (!isNetworkAvailable()) {
			return;
		}
		try {

			if (mBook == null) {
				return;
			}
			int MAX_CHAPTER = mBook.getChapters().size();
			// A single-chapter book needs no walk: it is marked downloaded once its file reaches
			// the expected total.
			if (MAX_CHAPTER <= 1) {
				if (mCurrentObStreamAudio.getEncryptFile().length() >= mCurrentObStreamAudio.getTotal()) {
					mAudioBookIsDownloaded = true;
					notifyDownloadedAudioBook();
				}
				return;
			}
			if (mAudioBookIsDownloaded) {
				return;
			}
			// sumSize adds the bytes on disk and current adds the expected totals; when both
			// match, every chapter is complete.
			long sumSize = 0;
			long current = 0;
			for (ObStreamAudio stream : mAudios) {
				sumSize += stream.getEncryptFile().length();
				current += stream.getTotal();
			}
			// A total of 0 means no chapter has reported its size yet, so completeness cannot be
			// judged and nothing is started.
			if (current == 0) {
				return;
			}
			if (current == sumSize) {
				mAudioBookIsDownloaded = true;
				if (mDownloadQueueListener == null) {
					// The auto-download controller is attached lazily so notifyDownloadedAudioBook
					// can tell it the book is complete.
					setAutoDownloadListener(ObAudioAutoDownloadController.getInstance());
				}
				notifyDownloadedAudioBook();
				return;
			}
			// With no background index yet, the walk starts from the playing chapter.
			if (mIndexNextDownloadObStreamAudio == -1) {
				mIndexNextDownloadObStreamAudio = mIndexAudio;
				mCurrentObStreamAudio.setCurrentPlayListener();
			}
			// Wraps past the last chapter, e.g. with 4 chapters and index 3 the next index is 0,
			// otherwise it advances by one.
			if (mIndexNextDownloadObStreamAudio == MAX_CHAPTER - 1) {
				mIndexNextDownloadObStreamAudio = 0;
			} else {
				mIndexNextDownloadObStreamAudio++;
			}
			// Keeps the index inside mAudios when its size differs from the book's chapter count.
			mIndexNextDownloadObStreamAudio %= mAudios.size();
			ObStreamAudio nextDownloadObStreamAudio = mAudios.get(mIndexNextDownloadObStreamAudio);
			// A complete chapter is skipped by recursing to the next one; with one stream per
			// chapter, as setupAudio builds them, the unequal sums above guarantee the walk
			// reaches an incomplete chapter within one pass.
			if (nextDownloadObStreamAudio.getEncryptFile().length() == nextDownloadObStreamAudio.getTotal()) {
				Log.d("Download.audio", nextDownloadObStreamAudio.getEncryptFile().getName() + " is loaded, go find next chapter");
				downloadNextObStreamAudio();
				return;
			} else {
				Log.d("Download.audio", nextDownloadObStreamAudio.getEncryptFile().getName() + " is start downloading");
				nextDownloadObStreamAudio.startDownload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on API 21 and above by registerHeadsetMediaButtonReceiver and released in
	 * unregisterHeadsetMediaButtonReceiver.
	 */
	private MediaSessionCompat mMedisSessionCompat;

	@SuppressWarnings("deprecation")
	private void registerHeadsetMediaButtonReceiver() {
		if (Build.VERSION.SDK_INT < 21) {
			ComponentName mediaButtonReceiver = new ComponentName(this, RemoteControlReceiver.class);
			mAudioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		} else {
			Intent headsetReceiver = new Intent(this, RemoteControlReceiver.class);

			PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 10237948, headsetReceiver, 0);
			mMedisSessionCompat = new MediaSessionCompat(this, "ObMusicService", null, pending);
			mMedisSessionCompat.setMediaButtonReceiver(pending);

			PlaybackStateCompat state = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID).build();
			mMedisSessionCompat.setPlaybackState(state);

			mMedisSessionCompat.setActive(true);
		}
	}

	@SuppressWarnings("deprecation")
	private void unregisterHeadsetMediaButtonReceiver() {
		if (Build.VERSION.SDK_INT >= 21) {
			if (mMedisSessionCompat != null) {
				mMedisSessionCompat.release();
			}
		} else {
			if (mAudioManager != null) {
				ComponentName mediaButtonReceiver = new ComponentName(this, RemoteControlReceiver.class);
				mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticEvents.getInstance().addObserver(this);
		mRunning = false;
		mObMainPlayer = ObMainPlayer.getInstance();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only a permanent focus loss is handled, through mAudioFocusChangeListener.
		mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		registerHeadsetMediaButtonReceiver();

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This listener refreshes the notification on play, pause, track and loading events, so it
		// must be registered for the notification to follow playback.
		addMusicServiceListener(mBaseMusicServiceListener);
		// The chapter list is rebuilt only when no book is loaded or the current book has a
		// different audio id; playback is paused first so the old chapter stops before its streams
		// are replaced.
		if ((mBook == null) || (mBook != null && mBook.getAudioId() != ObAudioBook.getCurrentBook().getAudioId())) {
			if (isPlaying()) {
				pauseOrResume();
			}
			mBook = ObAudioBook.getCurrentBook();
			setupAudio();
		}
		mService = this;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateNotify() {
		if (isReadOnline) {
			return;
		}
		if (isBelowJellyBean()) {
			return;
		}
		if (mExit) {
			return;
		}
		try {
			updateNotify(mAudios.get(getCurrentChapter()).getTitle(), mAudios.get(getCurrentChapter()).getSubTitle(), isLoading() ? "Loading, plase wait" : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateNotify(String title, String subTitle, String loading) {
		if (isReadOnline) {
			return;
		}
		if (isBelowJellyBean()) {
			return;
		}
		if (mExit) {
			return;
		}
		Intent activity = new Intent(this, PlaybackActivity.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent prev = new Intent(this, MusicService.class);
		Intent play = new Intent(this, MusicService.class);
		Intent next = new Intent(this, MusicService.class);
		Intent exit = new Intent(this, MusicService.class);
		prev.putExtra("AudioAction", "audio_prev");
		play.putExtra("AudioAction", "audio_play");
		next.putExtra("AudioAction", "audio_next");
		exit.putExtra("AudioAction", "audio_exit");
		// The request codes differ because intents that differ only in extras count as equal for
		// PendingIntent; with one code, all four buttons would share a single PendingIntent.
		PendingIntent pPrev = PendingIntent.getService(mContext, 1001, prev, 0);
		PendingIntent pPlay = PendingIntent.getService(mContext, 1002, play, 0);
		PendingIntent pNext = PendingIntent.getService(mContext, 1003, next, 0);
		PendingIntent pExit = PendingIntent.getService(mContext, 1004, exit, 0);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 1005, activity, PendingIntent.FLAG_UPDATE_CURRENT);
		// The small icon shows the play drawable while playing and the pause drawable otherwise;
		// the builder's title and author come from the loaded book.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext).setAutoCancel(false).setSmallIcon(isPlaying() ? R.drawable.icPlay : R.drawable.icPause).setContentTitle(mBook.getTitle()).setContentText(mBook.getAuthor()).setPriority(Notification.PRIORITY_MAX).setContentIntent(pIntent);
		// The RemoteViews is created once and updated in place on every call.
		if (mRemoteViews == null) {
			mRemoteViews = new RemoteViews(getPackageName(), R.layout.notificationPlayer);
		}
		mRemoteViews.setTextViewText(R.id.notificationTitle, title);
		mRemoteViews.setTextViewText(R.id.notificationSubtitle, subTitle);
		mRemoteViews.setTextViewText(R.id.notificationStatus, loading);
		// While loading, this status text replaces the one passed in.
		if (isLoading()) {
			mRemoteViews.setTextViewText(R.id.notificationStatus, "Loading, please wait...");
		}
		mRemoteViews.setOnClickPendingIntent(R.id.notificationClose, pExit);
		// With a cached cover the notification is posted at once; otherwise nothing is shown until
		// ImageLoader delivers the cover, and if loading fails nothing is posted and the next call
		// tries again.
		if (mCoverBitmap != null) {
			mRemoteViews.setImageViewResource(R.id.notificationPlayPause, isPlaying() ? R.drawable.icPause : R.drawable.icPlay);
			mRemoteViews.setOnClickPendingIntent(R.id.notificationPrevious, pPrev);
			mRemoteViews.setOnClickPendingIntent(R.id.notificationPlayPause, pPlay);
			mRemoteViews.setOnClickPendingIntent(R.id.notificationNext, pNext);
			// Built once and reused, so later calls change only the icon, flags and expanded view;
			// the title and text from the builder keep the values of the first build.
			if (mNotification == null) {
				mNotification = builder.build();
			}
			mNotification.icon = isPlaying() ? R.drawable.icPlay : R.drawable.icPause;
			// FLAG_NO_CLEAR keeps the notification from being cleared by the user's clear action.
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.bigContentView = mRemoteViews;
			// Checked again because exit may have run while the notification was being assembled.
			if (mExit) {
				return;
			}
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		} else {
			// The callback runs later, so it checks mExit itself and swallows any failure instead
			// of letting it reach the loader.
			ImageLoader.getInstance().loadImage(mBook.getCoverImageUrl(), MelnevexConfig.getInstance().getUIConfig().getDisplayDefualt(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {

						// Caching the bitmap makes later updates take the direct branch without
						// reloading the image.
						mCoverBitmap = loadedImage;
						mRemoteViews.setImageViewBitmap(R.id.notificationCover, mCoverBitmap);
						mRemoteViews.setImageViewBitmap(R.id.notificationCoverBlur, ScreenUtils.blur(mContext, loadedImage, 20));
						mRemoteViews.setImageViewResource(R.id.notificationPlayPause, isPlaying() ? R.drawable.icPause : R.drawable.icPlay);
						mRemoteViews.setOnClickPendingIntent(R.id.notificationPrevious, pPrev);
						mRemoteViews.setOnClickPendingIntent(R.id.notificationPlayPause, pPlay);
						mRemoteViews.setOnClickPendingIntent(R.id.notificationNext, pNext);
						if (mNotification == null) {
							mNotification = builder.build();
						}
						mNotification.icon = isPlaying() ? R.drawable.icPlay : R.drawable.icPause;
						mNotification.flags = Notification.FLAG_NO_CLEAR;
						mNotification.bigContentView = mRemoteViews;
						if (mExit) {
							return;
						}
						mNotificationManager.notify(NOTIFICATION_ID, mNotification);
					} catch (Exception e) {

					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	private RemoteViews mRemoteViews;
	private Notification mNotification;
	private Bitmap mCoverBitmap;

	/**
	 * Passed to each stream's revision listener when setupAudio runs, so it must be set before the
	 * chapter list is built; later changes do not reach existing streams.
	 */
	public void setPlaybackActivity(Activity playbackActivity) {
		mPlaybackActivity = playbackActivity;
	}

	private Activity mPlaybackActivity;

	/**
	 * Replaces mAudios with a fresh list, one ObStreamAudio per book chapter in book order, each
	 * wired to the listeners below. Does nothing when no book is loaded.
	 */
	private void setupAudio() {
		if (mBook == null) {
			return;
		}
		mAudios = new ArrayList<ObStreamAudio>();
		for (final ObAudioChapter chapter : mBook.getChapters()) {
			final ObStreamAudio sa = new ObStreamAudio(chapter, mContext);
			sa.addHaveToUpdateRevisionListener(new ObStreamAudio.HaveToUpdateRevisionListener() {

				@Override
				public void onHaveToUpdateRevision(Runnable r) {
					notifyHaveToUpdateRevision(r);
				}
			}, mPlaybackActivity);
			sa.addListener(new ObStreamAudioListener() {
				// Per-chapter flag so the downloaded-chapter record is written once for this
				// stream.
				boolean mSaved = false;

				@Override
				public void onDownloadError(int errorCode) {
				}

				@Override
				public void onDownloadChunk(final ObStreamAudio c, int downloadedSize) {
					// Progress is reported against the background chapter when one is chosen,
					// otherwise against the playing chapter.
					final int currentChapterScreen = (mIndexNextDownloadObStreamAudio == -1 ? mIndexAudio : mIndexNextDownloadObStreamAudio);
					notifyDownloadingChapter(c, currentChapterScreen, downloadedSize);
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onDownloaded() {
					// A finished chapter triggers the next background download, then records the
					// chapter as downloaded with its file path in the user's data.
					notifyDownloadedChapter();
					downloadNextObStreamAudio();
					if (!mSaved && ObAudioBook.getCurrentBook() != null) {
						// run() is called directly, so the body executes on the thread that
						// delivered onDownloaded, before this method returns.
						new Thread(new Runnable() {
							public void run() {
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								ObAudioUserData userData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), ObAudioBook.getCurrentBook().getAudioId(), mContext, true);
								userData.save(mContext);
								ObAudioChapterData chapterData = null;
								// Looks for an existing record with this chapter's number and
								// creates one only if none exists, so a chapter gets no duplicate
								// record.
								for (ObAudioChapterData it : ObAudioChapterData.findAll(userData.getId(), mContext)) {
									if (it.getChapter() == chapter.getNumber()) {
										chapterData = it;
										break;
									}
								}
								if (chapterData == null) {
									chapterData = new ObAudioChapterData(userData, chapter);
								}
								chapterData.setDownloaded(true);
								chapterData.setPath(sa.getEncryptFile().getAbsolutePath());
								chapterData.save(mContext);
								mSaved = true;
								// A chapter saved to storage makes playback allowed again for
								// pauseOrResume.
								mPlayable = true;
							}

						}).run();
					}
				}

				@Override
				public void onDecryptChunk(byte[] data) {
					// Empty or null chunks are dropped before reaching the player.
					if (data == null || data.length == 0) {
						return;
					}
					mObMainPlayer.updateData(data);
				}

				@Override
				public void onDecrypted() {
				}

				@Override
				public void onStart() {
					if (mGATracker != null) {
						mGATracker.readerTrackingPages(chapter.getNumber());
					}
					mIndexNextDownloadObStreamAudio = -1;
					mObMainPlayer.prepare(MusicService.this, sa, mObMainPlayerListener);
				}

				@Override
				public void onNoConnection() {
					// Clearing the loading flag lets track changes, which are ignored while
					// loading, be accepted again.
					goLoading(false);
				}

				@Override
				public void onDecryptError() {

				}
			});
			mAudios.add(sa);
		}
	}

	private Thread downloadAndDecodeObStreamAudioThread;
	private ObAudioLastseen mLastseen;

	/**
	 * Refreshes the notification on play, pause, track, loading, ready and finish events; the
	 * other callbacks do nothing.
	 */
	private MusicServiceListener mBaseMusicServiceListener = new MusicServiceListener() {
		@Override
		public void onStateChange(State from) {

		}

		@Override
		public void onSeek(long to, long total) {

		}

		@Override
		public void onPrevTrack() {
			updateNotify();
		}

		@Override
		public void onPlay() {
			updateNotify();
		}

		@Override
		public void onPause() {
			updateNotify();
		}

		@Override
		public void onNextTrack() {
			updateNotify();
		}

		@Override
		public void onLoading() {
			updateNotify();
		}

		@Override
		public void onLoaded() {
			updateNotify();
		}

		@Override
		public void onReady() {
			updateNotify();
		}

		@Override
		public void onTrackReady() {
		}

		@Override
		public void onError(int code) {
		}

		@Override
		public void onStartCommand() {
		}

		@Override
		public void onDownloadedAudioBook() {

		}

		@Override
		public void onChapterDownloaded() {

		}

		@Override
		public void onDownloadingChapter(ObStreamAudio c, int currentChapterScreen, int downloadedSize) {

		}

		@Override
		public void onTrackChange(int oldIndex, int index) {
			updateNotify();
		}

		@Override
		public void onNotificationPlayerClose() {

		}

		@Override
		public void onHaveToUpdateRevision(Runnable r) {

		}

		@Override
		public void onFinishTrack() {
			updateNotify();
		}
	};

	@Override
	public synchronized int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		if (isBelowJellyBean()) {
			return START_STICKY_COMPATIBILITY;
		}
		notifyStartCommand();
		try {
			// An AudioAction extra comes from a notification button; it is handled and returns
			// early, so it never triggers the book load below.
			if (intent.hasExtra("AudioAction")) {
				if (intent.getStringExtra("AudioAction").equals("audio_prev")) {
					// Clearing continue-play makes the old chapter's next finish event consume the
					// flag in onFinishTrack instead of advancing a second time.
					setContinuePlay(false);
					previousTrack();
				} else if (intent.getStringExtra("AudioAction").equals("audio_next")) {
					setContinuePlay(false);
					nextTrack(false);
				} else if (intent.getStringExtra("AudioAction").equals("audio_play")) {
					// If the sample player is playing, its handler runs before the main player is
					// toggled.
					if (mSamplePlayer != null && mSamplePlayer.isPlaying()) {
						mOnPlaySampleAudio.playSample();
					}
					pauseOrResume();
				} else if (intent.getStringExtra("AudioAction").equals("audio_exit")) {
					notifyNotificationPlayerClose();
				}
				return START_STICKY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return START_STICKY;
		}

		try {
			// Runs only for the first start after creation or exit.
			if (!mRunning) {
				mRunning = true;
				mPlayable = true;
				// The loading flag blocks track changes until onPreparedTrack or onNoConnection
				// clears it.
				goLoading(true);
				Context context = mContext;
				if (mContext == null) {
					context = this;
				}
				// Same book check as in onCreate: the chapter list is rebuilt only for a missing
				// or different book.
				if ((mBook == null) || (mBook != null && mBook.getAudioId() != ObAudioBook.getCurrentBook().getAudioId())) {
					if (isPlaying()) {
						pauseOrResume();
					}
					mBook = ObAudioBook.getCurrentBook();
					setupAudio();
				}
				if (downloadAndDecodeObStreamAudioThread != null) {
					// A thread cannot be started twice, so the previous loader is interrupted
					// and a new one is created below.
					downloadAndDecodeObStreamAudioThread.interrupt();
				}
				{
					final Context fContext = context;
					// Reads the stored last-seen chapter off the main thread. With no record a new
					// one for chapter 0 is saved, and any failure falls back to 0. The download is
					// then posted back to the main handler.
					downloadAndDecodeObStreamAudioThread = new Thread(new Runnable() {
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							try {
								mLastseen = ObAudioLastseen.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), mBook.getAudioId(), fContext);
								// Keeps the index in use before it is replaced by the stored
								// chapter.
								mLastIndexAudio = mIndexAudio;
								if (mLastseen == null) {
									mLastseen = new ObAudioLastseen();
									mLastseen.setAudiobookId(mBook.getAudioId());
									mLastseen.setChapter(0);
									mLastseen.setUserId(UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
									mLastseen.save(fContext);
									mIndexAudio = 0;
								} else {
									// The stored chapter is a zero-based index, as both a new
									// record and updateLastseen save it.
									mIndexAudio = mLastseen.getChapter();
								}
							} catch (Exception e) {
								mIndexAudio = 0;
							}
							mReachLastseen = false;
							// A stored chapter past the end falls back to the first, e.g. a saved
							// index 7 with 5 chapters becomes 0.
							if (mIndexAudio >= mAudios.size()) {
								mIndexAudio = 0;
							}
							mComplete = false;
							handler.post(new Runnable() {

								@Override
								public void run() {
									downloadAndDecodeObStreamAudio(false);
									updateNotify();
								}
							});
						}
					});
					downloadAndDecodeObStreamAudioThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	/**
	 * Pauses first; if the player is prepared, mLength takes the current position in seconds when
	 * it was inside the duration, else 0. With a 300 s chapter, mLength 120 is replaced by the
	 * position, mLength 300 becomes 0.
	 */
	public void pauseMusic() {
		mObMainPlayer.pause();
		if (!mObMainPlayer.isPrepare()) {
			return;
		}
		if (mLength >= 0 && mLength < (mObMainPlayer.getDuration()) / 1000) {
			mLength = (mObMainPlayer.getCurrentPosition() / 1000);
		} else {
			mLength = 0;
		}
		notifyPause();
		if (mPauseListener != null) {
			// false tells the pause listener this is an ordinary pause; onDestroy passes true.
			mPauseListener.onPauseMusic(false);
		}
	}

	/**
	 * Cancels the current chapter's decrypt and download before releasing the player, so
	 * mCurrentObStreamAudio must already be set.
	 */
	public void releasePlayer() {
		if (mObMainPlayer == null) {
			return;
		}
		mCurrentObStreamAudio.cancelDecrypt();
		mCurrentObStreamAudio.cancelDownload();
		mObMainPlayer.release();
		mObMainPlayer.clear();
	}

	/**
	 * Seeks to mLength converted to milliseconds, e.g. 95 s becomes 95000, then starts; failures
	 * are only printed.
	 */
	public void resumeMusic() {
		try {
			long mSeekTo = (mLength) * 1000L;
			mObMainPlayer.seekTo((int) mSeekTo);
			mObMainPlayer.start();
			if (mPauseListener != null) {
				mPauseListener.onStartMusic();
			}
			mIsAlwayRun = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reported by getTempo; nothing in this class changes it from 1.
	 */
	float tempo = 1f;
	private int counter = 0;

	public float getTempo() {
		return tempo;
	}

	private void resetThread() {
		resetThread(0);
	}

	public boolean isExit() {
		return mExit;
	}

	private void goLoading(boolean is) {
		mLoading = is;
	}

	/**
	 * Stops the player, marks loading, and restarts download and decode for the chapter at
	 * mIndexAudio. The start position is mLength, applied after preparation unless onPreparedTrack
	 * replaces it with the stored position.
	 */
	private void resetThread(int seekTo) {
		mObMainPlayer.stop();
		goLoading(true);
		try {
			mComplete = false;
			downloadAndDecodeObStreamAudio(false);
			updateNotify();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the chapter at mIndexAudio is not downloaded; track changes refuse such a chapter
	 * and roll the index back.
	 */
	private boolean detectIsAudioHaveToDownload() {
		return !(mAudios.get(mIndexAudio).isDownloaded());
	}

	/**
	 * On repeat the chapter restarts from 0 and plays on. Otherwise, if continue-play is set, the
	 * chapter is saved as finished and the next one starts automatically; continue-play is then
	 * set true for the following chapter.
	 */
	public void checkRepeat() {
		if (mExit) {
			return;
		}
		if (isRepeat()) {
			pauseMusic();
			setCurrentTime(0, true);
			resumeMusic();
		} else {
			if (getContinuePlay()) {
				// finish set stores time 0 for the chapter, so returning to it starts from the
				// beginning.
				updateLastseen(true);
				nextTrack(true);
			}
			setContinuePlay(true);
		}
	}

	public void updateLastseen() {
		updateLastseen(false);
	}

	/**
	 * Stores the position for the current chapter and the book-level last-seen record on a
	 * thread of its own. The position, chapter and user are read on the calling thread, so a caller
	 * that stops the player, changes chapter or signs out next saves where that user was. A
	 * position of 0 saves nothing. With finish set, the chapter's stored time is 0, and a time at
	 * or past the duration is also stored as 0.
	 */
	public void updateLastseen(final boolean finish) {
		final long currentTime = getCurrentTime();
		final int currentChapter = getCurrentChapter();
		final UserProfile profile = UserManager.getInstance().getSession().getAccount().getProfile();
		new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (currentTime == 0) {
					return;
				}
				Context context = mContext;
				if (mContext == null) {
					context = MusicService.this;
				}
				if (mBook == null) {
					return;
				}
				if (mUserdata == null) {
					// Cached after the first lookup and reused by later saves.
					mUserdata = ObAudioUserData.find(profile.getUserId(), mBook.getAudioId(), mContext, true);
				}

				mChapters = mUserdata.getChapters(mContext);

				// Chapter records are numbered from 1 while the index is zero-based, e.g. index 2
				// matches chapter 3.
				for (ObAudioChapterData obd : mChapters) {
					if (obd.getChapter() != (currentChapter + 1)) {
						continue;
					}
					long time = finish ? 0 : currentTime;
					if (!finish && time >= mCurrentMaxTime) {
						time = 0;
					}
					obd.setDownloaded(true);
					obd.setLastseen(time);
					obd.save(mContext);
					break;
				}

				// The book-level record stores the zero-based index and the raw position, even
				// when finish is set.
				ObAudioLastseen lastseen = ObAudioLastseen.find(profile.getUserId(), mBook.getAudioId(), context);
				if (lastseen == null) {
					lastseen = new ObAudioLastseen();
					lastseen.setUserId(profile.getUserId());
					lastseen.setAudiobookId(mBook.getAudioId());
				}
				lastseen.setChapter(currentChapter);
				lastseen.setTime(currentTime);
				lastseen.save(context);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		mPauseTime = System.currentTimeMillis();
		if (mPauseListener != null) {
			mStillCountTime = false;
			mPauseListener.onPauseMusic(true);
		}
		// deleteObservers removes every observer of the shared AnalyticEvents, not only this
		// service.
		AnalyticEvents.getInstance().deleteObservers();
		unregisterHeadsetMediaButtonReceiver();

		mRunning = false;
		if (mSaveLastSeenHandler != null) {
			try {
				mSaveLastSeenHandler.removeCallbacks(mSaveLastSeenRunnable);
			} catch (Exception e) {

			}
		}
		handler.removeCallbacksAndMessages(null);
		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		// Deletes the file each stream returns from getFile, so those files do not outlive the
		// service.
		for (final ObAudio audio : mAudios) {
			if (audio.getFile().exists())
				audio.getFile().delete();
		}
		if (mCurrentObStreamAudio != null) {
			mCurrentObStreamAudio.cancelDownload();
			mCurrentObStreamAudio.cancelDecrypt();
		}
		if (downloadAndDecodeObStreamAudioThread != null) {
			downloadAndDecodeObStreamAudioThread.interrupt();
		}
		mNotificationManager.cancel(NOTIFICATION_ID);
		mAudioBookIsDownloaded = false;
		// getInstance returns null from here on, so pauseOrResume and the static helpers become
		// no-ops.
		mService = null;
		try {
			if (mObMainPlayer != null) {
				if (mObMainPlayer.isPrepare()) {
					mObMainPlayer.stop();
				}
				// The static player is dropped; the next onCreate fetches it again from
				// ObMainPlayer.getInstance().
				mObMainPlayer = null;
			}
		} catch (Exception e) {

		}
		if (mStopListener != null) {
			mStopListener.onStop(this);
		}
		mServiceListeners.clear();
		mOnComplete.clear();
		// mAudios is cleared, not replaced, so any caller still holding the list from getAudios
		// sees it empty.
		mAudios.clear();
		super.onDestroy();
		stopSelf();
		AnalyticEvents.getInstance().publish(new AnalyticsEvent(13, null));
	}

	/**
	 * Toggles playback when playing is allowed and the service is live. A pause saves the
	 * last-seen position; a resume sets continue-play so the chapter advances at its end. The
	 * notification is refreshed in either case.
	 */
	public void pauseOrResume() {
		if (!mPlayable) {
			return;
		}
		if (MusicService.getInstance() == null) {
			return;
		}
		// In this class mFadeRunnableReady keeps its initial true and mGoingPause is only reset to
		// false, so this check passes with the values set here.
		if (mFadeRunnableReady && !mGoingPause) {
			if (mObMainPlayer.isPlaying()) {
				mStillPlaying = false;
				pauseMusic();
				updateLastseen();
			} else {
				mStillPlaying = true;
				mContinuePlay = true;
				resumeMusic();
			}
		}
		updateNotify();
	}

	public long getCurrentLength() {
		return mLength;
	}

	/**
	 * Position in whole seconds; 0 when the player is unprepared or the call throws, e.g. after
	 * onDestroy has set the player to null.
	 */
	public long getCurrentTime() {
		try {
			if (!mObMainPlayer.isPrepare()) {
				return 0;
			}
			return mObMainPlayer.getCurrentPosition() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The player's streamed size divided by 1000; 0 when unprepared or on failure.
	 */
	public int getDecrypteSize() {
		try {
			if (!mObMainPlayer.isPrepare()) {
				return 0;
			}
			return (int) mObMainPlayer.getStreamedSize() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Duration in whole seconds, or 0 without a prepared player or a live service.
	 */
	public int getDurationTime() {
		if ((mObMainPlayer == null) || !mObMainPlayer.isPrepare() || MusicService.getInstance() == null) {
			return 0;
		}
		return mObMainPlayer.getDuration() / 1000;
	}

	public boolean isPlaying() {
		try {
			if (mObMainPlayer == null) {
				return false;
			}
			boolean arePlaying = (mObMainPlayer.isPlaying());
			if (!arePlaying) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * time is in seconds. Nothing happens without a prepared player of known duration. With a 300
	 * s chapter, 120 seeks to 120000 ms, while 310 or a negative value seeks to 0 and pauses.
	 * Listeners get old and new positions, and lastseen also saves.
	 */
	public void setCurrentTime(long time, boolean lastseen) {
		if (mObMainPlayer.getDuration() == 0 || !mObMainPlayer.isPrepare()) {
			return;
		}
		long old = mLength;
		mLength = time;
		if (mLength >= 0 && mLength <= getDurationTime()) {
			mObMainPlayer.seekTo((((int) mLength) * 1000));
		} else {
			mLength = 0;
			mObMainPlayer.seekTo((int) mLength);
			pauseMusic();
		}
		notifySeek(old, mLength);
		if (lastseen) {
			updateLastseen();
		}
	}

	OnStopMusicServiceListener mStopListener;
	private OnPauseStartListener mPauseListener;
	private MediaPlayer mSamplePlayer;
	private OnPlaySampleAudio mOnPlaySampleAudio;
	/**
	 * Whether the previous chapter was playing when a switch began; resumeChangeChapter uses it to
	 * start the new chapter or leave it paused.
	 */
	private boolean mStillPlaying = false;
	private boolean mReady = false;
	/**
	 * While true, onStartTrack and onPreparedTrack keep the existing start stamp, so listening
	 * time spans an automatic chapter change; a pause or onDestroy clears it.
	 */
	private boolean mStillCountTime = false;
	private boolean mSeeking = false;

	public void playTrack(int index) {
		playTrack(index, false);
	}

	/**
	 * Ignored while loading. The index wraps by chapter count, e.g. 7 with 5 chapters plays index
	 * 2. A downloaded target loads from 0; otherwise the old index is restored and an error code
	 * reported.
	 */
	public void playTrack(int index, boolean ignoreLastseen) {
		if (!isLoading()) {
			setFreeNotify(true);
			int oldIndex = mIndexAudio;
			mIgnoreLastseen = ignoreLastseen;
			mStillPlaying = isPlaying();
			pauseMusic();
			mLastIndexAudio = mIndexAudio;
			mIndexAudio = index % mAudios.size();
			if (!detectIsAudioHaveToDownload()) {
				mLength = 0;
				resetThread();
				notifyTrackChange(oldIndex, mIndexAudio);
			} else {
				mIndexAudio = mLastIndexAudio;
				if (!Utils.isNetworkConnected(this)) {
					notifyError(ERROR_INTERNET);
				} else {
					notifyError(ERROR_NOT_DOWNLOADED);
				}
			}
		}
	}

	public void nextTrack(boolean auto) {
		nextTrack(false, auto);
	}

	/**
	 * Ignored while loading or on the last chapter. An automatic advance keeps playing and ignores
	 * the stored position, so the next chapter starts at 0; a manual one records whether audio was
	 * playing and pauses first.
	 */
	public void nextTrack(boolean ignoreLastseen, boolean auto) {
		if (!isLoading() && getAudios().size() != getCurrentChapter() + 1) {
			mStillCountTime = true;
			setFreeNotify(true);
			if (!ignoreLastseen) {
				updateLastseen();
			}
			mIgnoreLastseen = ignoreLastseen;

			if (auto) {
				mIgnoreLastseen = true;
				mStillPlaying = true;
			} else {
				mStillPlaying = isPlaying();
				pauseMusic();
			}
			mLastIndexAudio = mIndexAudio;
			mIndexAudio++;
			mIndexAudio %= mAudios.size();
			if (!detectIsAudioHaveToDownload()) {
				mLength = 0;
				resetThread();
				notifyNextTrack();
			} else {
				mIndexAudio = mLastIndexAudio;
				if (!Utils.isNetworkConnected(this)) {
					notifyError(ERROR_INTERNET);
				} else {
					notifyError(ERROR_NOT_DOWNLOADED);
				}
			}
		}
	}

	/**
	 * Ignored while loading or on the first chapter; adding the size before the modulo keeps the
	 * index non-negative, and a chapter that is not downloaded is refused as in nextTrack.
	 */
	public void previousTrack() {
		if (!isLoading() && getCurrentChapter() != 0) {
			setFreeNotify(true);
			updateLastseen();
			mStillPlaying = isPlaying();
			pauseMusic();
			mLastIndexAudio = mIndexAudio;
			mIndexAudio--;
			mIndexAudio = (mIndexAudio + mAudios.size()) % mAudios.size();
			if (!detectIsAudioHaveToDownload()) {
				mLength = 0;
				resetThread();
				notifyPrevTrack();
			} else {
				mIndexAudio = mLastIndexAudio;
				if (!Utils.isNetworkConnected(this)) {
					notifyError(ERROR_INTERNET);
				} else {
					notifyError(ERROR_NOT_DOWNLOADED);
				}
			}
		}
	}

	/**
	 * Folds mIndexAudio into range, using the book's chapter count when the list is empty, e.g.
	 * index 5 with 5 chapters becomes 0. With both counts 0 the division throws, is printed, and
	 * the index is returned unchanged.
	 */
	public int getCurrentChapter() {
		try {
			int size = mAudios.size();
			if (size == 0) {
				size = mBook.getChapters().size();
			}
			mIndexAudio %= size;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIndexAudio;
	}

	public ObAudioBook getUsingBook() {
		return mBook;
	}

	/**
	 * On the current chapter it seeks to time and saves, resuming if playback was running. For
	 * another chapter it loads that chapter at time seconds and skips the stored position so the
	 * bookmark wins; a chapter that is not downloaded is refused.
	 */
	public void setPlayFromBookmark(int index, long time) {
		if (index == mIndexAudio) {
			setCurrentTime(time, true);
			if (mStillPlaying) {
				resumeMusic();
			}
		} else {
			if (!isLoading()) {
				mLastIndexAudio = mIndexAudio;
				mIndexAudio = index;
				mLength = (int) time;
				mIgnoreLastseen = true;
				if (!detectIsAudioHaveToDownload()) {
					resetThread();
				} else {
					mIndexAudio = mLastIndexAudio;
					if (!Utils.isNetworkConnected(this)) {
						notifyError(ERROR_INTERNET);
					} else {
						notifyError(ERROR_NOT_DOWNLOADED);
					}
				}
			}
		}
	}

	public boolean getButtonPause() {
		return mButtonPause;
	}

	public void setButtonPause(boolean buttonPause) {
		this.mButtonPause = buttonPause;
	}

	/**
	 * Starts true, so track changes are ignored until the first chapter is prepared or the network
	 * is reported missing.
	 */
	private boolean mLoading = true;

	private boolean mPlayable = true;
	private int mPlayCount = 0;

	public boolean isRunning() {
		return mRunning;
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean isRepeat() {
		return mRepeat;
	}

	public void setRepeat(boolean repeat) {
		this.mRepeat = repeat;
	}

	private boolean mRepeat = false;
	private boolean mFadeRunnableReady = true;
	private boolean mGoingPause = false;

	public boolean isGoingToPause() {
		return mGoingPause;
	}

	public boolean isSeeking() {
		return mSeeking;
	}

	public boolean isInteruptActiveQueue() {
		return mInteruptActiveQueue;
	}

	public void setInteruptActiveQueue(boolean interupted) {
		this.mInteruptActiveQueue = interupted;
	}

	private boolean mInteruptActiveQueue = false;

	private ArrayList<OnCompleteListener> mOnComplete = new ArrayList<OnCompleteListener>();

	public void addOnCompleteListener(OnCompleteListener l) {
		mOnComplete.add(l);
	}

	public void removeOnCompleteListener(OnCompleteListener l) {
		mOnComplete.remove(l);
	}

	/**
	 * Called from a separate thread in onPreparedTrack, so each listener runs off the main thread.
	 */
	public void notifyComplete() {
		for (OnCompleteListener l : mOnComplete) {
			l.onComplete();
		}
	}

	public boolean isLoading() {
		return mLoading;
	}

	public boolean isNativePlayerOk() {
		if (mObMainPlayer == null) {
			return false;
		}
		return true;
	}

	public ObAudioBook getBook() {
		return mBook;
	}

	public void setBook(ObAudioBook book) {
		this.mBook = book;
	}

	/**
	 * Only a permanent focus loss while playing pauses; transient losses are ignored and nothing
	 * resumes when focus returns.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying()) {
				pauseOrResume();
			}
		}
	};
	private AudioManager mAudioManager;

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		mNotificationManager.cancel(NOTIFICATION_ID);
		stopSelf();
	}

	/**
	 * Queries the active network through mContext, which is this service.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * When false, the next onFinishTrack resets it to true and returns without repeating or
	 * advancing.
	 */
	private boolean mContinuePlay = true;

	public void setContinuePlay(boolean cp) {
		this.mContinuePlay = cp;
	}

	public boolean getContinuePlay() {
		return mContinuePlay;
	}

	private boolean mCancleCount = true;
	private NotificationManager mNotificationManager;
	private static final int NOTIFICATION_ID = 8001;
	private Intent mNotificationIntent;
	/**
	 * Field initializers run during construction, so this holds the service itself.
	 */
	private Context mContext = this;

	/**
	 * When true, onPreparedTrack skips the stored chapter position once, keeps mLength, and resets
	 * this to false.
	 */
	private boolean mIgnoreLastseen = false;
	/**
	 * Index before the last switch, restored when a target chapter is refused.
	 */
	private int mLastIndexAudio = 0;
	/**
	 * Zero-based index into mAudios of the chapter being played.
	 */
	private int mIndexAudio = 0;
	private List<ObStreamAudio> mAudios = new ArrayList<ObStreamAudio>();
	private ObAudioBook mBook;
	/**
	 * Position in seconds where the chapter resumes; set on pause, seek, track change, bookmark
	 * and player error, and replaced from the stored chapter record during preparation.
	 */
	private long mLength = 0;
	private boolean mButtonPause = true;
	private ObAudioUserData mUserdata = null;
	private List<ObAudioChapterData> mChapters = new ArrayList<ObAudioChapterData>();

	public void setIgnoreLastseen(boolean ignore) {
		mIgnoreLastseen = ignore;
	}

	public boolean isIgnoreLastseen() {
		return mIgnoreLastseen;
	}

	/**
	 * The notify methods call listeners on the calling thread while iterating the ArrayList, so a
	 * listener must not add or remove listeners from inside a callback.
	 */
	public void notifyStateChange(State from) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onStateChange(from);
		}
	}

	public void notifyNextTrack() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onNextTrack();
		}
	}

	public void notifyPrevTrack() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onPrevTrack();
		}
	}

	public void notifyTrackChange(int oldIndex, int index) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onTrackChange(oldIndex, index);
		}
	}

	public void notifyPlay() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onPlay();
		}
	}

	public void notifyPause() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onPause();
		}
	}

	public void notifySeek(long from, long to) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onSeek(from, to);
		}
	}

	public void notifyLoaded() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onLoaded();
		}
	}

	public void notifyLoading() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onLoading();
		}
	}

	public void notifyReady() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onReady();
		}
	}

	public void notifyTrackReady() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onTrackReady();
		}
	}

	public void notifyStartCommand() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onStartCommand();
		}
	}

	public void notifyError(int error) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onError(error);
		}
	}

	/**
	 * Marks the book complete in preferences under its issue code, then tells every listener and
	 * finally the auto-download listener.
	 */
	public void notifyDownloadedAudioBook() {
		SharedPreferenceUtils.setDownloadComplete(getApplicationContext(), mBook.getIssueCode(), ContentFormat.Audio, true);
		for (MusicServiceListener l : mServiceListeners) {
			l.onDownloadedAudioBook();
		}
		if (mDownloadQueueListener != null) {
			mDownloadQueueListener.onAudioBookDownloaded(mBook);
		}
	}

	public void setAutoDownloadListener(ObAudioAutoDownloadListener listener) {
		mDownloadQueueListener = listener;
	}

	public ObAudioAutoDownloadListener getAutoDownloadListener() {
		return mDownloadQueueListener;
	}

	private ObAudioAutoDownloadListener mDownloadQueueListener;

	public void notifyDownloadedChapter() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onChapterDownloaded();
		}
	}

	public void notifyDownloadingChapter(ObStreamAudio c, int currentChapterScreen, int downloadedSize) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onDownloadingChapter(c, currentChapterScreen, downloadedSize);
		}
	}

	public void notifyNotificationPlayerClose() {
		for (MusicServiceListener l : mServiceListeners) {
			l.onNotificationPlayerClose();
		}
	}

	public void notifyHaveToUpdateRevision(Runnable r) {
		for (MusicServiceListener l : mServiceListeners) {
			l.onHaveToUpdateRevision(r);
		}
	}

	/**
	 * Synchronized on the listener list; an exception from any listener ends the loop and is
	 * swallowed, so listeners after it are skipped.
	 */
	public void notifyFinishTrack() {
		try {
			synchronized (mServiceListeners) {
				for (MusicServiceListener l : mServiceListeners) {
					l.onFinishTrack();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Listeners are called in registration order, starting with the built-in notification listener
	 * added in onCreate.
	 */
	private ArrayList<MusicServiceListener> mServiceListeners = new ArrayList<MusicServiceListener>();

	/**
	 * Does nothing without a live service. Otherwise it pauses through pauseOrResume, which saves
	 * the position, exits, stops and clears the player again, drops the current book and stops the
	 * service.
	 */
	public static void KillThisIfAvailable() {
		if (MusicService.getInstance() == null) {
			return;
		}
		MusicService ms = MusicService.getInstance();
		if (ms.isPlaying()) {
			ms.pauseOrResume();
		}
		ms.exit();

		try {
			if (mObMainPlayer != null) {
				if (mObMainPlayer.isPlaying()) {
					mObMainPlayer.stop();
				}
				mObMainPlayer.clear();
			}
			ObAudioBook.removeCurrentBook();
		} catch (Exception e) {

		}

		ms.stopSelf();
	}

	/**
	 * Cancels only the transfer currently running for the current chapter, which may belong to
	 * another chapter's file.
	 */
	public void stopCurrentDownload() {
		if (mCurrentObStreamAudio.getCurrentDownloadObStreamAudio() != null) {
			mCurrentObStreamAudio.getCurrentDownloadObStreamAudio().cancelDownload();
		}
	}

	/**
	 * Pauses only when playing, so calling it while paused does not resume.
	 */
	public static void SleepIfAvailable() {
		if (MusicService.getInstance() == null) {
			return;
		}
		MusicService ms = MusicService.getInstance();
		if (ms.isPlaying()) {
			ms.pauseOrResume();
		}
	}

	/**
	 * Resumes only when not playing, so calling it while playing does not pause.
	 */
	public static void PlayIfAvailable() {
		if (MusicService.getInstance() == null) {
			return;
		}
		MusicService ms = MusicService.getInstance();
		if (!ms.isPlaying()) {
			ms.pauseOrResume();
		}
	}

	/**
	 * Ignored when no service instance exists.
	 */
	public void setSamplePlayer(MediaPlayer player, OnPlaySampleAudio listener) {
		if (MusicService.getInstance() == null) {
			return;
		}
		mSamplePlayer = player;
		mOnPlaySampleAudio = listener;
	}

	/**
	 * Below Jelly Bean no notification is built and onStartCommand returns immediately.
	 */
	private boolean isBelowJellyBean() {
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}

	private PageTrackingListener mGATracker;

	public void setGoogleAnalyticListener(PageTrackingListener gaListener) {
		mGATracker = gaListener;
	}

	/**
	 * Interval between periodic last-seen saves, in milliseconds.
	 */
	private final int mSaveLastSeenTime = 5000;
	private Handler mSaveLastSeenHandler;
	/**
	 * Saves the position, then reschedules itself; onStartTrack starts the chain and onDestroy
	 * removes it.
	 */
	private Runnable mSaveLastSeenRunnable = new Runnable() {

		@Override
		public void run() {
			updateLastseen();
			mSaveLastSeenHandler.postDelayed(this, mSaveLastSeenTime);
		}
	};
	private ObPlayerControlListener mObMainPlayerListener = new ObPlayerControlListener() {
		// Returns without action when the position reads 0 on Jelly Bean or later. Otherwise
		// listeners and the notification are updated first, then continue-play and the count flag
		// decide whether checkRepeat repeats or advances.
		@Override
		public void onFinishTrack() {
			if (isBelowJellyBean() == false) {
				if (getCurrentTime() == 0) {
					return;
				}
			}
			notifyFinishTrack();
			updateNotify();
			if (!mContinuePlay) {
				mContinuePlay = true;
				return;
			}
			if (!mCancleCount) {
				return;
			}
			checkRepeat();
		}

		@Override
		public void onStartTrack() {
			if (mSaveLastSeenHandler == null) {
				mSaveLastSeenHandler = new Handler();
			} else {
				try {
					// Removing the pending runnable before posting keeps a single save chain
					// running across restarts.
					mSaveLastSeenHandler.removeCallbacks(mSaveLastSeenRunnable);
				} catch (Exception e) {
				}
			}
			mSaveLastSeenHandler.postDelayed(mSaveLastSeenRunnable, mSaveLastSeenTime);
			if (!mStillCountTime) {
				mStartTime = System.currentTimeMillis();
			}
			Log.d("dev.tag.audio", "mStartTime onStartTrack " + mStartTime);
		}

		@Override
		public void onPreparedTrack() {
			if (mExit) {
				return;
			}
			if (!mStillCountTime) {
				mStartTime = System.currentTimeMillis();
			}
			Log.d("dev.tag.audio", "mStartTime onPreparedTrack " + mStartTime);
			if (!mIgnoreLastseen) {
				mReachLastseen = true;
				mUserdata = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), mBook.getAudioId(), mContext, true);
				if (TextUtils.isEmpty(mUserdata.getTitle())) {
					mUserdata.parseObAudioBook(mBook);
				}
				mUserdata.setRecentReadDate(ScreenUtils.getCurrentTimeStamp());
				mUserdata.save(mContext);
				OrmUserLibraryDatabaseManager.getInstance(mContext, AppSession.getInstance().getStorage().getUserId()).updateReadedUserLibraryInfo(String.valueOf(mUserdata.getAudiobookId()), ScreenUtils.getCurrentTimeStamp());
				mChapters = mUserdata.getChapters(mContext);
				// Chapter records are looked up by number, so mIndexAudio + 1 selects the record
				// of the playing chapter.
				ObAudioChapterData data = ObAudioChapterData.find(ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), ObAudioBook.getCurrentBook().getAudioId(), mContext, true).getId(), mIndexAudio + 1, mContext);
				if (data == null) {
					mLength = 0;
				} else {
					mLength = data.getLastseen();
				}
			} else {
				mIgnoreLastseen = false;
			}
			mPlayable = true;
			mCurrentMaxTime = getDurationTime();
			// A position within 2 seconds of the end restarts the chapter, e.g. duration 300 and
			// saved 298 give 0.
			if (mLength >= mCurrentMaxTime - 2) {
				mLength = 0;
			}
			mComplete = true;
			resumeChangeChapter();
			mGoingPause = false;
			goLoading(false);
			// Complete listeners run on their own max-priority thread, so a slow listener does not
			// hold up preparation.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					notifyComplete();
				}
			});
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
			updateNotify();
		}

		@Override
		public void onPauseTrack() {
			if (mStartTime == 0) {
				return;
			}
			mPauseTime = System.currentTimeMillis();
			mStillCountTime = false;
			Log.d("dev.tag.audio", "mPauseTime onPauseTrack " + mPauseTime);
		}

		@Override
		public void onError(int what, int extra, int posOnError) {
			if (mObMainPlayer == null) {
				return;
			}
			mLength = posOnError / 1000;
			if (Utils.isNetworkConnected(MusicService.this) && mCurrentObStreamAudio != null) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						downloadAndDecodeObStreamAudio(true);
					}
				}, 2488L);
			}
		}

		@Override
		public void onStartPlayOffline() {
			downloadNextObStreamAudio();
		}
	};
}
