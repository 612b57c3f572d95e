/*
 * Shows one EPUB chapter laid out in horizontal columns and turns it page by page. Page width is
 * taken from the first non-zero view width, and page offsets are multiples of it, worked out from
 * the current horizontal scroll. Calls from the page script come in through the registered
 * JavaScript interface to jsCallback. jsCallback records page values and widths and passes events
 * on to the UiReadyListener. Navigation methods set the scroll bounds pageTargetX and prevTargetX
 * and the jumpPending, seekPending and bookmarkPending flags. computeScroll, which the framework
 * runs while scrolling, holds a fling inside those bounds, and settlePageAfterScroll applies a
 * pending move and clears its flag.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import melnevex.lib.ScreenUtils;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EpubImageViewer;
import melnevex.lib.ui.interactive.JavaScriptInterface;
import melnevex.lib.ui.listener.ExtendedReaderControl;
import melnevex.lib.ui.listener.ReaderControl;

public class ObEpubWebView extends WebView implements View.OnClickListener {
    private static final String TAG = "ObEpubWebView";
    /**
     * Values for layoutMode, chosen by updateLayoutMode from the view's shape and singlePageMode.
     */
    public static final int LAYOUT_DOUBLE_PAGE = 2;
    public static final int LAYOUT_SINGLE_PAGE = 0;
    /**
     * Widths last reported by the page script through updatePageProgress.
     */
    int contentWidth = 0;
    int htmlWidth = 0;
    /**
     * While true, showPage resets displayedPage to 1 and saves the bookmark. While false,
     * settlePageAfterScroll scrolls to page currentPage - 1 and then switches this back on.
     */
    private boolean autoPaging = true;
    private boolean bookmarkPending;
    private BookMarkEpubInfo bookmark;
    private String baseDirPath;
    private Context context;
    /**
     * Last value the script sent through showPage; isLastPage and the page-boundary branch of
     * handleScrollSnap compare the scroll index against it.
     */
    private int currentPage;
    private int previousPage;
    private int displayedPage;
    /**
     * Zero-based page index used by a pending jump or seek and by the jumpAhead and jumpBack
     * scroll targets.
     */
    private int targetPage;
    private boolean jumpPending = false;
    private boolean sizeInitialized;
    private boolean seekPending;
    /**
     * Upper and lower scroll bounds in pixels: handleScrollSnap pulls the scroll back to
     * pageTargetX if it goes past it, and to prevTargetX if it falls below it.
     */
    private float pageTargetX;
    private float prevTargetX;
    /**
     * Velocity passed to flingScroll; the starting value is replaced in onSizeChanged once the
     * page width is known.
     */
    private int flingDistance = 3000;
    private int pageWidth;
    private int layoutMode = LAYOUT_SINGLE_PAGE;
    private boolean singlePageMode;
    private boolean shouldFling;
    private TextToSpeech textToSpeech;
    private boolean readAloudEnabled;
    private boolean scrollLocked;
    private boolean zoomedIn;
    private String themeColor = "black";
    private boolean scrollEdgeEnabled;
    /**
     * Set by the edge checks when they ask for another chapter; while it stays true,
     * handleScrollSnap lets scrolling run without bounds until clearEdgeFlag.
     */
    public boolean atPageEdge = false;
    private EPUBActivity.UiReadyListener pageListener;
    /**
     * A field initializer runs before the constructor body, so this is already non-null when the
     * constructors call registerJsInterface.
     */
    private ReaderControl jsCallback = new ExtendedReaderControl() {

        @Override
        public void updatePageProgress(int cw, int htmlw) {
            System.out.println("contentWidth Listener");
            Log.d("contentwidth", "cw=" + cw + " , htmlw=" + htmlw + "");

            // The widths the page reports are kept, and the scroll targets are set from the page
            // that is shown, so a reader beyond the first page stays on it.
            contentWidth = cw;
            htmlWidth = htmlw;
            updateScrollTargets();
        }

        @Override
        public void showTitle(String title) {
            // Resolves the requested name against the book directory and opens the result in the
            // image viewer.
            File targetFile = new File(baseDirPath, title);
            // Names that resolve outside baseDirPath, such as "../other", are logged and dropped.
            if (!isInsideBaseDir(targetFile)) {
                Log.w(TAG, "image path outside book directory: " + title);
                return;
            }
            Intent intent = new Intent(getContext(), EpubImageViewer.class);
            intent.putExtra("key_path", targetFile.getPath());
            getContext().startActivity(intent);
        }

        @Override
        public void showMessage(String title) {
        }

        @Override
        public void openUrl(String href) {
            if (context instanceof EPUBActivity) {
                Toast.makeText(context, "planText", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "this context not epubactivity", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void showError(String message) {
            // The message is stored as the theme colour that getThemeColor returns.
            themeColor = message;
        }

        @Override
        public void setProgress(final int progress) {
            // With no listener attached, the progress value is dropped.
            if (pageListener != null) {
                pageListener.onPageIndexChanged(progress);
            }
        }

        @Override
        public void showLoading() {
            pageListener.onTapCenter();

        }

        @Override
        public void showWarning(String message) {
            pageListener.onWebViewMessage(message);
        }

        @Override
        public void showPage(int page) {
            // The old value is kept in previousPage before it is replaced.
            previousPage = currentPage;
            currentPage = page;

            // A bookmark restore made with its flag true waits for this call, because
            // getCurrentIndexPage takes currentPage; settlePageAfterScroll then seeks to the
            // targetPage worked out here.
            if (bookmarkPending) {
                targetPage = bookmark.getCurrentIndexPage(currentPage);
                bookmarkPending = false;
            }

            if (autoPaging) {
                displayedPage = 1;
                pageListener.saveDisplayBookmark();
            } else {
                displayedPage = currentPage;
            }
        }
    };

    /**
     * Each constructor registers the script interface and sets this view as its own click
     * listener.
     */
    public ObEpubWebView(Context context) {
        super(context);
        this.context = context;
        registerJsInterface();
        setOnClickListener(this);
    }

    public ObEpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerJsInterface();
        setOnClickListener(this);
    }

    public ObEpubWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        registerJsInterface();
        setOnClickListener(this);
    }

    public String getThemeColor() {
        return themeColor;
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved before the check. Adding the
     * separator stops a sibling such as "/book2" from matching the base "/book". An IOException
     * counts as outside.
     */
    private boolean isInsideBaseDir(File file) {
        try {
            String base = new File(baseDirPath != null ? baseDirPath : "").getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getDisplayedPage() {
        return displayedPage;
    }

    /**
     * Sets flingDistance to six times the ScreenUtils.dpToPx result for the screen width.
     */
    private void updateFlingDistance(int newPageWidth) {
        flingDistance = ScreenUtils.dpToPx(ScreenUtils.getScreenWidth(this.context), this.context) * 6;
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, String data, String mimeType, String encoding, String history) {
        // Remembers the book directory for isInsideBaseDir. It must be set before the page can
        // request an image. A null base (no book directory) leaves it null.
        baseDirPath = baseUrl != null ? new File(baseUrl).getPath() : null;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
    }

    public void setShouldFling(boolean shouldFling) {
        this.shouldFling = shouldFling;
        Log.i(TAG, "isShouldFling  " + shouldFling);
    }

    public int getFlingDistance() {
        return flingDistance;
    }

    public void setFlingDistance(float flingDistance) {
        this.flingDistance = (int) flingDistance;
    }


    /**
     * Takes the page under the current scroll as the jump target; for example, scrollX 2160 with
     * pageWidth 1080 gives targetPage 2. This needs pageWidth from onSizeChanged, because integer
     * division by zero throws.
     */
    public void syncPageFromScroll() {
        targetPage = getScrollX() / pageWidth;
        jumpPending = true;
        computeScroll();
    }

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    public void setAutoPaging(boolean autoPaging) {
        this.autoPaging = autoPaging;
    }


    /**
     * Gives a 1-based index: scrollX 0 gives 1, and scrollX 1080 with pageWidth 1080 gives 2. A
     * zero pageWidth is caught and gives 0.
     */
    public int getCurrentPageIndex() {
        int maxLeft = 0;
        try {
            maxLeft = getScrollX() / pageWidth + 1;
        } catch (ArithmeticException e) {
            // page width not known yet
        }
        return maxLeft;
    }

    public void setPageListener(EPUBActivity.UiReadyListener pageListener) {
        this.pageListener = pageListener;
    }

    /** The chapter's script has laid the chapter out (its readyDocument call). */
    public void notifyDocumentReady() {
        if (pageListener != null) {
            pageListener.onDocumentReady();
        }
    }

    private void registerJsInterface() {
        // JavaScriptInterface wraps jsCallback, so script calls under this name reach the callback
        // methods above.
        addJavascriptInterface(new JavaScriptInterface(this, jsCallback), "ookbeeinterface");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void clearEdgeFlag() {
        atPageEdge = false;
    }

    /**
     * Rebuilds both bounds from the current scroll. At scrollX 1080 with pageWidth 1080, the index
     * is 2, so pageTargetX becomes 2160 and prevTargetX 1080, and a fling can move at most one
     * page forward.
     */
    public void updateScrollTargets() {
        setNextScrollTarget(false);
        setPrevScrollTarget(false);
    }

    /**
     * getPageStartX is one page to the right of an aligned scroll, so this moves forward a page
     * (1080 to 2160) unless the right-edge check fires first.
     */
    public void snapToPageStart() {
        if (isAtRightEdge()) {
            return;
        }
        scrollTo(getPageStartX(), 0);
        updateScrollTargets();
    }


    /**
     * Goes to pageWidth * (index - 2); from scrollX 2160 (index 3) with width 1080, it lands on
     * 1080.
     */
    public void scrollToPreviousPage() {
        if (isAtLeftEdge()) {
            return;
        }
        scrollTo(getPrevPageStartX() - pageWidth, 0);
        updateScrollTargets();
    }

    /**
     * Every framework scroll step goes through handleScrollSnap, so fling bounds are applied each
     * frame.
     */
    @Override
    public void computeScroll() {
        checkScroll();
    }

    /**
     * While locked, only the bounds are refreshed and super.computeScroll is skipped. A pending
     * jump, seek or edge request runs without bounds.
     */
    private void handleScrollSnap() {
        if (scrollLocked) {
            updateScrollTargets();
        } else if (atPageEdge || jumpPending || seekPending) {
            setScrollLocked(false);
            super.computeScroll();
        } else {
            super.computeScroll();
            int maxLeft = getScrollX();
            // Scrolling past either bound puts the view back on it, tells the listener, and clears
            // shouldFling.
            if (maxLeft > getPageTargetX()) {
                scrollTo((int) getPageTargetX(), 0);
                if (pageListener != null) {
                    pageListener.onDocumentReady();
                }
                shouldFling = false;
            } else if (maxLeft < getPrevTargetX()) {
                scrollTo((int) getPrevTargetX(), 0);
                if (pageListener != null) {
                    pageListener.onDocumentReady();
                }
                shouldFling = false;
            } else if (maxLeft == getPrevPageStartX() || maxLeft == getPageStartX()) {
                if (getCurrentPageIndex() < currentPage) {
                    if (pageListener != null) {
                        pageListener.onDocumentReady();
                    }
                } else {
                    if (pageListener != null) {
                        pageListener.updateToLastPageTextView2();
                    }
                }
                shouldFling = false;
            } else if (isLastPage()) {
                if (scrollEdgeEnabled && pageListener != null) {
                    pageListener.updateToLastPageTextView2();
                }
                super.computeScroll();
            } else {
                super.computeScroll();
            }
        }
    }

    protected void superComputeScroll() {
        super.computeScroll();
    }

    protected void checkScroll() {
        handleScrollSnap();
    }

    public boolean isLastPage() {
        // True when the 1-based index equals currentPage - 1.
        return getCurrentPageIndex() == getCurrentPage() - 1;
    }

    private int getPageStartX() {
        return pageWidth * getCurrentPageIndex();
    }

    private int getPrevPageStartX() {
        return pageWidth * (getCurrentPageIndex() - 1);
    }

    /**
     * With jumpAhead, the bound is the page after targetPage; for example, targetPage 3 with width
     * 1080 gives 4320. Otherwise it comes from the current scroll.
     */
    public void setNextScrollTarget(boolean jumpAhead) {
        if (jumpAhead) {
            pageTargetX = (targetPage + 1) * pageWidth;
        } else {
            pageTargetX = getPageStartX();
        }
    }

    private float getPageTargetX() {
        return pageTargetX;
    }

    /**
     * With jumpBack, the lower bound is the start of targetPage itself; otherwise it is one page
     * below getPageStartX.
     */
    public void setPrevScrollTarget(boolean jumpBack) {
        if (jumpBack) {
            prevTargetX = targetPage * pageWidth;
        } else {
            prevTargetX = getPrevPageStartX();
        }
    }

    private float getPrevTargetX() {
        return prevTargetX;
    }

    @Override
    public final void scrollTo(int x, int y) {
        super.scrollTo(x, isHorizontalScrollOnly() ? 0 : y);
    }

    // When true, vertical scrolling is suppressed
    protected boolean isHorizontalScrollOnly() {
        return true;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    /**
     * Only records the target and marks it pending, so the next computeScroll runs without bounds;
     * the move itself happens in settlePageAfterScroll.
     */
    public void jumpToPage(int page, int previousPage) {
        this.previousPage = previousPage;
        targetPage = page;
        jumpPending = true;
        computeScroll();
    }

    /**
     * page is 1-based and targetIndex is clamped at 0. With jumpAhead, computeScroll runs before
     * seekPending is set, and settlePageAfterScroll makes the move later. Otherwise the move is
     * immediate: page 3 with width 1080 sets both bounds to 2160 and scrolls there.
     */
    public void seekToPage(int page, boolean jumpAhead) {
        displayedPage = page - 1;
        int targetIndex = page - 1;
        if (targetIndex < 0) {
            targetIndex = 0;
        }
        if (jumpAhead) {
            computeScroll();
            seekPending = true;
            targetPage = targetIndex;
        } else {
            pageTargetX = pageWidth * targetIndex;
            prevTargetX = pageTargetX;
            scrollTo((int) pageTargetX, 0);
        }
    }

    /**
     * When the flag is true, the move waits: bookmarkPending makes the next showPage set
     * targetPage from the bookmark, and seekPending makes settlePageAfterScroll scroll there. When
     * it is false, the view scrolls at once to the bookmark's page index times pageWidth.
     */
    public void restoreBookmark(BookMarkEpubInfo bookMark, boolean targetPage) {
        this.bookmark = bookMark;
        if (targetPage) {
            computeScroll();
            seekPending = true;
            this.bookmarkPending = true;
        } else {
            scrollTo(bookMark.getCurrentIndexPage(currentPage) * pageWidth, 0);
            updateScrollTargets();
        }
        pageListener.showBookmarkIfExists();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    public void setSinglePageMode(boolean singlePage) {
        singlePageMode = singlePage;
        // Recomputes layoutMode from the current size, so the change takes effect without waiting
        // for a resize.
        updateLayoutMode(getWidth(), getHeight());
    }

    public boolean isSinglePageMode() {
        return singlePageMode;
    }

    public boolean isDoublePageLayout() {
        return layoutMode == LAYOUT_DOUBLE_PAGE;
    }

    /**
     * A double-page layout is chosen only when the view is wider than it is tall and single-page
     * mode is off; for example, 1920x1080 gives double and 1080x1920 gives single.
     */
    private void updateLayoutMode(int w, int h) {
        if (w > h && !singlePageMode) {
            layoutMode = LAYOUT_DOUBLE_PAGE;
        } else {
            layoutMode = LAYOUT_SINGLE_PAGE;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Runs once, on the first non-zero width that arrives after a listener is attached; later
        // resizes keep the first pageWidth.
        if (w > 0 && pageListener != null && !sizeInitialized) {
            updateLayoutMode(w, h);
            pageListener.onTapCenter();
            pageWidth = w;
            updateFlingDistance(pageWidth);
            sizeInitialized = true;
        }

    }

    /**
     * Moves the upper bound one page right before the fling, so the clamp lets it reach the next
     * page.
     */
    public void flingToNextPage() {
        if (isAtRightEdge())
            return;
        pageTargetX = pageTargetX + pageWidth;
        flingScroll(flingDistance, 0);
    }

    /**
     * Shifts both bounds one page left; for example, [1080, 2160] becomes [0, 1080] before
     * flinging backward.
     */
    public void flingToPreviousPage() {
        if (isAtLeftEdge()) {
            return;
        }
        pageTargetX = prevTargetX;
        prevTargetX = prevTargetX - pageWidth;
        flingBackward(false);
    }

    /**
     * An offset within 50 px of the maximum counts as the edge; for example, range 5400 and extent
     * 1080 give a maximum of 4320, so 4270 or more is the edge. The method returns true even when
     * no listener is set.
     */
    private boolean isAtRightEdge() {
        int availW = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        int curW = computeHorizontalScrollOffset();
        if (curW >= availW - 50) {
            if (pageListener != null) {
                System.out.println("nextpage");
                atPageEdge = true;
                pageListener.onNextChapterRequested();
            }
            return true;
        }
        return false;
    }

    private boolean isAtLeftEdge() {
        // Only an offset of exactly 0 or less counts as the left edge.
        if (computeHorizontalScrollOffset() <= 0) {
            if (pageListener != null) {
                atPageEdge = true;
                pageListener.onPreviousChapterRequested();
            }
            return true;
        }
        return false;
    }

    public void goToNextPage() {
        if (isAtRightEdge()) {
            return;
        }
        flingForward(false);
    }

    public void flingForward(boolean silent) {
        if (!silent) {
            // A non-silent fling is posted to the message queue, so it starts after the current
            // call returns. The silent path comes back here with false, so it recurses only one
            // level.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    flingScroll(flingDistance, 0);
                }
            }, 0);
        } else {
            // A silent call goes through the edge check first, forward here and backward in
            // flingBackward.
            goToNextPage();
        }
    }

    public void goToPreviousPage() {
        if (isAtLeftEdge()) {
            return;
        }
        flingBackward(false);
    }

    public void flingBackward(boolean silent) {
        if (!silent) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    flingScroll(-flingDistance, 0);
                }
            }, 0);
        } else {
            goToPreviousPage();
        }
    }

    /**
     * Applies the first pending state in the order jump, seek, then manual paging, handling only
     * one per call. Each branch sets both bounds to the same value, so the clamp holds the view on
     * that page. In the manual case, currentPage 5 with width 1080 scrolls to 4320.
     */
    public void settlePageAfterScroll() {
        if (jumpPending) {
            int pageIndex = ScreenUtils.adjustPageIndex(ScreenUtils.adjustPageIndex(targetPage, previousPage), getCurrentPage());
            pageTargetX = pageWidth * pageIndex;
            prevTargetX = pageTargetX;
            scrollTo(pageWidth * pageIndex, 0);
            pageListener.saveDisplayBookmark();
            jumpPending = false;
        } else if (seekPending) {
            pageTargetX = pageWidth * targetPage;
            prevTargetX = pageTargetX;
            scrollTo((int) pageTargetX, 0);
            seekPending = false;
            pageListener.saveDisplayBookmark();
        } else if (!autoPaging) {
            System.out.println("detectScroll Position Listener");
            pageTargetX = pageWidth * (currentPage - 1);
            scrollTo((int) pageTargetX, 0);
            prevTargetX = pageTargetX;
            pageListener.saveDisplayBookmark();
            computeScroll();
            setAutoPaging(true);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void toggleZoom() {
        // zoomedIn follows the last call made through the overrides below.
        if (zoomedIn) {
            zoomOut();
        } else {
            zoomIn();
        }
    }

    @Override
    public boolean zoomIn() {
        zoomedIn = true;
        return super.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        zoomedIn = false;
        return super.zoomOut();
    }

    public boolean isTwoPageLayout() {
        return layoutMode == LAYOUT_DOUBLE_PAGE;
    }

    /**
     * Half the screen width in the double-page layout; for example, 1920 gives 960.
     */
    public int getAvailableWidth() {
        int screenW = ScreenUtils.getScreenWidth(context);
        return isTwoPageLayout() ? screenW / 2 : screenW;
    }

    public void scrollToTarget() {
        scrollTo((int) pageTargetX, 0);
    }

    /**
     * Only controls the last-page update in the isLastPage branch of handleScrollSnap.
     */
    public void setScrollEdgeEnabled(boolean allow) {
        scrollEdgeEnabled = allow;
    }

    public void setReadAloudEnabled(boolean readAloudEnabled) {
        this.readAloudEnabled = readAloudEnabled;
    }
}
