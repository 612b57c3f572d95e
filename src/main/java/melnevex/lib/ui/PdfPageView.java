/*
 * Abstract Android page view that shows a rendered PDF page bitmap, lets the user pinch-zoom, pan
 * and fling it, and hit-tests the interactive widgets laid over the page. Touch events arrive
 * through dispatchTouchEvent, onInterceptTouchEvent and a SwipeDetector-based listener, which feed
 * a GestureDetector and a ScaleGestureDetector. These move pageMatrix (page to screen) and
 * renderMatrix (bitmap placement) together; clampToBounds then pulls both back inside the view,
 * and the page transformer is told to resync its overlays. When a gesture settles, scheduleRender
 * posts a RenderTask to the shared PDF handler, and its bitmap is swapped in on renderHandler.
 * Some state is static and shared by every instance, so setActivePage clears the previously active
 * view's widgets before this view takes over: the active view, the active page id, the video
 * widget list and the drawable cache.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.R;
import melnevex.lib.AppUtils;
import melnevex.lib.MagazineManager;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.BaseTracker;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.Button;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import app.log.DebugLog;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.custom.PageViewListener;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;
import melnevex.lib.ui.interactive.Image360View;
import melnevex.lib.ui.interactive.ImageSlideView;
import melnevex.lib.ui.interactive.InteractiveHitArea;
import melnevex.lib.ui.interactive.LocalVideoWidgetView;
import melnevex.lib.ui.interactive.ViewerListener;
import melnevex.lib.ui.interactive.listener.InteractionTask;
import melnevex.lib.ui.interactive.listener.PageInteractionListener;
import melnevex.lib.ui.listener.PdfViewCallback;
import melnevex.lib.ui.listener.ReaderEventListener;
import melnevex.lib.ui.listener.SwipeDetector;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

/**
 * Subclasses supply the page-specific parts: bitmap rendering through renderBitmap, tap and widget
 * handling, zoom reporting and reaction to color-filter changes. This base class owns the
 * transform math, the gesture routing and the render scheduling.
 */
public abstract class PdfPageView extends RelativeLayout implements PdfViewCallback {

    /**
     * The instance that last changed the active page in setActivePage. When a different page
     * becomes active, its interactives are cleared.
     */
    private static PdfPageView activeView;
    protected WidgetInfo pressedWidget;
    protected ViewerListener widgetHandler;
    protected PageViewListener pageTransformer;
    protected MediaPlayer audioPlayer;
    protected com.bumptech.glide.signature.StringSignature fileKey;
    public boolean isEnabled;
    protected WidgetInfo focusedWidget;
    protected ImageSlideView widgetOverlay;
    protected View overlayView;
    protected View contentView;
    protected InteractiveHitArea activeInteractive;
    /**
     * Shared by all instances, so setActivePage does nothing when the requested id is already
     * active on any page view.
     */
    protected static int activePageId;
    /**
     * Static list shared by every page view. releaseAllWidgets and the runnable posted by
     * clearViews both set it to null, and each loop over it here checks for null first.
     */
    protected static List<LocalVideoWidgetView> interactiveWidgets = new ArrayList<>();
    /**
     * Baseline zoom. isZoomed, the double-tap toggle and clampToBounds compare the X scale of
     * pageMatrix against it. It is public and mutable, so changing it affects every instance.
     */
    public static float MIN_SCALE = 1f;
    private PageInteractionListener analyticsTracker;
    protected View innerView;
    /**
     * The currently displayed page bitmap. recycleBitmap recycles it and sets it to null;
     * RenderTask results and MSG_SET_BITMAP messages replace it.
     */
    public Bitmap pageBitmap;
    /**
     * Snapshot of pageMatrix taken at touch down and after each pan step. pan, panWithTouch and
     * computeScroll build the new pageMatrix as this snapshot plus an offset, so each offset is
     * relative to the snapshot, not cumulative.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Maps page coordinates to screen coordinates. Only uniform postScale and postTranslate are
     * applied to it, so its MSCALE_X value is the zoom level that getScaleX reads.
     */
    protected Matrix pageMatrix = new Matrix();
    private Matrix savedRenderMatrix = new Matrix();
    /**
     * Bitmap transform. It is reset to identity whenever a new bitmap is swapped in, then
     * translated together with pageMatrix during pans and flings, so the current bitmap follows
     * the finger until the next render lands.
     */
    public Matrix renderMatrix = new Matrix();
    protected int viewWidth;
    protected int viewHeight;
    protected float currentScale = 1;
    public float marginX = 0;
    /**
     * Vertical margin in unscaled page units. Multiplied by the current zoom, it shifts the
     * vertical clamp targets in clampToBounds and the fling bounds in startFling.
     */
    public float marginY = 0;
    /**
     * Static cache keyed by drawable resource id, filled on the first miss in drawIcon and shared
     * by all instances. Nothing in this class evicts entries.
     */
    private static Map<Integer, Drawable> drawableCache = new HashMap<>();

    protected List<BlingView> blingViews = new ArrayList<>();
    /**
     * Render tasks that have been posted and not yet cancelled. cancelRenders cancels every one,
     * removes it from the handler and empties the list, so at most one render is pending after
     * scheduleRender.
     */
    private List<RenderTask> pendingRenders = new ArrayList<>();
    private List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Carries the theme color filter that the constructor or applyColorFilter sets. Subclasses get
     * it through getBitmapPaint to draw the page bitmap.
     */
    private Paint bitmapPaint = new Paint();

    public static final int MSG_INVALIDATE = 22;
    public static final int MSG_SET_BITMAP = 23;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view. RenderTask results, audio start-up and clearViews are posted here to
     * run on that thread.
     */
    public Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SET_BITMAP) {
                // msg.obj must be a Bitmap. The bitmap is installed as the page image, and the
                // render offset is reset so the new image is drawn untranslated.
                // cancelPendingBitmap removes queued messages of this kind.
                pageBitmap = (Bitmap) msg.obj;
                renderMatrix = new Matrix();
                calcCenterY(pageBitmap.getHeight());
                invalidate();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Video layouts keyed by their widget. hitTestWidgets checks whether the mapped video is
     * playing to decide which frame to test, so lookups depend on WidgetInfo equality and hash.
     */
    protected Map<WidgetInfo, EmbeddedVideoLayout> interactiveViews = new HashMap<>();
    /**
     * 360-degree image views keyed by widget. Taps, drags and releases are routed to the view
     * found here, and clearInteractives clears each frame set before emptying the map.
     */
    protected Map<WidgetInfo, Image360View> imageView360s = new HashMap<>();
    protected Map<WidgetInfo, Dialog> slideshowDialogs = new HashMap<>();
    protected List<LocalVideoWidgetView> widgetViews = new ArrayList<>();
    /**
     * Tasks started and then discarded by clearInteractives when the page stops being active.
     */
    protected List<InteractionTask> animatedWidgets = new ArrayList<>();
    protected PageListener pageListener;
    private boolean ready = false;

    /**
     * The superclass constructor calls this, so an override runs before subclass fields are
     * initialised and must not depend on them. Returning true makes the constructor create
     * pdfInfoSecondary.
     */
    protected boolean isCustomRender() {
        return false;
    }

    /**
     * Set by startFling when the scaled page height fits in the view. computeScroll then ignores
     * the Scroller's Y offset, so the fling moves only horizontally.
     */
    private boolean fitsVertically;
    private float downX;
    private float downY;
    /**
     * Time of the last ACTION_DOWN seen by onInterceptTouchEvent. While zooming, a move within 150
     * ms of it is intercepted.
     */
    private long downTime;

    /**
     * Set when two single clicks land within 500 ms. onSingleTapConfirmed reads it to decide its
     * return value, then clears it.
     */
    private boolean activeDelayInLand;

    public interface PageListener {
        void onGestureStart();

        void onGestureEnd();
    }
    
    public void setPageListener(PageListener listener) {
    }
    
    protected RelativeLayout widgetContainer;
    private AnimationSet animSet;
    private TranslateAnimation translateAnim;
    private ReaderEventListener pageCallback;
    public Activity activity;
    /**
     * Page area in view coordinates, starting as the full view size. Its left, top and right
     * offsets act as margins in the clamp, fling and touch-clamping math, often multiplied by the
     * zoom.
     */
    public RectF pageBounds = new RectF(0, 0, 0, 0);

    /**
     * Pushes the same matrix to each LocalVideoWidgetView in widgetViews, so the video widgets
     * move with the page.
     */
    public void applyMatrixToWidgets(Matrix matrix) {
        if (widgetViews != null)
            for (LocalVideoWidgetView widget : widgetViews) {
                widget.setTransform(matrix);
            }
    }

    /**
     * Reads the reading theme from preferences and installs a filter on bitmapPaint: the sepia
     * theme gets the grayscale filter, the night theme gets the invert filter, and any other theme
     * leaves the paint unfiltered. It then records the sizes, makes pageBounds cover the whole
     * view, builds the highlight paint and creates the gesture detectors. viewWidth and viewHeight
     * may arrive as zero, in which case onSizeChanged fills them in.
     */
    public PdfPageView(final Activity activity, final int viewWidth,
                       final int viewHeight, ReaderEventListener pageCallback, boolean jumpNewPage) {
        super(activity);

        if (isCustomRender()) {
            pdfInfoSecondary = new PDFViewInfo(this);
        }
        int theme = SharedPreferenceUtils.ReadingPreferences.getValue(activity,
                SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NORMAL,
                SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_THEME);
        if (theme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_SEPIA.getCode()) {
            colorFilter = AppUtils.getGrayscaleFilter();
            bitmapPaint.setColorFilter(colorFilter);
        } else if (theme == SharedPreferenceUtils.ReadingPreferences.PrefIntValue.THEME_NIGHT.getCode()) {
            colorFilter = AppUtils.getInvertFilter();
            bitmapPaint.setColorFilter(colorFilter);
        }
        this.pageCallback = pageCallback;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        pageBounds.right = viewWidth;
        pageBounds.bottom = viewHeight;
        this.activity = activity;
        highlightPaint = new Paint();
        // Alpha 208 (255 - 47) with red 192 gives a partly transparent dark red fill.
        highlightPaint.setARGB(255 - 47, 192, 0, 0);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(3);
        // Applies to the whole host activity, not just this view: unhandled typed keys start a
        // local search.
        activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        // Must run in the constructor because every touch path calls the two detectors without a
        // null check.
        initGestureDetectors();
        this.setLongClickable(false);
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void setInteractionListener(PageInteractionListener l) {
        this.analyticsTracker = l;
    }

    public PageInteractionListener getAnalyticsTracker() {
        return analyticsTracker;
    }

    public ViewerListener getWidgetHandler() {
        return widgetHandler;
    }

    public void setWidgetHandler(ViewerListener h) {
        this.widgetHandler = h;
    }

    public void updateCurrentScale() {
        // Caches the zoom level as the X scale of the current page matrix.
        currentScale = getScaleX(pageMatrix);
    }

    /**
     * Consume the focused widget if it is the given one
     * @param link widget to compare with the focused widget
     * @return true if two widgets are same, otherwise false
     */
    protected boolean consumeFocusedWidget(WidgetInfo link) {
        // link must be non-null because equals is called on it. Because a match clears
        // focusedWidget, only the first call with the same widget returns true.
        if (focusedWidget != null && link.equals(focusedWidget)) {
            focusedWidget = null;
            return true;
        } else {
            return false;
        }
    }

    protected ReaderEventListener getPageCallback() {
        return pageCallback;
    }

    protected GestureDetector gestureDetector = null;
    protected ScaleGestureDetector scaleDetector = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        DebugLog.debug("Reader.TestTouch", "on Inter");

        // While an animation runs, returning false before the detectors are fed means this view
        // neither intercepts nor tracks the gesture.
        if (TouchStateManager.getInstance().isAnimating()) {
            return false;
        }
        int action = ev.getAction();

        // feed the detectors unless the page is being panned
        if (!TouchStateManager.getInstance().isPlanScrollView() ) {
            scaleDetector.onTouchEvent(ev);
            gestureDetector.onTouchEvent(ev);
        }


        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downTime = System.currentTimeMillis();
        }

        // Every multi-pointer event is intercepted, so a pinch is handled by this view's
        // onTouchEvent rather than by child widgets.
        if (ev.getPointerCount() > 1) {
            return true;
        }

        if (action == MotionEvent.ACTION_UP) {
            // On finger up, endTouch drops the stored touch points and clamps the page back inside
            // the view.
            endTouch();
        }

        // While zoomed, a move that comes soon after the down is taken from the children. For
        // example, a down at 1000 ms and a move at 1100 ms give 100 < 150, so the move is
        // intercepted; at 1200 ms it falls through to the default behaviour.
        if (GestureStateHolder.getInstance().isZoom() && action == MotionEvent.ACTION_MOVE) {
            long holdTime = System.currentTimeMillis() - downTime;
            DebugLog.debug("downTime", " " + holdTime + " | " + System.currentTimeMillis());
            if (holdTime < 150)
                return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setPageTransformer(PageViewListener pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    /**
     * Besides building a matrix at MIN_SCALE with no translation, this resets the gesture state to
     * Idle through applyScale.
     */
    public Matrix getDefaultMatrix() {
        Matrix matrix = new Matrix();
        applyScale(matrix, MIN_SCALE);
        return matrix;
    }

    /**
     * setScale replaces the whole matrix, so any translation is lost. It also resets the gesture
     * state to Idle, which clears a pending Zoom or UnLockZoom state.
     */
    private void applyScale(Matrix matrix, float scale) {
        matrix.setScale(scale, scale);
        GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Idle);
    }

    /**
     * Returns the MSCALE_X entry. Under the uniform scale-and-translate transforms used here, that
     * entry is the zoom factor.
     */
    public static float getScaleX(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public static float getTranslateX(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MTRANS_Y];
    }

    /**
     * Sets up a Scroller fling from the current page position. Horizontal travel is allowed only
     * when the scaled width exceeds the view, and its velocity is clamped to ±FLING_LIMIT.
     * Vertical travel is allowed only when the scaled height exceeds the view; otherwise
     * fitsVertically is set and the Y bounds collapse to startY. The Scroller works in offsets
     * from savedMatrix, which onFling snapshots just before calling this, and computeScroll
     * applies those offsets.
     */
    private void startFling(float velocityX, float velocityY) {
        final int signX = velocityX > 0 ? 1 : velocityX == 0 ? 0 : -1;
        final int signY = velocityY > 0 ? 1 : velocityY == 0 ? 0 : -1;

        RectF contentFrame = new RectF(0, 0, pageBounds.width(), pageBounds.height());
        float scaleX = getScaleX(pageMatrix);
        float screenWidth = pageBounds.width() * scaleX;
        float screenHeight = pageBounds.height() * scaleX;
        pageMatrix.mapRect(contentFrame);
        float left = contentFrame.left;
        float top = contentFrame.top;
        float right = contentFrame.right;
        float bottom = contentFrame.bottom;

        // Total scaled width, including both side margins. For example, viewWidth 1000, pageBounds
        // 50..950 and scale 2 give gap = (1000 - 950) * 2 = 100, a scaled left margin of 100 and
        // screenWidth 1800, so min_x = 2000.
        float gap = calcRightGap(scaleX);
        float min_x = (gap + (pageBounds.left * scaleX) + screenWidth);
        int startX = (int) calcCenterX(min_x);
        int startY = (int) calcCenterY(screenHeight);

        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        if (screenWidth > viewWidth) {
            // The mapped left edge plus the scaled left margin. When this is 0, the page's left
            // edge sits at the view edge and the gesture state becomes UnLockZoom, which makes the
            // next onFling hand the gesture to the transformer instead of flinging.
            minX = (int) ((int) contentFrame.left + (pageBounds.left * scaleX));
            if (minX == 0) {
                GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.UnLockZoom);
            }

            maxX = calcMaxScrollX(screenWidth + (pageBounds.left * scaleX), startX, contentFrame);
            if (maxX == 0) {
                GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.UnLockZoom);
            }

            if (velocityX > FLING_LIMIT) {
                velocityX = FLING_LIMIT;
            } else if (velocityX < -FLING_LIMIT) {
                velocityX = -FLING_LIMIT;
            }
            // The horizontal start is reset to 0 because the Scroller reports offsets relative to
            // the snapshot, not absolute positions.
            startX = 0;
        } else {
            velocityX = 0;
        }

        if (screenHeight > viewHeight) {
            minY = (int) (contentFrame.top + (marginY * scaleX));
            maxY = calcMaxScrollY(screenHeight, startY, contentFrame);

            // Vertical velocity ends within -2000..2000: above FLING_MAX it is capped at 2000, and
            // below FLING_MIN it is set to -FLING_LIMIT, which is also -2000.
            if (velocityY > FLING_MAX) {
                velocityY = FLING_MAX;
            } else if (velocityY < FLING_MIN) {
                velocityY = -FLING_LIMIT;
            }
            fitsVertically = false;
        } else {
            fitsVertically = true;
            minY = startY;
            maxY = startY;
            velocityY = 0;
        }

        DecelerateInterpolator interpolator = new DecelerateInterpolator(1);
        // A new Scroller with a decelerate factor of 1 is created for each fling. computeScroll
        // polls it until it finishes or until onTouchDown sets it to null.
        scroller = new Scroller(activity, interpolator);
        DebugLog.debug("checkFling", "minX " + minX + " maxX  =  " + maxX);
        // Velocities are negated because computeScroll translates by -currX and -currY. A finger
        // moving right therefore still drags the page right.
        scroller.fling(startX, 0, -(int) (velocityX), -(int) velocityY, minX, maxX, minY, maxY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DebugLog.debug("Reader.TestTouch", "on Touch");
        this.touchListener.onTouch(this, ev);
        return true;
    }

    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * SwipeDetector subclass holding the single-finger logic: panning when zoomed, double-tap zoom
     * toggling, and marking rapid single clicks. The swipe callbacks only defer to the superclass.
     */
    private SwipeDetector touchListener = new SwipeDetector(getContext()) {

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
        }

        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // The superclass sees every event before the animation check, so swipe detection keeps
            // working during animations.
            super.onTouch(view, event);
            if (TouchStateManager.getInstance().isAnimating()) {
                return false;
            }
            DebugLog.debug("RenderViewOntouch", "change " + event.getAction() + "aaaa");

            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            // A second finger re-enables zooming and ends single-finger handling for this event.
            // The pinch itself is driven by scaleDetector.
            if (event.getPointerCount() > 1) {
                TouchStateManager.getInstance().setEnabled(true);
                DebugLog.debug("Reader.TestTouch", "multi poiter " + event.getPointerCount());
                return true;
            }

            // On finger up or cancel, a finished pan schedules a render at the new position. The
            // page is then clamped, and the touch state returns to idle.
            if (event.getPointerCount() == 1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (TouchStateManager.getInstance().isPlanScrollView()) {
                    scheduleRender();
                }
                endTouch();
                DebugLog.debug("RenderViewOntouch", "finger up");
                TouchStateManager.getInstance().setIdle();
                return false;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                DebugLog.debug("Click", "onTouch ACTION_MOVE setCanZoom = false");
                // Any single-finger move blocks zooming until a single tap up or a second finger
                // re-enables it. When the page is not zoomed, the move is not used for panning.
                TouchStateManager.getInstance().setEnabled(false);
                if (!isZoomed())
                    return false;

                isZoomed();
                // The pan happens only if the transition to PlanScrollView is granted. The delta
                // is taken from the previous event; for example, a last x of 100 and a new x of 90
                // give x = 10, and pan(-10) moves the page 10 px left with the finger.
                // Re-snapshotting after each step makes these per-event deltas add up.
                if (TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.PlanScrollView)) {
                    float x = lastTouchX - event.getX();
                    float y = lastTouchY - event.getY();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    pan(-x, -y);
                    savedMatrix = new Matrix(pageMatrix);
                    savedRenderMatrix = new Matrix(renderMatrix);
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Two downs within DOUBLE_TAP_MS (200 ms) count as a double tap. When idle and
                // zoom is enabled, pending renders are cancelled and the bitmap is dropped. A
                // zoomed page is handed to the transformer's onSingleTap and reported as
                // ZoomedOut; an unzoomed page is handed to onDoubleTap and reported as ZoomedIn,
                // but only if the tap lies inside pageBounds. Resetting lastTapTime to 0 stops a
                // third quick tap from counting as another double tap.
                long eventTime = System.currentTimeMillis();
                boolean doubleTap = eventTime - lastTapTime < DOUBLE_TAP_MS;
                if (doubleTap) {
                    DebugLog.debug("Click", "Double click");
                    lastTapTime = 0;
                    if (TouchStateManager.getInstance().isIdle() && TouchStateManager.getInstance().isEnabled() ) {
                        cancelRenders();
                        recycleBitmap();
                        float scale = getScaleX(pageMatrix);
                        if (scale > MIN_SCALE) {
                            pageTransformer.onSingleTap(event);
                            DebugLog.debug("Click", "onDoubleTap zoomTo1X");
                            onZoomChanged(BaseTracker.ZoomState.ZoomedOut);
                        } else {
                            float y = event.getY();
                            if (pageBounds.contains(event.getX(), y)) {
                                pageTransformer.onDoubleTap(event);
                                DebugLog.debug("Click", "onDoubleTap zoomTo2X");
                                onZoomChanged(BaseTracker.ZoomState.ZoomedIn);
                            }
                        }
                    }
                } else {
                    DebugLog.debug("Click", "Single click");
                    long clickTime = System.currentTimeMillis();
                    // A single click within 500 ms of the previous single click sets
                    // activeDelayInLand. lastClickTime is updated only on single clicks, while
                    // lastTapTime is updated on every down.
                    boolean isDoubleClick = clickTime - lastClickTime <500;
                    if (isDoubleClick) {
                        activeDelayInLand = true;
                        DebugLog.debug("Click", "Single click isActiveDelayInLand = true");
                    }
                    lastClickTime = clickTime;
                }
                lastTapTime = eventTime;
            }
            return true;
        }
    };

    private int secondPointerId = -2;

    private PointF pointerA;
    private PointF pointerB;

    private ScaleAnimation scaleAnim;
    private float focusX;
    private float focusY;

    private Paint highlightPaint = null;
    /**
     * Starts as OutOfStage.
     */
    protected PageViewProvider.PageStatus viewState = PageViewProvider.PageStatus.OutOfStage;

    /**
     * The gesture listener handles down, fling, scroll and tap confirmation. The scale listener
     * runs pinch zoom and is gated by TouchStateManager's enabled flag, which single-finger moves
     * clear and single taps or extra pointers set.
     */
    private void initGestureDetectors() {
        gestureDetector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        DebugLog.debug("GestureTest", "onDown");
                        // onTouchDown snapshots both matrices and stops any running fling, so the
                        // following scroll or fling starts from the current position.
                        onTouchDown(e);
                        return true;
                    }


                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        DebugLog.debug("GestureTest", "onFling");
                        // An active interactive widget gets the release first, with the fling
                        // velocities. If it handles it, the page does not fling and the touch
                        // state returns to idle.
                        if (handleInteractiveTap(velocityX, velocityY)) {
                            TouchStateManager.getInstance().setIdle();
                            return true;
                        }
                        if (isZoomed()) {
                            onZoomChanged(BaseTracker.ZoomState.Panning);
                        }
                        // The fling runs only if the FlingPlanView state is granted. Renders are
                        // cancelled and both matrices snapshotted so the Scroller offsets start
                        // from here. If the previous startFling left the state at UnLockZoom, the
                        // gesture goes to the transformer's onSingleTap with the first event, and
                        // the page does not fling.
                        if (TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.FlingPlanView)) {
                            scrolling = false;
                            cancelRenders();
                            savedMatrix = new Matrix(pageMatrix);
                            savedRenderMatrix = new Matrix(renderMatrix);
                            DebugLog.debug("GestureTest", "onFling PDFViewSate.getIntent().isUnlockZoom() = " + GestureStateHolder.getInstance().isUnLockZoom());
                            if (GestureStateHolder.getInstance().isUnLockZoom()) {
                                pageTransformer.onSingleTap(e1);
                                GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Idle);
                                endTouch();
                                return true;
                            }
                            startFling(velocityX, velocityY);
                        }
                        endTouch();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // Notifies the reader callback on every scroll event before any panning.
                        pageCallback.onReset();
                        DebugLog.debug("GestureTest", "onScroll");
                        try {
                            TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.PlanScrollView);
                            // Pans only when at least one distance is positive, that is, when the
                            // finger moved left or up since the previous event. Otherwise the
                            // event is consumed with no movement.
                            if (distanceX > 0 || distanceY > 0) {
                                isZoomed();
                                pan(-distanceX, -distanceY);
                                savedMatrix = new Matrix(pageMatrix);
                                savedRenderMatrix = new Matrix(renderMatrix);
                                scrolling = true;
                                return super.onScroll(e1, e2, distanceX, distanceY);
                            }
                        } catch (NullPointerException ignored) {
                            TouchStateManager.getInstance().setIdle();
                            pressedWidget = null;
                            if (activeInteractive != null) {
                                activeInteractive.onDrag(e1.getX(), e1.getY());
                                activeInteractive = null;
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        DebugLog.debug("GestureTest", "onSingleTapUp setCanZoom = true");
                        // A completed single tap re-enables zooming and returns the touch state to
                        // idle.
                        TouchStateManager.getInstance().setEnabled(true);
                        TouchStateManager.getInstance().setIdle();
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        DebugLog.debug("Click", "SingleTapConfirm");
                        float x = e.getX();
                        float y = e.getY();
                        // onTap runs only when the touch state is idle. If onTap declines the tap,
                        // the widget handler's isPanning receives the point and the event is
                        // consumed. When not idle, the result depends on zoom and on
                        // activeDelayInLand, and the flag is cleared on the false path.
                        if (TouchStateManager.getInstance().isIdle()) {
                            if (!onTap(x, y)) {
                                widgetHandler.isPanning(x, y);
                            } else {
                                return false;
                            }
                        } else if (!isZoomed() && activeDelayInLand==false) {
                            return true;
                        } else {
                            activeDelayInLand = false;
                            DebugLog.debug("Click", "onSingleTapConfirmed isActiveDelayInLand = false");
                            return false;
                        }
                        return true;
                    }
                });
        // With long press disabled, holding a finger still never produces a long-press callback.
        gestureDetector.setIsLongpressEnabled(false);

        scaleDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // When the pinch ends, the page is clamped and re-rendered, then the zoom
                        // state is reported. Dropping back to the base scale also resets the
                        // gesture state to Idle.
                        DebugLog.debug("GestureTest", "ScaleEnd");
                        endTouch();
                        scheduleRender();
                        scaling = false;
                        if (!isZoomed()) {
                            onZoomChanged(BaseTracker.ZoomState.ZoomedOut);
                            GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Idle);
                        } else {
                            onZoomChanged(BaseTracker.ZoomState.ZoomedIn);
                        }
                    }

                    @Override
                    public boolean onScaleBegin(
                            ScaleGestureDetector detector) {
                        DebugLog.debug("GestureTest", "onScaleBegin isCanZoom = " + TouchStateManager.getInstance().isEnabled());
                        // Returning false here tells ScaleGestureDetector to stop recognising this
                        // pinch, so onScale is not called for the rest of the gesture.
                        if (!TouchStateManager.getInstance().isEnabled() ) {
                            return false;
                        }
                        GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Zoom);
                        scaling = true;
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {

                        DebugLog.debug("GestureTest", "onScale isCanZoom = " + TouchStateManager.getInstance().isEnabled());

                        if (TouchStateManager.getInstance().isEnabled()) {
                            zoomWithDetector(detector);
                        }
                        return true;
                    }
                });

    }

    private void clearTouchPoints() {
        // Clears the pan anchor and both stored pointers. panWithTouch and zoomWithTwoFingers then
        // start fresh on the next gesture.
        scrollAnchor = null;
        pointerA = null;
        pointerB = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding the detectors here, before normal dispatch, lets them see events even when a
        // child view consumes them.
        gestureDetector.onTouchEvent(ev);
        scaleDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Limits the zoom and moves the page back inside the view.
     */
    public void clampToBounds() {

        // Maps the unscaled page rectangle through pageMatrix to get its screen edges, then
        // corrects the zoom and position. A zoom above MAX_ZOOM is scaled back around the last
        // pinch focus. A zoom below MIN_SCALE is reset to a plain MIN_SCALE matrix, which also
        // drops any translation. Otherwise the page is centred or edge-aligned horizontally and
        // vertically.
        RectF contentFrame = new RectF(0, 0, pageBounds.width(), pageBounds.height());
        float scaleX = getScaleX(pageMatrix);
        float screenWidth = pageBounds.width() * scaleX;
        float screenHeight = pageBounds.height() * scaleX;
        pageMatrix.mapRect(contentFrame);
        float left = contentFrame.left;
        float top = contentFrame.top;
        float right = contentFrame.right;
        float bottom = contentFrame.bottom;

        // For example, a scale of 6 gives r = 5/6, which brings the zoom back to 5 around the
        // focus. This returns without fixing the position; later clamp calls from pan, endTouch or
        // finishGesture handle that.
        if (scaleX > MAX_ZOOM) {
            float r = MAX_ZOOM / scaleX;
            pageMatrix.postScale(r, r, focusX, focusY);
            return;
        }

        if (scaleX < MIN_SCALE) {
            applyScale(pageMatrix, MIN_SCALE);
            return;
        }

        boolean needsPositionFix = false;
        float modifierY = 0;
        float modifierX = 0;
        float gap = calcRightGap(scaleX);
        float min_x = (gap + (pageBounds.left * scaleX) + screenWidth);
        // A page narrower than the view is centred. For example, with viewWidth 1000, pageBounds
        // 100..900 and scale 1: gap = 100 and min_x = 100 + 100 + 800 = 1000, so centerX = 0; a
        // mapped left edge of 30 gives modifierX = -30.
        if (screenWidth < this.viewWidth) {
            float centerX = calcCenterX(min_x);
            float centerXDiff = centerX + (-left);
            modifierX = centerXDiff;
            needsPositionFix = true;
        } else if (!(left + (pageBounds.left * scaleX) > 0)) {
            // The left edge is not past the scaled left margin, but empty space shows on the
            // right, so the right edge is moved to viewWidth minus the scaled gap.
            if (right + gap < this.viewWidth) {
                modifierX = (this.viewWidth - right) - gap;
                needsPositionFix = true;
            }
        } else {
            // The page has been dragged right past its left margin, so it is moved back until the
            // left edge plus the scaled margin reaches 0.
            modifierX = -left - (pageBounds.left * scaleX);
            needsPositionFix = true;
        }
        // A page shorter than the view gets its top snapped to the centring offset minus the
        // scaled margin, from either side. A taller page gets its top pinned at -marginY*scale, or
        // its bottom at viewHeight - marginY*scale when it has been pulled too far up.
        if (screenHeight < viewHeight) {
            float centerY = calcCenterY(screenHeight);
            if (top > centerY - (marginY * scaleX)) {
                modifierY = centerY - (marginY * scaleX) - top;
                needsPositionFix = true;
            } else {
                if (top < centerY - (marginY * scaleX)) {
                    modifierY = centerY - (marginY * scaleX) - top;
                    needsPositionFix = true;
                }
            }
        } else if (top > 0.0f - (marginY * scaleX)) {
            modifierY = 0.0f - top - (marginY * scaleX);
            needsPositionFix = true;
        } else {
            if (bottom < viewHeight - (marginY * scaleX)) {
                modifierY = viewHeight - bottom - (marginY * scaleX);
                needsPositionFix = true;
            }

        }
        // The translation is applied to copies that are then assigned, so a matrix returned
        // earlier by getPageMatrix keeps its old values. The transformer then moves its
        // interactive overlays to the corrected page position.
        if (needsPositionFix) {
            Matrix matrix = new Matrix(pageMatrix);
            matrix.postTranslate(modifierX, modifierY);
            pageMatrix = matrix;
            Matrix matrix1 = new Matrix(renderMatrix);
            matrix1.postTranslate(modifierX, modifierY);
            renderMatrix = matrix1;
            pageTransformer.syncInteractive(this.pageMatrix);
        }

    }

    private float calcRightGap(float scaleX) {
        // Right margin scaled by zoom. For example, viewWidth 1000, pageBounds.right 950 and scale
        // 2 give 100.
        return (viewWidth - pageBounds.right) * scaleX;
    }

    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private PointF scrollAnchor;

    public void onTouchDown(MotionEvent ev) {
        // Pending renders are cancelled so an older bitmap is not swapped in mid-gesture. Setting
        // scroller to null stops an ongoing fling at its current position, because computeScroll
        // returns immediately without it.
        cancelRenders();
        savedMatrix = new Matrix(pageMatrix);
        savedRenderMatrix = new Matrix(renderMatrix);
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        activePointerId = ev.getPointerId(0);
        pointerA = new PointF(lastTouchX, lastTouchY);
        scrollAnchor = new PointF(lastTouchX, lastTouchY);
        scroller = null;
    }

    public void recordSecondPointer(MotionEvent ev) {
        // Stores the second finger's position and id. With only one pointer, the first pointer
        // stands in, so zoomWithTwoFingers always has a non-null pointerB after this call.
        if (ev.getPointerCount() > 1) {
            pointerB = new PointF(ev.getX(1), ev.getY(1));
            secondPointerId = ev.getPointerId(1);
        } else {
            pointerB = new PointF(ev.getX(), ev.getY());
            secondPointerId = ev.getPointerId(0);
        }
    }

    public boolean isZoomed() {
        // A pinch in progress counts as zoomed even if the scale has returned to the base value,
        // so panning and tap logic treat the page as zoomed until onScaleEnd.
        if (scaling) {
            return true;
        }
        float scale = getScaleX(pageMatrix);
        if (scale > MIN_SCALE) {
            return true;
        }
        return false;
    }

    private int activePointerId = -1;

    /**
     * Unlike pan, the offset is measured from a fixed anchor set at touch down, so it is absolute
     * for the whole gesture. For example, an anchor at x = 200 and a pointer at 260 move the page
     * 60 px right of savedMatrix.
     */
    public void panWithTouch(MotionEvent ev) {
        float pointerX = ev.getX(0);
        float pointerY = ev.getY(0);

        if (scrollAnchor == null) {
            scrollAnchor = new PointF(pointerX, pointerY);
        }
        float x = pointerX - scrollAnchor.x;
        float y = pointerY - scrollAnchor.y;
        Matrix m = new Matrix(savedMatrix);
        m.postTranslate(x, y);
        pageMatrix = m;
        Matrix rm = new Matrix(savedRenderMatrix);
        rm.postTranslate(x, y);
        renderMatrix = rm;

        pageTransformer.syncInteractive(pageMatrix);
        clampToBounds();
        invalidate();
    }

    /**
     * Offsets are applied to savedMatrix, not to the current matrix. Callers wanting cumulative
     * movement re-snapshot after each call, as the touch listener and onScroll do.
     */
    public void pan(float x, float y) {
        Matrix m = new Matrix(savedMatrix);
        m.postTranslate(x, y);
        pageMatrix = m;
        Matrix rm = new Matrix(savedRenderMatrix);
        rm.postTranslate(x, y);
        renderMatrix = rm;
        pageTransformer.syncInteractive(pageMatrix);
        clampToBounds();
        invalidate();
    }

    public void endTouch() {
        // Ends a pan: clears the scrolling flag and stored points, then clamps and redraws.
        // finishGesture does the same clamp but keeps pointerA and the scrolling flag.
        scrolling = false;
        clearTouchPoints();
        clampToBounds();
        invalidate();
    }

    public void finishGesture() {
        clampToBounds();
        invalidate();
        scrollAnchor = null;
        pointerB = null;
    }

    /**
     * Scales by the ratio of the current to the previous span around the detector focus. For
     * example, spans of 300 and 200 give a 1.5x step. A zero previous span makes the ratio
     * infinite, so MIN_SCALE is used instead. Ratios below MAX_ZOOM drop the current bitmap, and
     * onScaleEnd schedules its replacement. savedMatrix is refreshed but savedRenderMatrix is not.
     */
    public void zoomWithDetector(ScaleGestureDetector detector) {
        TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Zooming);
        float scale = getScaleX(pageMatrix);
        float scaleZ = detector.getCurrentSpan()
                / detector.getPreviousSpan();
        if (Float.isInfinite(scaleZ)) {
            scaleZ = MIN_SCALE;
        }
        if (scaleZ < PdfPageView.MAX_ZOOM) {
            recycleBitmap();
        }
        this.focusX = detector.getFocusX();
        this.focusY = detector.getFocusY();
        this.pageMatrix.postScale(scaleZ, scaleZ, focusX, focusY);
        invalidate();
        clampToBounds();
        savedMatrix = new Matrix(pageMatrix);
        pageTransformer.removeInteractive();
        TouchStateManager.getInstance().setEnabled(true);
    }

    /**
     * Manual pinch: D2 is the distance between the stored pointers and D1 is the current distance,
     * so the step is D1 / D2 around the midpoint. For example, 100 px growing to 120 px gives 1.2.
     * pointerA and pointerB must both be set, by onTouchDown and recordSecondPointer; otherwise
     * only removeInteractive runs.
     */
    public void zoomWithTwoFingers(MotionEvent event) {
        float pointerX = event.getX(0);
        float pointerY = event.getY(0);
        float scale = getScaleX(pageMatrix);
        if (event.getPointerCount() > 1 && pointerA != null && pointerB != null) {
            float pointerRX = event.getX(1);
            float pointerRY = event.getY(1);
            double D2 = Math.sqrt(Math
                    .pow((pointerB.x - pointerA.x), 2)
                    + Math.pow((pointerB.y - pointerA.y), 2));
            double D1 = Math.sqrt(Math.pow((pointerRX - pointerX), 2)
                    + Math.pow((pointerRY - pointerY), 2));
            if (Math.abs(D1 - D2) > 0) {
                pointerA = new PointF(pointerX, pointerY);
                pointerB = new PointF(pointerRX, pointerRY);
                focusX = (float) ((pointerRX + pointerX) / 2);
                focusY = (float) ((pointerRY + pointerY) / 2);
                float scaleZ = (float) (D1 / D2);
                if (Float.isInfinite(scaleZ)) {
                    scaleZ = MIN_SCALE;
                }
                if (scaleZ < PdfPageView.MAX_ZOOM) {
                    recycleBitmap();
                }
                pageMatrix.postScale(scaleZ, scaleZ, focusX, focusY);

                invalidate();
                clampToBounds();
                savedMatrix = new Matrix(pageMatrix);

            }
        }
        pageTransformer.removeInteractive();
    }

    /**
     * Maximum gap between two downs for the double-tap toggle in touchListener.
     */
    private static final long DOUBLE_TAP_MS = 200;
    private static final long SINGLE_TAP_MS = 500;

    private long lastTapTime = 0;
    private Scroller scroller;
    private long lastClickTime = 0;
    /**
     * Upper zoom limit enforced in clampToBounds.
     */
    private static final float MAX_ZOOM = 5.0f;

    /**
     * Fling velocity caps in pixels per second, applied in startFling before the velocities reach
     * the Scroller.
     */
    private static final int FLING_LIMIT = 2000;
    private static final int FLING_MIN = -2000;
    private static final int FLING_MAX = 2000;




    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && this.viewWidth <= 0) {
            this.viewWidth = w;
            this.viewHeight = h;
        }
    }

    private boolean scrolling;
    private boolean scaling;

    @Override
    public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            float x = scroller.getCurrX();
            float y = 0;
            if (!fitsVertically) {
                y = scroller.getCurrY();
            }
            Matrix m = new Matrix(savedMatrix);
            m.postTranslate(-x, -y);
            pageMatrix = m;
            Matrix rm = new Matrix(savedRenderMatrix);
            rm.postTranslate(-x, -y);
            renderMatrix = rm;
            pageTransformer.syncInteractive(pageMatrix);
            postInvalidate();
        } else {
            System.out.println("finish fling");
            scroller.forceFinished(true);
            scroller = null;
            if (isScrollable() || isFitToWidth()) {
                scheduleRender();
                TouchStateManager.getInstance().setIdle();
            }
        }

    }

    /**
     * By default the page can scroll only while zoomed.
     */
    protected boolean isScrollable() {
        return isZoomed();
    }

    /**
     * Right fling bound: the mapped left edge, minus twice the left margin, plus the extra scaled
     * width. For example, frame.left -100, pageBounds 50..950 and sw 1900 give -100 - 100 + 1000 =
     * 800.
     */
    public int calcMaxScrollX(float sw, int startX, RectF frame) {
        float scale = getScaleX(pageMatrix);
        int minX = (int) ((frame.left) - (pageBounds.left * 2) + (sw - pageBounds.width()));

        return minX;
    }

    /**
     * Bottom fling bound: the mapped top plus the scaled margin plus the extra scaled height,
     * minus twice the unscaled margin.
     */
    public int calcMaxScrollY(float sh, int startY, RectF frame) {
        float scale = getScaleX(pageMatrix);
        return (int) (frame.top + (marginY * scale) + (sh - pageBounds.height()) - (marginY * 2));
    }

    public float calcCenterY(float sh) {
        // Offset that centres content of height sh. It is negative when the content is taller than
        // the view; for example, a view of 1000 and content of 1400 give -200.
        return (viewHeight - sh) / 2;
    }

    public float calcCenterX(float sw) {
        return (viewWidth - sw) / 2;
    }

    protected void recycleBitmap() {

        if (this.pageBitmap != null) {
            if(this.pageBitmap.isRecycled()==false){
                this.pageBitmap.recycle();
            }
            this.pageBitmap = null;
        }

    }

    public void scheduleRender() {
        // Replaces any pending render with a single new task. It is placed at the front of the
        // shared PDF handler's queue, so it runs before other work already queued there.
        cancelRenders();
        RenderTask task = new RenderTask();
        pendingRenders.add(task);
        MagazineManager.getInstance().getPdfHandler().postAtFrontOfQueue(task);
    }

    public void resetRender() {
        cancelRenders();
        recycleBitmap();
    }

    protected void cancelRenders() {
        // A task that is already running still renders, but its cleared flag makes the posted step
        // recycle the result instead of showing it.
        for (RenderTask t : pendingRenders) {
            t.cancel();
            MagazineManager.getInstance().getPdfHandler().removeCallbacks(t);
        }
        pendingRenders.clear();
    }

    private ColorMatrixColorFilter colorFilter;

    protected abstract void onColorFilterChanged(ColorMatrixColorFilter filter);

    protected boolean isFitToWidth() {
        return false;
    }

    /**
     * Renders the page bitmap in the background and swaps it in unless cancelled.
     */
    public class RenderTask implements Runnable {
        /**
         * Set when the task starts and cleared by cancel. The runnable posted to renderHandler
         * checks it before installing the bitmap.
         */
        private boolean active;
        private int renderIndex;
        @Override
        public void run() {
            active = true;
            Bitmap bmp = null;
            try {
                // renderBitmap is synchronized on the view, so renders for one page run one at a
                // time. An OutOfMemoryError leaves bmp null, and nothing is posted.
                bmp = renderBitmap(this);
                Log.i("MY_RENDER", "run: " + bmp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                final Bitmap rendered = bmp;
                // The swap runs on renderHandler's thread. The old bitmap is recycled before the
                // new one is assigned, and the render offset is reset because the new bitmap
                // replaces the translated one.
                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            try {
                                recycleBitmap();
                                pageBitmap = rendered;
                                renderMatrix = new Matrix();

                                calcCenterY(pageBitmap.getHeight());
                                calcCenterX(pageBitmap.getWidth());

                                postInvalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            rendered.recycle();
                        }
                    }
                });
            }
        }

        public void cancel() {
            active = false;
        }

        public boolean isActive() {
            return active;
        }
    }

    protected Handler getRenderHandler() {
        return renderHandler;
    }

    /**
     * The base implementation returns null, so a RenderTask posts nothing unless a subclass
     * overrides this to produce a bitmap.
     */
    public synchronized Bitmap renderBitmap(RenderTask task) {
        return null;
    }

    protected abstract void onRenderReady();

    public void cancelPendingBitmap() {
        // Drops queued MSG_SET_BITMAP messages so a bitmap still waiting in the queue is never
        // installed.
        renderHandler.removeMessages(MSG_SET_BITMAP);
    }

    public abstract boolean isPointInWidget(float x, float y, float sx, float sy);

    public abstract void loadActivePage();

    public abstract boolean onTap(float posX, float posY);

    public abstract boolean isPageInRange(PageInfo pageInfo);

    public abstract boolean isPageReady(PageInfo pageInfo);

    public abstract boolean onTouchWidget(MotionEvent event);

    protected abstract void onZoomChanged(BaseTracker.ZoomState state);

    public void onLayoutChanged() {
    }

    protected PDFViewInfo pdfInfo = new PDFViewInfo(this);
    protected PDFViewInfo pdfInfoSecondary;


    public void drawWidgetUnderline(Canvas canvas, Button p, int line,
                                    float boundLeft, float boundTop) {
        if (line != 0) {
            return;
        }
        Paint solidPaint = new Paint();
        solidPaint.setColor(p.getFrameColor());
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(1);
        RectF rect = p.getFrame();
        canvas.drawLine(rect.left - boundLeft, rect.bottom - boundTop, rect.right
                - boundLeft, rect.bottom - boundTop, solidPaint);
    }

    public void drawHighlight(Canvas canvas, RectF rect) {

        // A new opaque cyan fill paint is built on every call.
        Paint paint = new Paint();
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.FILL);


        canvas.drawRect(rect, paint);
    }

    public void drawButtonIconNormal(Canvas canvas, Button button) {
        drawIcon(canvas, button, R.drawable.qd);

    }

    /**
     * Draws the button's icon only when it is visible, with bounds equal to the frame extended by
     * 3 dp on the right and bottom. The cached drawable is one shared instance, so its bounds are
     * set just before each draw.
     */
    private void drawIcon(Canvas canvas, Button button, int iconId) {
        if (button.isIconVisible()) {
            RectF frame = button.getFrame();
            Drawable iconDrawable = drawableCache.get(iconId);
            if (iconDrawable == null) {
                iconDrawable = ResourcesCompat.getDrawable(getResources(), iconId, null);
                drawableCache.put(iconId, iconDrawable);
            }
            if (iconDrawable != null) {
                float padding = ScreenUtils.dpToPx(3, getContext());
                iconDrawable.setBounds((int) frame.left, (int) frame.top, (int) frame.right + (int) padding, (int) frame.bottom + (int) padding);
                iconDrawable.draw(canvas);
            }
        }

    }

    public void drawButtonIconAlt(Canvas canvas, Button button) {
        drawIcon(canvas, button, R.drawable.mm);
    }

    public void drawButtonIcon(Canvas canvas, Button button, int drawableId) {
        drawIcon(canvas, button, drawableId);
    }

    protected boolean hitTestEvent(MotionEvent e, Matrix matrix,
                                 RectF bounds, float intePageSize, float cropboxX, float cropboxY,
                                 float _mediaBoxHeightPt) {
        float x = e.getX();
        float y = e.getY();
        return hitTest(x, y, matrix, bounds, intePageSize, cropboxX, cropboxY,
                _mediaBoxHeightPt);
    }

    /**
     * Maps the touch point back through the inverse of pageMatrix into page space. The widget
     * frame is shifted by the crop-box X and by mediaBoxHeight minus cropboxY, each scaled by the
     * current zoom, then mapped through the given matrix before the contains test. If pageMatrix
     * cannot be inverted, the inverse stays identity.
     */
    protected boolean hitTest(float x, float y, Matrix matrix, RectF bounds,
                            float intePageSize, float cropboxX, float cropboxY,
                            float _mediaBoxHeightPt) {

        float mappoints[] = new float[]{x, y};
        float scaleScreen = getScaleX(pageMatrix);
        // map the touch point back through the inverse page matrix
        Matrix inverse = new Matrix();
        pageMatrix.invert(inverse);
        inverse.mapPoints(mappoints);
        RectF highLightBound = new RectF(bounds);

        // shift the frame by the crop box and the media box height
        highLightBound.left = highLightBound.left - cropboxX * scaleScreen;
        highLightBound.top = highLightBound.top - (_mediaBoxHeightPt - cropboxY)* scaleScreen;
        highLightBound.right = highLightBound.right - cropboxX * scaleScreen;
        highLightBound.bottom = highLightBound.bottom - (_mediaBoxHeightPt - cropboxY) * scaleScreen;

        matrix.mapRect(highLightBound);
        // Mapped coordinates are folded to their absolute values, so a negative page-space point
        // is tested as its positive mirror.
        if (!highLightBound.contains(Math.abs(mappoints[0]), Math.abs(mappoints[1]))) {

            return false;
        } else {

            return true;
        }

    }

    /**
     * Keeps the touch inside the page area, with each margin counted twice. For example,
     * pageBounds 50..950 in a 1000-wide view limit x to 100..900; y is limited the same way with
     * top and bottom.
     */
    public float[] clampTouchPoint(MotionEvent touch) {

        float touchX = touch.getX();
        float touchY = touch.getY();
        if (touchX < pageBounds.left * 2) {
            touchX = pageBounds.left * 2;
        } else if (touchX > pageBounds.right - (viewWidth - pageBounds.right)) {
            touchX = pageBounds.right - (viewWidth - pageBounds.right);
        }
        if (touchY < (pageBounds.top * 2)) {
            touchY = pageBounds.top * 2;
        } else if (touchY > pageBounds.bottom - (viewHeight - pageBounds.bottom)) {
            touchY = pageBounds.bottom - (viewHeight - pageBounds.bottom);
        }
        return new float[]{touchX, touchY};
    }

    public abstract boolean isTouchOnWidget(float x, float y);

    public Matrix getPageMatrix() {
        return pageMatrix;
    }

    /**
     * Release a widget if it's being touched
     *
     * @param posX touch position x
     * @param posY touch position y
     * @return always false
     */
    protected boolean releaseInteractive(float posX, float posY) {
        if (activeInteractive != null) {
            activeInteractive.onDrag(posX, posY);
        }

        pressedWidget = null;
        activeInteractive = null;
        return false;
    }

    /**
     * Call onRelease callback when cancel touch a widget
     *
     * @param x velocity x
     * @param y velocity y
     * @return true if the active widget handled the release, otherwise false
     */
    protected boolean handleInteractiveTap(float x, float y) {
        // The velocities are passed to the active widget. pressedWidget is cleared only when the
        // widget does not handle the release, and activeInteractive is left as it is.
        if (activeInteractive != null) {
            if (activeInteractive.onRelease(x, y))
                return true;
        }

        pressedWidget = null;
        return false;
    }


    protected WidgetInfo pendingWidget;
    protected PageInfo pendingPage;

    /** Get widget & reset it to null
     *
     * @return widget object if available, otherwise null
     */
    public WidgetInfo takePendingWidget() {
        // One-shot read: the pending widget is returned once, and later calls return null until it
        // is set again.
        WidgetInfo retVal = pendingWidget;
        pendingWidget = null;
        return retVal;
    }
    /** @return page object & reset it to null
     */
    public PageInfo takePendingPage() {
        PageInfo retVal = pendingPage;
        pendingPage = null;
        return retVal;
    }

    protected Bitmap decodeFile(String imgPath, int width, int height ) {

        return  decodeFileWithOptions(imgPath, width, height, false);

    }

    /**
     * Outside preview mode, a bounds-only decode picks the sample size as the smaller of the
     * integer ratios. For example, 2000x3000 decoded into 500x1000 gives min(4, 3) = 3. width and
     * height must then be non-zero because of the integer division. A ratio of 0 acts as 1 in
     * BitmapFactory. When memory is low for the estimated size, the method returns null. Preview
     * mode skips all of this and decodes at full size.
     */
    protected Bitmap decodeFileWithOptions(String imgPath, int width, int height, boolean isPreview) {
        int scale = 1;
        if (!isPreview) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = true;
            BitmapFactory.decodeFile(imgPath, options);
            // Calculate inSampleSize
            int bitMapWidth = options.outWidth;
            int bitMapHeight = options.outHeight;
            // Two bytes per pixel, matching the RGB_565 config used for the real decode below.
            int buffer = bitMapWidth * bitMapHeight * 2;
            int wstep = bitMapWidth / width;
            int hstep = bitMapHeight / height;
            scale = Math.min(wstep, hstep);
            if (AppUtils.isMemoryLow(getContext(), buffer)) {
                return null;
            }
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inScaled = false;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Estimates a buffer of width*height/1000*3 and triples the sample size while that estimate is
     * at least 2000. For example, 1000x1000 gives 3000, then 1000, so the sample size is 3.
     * BitmapFactory rounds sample sizes down to a power of two, so 3 decodes at 2. The result is
     * then scaled to exactly width x height.
     */
    protected Bitmap decodeBytesScaled(byte[] imgByteArr, int width, int height) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.length, options);
        int bitMapWidth = options.outWidth;
        int bitMapHeight = options.outHeight;
        int scale = 1;
        int wstep = bitMapWidth / width;
        int hstep = bitMapHeight / height;
        int buffer = bitMapWidth * bitMapHeight / 1000 * 3;
        Math.min(wstep, hstep);
        // grow the sample size until the estimated buffer is small enough
        while (buffer >= 2000) {
            buffer = buffer / 3;
            scale = scale * 3;
        }

        final BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = scale;
        options1.inScaled = false;
        options1.inPurgeable = true;
        options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.length, options1);
        // createScaledBitmap can return its input unchanged, so the source is recycled only when a
        // new bitmap was created.
        Bitmap newBit = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (newBit != bitmap) {
            bitmap.recycle();
        }
        return newBit;
    }

    public void resetRenderMatrix() {
        renderMatrix = new Matrix();
    }

    public void drawInteractive(Canvas canvas, EmbeddedVideoLayout videoView) {
    }

    /**
     * Tears down the page's interactive state. Views are cleared asynchronously, queued tasks are
     * started and dropped, and dialogs are forgotten. Audio is stopped under a try because
     * MediaPlayer throws when it is in a bad state. The 360 views lose their frames, and the
     * transformer removes overlays, stops audio and hides the bling views.
     */
    public void clearInteractives() {
        DebugLog.debug("checkInteractive", " remove clear widget");
        clearViews();

        for (InteractionTask a : animatedWidgets) {
            a.start();
        }
        animatedWidgets.clear();

        if (slideshowDialogs.size() > 0) {
            slideshowDialogs.clear();
        }

        if (audioPlayer != null) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioPlayer = null;
        }

        if (imageView360s.size() > 0) {
            for (Image360View imageView : imageView360s.values()) {
                imageView.clearFrames();
            }
            imageView360s.clear();
        }
        pageTransformer.removeInteractive();
        pageTransformer.stopAudio();
        pageTransformer.hideBling(blingViews);
        blingViews.clear();

    }

    public static void releaseAllWidgets() {

        if (interactiveWidgets != null) {
            for (LocalVideoWidgetView video : interactiveWidgets) {
                video.start();
            }
            interactiveWidgets.clear();
        }
        interactiveWidgets = null;
    }


    protected void clearViews() {
        // Posted to renderHandler so the view changes run on that handler's thread. The shared
        // video list is hidden, stopped and set to null, the widget container is emptied, and the
        // view is redrawn.
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interactiveWidgets != null) {
                    for (LocalVideoWidgetView video : interactiveWidgets) {
                        video.setVisibility(INVISIBLE);
                        video.stopPlayback();
                        video.start();
                    }
                    interactiveWidgets = null;
                }

                if (widgetViews != null) {
                    widgetViews.clear();
                }

                if (pdfInfo != null) {
                    for (WidgetInfo widget : pdfInfo.getListWidget()) {
                    }
                }

                if (pdfInfoSecondary != null) {
                    for (WidgetInfo widget : pdfInfoSecondary.getListWidget()) {
                    }
                }

                if (widgetContainer != null) {
                    widgetContainer.removeAllViews();
                    widgetContainer.invalidate();
                }

                postInvalidate();
            }
        });
    }

    /**
     * Starts background Sound.
     *
     * @param audio sound object.
     */
    public void playAudio(final AudioPlayer audio, final PageInfo page) {
        // Analytics is reported right away, but the player is created in a posted runnable.
        // audioPlayer is assigned only when that runnable runs.
        analyticsTracker.onPageCompleted(page, 0, BaseTracker.ButtonType.AudioPlayer);
        renderHandler.post(new Runnable() {
            @Override
			public 			void run() {
				audioPlayer = pageTransformer.playAudio(audio, page);
            }
        });
    }

    public void openVideoFile(String videoFile, PageInfo page) {
        // A null page returns early. Otherwise the video is resolved next to the page's file and
        // shared with an external viewer through a FileProvider content URI with read and write
        // grants. If the file does not exist, nothing happens.
        if (page == null) {
            return;
        }
        analyticsTracker.onPageCompleted(page, 0, BaseTracker.ButtonType.PopupVideoButton);
        File parentLoc = (new File(page.getFilePath())).getParentFile();
        File file = AppUtils.getDownloadedFile(parentLoc, videoFile);
        if (file.exists()) {
            Uri uri = FileProvider.getUriForFile(activity, "com.melnevex.appstart.provider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContext().startActivity(intent);
        }
    }

    public void startImageView360(PageInfo pageInfo, ImageView360 widget, Image360View imageView) {
        // Only auto-play widgets start rotating and are reported to analytics.
        if (widget.isAutoPlay()) {
            imageView.startAutoRotate();
            analyticsTracker.onPageCompleted(pageInfo, 0, BaseTracker.ButtonType.ImageView360);
        }
    }

    public void setActivePage(int pageId) {

        // Switching pages clears the old active view's interactives first, then records the new
        // id, lets the subclass react through onRenderReady, and makes this view the active one.
        if (activePageId != pageId) {
            if (activeView != null) {
                activeView.clearInteractives();
            }

            activePageId = pageId;
            onRenderReady();
            activeView = this;
        }
    }

    /**
     * Walks the widgets in list order, and the first one whose frame contains the touch decides
     * the result. An embedded video tests its video frame when its unUse flag is set, the whole
     * page while its player is playing, and otherwise its button frame. A hit on a video returns
     * false. A hit on a 360 view makes that view active and returns true, unless no view is
     * mapped.
     */
    protected boolean hitTestWidgets(PDFViewInfo pageInfo, Matrix matrix, float touchX, float touchY) {
        for (WidgetInfo widget : pageInfo.getListWidget()) {
            WidgetType type = widget.getWidgetType();
            RectF frame;
            if (type == WidgetType.EmbeddedVideo) {
                EmbeddedVideoLayout playerView = interactiveViews.get(widget);
                if (((EmbeddedVideo) widget).isunUse()) {
                    EmbeddedVideo video = ((EmbeddedVideo) widget);
                    frame = video.getVideoFrame();
                } else if (playerView != null && playerView.isPlaying()) {
                    frame = pageBounds;
                } else {
                    frame = widget.getButtonProterty().getFrame();
                }
            } else {
                frame = widget.getButtonProterty().getFrame();
            }

            if (!hitTest(touchX, touchY, matrix, frame, pageInfo.getRootScale(), pageInfo.getCropboxX() + pageInfo.getInset()[0]
                    ,pageInfo.getCropboxY(), pageInfo.getMediaBoxHeight()))
                continue;

            pressedWidget = widget;
            switch (type) {
                case EmbeddedVideo:
                    return false;
                case ImageView360:
                    Image360View imageView360 = imageView360s.get(widget);
                    if (imageView360 == null)
                        return false;
                    pressedWidget = widget;
                    activeInteractive = imageView360;
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Needs a widget already pressed by hitTestWidgets. An embedded video is tested against the
     * whole page. Only a 360 view consumes the drag, receiving the distances truncated to int. A
     * NullPointerException ends with false.
     */
    protected boolean handleWidgetDrag(PDFViewInfo pageInfo, Matrix matrix, float touchX, float touchY, float distanceX, float distanceY) {
        if (pressedWidget == null)
            return false;
        try {
            WidgetType type = pressedWidget.getWidgetType();
            RectF frame = type == WidgetType.EmbeddedVideo ? pageBounds : pressedWidget.getButtonProterty().getFrame();
            if (!hitTest(touchX, touchY, matrix, frame, pageInfo.getRootScale(), pageInfo.getCropboxX() + pageInfo.getInset()[0], pageInfo.getCropboxY(), pageInfo.getMediaBoxHeight()))
                return false;
            switch (type) {
                case ImageView360:
                    Image360View imageView360 = imageView360s.get(pressedWidget);
                    if (imageView360 != null) {
                        imageView360.onPress((int) distanceX, (int) distanceY);
                        return true;
                    }
                    break;
                default:
                    return false;
            }
        } catch (NullPointerException ignored) {
        }
        return false;
    }

    /**
     * Every widget type is tested against its button frame, and the first hit in list order
     * decides. Most hits report to analytics and trigger the widget's action. For a 360 view, the
     * result of its onDown is returned; if no view is mapped, the result is false. An embedded
     * video opens its file externally only when its unUse flag is set, but the tap is consumed
     * either way.
     */
    protected boolean handleWidgetTap(PDFViewInfo pageInfo, Matrix matrix, float touchX, float touchY) {

        for (WidgetInfo widget : pageInfo.getListWidget()) {
            RectF frame = widget.getButtonProterty().getFrame();
            WidgetType type = widget.getWidgetType();
            if (!hitTest(touchX, touchY, matrix, frame, pageInfo.getRootScale(), pageInfo.getCropboxX() + pageInfo.getInset()[0],pageInfo.getCropboxY() , pageInfo.getMediaBoxHeight()))
                continue;
            switch (type) {
                case ImageView360:
                    Image360View imageView360 = imageView360s.get(widget);
                    analyticsTracker.onPageCompleted(pageInfo.getPageInfo(), 0, BaseTracker.ButtonType.ImageView360);
                    if (imageView360 != null) {
                        return imageView360.onDown(touchX, touchY);
                    }
                    return false;
                case PageLink:
                    final PageLink link = (PageLink) widget;

                    analyticsTracker.onPageCompleted(pageInfo.getPageInfo(), 0, BaseTracker.ButtonType.PageLink);
                    widgetHandler.showMessage(link.getPageName());
                    return true;
                case UrlLink:
                    UrlLink urlLink = (UrlLink) widget;
                    analyticsTracker.onPageCompleted(pageInfo.getPageInfo(), 0, BaseTracker.ButtonType.UrlLink);
                    widgetHandler.openLink(urlLink);
                    return true;
                case EmailLink:
                    EmailLink emailLink = (EmailLink) widget;
                    analyticsTracker.onPageCompleted(pageInfo.getPageInfo(), 0, BaseTracker.ButtonType.EmailLink);
                    widgetHandler.sendEmail(emailLink);
                    return true;
                case PopupVideoButton:
                    openVideoFile(((PopupVideoButton) widget).getVideoFileName(), pageInfo.getPageInfo());
                    return true;
                case SlideshowButton:
                    final Dialog dialog = slideshowDialogs.get(widget);
                    if (dialog != null) {
                        dialog.show();
                    }
                    analyticsTracker.onPageCompleted(pageInfo.getPageInfo(), 0, BaseTracker.ButtonType.SlideshowButton);
                    return true;
                case AudioPlayer:
                    playAudio((AudioPlayer) widget, pageInfo.getPageInfo());
                    return true;
                case EmbeddedVideo: {
                    EmbeddedVideo embeddedVideoButton = (EmbeddedVideo) widget;
                    if (embeddedVideoButton.isunUse()) {
                        openVideoFile(embeddedVideoButton.getID(), pageInfo.getPageInfo());
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    public void resetMatrix() {
        // Same effect as resetRenderMatrix: the bitmap is drawn with no offset.
        renderMatrix = new Matrix();
    }

    public void applyColorFilter(ColorMatrixColorFilter colorFilter) {
        // The filter is stored, set on the bitmap paint and passed to the subclass. A null filter
        // removes any theme coloring.
        this.colorFilter = colorFilter;
        bitmapPaint.setColorFilter(colorFilter);
        onColorFilterChanged(colorFilter);
    }

    protected ColorMatrixColorFilter getColorFilter() {
        return colorFilter;
    }

    protected Paint getBitmapPaint() {
        return bitmapPaint;
    }

    protected void loadImage(File file, ImageView imageView, com.bumptech.glide.request.RequestListener<File, Bitmap> loadListener) {
        // Same as loadImageWithListener, but with a size callback that ignores the reported size.
        loadImageWithListener(file, imageView, loadListener, new com.bumptech.glide.request.target.SizeReadyCallback() {
            @Override
            public void onSizeReady(int width, int height) {
            }
        });
    }

    protected void loadImageWithListener(File file, ImageView imageView, com.bumptech.glide.request.RequestListener<File, Bitmap> loadListener, com.bumptech.glide.request.target.SizeReadyCallback sizeReadyCallback) {
        // The signature is keyed on the file path, so Glide's cached result for a path is reused
        // until the path changes. The load decodes to ARGB_8888, caches the transformed result on
        // disk, shows a half-size thumbnail first and skips animation. Exceptions from the request
        // chain are printed and otherwise ignored.
        fileKey = new com.bumptech.glide.signature.StringSignature(file.getPath());

        try {
            com.bumptech.glide.Glide.with(getContext()).load(file).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                    .imageDecoder(new StreamBitmapDecoder(getContext(), com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                    .dontAnimate().thumbnail(0.5f).signature(fileKey).listener(loadListener).into(imageView).getSize(sizeReadyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected RectF getPdfBounds(PDFViewInfo pageInfo) {
        // Insets are read as left, top, right and bottom. For example, a 600x800 PDF with insets
        // {10, 20, 10, 20} gives the rectangle 10,20 to 590,780.
        int[] inset = pageInfo.getInset();
        PDF pdf = pageInfo.getPDF();
        return new RectF(inset[0], inset[1], pdf.getPDFWidth()-inset[2], pdf.getPDFHeight()-inset[3]);
    }
}
