/*
 * Displays one PDF page with its interactive widgets. A cached background image is shown first and
 * fitted into the view area; the PDF is then decoded through pdfViewInfo, and createPdfView sets
 * the root scale, margins and pageBounds and queues onRenderReady, which builds widget views and
 * bling overlays. changeState drives the lifecycle: Active loads the background and queues a
 * decode, Standby drops the PDF and bitmap and shows the background, and other states clear the
 * PDF and background image. pageMatrix is shared by the background view, the overlay view and the
 * widget container so they zoom and pan together, and touches are hit-tested against widget frames
 * in PDF units.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;
import melnevex.lib.R;
import melnevex.lib.AppUtils;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.analytic.BaseTracker;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.Button;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.PageCollector;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.interactive.BaseWidgetView;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;
import melnevex.lib.ui.interactive.Image360View;
import melnevex.lib.ui.interactive.ImageSlideView;
import melnevex.lib.ui.interactive.LocalVideoWidgetView;
import melnevex.lib.ui.interactive.InteractivePageView;
import melnevex.lib.ui.interactive.SlideshowDialog;
import melnevex.lib.ui.interactive.listener.InteractionListenerRegistry;
import melnevex.lib.ui.listener.PdfViewCallback;
import melnevex.lib.ui.listener.ReaderEventListener;
import melnevex.lib.widget.CallbackRunnable;

public class PdfPageView3 extends PdfPageView implements PdfViewCallback {

    private ImageView pageImageView;
    private View overlayView3;
    private RelativeLayout contentLayer;
    private PageInfo currentPage;
    private PageCollector pageCollector;


    boolean enabled = true;


    private int mode;
    private int rotation = 0;
    /**
     * Accumulated vertical movement, scaled by {@link #scrollFactor}.
     */
    private int scrollAccum = 0;
    /**
     * Multiplier applied to vertical scroll deltas.
     */
    private int scrollFactor = 0;
    private boolean interactive = false;


    private boolean pdfReady = false;
    /**
     * Holds this page's page info, decoded PDF, widget list, root scale and PDF matrix; built with
     * this view and read directly by PdfEmbeddedVideoRunnable.
     */
    PDFViewInfo pdfViewInfo = new PDFViewInfo(this);


    private Matrix pageMatrix3 = new Matrix();
    private Paint bitmapPaint4 = new Paint();
    private boolean loaded;
    /**
     * Background-to-view scale, set when the background image loads; stays .5 until then.
     */
    private float fitScale = .5f;
    /**
     * Keeps at most one ImageSlideView registered: adding a slide view deactivates the previous
     * one, and removal clears the slot only if that same instance is still held. Any widget passed
     * to addListener must be an ImageSlideView or the cast throws.
     */
    public InteractionListenerRegistry interactiveListener = new InteractionListenerRegistry() {

        @Override
        public void addListener(BaseWidgetView widget) {
            if (widgetOverlay != null)
                widgetOverlay.setActive(false);
            widgetOverlay = (ImageSlideView) widget;
        }

        @Override
        public void removeListener(BaseWidgetView widget) {
            if (widgetOverlay == widget)
                widgetOverlay = null;
        }
    };

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Centres the fitted background image in the view. The same margins are used later
            // to offset widgets.
            boolean isWider = AppUtils.isAspectWider(loadedImage.getWidth(),
                    loadedImage.getHeight(), StorageManager.timeoutSeconds, StorageManager.batchSize);
            // Example: with a 1000 by 800 area (StorageManager.timeoutSeconds by
            // StorageManager.batchSize) and a 500 by 500 image where isWider is false, fitScale is
            // 800 / 500 = 1.6; if scaleDimensions then returns 800 by 800, marginX is (1000 - 800)
            // / 2 = 100 and marginY is 0.
            if (isWider)
                fitScale = (float) StorageManager.timeoutSeconds / loadedImage.getWidth();
            else
                fitScale = (float) StorageManager.batchSize / loadedImage.getHeight();
            int fitSize[] = AppUtils.scaleDimensions(loadedImage.getWidth(), loadedImage.getHeight(), StorageManager.timeoutSeconds, StorageManager.batchSize, isWider);
            marginX = (StorageManager.timeoutSeconds - fitSize[0]) / 2.0f;
            marginY = (StorageManager.batchSize - fitSize[1]) / 2.0f;


            // pageBounds is the fitted rectangle in view coordinates, offset by the margins; it is
            // replaced before clampToBounds runs so that call sees the new bounds.
            pageBounds = new RectF(0 + marginX, 0 + marginY, fitSize[0] + marginX, fitSize[1] + marginY);
            clampToBounds();

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private Paint debugPaint = new Paint();
    int lastTouchX = -1;
    int lastTouchY = -1;
    /**
     * One shared instance so createPdfView can remove a still-pending post before posting it
     * again, leaving at most one queued onRenderReady from it.
     */
    private Runnable checkInteractiveTask = new Runnable() {
        @Override
        public void run() {
            onRenderReady();
        }
    };

    /**
     * StorageManager.timeoutSeconds and StorageManager.batchSize are passed to the superclass; the
     * fit, margin and render calculations in this class measure against the same pair.
     */
    public PdfPageView3(Activity activity, ReaderEventListener pageLinkHandler) {
        super(activity, StorageManager.timeoutSeconds, StorageManager.batchSize, pageLinkHandler, false);
        debugPaint.setColor(Color.GREEN);
        debugPaint.setStrokeWidth(2);
        debugPaint.setTextSize(24);
        this.activity = activity;
        widgetContainer = new RelativeLayout(activity);
        pageImageView = new AppCompatImageView(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };

        ImageView previewImageView = new ImageView(activity);
        // The placeholder is a quarter of the view in each dimension, centred, and sits beneath
        // the page image.
        RelativeLayout.LayoutParams previewImageParams = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
        previewImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImageView.setLayoutParams(previewImageParams);
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewImageView.setImageResource(R.drawable.pagePlaceholder);

        pageImageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        widgetContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Draws the rendered page bitmap under renderMatrix, then, once a PDF is loaded, draws
        // link underlines and button icons in PDF space above it.
        overlayView3 = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                canvas.concat(renderMatrix);
                // Drawing a recycled bitmap throws, so one that has been recycled is skipped.
                if (pageBitmap != null && !pageBitmap.isRecycled()) {
                    // Without a color filter the bitmap is drawn with no paint; with one,
                    // getBitmapPaint supplies the paint.
                    if (getColorFilter() == null)
                        canvas.drawBitmap(pageBitmap, 0, 0, null);
                    else
                        canvas.drawBitmap(pageBitmap, 0, 0, getBitmapPaint());
                }
                canvas.restore();

                canvas.save();
                if (pdfViewInfo.getPDF() != null) {
                    // Order matters: page zoom and pan first, then the margins that centre the
                    // fitted page, then the root scale, so the widget draws below work in PDF
                    // units.
                    canvas.concat(pageMatrix);
                    canvas.translate(marginX, marginY);
                    float widget_scale = pdfViewInfo.getRootScale();
                    canvas.scale(widget_scale, widget_scale);


                    List<WidgetInfo> widgetInfos = pdfViewInfo.getListWidget();

                    for (WidgetInfo widgetInfo : widgetInfos) {

                        // Each widget is drawn between save and restore so any transform one draw
                        // applies does not carry into the next.
                        canvas.save();
                        switch (widgetInfo.getWidgetType()) {
                            case UrlLink:
                            case PageLink:
                            case EmailLink:

                                int virtualStyle = widgetInfo.getVirtualStyle();
                                // A virtual style of -1 means none is set, so the button's own
                                // frame style is used.
                                if (virtualStyle == -1) {
                                    Button button = widgetInfo.getButtonProterty();
                                    int style = button.getFrameStyle();
                                    // The last two arguments are the cropbox x and the media box
                                    // height minus the cropbox y, the same origin addBlingOverlay
                                    // subtracts when placing widgets.
                                    drawWidgetUnderline(canvas, button, style, pdfViewInfo.getCropboxX(), pdfViewInfo.getMediaBoxHeight() - pdfViewInfo.getCropboxY());
                                } else {
                                    drawWidgetUnderline(canvas, widgetInfo.getButtonProterty(), virtualStyle, pdfViewInfo.getCropboxX(), pdfViewInfo.getMediaBoxHeight() - pdfViewInfo.getCropboxY());
                                }


                                break;
                            case AudioPlayer:
                                if (widgetInfo.getButtonProterty().isIconVisible()) {
                                    drawButtonIconNormal(canvas, widgetInfo.getButtonProterty());
                                }
                                break;
                            case EmbeddedVideo:
                                widgetInfo.getButtonProterty().isIconVisible();
                                break;
                            case PopupVideoButton:
                                drawButtonIconNormal(canvas, widgetInfo.getButtonProterty());
                                break;
                            case ImageView360:
                                // The view exists only once onRenderReady has decoded its images;
                                // until then nothing is drawn for this widget.
                                Image360View imageView360 = imageView360s.get(widgetInfo);
                                if (imageView360 != null)
                                    imageView360.draw(canvas);
                                break;
                            case SlideshowButton:
                                if (widgetInfo.getButtonProterty().isIconVisible()) {
                                    drawButtonIcon(canvas, widgetInfo.getButtonProterty(), R.drawable.slideshowIcon);
                                }
                                break;

                            default:

                                break;


                        }
                        canvas.restore();
                    }
                }


                canvas.restore();

            }
        };

        overlayView3.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        // Background image view that concatenates pageMatrix before drawing, so the background
        // zooms and pans with the overlay and widgets.
        pageImageView = new AppCompatImageView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };
        pageImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        pageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (getColorFilter() != null) {
            pageImageView.setColorFilter(getColorFilter());
        }
        contentLayer = new RelativeLayout(activity) {

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
            }
        };
        contentLayer.setWillNotDraw(false);
        contentLayer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Children stack in this order, so the widget container is on top, then the overlay, the
        // page image and the placeholder.
        addView(previewImageView);
        addView(pageImageView);
        addView(overlayView3);
        addView(widgetContainer);

        this.activity = activity;
        bitmapPaint4.setAntiAlias(true);
        bitmapPaint4.setFilterBitmap(true);
        bitmapPaint4.setDither(true);
        activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);


    }

    public void setPageCollector(PageCollector pageCollector) {
        this.pageCollector = pageCollector;
    }

    public void loadPageInfo(PageInfo pageInfo, PageFullInfo pageFullInfo) {

        pdfViewInfo.setPageInfo(pageInfo, pageFullInfo);
    }


    @Override
    public void showPdf(boolean visible, PDFViewInfo pdf) {
    }

    /**
     * Returns the shared pdfViewInfo; nothing is initialised here.
     */
    public PDFViewInfo initGestureDetectors() {
        return pdfViewInfo;
    }

    /**
     * Returns true only when the page is Active; no touch state is changed.
     */
    public boolean clearTouchPoints() {
        return viewState == PageViewProvider.PageStatus.Active;
    }

    /**
     * Moves the page between states in this order: clear widgets if the page was Active, report a
     * newly active page to the collector, record the new state, then do the per-state work, which
     * is skipped when no page info is set.
     */
    public void changeState(Context applicationContext, PageViewProvider.PageStatus newState) {

        if (pdfViewInfo.getPageInfo() != null)
            DebugLog.debug("changeState", "onpage" + pdfViewInfo.getPageInfo().getSourcePageIndex() + " from " + viewState.name() + " to " + newState.name());
        else
            DebugLog.debug("changeState", "onpage null from " + viewState.name() + " to " + newState.name());

        if (viewState == PageViewProvider.PageStatus.Active) {
            // Clearing is posted through widgetHandler to the UI thread because it removes views.
            widgetHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearInteractives();
                    widgetContainer.removeAllViews();
                }
            });
        }
        if (newState == PageViewProvider.PageStatus.Active) {
            if (pageCollector != null)
                pageCollector.collect(pdfViewInfo.getPageInfo());
        }
        // The state is stored before the null check, so a page without info still ends up in the
        // new state.
        viewState = newState;
        PageInfo pageInfo = pdfViewInfo.getPageInfo();
        if (pageInfo == null) return;

        switch (viewState) {
            case Active:
                // Loads the background plus a front-of-queue PDF decode.
                loadActivePage();
                break;
            case Standby:
                // isCallBack is set false so an onRenderReady already running for this runner
                // stops adding widgets, and a decode not yet started is removed from the PDF
                // handler.
                CallbackRunnable pdfRunner = pdfViewInfo.getDecodePDFRunner();
                if (pdfRunner != null) {
                    pdfRunner.isCallBack = false;
                    MagazineManager.getInstance().getPdfHandler().removeCallbacks(pdfRunner);
                }

                pdfViewInfo.clearPDF();
                pageTransformer.clearBlock();
                recycleBitmap();

                // cached page background
                if (pageInfo.getFilePath() != null) {
                    File pageFolder = new File(pageInfo.getFilePath());
                    File bg = PdfIssueViewer.getBgFile(pageFolder);
                    if (bg.exists()) {
                        String uri = "enfile://" + bg.getPath();
                        // Memory-only options are used, and the same listener refits the margins
                        // and pageBounds when the image arrives.
                        ImageLoader.getInstance().displayImage(uri, pageImageView, ImageCacheManager.getInstance().getMemoryOnlyOptions(), imageLoadingListener);
                    }
                }
                break;
            default:
                // Pending message 22 on renderHandler, which onPdfLoaded sends, is dropped before
                // the PDF is cleared.
                if (renderHandler.hasMessages(22))
                    renderHandler.removeMessages(22);
                pdfViewInfo.clearPDF();
                pageImageView.setImageBitmap(null);
                break;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlay(canvas);
    }

    /**
     * Redraws the child views and moves the widget container to follow pageMatrix, then hands
     * pageMatrix to each local video widget.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        pageImageView.invalidate();
        overlayView3.invalidate();
        float scaleX = getScaleX(pageMatrix);
        // The matrix's X scale is applied to both axes of the container.
        widgetContainer.setScaleX(scaleX);
        widgetContainer.setScaleY(scaleX);
        float tX = getTranslateX(pageMatrix);
        float tY = getTranslateY(pageMatrix);
        widgetContainer.setX(tX - calcCenterX(viewWidth * scaleX));
        widgetContainer.setY(tY - calcCenterY(viewHeight * scaleX));
        DebugLog.debug("mInteract", " x = " + tX + "x from view " + widgetContainer.getX());
        for (LocalVideoWidgetView videoWidget : widgetViews)
            videoWidget.setTransform(pageMatrix);
    }

    @Override
    public Bitmap renderBitmap(PdfPageView.RenderTask task) {

        float scale = getScaleX(pageMatrix);
        RectF rectF = new RectF(0, 0, StorageManager.timeoutSeconds, StorageManager.batchSize);
        pageMatrix.mapRect(rectF);
        Bitmap bitmap = null;
        try {
            boolean isContains = rectF.contains(
                    0 - marginX * scale,
                    0 - marginY * scale,
                    StorageManager.timeoutSeconds - marginX * scale * 2.0f,
                    StorageManager.batchSize - marginY * scale * 2.0f);
            if (!isContains) {
                // zoomed page: render only the visible part of the page bounds
                rectF = new RectF(pageBounds);
                pageMatrix.mapRect(rectF);
                // Example: mapped bounds 600 high with top 150 in an 800 area become 0 to 600;
                // taller bounds are shifted on both edges by calcCenterY of their height, keeping
                // that height.
                if (rectF.height() < StorageManager.batchSize) {
                    rectF.bottom -= rectF.top;
                    rectF.top = 0;
                } else {
                    float space = calcCenterY(rectF.height());
                    rectF.bottom -= space;
                    rectF.top -= space;
                }
                if (rectF.width() < StorageManager.timeoutSeconds) {
                    rectF.right -= rectF.left;
                    rectF.left = 0;
                } else {
                    float space = calcCenterX(rectF.width());
                    rectF.right -= space;
                    rectF.left -= space;
                }

                // left and top, multiplied by scale, become the negative drawing offsets passed to
                // drawPdfToPage.
                float left = rectF.left * scale, top = rectF.top * scale, right = rectF.right, bottom = rectF.bottom;
                // The bitmap takes the size of the shifted bounds, truncated to whole pixels.
                PDF.Size pdfSizeV = new PDF.Size((int) rectF.width(), (int) rectF.height());
                float scale1x = pdfViewInfo.getRootScale() * scale;
                int[] trim = pdfViewInfo.getInset();
                PDF createPdfView = pdfViewInfo.getPDF();
                if (createPdfView == null) {
                    return null;
                }

                bitmap = Bitmap.createBitmap(pdfSizeV.width, pdfSizeV.height, Bitmap.Config.ARGB_8888);
                PDF.Size size = pdfViewInfo.getPDF().getPdfFitSize1X();

                // The target size is the 1x fit size times the zoom scale; insets 0 and 1 shift
                // the start and insets 2 and 3 pull in the end, each scaled by root scale times
                // zoom, e.g. inset 10 at root 1.5 and zoom 2 moves 30 pixels.
                pdfViewInfo.getPDF().drawPdfToPage(
                        bitmap,
                        pdfViewInfo.getInset(),
                        (int) (size.width * scale),
                        (int) (size.height * scale),
                        (int) (-left + trim[0] * scale1x),
                        (int) (-top + trim[1] * scale1x),
                        pdfSizeV.width - (int) (trim[2] * scale1x),
                        pdfSizeV.height - (int) (trim[3] * scale1x),
                        getPageMatrix(), pageBounds


                );

            } else {


                // Here the bitmap is the full view area and the offsets add the scaled margins to
                // the mapped area's origin.
                float left = rectF.left + marginX * scale, top = rectF.top + marginY * scale, right = rectF.right, bottom = rectF.bottom;
                PDF.Size pdfSizeV = new PDF.Size(StorageManager.timeoutSeconds, StorageManager.batchSize);
                float scale1x = pdfViewInfo.getRootScale() * scale;
                int[] trim = pdfViewInfo.getInset();
                PDF createPdfView = pdfViewInfo.getPDF();
                if (createPdfView == null) {

                    return null;
                }

                bitmap = Bitmap.createBitmap(pdfSizeV.width, pdfSizeV.height, Bitmap.Config.ARGB_8888);
                PDF.Size size = pdfViewInfo.getPDF().getPdfFitSize1X();

                pdfViewInfo.getPDF().drawPdfToPage(
                        bitmap,
                        pdfViewInfo.getInset(),
                        (int) (size.width * scale),
                        (int) (size.height * scale),
                        (int) (-left + trim[0] * scale1x),
                        (int) (-top + trim[1] * scale1x),
                        pdfSizeV.width - (int) (trim[2] * scale1x),
                        pdfSizeV.height - (int) (trim[3] * scale1x),
                        getPageMatrix(), pageBounds

                );
            }
        } catch (final Exception ex) {
            Toast.makeText(getContext(), "render error ", Toast.LENGTH_LONG).show();
        }


        return bitmap;
    }


    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setOffsetX(int offsetX) {
        marginX = offsetX;
    }

    /**
     * Example: with marginY 10 and y 30, delta is 20 and scrollAccum grows by 20 times
     * scrollFactor; marginY then becomes 30, so the next call measures from there.
     */
    public void scrollVertical(int y) {
        int delta = (int) (y - marginY);
        scrollAccum += delta * scrollFactor;
        marginY = y;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }


    @Override
    public PDF.Size createPdfView(PDFViewInfo info) {

        PDF createPdfView = info.getPDF();
        PDF.Size size = new PDF.Size(createPdfView.getPDFWidth(), createPdfView.getPDFHeight());
        int[] trim = info.getInset();
        // Insets come as left, top, right, bottom; e.g. a 612 by 792 page with insets 6, 6, 6, 6
        // leaves 600 by 780.
        size.width -= trim[0] + trim[2];
        size.height -= trim[1] + trim[3];

        boolean isWider = AppUtils.isAspectWider(size.width, size.height, StorageManager.timeoutSeconds, StorageManager.batchSize);
        // Example: for 600 by 780 in a 1000 by 800 area with isWider false, the root scale is 800
        // / 780, about 1.026; with isWider true it would be 1000 / 600.
        if (isWider)
            pdfViewInfo.setRootScale((float) StorageManager.timeoutSeconds / size.width);
        else
            pdfViewInfo.setRootScale((float) StorageManager.batchSize / size.height);
        int fitSize[] = AppUtils.scaleDimensions(size.width, size.height, StorageManager.timeoutSeconds, StorageManager.batchSize, isWider);
        size.width = fitSize[0];
        size.height = fitSize[1];


        // The 1x fit size scales the untrimmed PDF size by the root scale, unlike the trimmed size
        // returned; renderBitmap multiplies it by the zoom.
        createPdfView.setPdfFitSize1X(new PDF.Size((int) (createPdfView.getPDFWidth() * pdfViewInfo.getRootScale()), (int) (createPdfView.getPDFHeight() * pdfViewInfo.getRootScale())));
        marginX = (StorageManager.timeoutSeconds - fitSize[0]) / 2.0f;
        marginY = (StorageManager.batchSize - fitSize[1]) / 2.0f;

        // The PDF matrix starts as a pure translation by the margins; touch hit tests copy it and
        // add the root scale.
        pdfViewInfo.getMatrix().setTranslate(marginX, marginY);
        pageBounds = new RectF(0 + marginX, 0 + marginY, fitSize[0] + marginX, fitSize[1] + marginY);
        widgetHandler.notifyReady();

        // A pending post is removed first so repeated fits queue only one onRenderReady.
        if (checkInteractiveTask != null)
            renderHandler.removeCallbacks(checkInteractiveTask);
        renderHandler.post(checkInteractiveTask);


        return size;
    }

    @Override
    public void onPdfLoaded() {
        // Signals load completion to renderHandler with message 22, which changeState removes when
        // entering a state other than Active or Standby.
        renderHandler.sendEmptyMessage(22);
    }

    @Override
    public void onPdfOpened(PDFViewInfo isSuccess) {
        clampToBounds();
    }

    @Override
    public void onPdfClosed(PDFViewInfo pdfViewInfo) {

    }

    @Override
    public boolean onTouchWidget(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            for (WidgetInfo widgetInfo : pdfViewInfo.getListWidget()) {
                if (consumeFocusedWidget(widgetInfo))
                    continue;
                // The PDF matrix is copied before prescaling by the root scale, so the shared
                // matrix keeps only the margin translation.
                Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
                float widget_scale = pdfViewInfo.getRootScale();
                matrix.preScale(widget_scale, widget_scale);
                RectF frame;
                WidgetType widgetType = widgetInfo.getWidgetType();
                // An embedded video marked unused is hit on its video frame, a playing one on the
                // whole pageBounds, and any other on its button frame.
                if (widgetType == WidgetType.EmbeddedVideo) {
                    EmbeddedVideoLayout videoLayout = interactiveViews.get(widgetInfo);
                    EmbeddedVideo embeddedVideo = (EmbeddedVideo) widgetInfo;
                    if (embeddedVideo.isunUse()) {
                        frame = embeddedVideo.getVideoFrame();
                    } else if (videoLayout != null && videoLayout.isPlaying()) {
                        frame = pageBounds;
                    } else
                        frame = widgetInfo.getButtonProterty().getFrame();
                } else {
                    frame = widgetInfo.getButtonProterty().getFrame();
                }

                boolean isTouched = hitTestEvent(e, matrix, frame, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight());
                if (isTouched) {
                    pressedWidget = widgetInfo;
                    if (widgetType == WidgetType.ImageView360) {
                        Image360View imageView360 = imageView360s.get(widgetInfo);
                        if (imageView360 != null)
                            imageView360.onTouchEvent(e);
                    }
                    return true;

                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressedWidget != null) {
                Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
                float widget_scale = pdfViewInfo.getRootScale();
                matrix.preScale(widget_scale, widget_scale);
                WidgetType widgetType = pressedWidget.getWidgetType();
                // On up an embedded video is tested against pageBounds rather than its button
                // frame.
                boolean isTouched = hitTestEvent(e, matrix, widgetType == WidgetType.EmbeddedVideo ? pageBounds : pressedWidget.getButtonProterty().getFrame(),
                        widget_scale, pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight());
                if (isTouched) {
                    pendingWidget = pressedWidget;
                    pendingPage = pdfViewInfo.getPageInfo();
                    if (widgetType == WidgetType.ImageView360) {
                        Image360View imageView360 = imageView360s.get(pressedWidget);
                        if (imageView360 != null)
                            imageView360.onTouchEvent(e);
                    }
                    // pressedWidget is cleared on every up that had one, hit or not, so the next
                    // gesture starts fresh.
                    pressedWidget = null;
                    return true;
                }
                pressedWidget = null;
                return false;
            }
        } else if (pressedWidget != null) {
            Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
            float widget_scale = pdfViewInfo.getRootScale();
            matrix.preScale(widget_scale, widget_scale);
            WidgetType widgetType = pressedWidget.getWidgetType();
            boolean isTouched = hitTestEvent(e, matrix, widgetType == WidgetType.EmbeddedVideo ? pageBounds : pressedWidget.getButtonProterty().getFrame(),
                    widget_scale, pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight());
            if (isTouched && widgetType == WidgetType.ImageView360) {
                Image360View imageView360 = imageView360s.get(pressedWidget);
                if (imageView360 != null)
                    imageView360.onTouchEvent(e);
            }
            // a gesture that started on a widget stays with it
            return true;
        }
        return false;
    }

    @Override
    public void onRenderReady() {
        PDFViewInfo pdfInfo = this.pdfViewInfo;
        if (pdfInfo.getPDF() == null)
            return;
        DebugLog.debug("checkInteractive", "init widget " + pdfInfo.getPageInfo().getSourcePageIndex());
        for (final WidgetInfo widgetInfo : pdfInfo.getListWidget()) {
            // check exist download widget + data

            // don't show widgets if page changed
            if (!pdfInfo.getDecodePDFRunner().isCallBack)
                return;

            widgetInfo.verifyWidget(pdfInfo.getPageInfo());
            WidgetType theType = widgetInfo.getWidgetType();
            // Scroll widgets get an InteractivePageView added to the widget container and to
            // animatedWidgets; continue skips the bling.
            if (theType == WidgetType.ImageScrollWidget && widgetInfo.isReady()) {
                ImageScrollWidget scrollWidget = (ImageScrollWidget) widgetInfo;
                InteractivePageView scrollView = new InteractivePageView(getContext(), pdfInfo.getPageInfo(), scrollWidget,
                        renderHandler, widgetHandler, pdfViewInfo.getRootScale(), marginX, marginY, getColorFilter());
                widgetContainer.addView(scrollView);
                animatedWidgets.add(scrollView);
                continue;
            }
            if (theType == WidgetType.SlideshowButton && widgetInfo.isReady()) {
                SlideshowButton slideshowWidget = (SlideshowButton) widgetInfo;
                // Popup style 2 shows the slideshow inline as an ImageSlideView registered with
                // interactiveListener; any other style gets a SlideshowDialog, and both fall
                // through to addBlingOverlay, which returns early for style 2.
                if (slideshowWidget.getPopupStyle() == 2) {
                    ImageSlideView slideView = new ImageSlideView(getContext(), slideshowWidget, pdfInfo.getPageInfo(),
                            renderHandler, pageMatrix, pdfViewInfo.getRootScale(), marginX, marginY, getColorFilter());
                    slideView.setListener(interactiveListener);
                    widgetContainer.addView(slideView);
                    animatedWidgets.add(slideView);
                } else {
                    PageInfo pageBundle = pdfInfo.getPageInfo();
                    SlideshowDialog dialog = new SlideshowDialog(getContext(), slideshowWidget, pageBundle);
                    slideshowDialogs.put(slideshowWidget, dialog);
                }
            } else if (theType == WidgetType.PopupVideoButton) {
                final PopupVideoButton popupWidget = (PopupVideoButton) widgetInfo;
                // Auto-play popup videos open on render; the popup and audio branches also fall
                // through to a bling.
                if (popupWidget.isAutoPlay()) {
                    openVideoFile(popupWidget.getVideoFileName(), pdfInfo.getPageInfo());
                }
            } else if (theType == WidgetType.EmbeddedVideo && widgetInfo.isReady()) {
                final EmbeddedVideo embeddedVideo = (EmbeddedVideo) widgetInfo;
                // An unused embedded video gets the unused-video bling and no player.
                if (embeddedVideo.isunUse()) {
                    addBlingOverlay(pdfInfo, widgetInfo, false);
                    continue;
                }
                File pageCache = new File(pdfViewInfo.getPageInfo().getFilePath());
                File pageFolder = pageCache.getParentFile();
                // The video file is looked up by ID and source page index in the folder containing
                // the page's file, and passed to the view without checking that it exists.
                File theFile = AppUtils.getDownloadedFile(pageFolder, embeddedVideo.getID(), pdfInfo.getPageInfo().getSourcePageIndex());
                final LocalVideoWidgetView videoView = new LocalVideoWidgetView(getContext(), embeddedVideo,
                        pdfInfo.getRootScale(), marginX, marginY, new LocalVideoWidgetView.ErrorListener() {
                    @Override
                    public void onError() {
                    }
                }, theFile, widgetContainer, getColorFilter());
                widgetContainer.addView(videoView);
                animatedWidgets.add(videoView);
                widgetViews.add(videoView);
                continue;
            } else if (theType == WidgetType.AudioPlayer && widgetInfo.isReady()) {
                AudioPlayer audioPlayerWidget = (AudioPlayer) widgetInfo;
                if (audioPlayerWidget.isAutoPlay()) {
                    playAudio(audioPlayerWidget, pdfInfo.getPageInfo());
                }

            } else if (theType == WidgetType.ImageView360 && widgetInfo.isReady()) {
                ImageView360 imageView360Widget = (ImageView360) widgetInfo;

                // Each listed image is decoded at the widget frame's size; if the page changes
                // mid-loop, the decoded bitmaps are recycled and the method returns without
                // handing over blings.
                List<Bitmap> listImage = new ArrayList<>();
                PageInfo page = pdfInfo.getPageInfo();
                File pageFolder = new File(page.getFilePath()).getParentFile();
                int sourcePage = page.getSourcePageIndex();
                boolean isNeedProcess = true;
                RectF bounds = imageView360Widget.getFrameRect();
                for (String fileName : imageView360Widget.getListName()) {
                    if (!pdfInfo.getDecodePDFRunner().isCallBack) {
                        isNeedProcess = false;
                        break;
                    }
                    File theFile = AppUtils.getDownloadedFile(pageFolder, fileName, sourcePage);
                    listImage.add(decodeFile(theFile.getPath(), (int) bounds.width(), (int) bounds.height()));
                }
                if (!isNeedProcess) {
                    for (Bitmap bitmap : listImage)
                        bitmap.recycle();
                    listImage.clear();
                    return;
                }
                Image360View image360View = new Image360View(getContext(), listImage, imageView360Widget, getRenderHandler());
                imageView360s.put(widgetInfo, image360View);
                if (imageView360Widget.isAutoPlay()) {
                    image360View.startAutoRotate();
                }
                continue;
            }
            addBlingOverlay(pdfInfo, widgetInfo, true);
        }

        pageTransformer.showBling(blingViews);

    }

    /**
     * Queues a bling image over a widget's button frame, using the widget bling when isNeed is
     * true and the unused-video bling otherwise. Inline slideshows (popup style 2) get none. The
     * image is only collected into blingViews here; pageTransformer.showBling receives them.
     */
    private void addBlingOverlay(PDFViewInfo pdfInfo, WidgetInfo widgetInfo, boolean isNeed) {
        if (widgetInfo.getWidgetType() == WidgetType.SlideshowButton) {
            if (((SlideshowButton) widgetInfo).getPopupStyle() == 2)
                return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (isNeed)
            imageView.setImageResource(R.drawable.widgetBling);
        else
            imageView.setImageResource(R.drawable.unusedVideoBling);
        RectF btnProp = widgetInfo.getButtonProterty().getFrame();
        float widget_scale = pdfViewInfo.getRootScale();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) (btnProp.width() * widget_scale), (int) (btnProp.height() * widget_scale));
        // Frames are in PDF units: left is measured from the cropbox x and top from the media box
        // height minus the cropbox y, then scaled and offset by the margins; e.g. left 100,
        // cropbox x 0, root scale 1.5 and marginX 20 give a left margin of 170.
        p.leftMargin = (int) ((btnProp.left - pdfViewInfo.getCropboxX()) * widget_scale + marginX);
        p.topMargin = (int) ((btnProp.top - (pdfViewInfo.getMediaBoxHeight() - pdfViewInfo.getCropboxY())) * widget_scale + marginY);
        imageView.setLayoutParams(p);
        // Checked after the view is built so a page change during setup leaves it out of
        // blingViews.
        if (!pdfInfo.getDecodePDFRunner().isCallBack)
            return;


        BlingView blingView = new BlingView(imageView, isNeed);
        blingViews.add(blingView);


    }

    @Override
    protected void onColorFilterChanged(ColorMatrixColorFilter cf) {
        // A null filter clears the background's color filter instead of setting null.
        if (cf == null)
            pageImageView.clearColorFilter();
        else
            pageImageView.setColorFilter(cf);
    }

    @Override
    public boolean onTap(final float x, final float y) {
        Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
        float widget_scale = pdfViewInfo.getRootScale();
        matrix.preScale(widget_scale, widget_scale);
        if (handleWidgetTap(pdfViewInfo, matrix, x, y))
            return true;
        return false;
    }


    @Override
    public boolean isPointInWidget(float x, float y, float newXinView, float newYinView) {
        Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
        float widget_scale = pdfViewInfo.getRootScale();
        matrix.preScale(widget_scale, widget_scale);
        if (handleWidgetDrag(pdfViewInfo, matrix, x, y, newXinView, newYinView))
            return true;
        // A drag outside any widget drops the pressed widget.
        pressedWidget = null;
        return false;
    }

    @Override
    public boolean isTouchOnWidget(float mPosX, float mPosY) {
        Matrix matrix = new Matrix(pdfViewInfo.getMatrix());
        float widget_scale = pdfViewInfo.getRootScale();
        matrix.preScale(widget_scale, widget_scale);
        if (hitTestWidgets(pdfViewInfo, matrix, mPosX, mPosY))
            return true;
        return false;
    }

    @Override
    public boolean isPageReady(PageInfo page) {
        try {
            return pdfViewInfo != null && pdfViewInfo.getPageInfo().getSourcePageIndex() == page.getSourcePageIndex();
        } catch (NullPointerException ex) {
            return false;
        }
    }


    @Override
    public boolean isPageInRange(PageInfo page) {
        return pdfViewInfo != null && pdfViewInfo.getPageInfo() == page;
    }

    @Override
    public void loadActivePage() {
        final PageInfo page = pdfViewInfo.getPageInfo();
        if (viewState == PageViewProvider.PageStatus.Active && page.getFilePath() != null) {
            File pageDir = new File(page.getFilePath());
            final File bgFile = PdfIssueViewer.getBgFile(pageDir);
            if (bgFile.exists()) {
                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String uri = "enfile://" + bgFile.getPath();
                        ImageLoader.getInstance().displayImage(uri, pageImageView, ImageCacheManager.getInstance().getMemoryOnlyOptions(), imageLoadingListener);
                    }
                });
            }
            // An earlier decode runner is removed before setupPDF creates a new one, so an old one
            // still queued does not run; postAtFrontOfQueue puts the new one ahead of other queued
            // work.
            CallbackRunnable pdfRunner = pdfViewInfo.getDecodePDFRunner();
            if (pdfRunner != null)
                MagazineManager.getInstance().getPdfHandler().removeCallbacks(pdfRunner);
            pdfRunner = pdfViewInfo.setupPDF(getContext(), pageDir, 1);
            MagazineManager.getInstance().getPdfHandler().postAtFrontOfQueue(pdfRunner);
        }
    }


    /**
     * Called from onDraw after the superclass draws; draws nothing, as the page bitmap and widgets
     * are drawn by overlayView3.
     */
    private void drawOverlay(Canvas canvas) {
    }

    @Deprecated
    public void updateGestureMode() {
    }

    public void onPageDetached() {
    }

    @Override
    protected void onZoomChanged(BaseTracker.ZoomState state) {
    }

    public void onPdfStateChanged(PDFViewInfo info) {
    }

}
