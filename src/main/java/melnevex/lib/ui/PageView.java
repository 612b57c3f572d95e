/*
 * Displays one magazine page as layered views: a background image, a rendered PDF bitmap drawn
 * through renderMatrix, widget views, and drawn widget decorations. changeState drives the
 * lifecycle. Becoming Active loads the background and queues PDF decoding. createPdfView then
 * computes the root scale and margins and posts onRenderReady, which builds widget views and hint
 * images. Standby and other states cancel decoding and drop the PDF. pageMatrix, marginX/marginY
 * and the PDF root scale are shared by drawing, rendering, widget layout and hit testing, so every
 * page-to-screen mapping here depends on them together.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;
import melnevex.lib.R;
import melnevex.lib.AppUtils;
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
import melnevex.lib.ui.interactive.InteractivePageView;
import melnevex.lib.ui.interactive.LocalVideoWidgetView;
import melnevex.lib.ui.interactive.SlideshowDialog;
import melnevex.lib.ui.interactive.listener.InteractionListenerRegistry;
import melnevex.lib.ui.listener.ReaderEventListener;
import melnevex.lib.widget.CallbackRunnable;

public class PageView extends PdfPageView {
    boolean defaultFlag = true;
    private PageInfo currentPage;
    private int flingOffset = 0;
    private int scrollOffset = 0;
    private int scrollVelocity = 0;
    private boolean dirty = false;
    private boolean locked = false;
    private int pageRotation;
    private Matrix tempMatrix = new Matrix();
    private Paint bitmapPaint2 = new Paint();
    /**
     * Scale that fits the background bitmap into the view; it stays 0.5 until fitBitmapToView
     * runs.
     */
    private float fitScale = 0.5F;
    /**
     * Keeps at most one ImageSlideView active. Registering a new one deactivates the previous one,
     * and removal clears the reference only when it is the current one. The cast means any other
     * BaseWidgetView passed to addListener throws ClassCastException.
     */
    public InteractionListenerRegistry activeWidgetListener = new InteractionListenerRegistry() {
        @Override
        public void addListener(BaseWidgetView a_) {
            if (PageView.this.widgetOverlay != null) {
                PageView.this.widgetOverlay.setActive(false);
            }

            PageView.this.widgetOverlay = (ImageSlideView)a_;
        }

        @Override
        public void removeListener(BaseWidgetView a_) {
            if (PageView.this.widgetOverlay == a_) {
                PageView.this.widgetOverlay = null;
            }

        }
    };

    private View renderView;
    private ImageView pageImageView;
    private RelativeLayout emptyLayout;
    private boolean drawing;
    private PageCollector pageCollector;

    private Paint debugPaint = new Paint();

    public void setPageCollector(PageCollector pageCollector) {
        this.pageCollector = pageCollector;
    }

    public PageView(Activity ctx, ReaderEventListener listener) {
        super(ctx, StorageManager.timeoutSeconds, StorageManager.batchSize, listener, false);
        this.debugPaint.setColor(-16711936);
        this.debugPaint.setStrokeWidth(2.0F);
        this.debugPaint.setTextSize(24.0F);
        this.activity = ctx;
        this.widgetContainer = new RelativeLayout(ctx);
        this.pageImageView = new AppCompatImageView(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(PageView.this.pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };

        View widgetToolbar = LayoutInflater.from(this.getContext()).inflate(R.layout.widgetToolbar, null);

        // The previous and next buttons are optional in the toolbar layout; each is wired to
        // widgetHandler only when findViewById finds it.
        View buttonPrev = widgetToolbar.findViewById(R.id.buttonPrevious);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageView.this.widgetHandler.showPrevious();
                }
            });
        }

        View buttonNext = widgetToolbar.findViewById(R.id.buttonNext);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageView.this.widgetHandler.showNext();
                }
            });
        }

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1, (int)this.getResources().getDimension(R.dimen.toolbarHeight));
        lp2.addRule(13);
        widgetToolbar.setLayoutParams(lp2);
        // Centred placeholder image, sized to a quarter of the view dimensions known when the
        // constructor runs; it is added first, so it sits beneath every other layer.
        ImageView placeholder = new ImageView(ctx);
        lp2 = new RelativeLayout.LayoutParams(this.viewWidth / 4, this.viewHeight / 4);
        lp2.addRule(13);
        placeholder.setLayoutParams(lp2);
        placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        placeholder.setImageResource(R.drawable.pagePlaceholder);
        lp2 = new RelativeLayout.LayoutParams(-1, -1);
        this.pageImageView.setLayoutParams(lp2);
        lp2 = new RelativeLayout.LayoutParams(-1, -1);
        this.widgetContainer.setLayoutParams(lp2);
        // Draws the decoded page bitmap through renderMatrix. A missing or recycled bitmap draws
        // nothing. The paint from getBitmapPaint is used only while a color filter is set;
        // otherwise the bitmap is drawn with no paint.
        this.renderView = new View(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                DebugLog.debug("checkDrawing", "draw RenderView");
                canvas.save();
                canvas.concat(PageView.this.renderMatrix);
                if (PageView.this.pageBitmap != null && !PageView.this.pageBitmap.isRecycled()) {
                    if (PageView.this.getColorFilter() == null) {
                        canvas.drawBitmap(PageView.this.pageBitmap, 0.0F, 0.0F, null);
                    } else {
                        canvas.drawBitmap(PageView.this.pageBitmap, 0.0F, 0.0F, PageView.this.getBitmapPaint());
                    }
                }

                canvas.restore();
            }
        };
        // Draws widget decorations in PDF units. pageMatrix supplies zoom and pan, the margin
        // translate moves to the page origin, and the root scale converts PDF units to view
        // pixels, so widget frames can be drawn as stored.
        this.innerView = new View(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.save();
                super.onDraw(canvas);
                canvas.restore();
                canvas.save();
                // Nothing is drawn until a PDF is open, so icons and underlines appear only after
                // decoding.
                if (PageView.this.pdfInfo.getPDF() != null) {
                    canvas.concat(PageView.this.pageMatrix);
                    canvas.translate(PageView.this.marginX, PageView.this.marginY);
                    float rootScale = PageView.this.pdfInfo.getRootScale();
                    canvas.scale(rootScale, rootScale);
                    for (WidgetInfo w : PageView.this.pdfInfo.getListWidget()) {
                        // Each widget gets its own save/restore, so a transform applied while
                        // drawing one widget does not carry over to the next.
                        canvas.save();
                        switch (w.getWidgetType()) {
                            case AudioPlayer:
                                if (w.getButtonProterty().isIconVisible()) {
                                    PageView.this.drawButtonIconNormal(canvas, w.getButtonProterty());
                                }
                                break;
                            case EmbeddedVideo:
                            default:
                                break;
                            case UrlLink:
                            case PageLink:
                            case EmailLink:
                                // Link widgets get an underline; a virtual style of -1 falls back
                                // to the button's own frame style. The last two arguments move
                                // from media-box to crop-box coordinates with the same offsets
                                // addBlingView uses.
                                if (w.getVirtualStyle() == -1) {
                                    Button mButton = w.getButtonProterty();
                                    PageView.this.drawWidgetUnderline(canvas, mButton, mButton.getFrameStyle(), PageView.this.pdfInfo.getCropboxX() + PageView.this.pdfInfo.getInset()[0], PageView.this.pdfInfo.getMediaBoxHeight() - PageView.this.pdfInfo.getCropboxY());
                                } else {
                                    PageView.this.drawWidgetUnderline(canvas, w.getButtonProterty(), w.getVirtualStyle(), PageView.this.pdfInfo.getCropboxX() + PageView.this.pdfInfo.getInset()[0], PageView.this.pdfInfo.getMediaBoxHeight() - PageView.this.pdfInfo.getCropboxY());
                                }
                                break;
                            case PopupVideoButton:
                                if (w.getButtonProterty().isIconVisible()) {
                                    PageView.this.drawButtonIconNormal(canvas, w.getButtonProterty());
                                }
                                break;
                            case SlideshowButton:
                                if (w.getButtonProterty().isIconVisible()) {
                                    PageView.this.drawButtonIcon(canvas, w.getButtonProterty(), R.drawable.slideshowIcon);
                                }
                                break;
                            case ImageView360:
                                // A 360 view is drawn only after onRenderReady has created and
                                // stored one for this widget.
                                Image360View image360View = PageView.this.imageView360s.get(w);
                                if (image360View != null) {
                                    image360View.draw(canvas);
                                }
                                break;
                        }

                        canvas.restore();
                    }
                }

                canvas.restore();
            }
        };
        this.renderView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.innerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Draws the background image through pageMatrix so it zooms and pans with the rendered
        // page; FIT_CENTER places the image before that transform is applied.
        this.pageImageView = new AppCompatImageView(this.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(PageView.this.pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };
        this.pageImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.pageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A filter already set at construction is applied here; later changes arrive through
        // onColorFilterChanged.
        if (this.getColorFilter() != null) {
            this.pageImageView.setColorFilter(this.getColorFilter());
        }

        this.emptyLayout = new RelativeLayout(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
            }
        };
        this.emptyLayout.setWillNotDraw(false);
        lp2 = new RelativeLayout.LayoutParams(-1, -1);
        this.emptyLayout.setLayoutParams(lp2);
        // Children are added in drawing order: placeholder at the bottom, then the background
        // image, the rendered PDF bitmap, widget views, and innerView's icons and underlines on
        // top.
        this.addView(placeholder);
        this.addView(this.pageImageView);
        this.addView(this.renderView);
        this.addView(this.widgetContainer);
        this.addView(this.innerView);
        this.activity = ctx;
        this.bitmapPaint2.setAntiAlias(true);
        this.bitmapPaint2.setFilterBitmap(true);
        this.bitmapPaint2.setDither(true);
        ctx.setDefaultKeyMode(3);
    }

    public void updatePageInfo(PageInfo pageInfo, PageFullInfo pageFullInfo) {
        this.pdfInfo.setPageInfo(pageInfo, pageFullInfo);
        if (this.pdfInfo.getListWidget() != null) {
            for (WidgetInfo w : this.pdfInfo.getListWidget()) {
            }
        }

    }

    public PDFViewInfo initGestureDetectors() {
        return this.pdfInfo;
    }

    /**
     * Reports whether this page is Active; no touch state is changed here.
     */
    public boolean clearTouchPoints() {
        return this.viewState == PageViewProvider.PageStatus.Active;
    }

    /**
     * Fits a loaded background bitmap into the view and recomputes the margins and pageBounds from
     * it. For example, with a 1000x2000 view and a 500x500 bitmap, when isAspectWider returns
     * true: fitScale = 1000/500 = 2, marginX = (1000 - 1000)/2 = 0, marginY = (2000 - 1000)/2 =
     * 500.
     */
    private void fitBitmapToView(Bitmap bitmap) {
        boolean widthWider = AppUtils.isAspectWider(bitmap.getWidth(), bitmap.getHeight(), this.viewWidth, this.viewHeight);
        if (widthWider) {
            this.fitScale = (float)this.viewWidth / (float)bitmap.getWidth();
        } else {
            this.fitScale = (float)this.viewHeight / (float)bitmap.getHeight();
        }

        this.marginX = ((float)this.viewWidth - (float)bitmap.getWidth() * this.fitScale) / 2.0F;
        this.marginY = ((float)this.viewHeight - (float)bitmap.getHeight() * this.fitScale) / 2.0F;
        int[] result = AppUtils.scaleDimensions(bitmap.getWidth(), bitmap.getHeight(), this.viewWidth, this.viewHeight, widthWider);
        // pageBounds is in view pixels, offset by the margins. clampToBounds runs after it is
        // replaced, so it works against the new bounds.
        this.pageBounds = new RectF(0.0F + this.marginX, 0.0F + this.marginY, (float)result[0] + this.marginX, (float)result[1] + this.marginY);
        this.clampToBounds();
    }

    public void changeState(Context context, PageViewProvider.PageStatus newState) {
        StringBuilder log = new StringBuilder();
        if (this.pdfInfo.getPageInfo() != null) {
            log.append("onpage").append(this.pdfInfo.getPageInfo().getSourcePageIndex()).append(" from ").append(this.viewState.name()).append(" to ").append(newState.name());
        } else {
            log.append("onpage null from ").append(this.viewState.name()).append(" to ").append(newState.name());
        }

        DebugLog.debug("changeState", log.toString());
        // The old state is checked before viewState is overwritten below. Widget views are cleared
        // whenever the page leaves Active, including a repeated Active-to-Active call. The
        // clearing is posted through widgetHandler, so it may run after the rest of this method.
        if (this.viewState == PageViewProvider.PageStatus.Active) {
            this.widgetHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PageView.this.clearInteractives();
                    PageView.this.widgetContainer.removeAllViews();
                }
            });
        }

        // The collector is told on every transition into Active, repeats included, and only when a
        // collector has been set.
        if (newState == PageViewProvider.PageStatus.Active && this.pageCollector != null) {
            this.pageCollector.collect(this.pdfInfo.getPageInfo());
        }

        this.viewState = newState;
        PageInfo mPage = this.pdfInfo.getPageInfo();
        if (mPage != null) {
            switch (this.viewState) {
                // Becoming Active loads the background and queues PDF decoding through
                // loadActivePage.
                case Active:
                    this.loadActivePage();
                    break;
                case Standby:
                    // isCallBack is cleared before the runner is removed. This also stops widget
                    // setup already under way, because onRenderReady and addBlingView return as
                    // soon as they see it false.
                    CallbackRunnable pdfRunner = this.pdfInfo.getDecodePDFRunner();
                    if (pdfRunner != null) {
                        pdfRunner.isCallBack = false;
                        MagazineManager.getInstance().getPdfHandler().removeCallbacks(pdfRunner);
                    }

                    this.pdfInfo.clearPDF();
                    this.pageTransformer.clearBlock();
                    this.resetRenderMatrix();
                    // Standby keeps only the background image, reloaded when the page file's
                    // background file exists.
                    if (mPage.getFilePath() != null) {
                        File pageFile = new File(mPage.getFilePath());
                        File bgFile = PdfIssueViewer.getBgFile(pageFile);
                        if (bgFile.exists()) {
                            this.loadImage(bgFile, this.pageImageView, this.bitmapLoadListener);
                        }
                    }
                    break;
                default:
                    // Any other state removes the pending render message 22 that onPdfLoaded
                    // sends, drops the PDF and clears the background image, releasing more than
                    // Standby does.
                    if (this.renderHandler.hasMessages(22)) {
                        this.renderHandler.removeMessages(22);
                    }

                    this.pdfInfo.clearPDF();
                    this.pageImageView.setImageBitmap(null);
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawOverlay(canvas);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        this.pageImageView.invalidate();
        this.renderView.invalidate();
        this.innerView.invalidate();
        float scale = this.getScaleX(this.pageMatrix);
        this.widgetContainer.setScaleX(scale);
        this.widgetContainer.setScaleY(scale);
        float tx = this.getTranslateX(this.pageMatrix);
        float ty = this.getTranslateY(this.pageMatrix);
        this.widgetContainer.setX(tx - this.calcCenterX((float)this.viewWidth * scale));
        this.widgetContainer.setY(ty - this.calcCenterY((float)this.viewHeight * scale));
    }

    @Override
    public Bitmap renderBitmap(RenderTask task) {
        // The horizontal zoom of pageMatrix is used for both axes below.
        float scaleX = this.getScaleX(this.pageMatrix);
        RectF uiBounds = new RectF(0.0F, 0.0F, (float)this.viewWidth, (float)this.viewHeight);
        // uiBounds becomes the view rectangle mapped through pageMatrix, i.e. where the unzoomed
        // view lands at the current zoom and pan.
        this.pageMatrix.mapRect(uiBounds);

        Bitmap bitmap = null;
        try {
            // zoomed page no longer covers the whole view: render the visible part of the page frame
            if (!uiBounds.contains(0.0F - this.marginX * scaleX, 0.0F - this.marginY * scaleX, (float)this.viewWidth - this.marginX * scaleX * 2.0F, (float)this.viewHeight - this.marginY * scaleX * 2.0F)) {
                // pdfScale converts PDF units to screen pixels at this zoom. For example, a root
                // scale of 2 and a zoom of 1.5 give 3, so a left inset of 10 shifts the drawing by
                // 30 pixels.
                float pdfScale = this.pdfInfo.getRootScale() * scaleX;
                RectF frame = new RectF(this.pageBounds);
                this.pageMatrix.mapRect(frame);
                // A frame shorter than the view is pinned to the top; a taller one is shifted by
                // calcCenterY of its height. The horizontal case below works the same way.
                if (frame.height() < (float)this.viewHeight) {
                    frame.bottom -= frame.top;
                    frame.top = 0.0F;
                } else {
                    float shiftY = this.calcCenterY(frame.height());
                    frame.bottom -= shiftY;
                    frame.top -= shiftY;
                }

                if (frame.width() < (float)this.viewWidth) {
                    frame.right -= frame.left;
                    frame.left = 0.0F;
                } else {
                    float shiftX = this.calcCenterX(frame.width());
                    frame.right -= shiftX;
                    frame.left -= shiftX;
                }

                // x and screenY are the page's top-left in the output bitmap and are negated into
                // the draw origin. For example, frame.left -200 with inset[0] 10 and pdfScale 3
                // gives 200 + 30 = 230.
                float x = frame.left;
                float screenY = frame.top;
                float right = frame.right;
                float bottom = frame.bottom;
                PDF.Size screenSize = new PDF.Size(this.viewWidth, this.viewHeight);
                int[] inset = this.pdfInfo.getInset();
                if (this.pdfInfo.getPDF() == null) {
                    return null;
                } else {
                    bitmap = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(ObViewerMainView.backgroundColor);
                    PDF.Size pdfSize = this.pdfInfo.getPDF().getPdfFitSize1X();
                    Log.d("alex.test.crop", "cropx " + this.pdfInfo.getCropboxX() + " cropY " + this.pdfInfo.getCropboxY());
                    Log.d("alex.test.crop", "mediaX " + this.pdfInfo.getMediaBoxWidth() + " mediaY " + this.pdfInfo.getMediaBoxHeight());
                    // On this path the right and bottom insets are scaled by pdfScale, as in the
                    // other branch.
                    this.pdfInfo.getPDF().drawPdfToPage(bitmap, this.pdfInfo.getInset(), (int)((float)pdfSize.width * scaleX), (int)((float)pdfSize.height * scaleX), (int)(-x + (float)inset[0] * pdfScale), (int)(-screenY + (float)inset[1] * pdfScale), screenSize.width - (int)((float)inset[2] * pdfScale), screenSize.height - (int)((float)inset[3] * pdfScale), this.getPageMatrix(), this.pageBounds);
                    return bitmap;
                }
            } else {
                // Here the page origin is the mapped view's top-left plus the zoomed margins. For
                // example, uiBounds.left -300, marginX 40 and zoom 1.5 give -300 + 60 = -240.
                float left = uiBounds.left + this.marginX * scaleX;
                float top = uiBounds.top + this.marginY * scaleX;
                float right = uiBounds.right;
                float bottom = uiBounds.bottom;
                PDF.Size screenSize = new PDF.Size(this.viewWidth, this.viewHeight);
                float pdfScale = this.pdfInfo.getRootScale() * scaleX;
                int[] inset = this.pdfInfo.getInset();
                if (this.pdfInfo.getPDF() == null) {
                    return null;
                } else {
                    bitmap = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(ObViewerMainView.backgroundColor);
                    PDF.Size pdfSize = this.pdfInfo.getPDF().getPdfFitSize1X();
                    Log.d("alex.test.crop", "cropx " + this.pdfInfo.getCropboxX() + " cropY " + this.pdfInfo.getCropboxY());
                    Log.d("alex.test.crop", "mediaX " + this.pdfInfo.getMediaBoxWidth() + " mediaY " + this.pdfInfo.getMediaBoxHeight());
                    this.pdfInfo.getPDF().drawPdfToPage(bitmap, this.pdfInfo.getInset(), (int)((float)pdfSize.width * scaleX), (int)((float)pdfSize.height * scaleX), (int)(-left + (float)inset[0] * pdfScale), (int)(-top + (float)inset[1] * pdfScale), screenSize.width - (int)((float)inset[2] * pdfScale), screenSize.height - (int)((float)inset[3] * pdfScale), this.getPageMatrix(), this.pageBounds);
                }
            }
        } catch (Exception e) {
        }

        // If an exception is thrown before createBitmap, this is null; if thrown later, it is the
        // bitmap as drawn so far.
        return bitmap;
    }

    /**
     * Only stores the rotation and redraws; nothing in this class reads pageRotation.
     */
    public void setPageRotation(int rotation) {
        this.pageRotation = rotation;
        this.invalidate();
    }

    public void setOffsetX(int x) {
        this.marginX = (float)x;
    }

    /**
     * Adds scrollVelocity times the change in marginY to scrollOffset, then stores y. For example,
     * marginY 100, y 130 and velocity 2 add 60.
     */
    public void onScrollY(int y) {
        int diff = (int)(y - this.marginY);
        this.scrollOffset += this.scrollVelocity * diff;
        this.marginY = y;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public PDF.Size createPdfView(PDFViewInfo pdfInfo) {
        PDF mPdf = pdfInfo.getPDF();
        PDF.Size size = new PDF.Size(mPdf.getPDFWidth(), mPdf.getPDFHeight());
        int[] inset = pdfInfo.getInset();
        // inset[0] and inset[2] reduce the width, while inset[1] and inset[3] reduce the height,
        // matching how renderBitmap offsets left and top and trims right and bottom.
        size.width -= inset[0];
        size.height -= inset[1];
        size.width -= inset[2];
        size.height -= inset[3];
        boolean widthWider = AppUtils.isAspectWider(size.width, size.height, this.viewWidth, this.viewHeight);
        if (widthWider) {
            this.pdfInfo.setRootScale((float)this.viewWidth / (float)size.width);
        } else {
            this.pdfInfo.setRootScale((float)this.viewHeight / (float)size.height);
        }

        int[] result = AppUtils.scaleDimensions(size.width, size.height, this.viewWidth, this.viewHeight, widthWider);
        size.width = result[0];
        size.height = result[1];
        // The fit size uses the full PDF size, not the inset-reduced one. In the example that is
        // 1200x1600 against a visible 1160x1520; the difference is the scaled insets that
        // renderBitmap shifts past.
        mPdf.setPdfFitSize1X(new PDF.Size((int)((float)mPdf.getPDFWidth() * this.pdfInfo.getRootScale()), (int)((float)mPdf.getPDFHeight() * this.pdfInfo.getRootScale())));
        this.marginX = ((float)this.viewWidth - (float)result[0]) / 2.0F;
        this.marginY = ((float)this.viewHeight - (float)result[1]) / 2.0F;
        // pdfInfo's matrix carries only the margin translation; hit tests apply the root scale to
        // a copy of it.
        this.pdfInfo.getMatrix().setTranslate(this.marginX, this.marginY);
        this.pageBounds = new RectF(0.0F + this.marginX, 0.0F + this.marginY, (float)result[0] + this.marginX, (float)result[1] + this.marginY);
        this.widgetHandler.refresh();
        // Removing any pending runnable before posting means repeated calls leave a single pending
        // onRenderReady on renderHandler.
        if (this.initWidgetsRunnable != null) {
            this.renderHandler.removeCallbacks(this.initWidgetsRunnable);
        }

        this.renderHandler.post(this.initWidgetsRunnable);
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width is ignored, so a collapsed layout keeps the last size used for fitting and
        // rendering.
        if (w > 0) {
            this.viewWidth = w;
            this.viewHeight = h;
        }

    }

    @Override
    public void onPdfOpened(PDFViewInfo pdfInfo) {
        this.clampToBounds();
    }

    @Override
    public void onPdfClosed(PDFViewInfo pdfInfo) {
    }

    @Override
    public void showPdf(boolean visible, PDFViewInfo pdfInfo) {
    }

    @Override
    public void onPdfLoaded() {
        // Sends message 22 to renderHandler. changeState removes it again when the page moves to a
        // state other than Active or Standby.
        this.renderHandler.sendEmptyMessage(22);
    }

    @Override
    public boolean onTouchWidget(MotionEvent event) {
        int action = event.getAction();
        if (action == 0) {
            // Widgets are tested in list order, and the first whose area contains the touch wins;
            // widgets for which consumeFocusedWidget returns true are skipped.
            for (WidgetInfo w : this.pdfInfo.getListWidget()) {
                if (!this.consumeFocusedWidget(w)) {
                    // The hit-test matrix is pdfInfo's margin matrix with the root scale applied
                    // first, mapping page units to view pixels. onTap, isPointInWidget and
                    // isTouchOnWidget build the same matrix.
                    Matrix m = new Matrix(this.pdfInfo.getMatrix());
                    float sx1 = this.pdfInfo.getRootScale();
                    m.preScale(sx1, sx1);
                    WidgetType wtype = w.getWidgetType();
                    RectF bounds;
                    // The touch area of an embedded video depends on its state. An unusable video
                    // uses its video frame, a playing layout uses the whole page, and any other
                    // case uses the button frame.
                    if (wtype == WidgetType.EmbeddedVideo) {
                        EmbeddedVideoLayout layout = this.interactiveViews.get(w);
                        EmbeddedVideo mVideo = (EmbeddedVideo)w;
                        if (mVideo.isunUse()) {
                            bounds = mVideo.getVideoFrame();
                        } else if (layout != null && layout.isPlaying()) {
                            bounds = this.pageBounds;
                        } else {
                            bounds = w.getButtonProterty().getFrame();
                        }
                    } else {
                        bounds = w.getButtonProterty().getFrame();
                    }

                    if (this.hitTestEvent(event, m, bounds, this.pdfInfo.getRootScale(), this.pdfInfo.getCropboxX(), this.pdfInfo.getCropboxY(), this.pdfInfo.getMediaBoxHeight())) {
                        this.pressedWidget = w;
                        if (wtype.equals(WidgetType.ImageView360)) {
                            Image360View iv = this.imageView360s.get(w);
                            if (iv != null) {
                                iv.onTouchEvent(event);
                            }
                        }

                        return true;
                    }
                }
            }
        } else {
            // pressedWidget is cleared on release whether or not the release lands inside, so a
            // release outside activates nothing.
            if (action == 1 && this.pressedWidget != null) {
                Matrix m = new Matrix(this.pdfInfo.getMatrix());
                float sx1 = this.pdfInfo.getRootScale();
                m.preScale(sx1, sx1);
                WidgetType wtype = this.pressedWidget.getWidgetType();
                // On release an embedded video accepts any point in pageBounds, even when the
                // press was tested against its button frame.
                RectF bounds = wtype == WidgetType.EmbeddedVideo ? this.pageBounds : this.pressedWidget.getButtonProterty().getFrame();
                if (this.hitTestEvent(event, m, bounds, sx1, this.pdfInfo.getCropboxX(), this.pdfInfo.getCropboxY(), this.pdfInfo.getMediaBoxHeight())) {
                    this.pendingWidget = this.pressedWidget;
                    this.pendingPage = this.pdfInfo.getPageInfo();
                    if (wtype.equals(WidgetType.ImageView360)) {
                        Image360View iv = this.imageView360s.get(this.pressedWidget);
                        if (iv != null) {
                            iv.onTouchEvent(event);
                        }
                    }

                    this.pressedWidget = null;
                    return true;
                }

                this.pressedWidget = null;
                return false;
            }

            // While a widget is pressed, every other action returns true, even outside its area,
            // so the rest of the gesture stays with the widget. Only 360 views receive these
            // events, and only inside their bounds.
            if (this.pressedWidget != null) {
                Matrix m = new Matrix(this.pdfInfo.getMatrix());
                float sx1 = this.pdfInfo.getRootScale();
                m.preScale(sx1, sx1);
                WidgetType wtype = this.pressedWidget.getWidgetType();
                RectF bounds = wtype == WidgetType.EmbeddedVideo ? this.pageBounds : this.pressedWidget.getButtonProterty().getFrame();
                if (this.hitTestEvent(event, m, bounds, sx1, this.pdfInfo.getCropboxX(), this.pdfInfo.getCropboxY(), this.pdfInfo.getMediaBoxHeight()) && wtype.equals(WidgetType.ImageView360)) {
                    Image360View iv = this.imageView360s.get(this.pressedWidget);
                    if (iv != null) {
                        iv.onTouchEvent(event);
                    }
                }

                return true;
            }
        }

        return false;
    }

    private void drawOverlay(Canvas canvas) {
    }

    @Deprecated
    public void releaseResources() {
    }

    @Override
    public void onRenderReady() {
        PDFViewInfo mPdfInfo = this.pdfInfo;
        if (mPdfInfo.getPDF() == null) {
            return;
        }

        DebugLog.debug("checkInteractive", "init widget " + mPdfInfo.getPageInfo().getSourcePageIndex());
        for (WidgetInfo w : mPdfInfo.getListWidget()) {
            // Checked before each widget, so a switch to Standby stops the loop mid-way. Returning
            // here also skips showBling, so none of the hints gathered so far are shown.
            if (!mPdfInfo.getDecodePDFRunner().isCallBack) {
                return;
            }

            // verifyWidget runs before any isReady check below.
            w.verifyWidget(mPdfInfo.getPageInfo());
            WidgetType wtype = w.getWidgetType();
            if (wtype == WidgetType.ImageScrollWidget && w.isReady()) {
                ImageScrollWidget scrollWidget = (ImageScrollWidget)w;
                InteractivePageView v = new InteractivePageView(this.getContext(), mPdfInfo.getPageInfo(), scrollWidget, this.renderHandler, this.widgetHandler, this.pdfInfo.getRootScale(), this.marginX, this.marginY, this.getColorFilter());
                this.widgetContainer.addView(v);
                this.animatedWidgets.add(v);
                continue;
            }

            // A slideshow with popup style 2 becomes an inline slide view registered with
            // activeWidgetListener; any other style gets a dialog stored in slideshowDialogs. With
            // no continue, it falls through to addBlingView, which skips popup style 2.
            if (wtype == WidgetType.SlideshowButton && w.isReady()) {
                SlideshowButton sb = (SlideshowButton)w;
                ImageSlideView slideView;
                if (sb.getPopupStyle() == 2) {
                    slideView = new ImageSlideView(this.getContext(), sb, mPdfInfo.getPageInfo(), this.renderHandler, this.pageMatrix, this.pdfInfo.getRootScale(), this.marginX, this.marginY, this.getColorFilter());
                    slideView.setListener(this.activeWidgetListener);
                    this.widgetContainer.addView(slideView);
                    this.animatedWidgets.add(slideView);
                } else {
                    PageInfo info = mPdfInfo.getPageInfo();
                    SlideshowDialog slideshowDialog = new SlideshowDialog(this.getContext(), sb, info);
                    this.slideshowDialogs.put(sb, slideshowDialog);
                }
            } else if (wtype == WidgetType.PopupVideoButton) {
                PopupVideoButton videoButton = (PopupVideoButton)w;
                // An autoplay popup video is opened right away; the widget still gets a hint image
                // afterwards.
                if (videoButton.isAutoPlay()) {
                    this.openVideoFile(videoButton.getVideoFileName(), mPdfInfo.getPageInfo());
                }
            } else if (wtype == WidgetType.EmbeddedVideo && w.isReady()) {
                EmbeddedVideo video = (EmbeddedVideo)w;
                // An unusable embedded video gets the unavailable hint instead of a video view.
                if (video.isunUse()) {
                    this.addBlingView(mPdfInfo, w, false);
                    continue;
                }

                File mediaFile = new File(this.pdfInfo.getPageInfo().getFilePath());
                mediaFile = AppUtils.getDownloadedFile(mediaFile.getParentFile(), video.getID(), mPdfInfo.getPageInfo().getSourcePageIndex());
                LocalVideoWidgetView embeddedVideoView = new LocalVideoWidgetView(this.getContext(), video, mPdfInfo.getRootScale(), this.marginX, this.marginY, new LocalVideoWidgetView.ErrorListener() {
                    @Override
                    public void onError() {
                    }
                }, mediaFile, this.widgetContainer, this.getColorFilter());
                embeddedVideoView.setTransform(this.pageMatrix);
                this.widgetContainer.addView(embeddedVideoView);
                this.widgetViews.add(embeddedVideoView);
                this.animatedWidgets.add(embeddedVideoView);
                // Autoplay videos are made visible and collected in interactiveWidgets, which is
                // created on first use. Every ready, usable embedded video skips the hint image
                // through continue.
                if (video.isAutoPlay()) {
                    if (this.interactiveWidgets == null) {
                        this.interactiveWidgets = new ArrayList<>();
                    }

                    embeddedVideoView.setVisibility(0);
                    this.interactiveWidgets.add(embeddedVideoView);
                }
                continue;
            } else if (wtype == WidgetType.AudioPlayer && w.isReady()) {
                AudioPlayer ap = (AudioPlayer)w;
                if (ap.isAutoPlay()) {
                    this.playAudio(ap, mPdfInfo.getPageInfo());
                }
            } else if (wtype == WidgetType.ImageView360 && w.isReady()) {
                ImageView360 iv360 = (ImageView360)w;
                // Frames are decoded at the widget frame's size, one bitmap per listed name, in
                // list order.
                List<Bitmap> list = new ArrayList<>();
                PageInfo mPage = mPdfInfo.getPageInfo();
                File parent = new File(mPage.getFilePath()).getParentFile();
                int sourcePage = mPage.getSourcePageIndex();
                RectF widgetFrame = iv360.getFrameRect();
                int w1 = (int)widgetFrame.width();
                int h1 = (int)widgetFrame.height();
                // set when page decoding is cancelled while frames are still being loaded
                boolean cancelled = false;

                for (String name : iv360.getListName()) {
                    if (!mPdfInfo.getDecodePDFRunner().isCallBack) {
                        cancelled = true;
                        break;
                    }

                    File mediaFile = AppUtils.getDownloadedFile(parent, name, sourcePage);
                    Bitmap bitmap = this.decodeFile(mediaFile.getPath(), w1, h1);
                    list.add(bitmap);
                }

                // On cancellation the frames decoded so far are recycled and the method returns,
                // so no 360 view is stored and showBling does not run.
                if (cancelled) {
                    for (Bitmap bitmap : list) {
                        bitmap.recycle();
                    }

                    list.clear();
                    return;
                }

                Image360View iv = new Image360View(this.getContext(), list, iv360, this.getRenderHandler());
                this.imageView360s.put(w, iv);
                this.startImageView360(mPage, iv360, iv);
                continue;
            }

            // An unlocked hint is added for ready widgets of other types, for slideshows, popup
            // videos and audio players after handling, and for any not-ready widget of a checked
            // type.
            this.addBlingView(mPdfInfo, w, true);
        }

        this.pageTransformer.showBling(this.blingViews);
    }

    private void addBlingView(PDFViewInfo mPdfInfo, WidgetInfo w, boolean isUnlock) {
        // Slideshows with popup style 2 get no hint, since they show an inline view instead.
        if (w.getWidgetType() != WidgetType.SlideshowButton || ((SlideshowButton)w).getPopupStyle() != 2) {
            ImageView imageView = new ImageView(this.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (isUnlock) {
                imageView.setImageResource(R.drawable.widgetHint);
            } else {
                imageView.setImageResource(R.drawable.widgetUnavailable);
            }

            RectF bounds = w.getButtonProterty().getFrame();
            float scale = this.pdfInfo.getRootScale();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(bounds.width() * scale), (int)(bounds.height() * scale));
            // Converts the widget frame from media-box to view pixels. For example, left 110, crop
            // x 0, inset 10, scale 2 and marginX 40 give (110 - 0 - 10) * 2 + 40 = 240. Top 120,
            // media height 800, crop y 780 and marginY 50 give (120 - 20) * 2 + 50 = 250.
            lp.leftMargin = (int)((bounds.left - this.pdfInfo.getCropboxX() - this.pdfInfo.getInset()[0]) * scale + this.marginX);
            lp.topMargin = (int)((bounds.top - (this.pdfInfo.getMediaBoxHeight() - this.pdfInfo.getCropboxY())) * scale + this.marginY);
            imageView.setLayoutParams(lp);
            // Checked after the view is built, so a page whose decoding was cancelled adds no
            // hint.
            if (!mPdfInfo.getDecodePDFRunner().isCallBack) {
                return;
            }

            BlingView blingView = new BlingView(imageView, isUnlock);
            this.blingViews.add(blingView);
        }
    }

    @Override
    protected void onColorFilterChanged(ColorMatrixColorFilter cmf) {
        // Only the background image is updated here; renderView reads getColorFilter each time it
        // draws.
        if (cmf == null) {
            this.pageImageView.clearColorFilter();
        } else {
            this.pageImageView.setColorFilter(cmf);
        }

    }

    @Override
    public boolean onTap(float x, float y) {
        Matrix m = new Matrix(this.pdfInfo.getMatrix());
        float sx1 = this.pdfInfo.getRootScale();
        m.preScale(sx1, sx1);
        // The tap is tested against widgets in page units through the same margin and root-scale
        // matrix as onTouchWidget.
        return super.handleWidgetTap(this.pdfInfo, m, x, y);
    }

    @Override
    public boolean isPointInWidget(float x, float y, float dx, float dy) {
        Matrix m = new Matrix(this.pdfInfo.getMatrix());
        float sx1 = this.pdfInfo.getRootScale();
        m.preScale(sx1, sx1);
        if (super.handleWidgetDrag(this.pdfInfo, m, x, y, dx, dy)) {
            return true;
        } else {
            // When the drag is not handled by a widget, the pressed widget is dropped, so a later
            // release cannot activate it.
            this.pressedWidget = null;
            return false;
        }
    }

    @Override
    public boolean isTouchOnWidget(float x, float y) {
        Matrix m = new Matrix(this.pdfInfo.getMatrix());
        float sx1 = this.pdfInfo.getRootScale();
        m.preScale(sx1, sx1);
        return super.hitTestWidgets(this.pdfInfo, m, x, y);
    }

    @Override
    public boolean isPageReady(PageInfo incomming) {
        try {
            // Pages are matched by source page index. A NullPointerException, from missing page
            // info or a null argument, reports not ready.
            return this.pdfInfo == null ? false : this.pdfInfo.getPageInfo().getSourcePageIndex() == incomming.getSourcePageIndex();
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    protected void onZoomChanged(BaseTracker.ZoomState state) {
        this.getAnalyticsTracker().trackZoom(state, this.pdfInfo.getPageInfo());
    }

    @Override
    public boolean isPageInRange(PageInfo incomming) {
        // This compares references, so an equal but separate PageInfo object does not match.
        return this.pdfInfo == null ? false : this.pdfInfo.getPageInfo() == incomming;
    }

    public void onReset() {
    }

    @Override
    public void loadActivePage() {
        PageInfo incomming = this.pdfInfo.getPageInfo();
        // Runs only while Active with a page file path, and everything below, including decoding,
        // also requires the background file to exist.
        if (this.viewState == PageViewProvider.PageStatus.Active && incomming.getFilePath() != null) {
            final File pageFile = new File(incomming.getFilePath());
            final File bgFile = PdfIssueViewer.getBgFile(pageFile);
            if (bgFile.exists()) {
                // The background load is posted to renderHandler instead of running inline.
                this.renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PageView.this.loadImage(bgFile, PageView.this.pageImageView, PageView.this.bitmapLoadListener);
                    }
                });
                // Any queued decode for this page is removed before a new runner is built. The new
                // runner goes to the front of the PDF handler's queue, so this page decodes ahead
                // of work already queued.
                CallbackRunnable pdfRunner = this.pdfInfo.getDecodePDFRunner();
                if (pdfRunner != null) {
                    MagazineManager.getInstance().getPdfHandler().removeCallbacks(pdfRunner);
                }

                pdfRunner = this.pdfInfo.setupPDF(this.getContext(), pageFile, 1);
                MagazineManager.getInstance().getPdfHandler().postAtFrontOfQueue(pdfRunner);
            }
        }

    }

    int previousPageIndex = -1;
    int currentPageIndex = -1;
    /**
     * A single instance, so createPdfView can remove a pending post before posting again.
     */
    private Runnable initWidgetsRunnable = new Runnable() {
        @Override
        public void run() {
            PageView.this.onRenderReady();
        }
    };
    /**
     * Glide listener for background loads. A successful load refits the bitmap to the view. Both
     * callbacks return false, so Glide still sets the resource on the target or handles the
     * failure itself.
     */
    RequestListener<File, Bitmap> bitmapLoadListener = new RequestListener<File, Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            PageView.this.fitBitmapToView(resource);
            return false;
        }

        @Override
        public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    };

}
