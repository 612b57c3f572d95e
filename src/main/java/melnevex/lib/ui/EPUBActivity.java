/*
 * Shows an EPUB book one spine item at a time in a paged WebView, with an overlay of reading
 * controls, bookmarks, themes, fonts and analytics. onCreate takes the Book from the current
 * ViewerState, checks it, builds the views, and reads bookmarks and, on a fresh start, the saved
 * position. The first chapter load waits until the header bar gets a real height. Each load reads
 * the chapter file, injects CSS, a script and wrapper divs, and hands the HTML to the WebView,
 * which reports back through UiReadyListener. Theme, font and size changes reload the same chapter
 * and seek back to the reader's place, and onStop writes the position and bookmarks.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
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
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.custom.ObEpubWebView;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.ReaderOptionsPanel;
import melnevex.lib.ui.dialog.TableOfContentsDialog;
import melnevex.lib.ui.listener.EpubDataSource;
import melnevex.lib.ui.listener.FontChangeListener;
import melnevex.lib.ui.listener.ReaderActionListener;
import melnevex.lib.ui.listener.ReloadListener;
import melnevex.lib.ui.listener.ViewerState;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.runtime.permission.WriteSettingsPermission;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences.PrefIntValue;
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences.PrefKey;

import org.json.JSONArray;

public class EPUBActivity extends ObAppCompatActivity {

    /**
     * Per-issue metadata folder from FileUtils.getIssueMetaDir, keyed by issue code and user id.
     * The bookmark and save-point files live here, so initDirPath must set it before initBookmark,
     * checklastedPosition or onStop run.
     */
    private File _appDir;

    private File _baseDir;

    /**
     * Folder named by the targetFolder intent extra. Chapter files are read from its source
     * subfolder, which _contentDir holds.
     */
    private File _desDir;

    /**
     * Each spine resource href is looked up here under the name ScreenUtils.toFileName(href,
     * "ob"), in both loadDataFirstTime and initEpubPage.
     */
    private File _contentDir;

    /**
     * Starts true so that the disableMask call at the end of initComponent runs and leaves the
     * overlay hidden at launch. After that, enableMask and disableMask keep it in step with _mask,
     * and taps, flings and showBookmarkIfExists branch on it.
     */
    private boolean maskVisible = true;
    private TextView _textPageInfo;
    private LinearLayout _layoutContent;
    private ObEpubWebView _webView;
    private SharedPreferences _setting;
    private ProgressDialog _loadingContent;
    private ImageView _btnBookmark;
    private ImageView _btnLockScreen;
    private ImageView _btnBooking;

    private TextView _txtDesBookName;

    private RelativeLayout _bottombar;
    private RelativeLayout _headerbar;
    private RelativeLayout _mask;

    private List<TOCReference> _listTableOfContent;

    private AlphaAnimation _alphaAnimationIn;
    private AlphaAnimation _alphaAnimationOut;
    private TranslateAnimation _moveInAnimation;
    private TranslateAnimation _moveOutAnimation;
    private ImageView _alphaBlingIconTop;
    private ImageView _alphaBlingIconBottom;

    /**
     * Window attributes captured in onCreate. retrieveInstanceState writes the restored brightness
     * into this object and pushes it back with setAttributes.
     */
    private WindowManager.LayoutParams mWindowLayout;
    private int mIntMaskHeaderHeightDp = 0;
    private int mIntMaskBottomPagnumberHeightDp = 0;
    /**
     * System brightness read at creation. onStop writes it back, together with the automatic or
     * manual mode recorded in mIsBrightnessAuto, only when WRITE_SETTINGS is granted. It stays 0
     * if the setting could not be read.
     */
    private int mIntOnCreateBrightness = 0;
    private boolean mIsBrightnessAuto;
    private static int _rememberPageCount;
    /**
     * Number of spine items, set on every chapter load. It is 0 until the first load, so
     * nextChapter returns at once before then, because 0 >= 0 - 1.
     */
    private int _maxEpubPages;
    private TableOfContentsDialog _tableOfContent;
    /**
     * Ids shared by getDialog and onCreateDialog. The loading dialog is cached, while the
     * table-of-contents dialog is rebuilt on each request.
     */
    private static final int DIALOG_LOADING_CONTENT = 23;
    private static final int DIALOG_LOADING_TABLEOFCONTENT = 24;

    /**
     * Both files are written through AppUtils.writeEncryptedFile under _appDir and read back with
     * AppUtils.readFile using the same true flag.
     */
    public static final String FILE_BOOKMARK = "bookmark.ob";
    public static final String FILE_SAVEPOINT = "savePoint.ob";
    private static final String SETTING_NAME = "epubSetting";
    private static final String KEY_VIEWINGMAGAZINECODE = "viewingmagazineIssueCode";
    private static final String KEY_LOCKSINGLEPAGE = "isLockSinglePage";
    /**
     * Intent extra that asks onCreate to restore the save point. onCreate removes it after use, so
     * the same intent object does not trigger the restore a second time.
     */
    public static final String KEY_JUSTSTART = "isJuststart";
    private String mTAG = "EPUBActivity";
    /**
     * Last HTML string built by initEpubPage, kept together with mTempTarget after the WebView
     * load has started.
     */
    private String mTempHTML;

    private File mTempTarget;

    // The current page
    private int _currentEpubPage = 0;
    private double _descriptionContentHeightNotScale;
    private double _descriptionContentHeight;

    /**
     * Title shown in both the header and the mask. updateChapterNameByCurrentPosition keeps the
     * previous value when the spine index is out of range.
     */
    private String mCurrentChapterName = "";
    /**
     * Fraction of the chapter already read, taken from the saved bundle. retrieveInstanceState
     * turns it back into a page index once the rebuilt page reports ready, so it works even when
     * the new layout has a different page count.
     */
    private float mProportionBeforeChangeOrientation = 0;
    /**
     * Same kind of fraction, captured just before a font family change reloads the chapter, so the
     * reader lands at the same relative place in it.
     */
    private float mProportionBeforeChangeFont = 0;
    /**
     * Starts as the WebView default font size. changeFontSize returns early when asked for this
     * same value, and the font menu opens with it.
     */
    private int _currentFontSize;

    private static boolean _isextractInformation;
    private static boolean _loadData;

    static int count;

    /**
     * Guards the header bar's onSizeChanged, so the first chapter load and the tap-zone setup run
     * once per activity instance even though layout can repeat.
     */
    private boolean detectedUI = false;

    /**
     * Flipped to true on the first page-index callback; later callbacks return early.
     */
    private boolean detectedheader = false;

    private ImageView mImgviewBooking;

    /**
     * Holds every saved bookmark plus a display bookmark for the current position. saveBookmark
     * serialises its full list.
     */
    private EpubBookmarkStore _bookmarkStore = new EpubBookmarkStore();
    /**
     * True while the booking ribbon is shown. disableMask and checkBookmarkExist read it to decide
     * whether the ribbon has to be hidden.
     */
    private boolean _isDisplayingBookmark;
    private ImageView mImgviewColorMode;
    private int mCurrentThemeMode;
    private ImageView imgviewBrightness;
    /**
     * Both flags go into the saved bundle, so a recreated activity can reopen the
     * table-of-contents dialog on the same tab.
     */
    private boolean isShowTocDialog;
    private boolean isCurrentBookmarkTab;
    private IssueItem _magazineIssueInfo;
    /**
     * RoboSpice manager started in onStart and stopped in onStop. The borrow-extend and return
     * requests both go through it.
     */
    private ErrorHandlingSpiceManager mSpiceManager = new ErrorHandlingSpiceManager(
            JacksonSpringAndroidSpiceService.class);
    private Book _book;
    /**
     * Set by onRestoreInstanceState and consumed once by retrieveInstanceState. While set, it
     * takes priority over the font and save-point branches there.
     */
    private boolean mIsChangeOrientation = false;
    /**
     * Brightness on the 0 to 255 system scale. It is saved in the bundle and, after recreation,
     * reapplied to both the system setting and the window.
     */
    private Integer mIntCurrentBrightness;

    /**
     * Set by each font family handler before the reload. retrieveInstanceState clears it after
     * seeking to mProportionBeforeChangeFont.
     */
    private boolean mIsChangeFontFamily = false;
    private String mCurrentFontFamily;
    private SeekBar mSeekbarPageChanger;
    private TextView mTxtviewMaskChapter;
    private TextView mTxtviewMaskTitle;
    private TextView mTxtviewMaskPagenumber;
    /**
     * Passed to both CSS builders; the colours they emit come from EpubConfiguation instead.
     */
    private boolean isNightMode = false;

    /* white list font */
    public static final String FONT_ANGSIMA = "Angsima";
    public static final String FONT_CORADA = "Corada";
    public static final String FONT_BROMLILA = "Bromlila";

    private static final String FONT_SANS_SERIF = "sans-serif";
    private static final String FONT_SERIF = "serif";
    private static final String FONT_MONOSPACE = "monospace";

    private TextView mTxtViewBottomPageNumber;
    private TextView mTxtViewHeaderTitle;
    private TextView mTxtViewHeaderChapter;
    private RelativeLayout mRelativePagenumberBottombar;
    private RelativeLayout mRelativeHeaderbar;
    private LinearLayout mLinearBottombar;
    /**
     * Current ViewerState from MagazineManager. It must also implement EpubDataSource, because
     * onCreate casts it to get the Book.
     */
    private ViewerState mViewer;
    /**
     * Read from the tk intent extra. When true, the activity extends the online borrow on a timer
     * while attached and returns the book before leaving on back press.
     */
    private boolean isReadOnlineTk;

    /**
     * Slide-in and slide-out animations for the booking ribbon, built lazily from the ribbon's
     * height at first use.
     */
    private TranslateAnimation mAnimMoveIn;
    private TranslateAnimation mAnimMoveOut;

    /**
     * Bundle keys written by saveBundleOutstate and read back in onRestoreInstanceState.
     */
    private static final String STATE_CURRENT_PAGE_PROPORTION = "currentPageProportion";
    private static final String STATE_EPUBPAGE = "currentEpubPage";
    private static final String STATE_FONT_SIZE = "font_size";
    private static final String STATE_CURRENT_FONT_FAMILY = "font_family";
    private static final String STATE_CURRENT_BRIGHTNESS = "current_brightness";
    private static final int INVALID_PAGENUMBER = -1;
    private static final String STATE_CURRENT_TOC_DIALOG = "current_toc";
    private static final String STATE_CURRENT_TAB_TOC_DIALOG = "current_tab_toc";
    /**
     * Seconds between the latest onStart and onPause. The viewed-time logs add it to the seconds
     * elapsed since the latest onStart.
     */
    private int mTimeInSec;
    /**
     * Reset in every onStart. It is static, so every instance of this activity shares it.
     */
    private static long startTime;
    /**
     * Marks that _checkIndex holds an in-chapter page still waiting to be applied.
     * checklastedPosition and the theme handlers set it, and the header size handler or
     * retrieveInstanceState, whichever seeks first, clears it.
     */
    private static boolean _waitCheckLastedPoint;

    /**
     * Target page index within the current chapter for the pending seek. It comes from the save
     * point, from the theme handlers, or from a proportion after recreation or a font change.
     */
    private static int _checkIndex;
    private static int _checkPagCount;

    private static final int CSS_GAPWIDTH = 60;
    private static final int CSS_PADDING = 30;

    /**
     * Built in onCreate and wrapped by _ges. The WebView touch listener passes every event to _ges
     * before doing its own up and cancel handling.
     */
    private GestureDetector.OnGestureListener mGestureListener;
    String[] popUpContents;
    private GestureDetector _ges;
    private float _x;

    /**
     * Callbacks the ObEpubWebView receives through setPageListener in initComponent. They connect
     * WebView events back to chapter changes, page labels, bookmark display and position restore.
     */
    private UiReadyListener _uiReadyListener = new UiReadyListener() {
        @Override
        public void onNextChapterRequested() {
            // Raised when the WebView pages past the end of the loaded chapter. nextChapter
            // ignores it on the last spine item.
            nextChapter();
        }

        @Override
        public void onPreviousChapterRequested() {
            // Passes false as the paging flag, while the toolbar button passes true.
            // previousChapter also sets mIsPreviousChapter.
            previousChapter(false);
        }

        @Override
        public void onDocumentReady() {
            // The seek bar maximum is set from the new page count before retrieveInstanceState
            // seeks, so a restored index falls inside the bar's range.
            updatePageTextview();
            mSeekbarPageChanger.setMax(_webView.getCurrentPage());
            retrieveInstanceState();
            retrieveCurrentThemeIcon();

        }

        @Override
        public void onPageIndexChanged(int pageIndex) {
            // Only the first call does anything, setting detectedheader once.
            if (detectedheader) {
                return;
            }
            detectedheader = true;
        }

        @Override
        public void showBookmarkIfExists() {
            // Looks up a bookmark for the current page index and shows the ribbon only while the
            // overlay is visible.
            BookMarkEpubInfo bookmarkepub = _bookmarkStore.getCurrentBookmarkPage(_webView.getCurrentPageIndex());
            if (maskVisible == true) {
                if (bookmarkepub != null) {
                    showBookingBookmark();
                    _isDisplayingBookmark = true;
                }
            }
        }

        @Override
        public void updateToLastPageTextView2() {
            updateToLastPageTextView();
        }

        @Override
        public void saveDisplayBookmark() {
            // The bound check keeps a stale spine index from reaching listSpan.get; when it fails,
            // nothing is recorded.
            if (_currentEpubPage < listSpan.size()) {
                _bookmarkStore.updateDisplayBookmark(_currentEpubPage, _webView.getCurrentPage(), listSpan.get(_currentEpubPage).getResource().getHref(),
                        _currentFontSize);
            }
        }

        @Override
        public void onTapCenter() {

        }

        @Override
        public void onWebViewMessage(String extraDate) {

        }

    };

    private int currentFile = 0;
    /**
     * Set by previousChapter. When it is set, the header size handler seeks to
     * _webView.getCurrentPage() and clears it.
     */
    private boolean mIsPreviousChapter = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads saved bookmarks from _appDir. A null buffer means the file is missing or unreadable,
     * and the store then stays empty.
     */
    private void initBookmark() {
        final byte[] contenBuffer = AppUtils.readFile(new File(_appDir, FILE_BOOKMARK), true);
        if (contenBuffer == null) { // mean no data
            return;
        }
        final String bookmarkContent = new String(contenBuffer);
        _bookmarkStore.initBookmark(bookmarkContent);

    }

    /**
     * Records the current spine index, page index, resource title and default font size as the
     * display bookmark. It runs after each chapter load is handed to the WebView, and listSpan
     * must already contain _currentEpubPage.
     */
    private void initDisplayBookmark() {
        _bookmarkStore.initDisplayBookmark(_currentEpubPage, _webView.getCurrentPage(), listSpan.get(_currentEpubPage).getResource().getTitle(),
                _webView.getSettings().getDefaultFontSize());
    }

    /**
     * Must run before anything reads or writes the bookmark or save-point files, because both
     * resolve against _appDir. The content folder is always the source child of the given path.
     */
    private void initDirPath(String path) {
        _appDir = FileUtils.getIssueMetaDir(ContentFormat.Epub, _magazineIssueInfo.getIssueCode(),
                AppSession.getInstance().getStorage().getUserId());
        _desDir = new File(path);
        _contentDir = new File(_desDir, "source");

        if (_isextractInformation == false) {
            _isextractInformation = true;
        }

    }

    /**
     * Shows an error toast, deletes epInfo.ob from the issue metadata folder, asks to delete the
     * grandparent of _contentDir, then finishes. Each getParentFile result is checked because a
     * short path can run out of parents.
     */
    private void finishWithNoData() {
        Toast.makeText(getApplicationContext(), "EPub Unknown data, Please try again. ", Toast.LENGTH_LONG).show();
        /*
         * Delete epInfo.ob because unexpected data.
         */
        File tempfile = new File(FileUtils.getIssueMetaDir(ContentFormat.Epub, _magazineIssueInfo
                .getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "epInfo.ob");
        tempfile.delete();
        /*
         * Delete the extracted content's parent folder because unexpected data.
         */
        if (_contentDir != null) {
            final File tempFile2 = _contentDir.getParentFile();
            if (tempFile2 != null) {
                final File tempFile3 = tempFile2.getParentFile();
                if (tempFile3 != null)
                    tempFile3.delete();
            }

        }

        finish();
    }

    /**
     * Reads the save point written by saveLatestPosition, in the form
     * spineIndex,pageIndex,pageCount. For "3,12,40" it opens spine item 3 and queues page 12
     * through _checkIndex and _waitCheckLastedPoint. A missing file, a null read, too few fields
     * or a non-number all fall through to spine item 0.
     */
    private void checklastedPosition() {
        File _savePoint = new File(_appDir, FILE_SAVEPOINT);
        if (_savePoint.exists()) {
            byte[] savePoint = AppUtils.readFile(_savePoint, true);
            try {
                String[] points = new String(savePoint).split(",");

                _currentEpubPage = Integer.parseInt(points[0]);

                _checkIndex = Integer.parseInt(points[1]);

                _checkPagCount = Integer.parseInt(points[0]);

                _waitCheckLastedPoint = true;

                // Returning here means the fallback to spine item 0 below runs only for a missing
                // file or a parse failure.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _currentEpubPage = 0;
    }

    /**
     * Writes the spine index, the page index within the chapter and the page count, joined by
     * commas, for example "3,12,40". checklastedPosition reads back the first two.
     */
    private void saveLatestPosition() {
        AppUtils.writeEncryptedFile(new File(_appDir, FILE_SAVEPOINT), (_currentEpubPage + "," + _webView.getCurrentPageIndex() + ","
                + _webView.getCurrentPage()).getBytes(), true);
    }

    /**
     * The spice manager stops first, then the position and bookmarks are saved, then the
     * brightness captured at creation is restored, and only then does the platform's onStop run.
     */
    @Override
    protected void onStop() {
        mSpiceManager.stop();
        saveLatestPosition();
        saveBookmark();
        // Restore the system brightness when WRITE_SETTINGS is granted
        if (isEnablePermissionWRITE_SETTINGS(false)) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mIntOnCreateBrightness);
            if (mIsBrightnessAuto)
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        super.onStop();
    }

    /**
     * Reports whether WRITE_SETTINGS is granted at the moment of the call. When asked, it also
     * starts the permission request, but it still returns the old state, so the caller gives up
     * this time and the user has to try again.
     */
    private boolean isEnablePermissionWRITE_SETTINGS(boolean isRequestActivity) {
        WriteSettingsPermission writeSettingsPermission = new WriteSettingsPermission(this);
        boolean isEnable = writeSettingsPermission.isGranted();
        if (!isEnable && isRequestActivity) {
            writeSettingsPermission.request();
        }
        return isEnable;

    }

    /**
     * Rewrites the whole bookmark file from the store's full list, one JSON object per bookmark
     * inside a JSON array. An empty store writes "[]".
     */
    private void saveBookmark() {
        final File saveFile = new File(_appDir, FILE_BOOKMARK);
        final JSONArray jsonArray = new JSONArray();
        for (final BookMarkEpubInfo bookmark : _bookmarkStore.getListALL()) {
            jsonArray.put(bookmark.parseToJson());
        }

        AppUtils.writeEncryptedFile(saveFile, jsonArray.toString().getBytes(), true);

    }

    /**
     * True when the config singleton's app code equals StorageManager.folderName, or otherwise
     * when ApplicationSetting.getCurrentApp(null, 2) returns 0. The result decides which analytics
     * variant is sent.
     */
    private boolean isBuffet() {

        boolean isBuffetApp = MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName);
        boolean isBuffetSetting=(ApplicationSetting.getCurrentApp(null,2)==0);


        if(isBuffetApp){
            return true;
        }
        else if(isBuffetSetting){
            return true;
        }
        return false;
    }

    /**
     * Applies the same two tests as isBuffet and returns the label "Buffet" or "A-La-Carte" for
     * the book-opened event.
     */
    private String isBuffetOrAlacart(){

        String mode = "A-La-Carte";
        boolean isBuffetApp = MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName);
        boolean isBuffetSetting=(ApplicationSetting.getCurrentApp(null,2)==0);

        if(isBuffetApp){
            mode = "Buffet";
        }
        else if(isBuffetSetting){
            mode ="Buffet";
        }
        return mode;

    }

    /**
     * Logs the book-opened event only for items whose kind matches ContentType.BOOK. The title
     * sent is the book title and the author joined with " | ".
     */
    private void tagOpened() {
        if (_magazineIssueInfo != null && _magazineIssueInfo.getKind() == ContentType.BOOK.getIntValue()) {

            String bookTitle = _magazineIssueInfo.getTitle() + " | " + _magazineIssueInfo.getAuthor();
            getTracker().logBookOpened(_magazineIssueInfo.getIssueCode(), bookTitle,
                    _magazineIssueInfo.getAuthor(),isBuffetOrAlacart());

        }
    }

    /**
     * Chooses between the buffet and the a-la-carte viewed event. It is called only from the
     * normal back-press path.
     */
    private void tagViewed() {

        if (_magazineIssueInfo != null) {
            if (isBuffet()) {

                tagBookViewedBuffet();
            }
            else {
                tagBookViewed();
            }
        }

    }

    /**
     * The total is the seconds since the latest onStart plus mTimeInSec, and the minutes are whole
     * minutes by integer division. With 90 s since start and mTimeInSec at 30, totalTimeViewed is
     * 120 and the minute count is 2; a total of 119 s gives 1 minute.
     */
    private void tagBookViewed() {

        if (_magazineIssueInfo == null) {
            return;
        }
        final int realTimeViewed = (int) (System.currentTimeMillis() - startTime) / 1000;
        final int totalTimeViewed = realTimeViewed + mTimeInSec;
        final int totaltimeViewedInMin = (totalTimeViewed / 60);
        String bookTitle = _magazineIssueInfo.getTitle() + " | " + _magazineIssueInfo.getAuthor();
        getTracker().logBookViewedShort(_magazineIssueInfo.getIssueCode(), bookTitle, _magazineIssueInfo.getAuthor(),
                _magazineIssueInfo.getMagazineCode(), "A-La-Carte", totaltimeViewedInMin, totalTimeViewed);

    }

    /**
     * Same time arithmetic as tagBookViewed, but sends the buffet label and the tracking id from
     * the current session.
     */
    private void tagBookViewedBuffet() {

        if (_magazineIssueInfo == null) {
            return;
        }
        final int realTimeViewed = (int) (System.currentTimeMillis() - startTime) / 1000;
        final int totalTimeViewed = realTimeViewed + mTimeInSec;
        final int totaltimeViewedInMin = (totalTimeViewed / 60);
        String bookTitle = _magazineIssueInfo.getTitle() + " | " + _magazineIssueInfo.getAuthor();

        getTracker().logBookViewed(_magazineIssueInfo.getIssueCode(), bookTitle, _magazineIssueInfo.getAuthor(),
                _magazineIssueInfo.getMagazineCode(), "Buffet", UserManager.getInstance().getTrackingIdFromSession(), totaltimeViewedInMin, totalTimeViewed);

    }

    /**
     * The order matters. The book and intent are checked first, initDirPath sets the folders,
     * doEpubAPI inflates the layout and creates _setting before checkData reads it, and the theme
     * is set before any CSS is built. The chapter itself loads later, when the header bar first
     * gets a height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the reader window out of screenshots and screen recordings when the
        // account does not allow screen capture.
        if (!UserManager.getInstance().getSession().getAccount().getSettings().isScreenCaptureAllowed()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        mWindowLayout = getWindow().getAttributes();
        // Get current brightness
        try {
            // Check Brightness on Create
            mIntOnCreateBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Any mode other than automatic counts as manual, and onStop writes the matching mode
            // back.
            int intAndropidMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (intAndropidMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                mIsBrightnessAuto = true;
            else
                mIsBrightnessAuto = false;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Without a current item there is nothing to read, so the activity closes before touching
        // any views.
        mViewer = MagazineManager.getInstance().getCurrentMagazine();
        /*
         * Preventing for non-datasource.
         */
        if (mViewer == null) {
            Toast.makeText(getApplicationContext(), "Error, Please try again. ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        _magazineIssueInfo = mViewer.getInfo();

        // The cast assumes the viewer for this screen implements EpubDataSource.
        _book = ((EpubDataSource) mViewer).getBook();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();

        // If any part of the book that later code walks is missing (table of contents, contents,
        // spine or spine list), the reader ends through finishWithNoData.
        if (intent == null || _book == null || _book.getTableOfContents() == null || _book.getContents() == null
                || _book.getSpine() == null || _book.getSpine().getSpineReferences() == null) {
            finishWithNoData();
            return;
        }
        String targetFolder = intent.getStringExtra("targetFolder");
        isReadOnlineTk = intent.getBooleanExtra("tk", false);
        if (targetFolder == null) {
            finishWithNoData();
            return;
        }
        // initDirPath must run before doEpubAPI and initBookmark, because the bookmark and
        // save-point paths hang off _appDir.
        initDirPath(targetFolder);
        doEpubAPI();
        checkData();
        // Sets EpubConfiguation from the saved theme, so the first CSS block already carries the
        // right colours.
        setDefualtTheme();

        mGestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector tracking the gesture, so it can still
                // report a fling or a tap.
                Log.d(mTAG, "onDown");
                return true;
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                Log.d(mTAG, "onFling");
                // Any fling hides the overlay before the page turns.
                if (maskVisible)
                    disableMask();
                Log.i(mTAG, "real velocity : x,y" + velocityX + " , " + velocityY);
                _webView.setScrollLocked(false);
                // A negative horizontal velocity means the finger moved left, which turns to the
                // next page; zero or a positive velocity goes back.
                if (velocityX < 0) {
                    Log.d(mTAG, "flingnext");
                    _webView.setShouldFling(true);
                    _webView.flingToNextPage();
                    Log.i(mTAG, "Fling with velocity " + velocityX);
                } else {
                    Log.d(mTAG, "flingprevious");
                    _webView.setShouldFling(false);
                    _webView.flingToPreviousPage();
                    Log.i(mTAG, "Fling with velocity " + velocityX);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // Scrolls are not consumed here; the touch listener decides between next, previous
                // or snap when the finger lifts.
                return false;

            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            // Taps in the outer quarters turn pages and blink the matching arrow, and a tap in the
            // middle half toggles the overlay. On a 1080 px wide WebView, x < 270 goes back and x
            // > 810 goes forward.
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                ImageView nextPage = (ImageView) findViewById(R.id.nextPageArrow);
                ImageView previousPage = (ImageView) findViewById(R.id.previousPageArrow);
                if (isTapPageingZone(event.getX()) == true) {
                    if (EPUBActivity.this.maskVisible) {
                        disableMask();

                    }
                    // Scrolling is unlocked and edge scrolling enabled before the page turn is
                    // requested.
                    _webView.setScrollLocked(false);
                    _webView.setScrollEdgeEnabled(true);
                    if (event.getX() < _tapLeftZone) {
                        // this area for left is previous page
                        previousPage.startAnimation(AnimationUtils.loadAnimation(EPUBActivity.this, R.anim.arrow_blink));
                        _webView.goToPreviousPage();

                    } else if (event.getX() > _tapRightZone) {
                        nextPage.startAnimation(AnimationUtils.loadAnimation(EPUBActivity.this, R.anim.arrow_blink));
                        _webView.goToNextPage();
                    }
                } else {
                    // Before the overlay is shown, the page label and bookmark ribbon are
                    // refreshed so they match the page under the tap.
                    if (EPUBActivity.this.maskVisible == false) {
                        updatePageTextview();
                        checkBookmarkExist();
                        enableMask();
                    } else {
                        checkBookmarkExist();
                        disableMask();

                    }
                }
                return true;
            }

        };
        // Wraps the listener above; the WebView touch listener forwards every event to this
        // detector.
        this._ges = new GestureDetector(EPUBActivity.this, this.mGestureListener);

        boolean isJuststart = intent.getBooleanExtra(KEY_JUSTSTART, false);

        // Bookmarks are read on every creation, but the save point is read only when the intent
        // marks a fresh start.
        initBookmark();
        if (isJuststart) {
            checklastedPosition();
            intent.removeExtra(KEY_JUSTSTART);
        }

        // Library items have their read timestamp updated in the local user library database.
        if (_magazineIssueInfo instanceof UserLibraryInfo) {
            final String bookCacheCode = String.valueOf(((UserLibraryInfo) _magazineIssueInfo).getIssueCode());
            OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), AppSession.getInstance().getStorage().getUserId())
                    .updateReadedUserLibraryInfo(bookCacheCode, ScreenUtils.getCurrentTimeStamp());
        }
        tagOpened();
    }

    /**
     * Maps the stored theme code onto EpubConfiguation. A code that matches none of normal, night
     * or sepia leaves the configuration unchanged.
     */
    private void setDefualtTheme() {
        final int currentTheme = SharedPreferenceUtils.ReadingPreferences.getValue(this,
                SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

        if (currentTheme == PrefIntValue.THEME_NORMAL.getCode()) {
            EpubConfiguation.getInstant().setToDefaultMode();
        } else if (currentTheme == PrefIntValue.THEME_NIGHT.getCode()) {
            EpubConfiguation.getInstant().setToNightMode();
        } else if (currentTheme == PrefIntValue.THEME_SEPIA.getCode()) {
            EpubConfiguation.getInstant().setToSepiaMode();
        }
    }

    /**
     * Fades the overlay out, hides the booking ribbon if it is showing, and makes the three bars
     * non-clickable. INVISIBLE keeps the views laid out, which the header bar's size callback
     * relies on.
     */
    private void disableMask() {

        if (_isDisplayingBookmark) {
            moveUpBookmark();
            dismissBookingBookmark();

        }

        _mask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        _mask.setVisibility(View.INVISIBLE);
        this.mLinearBottombar.setClickable(false);
        this.mRelativeHeaderbar.setClickable(false);
        this.mRelativePagenumberBottombar.setClickable(false);
        this.maskVisible = false;
    }

    /**
     * Shows the ribbon when the store has a bookmark for the current page index; otherwise hides
     * it, but only if it is showing.
     */
    public void checkBookmarkExist() {

        BookMarkEpubInfo bookmarkepub = _bookmarkStore.getCurrentBookmarkPage(_webView.getCurrentPageIndex());

        if (bookmarkepub != null) {

            this.moveDownBookmark();
            this.showBookingBookmark();

        } else if (_isDisplayingBookmark) {
            moveUpBookmark();
            dismissBookingBookmark();

        }

    }

    /**
     * Updates the mask page label and the seek bar position from the WebView before fading the
     * overlay in, so the controls open on the current page.
     */
    private void enableMask() {
        this.mTxtviewMaskPagenumber.setText("page " + this._webView.getCurrentPageIndex() + " of " + this._webView.getCurrentPage());
        this.mSeekbarPageChanger.setProgress(this._webView.getCurrentPageIndex());
        _mask.setVisibility(View.VISIBLE);
        this.mLinearBottombar.setClickable(true);
        this.mRelativeHeaderbar.setClickable(true);
        this.mRelativePagenumberBottombar.setClickable(true);
        _mask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        this.maskVisible = true;
    }

    private void checkData() {
        if (_setting.getString(KEY_VIEWINGMAGAZINECODE, "").equals("")) {

        }
    }

    /*
     * Tap zone area
     */
    private float _tapLeftZone;

    /**
     * Both zones are 0 until the header bar's first size callback sets them to a quarter of the
     * WebView width from each edge. Until then, any tap with x > 0 counts as the right zone.
     */
    private float _tapRightZone;

    /**
     * Compares only x against the two bounds. The middle half and the exact bound values are not
     * paging zones.
     */
    private boolean isTapPageingZone(float x) {

        if (x < _tapLeftZone) {
            return true;
        } else if (x > _tapRightZone) {
            return true;
        } else {
            return false;
        }

    }

    /* END tapzone section */

    public void addTextView(String text) {
        TextView textview = new TextView(this);
        textview.setText(text);
    }

    /*
     * First time all data will be loaded here for Pagable
     */
    private void loadDataFirstTime() {
        // Get table of content

        _listTableOfContent = this._book.getTableOfContents().getTocReferences();
        // Same pipeline as initEpubPage, run once: take the spine, read the chapter file, add CSS
        // before <head>, wrap the body, add the script and the trailing div, convert SVG images,
        // and load with a base URL at the chapter folder.
        listSpan = this._book.getSpine().getSpineReferences();
        String filename = "";
        // If the saved spine index is past the end, filename stays empty and the file read that
        // follows decides the outcome.
        if (listSpan != null) {
            if (listSpan.size() > _currentEpubPage) {
                filename = listSpan.get(_currentEpubPage).getResource().getHref();
            }
        }
        filename = ScreenUtils.toFileName(filename, "ob");
        /* Map height of header relative layout to dp */
        this.mIntMaskHeaderHeightDp = ScreenUtils.pxToDp(mRelativeHeaderbar.getHeight(), this);

        // Bar heights are read now, after layout, and converted to dp because the CSS and the
        // script use them for padding and text-area height.
        this.mIntMaskBottomPagnumberHeightDp = ScreenUtils.pxToDp(mRelativePagenumberBottombar.getHeight(), this);

        this.setHeightHeaderBottomView();
        /* buffer read from file then converse to string html */
        File epnubFile=new File(_contentDir, filename);

        byte[] buffData = AppUtils.readFile(epnubFile, false);
        // A chapter that cannot be read ends the reader through finishWithNoData.
        if (buffData == null) {
            finishWithNoData();
            finish();
            return;
        }

        String data = new String(buffData);
        _maxEpubPages = listSpan.size();

        // Spine item 0 gets the cover stylesheet, which centres its content; every other item gets
        // the body stylesheet. Both use the WebView's available width as the column width.
        data = applyDataToheader(data, _currentEpubPage == 0 ? this.getCssCoverPage(this._webView.getAvailableWidth(), isNightMode) : this.getCssBody(this._webView.getAvailableWidth(), isNightMode));
        final String jsReady = getJavaScriptCheckContent();

        //append div.Content, div.Padding
        data = applyDivContent(data, "style=\"height : 100%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");
        //append <script>
        data = applyDataToheader(data, jsReady);
        //append div last
        data = applyDivLastParagraph(data);
        // Turns SVG-style image elements into HTML img tags and their xlink:href attributes into
        // src. The WebView can then show them, and replaceSVGToImage can find the src.
        data = data.replace("<image", "<img ").replace("</image>", "</img>").replace("xlink:href=", "src=");
        data=replaceSVGToImage(data);

        // The base URL points at the chapter's folder, so relative image and link paths resolve
        // against the extracted files.
        this._webView.loadDataWithBaseURL("file://" + epnubFile.getParent() + "/", data, "text/html", "utf-8",
                null);

        this.initDisplayBookmark();

    }

    /**
     * Replaces only the first svg element with a plain img built from the first src after it. For
     * <p>x</p><svg w><img src="c.jpg"/></svg>, the result is <p>x</p><img src="c.jpg" />. Text
     * with no <svg comes back unchanged.
     */
    private String replaceSVGToImage(String data) {
        int svgIndex = data.indexOf("<svg");
        if (svgIndex < 0) return data;

        String endTag = "svg>";
        int svgLast = data.indexOf(endTag, svgIndex) + endTag.length();
        // indexOf returns -1 when svg> is missing, which makes svgLast minus the tag length
        // negative. The code then tries a self-closing /> instead, and returns the text unchanged
        // if neither is found.
        if (svgLast - endTag.length() < 0) {
            endTag = "/>";
            svgLast = data.indexOf(endTag, svgIndex) + endTag.length();
        }

        if (svgLast - endTag.length() < 0) return data;

        String dataNot = data.substring(0, svgIndex);
        String dataAfter = data.substring(svgLast);

        String patternSrc = "src=\"";
        int startIndex = data.indexOf(patternSrc, svgIndex) + patternSrc.length();
        int endIndex = data.indexOf("\"", startIndex);


        String replaceStr = "<img src=\"" + data.substring(startIndex, endIndex) + "\" />";
        return dataNot + replaceStr + dataAfter;

    }

    /*
     * Wrap the body content in div.textcontent and div.padlr
     */
    private String applyDivContent(String sData, String loadCss) {
        // Adds the inline style right after <body, then wraps the body content in textcontent and
        // padlr divs. For <body class="a">hi</body>, the tag gains the style before class, two
        // opening divs follow the tag, and both closing divs go just before </body>.
        sData = sData.replace("<body", "<body " + loadCss);
        String findBody = findTagBody(sData);
        // replace acts on every occurrence of the found opening tag and of </body>, and the
        // closing divs are added only where </body> appears.
        String data = new String(sData).replace(findBody, findBody + "<div class = \"textcontent\"> <div class=\"padlr\">")
                .replace("</body>", "</div> </div>" + "</body>");
        return data;
    }

    // add last div for resolve in case double
    // column
    private String applyDivLastParagraph(String data) {
        // Inserts an empty divlast just before the last </div>, which after applyDivContent closes
        // textcontent, so divlast sits after padlr as the last column. The script can grow it to
        // pad an odd page count. Text with no </div> makes insert throw.
        StringBuffer sBufferData = new StringBuffer(data);
        sBufferData.insert(data.lastIndexOf("</div>"), "<div id=\"divlast\"></div>");
        return sBufferData.toString();
    }

    /**
     * Returns the whole opening body tag, attributes included, from <body to the first > after it.
     * The input must contain <body; otherwise substring gets a negative start and throws.
     */
    private String findTagBody(String sData) {
        int startBody = sData.indexOf("<body");
        int endBody = sData.indexOf(">", startBody);
        return sData.substring(startBody, endBody + 1);
    }

    /**
     * Spine references of the book. They are filled during the first load, are null until then,
     * and every later chapter change, bookmark and title lookup indexes them.
     */
    private List<SpineReference> listSpan;

    /**
     * Creates _setting, wires the WebView listeners and settings, and finds the overlay views. It
     * must run after setContentView and before createFontButton, which adds children to _mask.
     */
    private void initComponent() {
        _setting = getSharedPreferences(SETTING_NAME, MODE_PRIVATE);
        _textPageInfo = new TextView(this);
        _textPageInfo.setTextColor(Color.WHITE);

        _layoutContent = (LinearLayout) findViewById(R.id.ContentLayout);
        _layoutContent.setOrientation(LinearLayout.VERTICAL);
        _layoutContent.setBackgroundColor(0xfff0e6d0);

        _webView = (ObEpubWebView) this._layoutContent.findViewById(R.id.WebView);
        // Single or double page mode comes from the KEY_LANDSCAPE reading preference, which
        // toggleLockSinglePage writes.
        _webView.setSinglePageMode(PrefIntValue.SINGLE_PAGE.getCode() == SharedPreferenceUtils.ReadingPreferences.getValue(this,
                PrefIntValue.SINGLE_PAGE, PrefKey.KEY_LANDSCAPE));
        _webView.setPageListener(_uiReadyListener);
        _webView.setLongClickable(true);

        /*
         * WebView Support event
         */
        WebChromeClient mChromeClient = new WebChromeClient();

        _webView.setWebChromeClient(mChromeClient);

        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.d("Reader.test", "onPageFinished " + url);
                // URLs containing html are treated as a move to another chapter inside the
                // WebView; any other URL is taken as the end of a loadDataWithBaseURL load.
                if (url.contains("html")) {

                    String fileName = (new File(url).getName());

                    int pageIndex = 0;

                    // Finds the spine index whose resource id equals the loaded file name. With no
                    // match, pageIndex ends at listSpan.size(), and the bound check below rejects
                    // it.
                    for (SpineReference spineReference : listSpan) {
                        if (spineReference.getResource().getId().equals(fileName)) {
                            break;
                        }
                        pageIndex++;
                    }

                    boolean requestReady = false;
                    // Only a different, valid spine index reloads through initEpubPage. Either
                    // way, the WebView then seeks to page 0, and the flag tells it whether a
                    // reload is pending.
                    if (_currentEpubPage != pageIndex && pageIndex < listSpan.size()) {

                        int oldPage = _currentEpubPage;
                        _currentEpubPage = pageIndex;
                        updateChapterNameByCurrentPosition();
                        initEpubPage(oldPage, pageIndex);
                        requestReady = true;
                    }
                    _webView.seekToPage(0, requestReady);
                } else {
                    super.onPageFinished(view, url);
                    // Static counter of finished data loads, shared across instances.
                    count++;
                    _webView.clearEdgeFlag();
                    // Posted to the message queue, so the sync runs after this callback returns
                    // and after any layout already queued.
                    _webView.post(new Runnable() {

                        @Override
                        public void run() {
                            _webView.syncPageFromScroll();
                        }
                    });

                    // Closes the loading dialog that initEpubPage opened.
                    DialogUtils.dismissDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_CONTENT));

                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links the helper handles are consumed here; all others fall back to the default
                // WebViewClient behaviour.
                if (ScreenUtils.LinkHandler.handleUrl(EPUBActivity.this, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        this.enableWebViewOnTouch(true);
        _webView.setHorizontalScrollBarEnabled(true);
        _webView.setVerticalScrollBarEnabled(false);

        _webView.pageDown(false);
        _webView.pageUp(false);

        WebSettings settings = this._webView.getSettings();

        settings.setDefaultTextEncodingName("utf-8");

        // JavaScript must be enabled for the injected script that measures pages and reports to
        // the page's JavaScript interface.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDomStorageEnabled(true);
        // Seeds the size that changeFontSize compares against.
        _currentFontSize = this._webView.getSettings().getDefaultFontSize();

        _mask = (RelativeLayout) findViewById(R.id.mask);
        mRelativePagenumberBottombar = (RelativeLayout) findViewById(R.id.pagenumberBottombar);
        mRelativeHeaderbar = (RelativeLayout) findViewById(R.id.headerbar);
        mLinearBottombar = (LinearLayout) findViewById(R.id.bottombar);

        // maskVisible starts true, so this hides the overlay and leaves the flag false at launch.
        if (this.maskVisible) {
            this.disableMask();
        }

    }

    /**
     * With true, installs the paging touch handler. With false, installs a handler that consumes
     * every touch, so the WebView ignores input.
     */
    public void enableWebViewOnTouch(boolean enable) {
        if (enable) {
            _webView.setOnTouchListener(new View.OnTouchListener() {

                float downX = 0;
                float upX = 0;

                @Override
                public boolean onTouch(View chapterView, MotionEvent event) {

                    // While the WebView reports it is at a page edge, events are consumed here and
                    // reach neither the gesture detector nor the WebView.
                    if (_webView.atPageEdge) {
                        return true;
                    }

                    final boolean isNoneFling = EPUBActivity.this._ges.onTouchEvent(event);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:

                            // On finger down, the current position is recorded as the display
                            // bookmark and scrolling is locked until the finger lifts.
                            EPUBActivity.this._uiReadyListener.saveDisplayBookmark();
                            _webView.setScrollLocked(true);
                            downX = event.getX();
                            Log.i(mTAG + "onAction Down", "" + downX);

                            break;

                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            Log.i(mTAG + "onAction Up", "" + upX);
                            _webView.setScrollLocked(false);
                            // falls through

                        case MotionEvent.ACTION_CANCEL:
                            upX = event.getX();

                            // Reached only when the gesture detector did not handle the event
                            if (!isNoneFling) {

                                // Any turn decided here hides the overlay first, just as a fling
                                // does.
                                if (EPUBActivity.this.maskVisible) {
                                    EPUBActivity.this.disableMask();

                                }

                                // Decides from the raw down and up x positions: 500 then 300 turns
                                // to the next page, 300 then 500 to the previous page, and equal
                                // positions snap back to the page start.
                                if (isShouldFlingNextIfScroll(downX, upX)) {
                                    Log.i(mTAG + ": !fling shouldnext", "downX :" + downX + " upX:" + upX);
                                    _webView.flingToNextPage();
                                    _webView.setShouldFling(true);
                                } else if (isShouldFlingPreviousIfScroll(downX, upX)) {
                                    Log.i(mTAG + ": !fling shouldprevious", "downX :" + downX + " upX:" + upX);
                                    _webView.flingToPreviousPage();
                                    _webView.setShouldFling(false);
                                } else {

                                    Log.i(mTAG + ": !fling staystill", "downX :" + downX + " upX:" + upX);
                                    _webView.snapToPageStart();
                                }

                            }

                            break;

                        default:
                            break;

                    }

                    // Returning false lets the WebView handle the same event after this listener.
                    return false;
                }
            });
        } else {
            _webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every event keeps all touches away from the WebView.
                    return true;
                }
            });
        }
    }

    /**
     * Flips between single and double page mode, swaps the icon, and on phones reloads the current
     * chapter so the columns are rebuilt. The new mode is stored both in the reading preference
     * read at startup and under KEY_LOCKSINGLEPAGE in _setting.
     */
    private void toggleLockSinglePage() {
        boolean isCurrentlockValue = _webView.isSinglePageMode();
        _webView.clearEdgeFlag();

        if (isCurrentlockValue == true) {
            _webView.setSinglePageMode(!isCurrentlockValue);

            //Change Icon to Double
            _btnLockScreen.setImageResource(R.drawable.ic_double_page);

            // Only phones reload here; the script's odd-page padding also applies only on phones.
            if (!ScreenUtils.isTablet(this)) {
                _webView.clearEdgeFlag();
                this.initEpubPage(_currentEpubPage, this._currentEpubPage);
            }

        } else {
            _webView.setSinglePageMode(!isCurrentlockValue);

            //Change Icon to Single
            _btnLockScreen.setImageResource(R.drawable.ic_single_page);

            if (!ScreenUtils.isTablet(this)) {
                _webView.clearEdgeFlag();
                this.initEpubPage(_currentEpubPage, this._currentEpubPage);
            }

        }

        // isCurrentlockValue is the state before the flip, so true stores DOUBLE_PAGE and false
        // stores SINGLE_PAGE.
        if (isCurrentlockValue)
            SharedPreferenceUtils.ReadingPreferences.setValue(this, PrefIntValue.DOUBLE_PAGE, PrefKey.KEY_LANDSCAPE);
        else
            SharedPreferenceUtils.ReadingPreferences.setValue(this, PrefIntValue.SINGLE_PAGE, PrefKey.KEY_LANDSCAPE);

        SharedPreferences.Editor editor = this._setting.edit();
        editor.putBoolean(KEY_LOCKSINGLEPAGE, !isCurrentlockValue);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();

    }

    /**
     * setContentView must come first because initComponent and the find calls below look up views
     * in that layout. createFontButton runs last because it adds to _mask and needs _webView.
     */
    private void doEpubAPI() {
        setContentView(R.layout.epub_reader);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.initComponent();
        mTxtViewBottomPageNumber = (TextView) findViewById(R.id.txtViewBottomPageNumber);
        mTxtViewHeaderTitle = (TextView) findViewById(R.id.txtViewHeaderTitle);
        mTxtViewHeaderChapter = (TextView) findViewById(R.id.txtViewHeaderChapter);
        this.createFontButton();
    }

    /**
     * Returns the cached loading dialog, or a new table-of-contents dialog on every call. The
     * second case also sets EpubConfiguation to the stored theme, and returns null when the
     * WebView, the spine, the current resource, its href or the book is missing.
     */
    private Dialog getDialog(int dialogType) {

        switch (dialogType) {
            case DIALOG_LOADING_CONTENT:
                if (_loadingContent == null) {
                    _loadingContent = new ProgressDialog(this);
                    _loadingContent.setMessage("Loading Please wait...");
                    return _loadingContent;
                }
                return _loadingContent;

            case DIALOG_LOADING_TABLEOFCONTENT:
                int currentTheme=SharedPreferenceUtils.ReadingPreferences.getValue(this,
                        SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
                // style stays 0 when the stored theme matches none of the three codes.
                int style=0;
                if(currentTheme==PrefIntValue.THEME_NORMAL.getCode()) {
                    style= R.style.reader_normal;
                    EpubConfiguation.getInstant().setToDefaultMode();
                }
                else if(currentTheme==PrefIntValue.THEME_NIGHT.getCode()) {
                    style=R.style.reader_night;
                    EpubConfiguation.getInstant().setToNightMode();
                }
                else if(currentTheme==PrefIntValue.THEME_SEPIA.getCode()) {
                    style=R.style.reader_sepia;
                    EpubConfiguation.getInstant().setToSepiaMode();
                }

                if(_webView==null){
                    return null;
                }
                if(listSpan==null){
                    return null;
                }
                if(listSpan.get(_currentEpubPage)==null){
                    return null;
                }
                if(listSpan.get(_currentEpubPage).getResource()==null){
                    return null;
                }
                if(listSpan.get(_currentEpubPage).getResource().getHref()==null){
                    return null;
                }
                if(_book==null){
                    return null;
                }

                // The dialog receives the page count, default font size, current resource title,
                // the book, every bookmark, the theme style and the tab to open on.
                _tableOfContent = new TableOfContentsDialog(this, this._webView.getCurrentPage(), this._webView.getSettings().getDefaultFontSize(), listSpan
                        .get(_currentEpubPage).getResource().getTitle(), _book, _bookmarkStore.getListALL(), style,
                        new TableOfContentsDialog.TocActionListener() {

                    @Override
                    public void onTocEntrySelected(int tocIndex, int pageIndex) {

                        // tocIndex points into the table of contents, and its href is matched
                        // against the spine to find the item to load. If that entry's href is
                        // spine entry 4, spine item 4 loads and the WebView seeks to pageIndex.
                        String hrefId = _listTableOfContent.get(tocIndex).getResource().getHref();
                        int tocPageIndex = 0;
                        for (SpineReference spineReference : listSpan) {
                            if (spineReference.getResource().getHref().equals(hrefId)) {
                                break;
                            }
                            tocPageIndex++;

                        }

                        // requestReady tells the WebView whether the seek must wait for a reload.
                        // It is true only when a different chapter was started.
                        boolean requestReady = false;
                        if (_currentEpubPage != tocPageIndex) {
                            int oldPage = _currentEpubPage;
                            _currentEpubPage = tocPageIndex;
                            updateChapterNameByCurrentPosition();
                            initEpubPage(oldPage, tocPageIndex);
                            requestReady = true;
                        }
                        _webView.seekToPage(pageIndex, requestReady);

                    }

                    @Override
                    public void onBookmarkSelected(BookMarkEpubInfo bookmarkInfo) {
                        // A bookmark's chapter is a spine index; the WebView restores the page
                        // within it once any reload has finished.
                        int chapter = bookmarkInfo.getChapter();
                        boolean requestReady = false;
                        if (_currentEpubPage != chapter) {
                            int oldPage = _currentEpubPage;
                            _currentEpubPage = chapter;
                            initEpubPage(oldPage, _currentEpubPage);
                            requestReady = true;
                        }
                        _webView.restoreBookmark(bookmarkInfo, requestReady);

                    }

                    @Override
                    public void onBookmarkDeleted(BookMarkEpubInfo bookmarkInfo) {

                        // The deletion is written to disk at once, not only at onStop.
                        _bookmarkStore.removeBookmark(bookmarkInfo);
                        saveBookmark();
                    }

                    @Override
                    public void onModeChanged(int tabId) {
                        // Remembers the open tab, so saveBundleOutstate can reopen the dialog on
                        // it.
                        if (tabId == R.id.bookmarkTab) {
                            isCurrentBookmarkTab = true;

                        } else {
                            isCurrentBookmarkTab = false;
                        }

                    }

                }, isCurrentBookmarkTab);

                // Dismissal drops the dialog reference and clears both flags, so a later state
                // save does not reopen it.
                _tableOfContent.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogUtils.dismissDialog(EPUBActivity.this, _tableOfContent);
                        _tableOfContent = null;
                        isShowTocDialog = false;
                        isCurrentBookmarkTab = false;

                    }
                });
                return _tableOfContent;
        }

        return null;

    }

    /**
     * Looks up the TOC title for the current spine resource. An index past the end keeps the
     * previous name, and an unmatched href gives an empty name. The header and the mask both show
     * the result.
     */
    private void updateChapterNameByCurrentPosition() {
        if (_currentEpubPage < listSpan.size()) {
            mCurrentChapterName = this.getFindTitleChapter(listSpan.get(_currentEpubPage));
        }
        mTxtViewHeaderChapter.setText(mCurrentChapterName);
        mTxtviewMaskChapter.setText(mCurrentChapterName);

    }

    /**
     * Platform callback route for the same two ids. Its TOC dialog uses tocIndex directly as the
     * spine index, and takes the chapter title from the TOC entry at the current spine index.
     */
    @Override
    protected Dialog onCreateDialog(int dialogType) {

        switch (dialogType) {
            case DIALOG_LOADING_CONTENT:
                if (_loadingContent == null) {
                    _loadingContent = new ProgressDialog(this);
                    _loadingContent.setMessage("Loading Please wait...");
                    return _loadingContent;
                }
                return _loadingContent;

            case DIALOG_LOADING_TABLEOFCONTENT:
                int currentTheme = SharedPreferenceUtils.ReadingPreferences.getValue(this,
                        SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
                int style = 0;
                if (currentTheme == PrefIntValue.THEME_NORMAL.getCode()) {
                    style = R.style.reader_normal;
                    EpubConfiguation.getInstant().setToDefaultMode();
                } else if (currentTheme == PrefIntValue.THEME_NIGHT.getCode()) {
                    style = R.style.reader_night;
                    EpubConfiguation.getInstant().setToNightMode();
                } else if (currentTheme == PrefIntValue.THEME_SEPIA.getCode()) {
                    style = R.style.reader_sepia;
                    EpubConfiguation.getInstant().setToSepiaMode();
                }

                _tableOfContent = new TableOfContentsDialog(this, this._webView.getCurrentPage(), this._webView.getSettings().getDefaultFontSize(), _listTableOfContent
                        .get(_currentEpubPage).getResource().getTitle(), _book, _bookmarkStore.getListALL(), style,
                        new TableOfContentsDialog.TocActionListener() {

                            @Override
                            public void onTocEntrySelected(int tocIndex, int pageIndex) {
                                boolean requestReady = false;
                                if (_currentEpubPage != tocIndex) {
                                    int oldPage = _currentEpubPage;
                                    _currentEpubPage = tocIndex;
                                    mCurrentChapterName = _listTableOfContent.get(_currentEpubPage).getTitle();
                                    initEpubPage(oldPage, tocIndex);
                                    requestReady = true;
                                }
                                _webView.seekToPage(pageIndex, requestReady);
                            }

                            @Override
                            public void onBookmarkSelected(BookMarkEpubInfo bookmarkInfo) {
                                int chapter = bookmarkInfo.getChapter();
                                boolean requestReady = false;
                                if (_currentEpubPage != chapter) {
                                    int oldPage = _currentEpubPage;
                                    _currentEpubPage = chapter;
                                    initEpubPage(oldPage, _currentEpubPage);
                                    requestReady = true;
                                }
                                _webView.restoreBookmark(bookmarkInfo, requestReady);

                            }

                            @Override
                            public void onBookmarkDeleted(BookMarkEpubInfo bookmarkInfo) {

                                _bookmarkStore.removeBookmark(bookmarkInfo);
                                saveBookmark();
                            }

                            @Override
                            public void onModeChanged(int tabId) {
                                if (tabId == R.id.bookmarkTab) {
                                    isCurrentBookmarkTab = true;

                                } else {
                                    isCurrentBookmarkTab = false;
                                }

                            }

                        }, isCurrentBookmarkTab);

                _tableOfContent.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogUtils.dismissDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                        _tableOfContent = null;

                    }
                });
                return _tableOfContent;
        }

        // Any other id goes to the platform default.
        return super.onCreateDialog(dialogType);
    }

    /**
     * Notes whether the TOC dialog is open, then dismisses both dialogs before the state is
     * written, so neither stays attached to a window that is being torn down.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (_tableOfContent != null) {
            if (_tableOfContent.isShowing()) {
                isShowTocDialog = true;
            }
        }
        if ((getDialog(DIALOG_LOADING_CONTENT) != null)) {
            DialogUtils.dismissDialog(this, getDialog(DIALOG_LOADING_CONTENT));
        }
        if ((getDialog(DIALOG_LOADING_TABLEOFCONTENT) != null)) {
            DialogUtils.dismissDialog(this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));
        }
        super.onSaveInstanceState(outState);
        // The fields are added after the platform has written its own view state into the same
        // bundle.
        saveBundleOutstate(outState);

    }

    /**
     * Stores the chapter, the font size, the fraction of the chapter read, the font family, the
     * current system brightness and both dialog flags. The fraction comes from
     * ScreenUtils.getProportion of the page index and page count.
     */
    private Bundle saveBundleOutstate(Bundle outState) {
        try {
            mIntCurrentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        outState.putInt(STATE_EPUBPAGE, _currentEpubPage);
        outState.putInt(STATE_FONT_SIZE, _webView.getSettings().getDefaultFontSize());
        outState.putFloat(STATE_CURRENT_PAGE_PROPORTION,
                ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage()));
        outState.putString(STATE_CURRENT_FONT_FAMILY, mCurrentFontFamily);
        outState.putInt(STATE_CURRENT_BRIGHTNESS, mIntCurrentBrightness);
        outState.putBoolean(STATE_CURRENT_TOC_DIALOG, isShowTocDialog);
        outState.putBoolean(STATE_CURRENT_TAB_TOC_DIALOG, isCurrentBookmarkTab);
        return outState;

    }

    /**
     * Runs after onCreate. It restores the chapter, font family and font size, and sets
     * mIsChangeOrientation, so the next onDocumentReady seeks by proportion and reapplies
     * brightness.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        _currentEpubPage = savedInstanceState.getInt(STATE_EPUBPAGE);

        _currentFontSize = savedInstanceState.getInt(STATE_FONT_SIZE);

        mProportionBeforeChangeOrientation = savedInstanceState.getFloat(STATE_CURRENT_PAGE_PROPORTION);
        mCurrentFontFamily = savedInstanceState.getString(STATE_CURRENT_FONT_FAMILY);
        this.mIsChangeOrientation = true;
        mIntCurrentBrightness = savedInstanceState.getInt(STATE_CURRENT_BRIGHTNESS);
        isShowTocDialog = savedInstanceState.getBoolean(STATE_CURRENT_TOC_DIALOG);
        isCurrentBookmarkTab = savedInstanceState.getBoolean(STATE_CURRENT_TAB_TOC_DIALOG);
        _webView.getSettings().setDefaultFontSize(_currentFontSize);
        if (isShowTocDialog) {
            if (_book != null) {
                // The table of contents is read again here, because the first chapter load, which
                // normally sets it, waits for layout and may not have run yet.
                _listTableOfContent = this._book.getTableOfContents().getTocReferences();
            }

            DialogUtils.showDialog(this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));

        }

    }

    /*
     * Create All Button
     */
    private void createFontButton() {
        // The bar handlers are wired first. initBottombarButton reads _webView.isSinglePageMode,
        // so initComponent must already have run.
        initBottombarButton();
        initHeaderbarButton();
        mTxtviewMaskPagenumber = (TextView) findViewById(R.id.txtviewMaskPagenumber);

        // The layout declares both mask labels as AutoResizeTextView.
        mTxtviewMaskTitle = (AutoResizeTextView) findViewById(R.id.maskTitle);
        mTxtviewMaskChapter = (AutoResizeTextView) findViewById(R.id.maskChapter);

        _btnLockScreen = new ImageButton(this);

        _btnLockScreen.setBackgroundColor(Color.TRANSPARENT);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPurgeable = true;
        ImageButton btnToc = new ImageButton(this);
        btnToc.setImageResource(R.drawable.ic_toc);
        btnToc.setBackgroundColor(Color.TRANSPARENT);
        _btnBookmark = new ImageButton(this);
        _btnBookmark.setImageResource(R.drawable.ic_bookmark);
        _btnBookmark.setBackgroundColor(Color.TRANSPARENT);

        _btnBooking = new ImageButton(this);
        _btnBooking.setImageResource(R.drawable.ic_booking);
        _btnBooking.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _btnBooking.setPadding(_btnBooking.getPaddingLeft(), 0, _btnBooking.getPaddingRight(), 0);
        _btnBooking.setBackgroundColor(Color.TRANSPARENT);

        _txtDesBookName = new TextView(this);

        _txtDesBookName.setText("Steve Job");
        _txtDesBookName.setTextColor(Color.WHITE);
        _txtDesBookName.setGravity(Gravity.CENTER);

        // The first layout pass with a real height loads the content
        _headerbar = new RelativeLayout(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Ignores zero heights, which arrive before the first real layout, and runs only
                // once per instance.
                if (h > 0) {
                    if (detectedUI) {
                        return;
                    }
                    detectedUI = true;

                    // Tap zones are a quarter of the WebView width from each side: at 1080 px, the
                    // left zone ends at 270 and the right zone starts at 810.
                    _tapLeftZone = (float) (_webView.getWidth() * 0.25);
                    _tapRightZone = _webView.getWidth() - _tapLeftZone;
                    EPUBActivity.this.loadDataFirstTime();

                    // Applies the saved in-chapter page from checklastedPosition. It runs only
                    // after the chapter HTML has been handed to the WebView.
                    if (_waitCheckLastedPoint == true) {
                        EPUBActivity.this._webView.seekToPage(_checkIndex, true);
                        _waitCheckLastedPoint = false;
                    }
                    // After a move to the previous chapter, seeks to the page count the WebView
                    // reports.
                    if (mIsPreviousChapter) {
                        _webView.seekToPage(_webView.getCurrentPage(), true);
                        mIsPreviousChapter = false;
                    }

                    // Title and chapter name are filled here because
                    // updateChapterNameByCurrentPosition indexes listSpan, which only now exists.
                    mTxtviewMaskTitle.setText(EPUBActivity.this._book.getTitle());
                    mTxtViewHeaderTitle.setText(EPUBActivity.this._book.getTitle());
                    EPUBActivity.this.updateChapterNameByCurrentPosition();
                }
            }
        };

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnToc.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        _btnBookmark.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        _txtDesBookName.setLayoutParams(lp4);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        _headerbar.setLayoutParams(lp2);
        // Added to _mask, which still lays out its children while INVISIBLE, so the size callback
        // above fires even with the overlay hidden.
        _mask.addView(_headerbar);

        /*
         * Bottombar Panel
         */
        _bottombar = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        _btnLockScreen.setLayoutParams(lp8);

        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp9.addRule(RelativeLayout.CENTER_IN_PARENT);
        _textPageInfo.setLayoutParams(lp9);

        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        _mask.addView(_bottombar);
        _btnLockScreen.setOnTouchListener(this._onTouchIconBottomListener);

        btnToc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fresh table-of-contents dialog built by getDialog.
                DialogUtils.showDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));

            }
        });

        _btnBookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addBookMark();
            }
        });

        _btnLockScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleLockSinglePage();
            }
        });

        // The highlight icons take their layout size from the intrinsic size of the double-page
        // icon.
        Drawable drawBling = this.getResources().getDrawable(R.drawable.ic_double_page);
        int drawblingWidth = drawBling.getIntrinsicWidth();
        int drawblingHeight = drawBling.getIntrinsicHeight();

        // Each highlight view is created once, fully transparent, and shows only while a button is
        // pressed.
        if (_alphaBlingIconBottom == null) {
            _alphaBlingIconBottom = new ImageView(getApplicationContext());
            _alphaBlingIconBottom.setLayoutParams(new RelativeLayout.LayoutParams(drawblingWidth, drawblingHeight));
            _alphaBlingIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.ic_bling));
            _alphaBlingIconBottom.setScaleType(ImageView.ScaleType.FIT_CENTER);

            _alphaBlingIconBottom.setAlpha(0);
            _bottombar.addView(_alphaBlingIconBottom);

        }

        if (_alphaBlingIconTop == null) {
            _alphaBlingIconTop = new ImageView(getApplicationContext());

            _alphaBlingIconTop.setLayoutParams(new RelativeLayout.LayoutParams(drawblingWidth, drawblingHeight));
            _alphaBlingIconTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_bling));
            _alphaBlingIconTop.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _alphaBlingIconTop.setAlpha(0);

            _headerbar.addView(_alphaBlingIconTop);

        }

        // Pressing these buttons flashes the top highlight; the listener returns false, so their
        // clicks still fire.
        _btnBookmark.setOnTouchListener(this._onTouchIconTopListener);
        btnToc.setOnTouchListener(this._onTouchIconTopListener);

        // Booking image
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp11.topMargin = -getResources().getDrawable(R.drawable.ic_booking).getIntrinsicHeight();

    }

    /**
     * Reads the stored theme and sets the colour-mode icon and the header and page-number text
     * colours: white for night, black for normal and sepia. It runs after each document load.
     */
    private void retrieveCurrentThemeIcon() {
        this.mCurrentThemeMode = SharedPreferenceUtils.ReadingPreferences.getValue(this,
                SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
        if (this.mCurrentThemeMode == PrefIntValue.THEME_NORMAL.getCode()) {
            this.mImgviewColorMode.setImageResource(R.drawable.ic_theme_normal);
            mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
            mTxtViewHeaderTitle.setTextColor(Color.BLACK);
            mTxtViewHeaderChapter.setTextColor(Color.BLACK);

        } else if (this.mCurrentThemeMode == PrefIntValue.THEME_NIGHT.getCode()) {
            this.mImgviewColorMode.setImageResource(R.drawable.ic_theme_night);
            mTxtViewBottomPageNumber.setTextColor(Color.WHITE);
            mTxtViewHeaderTitle.setTextColor(Color.WHITE);
            mTxtViewHeaderChapter.setTextColor(Color.WHITE);
        } else if (this.mCurrentThemeMode == PrefIntValue.THEME_SEPIA.getCode()) {
            this.mImgviewColorMode.setImageResource(R.drawable.ic_theme_sepia);
            mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
            mTxtViewHeaderTitle.setTextColor(Color.BLACK);
            mTxtViewHeaderChapter.setTextColor(Color.BLACK);
        }
    }

    /**
     * One click listener serves both header buttons and tells them apart by view id.
     */
    private void initHeaderbarButton() {

        final ImageView mImgviewMenu = (ImageView) findViewById(R.id.menuButton);
        final ImageView mImgviewBookmark = (ImageView) findViewById(R.id.bookmarkButton);
        this.mImgviewBooking = (ImageView) findViewById(R.id.bookingImage);

        /*
         * Make on click event on Menu Button
         */
        View.OnClickListener tabletMenuButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (view.getId() == mImgviewBookmark.getId()) {

                    addBookMark();

                } else if (view.getId() == mImgviewMenu.getId()) {
                    DialogUtils.showDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                }
            }

        };

        mImgviewMenu.setOnClickListener(tabletMenuButtonClickListener);
        mImgviewBookmark.setOnClickListener(tabletMenuButtonClickListener);
        // The bookmark button also flashes the top highlight when pressed.
        mImgviewBookmark.setOnTouchListener(this._onTouchIconTopListener);

    }

    /**
     * The slide-in starts one ribbon height above the ribbon's place. The animation is built once,
     * from the height at the first call, and reused.
     */
    private void showBookingBookmark() {
        if (mAnimMoveIn == null) {
            this.mAnimMoveIn = new TranslateAnimation(0, 0, -this.mImgviewBooking.getHeight(), 0);
            mAnimMoveIn.setDuration(250);
            mAnimMoveIn.setFillAfter(true);
        }

        this.mImgviewBooking.setVisibility(View.VISIBLE);
        this.mImgviewBooking.startAnimation(mAnimMoveIn);
        _isDisplayingBookmark = true;
    }

    /**
     * Hides the view and runs the slide-out; fill-after holds the ribbon at the end position.
     */
    private void dismissBookingBookmark() {
        if (this.mAnimMoveOut == null) {
            this.mAnimMoveOut = new TranslateAnimation(0, 0, 0, -this.mImgviewBooking.getHeight());
            mAnimMoveOut.setDuration(250);
            mAnimMoveOut.setFillAfter(true);
        }

        this.mImgviewBooking.setVisibility(View.INVISIBLE);
        this.mImgviewBooking.startAnimation(mAnimMoveOut);
        _isDisplayingBookmark = false;
    }

    /**
     * Wires the theme, brightness, page-mode, orientation-lock, font, seek-bar and chapter
     * buttons. Each popup menu tints _mask while open, and reOnLisDismiss makes it transparent
     * again.
     */
    private void initBottombarButton() {

        final ReloadListener reOnLisDismiss = new ReloadListener() {

            @Override
            public void onReload() {
                _mask.setBackgroundColor(Color.TRANSPARENT);

            }
        };

        this.mImgviewColorMode = (ImageView) findViewById(R.id.colorModeButton);
        final ReaderOptionsPanel themePanel = new ReaderOptionsPanel(this);
        // onOpen switches to normal, onClose to sepia and onRefresh to night. Each returns early
        // when that theme is already set; otherwise it saves the position, queues the current
        // page, updates EpubConfiguation, drops the TOC dialog and reloads the chapter so the new
        // colours take effect.
        ReaderActionListener themeActionListener = new ReaderActionListener() {

            @Override
            public void onOpen() {
                int currentTheme = SharedPreferenceUtils.ReadingPreferences.getValue(EPUBActivity.this,
                        SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

                if (currentTheme == PrefIntValue.THEME_NORMAL.getCode()) return;

                mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
                mTxtViewHeaderTitle.setTextColor(Color.BLACK);
                mTxtViewHeaderChapter.setTextColor(Color.BLACK);
                SharedPreferenceUtils.ReadingPreferences.setValue(EPUBActivity.this, PrefIntValue.THEME_NORMAL, PrefKey.KEY_THEME);
                Toast.makeText(EPUBActivity.this, "normal mode", Toast.LENGTH_LONG).show();
                _webView.clearEdgeFlag();
                saveLatestPosition();
                // _checkIndex together with _waitCheckLastedPoint makes retrieveInstanceState seek
                // back to this page once the reloaded chapter is ready.
                _checkIndex = _webView.getCurrentPageIndex();
                _waitCheckLastedPoint = true;
                EpubConfiguation.getInstant().setToDefaultMode();
                DialogUtils.dismissDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));

                _tableOfContent = null;
                mImgviewColorMode.setImageResource(R.drawable.ic_theme_normal);
                initEpubPage(_currentEpubPage, _currentEpubPage);
            }

            @Override
            public void onClose() {
                int currentTheme = SharedPreferenceUtils.ReadingPreferences.getValue(EPUBActivity.this,
                        SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

                if (currentTheme == PrefIntValue.THEME_SEPIA.getCode()) return;

                mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
                mTxtViewHeaderTitle.setTextColor(Color.BLACK);
                mTxtViewHeaderChapter.setTextColor(Color.BLACK);
                SharedPreferenceUtils.ReadingPreferences.setValue(EPUBActivity.this, PrefIntValue.THEME_SEPIA, PrefKey.KEY_THEME);
                Toast.makeText(EPUBActivity.this, "sepia mode", Toast.LENGTH_LONG).show();


                _webView.clearEdgeFlag();
                saveLatestPosition();
                _checkIndex = _webView.getCurrentPageIndex();
                _waitCheckLastedPoint = true;
                EpubConfiguation.getInstant().setToSepiaMode();
                DialogUtils.dismissDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));

                _tableOfContent = null;
                mImgviewColorMode.setImageResource(R.drawable.ic_theme_sepia);
                initEpubPage(_currentEpubPage, _currentEpubPage);
            }

            @Override
            public void onRefresh() {
                int currentTheme = SharedPreferenceUtils.ReadingPreferences.getValue(EPUBActivity.this,
                        SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);

                if (currentTheme == PrefIntValue.THEME_NIGHT.getCode()) return;

                mTxtViewBottomPageNumber.setTextColor(Color.WHITE);
                mTxtViewHeaderTitle.setTextColor(Color.WHITE);
                mTxtViewHeaderChapter.setTextColor(Color.WHITE);
                SharedPreferenceUtils.ReadingPreferences.setValue(EPUBActivity.this, PrefIntValue.THEME_NIGHT, PrefKey.KEY_THEME);
                Toast.makeText(EPUBActivity.this, "night mode", Toast.LENGTH_LONG).show();


                _webView.clearEdgeFlag();
                saveLatestPosition();
                _checkIndex = _webView.getCurrentPageIndex();
                _waitCheckLastedPoint = true;
                EpubConfiguation.getInstant().setToNightMode();
                DialogUtils.dismissDialog(EPUBActivity.this, getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                _tableOfContent = null;
                mImgviewColorMode.setImageResource(R.drawable.ic_theme_night);
                initEpubPage(_currentEpubPage, _currentEpubPage);

            }
        };

        mImgviewColorMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                themePanel.setListener(reOnLisDismiss);
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                // The menu is shown with the stored theme code, so it can mark the current choice.
                themePanel.showThemeMenu(mImgviewColorMode, themeActionListener, SharedPreferenceUtils.ReadingPreferences.getValue(
                        EPUBActivity.this, SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                        SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME));
            }
        });
        /*
         * Brightness Button
         */
        this.imgviewBrightness = (ImageView) findViewById(R.id.brightnessButton);
        final ReaderOptionsPanel readingOptionMenu = new ReaderOptionsPanel(this);
        imgviewBrightness.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop if the WRITE_SETTINGS permission is missing
                if (!isEnablePermissionWRITE_SETTINGS(true))
                    return;
                // Reached only when WRITE_SETTINGS is already granted.
                readingOptionMenu.setListener(reOnLisDismiss);
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                readingOptionMenu.showSimpleMenu(v);
            }
        });
        /*
         * Single/Double page button
         */
        final ImageView lockSinglePageButton = (ImageView) findViewById(R.id.lockSinglePageButton);

        // The page-mode button is shown only on phones.
        if (!ScreenUtils.isTablet(this)) {
            lockSinglePageButton.setVisibility(View.VISIBLE);
        }

        // The starting icon reflects the mode that initComponent read from preferences.
        if (_webView.isSinglePageMode()) {
            lockSinglePageButton.setImageResource(R.drawable.ic_single_page);
        } else {
            lockSinglePageButton.setImageResource(R.drawable.ic_double_page);
        }

        lockSinglePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLockSinglePage();

                if (_webView.isSinglePageMode()) {
                    lockSinglePageButton.setImageResource(R.drawable.ic_single_page);
                } else {
                    lockSinglePageButton.setImageResource(R.drawable.ic_double_page);
                }

            }
        });
        /*
         * Locked Screen button
         */
        final ImageView lockScreenButton = (ImageView) findViewById(R.id.lockScreenButton);

        // With the screen lock off, the activity follows the full sensor; with it on, it pins the
        // orientation that ScreenUtils reports as current.
        if (SharedPreferenceUtils.ReadingPreferences.getValue(this, PrefKey.KEY_LOCK_SCREEN) == false) {
            lockScreenButton.setImageResource(R.drawable.ic_lock_screen_off);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            lockScreenButton.setImageResource(R.drawable.ic_lock_screen_on);
            setRequestedOrientation(ScreenUtils.getOrientation(this));
        }

        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored preference, then applies the matching orientation
                // request and icon.
                if (SharedPreferenceUtils.ReadingPreferences.getValue(EPUBActivity.this, PrefKey.KEY_LOCK_SCREEN) == false) {

                    // To change Icon for turn Lock on
                    SharedPreferenceUtils.ReadingPreferences.setValue(EPUBActivity.this, true, PrefKey.KEY_LOCK_SCREEN);
                    int currentOrientation = ScreenUtils.getOrientation(EPUBActivity.this);
                    setRequestedOrientation(currentOrientation);
                    lockScreenButton.setImageResource(R.drawable.ic_lock_screen_on);
                } else {

                    // To change Icon for turn Lock off
                    SharedPreferenceUtils.ReadingPreferences.setValue(EPUBActivity.this, false, PrefKey.KEY_LOCK_SCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    lockScreenButton.setImageResource(R.drawable.ic_lock_screen_off);
                }
            }
        });

        /*
         * Handle Select Font size and font type
         */
        final ImageView fontButton = (ImageView) findViewById(R.id.fontButton);

        final ReaderOptionsPanel fontOptionMenu = new ReaderOptionsPanel(this);
        // Defaults to sans-serif here; after a recreation, onRestoreInstanceState runs later and
        // replaces it with the saved family.
        if (mCurrentFontFamily == null) {
            mCurrentFontFamily = FONT_SANS_SERIF;
        }

        // Every handler works the same way: if the family differs, save the fraction read, switch
        // the family, set mIsChangeFontFamily and reload the chapter. retrieveInstanceState then
        // seeks back to that fraction. Choosing the current family does nothing.
        FontChangeListener fontFamilyChange = new FontChangeListener() {

            @Override
            public void onSansSerif() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_SANS_SERIF)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_SANS_SERIF;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }

            @Override
            public void onMonospace() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_MONOSPACE)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_MONOSPACE;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }

            @Override
            public void onSerif() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_SERIF)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_SERIF;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }

            @Override
            public void onAngsima() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_ANGSIMA)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_ANGSIMA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }

            @Override
            public void onBromlila() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_BROMLILA)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_BROMLILA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }

            @Override
            public void onCorada() {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_CORADA)) {
                    mProportionBeforeChangeFont = ScreenUtils.getProportion(_webView.getCurrentPageIndex(), _webView.getCurrentPage());
                    mCurrentFontFamily = FONT_CORADA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage, _currentEpubPage);
                }
            }
        };

        fontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontOptionMenu.setListener(reOnLisDismiss);
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                // The font menu receives the current size and family so it can mark the current
                // choices.
                fontOptionMenu.showFontMenu(v, fontFamilyChange, _currentFontSize, mCurrentFontFamily);
            }
        });

        /*
         * Initial views page changer in bottom bar
         */
        this.mSeekbarPageChanger = (SeekBar) findViewById(R.id.seekbar);
        this.mSeekbarPageChanger.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Progress is treated as a page index in the chapter. The labels follow the thumb while it
        // is dragged, and the WebView seeks only when the finger lifts.
        this.mSeekbarPageChanger.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int value;

            @Override
            public void onStopTrackingTouch(SeekBar v) {

                // Seeks with requestReady false, since no reload is involved, then refreshes both
                // page labels.
                v.setProgress(value);
                _webView.seekToPage(value, false);
                updatePageTextview();
                updateMaskTextview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar v) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = progress;

                mTxtviewMaskPagenumber.setText("page " + progress + " of " + _webView.getCurrentPage());
                mTxtViewBottomPageNumber.setText("page " + progress + " of " + _webView.getCurrentPage());

            }
        });

        ImageView nextChapterButton = (ImageView) findViewById(R.id.nextChapterButton);
        ImageView prevChapterButton = (ImageView) findViewById(R.id.prevChapterButton);

        View.OnClickListener onClickNextPrevChapterButton = new View.OnClickListener() {

            @Override
            public void onClick(View mButton) {

                // Chapter buttons move one spine item and reset the seek bar to 1. The previous
                // button passes true as the WebView paging flag.
                if (mButton.getId() == nextChapterButton.getId()) {

                    nextChapter();
                    checkBookmarkExist();
                    mSeekbarPageChanger.setProgress(1);

                } else if (mButton.getId() == prevChapterButton.getId()) {

                    previousChapter(true);
                    checkBookmarkExist();
                    mSeekbarPageChanger.setProgress(1);

                }

            }
        };

        nextChapterButton.setOnClickListener(onClickNextPrevChapterButton);
        prevChapterButton.setOnClickListener(onClickNextPrevChapterButton);

    }

    /**
     * Clears the overlay tint that the popup menus apply.
     */
    public void onEpubPopupDismiss() {
        this._mask.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Maps menu sizes to a text zoom in percent: 14 → 90, 16 → 100, 18 → 110, 20 → 120, 22 → 130,
     * 24 → 140; any other size uses 100. Asking for the current size does nothing; otherwise the
     * chapter reloads.
     */
    public void changeFontSize(int fontSize) {
        if (this._currentFontSize == fontSize) {
            return;
        }

        this._currentFontSize = fontSize;
        _webView.clearEdgeFlag();

        int textZoom = 100;
        switch (fontSize) {
            case 14:
                textZoom = 90;
                break;
            case 16:
                textZoom = 100;
                break;
            case 18:
                textZoom = 110;
                break;
            case 20:
                textZoom = 120;
                break;
            case 22:
                textZoom = 130;
                break;
            case 24:
                textZoom = 140;
                break;
        }
        _webView.getSettings().setTextZoom(textZoom);
        initEpubPage(_currentEpubPage, _currentEpubPage);

    }

    /**
     * Runs on each document ready and applies at most one pending position, in this order: restore
     * after recreation, font family change, then saved page. The recreation branch also reapplies
     * brightness, and the first two branches record the new display bookmark.
     */
    public void retrieveInstanceState() {
        if (mIsChangeOrientation) {
            _checkIndex = ScreenUtils.applyProportion(mProportionBeforeChangeOrientation, _webView.getCurrentPage());
            if (isEnablePermissionWRITE_SETTINGS(false)) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mIntCurrentBrightness);
            }
            // System brightness runs from 0 to 255 and window brightness from 0 to 1, so 128
            // becomes about 0.502.
            this.mWindowLayout.screenBrightness = mIntCurrentBrightness.intValue() / 255.0f;
            getWindow().setAttributes(this.mWindowLayout);
            _webView.seekToPage(_checkIndex, false);
            mIsChangeOrientation = false;
            _uiReadyListener.saveDisplayBookmark();

        } else if (mIsChangeFontFamily) {
            // The fraction saved before the family change is applied to the new page count.
            _checkIndex = ScreenUtils.applyProportion(mProportionBeforeChangeFont, _webView.getCurrentPage());
            _webView.seekToPage(_checkIndex, false);
            mIsChangeFontFamily = false;
            _uiReadyListener.saveDisplayBookmark();
        } else if (_waitCheckLastedPoint) {
            _webView.seekToPage(_checkIndex, false);
            _waitCheckLastedPoint = false;
        }

    }

    /**
     * Toggles a bookmark on the current page. The chapter name is the resource title, then a TOC
     * title with the same href, then "< no title > chapter N", e.g. "< no title > chapter 5" for
     * spine item 5. The file is saved at once.
     */
    private void addBookMark() {
        int mMarkPageNumber = _webView.getCurrentPageIndex();
        Resource page = listSpan.get(_currentEpubPage).getResource();

        String chapterName = page.getTitle();
        // A null or empty title starts the fallback search.
        if (chapterName == null || chapterName.isEmpty()) {
            String hrefId = page.getHref();
            for (TOCReference toc : _listTableOfContent) {
                if (toc.getResource().getHref().equals(hrefId)) {
                    chapterName = toc.getTitle();
                    break;
                }

            }
            if (chapterName == null || chapterName.isEmpty()) {
                chapterName = "< no title > chapter " + _currentEpubPage;
            }
        }

        BookMarkEpubInfo bookmarkInfo = new BookMarkEpubInfo(_currentEpubPage, mMarkPageNumber,
                _webView.getSettings().getDefaultFontSize(), _webView.getCurrentPage(), chapterName);

        // If the store reports that it removed a matching bookmark, the ribbon hides; otherwise
        // the new bookmark is added and the ribbon shown.
        boolean isRemoved = _bookmarkStore.removeBookmark(bookmarkInfo);
        if (isRemoved) {
            this.moveUpBookmark();
            this.dismissBookingBookmark();

        } else {
            this.moveDownBookmark();
            this.showBookingBookmark();

            _bookmarkStore.addBookmark(bookmarkInfo);
        }
        saveBookmark();

    }

    /**
     * Reloads the spine item at _currentEpubPage, which callers update first. It opens the loading
     * dialog that onPageFinished closes, rebuilds the HTML as loadDataFirstTime does but with the
     * body style height at 80%, and records the display bookmark.
     */
    private void initEpubPage(final int olPage, final int newPage) {
        this.updateChapterNameByCurrentPosition();

        DialogUtils.showDialog(this, getDialog(DIALOG_LOADING_CONTENT));

        // Bar heights are measured again on every load, so the CSS follows the current layout.
        this.mIntMaskHeaderHeightDp = ScreenUtils.pxToDp(mRelativeHeaderbar.getHeight(), this);

        this.mIntMaskBottomPagnumberHeightDp = ScreenUtils.pxToDp(mRelativePagenumberBottombar.getHeight(),
                this);

        this.setHeightHeaderBottomView();

        /* buffer read from file then converse to string html */
        String filename = listSpan.get(_currentEpubPage).getResource().getHref();
        filename = ScreenUtils.toFileName(filename, "ob");
        File epnubFile=new File(_contentDir, filename);
        // As in loadDataFirstTime, a missing file closes the reader.
        byte[] buffData = AppUtils.readFile(epnubFile, false);
        // The loading dialog is closed before finishWithNoData, because no page load starts for
        // this call.
        if (buffData == null) {
            DialogUtils.dismissDialog(this, getDialog(DIALOG_LOADING_CONTENT));
            finishWithNoData();
            return;
        }

        _maxEpubPages = listSpan.size();

        String data = new String(buffData);
        // As in the first load, spine item 0 gets the cover stylesheet and every other item the
        // body stylesheet.
        data = applyDataToheader(data, _currentEpubPage == 0 ? this.getCssCoverPage(this._webView.getAvailableWidth(), isNightMode) : this.getCssBody(this._webView.getAvailableWidth(), isNightMode));
        final String jsReady = getJavaScriptCheckContent();

        //append div.Content, div.Padding
        data = applyDivContent(data, "style=\"height : 80%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");

        //append <script>
        data = applyDataToheader(data, jsReady);

        //append div last
        data = applyDivLastParagraph(data);
        data = data.replace("<image", "<img").replace("</image>", "</img>").replace("xlink:href=", "src=");
        data = replaceSVGToImage(data);
        this.mTempHTML = data;
        this.mTempTarget = epnubFile;

        this._webView.loadDataWithBaseURL("file://" + this.mTempTarget.getParent() + "/", this.mTempHTML, "text/html", "utf-8",
                null);
        this.initDisplayBookmark();
    }

    /**
     * Does nothing past the last spine item except clear the WebView edge flag. With 10 items,
     * index 9 stays put and index 8 moves to 9.
     */
    private void nextChapter() {
        if (_currentEpubPage >= _maxEpubPages - 1) {
            _webView.clearEdgeFlag();
            return;
        }

        // Automatic paging is turned on for the new chapter before it loads.
        _webView.setAutoPaging(true);
        int oldPage = _currentEpubPage;
        _currentEpubPage++;
        this.initEpubPage(oldPage, _currentEpubPage);
    }

    /**
     * Stops at spine item 0. Otherwise it passes the caller's flag to the WebView as its paging
     * mode and sets mIsPreviousChapter, which the header bar's size callback reads.
     */
    private void previousChapter(boolean isBtnClick) {
        if (_currentEpubPage <= 0) {
            _webView.clearEdgeFlag();
            return;
        }

        _webView.setAutoPaging(isBtnClick);
        int oldPage = _currentEpubPage;

        _currentEpubPage--;

        mIsPreviousChapter = true;
        this.initEpubPage(oldPage, _currentEpubPage);
    }

    // ==== Font API

    // get embed font
    private String srcCustomFont() {
        String fontSrc = "";
        String fontLoad = "";
        if (mCurrentFontFamily.equalsIgnoreCase(FONT_ANGSIMA) || mCurrentFontFamily.equalsIgnoreCase(FONT_BROMLILA)
                || mCurrentFontFamily.equalsIgnoreCase(FONT_CORADA)) {
            fontSrc += "@font-face {\n";
            fontSrc += "font-family: '" + mCurrentFontFamily + "'; \n";
            fontLoad = "src: url('file:///android_asset/fonts/" + mCurrentFontFamily + ".ttf');\n";
            fontSrc += fontLoad;
            fontSrc += "}";

            return fontSrc;
        } else {
            return "";
        }
    }

    /**
     * Builds the chapter stylesheet. The available width becomes the column width, so each CSS
     * column is one screen page, and the textcontent height is the screen height minus the header,
     * applyProportion(0.3f, header) and the bottom bar. If that proportion gave 15 with a 50
     * header and a 30 bottom bar on an 800 screen, the height would be 705 px.
     */
    private String getCssBody(int cssGapPadding, boolean isNight) {

        EpubConfiguation configuration = EpubConfiguation.getInstant();

        // css body and content
        String styless = "<style type=\"text/css\">";
        styless += srcCustomFont();
        styless += "html,div,p,span{ \n";
        styless += configuration.getCssBackgroundColor() + "\n";
        styless += configuration.getCssColor() + "\n";
        // !important makes the chosen family override font rules that come with the chapter's own
        // styles.
        styless += "font-family : " + this.mCurrentFontFamily + " !important;\n";
        styless += "} \n";
        styless += "#divlast { height: 0px;}";
        styless += "div.textcontent { \n";
        styless += "border : 0px; \n";
        styless += "height : "
                + (ScreenUtils.getScreenHeight(this) - (this.mIntMaskHeaderHeightDp
                + ScreenUtils.applyProportion(0.3f, mIntMaskHeaderHeightDp) + mIntMaskBottomPagnumberHeightDp))
                + "px; \n";

        styless += "margin : 0px; \n";
        styless += "text-align : justify; \n";
        styless += "-webkit-column-gap: 0; \n";
        styless += "-webkit-text-size-adjust: 100%; \n";
        styless += "-webkit-column-width: " + cssGapPadding + "px; \n";

        // Top padding uses the same header-plus-proportion amount and bottom padding uses the bar
        // height, so the text clears both overlay bars.
        styless += "padding: "
                + (mIntMaskHeaderHeightDp + ScreenUtils.applyProportion(0.3f, mIntMaskHeaderHeightDp)) + "px 0px "
                + mIntMaskBottomPagnumberHeightDp + "px 0px}";

        styless += "img {\n";
        styless += "max-width: 100%; \n";
        // Images are limited to the column width and part of the page height, and break-inside
        // avoid keeps them from splitting across columns.
        styless += "max-height: 80%; \n";
        styless += "break-inside: avoid; \n";
        styless += "display: block; \n";
        styless += "margin-left: auto; \n";
        styless += "margin-right: auto; }\n";
        styless += "div.padlr { \n";
        // The 30 px side padding on padlr keeps text off the column edges.
        styless += "padding : 0px 30px; }";
        styless += "#divlast { \n";
        styless += "height : 0px; \n";
        styless += "}";
        styless += "</style>";
        return styless;

    }

    /**
     * Same as getCssBody, plus table display on html and table-cell with vertical-align middle on
     * body, which centres the cover vertically. Its images also avoid column breaks.
     */
    private String getCssCoverPage(int cssGapPadding, boolean isNight) {
        EpubConfiguation configuration = EpubConfiguation.getInstant();

        // css image cover page
        String styless = "<style type=\"text/css\">";
        styless += srcCustomFont();
        styless += "html,div,p,span{ \n";
        styless += configuration.getCssBackgroundColor() + "\n";
        styless += configuration.getCssColor() + "\n";
        styless += "font-family : " + this.mCurrentFontFamily + " !important;\n";
        styless += "} \n";
        styless += "#divlast { height: 0px;}";
        styless += "div.textcontent { \n";
        styless += "border : 0px; \n";
        styless += "height : "
                + (ScreenUtils.getScreenHeight(this) - (this.mIntMaskHeaderHeightDp
                + ScreenUtils.applyProportion(0.3f, mIntMaskHeaderHeightDp) + mIntMaskBottomPagnumberHeightDp))
                + "px; \n";

        styless += "margin : 0px; \n";
        styless += "text-align : justify; \n";
        styless += "-webkit-column-gap: 0; \n";
        styless += "-webkit-text-size-adjust: 100%; \n";
        styless += "-webkit-column-width: " + cssGapPadding + "px; \n";

        getResources().getDisplayMetrics();
        styless += "padding: "
                + (mIntMaskHeaderHeightDp + ScreenUtils.applyProportion(0.3f, mIntMaskHeaderHeightDp)) + "px 0px "
                + mIntMaskBottomPagnumberHeightDp + "px 0px}\n";

        styless += "html {\n";
        // The table display on html and table-cell on body is what makes vertical-align middle
        // centre the cover.
        styless += "display: table; \n";
        styless += "}\n";
        styless += "body {\n";

        styless += "display: table-cell;\n";
        styless += "vertical-align: middle;";
        styless += "}";

        styless += "img {\n";
        styless += "max-width: 100%; \n";
        styless += "max-height: 80%; \n";
        styless += "display: block; \n";
        styless += "break-inside: avoid; \n";
        styless += "display: block; \n";
        styless += "-webkit-column-break-inside: avoid; \n";
        styless += "height: auto; \n";
        styless += " }\n";
        styless += "div.padlr { \n";
        styless += "padding : 0px 30px; }";
        styless += "#divlast { \n";
        styless += "height : 0px; \n";
        styless += "}";
        styless += "</style>";
        return styless;

    }

    /**
     * Script added before <head>. It loads jQuery from assets and, on window load, sets pageCount
     * to the whole part of body scroll width over window width. It pads odd counts, hooks image
     * and audio clicks, and reports header height, page count and readiness. For 5400 px over 1080
     * px, pageCount is 5, and double-column phones pad it to 6.
     */
    private String getJavaScriptCheckContent() {
        _book.getTitle();

        String jsTesting = "<script  type=\"text/javascript\"  src=\"file:///android_asset/jq/jquery-1.7.2.min.js\"></script>";
        jsTesting += "<script  type=\"text/javascript\"  src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\"></script>";
        String jsSideNav = " <script type=\"text/javascript\">";
        jsSideNav += "function loaded(){  ";
        jsSideNav += " window.ookbeeinterface.getContentWidth(document.body.scrollWidth,$('body').width()); ";
        jsSideNav += " var widowfreepadding = $(window).height(); ";
        jsSideNav += " var contentWidth = document.body.scrollWidth ;";
        jsSideNav += " var screenWidth = $(window).width(); ";
        jsSideNav += " var pageCount = parseInt(contentWidth/screenWidth);";
        jsSideNav += "var maxPageModTwo = pageCount % 2 ;";

        // The odd-count padding is generated only on phones; tablets get the raw count.
        if (!ScreenUtils.isTablet(this)) {
            if (isDoubleColumn()) {
                // double page: pad an odd page count with an empty last column
                jsSideNav += "\n if(maxPageModTwo != 0) \n";
                jsSideNav += "{ $(\"#divlast\").height($(\".textcontent\").height()); pageCount++;  } \n";
            }
        }

        // Clicks on images and audio pass the element's src to the page's JavaScript interface.
        jsSideNav += "  $('img').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";
        jsSideNav += "  $('audio').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";

        jsSideNav += " window.ookbeeinterface.getHeaderBarHeight(" + mIntMaskHeaderHeightDp + ");";
        jsSideNav += " window.ookbeeinterface.pageCount(pageCount);";

        /* code for webViewReady event */
        jsSideNav += " window.ookbeeinterface.readyDocument(); ";

        jsSideNav += " document.body.innerHTML = header+document.body.innerHTML + pagenumber ; ";

        jsSideNav += "} window.onload = loaded;";

        jsSideNav += " $(document).ready(function(){ ";
        jsSideNav += "});";
        jsSideNav += "</script>";

        jsTesting += jsSideNav;
        return jsTesting;
    }

    /**
     * Inserts the given text just ahead of the last exact <head> tag. Each load calls it first
     * with CSS and then with the script, so the order becomes CSS, script, <head>. Text with no
     * <head> makes insert throw.
     */
    private String applyDataToheader(String sData, String loadCss) {
        StringBuffer sbBody = new StringBuffer(sData);
        sbBody.insert(sData.lastIndexOf("<head>"), loadCss);
        return sbBody.toString();
    }

    /*
     * Begin of IconBling
     */
    private View.OnTouchListener _onTouchIconBottomListener = new View.OnTouchListener() {
        // Flashes the bottom highlight over the pressed view and returns false, so the click
        // listener still fires.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            blingIcon(_alphaBlingIconBottom, view, event);
            return false;
        }

    };

    private View.OnTouchListener _onTouchIconTopListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            blingIcon(_alphaBlingIconTop, view, event);
            return false;
        }

    };

    /**
     * On press, the highlight becomes opaque, is laid over the pressed view's bounds and fades in
     * over 250 ms. On release or cancel it fades out and stays hidden because of fill-after. Both
     * animations are created once and shared by the top and bottom highlights.
     */
    private void blingIcon(ImageView _imgTopbar, View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (_alphaAnimationIn == null) {
                    _alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
                    _alphaAnimationIn.setDuration(250);
                }

                _imgTopbar.setAlpha(255);
                _imgTopbar.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                _imgTopbar.setAnimation(_alphaAnimationIn);

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if (_alphaAnimationOut == null) {
                    _alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
                    _alphaAnimationOut.setFillAfter(true);
                    _alphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                }
                _imgTopbar.startAnimation(_alphaAnimationOut);
                break;
            }
        }

    }

    private void moveDownBookmark() {
        if (this._moveInAnimation == null) {
            _moveInAnimation = new TranslateAnimation(0, 0, 0, _btnBooking.getHeight());
            _moveInAnimation.setDuration(250);
            _moveInAnimation.setFillAfter(true);
        }
        // Slides _btnBooking down by its own height, measured when the animation is first built;
        // moveUpBookmark plays the reverse.
        _btnBooking.startAnimation(_moveInAnimation);
        _isDisplayingBookmark = true;
    }

    private void moveUpBookmark() {
        if (this._moveOutAnimation == null) {
            _moveOutAnimation = new TranslateAnimation(0, 0, _btnBooking.getHeight(), 0);
            _moveOutAnimation.setDuration(250);
            _moveOutAnimation.setFillAfter(true);
        }
        _btnBooking.startAnimation(_moveOutAnimation);
        // Clears the ribbon flag as soon as the slide back starts.
        _isDisplayingBookmark = false;
    }

    /**
     * Also sends a page-select analytics hit every time the label is refreshed.
     */
    public void updatePageTextview() {
        this.mTxtViewBottomPageNumber.setText("page " + _webView.getCurrentPageIndex() + " of " + _webView.getCurrentPage());
        sendGoogleAnalyticsPageSelect(_webView.getCurrentPageIndex());
    }

    private void updateMaskTextview() {
        this.mTxtviewMaskPagenumber.setText("page " + _webView.getCurrentPageIndex() + " of " + _webView.getCurrentPage());
    }

    /**
     * Shows the page count in both places, for example "page 40 of 40".
     */
    public void updateToLastPageTextView() {
        mTxtViewBottomPageNumber.setText("page " + _webView.getCurrentPage() + " of " + _webView.getCurrentPage());
    }

    private void setHeightHeaderBottomView() {
        this.mTxtViewBottomPageNumber.setHeight(this.mRelativePagenumberBottombar.getHeight());

    }



    /**
     * True when the page index equals the page count minus one; with 40 pages, that is index 39.
     */
    public boolean isWillLastPage() {
        return _webView.getCurrentPageIndex() == (_webView.getCurrentPage() - 1);
    }

    /**
     * Follows the WebView's double-page layout state, which decides whether the script pads odd
     * page counts.
     */
    private boolean isDoubleColumn() {
        if (_webView.isDoublePageLayout()) {
            return true;
        }
        return false;
    }

    /**
     * Logs each TOC title indented by one tab per level, then recurses into its children; a null
     * list ends that branch.
     */
    private void logTableOfContents(List<TOCReference> tocReferences, int depth) {
        if (tocReferences == null) {
            return;
        }
        for (TOCReference tocReference : tocReferences) {
            StringBuilder tocString = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                tocString.append("\t");
            }
            tocString.append(tocReference.getTitle());
            Log.i("Reader.testepub", tocString.toString());
            logTableOfContents(tocReference.getChildren(), depth + 1);
        }
    }

    /**
     * For online borrows the book is returned first, and back navigation happens only in the
     * success callback, so a failed request or a missing current item leaves the reader open.
     * Other reads log viewed time and stop the viewer before going back.
     */
    @Override
    public void onBackPressed() {
        if (isReadOnlineTk) {
            String tkItemCode = null;
            BaseIssue currentMagazine = MagazineManager.getInstance().getCurrentMagazine();
            if (currentMagazine != null) {
                // tkItemCode stays null unless the current item is a UserLibraryInfo.
                requestReturnBook(currentMagazine.getInfo() instanceof UserLibraryInfo
                        ? ((UserLibraryInfo) currentMagazine.getInfo()).getTkItemCode() : tkItemCode, new UpdateCallback() {
                    @Override
                    public void updateFinish(boolean isFinished) {
                        EPUBActivity.super.onBackPressed();
                    }
                });
            }
        } else {
            tagViewed();
            mViewer.willStopOnExit();
            super.onBackPressed();
        }
    }

    /**
     * Asks the server to extend the online borrow for the given item; both success and failure are
     * only logged.
     */
    private void requestBorrowExtend(String tkItemCode) {
        String userId = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance().createBorrowExtendRequest(userId, tkItemCode);

        mSpiceManager.execute(request, new RequestCallback() {

            @Override
            public void onRequestSuccess(Object result) {
                handleSuccess((BorrowExtendResponse) result);
            }

            @Override
            public void onRequestFail(ServiceError error) {
                Log.d("readonline", "" + error.getMessage());
            }

            public void handleSuccess(BorrowExtendResponse result) {
                Log.d("readonline", "borrow extend success");
            }

        });
    }

    /**
     * Returns the online borrow. updateTokenCallback is told true only on success.
     */
    private void requestReturnBook(String tkItemCode, final UpdateCallback updateTokenCallback) {
        String userId = SessionManager.getInstance().getSession().getToken().getMelnevexNumericId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ApiUrls.getInstance().createReturnRequest(userId, tkItemCode);

        mSpiceManager.execute(request, new RequestCallback() {

            @Override
            public void onRequestSuccess(Object result) {
                handleSuccess((LibraryResponse) result);
            }

            @Override
            public void onRequestFail(ServiceError error) {
                Log.d("readonline", "" + error.getMessage());
            }

            public void handleSuccess(LibraryResponse result) {
                Log.d("readonline", "return success");
                if (updateTokenCallback != null) {
                    updateTokenCallback.updateFinish(true);
                }
            }

        });
    }

    @Override
    public void onAttachedToWindow() {
        // The borrow-extend task starts as soon as the window attaches and keeps rescheduling
        // itself; onDetachedFromWindow removes it.
        if (isReadOnlineTk) {
            Log.d("readonline", "onAttachedToWindow");
            handler.post(borrowExtendTask);
        } else {
            Log.d("readonline_fromLib", "onAttachedToWindow");
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (isReadOnlineTk) {
            Log.d("readonline", "onDetachedFromWindow");
            handler.removeCallbacks(borrowExtendTask);
        } else {
            Log.d("readonline_fromLib", "onDetachedFromWindow");
        }
        super.onDetachedFromWindow();
    }

    /**
     * startTime resets on each start, so viewed time counts from the latest return to the
     * foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
        getTracker().setScreen("Reader");
        startTime = System.currentTimeMillis();
    }

    Handler handler = new Handler();
    // Extends the online borrow every four minutes while a magazine is open
    final Runnable borrowExtendTask = new Runnable() {
        @Override
        public void run() {
            // When no item is current, the task neither extends nor reschedules, which ends the
            // cycle until the window attaches again.
            BaseIssue currentMagazine = MagazineManager.getInstance().getCurrentMagazine();

            if (currentMagazine != null) {
                String tkItemCode = null;
                if (currentMagazine.getInfo() instanceof UserLibraryInfo) {
                    tkItemCode = ((UserLibraryInfo) currentMagazine.getInfo()).getTkItemCode();
                }
                if (tkItemCode != null) {
                    if (isReadOnlineTk) {
                        requestBorrowExtend(tkItemCode);
                    }
                }

                // Rescheduling happens whenever a current item exists, even if it has no borrow
                // code to extend.
                handler.postDelayed(borrowExtendTask, 240000);
            }
        }
    };

    @Override
    protected void restoreCore() {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "reader";
    }

    @Override
    protected void onPause() {
        // Replaces the stored seconds rather than adding to them; the viewed-time logs add the
        // time since the latest onStart.
        mTimeInSec = (int) (System.currentTimeMillis() - startTime) / 1000;
        super.onPause();
    }

    /*
     * === Google analytics Extension ===
     */

    private void sendGoogleAnalyticsPageSelect(int pageNumber) {
        // Routes to the buffet or the standard page-select hit; both send the same fields.
        if (isBuffet()) {
            sendGoogleAnalyticsPageSelectBuffet(pageNumber);
        } else {
            sendGoogleAnalyticsPageSelectMelnevex(pageNumber);
        }
    }

    private void sendGoogleAnalyticsPageSelectBuffet(int pageNumber) {

        // Skips the hit when the issue code or the display title is empty.
        if (TextUtils.isEmpty(_magazineIssueInfo.getIssueCode())) return;
        if (TextUtils.isEmpty(_magazineIssueInfo.getDisplayTitleReader())) return;


        // The hit carries the item type, issue code, display title, page number and a "page X of
        // N" label in numbered custom dimensions.
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getGoogleAnalyticsScreenName());
        HitBuilders.ScreenViewBuilder builderPageSelected = new HitBuilders.ScreenViewBuilder();
        builderPageSelected.setCustomDimension(6, "book");
        builderPageSelected.setCustomDimension(8, _magazineIssueInfo.getIssueCode());
        builderPageSelected.setCustomDimension(12, _magazineIssueInfo.getDisplayTitleReader());
        builderPageSelected.setCustomDimension(9, String.valueOf(pageNumber));
        builderPageSelected.setCustomDimension(17, "page " + pageNumber + " of " + _webView.getCurrentPage());
        mTracker.send(builderPageSelected.build());


    }

    private void sendGoogleAnalyticsPageSelectMelnevex(int pageNumber) {
        // Same empty checks as the buffet variant.
        if (TextUtils.isEmpty(_magazineIssueInfo.getIssueCode())) return;
        if (TextUtils.isEmpty(_magazineIssueInfo.getDisplayTitleReader())) return;


        Tracker mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getGoogleAnalyticsScreenName());
        HitBuilders.ScreenViewBuilder builderPageSelected = new HitBuilders.ScreenViewBuilder();
        builderPageSelected.setCustomDimension(6, "book");
        builderPageSelected.setCustomDimension(8, _magazineIssueInfo.getIssueCode());
        builderPageSelected.setCustomDimension(12, _magazineIssueInfo.getDisplayTitleReader());
        builderPageSelected.setCustomDimension(9, String.valueOf(pageNumber));
        builderPageSelected.setCustomDimension(17, "page " + pageNumber + " of " + _webView.getCurrentPage());
        mTracker.send(builderPageSelected.build());

    }

    /**
     * A leftward drag, where the up x is smaller than the down x, means the next page.
     */
    public boolean isShouldFlingNextIfScroll(float downX, float upX) {
        return upX < downX;
    }

    /**
     * A rightward drag means the previous page; equal positions satisfy neither test.
     */
    public boolean isShouldFlingPreviousIfScroll(float downX, float upX) {
        return upX > downX;

    }

    /**
     * Returns the spine index whose href equals id, or -1 when none does.
     */
    private int findTocById(String id) {

        for (int i = 0; i < listSpan.size(); i++) {
            if (listSpan.get(i).getResource().getHref().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Returns the title of the first top-level TOC entry whose href matches the spine resource's
     * href, or an empty string when none matches.
     */
    private String getFindTitleChapter(SpineReference pSpan) {
        String chapter = "";
        String hrefId = pSpan.getResource().getHref();
        for (TOCReference toc : _listTableOfContent) {
            if (toc.getResource().getHref().equals(hrefId)) {
                chapter = toc.getTitle();
                break;
            }

        }
        return chapter;

    }

    /**
     * Contract between ObEpubWebView and this activity. The WebView raises chapter requests,
     * readiness, page changes and bookmark events, and _uiReadyListener answers them.
     */
    public interface UiReadyListener {

        void onNextChapterRequested();

        void onPreviousChapterRequested();

        void onDocumentReady();

        void onPageIndexChanged(int pageIndex);

        void showBookmarkIfExists();

        void updateToLastPageTextView2();

        void saveDisplayBookmark();

        void onTapCenter();

        void onWebViewMessage(String extra);

    }


}
