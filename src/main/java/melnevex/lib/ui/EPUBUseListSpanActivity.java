/*
 * Shows an EPUB book one chapter at a time in a paginated web view, turning pages by taps and
 * swipes and moving to the neighbouring chapter at either end. Each chapter is read from a file in
 * the issue's source folder, named from its spine href. Generated CSS columns, wrapper divs and a
 * page-counting script are injected into the HTML, and the result is loaded with the chapter
 * folder as base URL. Position and bookmarks are written to the issue's metadata folder on stop,
 * and the position also on pause; both are read back at start. Theme, font, zoom and page-mode
 * changes reload the chapter and apply any pending position once the web view reports the document
 * ready. Read-online titles get periodic borrow extensions and are returned on back press.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.evtetix.SessionManager;
import app.evtetix.api.ApiUrls;
import app.evtetix.api.BorrowExtendResponse;
import readonline.callback.UpdateCallback;
import app.library.item.LibraryResponse;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.BaseIssue;
import melnevex.lib.MagazineManager;
import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.data.EpubBookmarkStore;
import melnevex.lib.data.EpubConfiguation;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.runtime.permission.WriteSettingsPermission;
import melnevex.lib.epub.TrackInfo;
import melnevex.lib.ui.custom.ObEpubWebView;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.EpubTocDialog;
import melnevex.lib.ui.dialog.ReaderOptionsPanel;
import melnevex.lib.ui.dialog.TableOfContentsDialog;
import melnevex.lib.ui.listener.EpubDataSource;
import melnevex.lib.ui.listener.FontChangeListener;
import melnevex.lib.ui.listener.ReaderActionListener;
import melnevex.lib.ui.listener.ReloadListener;
import melnevex.lib.ui.listener.ViewerState;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

import org.json.JSONArray;

/**
 * Activity built on the base class from the analytic package, which supplies getTracker, the
 * restoreCore hook and the screen-name hook overridden near the end.
 */
public class EPUBUseListSpanActivity extends ObAppCompatActivity {

	private final String logTag = "EPUBActivity";

	/**
	 * metaDir holds the save point and bookmark files. sourceDir is the "source" child of the
	 * folder passed as targetFolder, and chapter files are read from it. chapterFile is the last
	 * chapter loaded: its parent folder is both the web view base URL and the prefix matched when
	 * a link is clicked.
	 */
	private File tempDir, metaDir, sourceDir, issueDir, chapterFile;

	private Book book;
	/**
	 * readerController and readerDataSource are the same object from MagazineManager; the second
	 * is a cast view used to reach the parsed Book.
	 */
	private ViewerState readerController;
	private EpubDataSource readerDataSource;

	private RelativeLayout topBar;
	private LinearLayout epubContainer;
	private TextView centerLabel, centerTitle, pageLabel;
	private TextView bottomPageLabel;
	private TextView topChapterTitle, bottomChapterTitle, bookTitleView, bottomTitle;
	private SharedPreferences settingsPrefs;
	private ObEpubWebView webView;
	private SeekBar pageSeekBar;

	private RelativeLayout pageLayout, overlayLayer;
	private RelativeLayout bottomControlsLayout, rightControlsLayout;
	private LinearLayout leftControlsLayout;

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener;

	/**
	 * Private SharedPreferences file opened in initWebView; the single-page lock flag and the
	 * viewing-issue code are stored in it.
	 */
	private static final String PREF_NAME_SETTING = "epubSetting";
	private static final String KEY_LOCK_SINGLE_PAGE = "isLockSinglePage";
	private static final String KEY_VIEWING_ISSUE_CODE = "viewingmagazineIssueCode";

	/**
	 * Keys used only in the instance-state Bundle, written by saveStateToBundle and read in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_CURRENT_CHAPTER = "currentEpubPage";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_PAGE_PROPORTION = "currentPageProportion";
	private static final String KEY_FONT_FAMILY = "font_family";
	private static final String KEY_BRIGHTNESS = "current_brightness";
	private static final String KEY_CURRENT_TOC = "current_toc";
	private static final String KEY_CURRENT_TAB_TOC = "current_tab_toc";

	private static final int NO_VALUE = -1;

	/**
	 * Ids accepted by createDialog and onCreateDialog; any other id gives null or the framework's
	 * dialog.
	 */
	private static final int DIALOG_TOC_ID = 24;
	private static final int DIALOG_LOADING_ID = 23;

	public static final String FONT_ANGSIMA = "Angsima";
	public static final String FONT_BROMLILA = "Bromlila";
	public static final String FONT_CORADA = "Corada";

	private static final String FONT_SANS = ("sans-serif");
	private static final String FONT_SERIF = ("serif");
	private static final String FONT_MONOSPACE = ("monospace");

	private static final int TOP_BAR_HEIGHT_DP = 60;
	private static final int MENU_OFFSET_DP = 30;

	private ProgressDialog loadingDialog;
	private TableOfContentsDialog tocDialog;

	private ImageView themeButton;
	private ImageView simpleMenuButton, singlePageButton, bookmarkBar, bookmarkButton, bottomPanelButton;

	/**
	 * Brightness read from system settings when state is saved; applyPendingPosition writes it
	 * back to the system setting and to the window after recreation.
	 */
	private Integer savedBrightness;
	private int fontSize, currentTheme;
	private String fontFamily;

	/**
	 * Starts true, so the visibility check at the end of initWebView hides the top bar once at
	 * startup.
	 */
	private boolean controlsVisible = true;

	/**
	 * currentChapter indexes spineRefs, not the TOC. chapterCount is refreshed to the spine size
	 * on each load and bounds goNext.
	 */
	private int currentChapter = 0, chapterCount;

	/**
	 * Static, so once initPaths sets it, it stays true for later instances in the same process.
	 */
	private static boolean folderReady;

	public static final String EXTRA_JUST_START = "isJuststart";

	public static final String BOOKMARK_FILE = "bookmark.ob";
	public static final String SAVE_POINT_FILE = "savePoint.ob";

	private int jumpToLastPage = 0;
	private boolean useTwoPageColumns = false;

	String[] labels;

	// fades
	private ImageView leftTouchOverlay, rightTouchOverlay;

	/**
	 * Each of these animations is created on first use and then reused, so any height-based
	 * distance is fixed at the view height measured on that first use.
	 */
	private AlphaAnimation fadeInAnim, fadeOutAnim;
	private TranslateAnimation slideUpBottomAnim, slideInBottomAnim, slideOutTopAnim, slideInTopAnim;

	/**
	 * Filled from the book in loadChapter, and in onRestoreInstanceState when the TOC must be
	 * reopened; loadPageFromChapter relies on them being set already.
	 */
	private List<TOCReference> tocReferences;
	private List<SpineReference> spineRefs;

	/**
	 * Item info taken from the reader controller; its issue code names the metadata folder and is
	 * sent with every analytics event.
	 */
	private IssueItem issueInfo;

	private static final float TOOLBAR_ASPECT_RATIO = 0.3f;

	/**
	 * Tap zones in px: taps left of leftEdgeX or right of rightEdgeX turn pages. pageLayoutOpen is
	 * true when system brightness was in automatic mode at creation, and onStop restores that mode
	 * from it. The two proportions hold reading progress across a state restore or a font change.
	 */
	private float rightEdgeX, leftEdgeX;
	private boolean pageLayoutOpen;
	private float savedPageProportion = 0.0F, pendingProportion = 0.0F;
	private float pageOffset;
	private double offsetX, offsetY;
	private WindowManager.LayoutParams windowParams;

	/**
	 * Static, so these survive into a recreated instance. restorePageOnLayout asks the next layout
	 * pass or resumeReading to seek to restoredPageIndex, and whichever runs first clears it.
	 */
	private static boolean restorePageOnLayout;
	private static boolean layoutRestored;
	private static int restoredPageIndex;
	private static int currentPageInChapter;
	private static int savedChapterIndex;

	/**
	 * Set by goPrevious; pageLayout.onSizeChanged and resumeReading consume it by seeking to
	 * webView.getCurrentPage().
	 */
	private boolean pageTurnPending = false;
	private boolean pageReady = false;
	private int lastProgress = 0;

	/**
	 * Set true by showBookmarkBar or showBookmarkPanel and false by either hide method;
	 * hideControls and toggleBookmarkBar read it to decide whether to slide the bookmark views
	 * away.
	 */
	private boolean topBarVisible;

	private String currentChapterTitle = "";
	private String pageHtml;

	private boolean isUserInteracting = false;
	private boolean hasScrolled = false;
	private boolean pageChanged = false;

	private List<TrackInfo> trackInfos = new ArrayList<>();

	private MediaPlayer mediaPlayer;

	/**
	 * In-memory bookmarks, filled from the bookmark file in onCreate and written back on stop and
	 * after every add or delete.
	 */
	private EpubBookmarkStore bookmarkStore = new EpubBookmarkStore();

	/**
	 * Started in onStart and stopped with shouldStop in onStop; the borrow extend and return
	 * requests run through it in between.
	 */
	private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(
			JacksonSpringAndroidSpiceService.class);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Select which branch applyPendingPosition takes when a chapter reports ready; each flag is
	 * cleared once used.
	 */
	private boolean restoringState = false, fontChangePending = false;

	/**
	 * Reads the bookmark file with the same true flag that saveBookmarks passes to
	 * writeEncryptedFile, and gives the text to the store. A missing or unreadable file leaves the
	 * store unchanged.
	 */
	private void loadBookmarks() {
		File bookmarkFile = new File(metaDir, BOOKMARK_FILE);
		byte[] rawBookmark = AppUtils.readFile(bookmarkFile, true);
		if (rawBookmark == null) {
			return;
		}
		String encoding = new String(rawBookmark);
		bookmarkStore.initBookmark(encoding);

	}

	/**
	 * Records the chapter just loaded as the displayed position: chapter index, the web view's
	 * page total, href and default font size. It reads spineRefs, so it only runs after a load has
	 * filled it.
	 */
	private void initDisplayBookmark() {
		bookmarkStore.initDisplayBookmark(currentChapter, webView
				.getCurrentPage(),
				spineRefs.get(currentChapter).getResource().getHref(),
				webView.getSettings().getDefaultFontSize());
	}

	/**
	 * metaDir depends on format, issue code and user id, not on folderPath. Every file path used
	 * later hangs off these fields, so this must run before any load or save.
	 */
	private void initPaths(String folderPath) {
		// get folder from this metadir
		metaDir = FileUtils.getIssueMetaDir(ContentFormat.Epub,
				issueInfo.getIssueCode(), AppSession.getInstance().getStorage()
						.getUserId());
		issueDir = new File(folderPath);
		sourceDir = new File(issueDir, "source");
		if (!folderReady) {
			folderReady = true;
		}
	}

	/**
	 * Uses getIssueMetaDir directly instead of metaDir, so it can run from onCreate before
	 * initPaths has set the paths.
	 */
	private void showLoadError() {
		Toast.makeText(
				getApplicationContext(), "Unknown data, Please try again.",
				Toast.LENGTH_LONG).show();
		new File(FileUtils.getIssueMetaDir(ContentFormat.Epub,
				issueInfo.getIssueCode(), AppSession.getInstance().getStorage()
						.getUserId()), "epInfo.ob").delete();
		// This deletes the folder two levels above the chapter source folder, once initPaths has
		// set it.
		if (sourceDir != null) {
			sourceDir.getParentFile().getParentFile().delete();
		}
		finish();
	}

	/**
	 * Reads the save point, stored as "chapter,page,pageCount".
	 */
	private void loadSavePoint() {
		// Example: the text "3,12,40" sets currentChapter 3, restoredPageIndex 12,
		// savedChapterIndex 3 and requests a seek at the next layout; the third field is not read.
		// A null read throws inside the try as well, and any failure resets only currentChapter,
		// leaving restoredPageIndex and the restore flag as they were.
		File savePoint = new File(metaDir, SAVE_POINT_FILE);
		if (savePoint.exists()) {
			byte[] rawSavePoint = AppUtils.readFile(savePoint, true);
			try {
				String[] pos = new String(rawSavePoint).split(",");
				currentChapter = Integer.parseInt(pos[0]);
				restoredPageIndex = Integer.parseInt(pos[1]);
				savedChapterIndex = Integer.parseInt(pos[0]);
				restorePageOnLayout = true;
			} catch (Exception e) {
				e.printStackTrace();
				currentChapter = 0;
			}
		} else {
			currentChapter = 0;
		}
	}

	/**
	 * Writes "chapter,pageIndex,pageTotal" in the order loadSavePoint splits. Called on stop, on
	 * pause and before a theme switch reloads the chapter.
	 */
	private void saveSavePoint() {
		File savePoint = new File(metaDir, SAVE_POINT_FILE);
		String line = this.currentChapter + ","
				+ webView.getCurrentPageIndex() + ","
				+ webView.getCurrentPage();
		AppUtils.writeEncryptedFile(savePoint, line.getBytes(), true);
	}

	@Override
	protected void onStop() {
		// Paired with spiceManager.start in onStart.
		spiceManager.shouldStop();

		// Position and bookmarks are flushed before super.onStop.
		saveSavePoint(); // to resume
		saveBookmarks(); // save bookmark
		// The system brightness is reset to the startup value, and auto mode is restored only if
		// it was on when the activity was created; both need WRITE_SETTINGS.
		if (new WriteSettingsPermission(this).isGranted()) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
			if (pageLayoutOpen) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		}

		super.onStop();
	}

	private void saveBookmarks() {
		File bookmarkFile = new File(metaDir, BOOKMARK_FILE);
		List<BookMarkEpubInfo> bookmarks = bookmarkStore.getListALL();
		JSONArray jsonArray = new JSONArray();
		for (BookMarkEpubInfo info : bookmarks) {
			jsonArray.put(info.parseToJson());
		}
		AppUtils.writeEncryptedFile(bookmarkFile, jsonArray.toString()
				.getBytes(), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the account disallows screen capture, FLAG_SECURE keeps the window content out of
		// screenshots and screen recordings.
		if (!UserManager.getInstance().getSession().getAccount().getSettings().isScreenCaptureAllowed()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Kept so applyPendingPosition can change screenBrightness on the same attributes object
		// and reapply it.
		windowParams = getWindow().getAttributes();

		// Remembers system brightness and whether auto mode was on so onStop can restore both. If
		// a setting is missing, the field defaults stay: brightness 0 and manual mode.
		try {
			originalBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			int mode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				pageLayoutOpen = true;
			} else {
				pageLayoutOpen = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The issue to show is handed over through the MagazineManager singleton, not through the
		// intent; without one the activity closes at once.
		readerController = MagazineManager.getInstance()
				.getCurrentMagazine();
		if (readerController == null) {
			Toast.makeText(
					getApplicationContext(), "Error, Please try again. ",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		issueInfo = readerController.getInfo();

		// The cast throws ClassCastException unless the current magazine also implements
		// EpubDataSource.
		readerDataSource = (EpubDataSource) readerController;

		book = readerDataSource.getBook();

		// keep screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get param
		Intent intent = getIntent();
		// Any missing part of the parsed book ends the activity through showLoadError, which also
		// deletes the issue's metadata file.
		if (intent == null || book == null || book.getTableOfContents() == null
				|| book.getContents() == null || book.getSpine() == null
				|| book.getSpine().getSpineReferences() == null) {
			showLoadError();
			return;
		}

		// targetFolder is the issue's folder on disk; the "tk" flag selects read-online mode,
		// which drives borrow extension, return on back press and the sync loop.
		String folderPath = intent.getStringExtra("targetFolder");
		readOnlineMode = intent.getBooleanExtra("tk", false);

		if (folderPath == null) {
			showLoadError();
			return;
		}

		// Order matters: paths before anything touches files, and views before checkViewingIssue,
		// because initWebView is what opens settingsPrefs.
		initPaths(folderPath);

		initViews();

		checkViewingIssue();

		// apply theme
		applyThemeFromPrefs();

		// gesture detection
		gestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {

				ImageView leftTap = (ImageView) findViewById(R.id.gs);
				ImageView rightTap = (ImageView) findViewById(R.id.gt);

				Log.d(logTag, "SingleTap");
				// Any page-turning tap first hides the controls, then unlocks scrolling so the web
				// view can move.
				if (isEdgeTap(event.getX())) {
					if (controlsVisible)
						hideControls();

					webView.setScrollLocked(false);
					webView.setReadAloudEnabled(true);

					// The left zone calls scrollToPreviousPage and the right zone snapToPageStart,
					// each playing a feedback animation on its tap image.
					if (event.getX() < leftEdgeX) {
						leftTap.startAnimation(AnimationUtils.loadAnimation(
								EPUBUseListSpanActivity.this, R.anim.w));
						webView.scrollToPreviousPage();
					} else if (event.getX() > rightEdgeX) {
						rightTap.startAnimation(AnimationUtils.loadAnimation(
								EPUBUseListSpanActivity.this, R.anim.w));
						webView.snapToPageStart();
					}
				}

				else {
					// Before the controls are revealed, the page label and bookmark bar are
					// brought up to date for the current page.
					if (!controlsVisible) {
						updatePageLabel();
						toggleBookmarkBar();
						showControls();
					} else {
						toggleBookmarkBar();
						hideControls();
					}
				}

				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				Log.d(logTag, "onDown");

				return true;
			}

			// Only the sign of velocityX matters. Example: velocityX -1200 goes to the next page
			// with the scroll-edge flag on, while +800 or 0 goes back with it off.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				Log.d(logTag, "onFling");

				if (controlsVisible)
					hideControls();

				Log.i(logTag, "real velocity : x,y" + velocityX + " , "
						+ velocityY);
				webView.setScrollLocked(false);
				if (velocityX < 0) {
					Log.d(logTag, "flingnext");
					webView.setScrollEdgeEnabled(true);
					webView.goToNextPage();
					Log.i(logTag, "Fling with velocity " + velocityX);
				} else {
					Log.d(logTag, "flingprevious");
					webView.setScrollEdgeEnabled(false);
					webView.goToPreviousPage();
					Log.i(logTag, "Fling with velocity " + velocityX);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {}

			// Returning false keeps the detector's result false for a plain drag, so the touch
			// listener's up/cancel branch handles it as a swipe.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {}
		};

		gestureDetector = new GestureDetector(this, gestureListener);

		// isStart is false when the extra is absent, so only a launch that sets it reads the save
		// point here; the extra is then removed from the intent.
		boolean isStart = true;
		if (intent != null) {
			isStart = intent.getBooleanExtra(EXTRA_JUST_START, false);
		}

		// load once.
		loadBookmarks();

		if (isStart) {

			loadSavePoint();
			// cancel Just_START parameter;
			if (intent != null)
				intent.removeExtra(EXTRA_JUST_START);
		}

		// Library entries get their last-read timestamp updated in the local database.
		if (issueInfo instanceof UserLibraryInfo) {
			// update user read mag
			OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(),
					AppSession.getInstance().getStorage().getUserId())
					.updateReadedUserLibraryInfo(
							String.valueOf(((UserLibraryInfo) issueInfo)
									.getIssueCode()), ScreenUtils.getCurrentTimeStamp());
		}

		trackBookOpen();

	}

	/**
	 * Maps the stored theme code onto the shared EpubConfiguation singleton, whose CSS colours
	 * buildPageStyle reads on the next load. An unknown code leaves the singleton unchanged.
	 */
	private void applyThemeFromPrefs() {

		// check theme mode
		int theme = SharedPreferenceUtils.ReadingPreferences
				.getValue(
						this,
						SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
						SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

		if (theme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL
				.getCode()) {
			EpubConfiguation.getInstant().setToDefaultMode();
		} else if (theme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT
				.getCode()) {
			EpubConfiguation.getInstant().setToNightMode();
		} else if (theme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA
				.getCode()) {
			EpubConfiguation.getInstant().setToSepiaMode();
		}
	}

	/**
	 * Also slides the bookmark bar and panel away when they are shown, and makes the three control
	 * layouts unclickable while hidden.
	 */
	private void hideControls() {

		if (topBarVisible) {
			hideBookmarkPanel();
			hideBookmarkBar();
		}

		topBar.startAnimation(AnimationUtils.loadAnimation(
				EPUBUseListSpanActivity.this, R.anim.A));
		topBar.setVisibility(View.INVISIBLE);

		leftControlsLayout.setClickable(false);
		rightControlsLayout.setClickable(false);
		bottomControlsLayout.setClickable(false);

		controlsVisible = false;

	}

	/**
	 * Not a plain toggle. It shows bar and panel whenever the current page index has a bookmark,
	 * and hides them only when there is none and they are currently shown.
	 */
	private void toggleBookmarkBar() {
		BookMarkEpubInfo current = bookmarkStore
				.getCurrentBookmarkPage(webView.getCurrentPageIndex());
		if (current != null) {
			showBookmarkPanel();
			showBookmarkBar();
		} else if (topBarVisible) {
			hideBookmarkPanel();
			hideBookmarkBar();
		}
	}

	/**
	 * Syncs the top page label and seek bar to the current page index before animating the bar in.
	 */
	private void showControls() {
		pageLabel.setText("page " + webView.getCurrentPageIndex() + " of "
				+ webView.getCurrentPage());
		pageSeekBar.setProgress(webView.getCurrentPageIndex());
		topBar.setVisibility(View.VISIBLE);

		leftControlsLayout.setClickable(true);
		rightControlsLayout.setClickable(true);
		bottomControlsLayout.setClickable(true);

		topBar.startAnimation(AnimationUtils.loadAnimation(
				EPUBUseListSpanActivity.this, R.anim.z));

		controlsVisible = true;

	}

	private void checkViewingIssue() {
		String viewingMagazineIssueCode = settingsPrefs.getString(
				KEY_VIEWING_ISSUE_CODE, "");
		if (viewingMagazineIssueCode.equals("")) {

		}
	}

	/**
	 * Example: a web view 1080 px wide gives leftEdgeX 270 and rightEdgeX 810, so x 100 or 900 is
	 * an edge tap and x 500 is not. While both are still 0, any x above 0 counts as an edge tap.
	 */
	private boolean isEdgeTap(float touchX) {
		if (touchX < leftEdgeX || touchX > rightEdgeX) {
			return true;
		} else {
			return false;
		}
	}

	public void showText(String s) {
		new TextView(EPUBUseListSpanActivity.this).setText(s);
	}

	/**
	 * Loads the chapter at currentChapter. It reads the chapter file, injects CSS and script into
	 * head, wraps the body, adds the divlast marker, and loads the result with the chapter folder
	 * as base so relative images and links resolve. An index past the spine end leaves the href
	 * empty, and a missing file ends the activity.
	 */
	private void loadChapter() {
		book.getTableOfContents();

		tocReferences = book.getTableOfContents().getTocReferences();
		spineRefs = book.getSpine().getSpineReferences();
		String currentReference = "";

		if (spineRefs != null && spineRefs.size() > currentChapter) {
			currentReference = spineRefs.get(currentChapter).getResource()
					.getHref();
		}

		String encFilename = ScreenUtils.toFileName(
				currentReference, "ob");

		// Insets come from the current heights of the control layouts, so they are 0 until those
		// layouts have been measured; buildPageStyle and buildScriptHtml read them below.
		topInsetPx = ScreenUtils.pxToDp(rightControlsLayout.getHeight(), this);
		bottomInsetPx = ScreenUtils.pxToDp(bottomControlsLayout.getHeight(), this);

		updateTopOffset();

		chapterFile = new File(sourceDir,

		encFilename);
		byte[] data = AppUtils.readFile(chapterFile, false);
		if (data == null) {
			showLoadError();
			finish();
			return;
		}
		String html = new String(data);

		String scriptHtml = buildScriptHtml();
		chapterCount = spineRefs.size();

		String pageStyle = buildPageStyle(webView
				.getAvailableWidth(), useTwoPageColumns);

		// Both insertHeadContent calls insert right after the last "<head>", so the script added
		// second ends up ahead of the style in the head.
		html = insertHeadContent(html, pageStyle);

		String containerDiv = "style=\"height : 100%; \n"
				+ "padding : 0px 0px; \n" + "margin : 0px; \"";

		html = insertToContent(html, containerDiv);

		html = insertHeadContent(html, scriptHtml);

		html = insertDivLast(html);

		// SVG-style image elements become img tags with src, so the img CSS rule and the click
		// handler in the script apply to them.
		html = html.replace("<image", "<img ");
		html = html.replace("</image>", "</img>");
		html = html.replace("xlink:href=", "src=");

		// Load html into WebView
		webView.loadDataWithBaseURL("file://" + chapterFile.getParent() + "/",
				html, "text/html", "utf-8", null);

		initDisplayBookmark();
	}

	/**
	 * Adds the body style and wraps the body content in the text container divs.
	 */
	private String insertToContent(String str, String content) {
		// Example: "<body class=\"c\">text</body>" becomes "<body style=... class=\"c\"><div class
		// = \"textcontent\"> <div class=\"padlr\">text</div> </div></body>". Every "</body>" gets
		// the closing divs, and a document without "<body" makes findBodyTag throw.
		String replaced = new String(str);
		String replacedDiv = "";
		String divEndtextcontent = "</div> </div>";
		String target = "";

		replacedDiv = replaced.replace("<body", "<body " + content);

		target = findBodyTag(replacedDiv);

		String result = new String(replacedDiv).replace(target,
				target + "<div class = \"textcontent\"> <div class=\"padlr\">")
				.replace("</body>", divEndtextcontent + "</body>");

		return result;
	}

	/**
	 * After insertToContent, the last "</div>" normally closes textcontent, so the empty divlast
	 * lands inside textcontent just after the padlr div. The script can grow it into a blank page.
	 * Without any "</div>", lastIndexOf gives -1 and insert throws.
	 */
	private String insertDivLast(String html) {
		StringBuffer sb = new StringBuffer(html);

		sb.insert(html.lastIndexOf("</div>"),
				"<div id=\"divlast\"></div>");
		return sb.toString();
	}

	/**
	 * Returns the whole opening body tag, attributes included, from "<body" to the first ">" after
	 * it.
	 */
	private String findBodyTag(String html) {
		int start = html.indexOf("<body");
		int end = html.indexOf(">", start);
		return html.substring(start, end + 1);
	}

	/**
	 * Besides configuring the web view, this opens settingsPrefs and looks up topBar and the three
	 * control layouts, so later setup that uses them must run after it.
	 */
	private void initWebView() {
		settingsPrefs = getSharedPreferences(PREF_NAME_SETTING, MODE_PRIVATE);
		centerLabel = new TextView(this);
		centerLabel.setTextColor(Color.WHITE);
		epubContainer = (LinearLayout) findViewById(R.id.hC);
		epubContainer.setOrientation(LinearLayout.VERTICAL);
		epubContainer.setBackgroundColor(0xFFF0E6D0);

		webView = (ObEpubWebView) epubContainer.findViewById(R.id.sK);

		// Single-page mode comes back from the preference that toggleSinglePage writes.
		webView.setSinglePageMode(settingsPrefs.getBoolean(
				KEY_LOCK_SINGLE_PAGE, false));

		webView.setPageListener(pageListener);

		webView.setLongClickable(true);

		WebChromeClient wvcc = new WebChromeClient();
		webView.setWebChromeClient(wvcc);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Swallows exactly one onPageStarted after an in-book link has started a chapter
				// load, then resets the flag so later loads are reported normally.
				if (skipNextPageStart) {
					skipNextPageStart = false;
					return;
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clears the edge flag, defers page settling with post so it runs after the
				// current message, and closes the loading dialog shown by loadPageFromChapter.
				super.onPageFinished(view, url);
				webView.clearEdgeFlag();
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.settlePageAfterScroll();
					}
				});

				DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, createDialog(EPUBUseListSpanActivity.DIALOG_LOADING_ID));

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// links to another chapter of this book are loaded in place
				if (url.contains(chapterFile.getParent())) {
					// The last path segment is compared with each spine href by findChapterIndex;
					// when nothing matches, the link falls through to the generic handler.
					File file = new File(url);

					int index = findChapterIndex(file.getName());
					if (index > -1) {
						skipNextPageStart = true;
						goToChapter(index);

						return true;
					}
				}

				// Links outside the book go to ScreenUtils.LinkHandler; if it declines, the web
				// view's default handling applies.
				if (ScreenUtils.LinkHandler.handleUrl(
						EPUBUseListSpanActivity.this, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		setWebTouchEnabled(true);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);

		webView.pageDown(false);
		webView.pageUp(false);

		WebSettings wvs = webView.getSettings();
		wvs.setDefaultTextEncodingName("utf-8");
		// JavaScript must be on for the injected script, which measures pages and calls back
		// through the page's JavaScript interface.
		wvs.setJavaScriptEnabled(true);

		wvs.setLoadWithOverviewMode(true);
		wvs.setJavaScriptCanOpenWindowsAutomatically(true);
		wvs.setDomStorageEnabled(true);

		// fontSize starts as the web view's default size; setFontSize compares new values against
		// it and the font menu shows it.
		fontSize = webView.getSettings().getDefaultFontSize();

		topBar = (RelativeLayout) findViewById(R.id.iH);
		bottomControlsLayout = (RelativeLayout) findViewById(R.id.mv);
		rightControlsLayout = (RelativeLayout) findViewById(R.id.mu);
		leftControlsLayout = (LinearLayout) findViewById(R.id.hR);

		if (controlsVisible) {
			hideControls();
		}

	}

	/**
	 * With true, the reader's gesture and swipe handling is installed. With false, every touch is
	 * consumed, so the page cannot be moved.
	 */
	public void setWebTouchEnabled(boolean value) {
		if (value) {
			webView.setOnTouchListener(new View.OnTouchListener() {

				float downX = 0, upX = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (webView.atPageEdge) {
						return true; // dont allow Leftovergesture to pass through
					}

					// Every event goes through the gesture detector first; its result decides
					// below whether an up or cancel still needs swipe handling.
					boolean result = gestureDetector.onTouchEvent(event);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {

						// Each touch-down records the displayed position and locks scrolling until
						// release.
						pageListener.saveDisplayBookmark();

						webView.setScrollLocked(true);
						downX = event.getX();
						Log.i(logTag + "onAction Down", "" + downX);
					}
					break;

					// ACTION_UP has no break, so it falls through into the ACTION_CANCEL block and
					// both share the swipe logic.
					case MotionEvent.ACTION_UP: {
						upX = event.getX();
						Log.i(logTag + "onAction Up", "" + upX);
						webView.setScrollLocked(false);
					}
					case MotionEvent.ACTION_CANCEL: {

						upX = event.getX();

						// Runs only when the detector did not claim the gesture with a fling or
						// tap. Example: down 600, up 400 goes to the next page; down 400, up 600
						// goes back; equal x calls scrollToTarget.
						if (result == false) {
							if (controlsVisible)
								hideControls();
							if (isSwipeNext(downX, upX)) {
								// this is not GESTURE just swipe page
								Log.i(logTag + ": !fling shouldnext", "downX :"
										+ downX + " upX:" + upX);
								webView.goToNextPage();
								webView.setScrollEdgeEnabled(true);

							} else if (isSwipePrevious(downX, upX)) {
								// this is not GESTURE just swipe page
								Log.i(logTag + ": !fling shouldprevious",
										"downX :" + downX + " upX:" + upX);
								webView.goToPreviousPage();
								webView.setScrollEdgeEnabled(false);
							} else {
								Log.i(logTag + ": !fling staystill", "downX :"
										+ downX + " upX:" + upX);
								webView.scrollToTarget();
							}

						}

					}
						break;
					default:
						break;
					}
					// Returns false so the web view still receives every event after this
					// handling.
					return false;
				}

			});
		} else {
			webView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}

			});

		}
	}

	/**
	 * Any leftward movement, even a single pixel, counts; there is no distance threshold.
	 */
	public boolean isSwipeNext(float downX, float upX) {
		return upX < downX;
	}

	public boolean isSwipePrevious(float downX, float upX) {
		return upX > downX;
	}

	/**
	 * Syncs the page from the scroll offset, flips single-page mode and swaps the icon. On screens
	 * that are not small, it reloads the chapter so it is laid out again. The new state is stored
	 * for the next launch.
	 */
	private void toggleSinglePage() {
		boolean single = webView.isSinglePageMode();
		webView.syncPageFromScroll();
		if (single) {
			webView.setSinglePageMode(!single);
			singlePageButton.setImageResource(R.drawable.gm);

			if (ScreenUtils.isSmallScreen(this) == false) {
				webView.syncPageFromScroll();
				loadPageFromChapter(currentChapter, currentChapter);
			}
		} else {
			webView.setSinglePageMode(!single);
			singlePageButton.setImageResource(R.drawable.mk);
			if (ScreenUtils.isSmallScreen(this) == false) {
				webView.syncPageFromScroll();

				loadPageFromChapter(currentChapter, currentChapter);
			}

		}

		SharedPreferences.Editor edit = settingsPrefs.edit();
		edit.putBoolean(KEY_LOCK_SINGLE_PAGE, !single);
		// commit writes the preference synchronously, on the UI thread here.
		edit.commit();

	}

	/**
	 * setContentView must come first because initWebView and initToolbar look views up by id, and
	 * initToolbar uses the topBar that initWebView found.
	 */
	private void initViews() {
		setContentView(R.layout.db);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initWebView();

		bottomPageLabel = (TextView) findViewById(R.id.sd);
		bottomTitle = ((TextView) findViewById(R.id.se));
		topChapterTitle = ((TextView) findViewById(R.id.sc));
		initToolbar();
	}

	/**
	 * Builds dialogs on demand instead of through the framework's dialog cache. The loading dialog
	 * is created once and reused, but each DIALOG_TOC_ID call builds a new EpubTocDialog and
	 * stores it in tocDialog. It returns null for the TOC when the web view, spine or chapter
	 * title is missing.
	 */
	private Dialog createDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_ID:

			if (null == loadingDialog) {
				loadingDialog = new ProgressDialog(
						EPUBUseListSpanActivity.this);

				loadingDialog.setMessage("Loading Please wait...");
			}
			dialog = loadingDialog;
			break;
		case DIALOG_TOC_ID:
			int resId = 0;
			int currentTheme = SharedPreferenceUtils.ReadingPreferences
					.getValue(
							this,
							SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
							SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
			// The stored theme picks the dialog style and also resets the CSS colour singleton to
			// match.
			if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL
					.getCode()) {
				resId = R.style.dy;
				EpubConfiguation.getInstant().setToDefaultMode();
			} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT
					.getCode()) {
				resId = R.style.dz;
				EpubConfiguation.getInstant().setToNightMode();
			} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA
					.getCode()) {
				resId = R.style.dA;
				EpubConfiguation.getInstant().setToSepiaMode();
			}

			if (webView == null || spineRefs == null
					|| spineRefs.get(currentChapter) == null
					|| spineRefs.get(currentChapter).getResource() == null
					|| spineRefs.get(currentChapter).getResource().getTitle() == null) {
				return null;
			}
			if (book == null) {
				return null;
			}

			tocDialog = new EpubTocDialog(EPUBUseListSpanActivity.this,
					webView.getCurrentPage(), webView.getSettings()
							.getDefaultFontSize(),
					spineRefs.get(currentChapter).getResource().getTitle(), // title
					book, bookmarkStore.getListALL(),
					resId,
					new TableOfContentsDialog.TocActionListener() {

						@Override
						public void onTocEntrySelected(int chapter, int page) {
							// A different chapter is reloaded and seekToPage is told to show
							// loading; within the same chapter the seek happens without it.
							boolean showLoading = false;
							if (currentChapter != chapter) {
								showLoading = true;
								int prev = currentChapter;
								currentChapter = chapter;
								updateChapterTitle();
								loadPageFromChapter(prev, currentChapter);

							}
							webView.seekToPage(page, showLoading);
						}

						@Override
						public void onBookmarkSelected(BookMarkEpubInfo bookmark) {
							boolean showLoading = false;
							int chapter = bookmark.getChapter(); // Get chapter
							if (currentChapter != chapter) {
								showLoading = true;
								int prev = currentChapter;
								currentChapter = chapter;

								loadPageFromChapter(prev, currentChapter);
							}

							webView.restoreBookmark(bookmark, showLoading);

						}

						@Override
						public void onBookmarkDeleted(BookMarkEpubInfo bookmark) {
							// The deletion is written to disk at once.
							bookmarkStore.removeBookmark(bookmark);
							saveBookmarks();
						}

						@Override
						public void onModeChanged(int mode) {
							// Remembers whether the tab with id bK is selected; the flag is passed
							// to the next dialog and saved across recreation.
							if (mode == R.id.bK) {
								tocTabOpen = true;
							} else {
								tocTabOpen = false;
							}
						}

					}, tocTabOpen);

			// Clears the reference and both flags, so a later onSaveInstanceState will not reopen
			// the TOC.
			tocDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DialogUtils
							.dismissDialog(
									EPUBUseListSpanActivity.this,
						tocDialog);
					tocDialog = null;
					tocDialogOpen = false;
					tocTabOpen = false;
				}

			});

			dialog = tocDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Uses the spine resource title; an index past the end keeps the previous title. It writes to
	 * views found in initViews and initToolbar, so it must not run before them.
	 */
	private void updateChapterTitle() {
		// Set TOC Title Label
		if (this.currentChapter < spineRefs.size()) {
			this.currentChapterTitle = spineRefs.get(currentChapter)
					.getResource().getTitle();
		}
		this.topChapterTitle.setText(this.currentChapterTitle);
		this.bottomChapterTitle.setText(this.currentChapterTitle);
	}

	/**
	 * Framework callback for showDialog(int). This variant builds a TableOfContentsDialog whose
	 * title comes from tocReferences at currentChapter, so the TOC must have more entries than
	 * that index.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_ID:

			if (null == loadingDialog) {
				loadingDialog = new ProgressDialog(
						EPUBUseListSpanActivity.this);

				loadingDialog.setMessage("Loading Please wait...");
			}
			dialog = loadingDialog;
			break;
		case DIALOG_TOC_ID:
			int resId = 0;
			int currentTheme = SharedPreferenceUtils.ReadingPreferences
					.getValue(
							this,
							SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
							SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

			if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL
					.getCode()) {
				resId = R.style.dy;
				EpubConfiguation.getInstant().setToDefaultMode();
			} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT
					.getCode()) {
				resId = R.style.dz;
				EpubConfiguation.getInstant().setToNightMode();
			} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA
					.getCode()) {
				resId = R.style.dA;
				EpubConfiguation.getInstant().setToSepiaMode();
			}

			tocDialog = new TableOfContentsDialog(EPUBUseListSpanActivity.this,
					webView.getCurrentPage(), webView.getSettings()
							.getDefaultFontSize(),
					tocReferences.get(currentChapter).getResource().getTitle(), // title
					book, bookmarkStore.getListALL(),
					resId,
					new TableOfContentsDialog.TocActionListener() {

						@Override
						public void onTocEntrySelected(int chapter, int page) {
							boolean showLoading = false;
							if (currentChapter != chapter) {
								showLoading = true;
								int prev = currentChapter;
								currentChapter = chapter;
								// Here the title comes from the TOC entry and is not pushed to the
								// title views.
								currentChapterTitle = tocReferences.get(
										currentChapter).getTitle();

								loadPageFromChapter(prev, currentChapter);
							}
							webView.seekToPage(page, showLoading);
						}

						@Override
						public void onBookmarkSelected(BookMarkEpubInfo bookmark) {
							boolean showLoading = false;
							int chapter = bookmark.getChapter(); // Get chapter
							if (currentChapter != chapter) {
								showLoading = true;
								int prev = currentChapter;
								currentChapter = chapter;
								loadPageFromChapter(prev, currentChapter);
							}

							webView.restoreBookmark(bookmark, showLoading);

						}

						@Override
						public void onBookmarkDeleted(BookMarkEpubInfo bookmark) {
							bookmarkStore.removeBookmark(bookmark);
							saveBookmarks();
						}

						@Override
						public void onModeChanged(int mode) {
							if (mode == R.id.bK) {
								tocTabOpen = true;
							} else {
								tocTabOpen = false;
							}
						}

					}, tocTabOpen);

			tocDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DialogUtils
							.dismissDialog(
									EPUBUseListSpanActivity.this,
									createDialog(DIALOG_TOC_ID));
					tocDialog = null;

				}

			});

			dialog = tocDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Whether the TOC was showing is noted before the dialogs are dismissed, so the flag saved
		// below can reopen it after recreation.
		if (tocDialog != null && tocDialog.isShowing()) {
			tocDialogOpen = true;
		}

		if (createDialog(DIALOG_LOADING_ID) != null) {
			DialogUtils.dismissDialog(this, createDialog(DIALOG_LOADING_ID));
		}
		if (createDialog(DIALOG_TOC_ID) != null) {
			DialogUtils.dismissDialog(this, createDialog(DIALOG_TOC_ID));
		}

		super.onSaveInstanceState(outState);

		saveStateToBundle(outState);
	}

	/**
	 * The position is stored as a proportion of the page total rather than a page index, because
	 * the total can change when the screen size or font changes.
	 */
	private Bundle saveStateToBundle(Bundle outState) {

		try {
			savedBrightness = Settings.System
					.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS);

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// onRestoreInstanceState reads the chapter index back
		// into currentChapter.
		outState.putInt(KEY_CURRENT_CHAPTER, currentChapter);

		outState.putInt(KEY_FONT_SIZE, webView.getSettings()
				.getDefaultFontSize());
		outState.putFloat(
				KEY_PAGE_PROPORTION,
				ScreenUtils.getProportion(webView
						.getCurrentPageIndex(), webView
						.getCurrentPage()));

		outState.putString(EPUBUseListSpanActivity.KEY_FONT_FAMILY, fontFamily);

		outState.putInt(EPUBUseListSpanActivity.KEY_BRIGHTNESS, savedBrightness);
		outState.putBoolean(KEY_CURRENT_TOC, tocDialogOpen);

		outState.putBoolean(KEY_CURRENT_TAB_TOC, tocTabOpen);

		return outState;
	}

	/**
	 * Runs after onStart. restoringState set here is picked up when the reloaded chapter reports
	 * ready and onDocumentReady calls applyPendingPosition.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// savedPageProportion waits here until applyPendingPosition turns it into a page index for
		// the new page total.
		currentChapter = state.getInt(KEY_CURRENT_CHAPTER);
		fontSize = state.getInt(KEY_FONT_SIZE);
		savedPageProportion = state.getFloat(KEY_PAGE_PROPORTION);
		fontFamily = state.getString(EPUBUseListSpanActivity.KEY_FONT_FAMILY);

		restoringState = true;

		savedBrightness = state.getInt(EPUBUseListSpanActivity.KEY_BRIGHTNESS);

		tocDialogOpen = state.getBoolean(KEY_CURRENT_TOC);
		tocTabOpen = state.getBoolean(KEY_CURRENT_TAB_TOC);

		// The saved font size is put back on the web view before the chapter's next layout.
		webView.getSettings().setDefaultFontSize(fontSize);

		// Reopening the TOC needs tocReferences and spineRefs, which are otherwise filled only
		// when a chapter loads.
		if (tocDialogOpen) {
			if (book != null) {
				tocReferences = book.getTableOfContents().getTocReferences();
				spineRefs = book.getSpine().getSpineReferences();
			}
			Dialog dialog = createDialog(DIALOG_TOC_ID);
			DialogUtils.showDialog(this, dialog);
		}
	}

	/**
	 * Topic Initiate Toolbar And some button
	 */
	private void initToolbar() {
		initThemeControls();
		initButtons();

		pageLabel = (TextView) findViewById(R.id.sg);

		bookTitleView = (AutoResizeTextView) findViewById(R.id.si);
		bottomChapterTitle = (AutoResizeTextView) findViewById(R.id.sf);

		singlePageButton = new ImageButton(this);
		singlePageButton.setBackgroundColor(Color.TRANSPARENT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		// add elements
		ImageButton tocButton = new ImageButton(this);
		tocButton.setImageResource(R.drawable.my);
		tocButton.setBackgroundColor(Color.TRANSPARENT);

		bookmarkButton = new ImageButton(this);
		bookmarkButton.setImageResource(R.drawable.gP);
		bookmarkButton.setBackgroundColor(Color.TRANSPARENT);

		bottomPanelButton = new ImageButton(this);
		bottomPanelButton.setImageResource(R.drawable.fm);
		bottomPanelButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bottomPanelButton.setPadding(bottomPanelButton.getPaddingLeft(), 0,
				bottomPanelButton.getPaddingRight(), 0);
		bottomPanelButton.setBackgroundColor(Color.TRANSPARENT);

		centerTitle = new TextView(this);
		centerTitle.setText("Steve Job");
		centerTitle.setTextColor(Color.WHITE);
		centerTitle.setGravity(Gravity.CENTER);

		// pageLayout sits in topBar. A non-zero height marks the layout as done, so the tap zones
		// are computed and the chapter is loaded here. Every later size change, such as a
		// rotation, reloads the chapter and reapplies any pending seek.
		pageLayout = new RelativeLayout(EPUBUseListSpanActivity.this) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);

				if (h > 0) {

					// Example: a width of 1200 px gives turn zones below 300 and above 900.
					leftEdgeX = (float) (webView.getWidth() * 0.25);
					rightEdgeX = webView.getWidth() - leftEdgeX;

					loadChapter(); // load book once

					if (restorePageOnLayout) {
						webView.seekToPage(restoredPageIndex, true);
						restorePageOnLayout = false;
					}
					if (pageTurnPending) {
						webView
								.seekToPage(webView.getCurrentPage(), true);
						pageTurnPending = false;
					}

					bookTitleView.setText(book.getTitle());
					bottomTitle.setText(book.getTitle());
					updateChapterTitle();
				}

			}
		};
		RelativeLayout.LayoutParams bookmarkButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		bookmarkButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tocButton.setLayoutParams(bookmarkButtonParams);

		bookmarkButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bookmarkButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bookmarkButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bookmarkButton.setLayoutParams(bookmarkButtonParams);

		RelativeLayout.LayoutParams layoutParamTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerTitle.setLayoutParams(layoutParamTitle);
		RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pageLayout.setLayoutParams(bottomBarLayoutParams);

		topBar.addView(pageLayout);

		overlayLayer = new RelativeLayout(this);
		RelativeLayout.LayoutParams overlayLayerSingleButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		overlayLayerSingleButtonParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout.LayoutParams layoutParamSinglePageButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		singlePageButton.setLayoutParams(layoutParamSinglePageButton);

		RelativeLayout.LayoutParams layoutParamScreenCenter = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamScreenCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLabel.setLayoutParams(layoutParamScreenCenter);

		layoutParamTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topBar.addView(overlayLayer);

		// The fade listeners return false, so the buttons' click listeners still fire after the
		// feedback.
		singlePageButton.setOnTouchListener(leftTouchListener);

		tocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(
						EPUBUseListSpanActivity.this,
						createDialog(EPUBUseListSpanActivity.DIALOG_TOC_ID));
			}
		});

		bookmarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBookmark();
			}

		});

		singlePageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSinglePage();
			}

		});

		Drawable icon = this.getResources().getDrawable(
				R.drawable.gm);

		// Overlays are created once, sized to the gm drawable's intrinsic size and kept at alpha 0
		// until handleTouchFade shows them; the left one goes in overlayLayer, the right one in
		// pageLayout.
		if (leftTouchOverlay == null) {
			leftTouchOverlay = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
					icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			leftTouchOverlay.setLayoutParams(leftParams);
			leftTouchOverlay.setImageDrawable(this.getResources().getDrawable(
					R.drawable.fh));
			leftTouchOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
			leftTouchOverlay.setAlpha(0);
			overlayLayer.addView(leftTouchOverlay);
		}

		if (rightTouchOverlay == null) {
			rightTouchOverlay = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
					icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			rightTouchOverlay.setLayoutParams(rightParams);
			rightTouchOverlay.setImageDrawable(this.getResources().getDrawable(
					R.drawable.fh));
			rightTouchOverlay
					.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			rightTouchOverlay.setAlpha(0);
			pageLayout.addView(rightTouchOverlay);
		}

		bookmarkButton.setOnTouchListener(rightTouchListener);
		tocButton.setOnTouchListener(rightTouchListener);

		// Read mode field
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		params.topMargin = -this
				.getResources()
				.getDrawable(R.drawable.fm)
				.getIntrinsicHeight();

	}

	/**
	 * Field initializers run when the instance is constructed, before onCreate, so these listeners
	 * exist when initToolbar attaches them; the overlays they use are read at touch time.
	 */
	private View.OnTouchListener leftTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			handleTouchFade(leftTouchOverlay, v, motionEvent);
			return false;
		}
	};

	private View.OnTouchListener rightTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			handleTouchFade(rightTouchOverlay, v, motionEvent);
			return false;
		}
	};

	/**
	 * Called each time a chapter reports ready. It stores the theme in currentTheme and sets the
	 * theme icon and label colours: black for normal and sepia, white for night. An unknown code
	 * changes nothing.
	 */
	private void applyThemeColors() {

		currentTheme = SharedPreferenceUtils.ReadingPreferences
				.getValue(
						this,
						SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
						SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
		if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL
				.getCode()) {
			themeButton.setImageResource(R.drawable.lz);

			bottomPageLabel.setTextColor(Color.BLACK);
			bottomTitle.setTextColor(Color.BLACK);
			topChapterTitle.setTextColor(Color.BLACK);
		} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT
				.getCode()) {
			themeButton.setImageResource(R.drawable.ly);

			bottomPageLabel.setTextColor(Color.WHITE);
			bottomTitle.setTextColor(Color.WHITE);
			topChapterTitle.setTextColor(Color.WHITE);

		} else if (currentTheme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA
				.getCode()) {
			themeButton.setImageResource(R.drawable.lB);

			bottomPageLabel.setTextColor(Color.BLACK);
			bottomTitle.setTextColor(Color.BLACK);
			topChapterTitle.setTextColor(Color.BLACK);
		}
	}

	/**
	 * One listener serves both buttons and dispatches by view id: gv toggles a bookmark and gC
	 * opens the TOC.
	 */
	private void initButtons() {

		final ImageView actionButton = (ImageView) findViewById(R.id.gC);
		ImageView bt = (ImageView) findViewById(R.id.gv);
		bookmarkBar = (ImageView) findViewById(R.id.gu);

		final ImageView betterQuality = bt;

		View.OnClickListener getClicked = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == betterQuality.getId()) {
					toggleBookmark();
				} else if (v.getId() == actionButton.getId()) {
					DialogUtils
							.showDialog(
									EPUBUseListSpanActivity.this,
									createDialog(EPUBUseListSpanActivity.DIALOG_TOC_ID));
				}
			}

		};

		actionButton.setOnClickListener(getClicked);

		bt.setOnClickListener(getClicked);
		bt.setOnTouchListener(rightTouchListener);

	}

	/**
	 * Slides the bar down from one bar height above into place over 250 ms, and fillAfter keeps it
	 * there. The distance is fixed on first use, so it is 0 if the bar was not yet measured then.
	 */
	private void showBookmarkBar() {
		if (null == slideInTopAnim) {
			slideInTopAnim = new TranslateAnimation(0, 0, -bookmarkBar
					.getHeight(), 0);
			slideInTopAnim.setDuration(250);
			slideInTopAnim.setFillAfter(true);
		}
		bookmarkBar.setVisibility(View.VISIBLE);
		bookmarkBar.startAnimation(slideInTopAnim);
		topBarVisible = true;
	}

	private void hideBookmarkBar() {
		if (null == slideOutTopAnim) {
			slideOutTopAnim = new TranslateAnimation(0, 0, 0, -bookmarkBar
					.getHeight());
			slideOutTopAnim.setDuration(250);
			slideOutTopAnim.setFillAfter(true);
		}
		bookmarkBar.setVisibility(View.INVISIBLE);
		bookmarkBar.startAnimation(slideOutTopAnim);
		topBarVisible = false;
	}

	/**
	 * Wires the options bar: theme, simple menu, page mode, orientation lock, font family, seek
	 * bar and chapter buttons. In the theme listener, onOpen switches to normal, onClose to sepia
	 * and onRefresh to night.
	 */
	private void initThemeControls() {

		// Theme button in action bar
		final ReloadListener reloadAction = new ReloadListener() {
			@Override
			public void onReload() {
				topBar.setBackgroundColor(Color.TRANSPARENT);
			}
		};

		themeButton = (ImageView) findViewById(R.id.gx);
		final ReaderOptionsPanel themeMenu = new ReaderOptionsPanel(this);
		final ReaderActionListener listener = new ReaderActionListener() {

			@Override
			public void onOpen() {
				int curtheme = SharedPreferenceUtils.ReadingPreferences
						.getValue(
								EPUBUseListSpanActivity.this,
								SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
								SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
				// Each theme switch runs only when the theme actually changes. It stores the
				// theme, syncs and saves the position, sets restorePageOnLayout, updates the CSS
				// singleton, closes any TOC and reloads the chapter with the new colours.
				if (curtheme != SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL
						.getCode()) {

					bottomPageLabel.setTextColor(Color.BLACK);
					bottomTitle.setTextColor(Color.BLACK);
					topChapterTitle.setTextColor(Color.BLACK);
					SharedPreferenceUtils.ReadingPreferences
							.setValue(
									EPUBUseListSpanActivity.this,
									SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
									SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
					Toast.makeText(EPUBUseListSpanActivity.this, "normal mode",
							Toast.LENGTH_LONG).show();
					webView
					  .syncPageFromScroll();
					saveSavePoint(); // flush new data
					restorePageOnLayout = true;
					EpubConfiguation.getInstant().setToDefaultMode();

					DialogUtils
							.dismissDialog(
									EPUBUseListSpanActivity.this,
						createDialog(EPUBUseListSpanActivity.DIALOG_TOC_ID));
					tocDialog = null;
					themeButton.setImageResource(R.drawable.lz);

					loadPageFromChapter(currentChapter, currentChapter);

				}

			}

			@Override
			public void onClose() {
				int curtheme = SharedPreferenceUtils.ReadingPreferences
						.getValue(
								EPUBUseListSpanActivity.this,
								SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
								SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
				if (curtheme != SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA
						.getCode()) {
					bottomPageLabel.setTextColor(Color.BLACK);
					bottomTitle.setTextColor(Color.BLACK);
					topChapterTitle.setTextColor(Color.BLACK);
					SharedPreferenceUtils.ReadingPreferences
							.setValue(
									EPUBUseListSpanActivity.this,
									SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA,
									SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
					Toast.makeText(EPUBUseListSpanActivity.this, "sepia mode",
							Toast.LENGTH_LONG).show();
					webView
					 .syncPageFromScroll();
					saveSavePoint(); // flush new data
					restorePageOnLayout = true;
					EpubConfiguation.getInstant().setToSepiaMode();
					DialogUtils
							.dismissDialog(
									EPUBUseListSpanActivity.this,
									createDialog(EPUBUseListSpanActivity.DIALOG_TOC_ID));
					tocDialog = null;
					themeButton.setImageResource(R.drawable.lB);
					loadPageFromChapter(currentChapter, currentChapter);
				}

			}

			@Override
			public void onRefresh() {

				int curtheme = SharedPreferenceUtils.ReadingPreferences
						.getValue(
								EPUBUseListSpanActivity.this,
								SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
								SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
				if (curtheme != SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT
						.getCode()) {
					bottomPageLabel.setTextColor(Color.WHITE);
					bottomTitle.setTextColor(Color.WHITE);
					topChapterTitle.setTextColor(Color.WHITE);

					SharedPreferenceUtils.ReadingPreferences
							.setValue(
									EPUBUseListSpanActivity.this,
									SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT,
									SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
					Toast.makeText(EPUBUseListSpanActivity.this, "night mode",
							Toast.LENGTH_LONG).show();
					webView.syncPageFromScroll();
					saveSavePoint(); // flush new data
					restorePageOnLayout = true;
					EpubConfiguation.getInstant().setToNightMode();
					DialogUtils
							.dismissDialog(
									EPUBUseListSpanActivity.this,
									createDialog(EPUBUseListSpanActivity.DIALOG_TOC_ID));
					tocDialog = null;
					themeButton.setImageResource(R.drawable.ly);
					loadPageFromChapter(currentChapter, currentChapter);

				}

			}
		};

		themeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				themeMenu.setListener(reloadAction);
				topBar.setBackgroundColor(Color
						.parseColor("#33000000"));
				themeMenu.showThemeMenu(themeButton, listener,
						SharedPreferenceUtils.ReadingPreferences
								.getValue(
										EPUBUseListSpanActivity.this,
										SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
										SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME));
			}
		});

		// SIMPLE menu in option panel
		simpleMenuButton = (ImageView) findViewById(R.id.gw);
		final ReaderOptionsPanel simpleMenuPanel = new ReaderOptionsPanel(this);
		simpleMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				simpleMenuPanel.setListener(reloadAction);
				topBar.setBackgroundColor(Color
						.parseColor("#33000000"));
				simpleMenuPanel.showSimpleMenu(view);
			}
		});

		// Double-page reader button
		final ImageView singlePageReadModeButton = (ImageView) findViewById(R.id.gy);
		// The double-page button appears only on screens that are not small, and its icon reflects
		// the current mode.
		if (ScreenUtils.isSmallScreen(this) == false) {
			singlePageReadModeButton.setVisibility(View.VISIBLE);
		}
		if (webView.isSinglePageMode()) {
			singlePageReadModeButton.setImageResource(R.drawable.lJ);
		} else {
			singlePageReadModeButton.setImageResource(R.drawable.lu);

		}
		singlePageReadModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSinglePage();

				if (webView.isSinglePageMode()) {
					singlePageReadModeButton.setImageResource(R.drawable.lJ);
				} else {
					singlePageReadModeButton.setImageResource(R.drawable.lu);
				}
			}
		});

		// Lock Screen button
		final ImageView lockScreenButton = (ImageView) findViewById(R.id.gD);
		// When locked, the activity is pinned to the orientation ScreenUtils reports for the
		// current screen; when unlocked it follows the full sensor. The choice is a preference, so
		// it survives restarts.
		boolean isScreenLocked = SharedPreferenceUtils.ReadingPreferences
				.getValue(this,
						SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
		if (!isScreenLocked) {
			lockScreenButton.setImageResource(R.drawable.lP);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		} else {

			lockScreenButton.setImageResource(R.drawable.lx);
			setRequestedOrientation(ScreenUtils
					.getOrientation(this));
		}
		lockScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isLocked = SharedPreferenceUtils.ReadingPreferences
						.getValue(
								EPUBUseListSpanActivity.this,
								SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
				if (!isLocked) {
					SharedPreferenceUtils.ReadingPreferences.setValue(
							EPUBUseListSpanActivity.this, true,
							SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
					int originalOrientation = ScreenUtils
							.getOrientation(EPUBUseListSpanActivity.this);
					int desiredFlag = originalOrientation;

					setRequestedOrientation(desiredFlag);
					lockScreenButton.setImageResource(R.drawable.lx);
				} else {
					SharedPreferenceUtils.ReadingPreferences.setValue(
							EPUBUseListSpanActivity.this, false,
							SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
					lockScreenButton.setImageResource(R.drawable.lP);
				}
			}
		});
		// Lock Screen Button END

		// Font button
		final ImageView fontButton = (ImageView) findViewById(R.id.gz);
		final ReaderOptionsPanel fontMenu = new ReaderOptionsPanel(this);
		// onRestoreInstanceState runs after onCreate, so on creation fontFamily is still null and
		// becomes sans-serif; a restored family replaces it later.
		if (fontFamily == null) {
			// Default is sans-serif
			fontFamily = FONT_SANS;
		}
		final FontChangeListener fontListener = new FontChangeListener() {

			// Each choice does nothing if that family is already active. Otherwise it keeps the
			// reading proportion, sets the family and flags fontChangePending, so
			// applyPendingPosition seeks to the same proportion once the reloaded chapter is
			// ready.
			@Override
			public void onSansSerif() {
				if (!fontFamily.equalsIgnoreCase(FONT_SANS)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							 webView.getCurrentPage());
					fontFamily = FONT_SANS;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}

			@Override
			public void onMonospace() {
				if (!fontFamily.equalsIgnoreCase(FONT_MONOSPACE)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							webView.getCurrentPage());
					fontFamily = FONT_MONOSPACE;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}

			@Override
			public void onSerif() {
				if (!fontFamily.equalsIgnoreCase(FONT_SERIF)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							webView.getCurrentPage());
					fontFamily = FONT_SERIF;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}

			@Override
			public void onAngsima() {
				if (!fontFamily.equalsIgnoreCase(FONT_ANGSIMA)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							webView.getCurrentPage());
					fontFamily = FONT_ANGSIMA;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}

			@Override
			public void onBromlila() {
				if (!fontFamily.equalsIgnoreCase(FONT_BROMLILA)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							webView.getCurrentPage());
					fontFamily = FONT_BROMLILA;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}

			@Override
			public void onCorada() {
				if (!fontFamily.equalsIgnoreCase(FONT_CORADA)) {
					pendingProportion = ScreenUtils.getProportion(
							webView.getCurrentPageIndex(),
							webView.getCurrentPage());
					fontFamily = FONT_CORADA;
					fontChangePending = true;
					loadPageFromChapter(currentChapter, currentChapter);
				}
			}
		};

		fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fontMenu.setListener(reloadAction);
				topBar.setBackgroundColor(Color
						.parseColor("#33000000"));
				fontMenu.showFontMenu(view, fontListener, fontSize, fontFamily);
			}
		});
		// Font button END

		// Bottom Panel
		pageSeekBar = (SeekBar) findViewById(R.id.np);

		// Progress follows the page index, and its maximum is set to the page total in
		// onDocumentReady. Dragging only rewrites both labels; the seek happens once, on release.
		pageSeekBar.getProgressDrawable().setColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN);

		pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue,
					boolean fromUser) {
				progress = progressValue;

				pageLabel.setText("page " + progress + " of "
						+ webView.getCurrentPage());
				bottomPageLabel.setText("page " + progress + " of "
						+ webView.getCurrentPage());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.setProgress(progress);
				webView.seekToPage(progress, false);
				updatePageLabel();
				updateSeekLabel();
			}

		});

		final ImageView prevChapButton = (ImageView) findViewById(R.id.gA);
		final ImageView nextChapButton = (ImageView) findViewById(R.id.gB);

		// goPrevious(true) marks a button press as a user action. The seek bar is reset to 1 while
		// the new chapter is still loading.
		View.OnClickListener listenerbutton = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == prevChapButton.getId()) {
					goPrevious(true);
					toggleBookmarkBar();
					pageSeekBar.setProgress(1);
				} else if (v.getId() == nextChapButton.getId()) {
					goNext();
					toggleBookmarkBar();
					pageSeekBar.setProgress(1);
				}
			}
		};

		prevChapButton.setOnClickListener(listenerbutton);
		nextChapButton.setOnClickListener(listenerbutton);

	}

	/**
	 * Same effect as reloadAction, for callers outside this class.
	 */
	public void resetBackground() {
		topBar.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Maps each supported size to a text zoom percentage and reloads the chapter. Example: 20
	 * gives 120 and 14 gives 90, while any other size falls back to 100. Only the zoom changes;
	 * the default font size setting stays as it was.
	 */
	public void setFontSize(int fontSize) {
		if (this.fontSize != fontSize) {
			this.fontSize = fontSize;

			webView.syncPageFromScroll();

			int zoom = 100;
			switch (fontSize) {
			case 14:
				zoom = 90;
				break;
			case 16:
				zoom = 100;
				break;
			case 18:
				zoom = 110;
				break;
			case 20:
				zoom = 120;
				break;
			case 22:
				zoom = 130;
				break;
			case 24:
				zoom = 140;
				break;
			}
			webView.getSettings().setTextZoom(zoom);

			loadPageFromChapter(currentChapter, currentChapter);
		}
	}

	/**
	 * Moves to the page kept from a restored state or a font change, once the
	 * chapter has been paginated.
	 */
	public void applyPendingPosition() {

		// Called from onDocumentReady, when the new page total is known. A restored state wins
		// over a pending font change, and only one of them is applied per call.
		if (restoringState) {

			restoredPageIndex = ScreenUtils.applyProportion(
					savedPageProportion, webView.getCurrentPage());
			if (new WriteSettingsPermission(this).isGranted()) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
			}

			// Window brightness takes 0 to 1, so the 0 to 255 system value is divided by 255; 128
			// gives about 0.5.
			windowParams.screenBrightness = savedBrightness / 255.0f;
			getWindow().setAttributes(windowParams);

			webView.seekToPage(
					restoredPageIndex, false); // no loading
			restoringState = false;
			pageListener.saveDisplayBookmark();

		} else if (fontChangePending) {

			restoredPageIndex = ScreenUtils.applyProportion(
					 pendingProportion, webView.getCurrentPage());

			webView.seekToPage(
					restoredPageIndex, false); // no loading
			fontChangePending = false;
			pageListener.saveDisplayBookmark();

		}

	}

	/**
	 * The title is the spine resource title, else the title of the first top-level TOC entry with
	 * the same href, else "< no title > chapter N". Example: chapter 4 without any title gets "<
	 * no title > chapter 4". If removeBookmark finds a match, the bookmark is removed and the bar
	 * hidden; otherwise it is added and shown. The file is rewritten either way.
	 */
	private void toggleBookmark() {
		int indexpage = webView.getCurrentPageIndex();
		Resource currentResource = spineRefs.get(currentChapter).getResource();
		String chaptername = currentResource.getTitle();

		if (chaptername == null || chaptername.isEmpty()) {
			String chapterReference = currentResource.getHref();
			int size = tocReferences.size();
			for (int i = 0; i < size; i++) {
				TOCReference tocChapter = tocReferences.get(i);
				if (tocChapter.getResource().getHref()
						.equals(chapterReference)) {
					chaptername = tocChapter.getTitle();

					break;
				}
			}

			if (chaptername == null || chaptername.isEmpty()) {
				chaptername = "< no title > chapter " + currentChapter;
			}

		}

		BookMarkEpubInfo bookmark = new BookMarkEpubInfo(
				currentChapter, indexpage,
				webView.getSettings().getDefaultFontSize(),
				webView.getCurrentPage(),
				chaptername);

		if (bookmarkStore.removeBookmark( bookmark)) {
			hideBookmarkPanel();
			hideBookmarkBar();
		} else {
			showBookmarkPanel();
			showBookmarkBar();
			bookmarkStore.addBookmark(bookmark);
		}
		saveBookmarks();

	}

	/**
	 * Same pipeline as loadChapter, but it shows the loading dialog that onPageFinished dismisses
	 * and does not refresh tocReferences or spineRefs. It always reads the chapter at
	 * currentChapter, so callers update that first.
	 */
	private void loadPageFromChapter(int previousChapter, int val) {
		updateChapterTitle();
		DialogUtils.showDialog(EPUBUseListSpanActivity.this, createDialog(DIALOG_LOADING_ID));
		topInsetPx = ScreenUtils.pxToDp(rightControlsLayout.getHeight(), EPUBUseListSpanActivity.this);
		bottomInsetPx = ScreenUtils.pxToDp(bottomControlsLayout.getHeight(), EPUBUseListSpanActivity.this);
		updateTopOffset();
		// The file name comes from the spine href through ScreenUtils.toFileName with suffix "ob",
		// the same mapping loadChapter uses.
		String encFilename = ScreenUtils.toFileName(spineRefs.get(currentChapter).getResource().getHref(), "ob");
		chapterFile = new File(sourceDir, encFilename);
		byte[] data = AppUtils.readFile(chapterFile, false);
		// A missing chapter file ends the activity through showLoadError.
		if (data == null) {
			showLoadError();
			return;
		}
		chapterCount = spineRefs.size();
		pageHtml = new String(data);
		String pageStyle = buildPageStyle(webView
				.getAvailableWidth(), useTwoPageColumns);

		pageHtml = insertHeadContent(pageHtml, pageStyle);

		String containerDiv = "style=\"height : 100%; \n"
				+ "padding : 0px 0px; \n" + "margin : 0px; \"";

		String scriptHtml = buildScriptHtml();

		pageHtml = insertToContent(pageHtml, containerDiv);

		pageHtml = insertHeadContent(pageHtml, scriptHtml);

		// insert div last at last spot
		pageHtml = insertDivLast(pageHtml);

		pageHtml = pageHtml.replace("<image", "<img");
		pageHtml = pageHtml.replace("</image>", "</img>");
		pageHtml = pageHtml.replace("xlink:href=", "src=");

		chapterFile = new File(sourceDir, encFilename);

		webView.loadDataWithBaseURL("file://" + chapterFile.getParent() + "/",
				pageHtml, "text/html", "utf-8", null);
				initDisplayBookmark();

	}

	/**
	 * At the last chapter only the web view's edge flag is cleared. Example: with 10 spine items,
	 * chapter 9 is the last, so goNext from 9 stays put.
	 */
	private void goNext() {
		if (currentChapter >= chapterCount - 1) {
			webView.clearEdgeFlag();
			return;
		}
		webView.setAutoPaging(true);

		int prev = currentChapter;
		currentChapter += 1;
		loadPageFromChapter(prev, currentChapter);
	}

	/**
	 * userAction is passed to setAutoPaging: the chapter button passes true, and a request from
	 * the web view at the first page passes false.
	 */
	private void goPrevious(boolean userAction) {
		if (currentChapter <= 0) {
			webView.clearEdgeFlag();
			return;
		}

		webView.setAutoPaging(userAction);
		int prev = currentChapter;
		currentChapter -= 1;
		// open the previous chapter on its last page
		pageTurnPending = true;
		loadPageFromChapter (prev, currentChapter);

	}

	/**
	 * Builds the style block that turns the chapter into horizontal pages. textcontent gets a
	 * fixed height and a column width of baseWidth, so overflowing text flows into side-by-side
	 * columns the web view scrolls through. Colours come from the EpubConfiguation singleton, and
	 * the font family is forced with !important on html, div, p and span.
	 */
	private String buildPageStyle(int baseWidth, boolean useTwoColumns) {

		EpubConfiguation config = EpubConfiguation.getInstant();

		String pageStyle = "<style type=\"text/css\">" + buildFontFaceCss();

		pageStyle += "html,div,p,span{ \n";

		pageStyle += config.getCssBackgroundColor() + "\n";
		pageStyle += config.getCssColor() + "\n";
		pageStyle += "font-family : " + fontFamily + " !important;\n} \n";

		pageStyle += "#divlast { height: 0px;}";
		pageStyle += "div.textcontent { \n";

		pageStyle += "border : 0px; \n";
		// The height subtracts from the screen height the top inset, a share of it from
		// ScreenUtils.applyProportion with 0.3, and the bottom inset. The padding below uses the
		// same amounts, so text stays between the bars.
		pageStyle += "height : "
				+ ((ScreenUtils.getScreenHeight((Context) this) - (topInsetPx + ScreenUtils.applyProportion(
						TOOLBAR_ASPECT_RATIO, topInsetPx) + this.bottomInsetPx)))
				+ "px; \n";
		pageStyle += "margin : 0px; \n";
		pageStyle += "text-align : justify; \n";
		pageStyle += "-webkit-column-gap: 0; \n";
		pageStyle += "-webkit-text-size-adjust: 100%; \n";
		pageStyle += "-webkit-column-width: " + baseWidth + "px; \n";
		pageStyle += "padding: "
				+ (topInsetPx + ScreenUtils.applyProportion(TOOLBAR_ASPECT_RATIO,
						topInsetPx)) + "px 0px " + bottomInsetPx + "px 0px}";

		// Images are capped at the column width and 80% of its height and centred; break-inside
		// avoid keeps an image within one column.
		pageStyle += "img {\n";
		pageStyle += "max-width: 100%; \n";
		pageStyle += "max-height: 80%; \n";
		pageStyle += "break-inside: avoid; \n";
		pageStyle += "display: block; \n";
		pageStyle += "margin-left: auto; \n";
		pageStyle += "margin-right: auto; }\n";

		// padlr adds 30 px of side margin inside the text container.
		pageStyle += "div.padlr { \n"; // set of padding
		pageStyle += "padding : 0px 30px; }";

		pageStyle += "#divlast { \n";
		pageStyle += "height : 0px; \n";
		pageStyle += "}";
		pageStyle += "</style>";

		return pageStyle;
	}

	/**
	 * The script runs on window load. It reports content and body widths, computes the page count
	 * as scrollWidth divided by window width, truncated, and reports the header height, page count
	 * and readiness through the page's JavaScript interface. It also routes image and audio clicks
	 * there. Example: scrollWidth 5400 and window width 1080 give 5 pages.
	 */
	private String buildScriptHtml() {
		String bookName = book.getTitle();
		String head = "<script  type=\"text/javascript\"  src=\"file:///android_asset/jq/jquery-1.7.2.min.js\"></script>";

		// The relative path resolves against the chapter-folder base URL, so this library is
		// looked up in a jq folder beside the chapter folder.
		head += "<script  type=\"text/javascript\"  src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\"></script>";

		head += " <script type=\"text/javascript\">";
		head += "function loaded(){  ";
		head += " window.ookbeeinterface.getContentWidth(document.body.scrollWidth,$('body').width()); ";

		head += " var widowfreepadding = $(window).height(); ";

		head += " var contentWidth = document.body.scrollWidth ;";
		head += " var screenWidth =  $(window).width();";
		head += " var pageCount = parseInt(contentWidth/screenWidth);";
		head += "var maxPageModTwo = pageCount % 2 ;";

		// in two-page layout an odd page count gets an extra blank page
		if (ScreenUtils.isSmallScreen(this) == false
				&& isTwoPageLayout()) {
			// Example: 7 pages in two-page layout become 8, because divlast is given the full
			// textcontent height to create the blank page.
			head += "\n if(maxPageModTwo != 0) \n";
			head += "{ $(\"#divlast\").height($(\".textcontent\").height()); pageCount++;  } \n";
		}
		head += "  $('img').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";

		head += "  $('audio').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";

		head += " window.ookbeeinterface.getHeaderBarHeight(" + topInsetPx
				+ ");";

		head += " window.ookbeeinterface.pageCount(pageCount);";
		head += " window.ookbeeinterface.readyDocument(); ";

		head += " document.body.innerHTML = header+ document.body.innerHTML+pagenumber; ";
		head += "} window.onload = loaded;";

		head += " $(document).ready(function(){ ";

		head += "});";

		head += " function testAA(){ alert('abc');} ";

		head += " function setColorById(id, sColor) {\n                               var elem;\n                               if (document.getElementById) {\n                                   if (elem = document.getElementById(id)) {\n                                       if (elem.style) {\n                                              elem.style.color = sColor;\n                                               return 1;  // success\n                                                       }\n                                               }\n                                           }\n                                       return 0;  // failure\n                             }    \n                             function AlertbyName(oObject) {            \n                               var id = oObject.id;\n                               alert('your id ' + id);\n                               return id;\n                            };";

		head += "</script>";

		return head;
	}

	private String buildFontFaceCss() {
		String css = "";
		if (fontFamily.equalsIgnoreCase(FONT_ANGSIMA)
				|| fontFamily.equalsIgnoreCase(FONT_BROMLILA)
				|| fontFamily.equalsIgnoreCase(FONT_CORADA)) {
			css = "@font-face {\n" + "font-family: '" + fontFamily + "'; \n";
			css += "src: url('file:///android_asset/fonts/" + fontFamily
					+ ".ttf');\n}";
		}

		return css;
	}

	/**
	 * Inserts just after the last exact "<head>". A head tag with attributes does not match;
	 * lastIndexOf then returns -1, and the content goes in at offset -1 + 6 = 5.
	 */
	private String insertHeadContent(String src, String content) {

		StringBuffer sb = new StringBuffer(src);
		String check = "<head>";
		sb
				.insert(src.lastIndexOf(check) + check.length(),
						content);

		return sb.toString();

	}

	/**
	 * Set by the link handler before goToChapter and cleared by the next onPageStarted.
	 */
	private boolean skipNextPageStart;

	// fades the overlay in on press and out on release
	private void handleTouchFade(ImageView imageView, View view,
			MotionEvent motionEvent) {
		final int act = motionEvent.getAction();
		if (act == MotionEvent.ACTION_DOWN) {

			// Button down
			if (fadeInAnim == null) {
				fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
				fadeInAnim.setDuration(250);
			}
			imageView.setAlpha(255);
			// The overlay is moved over the touched view's bounds before it fades in.
			imageView.layout(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
			imageView.setAnimation(fadeInAnim);

		} else if ((act == MotionEvent.ACTION_CANCEL)
				|| (act == MotionEvent.ACTION_UP)) {
			// Button up
			if (fadeOutAnim == null) {
				fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
				// fillAfter keeps the overlay transparent after the fade-out instead of snapping
				// back to full alpha.
				fadeOutAnim.setFillAfter(true);
				fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
			imageView.startAnimation(fadeOutAnim);

		}
	}

	/**
	 * Slides the bottom panel button down by its own height, and hideBookmarkPanel slides it back.
	 * Both animations take 250 ms and keep their end position.
	 */
	private void showBookmarkPanel() {
		if (null == slideUpBottomAnim) {
			slideUpBottomAnim = new TranslateAnimation(0, 0, 0, bottomPanelButton.getHeight());
			slideUpBottomAnim.setDuration(250);
			slideUpBottomAnim.setFillAfter(true);
		}
		bottomPanelButton.startAnimation(slideUpBottomAnim);

		topBarVisible = true;
	}

	private void hideBookmarkPanel() {
		if (null == slideInBottomAnim) {
			slideInBottomAnim = new TranslateAnimation(0, 0, bottomPanelButton
					.getHeight(), 0);
			slideInBottomAnim.setDuration(250);
			slideInBottomAnim.setFillAfter(true);
		}

		bottomPanelButton.startAnimation(slideInBottomAnim);

		topBarVisible = false;
	}

	public void updatePageLabel() {

			bottomPageLabel.setText("page "
					+ webView.getCurrentPageIndex() + " of "
					+ webView.getCurrentPage());

	}

	private void updateSeekLabel() {
		pageLabel.setText("page " + webView.getCurrentPageIndex()
				+ " of " + webView.getCurrentPage());
	}

	/**
	 * Shows the total in both places, for example "page 40 of 40".
	 */
	public void showLastPageLabel() {

			bottomPageLabel.setText("page " + webView.getCurrentPage() + " of "
					+ webView.getCurrentPage());

	}

	/**
	 * Matches the bottom page label's height to the bottom control bar's current height.
	 */
	private void updateTopOffset() {
		bottomPageLabel.setHeight(bottomControlsLayout.getHeight());
	}

	/**
	 * The index is treated as zero-based here: with a total of 40, index 39 is the last page.
	 */
	public boolean isLastPage() {
		return webView.getCurrentPageIndex() == webView
				.getCurrentPage() - 1;

	}

	private boolean isTwoPageLayout() {
		if (this.webView.isDoublePageLayout()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Values returned by ScreenUtils.pxToDp from the control bar heights, refreshed before each
	 * chapter load and used for CSS padding and the header height passed to the script.
	 */
	private int topInsetPx, bottomInsetPx;

	/**
	 * Callbacks from the custom web view. onDocumentReady refreshes labels, sets the seek bar
	 * maximum to the page total, applies any pending position and recolours labels for the theme.
	 * Chapter requests at the ends map to goNext and goPrevious(false).
	 */
	private EPUBActivity.UiReadyListener pageListener = new EPUBActivity.UiReadyListener() {
		@Override
		public void showBookmarkIfExists() {
			// The bar is shown only while the controls are visible and the current page index has
			// a bookmark.
			if (controlsVisible
					&& bookmarkStore.getCurrentBookmarkPage(webView.getCurrentPageIndex()) != null) {
				showBookmarkBar();
				topBarVisible = true;
			}
		}

		@Override
		public void onPageIndexChanged(int newPage) {
			if (pageChanged) {
				return;
			} else {

				EPUBUseListSpanActivity.this.pageChanged = true;

			}
		}

		@Override
		public void saveDisplayBookmark() {
			// update the displayed bookmark of the current chapter
			if (currentChapter < tocReferences.size()) {
					String name = spineRefs.get(currentChapter).getResource()
							.getHref();
					bookmarkStore.updateDisplayBookmark(
							currentChapter, webView.getCurrentPage(), name,
							fontSize);
			}
			trackPageView(currentChapter + 1);
		}

		@Override
		public void updateToLastPageTextView2() {
			EPUBUseListSpanActivity.this.showLastPageLabel();
		}

		@Override
		public void onTapCenter() {
		}

		@Override
		public void onNextChapterRequested() {
			goNext();
		}

		@Override
		public void onPreviousChapterRequested() {
			goPrevious(false);
		}

		@Override
		public void onWebViewMessage(String message) {
		}

		@Override
		public void onDocumentReady() {

			EPUBUseListSpanActivity.this.updatePageLabel();

			int currentpage = EPUBUseListSpanActivity.this.webView.getCurrentPage();
			pageSeekBar.setMax(currentpage);

			applyPendingPosition();

			EPUBUseListSpanActivity.this.applyThemeColors();

		}
	};

	/**
	 * Logs the TOC tree depth-first with one tab per level. Example: a part with two chapters logs
	 * "Part", then "\tChapter 1" and "\tChapter 2".
	 */
	private void logTocTree(List<TOCReference> nodes, int level) {

		if (nodes == null) {
			return;
		}

		for (TOCReference n : nodes) {
			StringBuilder prefix = new StringBuilder();
			for (int i = 0; i < level; ++i) {
				prefix.append("\t");
			}
			Log.i("Sample.testepub", prefix.append(n.getTitle()).toString());
			logTocTree(n.getChildren(), level + 1);
		}

	}

	/**
	 * tocDialogOpen and tocTabOpen are saved in the Bundle. originalBrightness is read in onCreate
	 * and written back in onStop. elapsedSeconds is the time from the last onStart to the last
	 * onPause.
	 */
	private boolean tocDialogOpen, tocTabOpen;
	private int originalBrightness = 0;
	private int elapsedSeconds;

	private MediaController mediaController;
	private boolean readOnlineMode;
	Handler handler = new Handler();
	/**
	 * Runs at once when attached in read-online mode and then every 4 * 60000 = 240000 ms. It
	 * reschedules itself only while a current magazine exists, and onDetachedFromWindow removes
	 * it.
	 */
	final Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			BaseIssue issue = MagazineManager.getInstance()
					.getCurrentMagazine();
			if (issue != null) {
				String tkIssueCode = null;
				if (issue.getInfo() instanceof UserLibraryInfo) {
					tkIssueCode = ((UserLibraryInfo) issue.getInfo())
							.getTkItemCode();
				}

				if (tkIssueCode != null && readOnlineMode) {
					extendBorrow(tkIssueCode);
				}

				// every 4 minutes
				handler.postDelayed(syncRunnable, 4 * 60000);
			}
		}
	};

	/**
	 * Sends the extend request through spiceManager with the session's numeric user id; success
	 * and failure are only logged.
	 */
	private void extendBorrow(String tkIssueCode) {
		String userID = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance()
				.createBorrowExtendRequest(userID, tkIssueCode);

		spiceManager.execute(request, new RequestCallback() {

			@Override
			public void onRequestSuccess(Object result) {
				BorrowExtendResponse response = (BorrowExtendResponse) result;
				handleBorrowExtendSuccess(response);
			}

			@Override
			public void onRequestFail(ServiceError error) {
				Log.d("readonline", "" + error.getMessage());
			}

			public void handleBorrowExtendSuccess(BorrowExtendResponse response) {
				Log.d("readonline", "borrow extend success");
			}
		});

	}

	/**
	 * The callback is told to finish only on success, so in read-online mode a failed return
	 * leaves the activity open.
	 */
	private void returnBook(String tkIssueCode, final UpdateCallback callback) {
		String userID = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance().createReturnRequest(userID,
				tkIssueCode);

		spiceManager.execute(request, new RequestCallback() {

			@Override
			public void onRequestSuccess(Object result) {
				LibraryResponse response = (LibraryResponse) result;
				handleReturnSuccess(response);
			}

			@Override
			public void onRequestFail(ServiceError error) {
				Log.d("readonline", "" + error.getMessage());
			}

			public void handleReturnSuccess(LibraryResponse response) {
				Log.d("readonline", "return success");
				if (callback != null) {
					callback.updateFinish(true);
				}
			}
		});

	}

	/**
	 * In read-online mode the activity closes only through super.onBackPressed in the return
	 * callback, and nothing happens when there is no current magazine. The other branch sends the
	 * leave event and calls willStopOnExit first.
	 */
	@Override
	public void onBackPressed() {
		if (readOnlineMode) {
			String tkIssueCode = null;
			BaseIssue issue = MagazineManager.getInstance()
					.getCurrentMagazine();
			if (issue != null) {
				if (issue.getInfo() instanceof UserLibraryInfo) {
					tkIssueCode = ((UserLibraryInfo) issue.getInfo())
							.getTkItemCode();
				}

				returnBook(tkIssueCode, new UpdateCallback() {

					@Override
					public void updateFinish(boolean callHome) {
						EPUBUseListSpanActivity.super.onBackPressed();
					}
				});

			}

		} else {
			trackLeave();
			readerController.willStopOnExit();
			super.onBackPressed();
		}
	}

	/**
	 * Starts the borrow-extension loop in read-online mode, then shows the media controller if one
	 * exists.
	 */
	@Override
	public void onAttachedToWindow() {
		if (readOnlineMode) {
			Log.d("readonline", "onAttachedToWindow");
			handler.post(syncRunnable);
		} else {
			Log.d("readonline_fromLib", "onAttachedToWindow");
		}

		super.onAttachedToWindow();
		if (mediaController != null) {
			mediaController.show();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (readOnlineMode) {
			Log.d("readonline", "onDetachedFromWindow");
			handler.removeCallbacks(syncRunnable);
		} else {
			Log.d("readonline_fromLib", "onDetachedFromWindow");
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Gives "Buffet" under the same two conditions isBuffetMode checks, otherwise "A-La-Carte".
	 */
	private String getAppTypeName() {

		String name = "A-La-Carte";
		boolean melnevexMode = MelnevexConfig.getInstance().getMelnevexMeAppCode()
				.equals(StorageManager.folderName);
		boolean buffetMode = ApplicationSetting.getCurrentApp(null, 2) == 0;

		if (melnevexMode) {
			name = "Buffet";

		} else if (buffetMode) {
			name = "Buffet";
		}

		return name;

	}

	private boolean isBuffetMode() {

		boolean melnevexMode = MelnevexConfig.getInstance().getMelnevexMeAppCode()
				.equals(StorageManager.folderName);
		boolean buffetMode = ApplicationSetting.getCurrentApp(null, 2) == 0;

		// Buffet mode is either the MelnevexMe app folder or app setting 2 reporting 0. It selects
		// both the analytics label and the tracking path.
		return (melnevexMode || buffetMode);
	}

	/**
	 * Sent only for book items, labelled "title | author" and tagged with the app type name.
	 */
	private void trackBookOpen() {

		if (issueInfo != null && issueInfo.getKind() == ContentType.BOOK.getIntValue()) {
			getTracker().logDisneyOpened(issueInfo.getIssueCode(),
					issueInfo.getTitle() + " | " + issueInfo.getAuthor(),
					issueInfo.getAuthor(), getAppTypeName());
		}

	}

	private void trackLeave() {

		if (issueInfo == null) {
			return;
		}

		if (isBuffetMode()) {
			trackBuffet();
			return;
		}

		trackALaCarte();

	}

	/**
	 * Example: 90 s since the last onStart plus elapsedSeconds 30 gives totalTime 120 and minutes
	 * 2.
	 */
	private void trackALaCarte() {

		if (issueInfo == null) {
			return;
		}

		long endTimeMillis = System.currentTimeMillis();
		int totalTime = (int) (endTimeMillis - startTimeMillis) / 1000;
		totalTime += elapsedSeconds;
		int minutes = totalTime / 60;

		String title = issueInfo.getTitle() + " | " + issueInfo.getAuthor();
		getTracker().logDisneyViewed(issueInfo.getIssueCode(), title,
				issueInfo.getMagazineName(), "A-La-Carte", totalTime, minutes);

	}

	/**
	 * Sends the tracker's session count and the total seconds instead of the minute count.
	 */
	private void trackBuffet() {
		if (issueInfo == null) {
			return;
		}

		long endTimeMillis = System.currentTimeMillis();
		int totalTime = (int) (endTimeMillis - startTimeMillis) / 1000;
		totalTime += elapsedSeconds;

		String title = issueInfo.getTitle() + " | " + issueInfo.getAuthor();
		getTracker().logDisneyViewed(issueInfo.getIssueCode(), title,
				issueInfo.getMagazineCode(), "Buffet",
				getTracker().getSessionCount(), totalTime);

	}

	/**
	 * Static and reset on every onStart; the leave trackers measure from it.
	 */
	private static long startTimeMillis;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with spiceManager.shouldStop in onStop.
		spiceManager.start(this);
		// track show activity
		getTracker().setScreen("Reader");
		// start tracking
		startTimeMillis = System.currentTimeMillis();

		resumeReading();
	}

	/**
	 * Runs on every start, including a return from the background. It forces restorePageOnLayout,
	 * rereads the save point written on pause or stop, reloads that chapter and seeks to the saved
	 * page.
	 */
	private void resumeReading() {
		if (!restorePageOnLayout) {
			restorePageOnLayout = true;
		}

		// On the first start the web view may still have width 0, which makes both zones 0 until
		// onSizeChanged sets them again.
		leftEdgeX = (float) (webView.getWidth() * 0.25);

		rightEdgeX = webView.getWidth() - leftEdgeX;

		// The save point is read before the chapter loads, so the saved chapter is the one loaded
		// and restoredPageIndex is current for the seek below.
		loadSavePoint();

		loadChapter(); // load book once

		if (restorePageOnLayout) {
			webView.seekToPage(restoredPageIndex, true);
			restorePageOnLayout = false;
		}
		if (pageTurnPending) {
			webView.seekToPage(webView.getCurrentPage(), true);
			pageTurnPending = false;
		}

		bookTitleView.setText(book.getTitle());

		bottomTitle.setText(book.getTitle());

		updateChapterTitle();

	}

	@Override
	protected void restoreCore() {

	}

	@Override
	protected void onPause() {
		// Example: 150000 ms since onStart gives 150 s, which the leave trackers later add to the
		// time of the next visible period.
		elapsedSeconds = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;
		// The position is saved here too, not only in onStop.
		saveSavePoint();
		super.onPause();

	}

	private void trackPageView(int page) {
		if (isBuffetMode()) {
			trackGaPage(page);
		} else {
			trackGaPageLegacy(page);
		}

	}

	/**
	 * Skipped when the issue code or reader title is empty. Otherwise it sets the screen name and
	 * sends a screen view with the issue code in dimension 8, the reader title in 12, the page
	 * number in 9 and "page N" in 17.
	 */
	private void trackGaPage(int page) {
		if (TextUtils.isEmpty(issueInfo.getIssueCode())) {
			return;
		}

		if (TextUtils.isEmpty(issueInfo.getDisplayTitleReader())) {
			return;
		}

		Tracker tracker = ((AnalyticsApplication) getApplication())
				.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getGoogleAnalyticsScreenName());

		com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder pvBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
		pvBuilder.setCustomDimension(6, "examplebrand");
		pvBuilder.setCustomDimension(8, issueInfo.getIssueCode());
		pvBuilder.setCustomDimension(12, issueInfo.getDisplayTitleReader());
		pvBuilder.setCustomDimension(9, String.valueOf(page));
		pvBuilder.setCustomDimension(17, "page " + page);

		tracker.send(pvBuilder.build());
	}

	private void trackGaPageLegacy(int page) {
		if (TextUtils.isEmpty(issueInfo.getIssueCode())) {
			return;
		}

		if (TextUtils.isEmpty(issueInfo.getDisplayTitleReader())) {
			return;
		}

		Tracker tracker = ((AnalyticsApplication) getApplication())
				.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getGoogleAnalyticsScreenName());

		com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder pvBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
		pvBuilder.setCustomDimension(6, "examplebrand");
		pvBuilder.setCustomDimension(8, issueInfo.getIssueCode());
		pvBuilder.setCustomDimension(12, issueInfo.getDisplayTitleReader());
		pvBuilder.setCustomDimension(9, String.valueOf(page));
		pvBuilder.setCustomDimension(17, "page " + page);

		tracker.send(pvBuilder.build());
	}

	/**
	 * Returns the first spine index whose href equals href exactly, or -1 when none does.
	 */
	private int findChapterIndex(String href) {

		for (int i = 0; i < spineRefs.size(); i++) {
			if (spineRefs.get(i).getResource().getHref().equals(href)) {
				return i;
			}

		}
		return -1;

	}

	/**
	 * Sets the chapter before reloading, because loadPageFromChapter reads currentChapter rather
	 * than its arguments.
	 */
	private void goToChapter(int chapter) {
		int prev = currentChapter;
		currentChapter = chapter;
		updateChapterTitle();
		loadPageFromChapter(prev, chapter);
	}

	/**
	 * Screen name set on the tracker before each page view is sent.
	 */
	@Override
	protected String getGoogleAnalyticsScreenName() {
		return "reader";
	}

	/**
	 * Callback set for overlay, scroll, chapter-request, load, bookmark and end-of-chapter events;
	 * every method is a notification with no result.
	 */
	public interface ChapterNavigationListener {
		void onOverlayHidden();

		void onScrollStarted(int page);

		void onRequestNext();

		void onRequestPrevious();

		void onPageLoaded();

		void onBookmarkCheck();

		void onLastPage();

		void onChapterEnd();
	}

}
