/*
 * Shows an article in a WebView and keeps the reader's font size, reading mode, theme and
 * alignment in step with a JavaScript layer injected into the page. initialize() sets up the
 * clients, touch handling and a JavaScript bridge named "webApi". When a page finishes loading,
 * onPageFinished injects the asset scripts, applies the stored settings, restores the reading
 * position and, 500 ms later, asks the page for its visible content. The page calls back through
 * JsBridge with element geometry, lazy segments, bookmarks and scroll targets. Those elements are
 * kept in fields, and after scrolling stops the ones near the viewport are queued as SvgFetchTask
 * jobs. A static list of weak references lets the broadcast methods push one preference change to
 * every live instance.
 */
package com.ixvavel.gapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixvavel.gapp.download.ArticleMessageHandler;
import com.ixvavel.gapp.download.SvgFetchTask;
import com.ixvavel.gapp.executor.PriorityThreadPool;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.PageRecord;
import com.ixvavel.gapp.model.ReaderSettings;
import com.ixvavel.gapp.model.ReadingPosition;
import com.ixvavel.gapp.helper.BookmarkStore;
import com.ixvavel.gapp.helper.JsonParser;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class ArticleWebView extends WebView {
    private static final String TAG = LogUtil.tag(ArticleWebView.class);

    // Reading preferences
    private static List<WeakReference<ArticleWebView>> instances = new ArrayList<>();
    /**
     * Static and shared by all instances. broadcastFontSize compares it with each view's position,
     * and its value at submit time is passed into every SvgFetchTask.
     */
    public static int selectionIndex;

    /**
     * Loaded from prefs in initialize(). Each setter returns early when the value is unchanged, so
     * an unchanged value is neither persisted again nor re-injected into the page.
     */
    private ReadingMode readingMode;
    private ReadingTheme readingTheme;
    private FontSize fontSize;
    private Alignment alignment;

    /**
     * Set through setPosition. restoreScrollPosition compares it with the lane number stored
     * before the colon in currentParagraphId.
     */
    private int position;

    // Dependencies
    private Activity activity;
    /**
     * Each constructor stores this before calling initialize(), because initialize() reads
     * preferences and assets through it.
     */
    private Context context;
    /**
     * Private preference file "ixvavel", written with apply() under the keys font_level,
     * reading_mode, reading_theme and reading_alignment.
     */
    private SharedPreferences prefs;

    /**
     * Every use checks for null first, so the view works with no listener attached.
     */
    private ArticleListener listener;
    private LaneInfo articleInfo;
    /**
     * Used only by foundFirstVisibleElementId, which saves the lane through it.
     */
    private DatabaseManager articleCallback;
    private String articleKey;
    private Catalog articleSource;
    /**
     * Keyed by articleInfo.isbn; foundFirstVisibleElementId updates that entry and saves the whole
     * map under articleKey.
     */
    private Map<String, ReadingPosition> elementStates;

    // Flags
    private boolean current = false;
    /**
     * Set at the start of onPageFinished; before that, setFontSize and markPaginationPending only
     * record their value.
     */
    private boolean pageFinished = false;
    /**
     * Toggled by the ScrollHandler animation listener and read by checkReadabilityEnd.
     */
    private boolean animating = false;
    /**
     * Once set, it stays set, so every later restoreScrollPosition also calls scrollToEnd.
     */
    private boolean pendingPagination = false;
    private GestureDetector gestureDetector;

    /**
     * Display size in pixels, refreshed by updateScreenSize each time passObject runs, and used as
     * the band width in collectVisibleElements.
     */
    private int screenHeight, screenWidth;

    /**
     * Filled from the page's JSON by passObject. The scan code treats isNightMode() as an "already
     * handled" flag and setFontSize() as a sort priority.
     */
    private ArrayList<ReaderSettings> elements;
    /**
     * Parsed by passLazyElements using the display density, then handed to an
     * ArticleMessageHandler.
     */
    private PageRecord[] lazyElements;

    private String articleId;

    /**
     * -1 means no ScrollStateChecker is pending; any other value is the time of the latest scroll
     * in milliseconds.
     */
    private long lastScrollTime = -1L;

    /**
     * All three constructors store the context and call initialize(), so each instance joins the
     * static instances list and gets the same clients.
     */
    public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public ArticleWebView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public ReadingMode getReadingMode() {
        return readingMode;
    }

    public void setActivity(Activity activity) {
        // Prevent resetting the activity
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public ArrayList<ReaderSettings> getElements() {
        return elements;
    }

    public PageRecord[] getLazyElements() {
        return lazyElements;
    }

    /**
     * Returns the static list itself, so the caller sees every registered instance, including
     * cleared references.
     */
    public List<WeakReference<ArticleWebView>> getInstances() {
        return instances;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Logs every URL sent through this override. The private helpers call super.loadUrl directly,
     * so their scripts are not logged.
     */
    @Override
    public void loadUrl(String url) {
        LogUtil.debug(TAG, String.format("loadUrl(%s)", url));
        super.loadUrl(url);
    }

    /**
     * The id is pasted into the script call as a number, so the page's scrollToElementId receives
     * an integer literal.
     */
    public void scrollToElement(int elementId) {
        loadUrl("javascript:scrollToElementId(" + elementId + ");");
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        /* The checker is only posted when none is pending (lastScrollTime == -1);
         while it is pending, every scroll just updates lastScrollTime */
        if (lastScrollTime == -1L) {
            // The first check is posted on the main looper; after that the checker re-posts itself
            // through View.postDelayed.
            Handler scrollStateHandler = new Handler(context.getMainLooper());
            scrollStateHandler.postDelayed(new ScrollStateChecker(), 100);
        }
        // This runs on every scroll, including the one that posted the checker, so the quiet
        // period is measured from the latest scroll.
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * Polls until no scroll happened for 100 ms, then schedules the element loads.
     */
    private class ScrollStateChecker implements Runnable {
        public void run() {
            LogUtil.debug(TAG, "ScrollStateHandler " + Thread.currentThread().getId());

            // Example: if the last scroll was at 1000 ms and the check runs at 1100 ms, 100 is not
            // greater than 100, so it polls again; at 1200 ms the gap is 200 and it stops.
            if ((System.currentTimeMillis() - lastScrollTime) > 100) {
                //scroll stopped, stop polling
                lastScrollTime = -1L;
                scheduleElementLoads();
            } else {
                //scroll not stopped reschedule our ScrollStateHandler
                ArticleWebView.this.postDelayed(this, 100);
            }
        }
    }

    public void setElementStates(Map<String, ReadingPosition> elementStates) {
        this.elementStates = elementStates;
    }

    public void setArticleKey(String articleKey) {
        this.articleKey = articleKey;
    }

    /**
     * Submits fetch tasks for the elements near the viewport
     */
    private void scheduleElementLoads() {
        // collectVisibleElements returns null when there are no elements, and an empty list when
        // none is near the viewport; both skip the pool.
        ArrayList<ReaderSettings> todo = collectVisibleElements();
        if (todo != null && todo.size() > 0) {
            LogUtil.debug(TAG, "onScrollStopped position: " + position + ", todo: " + todo.size() + ", total current: " + elements.size() + ", iscurrent: " + current);

            PriorityThreadPool fetchExecutor = new PriorityThreadPool(1, 9, 1, TimeUnit.SECONDS);

            for (ReaderSettings currElement : todo) {
                // Each task gets this view and the element itself, so the element's flags set
                // during the scan travel with it.
                fetchExecutor.submit(new SvgFetchTask(
                        articleInfo,
                        articleSource,
                        articleId,
                        selectionIndex,
                        context,
                        ArticleWebView.this,
                        currElement));
            }
            // The submitted fetches still run; the pool's thread ends after them.
            fetchExecutor.shutdown();
        }
    }

    private String stripSvgSuffixes(String url, ArrayList<ReaderSettings> currentArray) {
        if (url == null) {
            return "";
        }

        for (ReaderSettings element : currentArray) {
            if (element.getFontFamily().contains(".___.svg")) {
                String filteredUrl = element.getFontFamily().replace(".___.svg", "");
                if (url.contains(element.getFontFamily())) {
                    url = url.replace(element.getFontFamily(), filteredUrl);
                }
            }
        }

        return url;
    }

    /**
     * Returns near-viewport elements that are not yet flagged, sorted by priority, and flags each
     * one so that it is queued once. Example, vertical mode, density 2, screenHeight 1920, scrollY
     * 1000: a value of 800 from getBrightness gives topPos 1600 and posHeight 600, so it is in
     * view with priority 0; 2000 gives 4000 and posHeight 3000, inside the second screen ahead,
     * priority 1; 200 gives 400 and negHeight 600, the screen behind, priority 1.
     */
    private ArrayList<ReaderSettings> collectVisibleElements() {
        ArrayList<ReaderSettings> todo = new ArrayList<>();

        if (elements == null || elements.size() == 0) {
            return null;
        }

        // Both vertical modes measure along Y against screenHeight; PAGINATION measures along X
        // against screenWidth.
        boolean isVerticalMode = (readingMode == ReadingMode.SCROLLING ||
                readingMode == ReadingMode.READABILITY);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        for (int i = 0; i < elements.size(); i++) {
            ReaderSettings element = elements.get(i);
            if (element.isNightMode()) {
                continue;
            }

            // Elements up to one screen before the viewport, inside it,
            // or up to two screens after it are queued
            int leftPos = (int) (element.getLetterSpacing() * metrics.density);
            int topPos = (int) (element.getBrightness() * metrics.density);

            // The neg values are how far the element lies before the scroll offset and the pos
            // values how far after it, in pixels; only one sign of each pair is positive.
            int negHeight = scrollY - topPos;
            int posHeight = topPos - scrollY;
            int negWidth = scrollX - leftPos;
            int posWidth = leftPos - scrollX;

            // Compute the distance relative to the scroll position
            if ((isVerticalMode && negHeight > 0 && negHeight <= screenHeight) ||
                    (!isVerticalMode && negWidth > 0 && negWidth <= screenWidth)) {
                // The priority is written onto the element itself and read back by the comparator
                // below.
                element.setFontSize(1);
                todo.add(element);
                // This is the same object as element. Flagging it here keeps later scans and
                // loadElementImages(true) from handling it again.
                elements.get(i).setNightMode(true);
            } else if ((isVerticalMode && posHeight >= 0 && posHeight <= screenHeight) ||
                    (!isVerticalMode && posWidth >= 0 && posWidth < screenWidth)) {
                element.setFontSize(0);
                todo.add(element);
                elements.get(i).setNightMode(true);
            } else if ((isVerticalMode && posHeight > screenHeight && posHeight <= screenHeight * 2) ||
                    (!isVerticalMode && posWidth > screenWidth && posWidth <= screenWidth * 2)) {
                element.setFontSize(1);
                todo.add(element);
                elements.get(i).setNightMode(true);
            }
        }

        // Elements in the viewport (0) come before the surrounding ones (1)
        Collections.sort(todo, new Comparator() {
            @Override
            public int compare(Object newObj1, Object o2) {
                return compareOrder((ReaderSettings) newObj1, (ReaderSettings) o2);
            }

            public int compareOrder(ReaderSettings newObj1, ReaderSettings o2) {
                return newObj1.getFontSize() - o2.getFontSize();
            }
        });
        return todo;
    }

    /**
     * Posts each element that already has a local file to a new ArticleMessageHandler with message
     * code 2 and flags it. With isUpdate false, elements that are already flagged are posted
     * again. onPageFinished passes false and passObject passes true.
     */
    private void loadElementImages(boolean isUpdate) {
        if (elements == null || elements.size() < 1) {
            return;
        }

        for (int i = 0; i < elements.size(); i++) {
            if (isUpdate && elements.get(i).isNightMode()) {
                // Skip elements that were already handled
                continue;
            }

            // The file is looked up under articleInfo.path with the ".___.svg" suffix removed. An
            // element without a file stays unflagged, so the scroll scan can still queue a fetch
            // for it.
            if (!SecureFileUtils.isFile(articleInfo.path + "/" + elements.get(i).getFontFamily().replace(".___.svg", ""))) {
                continue;
            }

            ArticleMessageHandler imageHandler = new ArticleMessageHandler(context, this);
            imageHandler.obtainMessage(2, elements.get(i)).sendToTarget();
            elements.get(i).setNightMode(true);
        }
    }

    /**
     * Reads the whole display metrics rather than this view's measured size.
     */
    private void updateScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        LogUtil.debug(TAG, "getScreenVerticalSize " + screenWidth + "-" + screenHeight);
    }

    /**
     * The view is registered in instances first, so broadcasts can reach it even if it never loads
     * a page.
     */
    private void initialize() {
        instances.add(new WeakReference<>(this));

        getSettings().setJavaScriptEnabled(true);
        prefs = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);

        // Retrieve stored reading preferences or default to safe values
        fontSize = ArticleWebView.FontSize.fromValue(prefs.getInt("font_level", -1));
        // A missing font_level reads as -1, which FontSize.fromValue maps to MEDIUM through its
        // default branch; the other three keys default to SCROLLING, WHITE and LEFT.
        readingMode = ArticleWebView.ReadingMode.fromValue(prefs.getInt("reading_mode", ReadingMode.SCROLLING.getValue()));
        readingTheme = ReadingTheme.fromValue(prefs.getInt("reading_theme", ReadingTheme.WHITE.getValue()));
        alignment = Alignment.fromValue(prefs.getInt("reading_alignment", Alignment.LEFT.getValue()));

        // Block long clicks
        setLongClickable(false);

        // Returning true consumes the long click, so the WebView's own long-press handling does
        // not run; onLongPress in the gesture detector sends the quote lookup instead.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The view is blanked before the listener is told, so the failed page is not left
                // on screen.
                view.loadUrl("about:blank");
                if (listener != null) {
                    listener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                loadAssetScript("");

                // Set page finished flag
                pageFinished = true;

                // Inject style and settings
                setFontLevel(fontSize.getValue());
                setTheme(readingTheme.getValue());
                setTextAlign(alignment.getValue());

                // Load javascripts
                loadAssetScript("js/bridge.js");
                loadAssetScript("js/pagination.js");

                loadAssetScript("js/jquery.min.js");
                loadAssetScript("js/scroll-startstop.events.jquery.js");
                loadAssetScript("js/detector.js");


                // Pagination and the saved position are applied only after the scripts above are
                // loaded, because both call functions on the page.
                applyPaginationIfNeeded();
                restoreScrollPosition();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Load fix only for pre Kitkat devices
                    loadAssetScript("fixflex.js");
                }

                if (listener != null) {
                    listener.onPageFinished(view, url);
                }

                // Local images are posted right away; the delayed block below then runs once, 500
                // ms after this callback.
                loadElementImages(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestVisibleImages();
                        requestVisibleElements();
                        renderPlaceholders();
                    }
                }, 500);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (listener != null) {
                    listener.onResourceLoaded(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Never navigate; hand every URL to the listener
                if (listener != null) {
                    listener.onUrlClicked(view, url, null);
                }
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (listener != null) {
                    listener.onProgressChanged(view, progress);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Each page console line is logged with its source line number before the listener
                // sees it.
                LogUtil.debug(TAG, cm.lineNumber() + ": " + cm.message());
                if (listener != null) {
                    listener.onConsoleMessage(cm);
                }
                // Returning true marks the message as handled whatever the listener returns.
                return true;
            }
        });

        setupTouchListeners();

        // Exposes JsBridge to the page as window.webApi; only its @JavascriptInterface methods are
        // callable, and the WebView runs them on a background thread.
        addJavascriptInterface(new JsBridge(), "webApi");
    }

    /**
     * Render placeholder for missing images
     */

    public void renderPlaceholders() {
        // For each unflagged element, writes a half-opaque rectangle SVG sized by
        // getLetterSpacing() by getBrightness() to articleInfo.path followed directly by the
        // element's name, keeping its suffix. Example: values 300 and 200 give an SVG 300 wide and
        // 200 high. It returns early if the theme, elements or articleInfo are missing.
        if (readingTheme == null ||
                elements == null ||
                elements.size() == 0 ||
                articleInfo == null) {
            return;
        }

        // Draw placeholder
        for (ReaderSettings element : elements) {
            if (element.isNightMode()) {
                continue;
            }

            String fillColor = ReadingTheme.themeCssClass(readingTheme);
            String str = String.format("<svg width=\"%d\" height=\"%d\" xmlns=\"http://www.w3.org/2000/svg\"><g>" +
                            "<rect width=\"%d\" height=\"%d\" fill=\"%s\" fill-opacity=\"0.5\"/></g></svg>",
                    element.getLetterSpacing(), element.getBrightness(), element.getLetterSpacing(), element.getBrightness(), fillColor);

            FileManager.writeFakeImage(articleInfo.path + "" + element.getFontFamily(), str);
        }
    }

    /**
     * Passes the Alignment value, 0 or 1, straight to the page.
     */
    private void setTextAlign(int value) {
        super.loadUrl("javascript:app.setTextAlign(" + value + ");");
    }

    private void notifyQuotePressed(String quote) {
        if (listener != null) {
            listener.onQuotePressed(quote);
        }
    }

    private void applyPaginationIfNeeded() {
        if (readingMode == ReadingMode.PAGINATION) {
            applyPagination();
        }
    }

    /**
     * currentParagraphId has the form "lane:element", the same form foundFirstVisibleElementId
     * writes. Example: "3:17" on the current view with position 3 runs scrollToElementId(17).
     * Fewer than two parts does nothing, and a non-numeric lane throws NumberFormatException out
     * of this method.
     */
    private void restoreScrollPosition() {
        if ( articleInfo != null && articleInfo.currentParagraphId != null) {
            String[] posParts = articleInfo.currentParagraphId.split(":");
            if (posParts.length >= 2) {
                int lanePos = Integer.parseInt(posParts[0]);
                LogUtil.debug(TAG, String.format("initializePageView() lanePos:%d - currentPos:%d", lanePos, articleInfo.currentPosition));
                if (lanePos == position && current) {
                    super.loadUrl("javascript:scrollToElementId(" + posParts[1] + ");");
                }
            }

        }

        // This also runs after font and mode changes, since setFontSize and setReadingMode call
        // this method.
        if (pendingPagination) {
            scrollToEnd();
        }
    }

    public void setArticleInfo(LaneInfo articleInfo) {
        this.articleInfo = articleInfo;
    }

    public void setArticleSource(Catalog articleSource) {
        this.articleSource = articleSource;
    }

    public void setArticleCallback(DatabaseManager articleCallback) {
        this.articleCallback = articleCallback;
    }

    private void applyPagination() {
        super.loadUrl("javascript:applyPagination();");
    }

    private void removePagination() {
        super.loadUrl("javascript:removePagination();");
    }

    /**
     * In SCROLLING mode every event goes straight to handleTouch. In the other modes DOWN records
     * the start point, MOVE marks a drag, and UP checks whether the drag travelled more than 20
     * pixels.
     */
    private void setupTouchListeners() {
        setOnTouchListener(new OnTouchListener() {
            float posY;
            boolean scrolled;
            float posX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // In scrolling mode all listeners should go to active delegate
                if (readingMode == ReadingMode.SCROLLING) {
                    return handleTouch(view, event);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posY = event.getY(0);
                        posX = event.getX(0);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (readingMode == ReadingMode.READABILITY && scrolled) {
                            // A vertical swipe in readability mode shows the readability control
                            float y = event.getY();
                            // Example: down at y 500 and up at y 420 moves 80 pixels; 420 is less
                            // than 500, so gravity is 2.
                            if (Math.abs(y - posY) > 20) {
                                // Determine which readability button should show based on scroll direction
                                int gravity = event.getY() < posY ?
                                        2 :
                                        1;
                                // The drag flag is cleared only when a swipe is acted on.
                                scrolled = false;
                                // Enable readability popup
                                enableReadabilityAt(gravity);
                                return true;
                            }
                        } else if (readingMode == ReadingMode.PAGINATION && scrolled) {
                            // Snap to a page boundary after a horizontal swipe
                            float x = event.getX();
                            if (Math.abs(x - posX) > 20) {
                                scrolled = false;
                                // Example with width 1080 and scrollX 1500: a leftward swipe gives
                                // dir 1, so 1500 / 1080 = 1, plus 1 gives 2, times 1080 is 2160; a
                                // rightward swipe snaps back to 1080. Returning true here means
                                // handleTouch, and so the gesture detector and listener, never see
                                // this UP.
                                int dir = event.getX() < posX ? 1 : 0;
                                int newScroll = getScrollX() / getWidth() + dir;
                                newScroll *= getWidth();
                                animateScrollX(newScroll);
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrolled = true;
                        break;
                }

                return handleTouch(view, event);
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // X comes from the raw screen position and Y from the view-relative one, and both
                // are converted to dp before being passed to findQuoteAtPosition.
                int x = pixelsToDp((int) e.getRawX());
                int y = pixelsToDp((int) e.getY());
                loadUrl(String.format("javascript:findQuoteAtPosition(%d,%d);", x, y));
            }
        });
    }

    /**
     * True when the content left below the top of the viewport is at most 1.25 view heights.
     * Example: content 2000 at scale 1.5 is 3000; with scrollY 1800 and height 1000, 1200 <= 1250
     * gives true.
     */
    private boolean isAtBottom() {
        int webViewContentHeight = (int) Math.floor(getContentHeight() * getScale());
        int scrollViewHeight = getScrollY();
        return (webViewContentHeight - scrollViewHeight) <= (getHeight() * 1.25);
    }

    /**
     * Animates the scrollX property from its current value to the target over 300 ms.
     */
    private void animateScrollX(int newScroll) {
        ObjectAnimator scrollX = ObjectAnimator.ofInt(this, "scrollX", new int[]{getScrollX(), newScroll});
        scrollX.setDuration(300);
        scrollX.start();
    }

    /**
     * The listener's return value decides whether the event is consumed; with no listener this
     * returns false, and the WebView handles the event itself.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // Always forward events to gestureDetector, then pass to view listener
        gestureDetector.onTouchEvent(event);
        if (listener != null) {
            return listener.onTouch(view, event);
        } else {
            return false;
        }
    }

    private void loadAssetScript(String path) {
        // Reads the whole asset into one string and runs it as a javascript: URL. On an
        // IOException the trace is printed and the script is skipped, so onPageFinished goes on
        // with its next steps.
        try {
            super.loadUrl("javascript:" + IOUtils.toString(context.getAssets().open(path)));
            LogUtil.debug(TAG, "Loaded file " + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ArticleListener listener) {
        this.listener = listener;
    }

    /**
     * The size is persisted even before the page loads; pageFinished only controls whether it is
     * sent to the page now.
     */
    public void setFontSize(FontSize size) {
        if (fontSize == size) {
            return;
        }

        fontSize = size;
        prefs.edit().putInt("font_level", fontSize.getValue()).apply();
        if (pageFinished) {
            setFontLevel(fontSize.getValue());
        }

        restoreScrollPosition();
    }

    /**
     * Every live instance gets the size after this instance's fontSize. Example: with this view at
     * SMALL, all views become MEDIUM; at XLARGE they stay XLARGE.
     */
    public void increaseFontSize() {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setFontSize(ArticleWebView.FontSize.nextSize(fontSize));
            }
        }
    }

    /**
     * Mirrors increaseFontSize, stepping down from this instance's size and stopping at SMALL.
     */
    public void decreaseFontSize() {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setFontSize(ArticleWebView.FontSize.previousSize(fontSize));
            }
        }
    }

    /**
     * Level is a FontSize value from 0 to 3.
     */
    private void setFontLevel(int level) {
        super.loadUrl("javascript:app.setFontLevel(" + level + ");");
    }

    /**
     * Unlike setFontSize, this sends the theme to the page without checking pageFinished.
     */
    private void setReadingTheme(ReadingTheme theme) {
        if (readingTheme == theme) {
            return;
        }

        readingTheme = theme;
        prefs.edit().putInt("reading_theme", readingTheme.getValue()).apply();
        setTheme(readingTheme.getValue());
    }

    private void setTheme(int theme) {
        super.loadUrl("javascript:app.setTheme(" + theme + ");");
    }

    /**
     * Entering PAGINATION applies it and leaving it removes it; a switch between SCROLLING and
     * READABILITY only persists the mode. Because of the early return, the listener is told only
     * about real changes.
     */
    public void setReadingMode(ReadingMode mode) {
        if (readingMode == mode) {
            return;
        }

        // Store old reading mode
        ReadingMode oldMode = readingMode;

        // Switch reading mode to new mode
        readingMode = mode;
        prefs.edit().putInt("reading_mode", readingMode.getValue()).apply();

        // Respond to new mode
        if (mode == ReadingMode.PAGINATION) {
            applyPagination();
        } else if (oldMode == ReadingMode.PAGINATION) {
            removePagination();
        }

        restoreScrollPosition();

        // Notify listener when mode actually changed
        if (listener != null) {
            listener.onReadingModeChanged(this, oldMode, mode);
        }
    }

    /**
     * Compares the viewport bottom in dp with getContentHeight(). Example: scrollY 2400 px and
     * height 1200 px with a factor of 2 give 1200 + 600 = 1800 dp, so readability is turned off
     * once the content height is 1800 or less.
     */
    public void checkReadabilityEnd() {
        if (!animating && readingMode != ReadingMode.READABILITY) {
            super.loadUrl("javascript:disableReadability();");
        }

        int screenHeightDp = pixelsToDp(getHeight());
        int webViewContentHeight = getContentHeight();

        if ((pixelsToDp(getScrollY()) + screenHeightDp) >= webViewContentHeight) {
            super.loadUrl("javascript:disableReadability();");
        }
    }

    public boolean isReadabilityFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return readingMode == ReadingMode.READABILITY;
    }

    /**
     * Acts only in READABILITY. Gravity 2 near the bottom jumps to the end element instead of
     * showing the control.
     */
    public void enableReadabilityAt(int gravity) {
        if (readingMode == ReadingMode.READABILITY) {
            if (gravity == 2 && isAtBottom()) {
                scrollToEnd();
            } else {
                super.loadUrl("javascript:enableReadability(" + gravity + ");");
            }
        }
    }

    /**
     * The flag is kept so that restoreScrollPosition scrolls to the end once the page finishes if
     * it has not yet.
     */
    public void markPaginationPending() {
        if (readingMode == ReadingMode.PAGINATION) {
            pendingPagination = true;

            if (pageFinished) {
                scrollToEnd();
            }
        }
    }

    /**
     * diffX below zero at the left edge, or above zero with the right edge reached, counts as an
     * edge; diffY is not used.
     */
    public boolean isAtHorizontalEdge(float diffX, float diffY) {
        // Determine if the end was reached in the viewport
        if (diffX < 0 && getScrollX() == 0) {
            return true;
        }

        if (diffX > 0 && (getScrollX() + getWidth()) >= computeHorizontalScrollRange()) {
            return true;
        }

        return false;
    }

    private void scrollToEnd() {
        super.loadUrl("javascript:app.scrollToEndElement();");
    }

    /**
     * Each live view persists and applies the size, but only the view whose position equals
     * selectionIndex asks the page for visible images again.
     */
    public static void broadcastFontSize(ArticleWebView.FontSize size) {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setFontSize(size);
                if (ref.get().position == selectionIndex) {
                    ref.get().requestVisibleImages();
                }

            }
        }
    }

    /**
     * Each instance applies the mode, writes the same preference and notifies its own listener.
     */
    public static void broadcastReadingMode(ArticleWebView.ReadingMode mode) {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setReadingMode(mode);
            }
        }
    }


    public static void broadcastReadingTheme(ReadingTheme theme) {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setReadingTheme(theme);
            }
        }
    }

    /**
     * setAlignment returns early for views already on that value, so those views are not touched
     * again.
     */
    public static void broadcastAlignment(Alignment value) {
        for (WeakReference<ArticleWebView> ref : instances) {
            if (ref.get() != null) {
                ref.get().setAlignment(value);
            }
        }
    }

    private void setAlignment(Alignment value) {
        if (alignment == value) {
            return;
        }

        alignment = value;
        prefs.edit().putInt("reading_alignment", alignment.getValue()).apply();
        setTextAlign(alignment.getValue());
    }

    /**
     * Converts with xdpi / 160 rather than the density field. Example: xdpi 320 gives a factor of
     * 2, so 1080 pixels become 540 dp.
     */
    private int pixelsToDp(int pixels) {
        float dpi = getContext().getResources().getDisplayMetrics().xdpi;
        float dp = dpi / 160f;
        return Math.round(pixels / dp);
    }

    /**
     * Asks the page script for the elements currently visible.
     */
    public void requestVisibleElements() {
        // Sent through the logging loadUrl; the page function receives -1 for both arguments.
        loadUrl("javascript:getVisibleElements(-1,-1);");
    }

    /**
     * Asks the page script for the images currently visible.
     */
    public void requestVisibleImages() {
        loadUrl("javascript:getVisibleImages(-1,-1);");
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * A concrete class with no-op defaults, so a subclass overrides only the callbacks it needs;
     * onTouch and onConsoleMessage return false unless overridden.
     */
    public static class ArticleListener {
        public void onQuotePressed(String quote) {
            // Does nothing by default
        }

        public void onPositionChanged(int position) {
            // Does nothing by default
        }

        public void onCurrentElementChanged(int elementId, String elementHash) {
            // Does nothing by default
        }

        public void onBookmarkSaved(int position, String elementHash) {
            // Does nothing by default
        }

        public boolean onTouch(View view, MotionEvent event) {
            // Does nothing by default
            return false;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Does nothing by default
        }

        public void onPageFinished(WebView view, String url) {
            // Does nothing by default
        }

        public void onResourceLoaded(WebView view, String url) {
            // Does nothing by default
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // Does nothing by default
        }

        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Does nothing by default
            return false;
        }

        public void onUrlClicked(WebView view, String url, PageRecord pageRecord) {
            // Does nothing by default
        }

        public void onReadingModeChanged(ArticleWebView view, ReadingMode oldMode, ReadingMode newMode) {
            // Does nothing by default
        }
    }

    /**
     * Instances are created in initialize() and called by the page on the WebView's bridge thread.
     * Only passObject moves its work onto the main looper.
     */
    class JsBridge {
        @JavascriptInterface
        public void saveBookmark(int position, String paragraphId) {
            // The page supplies both values; they are passed to the listener unchanged.
            if (listener != null) {
                listener.onBookmarkSaved(position, paragraphId);
            }
        }

        @JavascriptInterface
        public void scrollToLocation(final int x, final int y) {
            // Only y is used. It is boxed into msg.obj and handled by a new ScrollHandler on the
            // main looper; x appears only in the log.
            LogUtil.debug(TAG, String.format(" android.widget.Toast.makeText(mContext,\"scroll end\", Toast.LENGTH_LONG).show();(%d, %d)", x, y));
            new ScrollHandler().obtainMessage(ScrollHandler.MSG_SCROLL_TO, y).sendToTarget();
        }


        @JavascriptInterface
        public void foundFirstVisibleElementId(String id) {
            // Saves the first visible element to two stores. Example: currentPosition 4 and id
            // "p12" store "4:p12" in the lane, which restoreScrollPosition later splits. The isbn
            // entry in elementStates gets its own position plus ":p12", and the map is saved under
            // articleKey.
            LogUtil.debug(TAG, String.format("javascriptInterface foundFirstVisibleElementId(%s)", id));
            if (articleCallback != null && articleInfo != null) {
                // update the lane's reading position and save it.
                articleInfo.currentParagraphId = articleInfo.currentPosition + ":" + id;
                articleCallback.saveLane(articleInfo);
            }

            if (articleInfo != null) {
                ReadingPosition readingPosition = elementStates.get(articleInfo.isbn);
                readingPosition.setParagraphId(readingPosition.getPosition() + ":" + id);
                elementStates.get(articleInfo.isbn).setParagraphId(readingPosition.getParagraphId());
                BookmarkStore.saveElementMap(elementStates, articleKey);
            }
        }

        @JavascriptInterface
        public void currentElementChanged(String elementId, String elementHash) {
            LogUtil.debug(TAG, "Current element changed: " + elementId);

            if (listener != null) {
                // A non-numeric elementId makes Integer.parseInt throw NumberFormatException, and
                // the listener is not called.
                listener.onCurrentElementChanged(Integer.parseInt(elementId), elementHash);
            }
        }

        @JavascriptInterface
        public void onQuotePress(String quote) {
            LogUtil.debug(TAG, String.format("Quote pressed: %s", quote));
            notifyQuotePressed(quote);
        }

        @JavascriptInterface
        public void passObject(final String jsonData) {
            // The page script calls in on its own thread; the elements are read and changed on the
            // UI thread only.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateScreenSize();

                    // The first data received creates the list, posts local images and queues
                    // fetches. Later data is merged into the same objects by
                    // JsonParser.applyBounds and the list is posted with message code 4, with no
                    // new fetches queued here.
                    if (elements != null && elements.size() > 0) {
                        LogUtil.debug(TAG, "passObject updated main array, total current: " + elements.size());
                        // Merge the received data into the existing list
                        JsonParser.applyBounds(elements, jsonData);

                        // Hand the updated list to the message handler
                        ArticleMessageHandler oldImagesHandler = new ArticleMessageHandler(context, ArticleWebView.this);
                        oldImagesHandler.obtainMessage(4, elements).sendToTarget();
                    } else {
                        // create a new array
                        LogUtil.debug(TAG, "passObject created current array & updated main array");
                        elements = JsonParser.parseItems(jsonData);
                        loadElementImages(true);
                        scheduleElementLoads();
                    }
                }
            });
        }

        @JavascriptInterface
        public void passLazyElements(String jsonData) {
            // Replaces lazyElements on each call. The listener is passed to the handler as its
            // click listener before message code 3 carries the array.
            LogUtil.debug(TAG, "passLazyElements: " + jsonData);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            lazyElements = JsonParser.parseSegments(jsonData, displayMetrics.density);
            ArticleMessageHandler lazyElementHandler = new ArticleMessageHandler(context, ArticleWebView.this);
            lazyElementHandler.setClickListener(listener);
            lazyElementHandler.obtainMessage(3, lazyElements).sendToTarget();
        }
    }

    /**
     * Runs its messages on the main looper, so the scroll animation starts on the UI thread
     * whichever thread posts it.
     */
    class ScrollHandler extends Handler {
        /**
         * handleMessage does not check msg.what; every message is treated as a scroll whose obj is
         * an Integer in dp.
         */
        public static final int MSG_SCROLL_TO = 1;

        public ScrollHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Clamps the target so the viewport bottom stays within the content, all in dp.
            // Example: content 3000, viewport 700 and target 2500 give 2300, which is converted to
            // pixels and animated over 400 ms while animating is true.
            int targetY = (Integer) msg.obj;

            // Visible height of the view in dp
            int pageHeight = ArticleWebView.this.pixelsToDp(getHeight());
            int bottomPos = ArticleWebView.this.getContentHeight();

            // Prevent scrolling past the end of the webpage
            if((targetY + pageHeight) > bottomPos) {
                targetY = bottomPos - pageHeight;
            }

            ObjectAnimator scrollY = ObjectAnimator.ofInt(ArticleWebView.this, "scrollY", new int[]{ArticleWebView.this.getScrollY(), AppUtils.dpToPx(targetY)});
            scrollY.setDuration(400);
            scrollY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }
            });
            scrollY.start();
        }
    }

    /**
     * The values 0 to 3 are what is stored under font_level and passed to app.setFontLevel.
     */
    public enum FontSize {
        SMALL(0), MEDIUM(1), LARGE(2), XLARGE(3);
        private int value;

        FontSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Clamps at SMALL; the default branch falls into the SMALL case.
         */
        public static ArticleWebView.FontSize previousSize(ArticleWebView.FontSize current) {
            switch (current) {
                default:
                case SMALL:
                    return SMALL;
                case MEDIUM:
                    return SMALL;
                case LARGE:
                    return MEDIUM;
                case XLARGE:
                    return LARGE;
            }
        }

        /**
         * Clamps at XLARGE; the default branch falls into the SMALL case and so returns MEDIUM.
         */
        public static ArticleWebView.FontSize nextSize(ArticleWebView.FontSize current) {
            switch (current) {
                default:
                case SMALL:
                    return MEDIUM;
                case MEDIUM:
                    return LARGE;
                case LARGE:
                    return XLARGE;
                case XLARGE:
                    return XLARGE;
            }
        }

        /**
         * Any value other than 0, 2 or 3 maps to MEDIUM, including the -1 that initialize() reads
         * when no size is stored.
         */
        public static ArticleWebView.FontSize fromValue(int value) {
            switch (value) {
                case 0:
                    return SMALL;
                default:
                case 1:
                    return MEDIUM;
                case 2:
                    return LARGE;
                case 3:
                    return XLARGE;
            }
        }
    }

    /**
     * The values are what is stored under reading_mode.
     */
    public enum ReadingMode {
        SCROLLING(0), READABILITY(1), PAGINATION(2);
        private int value;

        ReadingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to SCROLLING.
         */
        public static ArticleWebView.ReadingMode fromValue(int value) {
            switch (value) {
                default:
                case 0:
                    return SCROLLING;
                case 1:
                    return READABILITY;
                case 2:
                    return PAGINATION;
            }
        }
    }

    /**
     * The values are what is stored under reading_theme and passed to app.setTheme.
     */
    public enum ReadingTheme {
        WHITE(0), SEPIA(1), NIGHT(2);
        private int value;

        ReadingTheme(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to WHITE.
         */
        public static ArticleWebView.ReadingTheme fromValue(int value) {
            switch (value) {
                default:
                case 0:
                    return WHITE;
                case 1:
                    return SEPIA;
                case 2:
                    return NIGHT;
            }
        }

        public static String themeCssClass(ReadingTheme theme) {
            switch (theme) {
                case SEPIA:
                    return "";
                case NIGHT:
                    return "";
                default:
                case WHITE:
                    return "";
            }
        }
    }

    /**
     * The values are what is stored under reading_alignment and passed to app.setTextAlign.
     */
    public enum Alignment {
        LEFT(0), JUSTIFY(1);
        private int value;

        Alignment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to LEFT.
         */
        public static Alignment fromValue(int value) {
            switch (value) {
                default:
                case 0:
                    return LEFT;
                case 1:
                    return JUSTIFY;
            }
        }
    }
}
