/*
 * Shows an EPUB book one spine item at a time in a custom WebView. Each item's file is read from
 * the extracted source folder, wrapped, given injected scripts, CSS and a scaled viewport, then
 * loaded with a file base URL. Taps and flings page within the loaded item through the web view,
 * while buttons, in-book links and end-of-item callbacks switch items through reloadChapter.
 * Position, bookmarks, theme, font and brightness persist through meta-folder files, preferences
 * and the state bundle, and pending flags hold a wanted position until the web view reports the
 * document ready. For media-overlay books, a MediaPlayer plays the chapter audio while cueRunnable
 * highlights each cue's element.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.gms.analytics.HitBuilders;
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
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.BaseIssue;
import melnevex.lib.AppUtils;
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
import melnevex.lib.epub.TrackInfo;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.runtime.permission.WriteSettingsPermission;
import melnevex.lib.ui.custom.ObEpubDisneyWebView;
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
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences;

import org.json.JSONArray;

/**
 * Reader screen. onStop writes the save point and bookmarks and puts back the system brightness,
 * onStart reloads the current spine item, and online reads add a timed borrow-extend request plus
 * a return request on back press.
 */
@SuppressWarnings({"deprecation", "UnusedParameters", "UseSparseArrays", "NullableProblems"})
public class DisneyActivity extends ObAppCompatActivity {
  private static final int OFFSET_SMALL = 30;
  private static final int OFFSET_LARGE = 60;
  /**
   * Dialog ids.
   */
  private static final int DIALOG_TOC = 24;
  /**
   * Preference management.
   */
  private static final String PREFS_NAME = "epubSetting";
  // Key in the "epubSetting" preferences for the web view's single-page mode; initViews reads it
  // and toggleSinglePageMode writes the new state.
  private static final String KEY_LOCK_SINGLE_PAGE = "isLockSinglePage";

  // Key read by checkViewingIssue from the same preferences.
  private static final String KEY_VIEWING_ISSUE_CODE = "viewingmagazineIssueCode";

  // Marker for an absent integer value.
  private static final int NO_VALUE = -1;

  // Font family values held in fontFamily; the font listener compares them case-insensitively
  // before switching.
  private static final String FONT_SANS_SERIF = "sans-serif";
  private static final String FONT_SERIF = "serif";
  private static final String FONT_MONOSPACE = "monospace";
  public static final String FONT_ANGSIMA = "Angsima";
  // setupDirectories sets this static flag the first time it runs in the process.
  private static boolean isDirInitialized = false;
  private static boolean unusedFlagE = false;
  // Static, so it outlives one activity instance. When true, the next onSizeChanged of pageLayout
  // or reloadOnStart seeks to savedScrollPage and clears it.
  private static boolean pendingRestore = false;
  // Page index within the current spine item that a pending restore seeks to. loadSavePoint,
  // applyPendingPosition and the proportion restores set it.
  private static int savedScrollPage;
  // Set from the first field of the save point file.
  private static int savedPageIndex;
  private static int unusedIndexI;
  // Set in onStart. onPause and the time trackers measure seconds from it.
  private static long sessionStartTime;

  public static final String FONT_BROMLILA = "Bromlila";
  // Bundle keys written by writeStateToBundle and read back in onRestoreInstanceState.
  private static final String KEY_CURRENT_CHAPTER = "currentEpubPage";
  private static final String KEY_FONT_SIZE = "font_size";
  private static final String KEY_PAGE_PROPORTION = "currentPageProportion";
  private static final String KEY_FONT_FAMILY = "font_family";
  private static final String KEY_BRIGHTNESS = "current_brightness";
  private static final String KEY_CURRENT_TOC = "current_toc";
  private static final String KEY_CURRENT_TAB_TOC = "current_tab_toc";

  public static final String FONT_CORADA = "Corada";
  // Intent extra. When true, onCreate restores the save point and then removes the extra from the
  // intent.
  public static final String JUST_START_KEY = "isJuststart";
  // Both files live in metaDir and are written through AppUtils' encrypted writer.
  public static final String BOOKMARK_FILE = "bookmark.ob";
  public static final String SAVE_POINT_FILE = "savePoint.ob";

  // Counts finished page loads across all instances; onPageFinished increments it.
  static int pageLoadCount = 0;
  private LinearLayout controlLayout;
  private SeekBar pageSeekBar;
  private ImageView themeIcon;
  private ImageView bookmarkBar;
  // True when the system brightness mode read in onCreate was automatic, so onStop can put that
  // mode back.
  private boolean autoBrightness;
  // Brightness taken from system settings when state is saved, and from the bundle on restore.
  // applyPendingPosition divides it by 255 for the window.
  private Integer savedBrightness;
  private int currentTheme;
  // Current CSS font family name. It is null until restored or defaulted to sans-serif in
  // setupToolbarButtons.
  private String fontFamily;
  /**
   * Gestures and navigation.
   */
  private GestureDetector gestureDetector;
  // Fling and tap handling, attached to gestureDetector in onCreate. The touch listener on the web
  // view feeds events to that detector.
  private GestureDetector.OnGestureListener gestureListener;
  /**
   * Main web view container.
   */
  private LinearLayout webContainer;
  // The custom web view does all in-item paging, zoom and page counting; this activity only picks
  // which spine item it shows.
  private ObEpubDisneyWebView webView;
  // Touch-feedback overlays, kept at alpha 0 until fadeTouchFeedback shows them over a touched
  // view.
  private ImageView leftArrow;
  private ImageView rightArrow;

  private File tempDir;

  /**
   * Current issue information.
   */
  private IssueItem issueInfo;
  /**
   * Header text views.
   */
  private TextView headerTitleView;
  private TextView pageNumberView;


  /**
   * Sound Control
   */
  private ImageView displayButton;
  private ImageView playButtonTop;
  // Seconds between the last onStart and onPause. Both time trackers add it to the current session
  // length.
  private int elapsedSeconds;
  // The current magazine object cast to EpubDataSource. It supplies the book, the media overlay
  // flag and the cue lists per chapter.
  private EpubDataSource readerHost;
  private MediaPlayer mediaPlayer;
  private MediaController mediaController;
  private ImageView playIcon;
  private ImageView playButton;
  // True while audio is paused. It starts true when a player is created, so cue sync in
  // onPageFinished waits until playMedia clears it.
  private boolean isMediaPaused;
  // Whether audio was playing when the call rang or the activity paused; onResume and the phone
  // idle state use it to resume playback.
  private boolean wasPlayingBeforePause;
  // Kept so onDestroy can unregister the phone call listener.
  private PhoneStateListener phoneStateListener;
  private AlphaAnimation fadeInAnim;
  private AlphaAnimation fadeOutAnim;
  // Built on first use from the bottom button's height and reused afterwards.
  private TranslateAnimation hideBottomAnim;
  private TranslateAnimation showBottomAnim;
  private TranslateAnimation hideBarAnim;
  private TranslateAnimation showBarAnim;
  private int spineCount;
  // Whether the table of contents should be showing. onSaveInstanceState stores it so
  // onRestoreInstanceState can reopen the dialog.
  private boolean isTocShowing;
  // True when the dialog's table-of-contents tab was last selected. It is passed back to a new
  // dialog so that tab opens again.
  private boolean tocTabSelected;
  private TextView chapterTitleView;
  private TextView titleTopView;
  // The zoom factor last written into the viewport meta by injectViewport.
  private float pageScale;
  private Book book;
  private boolean isOnlineReading;

  private int fontSize;
  private List<TOCReference> tocRefs;
  // True while the bookmark ribbon and bottom bar are shown, so hide animations run only when
  // something is visible.
  private boolean barVisible;
  private SharedPreferences prefs;
  // Per-user meta folder for this issue, holding the bookmark and save point files.
  private File metaDir;
  private File issueDir;
  // issueDir/source. Chapter files and overlay audio are read from here, with chapter files named
  // by ScreenUtils.toFileName(href, "ob").
  private File sourceDir;
  // True between onPause and onResume. The phone idle callback does not resume audio while it is
  // set.
  private boolean isPaused;
  private CueThread messageThread;
  // Handler created on the main thread in onCreate. cueRunnable runs on it, so WebView calls stay
  // on the UI thread.
  private Handler uiHandler;
  // Window attributes kept for setting screenBrightness when brightness is restored.
  private WindowManager.LayoutParams windowParams;
  private float brightnessLevel;
  // Spine of the book; chapterIndex indexes it, and "page X of N" counts spine items.
  private List<SpineReference> spineRefs;
  private EpubTocDialog bookmarkDialog;
  /**
   * State tracking.
   */
  private String currentHtml;
  // The item file last loaded. Its parent folder is the base URL and is the path onPageStarted
  // uses to recognise in-book links.
  private File currentFile;
  private double scrollOffsetX;
  private double scrollOffsetY;
  String[] fontNames;
  private ImageView singlePageButton;
  private ImageView bookmarkButton;
  private ImageView bottomButton;
  // Current magazine from MagazineManager; readerHost is the same object cast to EpubDataSource.
  private ViewerState readerItem;
  /**
   * Top layout.
   */
  private RelativeLayout topLayout;
  private RelativeLayout pageLayout;
  private RelativeLayout overlayLayout;

  private TextView placeholderText;
  private TextView hiddenText;
  private TextView pageIndicator;
  private TextView titleView;
  private RelativeLayout bottomLayout;
  private RelativeLayout navLayout;
  // Starts true, so the hideToolbar call at the end of initViews hides the bars on first layout.
  private boolean toolbarVisible = true;
  // Bar heights in dp, refreshed before each item load; buildTopScript passes headerBarHeight to
  // the page script.
  private int headerBarHeight = 0;
  private int footerBarHeight = 0;
  // System brightness read in onCreate and written back in onStop when WRITE_SETTINGS is granted.
  private int originalBrightness = 0;
  private String logTag = "EPUBActivity";
  // Index of the spine item shown. reloadChapter reads this field, so callers update it before
  // calling.
  private int chapterIndex = 0;
  private String chapterTitle = "";

  // Position proportion saved in the state bundle; applyPendingPosition converts it back to a page
  // after recreation.
  private float savedProportion = 0f;
  // Position proportion taken just before a font change, turned back into a page once the reload
  // reports ready.
  private float pendingProportion = 0f;

  private boolean unusedFlagAv = false;

  // Becomes true on the first page index change and stays true.
  private boolean pageChangeSeen = false;
  private EpubBookmarkStore bookmarkStore = new EpubBookmarkStore();
  // Started in onStart and stopped in onStop, so the borrow and return requests are run on it
  // while the activity is started.
  private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
  // One-shot flags consumed by applyPendingPosition when the document is ready. The brightness
  // branch is taken first if both are set.
  private boolean pendingBrightness = false;
  private boolean pendingFont = false;
  // Callbacks the web view makes into the activity. Reaching the end or start of the loaded item
  // moves to the next or previous spine item. A ready document gets its page number, pending
  // position and theme colours, and saveDisplayBookmark stores the position and reports a page
  // view.
  private EPUBActivity.UiReadyListener pageListener = new EPUBActivity.UiReadyListener() {
    @Override
    public void onNextChapterRequested() {
      goNextPage();
    }

    @Override
    public void onPreviousChapterRequested() {
      goPreviousPage(false);
    }

    @Override
    public void onDocumentReady() {
      // The pending position is applied only now, because seekToPage needs the loaded document to
      // have a page count.
      updatePageNumberIfReady();
      applyPendingPosition();
      applyThemeColors();
    }

    @Override
    public void onTapCenter() {

    }

    @Override
    public void onPageIndexChanged(int currentPage) {
      // Only the first page change is recorded; later ones return at once.
      if (pageChangeSeen) {
        return;
      }
      pageChangeSeen = true;
    }

    @Override
    public void showBookmarkIfExists() {
      // The ribbon slides in only while the toolbar is visible and the store has a bookmark for
      // this spine item.
      if (toolbarVisible && bookmarkStore.getCurrentBookmarkPage(chapterIndex) != null) {
        showBookmarkBar();
        isTocShowing = true;
      }
    }

    @Override
    public void updateToLastPageTextView2() {
      updatePageNumber();
    }

    @Override
    public void saveDisplayBookmark() {
      // Guards the spine lookup. The page view is reported with the one-based item number even
      // when the guard skips the update.
      if (chapterIndex < spineRefs.size()) {
        bookmarkStore.updateDisplayBookmark(chapterIndex, webView.getCurrentPage(),
            spineRefs.get(chapterIndex).getResource().getTitle(),
            fontSize);
      }
      trackPageView(chapterIndex + 1);
    }

    @Override
    public void onWebViewMessage(String id) {
      // Finds the cue whose fragment equals the given element id. The index also counts cues with
      // a null fragment, so it matches the list position: for cues [a, null, c] and id c it ends
      // at 2. resetCueColors sets mediaCueIndex back to 0, so the match is assigned after that
      // call, and the next cueRunnable tick highlights from that cue.
      if (mediaCues == null) return;
      int index = 0;
      for (TrackInfo trackInfo : mediaCues) {

        if (trackInfo.getFragment() == null) {
          index++;
          continue;
        }
        if (trackInfo.getFragment().equals(id)) {
          resetCueColors();
          mediaCueIndex = index;
          mediaPlayer.seekTo((int) trackInfo.getStartMs());
          return;
        }
        index++;
      }
    }
  };
  // Position in mediaCues of the next cue cueRunnable will highlight.
  private int mediaCueIndex = 0;
  // Cue list for the loaded item. setupMediaForHref replaces it and may set it to null when the
  // chapter map has no entry.
  private List<TrackInfo> mediaCues = new ArrayList<TrackInfo>();
  // One tick per cue, rescheduled on uiHandler. Example with cues 0–1500 ms and 1500–4000 ms: tick
  // one seeks to 0, paints cue 0 red, and reposts after 1500 ms. Tick two repaints cue 0 in the
  // theme colour, paints cue 1, and reposts after 2500 ms. Tick three finds the index equal to the
  // size and moves to the next spine item.
  private Runnable cueRunnable = new Runnable() {
    @Override
    public void run() {
      // With no cue list, playback is paused instead of highlighting.
      if (mediaCues == null) {
        pauseMedia();
        return;
      }
      if (mediaCueIndex < mediaCues.size()) {
        TrackInfo rootView = mediaCues.get(mediaCueIndex);
        //Unhighlight prev
        if (mediaCueIndex > 0) {
          TrackInfo closestCue = mediaCues.get(mediaCueIndex - 1);
          // The previous cue gets the theme colour back; false tells the page script not to cache
          // this colour.
          String script = "javascript:setColorById('" + closestCue.getFragment() + "' , '" + webView.getThemeColor() + "' , false); ";
          webView.loadUrl(script);
        } else {
          // First cue: seek the player to its start
          mediaPlayer.seekTo((int) rootView.getStartMs());
        }

        // Highlight the current cue
        String newScript = "javascript:setColorById('" + rootView.getFragment() + "' , 'red' , true); ";
        // true asks the page script to cache the element's current colour through the bridge
        // before painting it red.
        webView.loadUrl(newScript);
        mediaCueIndex++;
        // The wait is the cue's own length, getEndMs minus getStartMs.
        uiHandler.postDelayed(this, rootView.getEndMs() - rootView.getStartMs());
      } else goNextPage();

    }
  };
  // Unused counter.
  private int pendingCount = 0;
  // Set by goPreviousPage. The next onSizeChanged of pageLayout or reloadOnStart seeks to the web
  // view's current page and clears it.
  private boolean isGoingBack = false;
  private boolean unusedFlagBu = false;
  // Flashes leftArrow over the touched view. It returns false so the view's click still fires.
  private View.OnTouchListener leftTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
      fadeTouchFeedback(leftArrow, view, ev);
      return false;
    }
  };
  // Same feedback using rightArrow; it is attached to the toc and bookmark buttons.
  private View.OnTouchListener rightTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
      fadeTouchFeedback(rightArrow, view, ev);
      return false;
    }
  };
  // Main-thread handler for the borrow-extend loop below.
  Handler handler = new Handler();
  // Runs while the window is attached during an online read. When a current magazine exists it
  // sends a borrow-extend request if the item has a tk code, then reposts itself after 1000 * 60 *
  // 4 = 240000 ms. A null current magazine ends the loop because nothing is reposted.
  final Runnable tkSyncRunnable = new Runnable() {
    @Override
    public void run() {
      BaseIssue baseIssue = MagazineManager.getInstance().getCurrentMagazine();

      if (baseIssue != null) {
        String tkItemCode = null;
        if (baseIssue.getInfo() instanceof UserLibraryInfo) {
          UserLibraryInfo userLibraryInfo = (UserLibraryInfo) baseIssue.getInfo();
          tkItemCode = userLibraryInfo.getTkItemCode();
        }

        if (tkItemCode != null && isOnlineReading) {
          requestUserLibraryInfo(tkItemCode);
        }

        handler.postDelayed(this, 1000 * 60 * 4);
      }
    }
  };

  // Unregisters the call-state listener with LISTEN_NONE so the telephony service stops calling
  // into this activity.
  @Override
  protected void onDestroy() {
    if (phoneStateListener != null) {
      ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
  }

  // Bookmarks are read through AppUtils as JSON. A missing file leaves the store empty.
  private void loadBookmarks() {
    byte[] content = AppUtils.readFile(new File(metaDir, BOOKMARK_FILE), true);
    if (content == null) return;
    // The bytes are decoded with the platform default charset before being handed to the store as
    // JSON.
    String jsonData = new String(content);
    bookmarkStore.initBookmark(jsonData);
  }

  // Records the current page, the item's title and the web view's default font size as the display
  // bookmark. It runs after each item load.
  private void initDisplayBookmarkState() {
    bookmarkStore.initDisplayBookmark(chapterIndex,
        webView.getCurrentPage(),
        spineRefs.get(chapterIndex).getResource().getTitle(),
        webView.getSettings()
            .getDefaultFontSize());
  }

  // The meta folder is keyed by content format, issue code and user id, so bookmarks and save
  // points are kept per user and per issue.
  private void setupDirectories(final String extractPath) {
    metaDir = FileUtils.getIssueMetaDir(ContentFormat.Epub, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId());
    issueDir = new File(extractPath);
    sourceDir = new File(issueDir, "source");
    if (!isDirInitialized) {
      isDirInitialized = true;
    }
  }

  // Shows a toast, deletes sourceDir's grandparent, deletes epInfo.ob in the meta folder, then
  // finishes. If the first delete throws, for example on a null parent, a second toast is shown
  // and the remaining steps still run.
  private void handleLoadError() {
    try {
      Toast.makeText(getApplicationContext(), "Error Data, Please try again. ", Toast.LENGTH_LONG).show();
      sourceDir.getParentFile().getParentFile().delete();

    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), "Disney Unknown data, Please try again. ", Toast.LENGTH_LONG).show();
    }

    new File(FileUtils.getIssueMetaDir(ContentFormat.Epub, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "epInfo.ob").delete();
    finish();
  }

  // Parses the "a,b,c" text written by saveSavePoint. Field 0 sets chapterIndex and
  // savedPageIndex, field 1 sets savedScrollPage, and pendingRestore is raised. For "3,3,12" that
  // gives item 3 and page 3. A missing file, unreadable content or bad number ends at chapterIndex
  // 0 with no restore.
  private void loadSavePoint() {
    File file = new File(metaDir, SAVE_POINT_FILE);
    if (file.exists()) {
      byte[] content = AppUtils.readFile(file, true);
      try {
        String rawData = new String(content);
        String[] parts = rawData.split(",");
        chapterIndex = Integer.parseInt(parts[0]);
        savedScrollPage = Integer.parseInt(parts[1]);
        savedPageIndex = Integer.parseInt(parts[0]);
        pendingRestore = true;
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    chapterIndex = 0;
  }

  // Writes chapterIndex twice and then the spine size; item 3 of 12 gives "3,3,12". loadSavePoint
  // reads the first two fields back.
  private void saveSavePoint() {
    File file = new File(metaDir, SAVE_POINT_FILE);
    String data = chapterIndex + "," + chapterIndex + "," + spineRefs.size();
    AppUtils.writeEncryptedFile(file, data.getBytes(), true);
  }

  // The save point and bookmarks are written before super.onStop. The system brightness and its
  // mode are put back to the values read in onCreate when WRITE_SETTINGS is granted.
  @Override
  protected void onStop() {
    // The request manager stops first, before the files are written.
    spiceManager.stop();
    saveSavePoint();
    saveBookmarks();
    if (new WriteSettingsPermission(this).isGranted()) {
      Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
      if (autoBrightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      } else {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      }
    }
    super.onStop();
  }

  // Writes every bookmark as one JSON array through AppUtils' encrypted writer. It is called
  // after each add or delete and in onStop.
  private void saveBookmarks() {
    File file = new File(metaDir, BOOKMARK_FILE);
    JSONArray array = new JSONArray();
    for (BookMarkEpubInfo info : bookmarkStore.getListALL()) {
      array.put(info.parseToJson());
    }

    AppUtils.writeEncryptedFile(file, array.toString().getBytes(), true);
  }

  // Order matters: the directories are set before setupLayout because the views built there load
  // item files from sourceDir. The theme is applied before the first load, and gestures are wired
  // after the views exist. Bookmarks load on every create, but the save point only on a fresh
  // start.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE blocks screenshots and recording of this window when the account does not allow
    // screen capture.
    if (!UserManager.getInstance().getSession().getAccount().getSettings().isScreenCaptureAllowed()) {

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    uiHandler = new Handler();
    windowParams = getWindow().getAttributes();
    // Registered before the checks that may finish the activity; onDestroy unregisters it.
    registerPhoneStateListener();


    try {
      // The brightness and its mode are read once here so onStop can write them back. If a setting
      // is missing, the defaults of 0 and false remain.
      originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
      if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        autoBrightness = true;
      } else {
        autoBrightness = false;
      }

    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }

    // The book comes from the MagazineManager singleton, not from the intent. With none set, the
    // screen closes at once.
    readerItem = MagazineManager.getInstance().getCurrentMagazine();
    if (readerItem == null) {
      Toast.makeText(getApplicationContext(), "Error, Please try again. ", Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    this.issueInfo = readerItem.getInfo();
    // Assumes the current magazine also implements EpubDataSource; the cast throws otherwise.
    this.readerHost = (EpubDataSource) readerItem;
    this.book = ((EpubDataSource) readerItem).getBook();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent intent = getIntent();
    // Any missing part of the book, or a missing intent, ends in handleLoadError, which finishes
    // the activity.
    if (intent == null || book == null || book.getTableOfContents() == null
        || book.getContents() == null || book.getSpine() == null ||
        book.getSpine().getSpineReferences() == null) {
      handleLoadError();
      return;
    }

    // "targetFolder" is the extracted book folder and "tk" marks an online read; without the
    // folder nothing can be loaded.
    final String extractPath = intent.getStringExtra("targetFolder");
    isOnlineReading = intent.getBooleanExtra("tk", false);
    if (extractPath == null) {
      handleLoadError();
      return;
    }
    setupDirectories(extractPath);
    setupLayout();
    checkViewingIssue();
    applyThemeFromPreferences();
    // Fling pages inside the loaded item, while the double-tap listener below handles zoom, taps
    // at the edges and toolbar toggling.
    gestureListener = new GestureDetector.OnGestureListener() {
      @Override
      public boolean onDown(MotionEvent arg0) {
        Log.d(logTag, "onDown");
        return false;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        Log.d(logTag, "onFling");
        if (toolbarVisible) {
          hideToolbar();
        }
        // Only a clearly horizontal fling pages. For vx -3000 and vy 1500, 1500 is not above 2000,
        // so it pages forward. For vx -2000 and vy 1500, 1500 is above 1000, so the fling is
        // ignored.
        float a = Math.abs(velocityX);
        float b = Math.abs(velocityY);
        Log.i("testVXY", "real velocity : x,y" + a + " , " + b);
        if (b > a - 1000) {
          return false;
        }
        webView.setScrollLocked(false);
        // A negative x velocity means the finger moved left, which turns to the next page.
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
      public void onLongPress(MotionEvent arg0) {

      }

      @Override
      public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;

      }

      @Override
      public void onShowPress(MotionEvent arg0) {

      }

      @Override
      public boolean onSingleTapUp(MotionEvent arg0) {
        // Returning true marks the tap as handled, so the touch listener's result is true and the
        // toolbar is not hidden on that up event.
        return true;
      }
    };
    gestureDetector = new GestureDetector(this, gestureListener);
    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
        // Double-tap events toggle the web view's zoom.
        webView.toggleZoom();

        return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        return false;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // During playback, the tap point is sent to elementIdFromPoint together with the view
        // size, so the script can scale it to the page and look up the tapped element.
        boolean playingMedia = mediaPlayer != null;


        if (playingMedia) {
          if (mediaPlayer.isPlaying()) {
            float x1 = e.getX();
            float y1 = e.getY();
            webView.loadUrl("javascript:elementIdFromPoint(" + x1 + " ," + y1 +
                " ," + webView.getWidth() + " , " + webView.getHeight() + "); ");
          }
        }
        ImageView nextArrow = (ImageView) findViewById(R.id.next_page_arrow);
        ImageView previousArrow = (ImageView) findViewById(R.id.previous_page_arrow);
        Log.d(logTag, "SingleTap");
        // Taps outside the middle band page inside the item: left goes back, right goes forward,
        // and the matching arrow flashes. A middle tap shows or hides the toolbar and refreshes
        // the bookmark ribbon.
        if (isEdgeTap(e.getX())) {

          if (toolbarVisible) {
            hideToolbar();
          }
          webView.setScrollLocked(false);
          webView.setReadAloudEnabled(true);
          if (e.getX() < webView.getLeftPortion()) {
            previousArrow.startAnimation(AnimationUtils.loadAnimation(DisneyActivity.this, R.anim.tap_flash));
            webView.scrollToPreviousPage();
          } else if (e.getX() > webView.getRightPortion()) {
            nextArrow.startAnimation(AnimationUtils.loadAnimation(DisneyActivity.this, R.anim.tap_flash));
            webView.snapToPageStart();
          }

        } else {
          if (!toolbarVisible) {
            updatePageNumberIfReady();
            showToolbar();
            refreshBookmarkIndicator();
          } else {
            hideToolbar();
            refreshBookmarkIndicator();
          }
        }
        return false;
      }
    });
    // The save point is restored only when the launch intent marks a fresh start; otherwise
    // chapterIndex stays at its current value.
    final boolean justStart = intent.getBooleanExtra(JUST_START_KEY, false);
    loadBookmarks();
    if (justStart) {
      loadSavePoint();
      intent.removeExtra("isJuststart");
    }
    // Only items from the user library get their last-read time stamped in the local database.
    if (issueInfo instanceof UserLibraryInfo) {
      OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), AppSession.getInstance().getStorage().getUserId()).updateReadedUserLibraryInfo(String.valueOf(((UserLibraryInfo) issueInfo).getIssueCode()),
          ScreenUtils.getCurrentTimeStamp());
    }

    trackBookOpen();
  }

  // Pauses audio when a call rings, after remembering whether it was playing. When the call ends
  // it resumes, unless the activity is paused or audio was not playing. The listener is stored in
  // the field as it is registered.
  private void registerPhoneStateListener() {
    final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
          if (mediaPlayer != null) {
            wasPlayingBeforePause = mediaPlayer.isPlaying();
          }
          pauseMedia();
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
          if (isPaused) return;
          if (wasPlayingBeforePause) {
            playMedia();
          }
        }
      }
    }, PhoneStateListener.LISTEN_CALL_STATE);
  }

  // Copies the saved theme into the shared EPUB configuration. An unknown theme code leaves the
  // configuration as it was.
  private void applyThemeFromPreferences() {
    final int currentTheme = ReadingPreferences.getValue(this,
        ReadingPreferences.PrefIntValue.THEME_NORMAL,
        ReadingPreferences.PrefKey.KEY_THEME);
    if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NORMAL.getCode()) {
      EpubConfiguation.getInstant().setToDefaultMode();
    } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
      EpubConfiguation.getInstant().setToNightMode();
    } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
      EpubConfiguation.getInstant().setToSepiaMode();
    }
  }

  // Also hides the ribbon and bottom bar when they show. The control, nav and bottom layouts are
  // made unclickable until showToolbar makes them clickable again.
  private void hideToolbar() {
    if (barVisible) {
      hideBottomBar();
      hideBookmarkBar();
    }
    topLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
    topLayout.setVisibility(View.INVISIBLE);
    controlLayout.setClickable(false);
    navLayout.setClickable(false);
    bottomLayout.setClickable(false);
    toolbarVisible = false;
  }

  // Shows the ribbon and bottom bar when the store has a bookmark for this item. Otherwise it
  // hides them only when they are showing, so the hide animation is not replayed.
  public void refreshBookmarkIndicator() {
    if (bookmarkStore.getCurrentBookmarkPage(chapterIndex) != null) {
      showBottomBar();
      showBookmarkBar();
    } else {
      if (barVisible) {
        hideBottomBar();
        hideBookmarkBar();
      }
    }
  }

  private void showToolbar() {
    // The indicator is refreshed before the slide-in so it never shows a stale item number.
    pageIndicator.setText("page " + (chapterIndex + 1) + " of " + spineRefs.size());
    topLayout.setVisibility(View.VISIBLE);
    controlLayout.setClickable(true);
    navLayout.setClickable(true);
    bottomLayout.setClickable(true);
    topLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
    toolbarVisible = true;
  }

  private void checkViewingIssue() {
    prefs.getString(KEY_VIEWING_ISSUE_CODE, "").equals("");
  }

  // True for x left of the web view's left portion or right of its right portion; anything between
  // counts as a middle tap.
  private boolean isEdgeTap(final float touchX) {
    if (touchX < webView.getLeftPortion()) {
      return true;
    }

    return touchX > webView.getRightPortion();
  }

  public void setLabelText(String url) {
    new TextView(this).setText(url);
  }

  // Loads spineRefs[chapterIndex] into the web view. The href maps to a file in sourceDir, and a
  // failed read ends the screen. The body is wrapped in #divbodycontent and two scripts go into
  // head. The viewport size is read or injected, a zoom factor and offset are worked out from the
  // orientation, and the base style and initial-scale are written before loading. An out-of-range
  // index gives an empty href.
  private void loadChapter() {
    book.getTableOfContents();

    tocRefs = book.getTableOfContents().getTocReferences();
    spineRefs = book.getSpine().getSpineReferences();
    String pageName = "";
    if (spineRefs != null && spineRefs.size() > chapterIndex) {
      pageName = spineRefs.get(chapterIndex).getResource().getHref();
    }

    final String storedName = ScreenUtils.toFileName(pageName, "ob");
    // Bar heights are read from the views as they are now; before layout both are 0.
    headerBarHeight = ScreenUtils.pxToDp(navLayout.getHeight(), this);
    footerBarHeight = ScreenUtils.pxToDp(bottomLayout.getHeight(), this);

    final File inputFile = new File(sourceDir, storedName);

    final byte[] rawContent = AppUtils.readFile(inputFile, false);
    if (rawContent == null) {
      handleLoadError();
      finish();
      return;
    }
    final String initialMarkup = new String(rawContent);

    spineCount = spineRefs.size();


    final String headScript = buildHeadScript();

    String markupStep1 = wrapBodyContent(initialMarkup, "");
    // insertIntoHead puts text right after <head>, so the bottom script added next ends up ahead
    // of the head script.
    String markupStep2 = insertIntoHead(markupStep1, headScript);
    String finalContent = insertIntoHead(markupStep2, buildBottomScript());

    initialMarkup.replace("<image", "<img ").replace("<img", "<img  style=\"max-width : 100% ; max-height:100%; \" ")
        .replace("</image>", "</img>").replace("xlink:href=", "src=");

    float scale = getResources().getDisplayMetrics().density;
    // Viewport sizes from the page's content= meta are in CSS pixels and are multiplied by the
    // display density; 600 at density 2 becomes 1200.
    int contentWidth = (int) (parseContentWidth(finalContent) * scale);
    int contentHeight = (int) (parseContentHeight(finalContent) * scale);
    float widthRatio;
    int verticalOffset;
    // Width 0 means no content= meta was found; a default viewport meta is added and both sizes
    // are parsed again.
    if (contentWidth == 0) {
      finalContent = injectViewportMeta(finalContent);
      contentWidth = (int) (parseContentWidth(finalContent) * scale);
      contentHeight = (int) (parseContentHeight(finalContent) * scale);
    }

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // In landscape, the factor is StorageManager.maxRetries divided by the scaled content width,
      // and no vertical offset is used.
      widthRatio = (float) StorageManager.maxRetries / contentWidth;
      verticalOffset = 0;
    } else {
      float scaleRatio1 = (float) StorageManager.timeoutSeconds / contentWidth;
      float scaleRatio2 = StorageManager.batchSize / (float) contentHeight;

      // Portrait takes the smaller ratio so the page fits both ways. With example values: content
      // 1200×1600 and constants 600 and 1000 give ratios 0.5 and 0.625, so 0.5 is used. The scaled
      // height is 800, the gap is 200, half of it is 100, and the offset is 100 × 0.5 = 50.
      if (scaleRatio1 < scaleRatio2) {
        widthRatio = scaleRatio1;
      } else {
        widthRatio = scaleRatio2;
      }
      final int newContentHeight = (int) ((float) contentHeight * widthRatio);
      final int heightDelta;
      // The gap is taken as a positive difference whichever of the two heights is larger.
      if (StorageManager.batchSize > newContentHeight) {
        heightDelta = StorageManager.batchSize - newContentHeight;
      } else {
        heightDelta = newContentHeight - StorageManager.batchSize;
      }
      final int verticalPaddingEstimate = heightDelta / 2;
      verticalOffset = (int) (verticalPaddingEstimate * widthRatio);
    }

    finalContent = injectBaseStyle(finalContent, verticalOffset);
    finalContent = injectViewport(finalContent, widthRatio);

    // Cover pages get full-width images; reloadChapter checks only "coverpage".
    if (finalContent.contains("coverpage") || finalContent.contains("cover-image")) {
      finalContent = finalContent.replace("<img", "<img width=\"100%\"");
    }
    currentHtml = finalContent;
    currentFile = inputFile;
    // Media is set up before the load so the cue list is ready when onPageFinished starts cue
    // sync.
    setupMediaForHref(pageName);
    // The base URL is the item's own folder, so relative images, styles and ../ script paths
    // resolve against it.
    webView.loadDataWithBaseURL("file://" + currentFile.getParent() + "/",
        finalContent, "text/html", "utf-8", null);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    initDisplayBookmarkState();
  }

  // Reads the number after "width=" in the first content= attribute, up to the next comma. For
  // content="width=600, height=800" that is "600". If that text is longer than 5 characters, as
  // when no comma follows before the quote, it reads to the next quote instead. Non-numeric text
  // makes Integer.parseInt throw, and 0 comes back only when there is no content= at all.
  private int parseContentWidth(String html) {
    int idx = html.indexOf("content=");
    if (idx == -1) return 0;

    String keyword = "width=";
    int widthIdx = html.indexOf(keyword, idx);

    int start = keyword.length() + widthIdx;
    int end = html.indexOf(",", start);

    String rawWidth = html.substring(start, end);

    if (rawWidth.length() > 5) {
      int end2 = html.indexOf("\"", widthIdx + keyword.length());
      rawWidth = html.substring(start, end2);
    }

    return Integer.parseInt(rawWidth);
  }

  // Reads after "height=" up to the next quote, or to the next comma when no quote follows.
  // content="width=600, height=800" gives 800.
  private int parseContentHeight(String html) {
    int idx = html.indexOf("content=");
    if (idx == -1) return 0;

    String keyword = "height=";
    int heightIdx = html.indexOf(keyword, idx);
    int quoteIndex = html.indexOf("\"", heightIdx + keyword.length());
    int start = heightIdx + keyword.length();

    int end;
    if (quoteIndex != -1) {
      end = quoteIndex;
    } else {
      end = html.indexOf(",", heightIdx + keyword.length());
    }

    String rawHeight = html.substring(start, end);
    return Integer.parseInt(rawHeight);
  }

  // Stores the factor in pageScale and puts " initial-scale=<factor>," right after the opening
  // quote of content= in the first self-closed <meta .../> tag. With 0.5, content="width=600,
  // height=800" becomes content=" initial-scale=0.5,width=600, height=800". The +1 steps over that
  // quote, and replace rewrites each identical copy of the tag.
  private String injectViewport(final String input, final float zoomFactor) {
    this.pageScale = zoomFactor;
    String output = "";
    int idx = input.indexOf("<meta");
    int idx2 = input.indexOf("/>", idx);
    String frag = input.substring(idx, idx2 + "/>".length());
    String keyword = "content=";
    int idx3 = frag.indexOf(keyword) + keyword.length() + 1;
    String newFrag = frag.substring(0, idx3) + " initial-scale=" + zoomFactor + "," + frag.substring(idx3);
    output = input.replace(frag, newFrag);

    return output;
  }

  // Adds a viewport meta built from StorageManager.timeoutSeconds and batchSize before each
  // </head>, giving the parsers a width and height to read.
  private String injectViewportMeta(final String input) {
    int idx = input.indexOf("</head>");
    String outer = "<meta name=\"viewport\" content=\"width=" + StorageManager.timeoutSeconds + ", height=" + StorageManager.batchSize + "\" />";
    return input.replace("</head>", outer + "</head>");
  }

  // Wraps the body's content in a div with id divbodycontent. The bottom script measures that div
  // to centre the page. For example, <body class="x">t</body> becomes <body  class="x"><div id
  // ="divbodycontent">t</div></body>. The HTML must contain "<body", or the substring call throws.
  private String wrapBodyContent(String html, String style) {
    html = html.replace("<body", "<body " + style);
    String openTag = findBodyOpenTag(html);
    return new String(html).replace(openTag, openTag + "<div id =\"divbodycontent\">")
        .replace("</body>", "</div>" + "</body>");
  }

  // Returns the text from "<body" through its first ">", including attributes.
  private String findBodyOpenTag(String html) {
    int idx = html.indexOf("<body");
    int idx2 = html.indexOf(">", idx);
    idx2++;
    return html.substring(idx, idx2);
  }

  private String findBodyCloseTag(String html) {
    int idx = html.indexOf("</body");
    int idx2 = html.indexOf(">", idx);
    idx2++;
    return html.substring(idx, idx2);
  }

  // Preferences load first because the web view's single-page mode is read from them. The click
  // listener toggles play and pause from any of the three media views and does nothing before a
  // player exists. The web view clients route in-book links and start cue sync after each load.
  // The toolbar views are found before the closing hideToolbar call, which uses them.
  private void initViews() {
    prefs = getSharedPreferences(PREFS_NAME, 0);

    hiddenText = new TextView(this);
    hiddenText.setTextColor(Color.WHITE);

    playButtonTop = (ImageView) findViewById(R.id.media_toggle_top);
    playIcon = (ImageView) findViewById(R.id.media_toggle_icon);
    playButton = (ImageView) findViewById(R.id.media_toggle_button);

    // The play controls start visible for media-overlay books; setupMediaForHref then hides them
    // for items without cues.
    if (readerHost.getPacker().getEpubInfo().isMediaOverLay()) {
      setMediaControlsVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) pauseMedia();
        else playMedia();
      }
    };

    playIcon.setOnClickListener(clickListener);
    playButtonTop.setOnClickListener(clickListener);
    playButton.setOnClickListener(clickListener);
    webContainer = (LinearLayout) findViewById(R.id.web_container);
    webContainer.setOrientation(LinearLayout.VERTICAL);
    webContainer.setBackgroundColor(0xFFF0E6D0);
    webView = (ObEpubDisneyWebView) webContainer.findViewById(R.id.epub_web_view);
    webView.setSinglePageMode(prefs.getBoolean(KEY_LOCK_SINGLE_PAGE, false));
    webView.setPageListener(pageListener);
    webView.setLongClickable(true);
    WebChromeClient mWebChromeClient = new WebChromeClient();
    webView.setWebChromeClient(mWebChromeClient);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
      }

      @Override
      public void onPageStarted(WebView view, String urlPath, Bitmap favicon) {

        // A load inside the item's folder is an in-book link. Its file name is matched against
        // spine hrefs and shown through goToChapter. Names without a spine match are left alone,
        // and super is not called for this path.
        if (urlPath.contains(currentFile.getParent())) {


          File file = new File(urlPath);
          String fileName = file.getName();
          int chapterIndex = findChapterIndex(fileName);

          if (chapterIndex > -1) {

            goToChapter(chapterIndex);
          }
        } else {
          super.onPageStarted(view, urlPath, favicon);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        // After each load the edge flag is cleared, and page settling is posted so it runs after
        // the new layout. Cue sync starts only for media-overlay books whose audio is not paused.
        pageLoadCount++;
        webView.clearEdgeFlag();
        webView.post(new Runnable() {
          @Override
          public void run() {
            webView.settlePageAfterScroll();
          }
        });

        if (!readerHost.getPacker().getEpubInfo().isMediaOverLay()) {
          return;
        } else if (isMediaPaused) {
          return;
        }
        startCueSync();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links claimed by ScreenUtils.LinkHandler do not navigate the web view.
        if (ScreenUtils.LinkHandler.handleUrl(DisneyActivity.this, url)) return true;

        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    setTouchEnabled(true);
    webView.setHorizontalScrollBarEnabled(true);
    webView.setVerticalScrollBarEnabled(false);

    webView.pageDown(false);
    webView.pageUp(false);


    WebSettings settings = webView.getSettings();
    settings.setUseWideViewPort(true);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setAllowContentAccess(true);
    settings.setAllowFileAccess(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setDomStorageEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    // The starting font size is the web view's default, before any restored value.
    fontSize = webView.getSettings().getDefaultFontSize();
    topLayout = (RelativeLayout) findViewById(R.id.top_layout);
    bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
    navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
    controlLayout = (LinearLayout) findViewById(R.id.control_layout);

    if (toolbarVisible) {
      hideToolbar();
    }
  }

  // Resets to the first cue and removes any queued tick so only one chain runs, then runs the
  // first tick at once.
  private void startCueSync() {
    mediaCueIndex = 0;
    uiHandler.removeCallbacks(cueRunnable);
    cueRunnable.run();
  }

  private void stopCueSync() {
    uiHandler.removeCallbacks(cueRunnable);
    resetCueColors();
  }

  // Repaints every cue element in the theme colour and sets mediaCueIndex back to 0, including
  // when the list is null.
  private void resetCueColors() {
    mediaCueIndex = 0;
    if (mediaCues == null) return;
    for (TrackInfo trackInfo : mediaCues) {
      String resetScript = "javascript:setColorById('" + trackInfo.getFragment() + "' , '" + webView.getThemeColor() + "' , false); ";
      webView.loadUrl(resetScript);
    }
  }

  // With touch enabled, events go to the gesture detector and drive the scroll lock. With it
  // disabled, every touch is consumed and nothing reaches the web view.
  public void setTouchEnabled(boolean enabled) {
    if (enabled) {
      webView.setOnTouchListener(new View.OnTouchListener() {

        float startX = 0;
        float endX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // While the web view reports it is at a page edge, touches are consumed before the
          // gesture detector sees them.
          if (webView.atPageEdge) return true;

          boolean result = gestureDetector.onTouchEvent(event);
          switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
              // A touch-down stores the display bookmark, which also reports a page view, and
              // locks scrolling until the finger lifts.
              pageListener.saveDisplayBookmark();
              webView.setScrollLocked(true);
              startX = event.getX();
              Log.i(logTag + "onAction Down", "" + startX);

              break;
            case MotionEvent.ACTION_MOVE:
              break;
            // No break here: an up event also runs the cancel steps. Either way, if the detector
            // did not handle the gesture, a visible toolbar is hidden.
            case MotionEvent.ACTION_UP:
              endX = event.getX();

              Log.i(logTag + "onAction Up", "" + endX);
              webView.setScrollLocked(false);
            case MotionEvent.ACTION_CANCEL:
              endX = event.getX();
              if (result == false) {
                if (toolbarVisible) {
                  hideToolbar();
                }
              }
            default:
              break;
          }

          // Returning false lets the web view handle the touch too, so its scrolling and zoom
          // still work.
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


  // Flips single-page mode and swaps the button image. The item is reloaded only when
  // ScreenUtils.isOnline is false. The new state is committed to preferences, so initViews reads
  // it on the next create.
  private void toggleSinglePageMode() {
    boolean isEnable = webView.isSinglePageMode();
    webView.syncPageFromScroll();
    if (isEnable) {
      webView.setSinglePageMode(!isEnable);
      singlePageButton.setImageResource(R.drawable.single_page_off);
      if (!ScreenUtils.isOnline(DisneyActivity.this)) {
        webView.syncPageFromScroll();

        reloadChapter(chapterIndex, chapterIndex);
      }
    } else {
      webView.setSinglePageMode(!isEnable);
      singlePageButton.setImageResource(R.drawable.single_page_on);
      if (!ScreenUtils.isOnline(DisneyActivity.this)) {
        webView.syncPageFromScroll();

        reloadChapter(chapterIndex, chapterIndex);
      }
    }
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(KEY_LOCK_SINGLE_PAGE, !isEnable);
    edit.commit();
  }

  // initViews runs before setupControls because setupControls adds views to topLayout, which
  // initViews looks up.
  private void setupLayout() {
    setContentView(R.layout.activity_disney);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    initViews();
    headerTitleView = (TextView) findViewById(R.id.header_title_text);
    pageNumberView = (TextView) findViewById(R.id.page_number_text);
    chapterTitleView = (TextView) findViewById(R.id.chapter_title_text);
    setupControls();
  }

  // Builds a fresh table-of-contents dialog styled for the saved theme, and sets the matching
  // configuration mode. It returns null when the web view, spine, current item, its title or the
  // book is missing. Choosing an entry in another item updates the titles and reloads before
  // seeking. A bookmark selection restores through the web view, and deleting a bookmark saves the
  // file at once.
  private Dialog createTocDialog(int id) {
    switch (id) {
      case DIALOG_TOC: {
        final int currentTheme = ReadingPreferences.getValue(this,
            ReadingPreferences.PrefIntValue.THEME_NORMAL,
            ReadingPreferences.PrefKey.KEY_THEME);
        int themeId = 0;
        if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NORMAL.getCode()) {
          themeId = R.style.toc_dialog_normal;
          EpubConfiguation.getInstant().setToDefaultMode();
        } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
          themeId = R.style.toc_dialog_night;
          EpubConfiguation.getInstant().setToNightMode();
        } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
          themeId = R.style.toc_dialog_sepia;
          EpubConfiguation.getInstant().setToSepiaMode();
        }
        if (webView != null && spineRefs != null && spineRefs.get(chapterIndex) != null &&
            spineRefs.get(chapterIndex).getResource() != null && spineRefs.get(chapterIndex).getResource().getTitle() != null
            && book != null) {
          bookmarkDialog = new EpubTocDialog(this,
              webView.getCurrentPage(),
              webView.getSettings().getDefaultFontSize(),
              spineRefs.get(chapterIndex).getResource().getTitle(),
              book, bookmarkStore.getListALL(),
              themeId, new TableOfContentsDialog.TocActionListener() {
            @Override
            public void onTocEntrySelected(int selectedChapterIndex, int selectedPageIndex) {
              boolean chapterChanged = false;

              // A jump within the same item seeks without reloading; the flag tells seekToPage
              // whether a new document is loading.
              if (chapterIndex != selectedChapterIndex) {
                int oldChapterIndex = chapterIndex;
                chapterIndex = selectedChapterIndex;
                updateTitleViews();
                reloadChapter(oldChapterIndex, selectedChapterIndex);
                chapterChanged = true;
              }

              webView.seekToPage(selectedPageIndex, chapterChanged);
            }

            @Override
            public void onBookmarkSelected(BookMarkEpubInfo info) {
              boolean chapterChanged = false;
              int selectedChapterIndex = info.getChapter();
              if (chapterIndex != selectedChapterIndex) {
                int old = chapterIndex;
                chapterIndex = selectedChapterIndex;
                reloadChapter(old, chapterIndex);
                chapterChanged = true;
              }
              webView.restoreBookmark(info, chapterChanged);
            }

            @Override
            public void onBookmarkDeleted(BookMarkEpubInfo info) {
              bookmarkStore.removeBookmark(info);
              saveBookmarks();
            }

            @Override
            public void onModeChanged(int mode) {
              if (mode == R.id.tab_toc) tocTabSelected = true;
              else tocTabSelected = false;
            }
          }, tocTabSelected);
          // Dismissing clears the dialog field and both TOC flags, so a later state save does not
          // reopen it.
          bookmarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              DialogUtils.dismissDialog(DisneyActivity.this, bookmarkDialog);
              bookmarkDialog = null;
              isTocShowing = false;
              tocTabSelected = false;
            }
          });
          return bookmarkDialog;
        }
        return null;
      }
    }
    return null;
  }

  // Sets chapterIndex before reloadChapter, which reads the field, and refreshes the titles first.
  private void goToChapter(int chapterIndex) {
    int oldIndex = this.chapterIndex;
    this.chapterIndex = chapterIndex;
    updateTitleViews();
    reloadChapter(oldIndex, chapterIndex);
  }

  // A linear search over spine hrefs that returns the first exact match, or -1. A file name
  // matches only an href with no folder part.
  private int findChapterIndex(final String fileName) {
    for (int i = 0; i < spineRefs.size(); i++) {
      if (spineRefs.get(i).getResource().getHref().equals(fileName)) {
        return i;
      }
    }
    return -1;
  }

  // Outside the spine range, the previous title is kept and shown again.
  private void updateTitleViews() {
    if (chapterIndex < spineRefs.size()) {
      chapterTitle = spineRefs.get(chapterIndex).getResource().getTitle();
    }

    chapterTitleView.setText(chapterTitle);
    titleTopView.setText(chapterTitle);
  }

  // Dialog path used through the activity's showDialog mechanism. It builds the same dialog as
  // createTocDialog, but its TOC handler sets chapterTitle directly instead of calling
  // updateTitleViews.
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_TOC: {
        final int currentTheme = ReadingPreferences.getValue(DisneyActivity.this,
            ReadingPreferences.PrefIntValue.THEME_NORMAL,
            ReadingPreferences.PrefKey.KEY_THEME);
        int themeId = 0;
        if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NORMAL.getCode()) {
          themeId = R.style.toc_dialog_normal;
          EpubConfiguation.getInstant().setToDefaultMode();
        } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
          themeId = R.style.toc_dialog_night;
          EpubConfiguation.getInstant().setToNightMode();
        } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
          themeId = R.style.toc_dialog_sepia;
          EpubConfiguation.getInstant().setToSepiaMode();
        }
        bookmarkDialog = new EpubTocDialog(this, webView.getCurrentPage(),
            webView.getSettings().getDefaultFontSize(),
            spineRefs.get(chapterIndex).getResource().getTitle(), book, bookmarkStore.getListALL(),
            themeId,
            new TableOfContentsDialog.TocActionListener() {

              @Override
              public void onTocEntrySelected(int selectedChapterIndex, int selectedPageIndex) {
                boolean chapterChanged = false;
                if (chapterIndex != selectedChapterIndex) {
                  int oldChapterIndex = chapterIndex;
                  chapterIndex = selectedChapterIndex;
                  chapterTitle = spineRefs.get(selectedChapterIndex).getResource().getTitle();
                  reloadChapter(oldChapterIndex, selectedChapterIndex);
                  chapterChanged = true;
                }
                webView.seekToPage(selectedPageIndex, chapterChanged);

              }

              @Override
              public void onBookmarkSelected(BookMarkEpubInfo info) {
                boolean chapterChanged = false;
                int selectedChapterIndex = info.getChapter();
                if (chapterIndex != selectedChapterIndex) {
                  int old = chapterIndex;
                  chapterIndex = selectedChapterIndex;
                  reloadChapter(old, chapterIndex);
                  chapterChanged = true;
                }
                webView.restoreBookmark(info, chapterChanged);
              }

              @Override
              public void onBookmarkDeleted(BookMarkEpubInfo info) {
                bookmarkStore.removeBookmark(info);
                saveBookmarks();

              }

              @Override
              public void onModeChanged(int mode) {
                if (mode == R.id.tab_toc) tocTabSelected = true;
                else tocTabSelected = false;
              }
            }, tocTabSelected);
        bookmarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface arg0) {
            DialogUtils.dismissDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
            bookmarkDialog = null;
          }
        });
        return bookmarkDialog;
      }


      default:

    }
    return super.onCreateDialog(id);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Records whether the dialog was on screen, so the bundle written below can reopen it after
    // recreation.
    if (bookmarkDialog != null) {
      if (bookmarkDialog.isShowing()) {
        isTocShowing = true;
      }
    }
    if (createTocDialog(DIALOG_TOC) != null) {
      DialogUtils.dismissDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
    }
    super.onSaveInstanceState(outState);
    writeStateToBundle(outState);

  }

  // Saves the item index, font size, page proportion, font family, current system brightness and
  // dialog flags. The proportion comes from ScreenUtils.getProportion on the web view's page index
  // and current page.
  private Bundle writeStateToBundle(Bundle outState) {
    try {
      savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }

    outState.putInt(KEY_CURRENT_CHAPTER, chapterIndex);
    outState.putInt(KEY_FONT_SIZE, webView.getSettings().getDefaultFontSize());
    outState.putFloat(KEY_PAGE_PROPORTION,
        ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage()));
    outState.putString(KEY_FONT_FAMILY, fontFamily);
    outState.putInt(KEY_BRIGHTNESS, savedBrightness);
    outState.putBoolean(KEY_CURRENT_TOC, isTocShowing);
    outState.putBoolean(KEY_CURRENT_TAB_TOC, tocTabSelected);
    return outState;
  }

  @Override
  protected void onResume() {
    super.onResume();
    isPaused = false;
    // Resumes audio that was playing at the last pause or incoming call.
    if (wasPlayingBeforePause) playMedia();
  }

  // Restores the saved fields and raises pendingBrightness, so the next ready document restores
  // brightness and the proportional page. If the TOC was showing, the spine lists are refreshed
  // from the book and the dialog is reopened.
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    chapterIndex = savedInstanceState.getInt(KEY_CURRENT_CHAPTER);
    fontSize = savedInstanceState.getInt(KEY_FONT_SIZE);
    savedProportion = savedInstanceState.getFloat(KEY_PAGE_PROPORTION);
    fontFamily = savedInstanceState.getString(KEY_FONT_FAMILY);
    pendingBrightness = true;
    savedBrightness = savedInstanceState.getInt(KEY_BRIGHTNESS);
    isTocShowing = savedInstanceState.getBoolean(KEY_CURRENT_TOC);
    tocTabSelected = savedInstanceState.getBoolean(KEY_CURRENT_TAB_TOC);
    webView.getSettings().setDefaultFontSize(fontSize);

    if (isTocShowing) {
      if (book != null) {
        tocRefs = book.getTableOfContents().getTocReferences();
        spineRefs = book.getSpine().getSpineReferences();
      }
      DialogUtils.showDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
    }

  }

  // Builds code-made buttons and overlays inside topLayout. The key piece is pageLayout: each time
  // its height changes to a positive value it reloads the current item and consumes pending
  // restore or go-back seeks. Touch-feedback arrows are sized from the single_page_off drawable's
  // own size and start fully transparent.
  private void setupControls() {
    setupToolbarButtons();
    setupImageButtons();
    pageIndicator = (TextView) findViewById(R.id.page_indicator_text);
    titleView = (AutoResizeTextView) findViewById(R.id.book_title_text);
    titleTopView = (AutoResizeTextView) findViewById(R.id.chapter_title_top_text);


    singlePageButton = new ImageButton(this);
    singlePageButton.setBackgroundColor(Color.TRANSPARENT);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPurgeable = true;

    ImageButton tocButton = new ImageButton(this);
    tocButton.setImageResource(R.drawable.ic_toc);
    tocButton.setBackgroundColor(Color.TRANSPARENT);
    bookmarkButton = new ImageButton(this);
    bookmarkButton.setImageResource(R.drawable.ic_bookmark);
    bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
    bottomButton = new ImageButton(this);
    bottomButton.setImageResource(R.drawable.bookmark_ribbon);
    bottomButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    bottomButton.setPadding(bottomButton.getPaddingLeft(), 0, bottomButton.getPaddingRight(), 0);
    bottomButton.setBackgroundColor(Color.TRANSPARENT);
    placeholderText = new TextView(this);
    placeholderText.setText("Steve Job");
    placeholderText.setTextColor(Color.WHITE);
    placeholderText.setGravity(Gravity.CENTER);
    pageLayout = new RelativeLayout(this) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-height layout passes are skipped; any positive resize, such as a rotation, reloads
        // the item.
        if (h > 0) {
          loadChapter();
          if (pendingRestore) {
            webView.seekToPage(savedScrollPage, true);
            pendingRestore = false;
          }
          if (isGoingBack) {

            webView.seekToPage(webView.getCurrentPage(), true);
            isGoingBack = false;
          }
          titleView.setText(book.getTitle());
          pageNumberView.setText(book.getTitle());
          updateTitleViews();
        }
      }
    };
    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tocButton.setLayoutParams(layoutParams1);
    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
    bookmarkButton.setLayoutParams(layoutParams2);
    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
    placeholderText.setLayoutParams(layoutParams3);
    RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    pageLayout.setLayoutParams(layoutParams4);
    topLayout.addView(pageLayout);
    overlayLayout = new RelativeLayout(this);
    RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    singlePageButton.setLayoutParams(layoutParams6);
    RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
    hiddenText.setLayoutParams(layoutParams7);
    RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


    topLayout.addView(overlayLayout);
    singlePageButton.setOnTouchListener(leftTouchListener);
    tocButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtils.showDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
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
        toggleSinglePageMode();
      }
    });
    // The code-made single-page button stays hidden; the layout's own single_page_button handles
    // toggling.
    singlePageButton.setVisibility(View.INVISIBLE);

    Drawable myDrawable = getResources().getDrawable(R.drawable.single_page_off);

    if (leftArrow == null) {
      leftArrow = new ImageView(getApplicationContext());
      leftArrow.setLayoutParams(new RelativeLayout.LayoutParams(myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight()));
      leftArrow.setImageDrawable(getResources().getDrawable(R.drawable.tap_highlight));
      leftArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // ImageView.setAlpha(int) uses 0–255, so 0 makes the overlay fully transparent until
      // fadeTouchFeedback sets 255.
      leftArrow.setAlpha(0);
      overlayLayout.addView(leftArrow);
    }
    if (rightArrow == null) {
      rightArrow = new ImageView(getApplicationContext());
      rightArrow.setLayoutParams(new RelativeLayout.LayoutParams(myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight()));
      rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.tap_highlight));
      rightArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      rightArrow.setAlpha(0);
      pageLayout.addView(rightArrow);
    }


    bookmarkButton.setOnTouchListener(rightTouchListener);
    tocButton.setOnTouchListener(rightTouchListener);

    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // A negative top margin equal to the ribbon's height would place a view just above its parent.
    layoutParams.topMargin = -getResources().getDrawable(R.drawable.bookmark_ribbon).getIntrinsicHeight();
  }

  // Called when a document is ready. It sets the theme icon and header text colours from the saved
  // theme: white text for night, black for normal and sepia.
  private void applyThemeColors() {
    currentTheme = ReadingPreferences.getValue(DisneyActivity.this,
        ReadingPreferences.PrefIntValue.THEME_NORMAL,
        ReadingPreferences.PrefKey.KEY_THEME);

    if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NORMAL.getCode()) {
      themeIcon.setImageResource(R.drawable.ic_theme_normal);
      headerTitleView.setTextColor(Color.BLACK);
      pageNumberView.setTextColor(Color.BLACK);
      chapterTitleView.setTextColor(Color.BLACK);
    } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
      themeIcon.setImageResource(R.drawable.ic_theme_night);
      headerTitleView.setTextColor(Color.WHITE);
      pageNumberView.setTextColor(Color.WHITE);
      chapterTitleView.setTextColor(Color.WHITE);
    } else if (currentTheme == ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
      themeIcon.setImageResource(R.drawable.ic_theme_sepia);
      headerTitleView.setTextColor(Color.BLACK);
      pageNumberView.setTextColor(Color.BLACK);
      chapterTitleView.setTextColor(Color.BLACK);
    }
  }

  // One listener serves both layout buttons, telling them apart by view id: bookmark_button
  // toggles a bookmark and toc_button opens the table of contents.
  private void setupImageButtons() {
    final ImageView backButton, forwardButton;
    backButton = (ImageView) findViewById(R.id.toc_button);
    forwardButton = (ImageView) findViewById(R.id.bookmark_button);
    bookmarkBar = (ImageView) findViewById(R.id.bookmark_ribbon);
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (view.getId() == forwardButton.getId()) {
          toggleBookmark();
        } else if (view.getId() == backButton.getId()) {
          DialogUtils.showDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
        }
      }
    };
    backButton.setOnClickListener(listener);
    forwardButton.setOnClickListener(listener);
    forwardButton.setOnTouchListener(rightTouchListener);
  }

  // The animation is built once from the ribbon's height at first use. fillAfter keeps the ribbon
  // at its end position after the slide.
  private void showBookmarkBar() {
    if (showBarAnim == null) {
      showBarAnim = new TranslateAnimation(0, 0, -bookmarkBar.getHeight(), 0);
      showBarAnim.setDuration(250);
      showBarAnim.setFillAfter(true);
    }
    bookmarkBar.setVisibility(View.VISIBLE);
    bookmarkBar.startAnimation(showBarAnim);
    barVisible = true;
  }

  private void hideBookmarkBar() {
    if (hideBarAnim == null) {
      hideBarAnim = new TranslateAnimation(0, 0, 0, -bookmarkBar.getHeight());
      hideBarAnim.setDuration(250);
      hideBarAnim.setFillAfter(true);
    }
    bookmarkBar.setVisibility(View.INVISIBLE);
    bookmarkBar.startAnimation(hideBarAnim);
    barVisible = false;
  }

  // Each menu button darkens topLayout with #33000000 before opening its panel, and
  // updateListener's onReload makes it transparent again.
  private void setupToolbarButtons() {
    final ReloadListener updateListener = new ReloadListener() {
      @Override
      public void onReload() {
        topLayout.setBackgroundColor(Color.TRANSPARENT);

      }
    };

    themeIcon = (ImageView) findViewById(R.id.theme_button);
    final ReaderOptionsPanel optionsPanel = new ReaderOptionsPanel(this);
    // onOpen applies the normal theme, onClose sepia and onRefresh night, each only when it
    // differs from the saved one. The steps are: set the header colours, save the theme, sync the
    // page from scroll, write the save point, raise pendingRestore, update the configuration,
    // dismiss the dialog, set the icon and reload the item.
    final ReaderActionListener optionsListener = new ReaderActionListener() {

      @Override
      public void onOpen() {
        int oldTheme = ReadingPreferences.getValue(DisneyActivity.this,
            ReadingPreferences.PrefIntValue.THEME_NORMAL,
            ReadingPreferences.PrefKey.KEY_THEME);
        if (oldTheme != ReadingPreferences.PrefIntValue.THEME_NORMAL.getCode()) {
          headerTitleView.setTextColor(Color.BLACK);
          pageNumberView.setTextColor(Color.BLACK);
          chapterTitleView.setTextColor(Color.BLACK);

          ReadingPreferences.setValue(DisneyActivity.this, ReadingPreferences.PrefIntValue.THEME_NORMAL,
              ReadingPreferences.PrefKey.KEY_THEME);
          Toast.makeText(DisneyActivity.this, "normal mode", Toast.LENGTH_LONG).show();
          webView.syncPageFromScroll();

          saveSavePoint();
          pendingRestore = true;

          EpubConfiguation.getInstant().setToDefaultMode();
          DialogUtils.dismissDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
          bookmarkDialog = null;
          themeIcon.setImageResource(R.drawable.ic_theme_normal);
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onClose() {
        int oldTheme = ReadingPreferences.getValue(DisneyActivity.this,
            ReadingPreferences.PrefIntValue.THEME_NORMAL,
            ReadingPreferences.PrefKey.KEY_THEME);
        if (oldTheme != ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
          headerTitleView.setTextColor(Color.BLACK);
          pageNumberView.setTextColor(Color.BLACK);
          chapterTitleView.setTextColor(Color.BLACK);
          ReadingPreferences.setValue(DisneyActivity.this, ReadingPreferences.PrefIntValue.THEME_SEPIA,
              ReadingPreferences.PrefKey.KEY_THEME);
          Toast.makeText(DisneyActivity.this, "sepia mode", Toast.LENGTH_LONG).show();
          webView.syncPageFromScroll();
          saveSavePoint();
          pendingRestore = true;
          EpubConfiguation.getInstant().setToSepiaMode();
          DialogUtils.dismissDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
          bookmarkDialog = null;
          themeIcon.setImageResource(R.drawable.ic_theme_sepia);
          reloadChapter(chapterIndex, chapterIndex);

        }
      }

      @Override
      public void onRefresh() {
        int oldTheme = ReadingPreferences.getValue(DisneyActivity.this,
            ReadingPreferences.PrefIntValue.THEME_NORMAL,
            ReadingPreferences.PrefKey.KEY_THEME);
        if (oldTheme != ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
          headerTitleView.setTextColor(Color.WHITE);
          pageNumberView.setTextColor(Color.WHITE);
          chapterTitleView.setTextColor(Color.WHITE);
          ReadingPreferences.setValue(DisneyActivity.this, ReadingPreferences.PrefIntValue.THEME_NIGHT,
              ReadingPreferences.PrefKey.KEY_THEME);
          Toast.makeText(DisneyActivity.this, "night mode", Toast.LENGTH_LONG).show();
          webView.syncPageFromScroll();
          saveSavePoint();
          pendingRestore = true;

          EpubConfiguation.getInstant().setToNightMode();
          DialogUtils.dismissDialog(DisneyActivity.this, createTocDialog(DIALOG_TOC));
          bookmarkDialog = null;
          themeIcon.setImageResource(R.drawable.ic_theme_night);
          reloadChapter(chapterIndex, chapterIndex);

        }

      }
    };
    themeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        optionsPanel.setListener(updateListener);
        topLayout.setBackgroundColor(Color.parseColor("#33000000"));
        optionsPanel.showThemeMenu(themeIcon, optionsListener,
            ReadingPreferences.getValue(DisneyActivity.this,
                ReadingPreferences.PrefIntValue.THEME_NORMAL,
                ReadingPreferences.PrefKey.KEY_THEME));
      }
    });
    displayButton = (ImageView) findViewById(R.id.menu_button);
    final ReaderOptionsPanel menuPanelInner = new ReaderOptionsPanel(this);
    displayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        menuPanelInner.setListener(updateListener);
        topLayout.setBackgroundColor(Color.parseColor("#33000000"));
        menuPanelInner.showSimpleMenu(view);
      }
    });
    final ImageView singleModeImage = (ImageView) findViewById(R.id.single_page_button);
    // The layout's single-page button is removed when ScreenUtils.isOnline is false.
    if (!ScreenUtils.isOnline(this)) {
      singleModeImage.setVisibility(View.GONE);
    }
    if (webView.isSinglePageMode()) {
      singleModeImage.setImageResource(R.drawable.ic_single_page_on);
    } else {
      singleModeImage.setImageResource(R.drawable.ic_single_page_off);
    }
    singleModeImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleSinglePageMode();
        if (webView.isSinglePageMode()) {
          singleModeImage.setImageResource(R.drawable.ic_single_page_on);
        } else {
          singleModeImage.setImageResource(R.drawable.ic_single_page_off);
        }
      }
    });
    final ImageView rotateImage = (ImageView) findViewById(R.id.rotation_lock_button);

    // With rotation unlocked the screen follows the full sensor; when locked it is fixed to the
    // orientation ScreenUtils.getOrientation reports. A tap flips the preference and applies the
    // new mode at once.
    if (!ReadingPreferences.getValue(this, ReadingPreferences.PrefKey.KEY_LOCK_SCREEN)) {
      rotateImage.setImageResource(R.drawable.ic_rotation_unlocked);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    } else {
      rotateImage.setImageResource(R.drawable.ic_rotation_locked);
      setRequestedOrientation(ScreenUtils.getOrientation(DisneyActivity.this));
    }
    rotateImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!ReadingPreferences.getValue(DisneyActivity.this, ReadingPreferences.PrefKey.KEY_LOCK_SCREEN)) {
          ReadingPreferences.setValue(DisneyActivity.this, true, ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
          int keyScreen = ScreenUtils.getOrientation(DisneyActivity.this);
          setRequestedOrientation(keyScreen);
          rotateImage.setImageResource(R.drawable.ic_rotation_locked);
        } else {
          ReadingPreferences.setValue(DisneyActivity.this, false, ReadingPreferences.PrefKey.KEY_LOCK_SCREEN);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
          rotateImage.setImageResource(R.drawable.ic_rotation_unlocked);
        }
      }
    });
    final ImageView textSettingImage = (ImageView) findViewById(R.id.text_setting_button);
    final ReaderOptionsPanel optionsPanel1 = new ReaderOptionsPanel(this);

    // Defaults to sans-serif when no family was restored from the bundle.
    if (fontFamily == null) {
      fontFamily = FONT_SANS_SERIF;
    }
    // Each choice acts only when the family differs, ignoring case. It records the position as a
    // proportion, sets the family, raises pendingFont and reloads. When the document is ready,
    // applyPendingPosition turns the proportion back into a page under the new layout.
    final FontChangeListener fontChangeListener = new FontChangeListener() {

      @Override
      public void onSansSerif() {

        if (!fontFamily.equalsIgnoreCase(FONT_SANS_SERIF)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_SANS_SERIF;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onMonospace() {

        if (!fontFamily.equalsIgnoreCase(FONT_MONOSPACE)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_MONOSPACE;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onSerif() {

        if (!fontFamily.equalsIgnoreCase(FONT_SERIF)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_SERIF;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onAngsima() {

        if (!fontFamily.equalsIgnoreCase(FONT_ANGSIMA)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_ANGSIMA;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onBromlila() {

        if (!fontFamily.equalsIgnoreCase(FONT_BROMLILA)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_BROMLILA;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

      @Override
      public void onCorada() {

        if (!fontFamily.equalsIgnoreCase(FONT_CORADA)) {
          pendingProportion = ScreenUtils.getProportion(webView.getCurrentPageIndex(), webView.getCurrentPage());
          fontFamily = FONT_CORADA;
          pendingFont = true;
          reloadChapter(chapterIndex, chapterIndex);

        }

      }

    };
    textSettingImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        optionsPanel1.setListener(updateListener);
        topLayout.setBackgroundColor(Color.parseColor("#33000000"));
        optionsPanel1.showFontMenu(view, fontChangeListener, fontSize, fontFamily);
      }
    });

    pageSeekBar = (SeekBar) findViewById(R.id.page_seek_bar);
    final ImageView nextButton = (ImageView) findViewById(R.id.next_chapter_button);
    final ImageView previousButton = (ImageView) findViewById(R.id.previous_chapter_button);
    // These buttons move between spine items, not pages. Previous passes true to setAutoPaging,
    // while the end-of-item callback passes false.
    View.OnClickListener buttonsListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (view.getId() == nextButton.getId()) {
          goNextPage();
          refreshBookmarkIndicator();
        } else if (view.getId() == previousButton.getId()) {
          goPreviousPage(true);
          refreshBookmarkIndicator();
        }
      }
    };
    nextButton.setOnClickListener(buttonsListener);
    previousButton.setOnClickListener(buttonsListener);
  }

  public void clearTopLayoutBackground() {
    topLayout.setBackgroundColor(Color.TRANSPARENT);
  }

  // Maps the font size to a WebView text zoom percent: 14→90, 16→100, 18→110, 20→120, 22→130,
  // 24→140. Other sizes keep 100. The page is synced from scroll before the reload, and an
  // unchanged size does nothing.
  public void setFontSize(int value) {
    int newFontValue = value;
    if (fontSize != newFontValue) {
      fontSize = newFontValue;
      int androidFontSize = 100;
      webView.syncPageFromScroll();
      switch (fontSize) {
        case 14:
          androidFontSize = 90;
          break;
        case 16:
          androidFontSize = 100;
          break;
        case 18:
          androidFontSize = 110;
          break;
        case 20:
          androidFontSize = 120;
          break;
        case 22:
          androidFontSize = 130;
          break;
        case 24:
          androidFontSize = 140;
          break;
        default:
          break;
      }
      webView.getSettings().setTextZoom(androidFontSize);

      reloadChapter(chapterIndex, chapterIndex);

    }
  }

  // Runs when a document is ready and handles at most one flag per call. Restoring after
  // recreation writes the saved brightness to the system when permitted and to the window as value
  // / 255f, so 128 gives about 0.502. It then seeks to the saved proportion. A font change seeks
  // to the proportion taken before the reload. Both store the display bookmark afterwards.
  public void applyPendingPosition() {
    if (pendingBrightness) {
      savedScrollPage = ScreenUtils.applyProportion(savedProportion, webView.getCurrentPage());
      if (new WriteSettingsPermission(this).isGranted()) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
      }
      windowParams.screenBrightness = savedBrightness / 255f;
      getWindow().setAttributes(windowParams);
      webView.seekToPage(savedScrollPage, false);
      pendingBrightness = false;
      pageListener.saveDisplayBookmark();

    } else if (pendingFont) {
      savedScrollPage = ScreenUtils.applyProportion(pendingProportion, webView.getCurrentPage());
      webView.seekToPage(savedScrollPage, false);
      pendingFont = false;
      pageListener.saveDisplayBookmark();
    }
  }

  // Builds a bookmark for the current item, page and font size. If the store removes a matching
  // one, the ribbon hides; otherwise the bookmark is added and the ribbon shows. The file is
  // rewritten either way.
  private void toggleBookmark() {

    int currentIndex = chapterIndex;
    BookMarkEpubInfo bookMarkEpubInfo = new BookMarkEpubInfo(chapterIndex, currentIndex,
        webView.getSettings().getDefaultFontSize(),
        webView.getCurrentPage(), spineRefs.get(chapterIndex).getResource().getTitle());
    if (bookmarkStore.removeBookmark(bookMarkEpubInfo)) {

      hideBottomBar();
      hideBookmarkBar();
    } else {
      showBottomBar();
      showBookmarkBar();
      bookmarkStore.addBookmark(bookMarkEpubInfo);
    }

    saveBookmarks();
  }

  // Same pipeline as loadChapter, keyed on the chapterIndex field, so it must already be a valid
  // spine index when this runs; the two parameters are not read. It also matches the header height
  // to the bottom layout, checks only "coverpage" for full-width images, and refreshes the page
  // indicator when the toolbar is visible.
  private void reloadChapter(int oldIndex, int newIndex) {
    updateTitleViews();
    headerBarHeight = ScreenUtils.pxToDp(navLayout.getHeight(), this);
    footerBarHeight = ScreenUtils.pxToDp(bottomLayout.getHeight(), this);
    syncPageNumberHeight();
    String pageName = spineRefs.get(chapterIndex).getResource().getHref();
    final String storedName = ScreenUtils.toFileName(pageName, "ob");
    final File inputFile = new File(sourceDir, storedName);
    int viewOffset = 0;
    // As in loadChapter, a missing or unreadable chapter file ends the reader through handleLoadError.
    final byte[] rawContent = AppUtils.readFile(inputFile, false);
    if (rawContent == null) {
      handleLoadError();
      return;
    }
    spineCount = spineRefs.size();
    final String initialMarkup = new String(rawContent);


    final String headScript = buildHeadScript();

    String markupStep1 = wrapBodyContent(initialMarkup, "");
    String markupStep2 = insertIntoHead(markupStep1, headScript);
    String finalContent = insertIntoHead(markupStep2, buildBottomScript());

    float scaleFactor;

    float scale = getResources().getDisplayMetrics().density;

    int contentWidth = (int) (parseContentWidth(finalContent) * scale);
    int contentHeight = (int) (parseContentHeight(finalContent) * scale);
    if (contentWidth == 0) {
      finalContent = injectViewportMeta(finalContent);
      contentWidth = (int) (parseContentWidth(finalContent) * scale);
      contentHeight = (int) (parseContentHeight(finalContent) * scale);
    }

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Scale and offset follow the same rules as the worked example in loadChapter, with the
      // smaller ratio taken first.
      scaleFactor = (float) StorageManager.maxRetries / contentWidth;
    } else {
      float scaleRatio1 = (float) StorageManager.timeoutSeconds / contentWidth;
      float scaleRatio2 = StorageManager.batchSize / (float) contentHeight;

      scaleFactor = scaleRatio2;
      if (scaleRatio1 < scaleFactor) {
        scaleFactor = scaleRatio1;
      }
      final int scaledHeight = (int) ((float) contentHeight * scaleFactor);
      final int curHeight;
      if (StorageManager.batchSize > scaledHeight) {
        curHeight = StorageManager.batchSize - scaledHeight;
      } else {
        curHeight = scaledHeight - StorageManager.batchSize;
      }
      final int curVOffset = curHeight / 2;

      viewOffset = (int) (curVOffset * scaleFactor);
    }

    finalContent = injectBaseStyle(finalContent, viewOffset);
    finalContent = injectViewport(finalContent, scaleFactor);

    if (finalContent.contains("coverpage")) {
      finalContent = finalContent.replace("<img", "<img width=\"100%\"");
    }

    final String html = finalContent;
    currentHtml = html;
    currentFile = inputFile;
    setupMediaForHref(pageName);

    webView.loadDataWithBaseURL("file://" + currentFile.getParent() + "/",
        html, "text/html", "utf-8", null);
    initDisplayBookmarkState();
    if (topLayout.getVisibility() == View.VISIBLE) {
      pageIndicator.setText("page " + (chapterIndex + 1) + " of " + spineRefs.size());
    }

  }

  // On the last item the edge flag is cleared and nothing loads; with 10 items and index 9, 9 + 1
  // >= 10 stops here.
  private void goNextPage() {
    if (chapterIndex + 1 >= spineRefs.size()) {
      webView.clearEdgeFlag();
      return;
    }
    webView.setAutoPaging(true);
    int oldIndex = chapterIndex;
    chapterIndex++;
    reloadChapter(oldIndex, chapterIndex);
  }

  // At item 0 it stops the same way. Otherwise it raises isGoingBack, so the next resize or start
  // seek can place the view for the earlier item.
  private void goPreviousPage(boolean paginate) {
    if (chapterIndex <= 0) {
      webView.clearEdgeFlag();
      return;
    }
    webView.setAutoPaging(paginate);
    int oldIndex = chapterIndex;
    chapterIndex--;
    isGoingBack = true;
    reloadChapter(oldIndex, chapterIndex);
  }

  // Assigns fontFamily before building the rule, so the field keeps "DRjoyful" after a call. The
  // font file is loaded from the app's assets fonts folder.
  private String buildFontFaceCss() {
    fontFamily = "DRjoyful";
    String out = "@font-face {\nfont-family: '" + fontFamily
        + "'; \n";
    return out + "src: url('file:///android_asset/fonts/" + fontFamily + ".ttf');\n}";
  }

  // Adds a style block right after <head> with zero top padding, auto margins, relative
  // positioning and text-size adjustment switched off.
  private String injectBaseStyle(final String input, final int verticalScroll) {
    String output;
    int absOffset = Math.abs(verticalScroll);

    String style = "<style type=\"text/css\">";
    style = style + "html { padding-top: " + 0
        + "px;   margin: auto;  position: relative !important;\n-webkit-text-size-adjust: none !important;    } \n";

    style = style + "</style>";
    output = insertIntoHead(input, style);

    return output;
  }

  // Combines the @font-face rule with the configuration's CSS colours and an !important font
  // family for html, div, p and span.
  private String buildThemeCss(int theme, boolean nightFilter) {
    EpubConfiguation instant = EpubConfiguation.getInstant();
    String style = "<style type=\"text/css\">";
    style += buildFontFaceCss();
    style += "html,div,p,span{ \n";

    style += instant.getCssBackgroundColor() + "\n";
    style += instant.getCssColor() + "\n";
    style += "font-family : " + fontFamily + " !important;\n} \n";
    style += "</style>";
    return style;
  }

  // Loads jQuery from the app assets and jQuery Mobile by a path relative to the item folder. When
  // ready, it sets body padding-top to half the gap between the window height and the
  // #divbodycontent height, or the .page height when the div measures 0. A window of 800 and
  // content of 600 gives padding 100.
  private String buildBottomScript() {
    String script = "";
    String scriptConfig = "";
    scriptConfig = "<script  type=\"text/javascript\"  src=\"file:///android_asset/jq/jquery-1.7.2.min.js\"></script>";
    scriptConfig = scriptConfig + "<script  type=\"text/javascript\"  src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\"></script>";

    script = script + scriptConfig;
    script = script + " <script type=\"text/javascript\">";

    script += " $(document).ready(function(){ ";
    script += " var windowfreepadding = $(window).height(); ";
    script += " var bodydivcontent =  $('#divbodycontent').height();";
    script += " if(bodydivcontent==0){ bodydivcontent =$('.page').height();}";
    script += " var paddingtop = (windowfreepadding - bodydivcontent)/2 ; ";
    script += " $('body').css('padding-top', paddingtop); ";
    script += " var contentWidth = document.body.scrollWidth ;";
    script += " var contentHeight = document.body.scrollHeight;";
    script += "});";
    script = script + "</script>";
    return script;
  }

  // Reports sizes and a page count to the page's JavaScript bridge. The count is floor(scrollWidth
  // / .textcontent width), for example 3000 / 1000 = 3. In double-page layout while
  // ScreenUtils.isOnline is false, an odd count stretches #divlast to a full page and adds one,
  // making 3 into 4.
  private String buildTopScript() {
    String script = "";
    String scriptConfig = "";
    String title = book.getTitle();
    scriptConfig = "<script  type=\"text/javascript\"  src=\"file:///android_asset/jq/jquery-1.7.2.min.js\"></script>";
    scriptConfig = scriptConfig + "<script  type=\"text/javascript\"  src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\"></script>";

    script = script + scriptConfig;
    script = script + " <script type=\"text/javascript\">";
    script += " $(document).ready(function(){ ";
    script += " window.ookbeeinterface.getContentWidth(document.body.scrollWidth,$('body').width()); ";

    script += " var widowfreepadding = $(window).height(); ";
    script += " var contentWidth = document.body.scrollWidth ;";
    script += " var screenWidth = $(\"div.textcontent\").width();";

    script += " var pageCount = parseInt(contentWidth/screenWidth);";
    script += "var maxPageModTwo = pageCount % 2 ;";
    if (!ScreenUtils.isOnline(this) && isDoublePaged()) {
      script += "\n if(maxPageModTwo != 0) \n";
      script += "{ $(\"#divlast\").height($(\".textcontent\").height()); pageCount++;  } \n";
    }

    script = script + "  $('img').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";
    script = script + "  $('audio').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";
    script += " window.ookbeeinterface.getHeaderBarHeight(" + headerBarHeight + ");";
    script += " window.ookbeeinterface.pageCount(pageCount);";
    script += " window.ookbeeinterface.readyDocument(); ";
    script += " document.body.innerHTML = header+ document.body.innerHTML+pagenumber; ";
    script += "});";
    script += " function setColorById(id, sColor) {\n                               var elem;\n                               if (document.getElementById) {\n                                   if (elem = document.getElementById(id)) {\n                                       if (elem.style) {\n\t\t\t\t\t\t\t\t\t\t\t\t\t\tookbeeinterface.cacheTextColor(elem.style.color);\t\n                                              elem.style.color = sColor;\n                                               return 1;  // success\n                                                       }\n                                               }\n                                           }\n                                       return 0;  // failure\n                             }    \n                             function AlertbyName(oObject) {            \n                               var id = oObject.id;\n                               alert('your id ' + id);\n                               return id;\n                            };";
    script = script + "</script>";
    return script;
  }

  // Defines setColorById, which caches the old colour through the bridge when asked, sets the
  // colour and returns 1 or 0. It also defines elementIdFromPoint, which scales a view-space point
  // by innerWidth / width and innerHeight / height before elementFromPoint. A tap at x 540 in a
  // 1080-wide view with innerWidth 360 looks at x 180.
  private String buildHeadScript() {
    String script = " <script type=\"text/javascript\">";
    String config = " function setColorById(id, sColor , shouldCache) {\n                               var elem;\n                               if (document.getElementById) {\n                                   if (elem = document.getElementById(id)) {\n                                       if (elem.style) {\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tif(shouldCache){\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tookbeeinterface.cacheTextColor(elem.style.color);}\t\n                                              elem.style.color = sColor;\n                                               return 1;  // success\n                                                       }\n                                               }\n                                           }\n                                       return 0;  // failure\n                             }    \n                             function AlertbyName(oObject) {            \n                               var id = oObject.id;\n                               alert('your id ' + id);\n                               return id;\n                            }; \n                           function elementIdFromPoint(x, y , width , height) {\n\t\t\t\t\t\t\t\t\t  x *= (window.innerWidth /width);\n   \t\t\t\t\t\t\t\t y *= (window.innerHeight / height);\n   \t\t\t\t\t\t\t\tvar element = document.elementFromPoint(x, y);\n  \t\t\t\t\t\t\t\t\t ookbeeinterface.onClickElementId( element.id);\n\t\t\t\t\t\t\t\t\t};";
    script = script + config;
    script = script + "</script>";
    return script;
  }

  // Inserts right after the last "<head>", so each later call places its text ahead of text added
  // by earlier calls.
  private String insertIntoHead(final String input, final String injection) {
    String out = "";
    StringBuffer buf = new StringBuffer(input);
    String headTag = "<head>";
    int insertIdx = input.lastIndexOf(headTag) + headTag.length();
    buf.insert(insertIdx, injection);
    out = buf.toString();
    return out;
  }

  // On touch down, the overlay becomes fully opaque, is laid over the touched view's bounds and
  // fades in over 250 ms. On up or cancel it fades out and stays transparent through fillAfter.
  // Both animations are built once and reused.
  private void fadeTouchFeedback(ImageView bookmarkButton, View view, MotionEvent motionEvent) {

    int event = motionEvent.getAction();
    if (event == MotionEvent.ACTION_DOWN) {
      if (fadeInAnim == null) {
        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(250);
      }
      bookmarkButton.setAlpha(255);
      bookmarkButton.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      bookmarkButton.setAnimation(fadeInAnim);
    } else if (event == MotionEvent.ACTION_CANCEL || event == MotionEvent.ACTION_UP) {
      if (fadeOutAnim == null) {

        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationStart(Animation animation) {
          }
        });
      }
      bookmarkButton.startAnimation(fadeOutAnim);
    }
  }

  // Slides bottomButton from 0 down by its own height and marks the bars visible; hideBottomBar
  // slides it from that height back to 0.
  private void showBottomBar() {
    if (hideBottomAnim == null) {
      hideBottomAnim = new TranslateAnimation(0, 0, 0, bottomButton.getHeight());
      hideBottomAnim.setDuration(250);
      hideBottomAnim.setFillAfter(true);
    }
    bottomButton.startAnimation(hideBottomAnim);
    barVisible = true;
  }

  private void hideBottomBar() {
    if (showBottomAnim == null) {
      showBottomAnim = new TranslateAnimation(0, 0, bottomButton.getHeight(), 0);
      showBottomAnim.setDuration(250);
      showBottomAnim.setFillAfter(true);
    }
    bottomButton.startAnimation(showBottomAnim);
    barVisible = false;
  }

  // Writes "page X of N" into the header title, where X is chapterIndex + 1; item 2 of 10 reads
  // "page 3 of 10". It does nothing until both the spine and the page indicator exist.
  public void updatePageNumberIfReady() {
    if (spineRefs != null && pageIndicator != null) {
      headerTitleView.setText("page " + (chapterIndex + 1) + " of " + spineRefs.size());
    }
  }

  private void refreshPageText() {
    pageIndicator.setText("page " + (chapterIndex + 1) + " of " + spineRefs.size());
  }

  public void updatePageNumber() {
    headerTitleView.setText("page " + (chapterIndex + 1) + " of " + spineRefs.size());
  }

  // Matches the header title's height to the bottom layout's current height.
  private void syncPageNumberHeight() {
    headerTitleView.setHeight(bottomLayout.getHeight());
  }

  private boolean isDoublePaged() {
    if (webView.isDoublePageLayout()) return true;
    return false;
  }

  // Sends a borrow-extend request with the session's numeric user id and the tk item code. Success
  // and failure are both ignored.
  private void requestUserLibraryInfo(final String tkCode) {
    String userId = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance().createBorrowExtendRequest(userId, tkCode);
    spiceManager.execute(request, new RequestCallback() {

      @Override
      public void onRequestSuccess(Object result) {
        handleBorrowExtendResponse((BorrowExtendResponse) result);
      }

      public void handleBorrowExtendResponse(BorrowExtendResponse data) {

      }

      @Override
      public void onRequestFail(ServiceError serviceError) {

      }
    });
  }

  // Sends a return request. On success it logs and calls the callback with true; a failure only
  // logs, so the callback is not run.
  private void requestReadOnlineStatus(final String returnKey, final UpdateCallback callback) {
    String userId = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance().createReturnRequest(userId, returnKey);
    spiceManager.execute(request, new RequestCallback() {
      @Override
      public void onRequestSuccess(Object result) {
        handleLibraryResponse((LibraryResponse) result);
      }

      @Override
      public void onRequestFail(ServiceError serviceError) {
        Log.d("readonline", "" + serviceError.getMessage());
      }

      public void handleLibraryResponse(LibraryResponse data) {
        Log.d("readonline", "return success");
        if (callback != null) {
          callback.updateFinish(true);
        }
      }
    });
  }

  // For an online read, the screen closes only from the return request's success callback, and
  // nothing happens when there is no current magazine. Otherwise audio is stopped and released
  // from the field, the session time is logged, the item is told it is stopping, and the screen
  // closes.
  @Override
  public void onBackPressed() {
    if (isOnlineReading) {
      BaseIssue baseIssue = MagazineManager.getInstance().getCurrentMagazine();

      if (baseIssue != null) {
        String tkItemCode = null;
        if (baseIssue.getInfo() instanceof UserLibraryInfo) {
          UserLibraryInfo userLibraryInfo = (UserLibraryInfo) baseIssue.getInfo();
          tkItemCode = userLibraryInfo.getTkItemCode();
        }

        requestReadOnlineStatus(tkItemCode, new UpdateCallback() {
          @Override
          public void updateFinish(boolean isSuccess) {
            DisneyActivity.super.onBackPressed();
          }
        });
      }

    } else {
      pauseMedia();
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer = null;
      }
      trackSessionEnd();
      readerItem.willStopOnExit();
      super.onBackPressed();
    }
  }

  @Override
  public void onAttachedToWindow() {
    // Posting runs the first borrow-extend tick right away; onDetachedFromWindow removes any
    // queued tick.
    if (isOnlineReading) {
      Log.d("readonline", "onAttachedToWindow");
      handler.post(tkSyncRunnable);
    } else {
      Log.d("readonline_fromLib", "onAttachedToWindow");
    }
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    if (isOnlineReading) {
      Log.d("readonline", "onDetachedFromWindow");
      handler.removeCallbacks(tkSyncRunnable);
    } else {
      Log.d("readonline_fromLib", "onDetachedFromWindow");
    }
    super.onDetachedFromWindow();
  }

  // The plan is "Buffet" when the app code equals StorageManager.folderName or
  // ApplicationSetting.getCurrentApp(null, 2) is 0, and "A-La-Carte" otherwise. isBuffetUser
  // applies the same test.
  private String getTrackerPlan() {
    boolean buffetFlag = MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName);
    boolean isPremiumCourse = ApplicationSetting.getCurrentApp(null, 2) == 0;
    boolean isBuffet = buffetFlag || isPremiumCourse;
    return isBuffet ? "Buffet" : "A-La-Carte";
  }

  private boolean isBuffetUser() {
    boolean buffetFlag = MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName);
    boolean isPremiumCourse = ApplicationSetting.getCurrentApp(null, 2) == 0;
    boolean isBuffet = buffetFlag || isPremiumCourse;
    return isBuffet;
  }

  // Logs an open event only for items whose kind is BOOK, naming the item "title | author".
  private void trackBookOpen() {
    if (issueInfo != null) {
      boolean isBook = issueInfo.getKind() == ContentType.BOOK.getIntValue();
      if (isBook) {
        String bookId = issueInfo.getIssueCode();
        String bookTitle = issueInfo.getTitle() + " | " + issueInfo.getAuthor();
        getTracker().logDisneyOpened(bookId, bookTitle, issueInfo.getAuthor(), getTrackerPlan());
      }
    }
  }

  private void trackSessionEnd() {
    if (issueInfo != null) {
      if (isBuffetUser()) trackBuffetTime();
      else trackLaCarteTime();
    }
  }

  // Seconds are the time since sessionStartTime plus elapsedSeconds, and the view count is whole
  // minutes: 150 s now plus 90 s earlier gives 240 s and 4. The millisecond difference is cast to
  // int before dividing by 1000.
  private void trackLaCarteTime() {
    if (issueInfo == null) return;
    long end = System.currentTimeMillis();
    int secondDiff = (int) (end - sessionStartTime) / 1000;
    secondDiff += elapsedSeconds;
    int viewCount = secondDiff / 60;
    String itemId = issueInfo.getIssueCode();
    String itemName = issueInfo.getTitle() + " | " + issueInfo.getAuthor();
    String magazineName = issueInfo.getMagazineName();
    String plan = "A-La-Carte";
    getTracker().logDisneyViewed(itemId, itemName, magazineName, plan, secondDiff, viewCount);
  }

  // Uses the magazine code instead of its name, and passes the tracker's session count and the
  // seconds in the last two slots.
  private void trackBuffetTime() {
    if (issueInfo == null) return;
    long end = System.currentTimeMillis();
    int secondDiff = (int) (end - sessionStartTime) / 1000;
    secondDiff += elapsedSeconds;
    String itemId = issueInfo.getIssueCode();
    String itemName = issueInfo.getTitle() + " | " + issueInfo.getAuthor();
    String magazineName = issueInfo.getMagazineCode();
    String plan = "Buffet";
    getTracker().logDisneyViewed(itemId, itemName, magazineName, plan, getTracker().getSessionCount(), secondDiff);
  }

  // Starts the request manager, names the screen, starts the session clock, then reloads the
  // current item.
  @Override
  protected void onStart() {
    super.onStart();
    spiceManager.start(this);
    getTracker().setScreen("Reader");
    sessionStartTime = System.currentTimeMillis();
    reloadOnStart();
  }

  // Raises pendingRestore on every start, so the reload seeks back to savedScrollPage. A pending
  // go-back seek follows, then the titles are refreshed.
  private void reloadOnStart() {
    if (!pendingRestore) {
      pendingRestore = true;
    }

    loadChapter();

    if (pendingRestore) {

      webView.seekToPage(savedScrollPage, true);
      pendingRestore = false;
    }
    if (isGoingBack) {
      webView.seekToPage(webView.getCurrentPage(), true);
      isGoingBack = false;
    }

    titleView.setText(book.getTitle());
    pageNumberView.setText(book.getTitle());
    updateTitleViews();
  }

  private void setMediaControlsVisibility(int visibility) {
    playButtonTop.setVisibility(visibility);
    playButton.setVisibility(visibility);
    playIcon.setVisibility(visibility);
  }

  // Hides the play controls for books without media overlays. Otherwise the item's href gives an
  // overlay id and then its cue list, and the controls show only when that list is non-empty. An
  // existing player is kept across items. With no player, the first cue's note with ".." removed
  // is resolved under sourceDir: "../audio/a.mp3" becomes sourceDir/audio/a.mp3. If that file
  // exists, a paused player with a controller is created for it.
  private void setupMediaForHref(String chapterHref) {
    if (!readerHost.getPacker().getEpubInfo().isMediaOverLay()) {
      setMediaControlsVisibility(View.INVISIBLE);
      return;
    }
    String chapterId = readerHost.getStore().getMediaOverlay(chapterHref);
    mediaCues = (List) readerHost.getChapterMap().get(chapterId);
    setMediaButtonsVisibility(mediaCues);
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
      } else if (isMediaPaused) {
        return;
      }
    } else {
      if (mediaCues == null || mediaCues.isEmpty()) return;
      String trackUrl = mediaCues.get(0).getNote();
      trackUrl = trackUrl.replace("..", "");
      String mediaPath = trackUrl;
      File mediaFile = new File(sourceDir, mediaPath);
      if (mediaFile.exists()) {
        if (mediaPlayer != null) return;
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(mediaFile));

        // At the end of the track, playback switches to the paused state, which also stops cue
        // highlighting.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            pauseMedia();
          }
        });
        // hide() calls show(), so the controller stays on screen once shown.
        mediaController = new MediaController(this) {
          @Override
          public void hide() {
            super.show();
          }
        };

        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
          @Override
          public void start() {
            if (!mediaPlayer.isPlaying()) mediaPlayer.start();
          }

          @Override
          public void pause() {
            mediaPlayer.pause();
          }

          @Override
          public int getDuration() {
            return mediaPlayer.getDuration();
          }

          @Override
          public int getCurrentPosition() {
            if (mediaPlayer == null) return 0;
            int currentPosition = 0;
            currentPosition = mediaPlayer.getCurrentPosition();
            return currentPosition;
          }

          @Override
          public void seekTo(int i) {
            mediaPlayer.seekTo(i);
          }

          @Override
          public boolean isPlaying() {
            return mediaPlayer.isPlaying();
          }

          @Override
          public int getBufferPercentage() {
            return 0;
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
            return 0;
          }
        });
        View mediaAnchor = findViewById(R.id.media_anchor);
        mediaController.setAnchorView(mediaAnchor);
        mediaController.setEnabled(true);
        // A new player starts paused; playback begins only through playMedia.
        isMediaPaused = true;
      }
    }
  }

  private void setMediaButtonsVisibility(List<TrackInfo> mediaCues) {
    if (mediaCues == null || mediaCues.isEmpty()) {
      setMediaControlsVisibility(View.INVISIBLE);
    } else setMediaControlsVisibility(View.VISIBLE);
  }

  // Shows play icons, pauses any player, and stops cue sync, which also puts back the cue colours.
  private void pauseMedia() {
    playButtonTop.setImageResource(R.drawable.ic_media_play_top);
    playIcon.setImageResource(R.drawable.ic_media_play);
    if (mediaPlayer != null) mediaPlayer.pause();
    isMediaPaused = true;
    stopCueSync();
  }

  // Always switches to pause icons, but only starts audio and cue sync when a player exists.
  private void playMedia() {

    playButtonTop.setImageResource(R.drawable.ic_media_pause_top);
    playIcon.setImageResource(R.drawable.ic_media_pause);
    if (mediaPlayer != null) {
      mediaPlayer.start();
      isMediaPaused = false;
      startCueSync();
    }
  }

  @Override
  protected void onPause() {
    // elapsedSeconds is replaced, not added to: a pause 75 s after onStart sets it to 75. The
    // playing state is noted before pausing so onResume can resume.
    long end = System.currentTimeMillis();
    int secondDiff = (int) (end - sessionStartTime) / 1000;
    elapsedSeconds = secondDiff;
    isPaused = true;
    if (mediaPlayer != null) {
      wasPlayingBeforePause = mediaPlayer.isPlaying();
      pauseMedia();
    }
    super.onPause();
  }

  // Buffet users go through sendOnlinePageEvent and others through sendOfflinePageEvent. Both send
  // the same screen-view hit.
  private void trackPageView(int pageNumber) {
    boolean isBuffet = isBuffetUser();
    if (isBuffet) sendOnlinePageEvent(pageNumber);
    else sendOfflinePageEvent(pageNumber);
  }

  // Skips items with an empty code or reader title. Custom dimensions 6, 8, 12, 9 and 17 carry a
  // fixed label, the item code, the reader title, the page number and the text "page N".
  private void sendOnlinePageEvent(int pageNumber) {
    if (TextUtils.isEmpty(issueInfo.getIssueCode())) return;
    if (TextUtils.isEmpty(issueInfo.getDisplayTitleReader())) return;
    Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
    tracker.setScreenName(getGoogleAnalyticsScreenName());
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
    builder.setCustomDimension(6, "disney");
    String itemId = issueInfo.getIssueCode();
    String itemName = issueInfo.getDisplayTitleReader();
    builder.setCustomDimension(8, itemId);
    builder.setCustomDimension(12, itemName);
    builder.setCustomDimension(9, String.valueOf(pageNumber));
    builder.setCustomDimension(17, "page " + pageNumber);
    tracker.send(builder.build());
  }

  private void sendOfflinePageEvent(int pageNumber) {
    if (TextUtils.isEmpty(issueInfo.getIssueCode())) return;
    if (TextUtils.isEmpty(issueInfo.getDisplayTitleReader())) return;
    Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
    tracker.setScreenName(getGoogleAnalyticsScreenName());
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
    builder.setCustomDimension(6, "disney");
    String itemId = issueInfo.getIssueCode();
    String itemName = issueInfo.getDisplayTitleReader();
    builder.setCustomDimension(8, itemId);
    builder.setCustomDimension(12, itemName);
    builder.setCustomDimension(9, String.valueOf(pageNumber));
    builder.setCustomDimension(17, "page " + pageNumber);
    tracker.send(builder.build());
  }

  private void stopAll() {
  }

  // Strict comparison: equal values return false. isSecondGreater below mirrors it.
  public boolean isFirstGreater(float firstComparator, float secondComparator) {
    if (firstComparator > secondComparator) return true;

    return false;
  }

  public boolean isSecondGreater(float firstComparator, float secondComparator) {

    if (secondComparator > firstComparator) return true;

    return false;

  }

  public boolean supportsPaging() {
    return true;
  }

  // Returns null, and both page-view senders pass this value as the tracker's screen name.
  @Override
  protected String getGoogleAnalyticsScreenName() {
    return null;
  }

  @Override
  protected void restoreCore() {
  }

  // Runs the same per-cue highlighting as cueRunnable, but through messages on a Looper owned by
  // this thread. Looper.prepare must come before the Handler is created, because a Handler binds
  // to the calling thread's looper. cueHandler stays null until run has started.
  class CueThread extends Thread {
    public Handler cueHandler;

    @Override
    public void run() {
      Looper.prepare();
      cueHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (mediaCues == null) {
            pauseMedia();
            return;
          }
          if (mediaCueIndex < mediaCues.size()) {
            TrackInfo rootView = mediaCues.get(mediaCueIndex);
            //Unhighlight prev
            if (mediaCueIndex > 0) {
              TrackInfo closestCue = mediaCues.get(mediaCueIndex - 1);
              String script = "javascript:setColorById('" + closestCue.getFragment() + "' , '" + webView.getThemeColor() + "' , false); ";
              webView.loadUrl(script);
            } else {
              // First cue: seek the player to its start
              mediaPlayer.seekTo((int) rootView.getStartMs());
            }

            // Highlight the current cue
            String newScript = "javascript:setColorById('" + rootView.getFragment() + "' , 'red' , true); ";
            webView.loadUrl(newScript);
            mediaCueIndex++;
            // The next message is due after the cue's length, getEndMs minus getStartMs.
            cueHandler.sendEmptyMessageDelayed(0, rootView.getEndMs() - rootView.getStartMs());
          } else goNextPage();
        }
      };
      // Blocks, delivering messages to cueHandler until the looper quits.
      Looper.loop();
    }
  }

}
