/*
 * Plays a list of course chapters as video inside a fragment and drives an overlay of playback
 * controls on top of it. The chapter list arrives serialized in the fragment arguments.
 * preparePlayer(index) stores the index; fetchURLAndPlayVideo then either uses the chapter's own
 * link or requests streaming URLs from the library service, and considerPrepareWithCheckQuality
 * picks the URL for the spinner's quality before handing it to the inherited player. The callbacks
 * from getPlayerControlState refresh the seek bar, title, chapter buttons and icons once a track
 * is prepared, and they move to the next chapter when a track finishes. Two Handlers are involved:
 * one repeats seek-bar updates every second, and the other hides the overlay five seconds after
 * showControls(true). mCurrentPlayingIndex is read by most methods, so it must stay inside the
 * list bounds before getPlayingCourseOutlineModel runs.
 */
package melnevex.lib.v3.skilllane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.v3.audio.player.ObPlayerControlListener;
import melnevex.lib.v3.audio.player.TimeFormatUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.v3.utils.ApplicationSetting;

public class SkillLaneRemotePlayer extends SkillLanePlayerFragment {
    /**
     * Fade duration in milliseconds, shared by the fade-in in showControls and the fade-out in
     * hideControls.
     */
    private final int mShowRemoteAnimationDuration = 400;
    /**
     * Delay in milliseconds between showControls(true) and the scheduled run of
     * mHideControlRunnable.
     */
    private final int mAutoHideRemoteDuration = 5000;

    /**
     * Skip step of the two 30-second buttons, in the player's millisecond positions. The buttons
     * do not clamp it, so a position of 10000 minus 30000 passes -20000 to seekTo.
     */
    private final int m30Sec = 30000;
    /**
     * Request code for the course outline activity; onActivityResult only prepares a chapter when
     * the result carries this code.
     */
    private final int mSkillLaneCourseOutlineRequestCode = 88;

    /**
     * Created lazily by showControls; it holds the pending auto-hide runnable so a later call can
     * cancel it.
     */
    private Handler mAutoHideControlHandler;
    /**
     * Set from getScreenOrientation in initValue and replaced by the new orientation in
     * onConfigurationChanged.
     */
    private int mCurrentOrientation;

    // UI View
    private ImageView mPlayPauseImageView;
    private ImageView mPlayPauseCenterImageView;
    private TextView mCurrentTimeTextView;
    private TextView mDurationTimeTextView;
    private SeekBar mSeekBar;
    private View mRootRemoteView;
    private View mRootVideoView;
    private ImageView mPrevious30Sec;
    private ImageView mNext30Sec;
    private TextView mCourseOutlineTextView;
    private ImageView mPreviousChapter;
    private ImageView mNextChapter;
    private TextView mTitleTextView;
    private View mVolumnControl;
    private ProgressBar mLoadingProgress;
    private Spinner mQualitySpinner;
    private View mExitView;
    /**
     * True between opening the course outline and the next onStartCalled. While it is set,
     * onPauseCalled backgrounds the player instead of pausing it, and onStartCalled un-backgrounds
     * it instead of resuming.
     */
    private boolean mOnCourseOutlineOpen;
    /**
     * Playing state captured at the start of onPauseCalled; onStartCalled restarts playback only
     * when it was true.
     */
    private boolean mIsPlayingOnPaused;
    // Index of the last chapter sent to analytics; starts with a value no chapter has
    private int markChapterindex = -9999;
    /**
     * Sent as one analytics custom dimension; replaced by an empty string when unset or empty.
     */
    private String mRootName;

    /**
     * Created once in initValue and used to post mSeekBarRunnable; onDestroy removes its pending
     * runs.
     */
    private Handler mSeekBarHandler;
    private TimeFormatUtils mTimeFormat;
    /**
     * Reposts itself every 1000 ms, so a single post starts a loop that only removeCallbacks ends.
     * A second post without removal would start a second loop, which is why onPreparedTrack
     * removes before posting.
     */
    private final Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBarAndTime();
            mSeekBarHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Chapters in play order, filled in onCreate from the fragment arguments and also passed on to
     * the course outline activity.
     */
    private ArrayList<SkillLaneChaptersInfoServiceV4> mCourseOutlineArrayList;
    /**
     * Position in mCourseOutlineArrayList of the current chapter; the setter stores it without any
     * bounds check.
     */
    private int mCurrentPlayingIndex;
    /**
     * True while the configuration is landscape; onClickBack reads it to request portrait.
     */
    private boolean mIsFullScreen;
    /**
     * Second guard for mHideControlRunnable. A run that still happens after showControls has
     * disarmed the timer does nothing unless showControls(true) set this back to true.
     */
    private boolean mAllowHideControlRunnable;
    /**
     * Streaming URLs of the current chapter. It is set to null by preparePlayer(int) so a new
     * chapter fetches its own URLs, and it is reused when only the quality changes.
     */
    private SkillLaneChapterStreamingUrlInfo mCurrentSkillLaneChapterStreamingUrlInfo;
    /**
     * These constants are compared directly with spinner positions, because onItemSelected stores
     * the position in mSelectedQuality; the item order comes from R.array.QUALITY_OPTIONS.
     */
    private final int mQualityAuto = 0;
    private final int mQuality1080p = 1;
    private final int mQuality720p = 2;
    private final int mQuality480p = 3;
    /**
     * preparePlayer(int) does not reset this, so the chosen quality carries over to later
     * chapters.
     */
    private int mSelectedQuality = mQualityAuto;
    private Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAllowHideControlRunnable) {
                hideControls();
            }
        }
    };
    /**
     * ZoomIn time for the centre play/pause icon, after which it fades out over
     * mPopOutAnimationDuration.
     */
    private final int mPopInAnimationDuration = 400;
    private final int mPopOutAnimationDuration = 250;

    /**
     * enableBackgroundAudio is inherited; setting it true makes onPauseCalled pause or background
     * the player rather than release it.
     */
    public SkillLaneRemotePlayer() {
        enableBackgroundAudio = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSeekBarHandler is only created in initValue, so the catch covers a fragment destroyed
        // before that ran.
        try {
            mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        } catch (Exception e) {

        }
    }

    @Override
    protected ObPlayerControlListener getPlayerControlState() {
        // The base class calls back into this listener; these callbacks connect player events to
        // the overlay and to chapter advancing.
        return new ObPlayerControlListener() {
            @Override
            public void onStartPlayOffline() {

            }

            @Override
            public void onStartTrack() {
                play();
            }

            @Override
            public void onFinishTrack() {
                // Refreshes the icon without the pop animation, then either stops at the last
                // chapter or prepares the next one.
                refreshPlayPauseState(false);
                considerPlayNextChapter();
            }

            @Override
            public void onPauseTrack() {
                pause();
            }

            @Override
            public void onPreparedTrack() {
                Log.d("SkillLane","onPreparedTrack");
                Log.d("SkillLane","wasPlaying : "+wasPlaying());
                Log.d("SkillLane","ChapterName : "+getPlayingCourseOutlineModel().getName());
                // wasPlaying comes from the base class; when it is false the freshly prepared
                // track is held paused rather than started.
                if (!wasPlaying())
                    pause();

                // Installed again on every prepared track, replacing the previous listener.
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Reads the bar's own progress; at 0 the label keeps its previous
                            // text.
                            long currentPosition = seekBar.getProgress();
                            if (currentPosition > 0) {
                                mCurrentTimeTextView.setText(mTimeFormat.longToStringMMSS(currentPosition));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Keeps the overlay up without arming auto-hide while dragging, and stops
                        // the one-second loop so it cannot move the thumb under the finger.
                        showControls(false);
                        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Re-arms auto-hide, seeks to the dragged progress, which uses the same
                        // units as getDuration because updateSeekBarAndTime sets max to it, and
                        // restarts the loop.
                        showControls(true);
                        int progress = seekBar.getProgress();
                        getPlayerControl().seekTo(progress);
                        mSeekBarHandler.post(mSeekBarRunnable);
                    }
                });

                try {
                    // Removing before posting keeps exactly one update loop running even though
                    // this callback runs once per prepared chapter.
                    mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    mSeekBarHandler.post(mSeekBarRunnable);
                } catch (Exception e) {
                }
                refreshFullScreenButton();

                refreshChapterUIState();
                refreshPlayPauseState(false);
                refreshVideoTitle();
                showLoading(false);
                showControls(true);
                Log.d("ANAN KRUB",getPlayingCourseOutlineModel().getId());
                // Reports the chapter on each prepare; the Melnevex sender skips an index it
                // already reported.
                sendGoogleAnalyticsPageSelect(getCurrentPlayingIndex());

            }

            @Override
            public void onError(int what, int extra, int errorMessage) {

            }
        };
    }

    /**
     * At or past the last index the overlay stays up with no auto-hide; otherwise the next chapter
     * is prepared. With 5 chapters, index 4 stops, while index 2 prepares index 3.
     */
    private void considerPlayNextChapter() {
        int currentPlayingIndex = getCurrentPlayingIndex();
        if (currentPlayingIndex >= (mCourseOutlineArrayList.size() - 1)) {
            showControls(false);
        } else {
            showControls(true);
            playNextChapter();
        }
    }

    /**
     * Only toggles enabled state (addOnClickListener false), relying on listeners that initValue
     * installed. With an empty list, size - 1 is -1, so index 0 disables both buttons.
     */
    private void refreshChapterUIState() {
        if (getCurrentPlayingIndex() == 0) {
            setEnablePreviousChapter(false, false);
        } else {
            setEnablePreviousChapter(true, false);
        }

        if (getCurrentPlayingIndex() >= (mCourseOutlineArrayList.size() - 1)) {
            setEnableNextChapter(false, false);
        } else {
            setEnableNextChapter(true, false);
        }
    }

    /**
     * Max and progress are only updated for positive values, so the defaults from
     * setDefaultSeekBarAndTime stay until the player reports real numbers.
     */
    private void updateSeekBarAndTime() {
        int duration = getPlayerControl().getDuration();
        if (duration > 0) {
            mSeekBar.setMax(duration);
        }

        int currentPosition = getPlayerControl().getCurrentPosition();
        if (currentPosition > 0) {
            mSeekBar.setProgress(currentPosition);
        }

        int bufferPercentage = getPlayerControl().getBufferPercentage();
        // Turns the buffer percentage into a position on the same scale as max, so 40 percent of
        // 600000 gives 240000.
        mSeekBar.setSecondaryProgress(bufferPercentage * getPlayerControl().getDuration() / 100);

        updateCurrentTime();
    }

    /**
     * Resets the bar to 0 of 100 and both labels to 00:00 before a freshly fetched URL is
     * prepared, so the previous chapter's values are not shown.
     */
    private void setDefaultSeekBarAndTime() {
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);

        mSeekBar.setSecondaryProgress(0);

        mDurationTimeTextView.setText("00:00");
        mCurrentTimeTextView.setText("00:00");
    }

    /**
     * Non-positive values leave the labels unchanged, so a player that is not ready keeps the last
     * text.
     */
    private void updateCurrentTime() {
        int duration = getPlayerControl().getDuration();
        if (duration > 0) {
            mDurationTimeTextView.setText(mTimeFormat.longToStringMMSS(duration));
        }

        int currentPosition = getPlayerControl().getCurrentPosition();
        if (currentPosition > 0) {
            mCurrentTimeTextView.setText(mTimeFormat.longToStringMMSS(currentPosition));
        }
    }

    /**
     * The list is stored under the same key that onCreate reads back.
     */
    public static SkillLaneRemotePlayer newInstance(ArrayList<SkillLaneChaptersInfoServiceV4> courseOutlineArrayList) {
        SkillLaneRemotePlayer fragment = new SkillLaneRemotePlayer();

        Bundle bundle = new Bundle();
        bundle.putSerializable("COURSE_OUTLINE_DATA_KEY", courseOutlineArrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty list is created first, then the arguments' value replaces it. If getArguments()
        // is null, the exception is caught and the empty list remains, while a missing key yields
        // null.
        if (mCourseOutlineArrayList == null) {
            mCourseOutlineArrayList = new ArrayList<>();
        }

        try {
            mCourseOutlineArrayList = (ArrayList<SkillLaneChaptersInfoServiceV4>) getArguments().getSerializable("COURSE_OUTLINE_DATA_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getResource() {
        return R.layout.SKILL_LANE_REMOTE_LAYOUT;
    }

    @Override
    protected void initView() {
        super.initView();
        // Before the view exists there is nothing to look up, and every view field stays null.
        if (getView() == null) {
            return;
        }
        mPlayPauseImageView = (ImageView) getView().findViewById(R.id.PLAY_PAUSE_IMAGE);
        mPlayPauseCenterImageView = (ImageView) getView().findViewById(R.id.PLAY_PAUSE_CENTER_IMAGE);
        mCurrentTimeTextView = (TextView) getView().findViewById(R.id.CURRENT_TIME_TEXT);
        mDurationTimeTextView = (TextView) getView().findViewById(R.id.DURATION_TIME_TEXT);
        mSeekBar = (SeekBar) getView().findViewById(R.id.SEEK_BAR);
        mRootRemoteView = getView().findViewById(R.id.ROOT_REMOTE_VIEW);
        mRootVideoView = getView().findViewById(R.id.ROOT_VIDEO_VIEW);
        mPrevious30Sec = (ImageView) getView().findViewById(R.id.PREVIOUS_30_SEC);
        mNext30Sec = (ImageView) getView().findViewById(R.id.NEXT_30_SEC);
        mCourseOutlineTextView = (TextView) getView().findViewById(R.id.COURSE_OUTLINE_TEXT);
        mPreviousChapter = (ImageView) getView().findViewById(R.id.PREVIOUS_CHAPTER);
        mNextChapter = (ImageView) getView().findViewById(R.id.NEXT_CHAPTER);
        mTitleTextView = (TextView) getView().findViewById(R.id.TITLE_TEXT);
        mVolumnControl = getView().findViewById(R.id.VOLUME_CONTROL);
        mLoadingProgress = (ProgressBar) getView().findViewById(R.id.LOADING_PROGRESS);
        mQualitySpinner = (Spinner) getView().findViewById(R.id.QUALITY_SPINNER);
        mExitView = getView().findViewById(R.id.EXIT_VIEW);
    }

    @Override
    protected View getShowRemoteTouch() {
        // Supplies the video root view to the base class for its remote touch handling.
        return mRootVideoView;
    }

    @Override
    protected void initValue() {
        super.initValue();

        mCurrentOrientation = getScreenOrientation();

        if (mSeekBarHandler == null) {
            mSeekBarHandler = new Handler();
        }

        if (mTimeFormat == null) {
            mTimeFormat = new TimeFormatUtils();
        }

        // Chooses pause or play from the current state, then refreshes both icons with the pop
        // animation that only user taps get.
        mPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPlayerControl().isPlaying()) {
                    pause();
                    refreshPlayPauseState(true);
                } else {
                    play();
                    refreshPlayPauseState(true);
                }
            }
        });

        mPrevious30Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = getPlayerControl().getCurrentPosition();
                int newPosition = currentPosition - m30Sec;
                seekTo(newPosition);
            }
        });

        mNext30Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = getPlayerControl().getCurrentPosition();
                int newPosition = currentPosition + m30Sec;
                seekTo(newPosition);
            }
        });

        // With no chapters, the outline link is hidden and both chapter buttons are greyed.
        // Otherwise both buttons get listeners once, here, and refreshChapterUIState later greys
        // the one that cannot be used.
        if (mCourseOutlineArrayList == null || mCourseOutlineArrayList.isEmpty()) {
            mCourseOutlineTextView.setVisibility(View.GONE);
            setEnablePreviousChapter(false, false);
            setEnableNextChapter(false, false);
        } else {
            mCourseOutlineTextView.setVisibility(View.VISIBLE);
            mCourseOutlineTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the activity starts so the onPauseCalled that follows backgrounds
                    // the player instead of pausing it; showControls(false) cancels auto-hide
                    // while the outline is open.
                    mOnCourseOutlineOpen = true;
                    showControls(false);
                    Intent intent = new Intent(getActivity(), SkillLaneCourseOutline.class);
                    intent.putExtra("COURSE_OUTLINE_DATA_KEY", mCourseOutlineArrayList);
                    // The current index travels with the list so the outline can mark the playing
                    // chapter.
                    intent.putExtra("COURSE_OUTLINE_PLAYING_POSITION_KEY", mCurrentPlayingIndex);
                    startActivityForResult(intent, mSkillLaneCourseOutlineRequestCode);
                }
            });

            setEnablePreviousChapter(true, true);
            setEnableNextChapter(true, true);
        }

        mVolumnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumnControl();
            }
        });

        mExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        initQualitySpinner();
        // getPlayingCourseOutlineModel indexes the list, so the title is only set when there is at
        // least one chapter.
        if (mCourseOutlineArrayList != null && !mCourseOutlineArrayList.isEmpty()) {
            refreshVideoTitle();
        }
        // The loading indicator stays visible until onPreparedTrack or
        // considerPrepareWithCheckQuality hides it.
        showLoading(true);
        showControls(true);
    }

    private void initQualitySpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.QUALITY_OPTIONS, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        mQualitySpinner.setAdapter(adapter);
        // The listener is cleared while setting the stored selection. The guard in onItemSelected
        // also returns early when the reported position equals mSelectedQuality, so the initial
        // selection callback does not reload the video.
        mQualitySpinner.setOnItemSelectedListener(null);
        mQualitySpinner.setSelection(mSelectedQuality);
        mQualitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the spinner cancels auto-hide so the overlay stays while the dropdown
                // is open; returning false lets the spinner still handle the touch.
                showControls(false);
                return false;
            }
        });

        mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolours the selected item's text to white on every selection, including the
                // ignored repeat.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
                if (position == mSelectedQuality) {
                    return;
                }
                showControls(true);
                // The new position becomes the quality, and the video is prepared again with
                // resume set to true, using cached URLs when they exist and fetching them
                // otherwise.
                mSelectedQuality = position;
                mQualitySpinner.setSelection(mSelectedQuality);
                considerPrepareWithCheckQuality(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                showControls(true);
            }
        });
    }

    private void refreshVideoTitle() {
        // Concatenating "" turns a null name into the text "null" instead of throwing.
        mTitleTextView.setText(getPlayingCourseOutlineModel().getName() + "");
    }

    /**
     * Disabling greys the icon and makes it unclickable but keeps any existing listener, so a
     * later enable without addOnClickListener restores the same action.
     */
    private void setEnableNextChapter(boolean isEnable, boolean addOnClickListener) {
        if (isEnable) {
            mNextChapter.clearColorFilter();
            mNextChapter.setClickable(true);
            if (addOnClickListener) {
                mNextChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playNextChapter();
                    }
                });
            }
        } else {
            mNextChapter.setColorFilter(Color.GRAY);
            mNextChapter.setClickable(false);
        }
    }

    private void setEnablePreviousChapter(boolean isEnable, boolean addOnClickListener) {
        if (isEnable) {
            mPreviousChapter.clearColorFilter();
            mPreviousChapter.setClickable(true);
            if (addOnClickListener) {
                mPreviousChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPreviousChapter();
                    }
                });
            }
        } else {
            mPreviousChapter.setColorFilter(Color.GRAY);
            mPreviousChapter.setClickable(false);
        }
    }

    /**
     * The index is limited to the last index before being passed to preparePlayer, which stores it
     * and reads the chapter at that index.
     */
    public void playNextChapter() {
        int index = getCurrentPlayingIndex();
        int lastIndex = mCourseOutlineArrayList.size() - 1;
        index++;
        // Clamped to the last index, so with 5 chapters, index 4 becomes 5, then 4 again, and the
        // same chapter is prepared anew.
        index = index > lastIndex ? lastIndex : index;
        preparePlayer(index);
    }

    public void playPreviousChapter() {
        int index = getCurrentPlayingIndex();
        index--;
        // Clamped at 0, so pressing previous on the first chapter prepares the first chapter
        // again.
        index = index < 0 ? 0 : index;
        preparePlayer(index);
    }

    /**
     * The index must be stored first because getPlayingCourseOutlineModel reads it. Clearing the
     * cached URLs stops considerPrepareWithCheckQuality from reusing the previous chapter's URLs,
     * and false starts the chapter from the beginning.
     */
    public void preparePlayer(int index) {
        setCurrentPlayingIndex(index);
        mCurrentSkillLaneChapterStreamingUrlInfo = null;
        refreshChapterUIState();
        fetchURLAndPlayVideo(getPlayingCourseOutlineModel(), false);
    }

    private SkillLaneChaptersInfoServiceV4 getPlayingCourseOutlineModel() {
        // ArrayList.get throws IndexOutOfBoundsException when the stored index is outside the
        // list.
        return mCourseOutlineArrayList.get(getCurrentPlayingIndex());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The overlay is shown with auto-hide whatever the result, including a cancelled outline.
        showControls(true);
        if (mSkillLaneCourseOutlineRequestCode == requestCode && resultCode == Activity.RESULT_OK) {
            try {
                // Falls back to chapter 0 when the extra is missing; the catch covers a null
                // Intent.
                preparePlayer(data.getIntExtra("COURSE_OUTLINE_INDEX_RESULT_KEY", 0));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses two paths. A non-empty link on the chapter is played directly. Otherwise an async
     * request for streaming URLs is sent, with the chapter id parsed as an int, so a non-numeric
     * id makes parseInt throw before any request is sent.
     */
    private void fetchURLAndPlayVideo(SkillLaneChaptersInfoServiceV4 chapterData, final boolean resumeCurrentPosition) {
        showLoading(true);
        String videoUrl = chapterData.getLinkUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            preparePlayer(videoUrl, resumeCurrentPosition);
        } else {
            SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService()
                    .requestSkillLaneStreamingUrl(StorageManager.folderName, chapterData.getParentCourseID(), Integer.parseInt(chapterData.getId()), UserManager.getInstance().getSession().getAccount().getToken().getUserId());
            MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication().execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure only a toast appears; the loading indicator shown at the start
                    // stays visible.
                    Toast.makeText(getActivity(), "Empty link url", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestSuccess(final SkillLaneChapterStreamingUrlResult result) {
                    if (result == null || result.getData() == null) {
                        Toast.makeText(getActivity(), "Empty link url", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result is cached for later quality changes, the bar is reset, and
                    // quality selection then prepares the player with the caller's resume flag.
                    mCurrentSkillLaneChapterStreamingUrlInfo = result.getData();
                    setDefaultSeekBarAndTime();
                    considerPrepareWithCheckQuality(resumeCurrentPosition);
                }
            });
        }
    }

    /**
     * Maps the stored quality to a URL; Auto matches no branch and leaves the string empty. An
     * empty pick falls back to the first available URL, so choosing 720p when that URL is empty
     * plays the first available one. Without cached info, the fetch runs first and its success
     * calls back here.
     */
    private void considerPrepareWithCheckQuality(boolean resumeCurrentPosition) {
        String finalUrl = "";
        if (mCurrentSkillLaneChapterStreamingUrlInfo != null) {
            if (mSelectedQuality == mQuality1080p) {
                finalUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_1080();
            } else if (mSelectedQuality == mQuality720p) {
                finalUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_720();
            } else if (mSelectedQuality == mQuality480p) {
                finalUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_480();
            }

            if (TextUtils.isEmpty(finalUrl)) {
                finalUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getFirstAvailableUrl();
            }
            showLoading(false);
            preparePlayer(finalUrl, resumeCurrentPosition);
        } else {
            fetchURLAndPlayVideo(getPlayingCourseOutlineModel(), resumeCurrentPosition);
        }
    }

    /**
     * Starting is skipped when already playing, so onStartTrack and the button can both call this.
     */
    private void play() {
        if (!getPlayerControl().isPlaying())
            getPlayerControl().start();
    }

    /**
     * Pausing is skipped when not playing.
     */
    private void pause() {
        if (getPlayerControl().isPlaying())
            getPlayerControl().pause();
    }

    private void seekTo(int newPosition) {
        getPlayerControl().seekTo(newPosition);
    }

    /**
     * The icons reflect the player's state at the moment of the call, not the requested action.
     */
    private void refreshPlayPauseState(boolean showPopAnimation) {
        if (getPlayerControl().isPlaying()) {
            mPlayPauseImageView.setImageResource(R.drawable.PAUSE_ICON);
            mPlayPauseCenterImageView.setImageResource(R.drawable.PAUSE_CENTER_ICON);
        } else {
            mPlayPauseImageView.setImageResource(R.drawable.PLAY_ICON);
            mPlayPauseCenterImageView.setImageResource(R.drawable.PLAY_CENTER_ICON);
        }

        if (showPopAnimation) {
            popCenterAnimation();
        }
    }

    @Override
    protected void toggleControlsVisibility() {
        super.toggleControlsVisibility();
        if (!isRemoteShowing()) {
            showControls(true);
        } else {
            hideControls();
        }
    }

    @Override
    protected void showControls(boolean isShouldHideRemote) {
        // Only animates when the overlay is not already visible; visibility is set at animation
        // start so the fade can be seen.
        if (mRootRemoteView.getVisibility() != View.VISIBLE) {
            YoYo.with(Techniques.FadeIn)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mRootRemoteView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .duration(mShowRemoteAnimationDuration)
                    .playOn(mRootRemoteView);
        }

        if (mAutoHideControlHandler == null) {
            mAutoHideControlHandler = new Handler();
        }

        // Each call cancels any pending hide. Only true arms a new one, so showControls(false)
        // keeps the overlay up until a later showControls(true) or a toggle.
        mAutoHideControlHandler.removeCallbacks(mHideControlRunnable);
        mAllowHideControlRunnable = false;
        if (isShouldHideRemote) {
            mAutoHideControlHandler.postDelayed(mHideControlRunnable, mAutoHideRemoteDuration);
            mAllowHideControlRunnable = true;
        }
    }

    @Override
    protected void hideControls() {
        // The view remains VISIBLE during the fade and becomes GONE only when it ends, so
        // isRemoteShowing reports true until then.
        if (mRootRemoteView.getVisibility() != View.GONE) {
            YoYo.with(Techniques.FadeOut)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRootRemoteView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .duration(mShowRemoteAnimationDuration)
                    .playOn(mRootRemoteView);
        }
    }

    /**
     * Falls back to initView when the field is still null; that is only useful once the fragment's
     * view exists.
     */
    private boolean isRemoteShowing() {
        if (mRootRemoteView == null) {
            initView();
        }
        return mRootRemoteView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape counts as full screen and any other orientation does not.
        mCurrentOrientation = newConfig.orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsFullScreen = true;
        } else {
            mIsFullScreen = false;
        }
        refreshFullScreenButton();
    }

    private void refreshFullScreenButton() {
    }

    @Override
    protected void onClickBack() {
        super.onClickBack();
        // After the base handling, back in full screen also requests portrait orientation.
        if (mIsFullScreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Chains two animations: a ZoomIn of 400 ms makes the centre icon visible, and its end starts
     * a 250 ms FadeOut that sets the icon to GONE.
     */
    private void popCenterAnimation() {
        YoYo.with(Techniques.ZoomIn)
                .duration(mPopInAnimationDuration)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mPlayPauseCenterImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        YoYo.with(Techniques.FadeOut)
                                .duration(mPopOutAnimationDuration)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        mPlayPauseCenterImageView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(mPlayPauseCenterImageView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(mPlayPauseCenterImageView);
    }

    public void setCurrentPlayingIndex(int mCurrentPlayingIndex) {
        this.mCurrentPlayingIndex = mCurrentPlayingIndex;
    }

    public int getCurrentPlayingIndex() {
        return mCurrentPlayingIndex;
    }

    private void showVolumnControl() {
        // Sets the music stream to its current level with flag 1, which is
        // AudioManager.FLAG_SHOW_UI, so the system volume panel appears without changing the
        // volume.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 1);
    }

    private void showLoading(boolean isShowLoading) {
        // Returns early when the views are not yet bound, so this can be called before initView.
        if (mLoadingProgress == null) {
            return;
        }
        if (isShowLoading) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStartPreparePlayer() {
        super.onStartPreparePlayer();
        // Shows the loading indicator whenever the base class starts preparing the player.
        showLoading(true);
    }

    private void sendGoogleAnalyticsPageSelect(int currentPosition) {
        // The buffet path sends nothing, so only the Melnevex sender produces hits.
        if (isBuffet()) {
            sendGoogleAnalyticsPageSelectBuffet(currentPosition);
        } else {
            sendGoogleAnalyticsPageSelectMelnevex(currentPosition);
        }
    }

    private boolean isBuffet() {
        // Either check being true selects the buffet path.
        boolean isBuffetByName = MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName);
        boolean isBuffetBySetting = ApplicationSetting.getCurrentApp(null, 2) == 0;
        return isBuffetByName || isBuffetBySetting;
    }

    private void sendGoogleAnalyticsPageSelectMelnevex(int currentPosition) {
        // Skips an index that was just reported, so re-preparing the same chapter sends no
        // duplicate; the field starts at -9999 so the first chapter is always sent.
        if (markChapterindex == currentPosition) {
            return;
        }
        String parentCourseID = getPlayingCourseOutlineModel().getParentCourseID();
        if (TextUtils.isEmpty(parentCourseID)) {
            parentCourseID = "";
        }

        if (TextUtils.isEmpty(mRootName)) {
            mRootName = "";
        }

        // Builds one screen view hit whose custom dimensions carry a fixed "video" value, the
        // course id, the root name and the chapter index, and sends it as "reader" through the
        // application context.
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder customDimension = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        customDimension.setCustomDimension(6, "video");
        customDimension.setCustomDimension(8, parentCourseID);
        customDimension.setCustomDimension(12, mRootName);
        customDimension.setCustomDimension(9, String.valueOf(currentPosition));
        ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).sendAnalyticsHit("reader", customDimension);
        // Recorded only after sending, so an exception during the send leaves the index unmarked.
        markChapterindex = currentPosition;
    }

    private void sendGoogleAnalyticsPageSelectBuffet(int currentPosition) {
        /* do nothing */
    }

    public void setRootName(String rootName) {
        mRootName = rootName;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStartCalled() {
        // contentUri and player come from the base class. Without a player one is prepared; when
        // returning from the course outline the player is un-backgrounded; otherwise playback
        // restarts only if it was playing when paused.
        if (contentUri != null) {
            if (null == player) {
                preparePlayer(true);
            } else {
                if (!mOnCourseOutlineOpen) {
                    if (mIsPlayingOnPaused) {
                        player.getPlayerControl().start();
                    }
                } else {
                    player.setBackgrounded(false);
                }
            }
        }
        // Cleared on every start so a later normal pause pauses the player instead of
        // backgrounding it.
        mOnCourseOutlineOpen = false;
    }

    @Override
    protected void onPauseCalled() {
        // Captured before anything is paused or released so onStartCalled knows whether to resume.
        mIsPlayingOnPaused = getPlayerControl().isPlaying();
        try {
            // Without background audio the player is released. With it, the player is backgrounded
            // while the outline is open and paused otherwise; exceptions such as a missing player
            // are printed and ignored.
            if (!enableBackgroundAudio) {
                releasePlayer();
            } else {
                if (mOnCourseOutlineOpen) {
                    player.setBackgrounded(true);
                } else {
                    player.getPlayerControl().pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
