/*
 * Shows two PDF pages side by side as one landscape spread. The left page is held in pdfInfo and
 * the right page in pdfInfoSecondary, and nearly every method repeats its work once for each of
 * them. changeState drives the lifecycle: Active starts decoding both pages through
 * loadActivePage, Standby cancels decoding and shows background thumbnails, and any other state
 * clears everything. createPdfView fits each decoded page into half the view and writes the shared
 * pageBounds; once both pages report ready it posts onRenderReady, which builds the widget views.
 * Drawing, rendering and hit-testing all go through pageMatrix, so the thumbnails, page bitmap,
 * widgets and overlays zoom and pan together.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;
import melnevex.lib.AppUtils;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.R;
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
import melnevex.lib.ui.custom.PDF.Size;
import melnevex.lib.ui.custom.PageViewListener;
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
import melnevex.lib.ui.PageViewProvider.PageStatus;

/**
 * Left-page work always reads pdfInfo and right-page work reads pdfInfoSecondary; the per-page
 * callbacks below pick a branch by comparing the PDFViewInfo they receive against these two by
 * identity.
 */
public class DualPageView extends PdfPageView {

	/**
	 * Horizontal row holding both thumbnail halves; its dispatchDraw applies pageMatrix so the
	 * thumbnails follow zoom and pan.
	 */
	private LinearLayout pageContainer;
	/**
	 * Show each page's background image file while the view is in Standby; any other non-Active
	 * state sets them to null.
	 */
	private ImageView leftThumb, rightThumb;
	private RelativeLayout leftContainer, rightContainer;
	/**
	 * Centred preload images; setLeftPage and setRightPage show them when a page is assigned and
	 * hide them when the slot is null.
	 */
	private ImageView leftPlaceholder, rightPlaceholder;
	/**
	 * Layer that draws pageBitmap through renderMatrix, above the thumbnails and below the widget
	 * views.
	 */
	private View overlayView2;
	private boolean renderEnabled = false;
	/**
	 * Given both page infos each time the view changes to Active.
	 */
	private PageCollector pageCollector;
	/**
	 * The one widget currently selected through interactionListener, or null.
	 */
	private BaseWidgetView activeWidget;
	private PageInfo firstPage, secondPage;
	private boolean pendingLayout;
	private boolean deferred;
	private boolean initialized = false;
	private com.bumptech.glide.request.RequestListener<File, Bitmap> thumbLoadListener = new com.bumptech.glide.request.RequestListener<File, Bitmap>()
	{
		@Override
		public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap resource, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
			return false;
		}
	};

	
	/**
	 * Keeps at most one selected widget: registering a new one deselects the previous one, and a
	 * removal only clears the slot when it names the current widget, so a late removal of an older
	 * widget leaves a newer selection alone.
	 */
	public InteractionListenerRegistry interactionListener = new InteractionListenerRegistry()
	{
		@Override
		public void addListener(BaseWidgetView widget)
		{
			if (activeWidget != null)
			{
				activeWidget.setSelected(false);
			}

			activeWidget = widget;
		}

		@Override
		public void removeListener(BaseWidgetView widget)
		{
			if (activeWidget == widget)
			{
				activeWidget = null;
			}
		}
	};
	private Matrix tempMatrix = new Matrix();
    /**
     * Posted on renderHandler by createPdfView once both pages are ready. Every createPdfView call
     * first removes it, so several layouts in quick succession leave only one pending
     * onRenderReady.
     */
    private Runnable layoutRunnable = new Runnable()
    {
        @Override
        public void run() {
            onRenderReady();
        }
    };

	/**
	 * Binds the left slot to a page; null leaves the left half empty and hides its placeholder.
	 */
	public void setLeftPage(PageInfo properties, PageFullInfo fullInfo)
	{
		pdfInfo.setPageInfo(properties, fullInfo);
		if (pdfInfo.getListWidget() != null)
		{
			for (WidgetInfo w : pdfInfo.getListWidget())
			{
			}
		}

		if (properties != null)
        {
            leftPlaceholder.setVisibility(VISIBLE);
        }
		else
        {
            leftPlaceholder.setVisibility(INVISIBLE);
        }
	}

	/**
	 * Binds the right slot to a page; null leaves the right half empty and hides its placeholder.
	 */
	public void setRightPage(PageInfo properties, PageFullInfo fullInfo)
	{
		pdfInfoSecondary.setPageInfo(properties, fullInfo);
		if (pdfInfoSecondary.getListWidget() != null)
		{
			for (WidgetInfo w : pdfInfoSecondary.getListWidget())
			{
			}
		}

		if (properties == null)
        {
            rightPlaceholder.setVisibility(INVISIBLE);
            return;
        }

        rightPlaceholder.setVisibility(VISIBLE);

	}

	/**
	 * Only calls setReadyPDF on the left page info, the same call loadActivePage makes for an
	 * empty left slot.
	 */
	public void initGestureDetectors() {

        pdfInfo.setReadyPDF();
	}
	
	/**
	 * Only calls setReadyPDF on the right page info, the same call loadActivePage makes for an
	 * empty right slot.
	 */
	public void clearTouchPoints()
	{
        pdfInfoSecondary.setReadyPDF();
	}
	
	public PDFViewInfo getLeftPdfInfo() {
		return pdfInfo;
	}
	public PDFViewInfo getRightPdfInfo() {
		return pdfInfoSecondary;
	}

	public void setPageCollector(PageCollector pageCollector) {
		this.pageCollector = pageCollector;
	}
	
	/**
	 * Moves the view to a new state. A view that was Active has its widget views torn down later
	 * on widgetHandler, the new pages are reported to pageCollector before viewState changes, and
	 * then the switch loads, parks or clears both pages.
	 */
	public void changeState(Context mContext, PageStatus state) {
		// Reads viewState before it is overwritten below, so this fires for any call made while
		// Active, including one that keeps the view Active.
		if (viewState == PageStatus.Active)
		{
			// Posted rather than run here, so the clear happens on widgetHandler's turn after this
			// method returns.
			widgetHandler.post(new Runnable() {
				@Override
				public void run() {
					clearInteractives();
					widgetContainer.removeAllViews();
				}
			});
		}
		
		if (state == PageStatus.Active) {
			if (pageCollector != null) {
				pageCollector.collectLand(pdfInfo.getPageInfo(), pdfInfoSecondary.getPageInfo());
			}
		}
		viewState = state;
		PageInfo leftPage = pdfInfo.getPageInfo();
		PageInfo rightPage = pdfInfoSecondary.getPageInfo();
		switch (viewState) {
			case Active: {
				loadActivePage();
				break;
			}
			// Standby keeps a cheap preview: the bitmap is recycled, each page's queued decode
			// runnable is removed from the shared PDF handler before clearPDF, and the page's
			// background file, when it exists, is loaded into its thumbnail.
			case Standby:
				recycleBitmap();
				
				if (leftPage != null) {
					CallbackRunnable runnable = pdfInfo.getDecodePDFRunner();
					if (runnable != null) {
						MagazineManager.getInstance().getPdfHandler().removeCallbacks(runnable);
					}
				}
				if (leftPage != null && leftPage.getFilePath() != null) {
					File imageFile = PdfIssueViewer.getBgFile(new File(leftPage.getFilePath()));
					if (imageFile.exists()) {
						loadImage(imageFile, leftThumb, thumbLoadListener);
					}
				}
				pdfInfo.clearPDF();

				if (rightPage != null) {
					CallbackRunnable runnable = pdfInfoSecondary.getDecodePDFRunner();
					if (runnable != null) {
						MagazineManager.getInstance().getPdfHandler().removeCallbacks(runnable);
					}
				}
				if (rightPage != null && rightPage.getFilePath() != null) {
					File imageFile = PdfIssueViewer.getBgFile(new File(rightPage.getFilePath()));
					if (imageFile.exists()) {
						loadImage(imageFile, rightThumb, thumbLoadListener);
					}
				}
				pdfInfoSecondary.clearPDF();
				break;

			// Any other state removes queued messages with what 22, the ones onPdfLoaded sends,
			// clears both PDFs and blanks both thumbnails.
			default:
				if (leftPage != null) {
					if (renderHandler.hasMessages(22))
					{
						renderHandler.removeMessages(22);
					}
					pdfInfo.clearPDF();
				}
				if (rightPage != null) {
					if (renderHandler.hasMessages(22))
					{
						renderHandler.removeMessages(22);
					}
					pdfInfoSecondary.clearPDF();
				}
				
				leftThumb.setImageBitmap(null);
				rightThumb.setImageBitmap(null);
				break;
		}
	}

	/**
	 * Field initialisers run after the super constructor, so getResources() already has a context
	 * here.
	 */
	private boolean useTwoPages = getResources().getBoolean(R.bool.use_two_pages);

	/**
	 * Builds the layer stack: thumbnail row, page-bitmap overlay, widget container, icon and
	 * underline overlay, and the prev/next button strip.
	 */
	public DualPageView(Activity context, ReaderEventListener mPageFactory) {
		super(context, StorageManager.maxRetries, StorageManager.retryDelay, mPageFactory, true);
		this.activity = context;
		// With DEFAULT_KEYS_SEARCH_LOCAL, key presses the activity does not handle start a local
		// search.
		context.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// Concatenating pageMatrix inside save/restore zooms and pans only this container's
		// children and leaves the canvas unchanged for the sibling layers.
		pageContainer = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				canvas.save();
				canvas.concat(pageMatrix);
				super.dispatchDraw(canvas);
				canvas.restore();
			}
		};
		pageContainer.setOrientation(LinearLayout.HORIZONTAL);
		pageContainer.setWillNotDraw(false);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pageContainer.setLayoutParams(lp);
		//init buttons
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_landscape, null);
		View pageButton = layout.findViewById(R.id.btn_prev);
		if (pageButton != null)
		{
			// move to prev page
			pageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The buttons only forward to widgetHandler; page changes happen there.
					widgetHandler.previousPage();
				}
			});
		}
		pageButton = layout.findViewById(R.id.btn_next);
		if (pageButton != null)
		{
			// move to next page
			pageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					widgetHandler.nextPage();
				}
			});
		}
		// The button strip is as wide as the view, as tall as landscape_buttons_size, and centred
		// vertically.
		RelativeLayout.LayoutParams clp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.landscape_buttons_size));
		clp.addRule(CENTER_IN_PARENT);
		layout.setLayoutParams(clp);
		// page bitmap layer
		overlayView2 = new View(context)
		{
			protected void onDraw(Canvas canvas)
			{
				super.onDraw(canvas);
				canvas.save();
				canvas.concat(renderMatrix);
				// Draw bitmap.
				if (pageBitmap != null && !pageBitmap.isRecycled())
				{
					if (getColorFilter() == null) {
						canvas.drawBitmap(pageBitmap, 0, 0, null);
					} else {
						canvas.drawBitmap(pageBitmap, 0, 0, getBitmapPaint());
					}
				}
				canvas.restore();
			}
		};
		// Draws widget icons and link underlines for both pages in page coordinates: concat
		// pageMatrix, move to the page's top-left corner, then scale by that page's root scale so
		// widget frames line up with the page content.
		innerView = new View(context)
		{
			protected void onDraw(Canvas canvas)
			{
				canvas.save();
				super.onDraw(canvas);
				canvas.restore();

				canvas.save();
				if (pdfInfo.getPDF() != null) {
					canvas.concat(pageMatrix);
					// Origin of the left page is pageBounds.left/top, the corner createPdfView
					// computed for the right-aligned left page.
					canvas.translate(pageBounds.left, pageBounds.top);
					float scale = pdfInfo.getRootScale();
					canvas.scale(scale, scale);
					// Each widget is drawn inside its own save/restore, so transforms from one
					// draw call do not carry over to the next.
					int widgetCount = pdfInfo.getListWidget().size();
					for (int i = 0; i < widgetCount; i++)
					{
						WidgetInfo widget = pdfInfo.getListWidget().get(i);
						canvas.save();
						switch (widget.getWidgetType())
						{
							case SlideshowButton:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIcon(canvas, widget.getButtonProterty(), R.drawable.pdf_slideshow_button);
								}
								break;
							case AudioPlayer:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIconNormal(canvas, widget.getButtonProterty());
								}
								break;
							case EmbeddedVideo:
								break;
							case PopupVideoButton:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIconNormal(canvas, widget.getButtonProterty());
								}
								break;
							// Link widgets get an underline. A virtual style of -1 means the
							// button's own frame style is used; any other value replaces it. The x
							// offset (cropbox x plus left inset) and y reference (media box height
							// minus cropbox y) are the same ones addBlingView uses to place
							// widgets.
							case PageLink:
							case UrlLink:
							case EmailLink:
								if (widget.getVirtualStyle() == -1)
								{
									Button p = widget.getButtonProterty();
									drawWidgetUnderline(canvas, p, p.getFrameStyle(), pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
								}
								else
								{
									drawWidgetUnderline(canvas, widget.getButtonProterty(), widget.getVirtualStyle(), pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
								}
								break;
							// Only drawn once createWidgetViews has put a view for this widget
							// into imageView360s.
							case ImageView360:
								Image360View view;
								view = imageView360s.get(widget);
								if (view != null)
								{
									view.draw(canvas);
								}
								break;
							default:
						}
						canvas.restore();
					}
				}
				canvas.restore();

				canvas.save();
				if (pdfInfoSecondary.getPDF() != null)
				{
					canvas.concat(pageMatrix);
                    // The right page's origin is the view midpoint, matching the translation
                    // createPdfView gives the right page's matrix.
                    canvas.translate(viewWidth / 2, pageBounds.top);
					
					float scale = pdfInfoSecondary.getRootScale();
					canvas.scale(scale, scale);

					int widgetCount = pdfInfoSecondary.getListWidget().size();
					for (int i = 0; i < widgetCount; i++)
					{
						WidgetInfo widget = pdfInfoSecondary.getListWidget().get(i);
						canvas.save();
						switch (widget.getWidgetType())
						{
							case SlideshowButton:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIcon(canvas, widget.getButtonProterty(), R.drawable.pdf_slideshow_button);
								}
								break;
							case AudioPlayer:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIconNormal(canvas, widget.getButtonProterty());
								}
								break;
							case EmbeddedVideo:
								break;
							case PageLink:
							case UrlLink:
							case EmailLink:
								if (widget.getVirtualStyle() == -1)
								{
									Button p = widget.getButtonProterty();
									drawWidgetUnderline(canvas, p, p.getFrameStyle(), pdfInfoSecondary.getCropboxX() + pdfInfoSecondary.getInset()[0], pdfInfoSecondary.getMediaBoxHeight() - pdfInfoSecondary.getCropboxY());
								}
								else
								{
									drawWidgetUnderline(canvas, widget.getButtonProterty(), widget.getVirtualStyle(), pdfInfoSecondary.getCropboxX() + pdfInfoSecondary.getInset()[0], pdfInfoSecondary.getMediaBoxHeight() - pdfInfoSecondary.getCropboxY());
								}
								// On the right page, link widgets also draw their normal icon over
								// the underline when isIconVisible is true.
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIconNormal(canvas, widget.getButtonProterty());
								}
								break;
							case ImageView360:
								Image360View view;
								view = imageView360s.get(widget);
								if (view != null)
								{
									view.draw(canvas);
								}
								break;
							case PopupVideoButton:
								if (widget.getButtonProterty().isIconVisible()) {
									drawButtonIconNormal(canvas, widget.getButtonProterty());
								}
								break;
							default:
						}
						canvas.restore();
					}
				}
				canvas.restore();
			}
		};
		// Holds the interactive child views; invalidate keeps its scale and position in step with
		// pageMatrix.
		widgetContainer = new RelativeLayout(context);
		widgetContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlayView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		innerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// FIT_CENTER leaves equal margins on both sides, and the image matrix's x translation is
		// that margin. Shifting right by it pushes the left image against the spine: in a 500 px
		// half with a 400 px fitted image the margin is 50, so the image is drawn at 100..500
		// instead of 50..450.
		leftThumb = new AppCompatImageView(context)
		{
			@Override
			protected void onDraw(Canvas canvas) {
				DebugLog.debug("checkDrawing", "draw Thumb");
				canvas.save();
				canvas.translate(getTranslateX(leftThumb.getImageMatrix()), 0);
				super.onDraw(canvas);
				canvas.restore();
			}
		};
        // Applies the filter active at creation; onColorFilterChanged keeps both thumbnails in
        // sync afterwards.
        if (getColorFilter() != null)
        {
            leftThumb.setColorFilter(getColorFilter());
        }
		// Both halves use MATCH_PARENT with weight 0.5, which splits the row evenly: in a 1000 px
		// row each is measured at 1000, the overflow of -1000 is shared by weight, and each ends
		// at 1000 - 500 = 500.
		LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ltp.gravity = Gravity.RIGHT;
		ltp.weight = 0.5f;
		
		LinearLayout.LayoutParams rtp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		leftContainer = new RelativeLayout(context);
		leftContainer.setLayoutParams(ltp);
		leftPlaceholder = new ImageView(context);
		// Sized from viewWidth and viewHeight as they are when the constructor runs; later size
		// changes do not resize the placeholders.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		leftPlaceholder.setLayoutParams(param);
		leftPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
		leftPlaceholder.setImageResource(R.drawable.bg_preload);
		leftContainer.addView(leftPlaceholder);
		leftThumb.setLayoutParams(rtp);
		leftThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Mirror of leftThumb: shifting left by the margin puts the right image's left edge on the
		// spine, so in a 500 px half a 400 px image is drawn at 0..400.
		rightThumb = new AppCompatImageView(context)
		{
			@Override
			protected void onDraw(Canvas canvas) {
				DebugLog.debug("checkDrawing", "draw Thumb");
				canvas.save();
				canvas.translate(-getTranslateX(rightThumb.getImageMatrix()), 0);
				super.onDraw(canvas);
				canvas.restore();
			}
		};
        if (getColorFilter() != null)
        {
            rightThumb.setColorFilter(getColorFilter());
        }
		LinearLayout.LayoutParams ltr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ltr.gravity = Gravity.LEFT;
		ltr.weight = 0.5f;

		rightContainer = new RelativeLayout(context);
		rightContainer.setLayoutParams(ltr);

		LinearLayout.LayoutParams rtr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightPlaceholder = new ImageView(context);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
		param2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rightPlaceholder.setLayoutParams(param2);
		rightPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightPlaceholder.setImageResource(R.drawable.bg_preload);
		rightContainer.addView(rightPlaceholder);
		rightThumb.setLayoutParams(rtr);
		rightThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightThumb.setAdjustViewBounds(true);
		leftContainer.addView(leftThumb);
		rightContainer.addView(rightThumb);
		pageContainer.addView(leftContainer);
		pageContainer.addView(rightContainer);
		// Child order sets the z-order: thumbnails at the bottom, then the rendered page bitmap,
		// then the interactive widget views, then the widget icons and underlines drawn by
		// innerView, with the page buttons above them all.
		addView(pageContainer);
		addView(overlayView2);
		addView(widgetContainer);
		addView(innerView);
		addView(layout);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Besides redrawing every layer, syncs widgetContainer to pageMatrix. View scaling pivots on
	 * the view centre by default, so the container's position is the matrix translation minus the
	 * calcCenterX/calcCenterY value for the scaled size.
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();
		pageContainer.invalidate();
		overlayView2.invalidate();
		innerView.invalidate();
		float scale = getScaleX(pageMatrix);
		widgetContainer.setScaleX(scale);
		widgetContainer.setScaleY(scale);
        float translateX = getTranslateX(pageMatrix);
        float translateY = getTranslateY(pageMatrix);
		widgetContainer.setX(translateX - calcCenterX(viewWidth * scale));
		widgetContainer.setY(translateY - calcCenterY(viewHeight * scale));
	}

	/**
	 * Returns the live pageMatrix, not a copy; callers that change it change what every layer
	 * draws.
	 */
	@Override
	public Matrix getPageMatrix() {
		return pageMatrix;
	}

	/**
	 * Fits the left page into the left half of the view, flush against the centre and centred
	 * vertically, then draws it through pageMatrix into the given bitmap. If scaleDimensions gives
	 * 960x1200 for a 1000x1200 half, alignLeft is 40 and the target rect is (40, 0, 1000, 1200).
	 */
	private void drawLeftPdf(Bitmap bitmap, PDFViewInfo pdf) {

		if (pdf == null) {
			return;
		}
		int[] inset = pdf.getInset();
		PDF mLeftPdf = pdf.getPDF();
		if (mLeftPdf == null) {
			return;
		}
		RectF pdfRect = getPdfBounds(pdf);

		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		RectF leftViewRect = new RectF(0, 0, viewRect.width() / 2, viewRect.height());
		boolean aspect = AppUtils.isAspectWider(
				(int)pdfRect.width(), (int)pdfRect.height(), (int)(leftViewRect.width()), (int)(leftViewRect.height()));
		int[] fixedPdfDimensions = AppUtils.scaleDimensions(
				(int)pdfRect.width(), (int)pdfRect.height(), (int)(leftViewRect.width()), (int)(leftViewRect.height()), aspect);
		// The whole horizontal slack goes on the left so the page meets the spine; the vertical
		// slack is split top and bottom.
		float alignLeft = leftViewRect.width() - fixedPdfDimensions[0];
		float alignTopBottom = (leftViewRect.height() - fixedPdfDimensions[1]) / 2;
		RectF viewRectL = new RectF(leftViewRect.left + alignLeft, 0 + alignTopBottom, leftViewRect.right, leftViewRect.bottom - alignTopBottom);
		viewRect = new RectF(viewRect);
		RectF virtualRect = new RectF();
		getPageMatrix().mapRect(virtualRect, viewRectL);
		viewRect.intersect(virtualRect);
		mLeftPdf.drawPdfToPage(
				bitmap,
				pdf.getInset(),
				0,
				0,
				0,
				0,
				0,
				0,
				getPageMatrix(),
				viewRectL
		);
	}

	/**
	 * Same fit as drawLeftPdf, but the target starts at the view centre and ends at centre plus
	 * fitted width: for a 2000 px view and a 960 px fitted page the rect runs from 1000 to 2000 -
	 * 40 = 1960.
	 */
	private void drawRightPdf(Bitmap bitmap, PDFViewInfo pdf) {

		if (pdf == null) {
			return;
		}
		int[] inset = pdf.getInset();
		PDF mLeftPdf = pdf.getPDF();
		if (mLeftPdf == null) {
			return;
		}

		RectF pdfRect = getPdfBounds(pdf);

		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		RectF rightViewRect = new RectF(0, 0, viewRect.width() / 2, viewRect.height());
		boolean aspect = AppUtils.isAspectWider(
				(int)pdfRect.width(), (int)pdfRect.height(), (int)(rightViewRect.width()), (int)(rightViewRect.height()));
		int[] fixedPdfDimensions = AppUtils.scaleDimensions(
				(int)pdfRect.width(), (int)pdfRect.height(), (int)(rightViewRect.width()), (int)(rightViewRect.height()), aspect);
		float alignLeft = rightViewRect.width() - fixedPdfDimensions[0];
		float alignTopBottom = (rightViewRect.height() - fixedPdfDimensions[1]) / 2;
		RectF viewRectL = new RectF(rightViewRect.left + viewRect.centerX(), 0 + alignTopBottom, rightViewRect.width() + viewRect.centerX() - alignLeft, rightViewRect.bottom - alignTopBottom);
		viewRect = new RectF(viewRect);
		RectF virtualRect = new RectF();
		getPageMatrix().mapRect(virtualRect, viewRectL);
		viewRect.intersect(virtualRect);
		mLeftPdf.drawPdfToPage(
				bitmap,
				pdf.getInset(),
				0,
				0,
				0,
				0,
				0,
				0,
				getPageMatrix(),
				viewRectL
		);
	}

	/**
	 * preScale(-1, 1) mirrors horizontally, and createBitmap with a matrix shifts the result back
	 * into positive coordinates. A non-positive width returns the input unchanged, since
	 * createBitmap rejects a zero width.
	 */
	public static Bitmap flipHorizontal(Bitmap original) {
		if (original.getWidth() <= 0) {
			return original;
		}
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}

	/**
	 * Builds a new bitmap of the same size and config, pixel by pixel: alpha is kept and each
	 * colour channel c becomes 255 - c, so (200, 10, 128) turns into (55, 245, 127).
	 */
	public static Bitmap invertColors(Bitmap input) {
		Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
		int h = input.getHeight();
		int w = input.getWidth();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int px = input.getPixel(x, y);
				int a = Color.alpha(px);
				int r = Color.red(px);
				int g = Color.green(px);
				int b = Color.blue(px);
				int newClr = Color.argb(a, 255 - r, 255 - g, 255 - b);
				output.setPixel(x, y, newClr);
			}
		return output;
	}

	/**
	 * Renders the spread into one view-sized ARGB bitmap filled with the background colour.
	 * virtualRect is the screen mapped back through the inverse pageMatrix, the visible part of
	 * the unzoomed spread, and it decides which pages are drawn.
	 */
	@Override
	public Bitmap renderBitmap(final RenderTask mTask)
	{
		final float scale = getScaleX(pageMatrix);
		RectF v = new RectF(0, 0, viewWidth, viewHeight);
		RectF virtualRect = new RectF(0, 0, viewWidth, viewHeight);
		float tw = pageBounds.width() * scale;
		float th = pageBounds.height() * scale;
		Matrix inverse = new Matrix();
		pageMatrix.invert(inverse);
		inverse.mapRect(virtualRect);
		pageMatrix.mapRect(v);
		final Bitmap viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		viewBitmap.eraseColor(ObViewerMainView.backgroundColor);

		// Zoomed so the spread overflows the view in both directions: pick pages by which side of
		// pageBounds' centre is visible. With pageBounds 40..1960 (centre 1000), scale 2 and an x
		// translation of -1000, virtualRect spans 500..1500, so both pages are drawn; with a
		// translation of -2400 it spans 1200..2200 and only the right page is drawn.
		if (tw > viewWidth && th > viewHeight) {
			float left = v.left, top = v.top, right = v.right, bottom = v.bottom;
			if (virtualRect.left < pageBounds.centerX())
			{
				if (virtualRect.right + pageBounds.left > pageBounds.centerX()) {
					//[firstPage secondPage]
					RectF leftPage = new RectF(
							virtualRect.left + pageBounds.left, virtualRect.top,
							(pageBounds.centerX() + pageBounds.left), virtualRect.bottom);
					RectF rightPage = new RectF(
							0, virtualRect.top,
							(virtualRect.right - pageBounds.centerX()), virtualRect.bottom);
					Size size = new Size(
							(int)(leftPage.width() * scale), (int)(leftPage.height() * scale));
					if (pdfInfo.getPDF() != null) {
						drawLeftPdf(viewBitmap, pdfInfo);
						new Message();
					}
					size = new Size(
							(int)((rightPage.width() + pageBounds.left) * scale), (int)(rightPage.height() * scale));
					if (pdfInfoSecondary.getPDF() == null) {
						Bitmap temp = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ALPHA_8);
					} else {
						drawRightPdf(viewBitmap, pdfInfoSecondary);
					}
				}
				else {//[firstPage]
					Size size = new Size(viewWidth, viewHeight);
					drawLeftPdf(viewBitmap, pdfInfo);
				}
			}
			else {//[secondPage]
				Size size = new Size(viewWidth, viewHeight);
				drawRightPdf(viewBitmap, pdfInfoSecondary);
			}
		} else {//[firstPage secondPage out of range]
			System.out.println("do render outofcase");
			float left = v.left, top = v.top, right = v.right, bottom = v.bottom;
			//[firstPage]
			RectF leftPage = new RectF(
					virtualRect.left + pageBounds.left, virtualRect.top,
					pageBounds.centerX(), virtualRect.bottom);
			RectF rightPage = new RectF(
					0, virtualRect.top,
					virtualRect.right - pageBounds.centerX(), virtualRect.bottom);
			Size size = new Size(
					(int)(leftPage.width() * scale), (int)(leftPage.height() * scale));
			if (pdfInfo.getPDF() != null) {
				drawLeftPdf(viewBitmap, pdfInfo);
			}
			//[secondPage]
			size = new Size(
					(int)(rightPage.width() - (int)(viewWidth - pageBounds.right) * scale), (int)(rightPage.height() * scale));
			if (pdfInfoSecondary.getPDF() != null) {
				drawRightPdf(viewBitmap, pdfInfoSecondary);
			}
		}
		return viewBitmap;
	}

	public void setRenderEnabled(boolean enabled)
    {
        this.renderEnabled = enabled;
    }

    /**
     * Called once for each decoded page. It computes a root scale that fits the page, minus its
     * insets, into half the view, positions that page's matrix, writes its side of pageBounds, and
     * returns the fitted size; a PDFViewInfo that is neither page gets null.
     */
    @Override
    public Size createPdfView(PDFViewInfo pdf) {
        if (layoutRunnable != null)
        {
            renderHandler.removeCallbacks(layoutRunnable);
        }

        if (pdf == pdfInfo)
        {
            PDF mLeftPdf = pdf.getPDF();
            Size pdfSize = new Size(mLeftPdf.getPDFWidth(), mLeftPdf.getPDFHeight());
            int[] inset = pdf.getInset();
            // Insets are four ints: [0] and [2] come off the width, [1] and [3] off the height.
            pdfSize.width -= inset[0] + inset[2];
            pdfSize.height -= inset[1] + inset[3];
            int baseWidth = viewWidth / 2;
            int baseHeight = viewHeight;
            boolean aspect = AppUtils.isAspectWider(pdfSize.width, pdfSize.height, baseWidth, baseHeight);
            // The limiting axis sets the scale: a page wider than the half-view box in aspect fits
            // by width, any other page by height.
            pdf.setRootScale(aspect ? (float) baseWidth / pdfSize.width : (float) baseHeight / pdfSize.height);

            int dstw = baseWidth;

            int dsth = baseHeight;
            int[] fixedPdfDimensions = AppUtils.scaleDimensions(
                    pdfSize.width, pdfSize.height, dstw, dsth, aspect);
            pdfSize.width = fixedPdfDimensions[0];
            pdfSize.height = fixedPdfDimensions[1];
            // The 1x fit size uses the untrimmed PDF size times the root scale, not the trimmed
            // pdfSize.
            mLeftPdf.setPdfFitSize1X(new Size((int) (mLeftPdf.getPDFWidth() * pdf.getRootScale()), (int) (mLeftPdf.getPDFHeight() * pdf.getRootScale())));
            // If scaleDimensions returns 873x1200 for a 1000x1200 half, alignLeft is 127 and
            // alignTopBottom is 0: the left page spans 127..1000, and the right branch sets
            // pageBounds.right to 2000 - 127 = 1873.
            float alignLeft = dstw - fixedPdfDimensions[0];
            float alignTopBottom = (dsth - fixedPdfDimensions[1]) / 2.0f;
            // Left-page layout replaces pageMatrix with identity, so laying out the left page
            // resets any zoom or pan.
            pageMatrix = new Matrix();
            // Keeps only the matrix's current x scale, reapplies it uniformly, and moves the page
            // right by alignLeft; the vertical offset lives in pageBounds.top instead.
            Matrix m = pdf.getMatrix();
            float scaling = getScaleX(m);
            m.reset();
            m.setScale(scaling, scaling);
            m.postTranslate(
                    alignLeft,
                    0);
            pageBounds.left = alignLeft;
            pageBounds.top = alignTopBottom;

            pageBounds.bottom = alignTopBottom + fixedPdfDimensions[1];
            // Whichever page finishes layout second passes this check, resets widgetHandler and
            // schedules onRenderReady; the removeCallbacks at the top keeps it from running twice.
            if (pdfInfo.isReadyPDF() && pdfInfoSecondary.isReadyPDF())
            {
                widgetHandler.onReset();
                renderHandler.post(layoutRunnable);
            }
            return pdfSize;
        }
        else if (pdf == pdfInfoSecondary)
        {
            PDF mRightPdf = pdf.getPDF();
            Size pdfSize = new Size(mRightPdf.getPDFWidth(), mRightPdf.getPDFHeight());
            int[] inset = pdf.getInset();
            pdfSize.width -= inset[0] + inset[2];
            pdfSize.height -= inset[1] + inset[3];
            int baseWidth = viewWidth / 2;
            int baseHeight = viewHeight;
            boolean aspect = AppUtils.isAspectWider(pdfSize.width, pdfSize.height, baseWidth, baseHeight);
            if (aspect) {
                pdf.setRootScale((float) baseWidth / pdfSize.width);
            } else {
                pdf.setRootScale((float) baseHeight / pdfSize.height);
            }
            int dstw = baseWidth;
            int dsth = baseHeight;
            int[] fixedPdfDimensions = AppUtils.scaleDimensions(
                    pdfSize.width, pdfSize.height, dstw, dsth, aspect);
            pdfSize.width = fixedPdfDimensions[0];
            pdfSize.height = fixedPdfDimensions[1];
            mRightPdf.setPdfFitSize1X(new Size((int) (mRightPdf.getPDFWidth() * pdf.getRootScale()), (int) (mRightPdf.getPDFHeight() * pdf.getRootScale())));
            float alignLeft = dstw - fixedPdfDimensions[0];
            float alignTopBottom = (dsth - fixedPdfDimensions[1]) / 2.0f;
            Matrix m = pdf.getMatrix();
            float scaling = getScaleX(m);
            m.reset();
            m.setScale(scaling, scaling);
            // The right page always starts at the view midpoint; its slack is taken off its outer
            // edge through pageBounds.right.
            m.postTranslate(
                    viewWidth / 2.0f,
                    0);
            pageBounds.right = viewWidth - alignLeft;
            pageBounds.top = alignTopBottom;

            pageBounds.bottom = alignTopBottom + fixedPdfDimensions[1];
            if (pdfInfo.isReadyPDF() && pdfInfoSecondary.isReadyPDF())
            {
                widgetHandler.onReset();
                renderHandler.post(layoutRunnable);
            }
            return pdfSize;
        }
        return null;
    }

	/**
	 * Rebuilds the half-view fit from getRect() rather than the decoded PDF, and resets each
	 * page's matrix to the fit zoom instead of keeping the current scale.
	 */
	@Override
	public void onPdfClosed(PDFViewInfo pdf)
	{
		if (pdf == pdfInfo)
		{
            Rect pdfRect = pdf.getRect();
            int baseWidth = viewWidth / 2;
            int baseHeight = viewHeight;
            boolean aspect = AppUtils.isAspectWider(pdfRect.width(), pdfRect.height(), baseWidth, baseHeight);
            int[] fixedPdfDimensions = AppUtils.scaleDimensions(pdfRect.width(), pdfRect.height(), baseWidth, baseHeight, aspect);
			float alignLeft = baseWidth - fixedPdfDimensions[0];
			float alignTopBottom = (baseHeight - fixedPdfDimensions[1]) / 2.0f;
			float minZoom;
			if (aspect) {
				minZoom = (float) baseWidth / pdfRect.width();
			} else {
				minZoom = (float) baseHeight / pdfRect.height();
			}
            Matrix m = pdf.getMatrix();
            m.reset();
            m.setScale(minZoom, minZoom);
            m.postTranslate(
                    alignLeft,
                    0);
            pageBounds.left = alignLeft;
            pageBounds.top = alignTopBottom;

            pageBounds.bottom = alignTopBottom + fixedPdfDimensions[1];
		}
		else if (pdf == pdfInfoSecondary)
		{
            Rect pdfRect = pdf.getRect();
            int baseWidth = viewWidth / 2;
            int baseHeight = viewHeight;
            boolean aspect = AppUtils.isAspectWider(pdfRect.width(), pdfRect.height(), baseWidth, baseHeight);
            int[] fixedPdfDimensions = AppUtils.scaleDimensions(pdfRect.width(), pdfRect.height(), baseWidth, baseHeight, aspect);
			float alignLeft = baseWidth - fixedPdfDimensions[0];
			float alignTopBottom = (baseHeight - fixedPdfDimensions[1]) / 2.0f;
			float minZoom;
			if (aspect) {
				minZoom = (float) baseWidth / pdfRect.width();
			} else {
				minZoom = (float) baseHeight / pdfRect.height();
			}
            Matrix m = pdf.getMatrix();
            m.reset();
            m.setScale(minZoom, minZoom);
            m.postTranslate(
                    baseWidth,
                    0);
			// Fills pageBounds.left only while it is still 0, so a left edge already set by the
			// left page is kept but an empty left slot still gets a value.
			if (pageBounds.left == 0) pageBounds.left = alignLeft;
			pageBounds.right = viewWidth - alignLeft;
            pageBounds.top = alignTopBottom;

            pageBounds.bottom = alignTopBottom + fixedPdfDimensions[1];
		}
	}

	/**
	 * Signals renderHandler with what 22; the non-Active, non-Standby branch of changeState
	 * removes the same message.
	 */
	@Override
	public void onPdfLoaded() {
		renderHandler.sendEmptyMessage(22);
	}

	/**
	 * Runs on renderHandler; the left alignment is used only when the caller is pdfInfo, and any
	 * other caller gets the right alignment.
	 */
	@Override
	public void showPdf(final boolean show, final PDFViewInfo pdfCaller) {
		renderHandler.post(new Runnable() {

			@Override
			public void run() {
				if (pdfCaller == pdfInfo)
				{
					pageTransformer.setAlignment(show, PageViewListener.PageAlignment.Left);
				}
				else
				{
					pageTransformer.setAlignment(show, PageViewListener.PageAlignment.Right);
				}
			}
		});
	}

	/**
	 * ACTION_DOWN hit-tests left-page widgets, then right-page ones, and the first hit becomes
	 * pressedWidget. ACTION_UP hit-tests the pressed widget against the left page, then the right,
	 * and records a hit as pendingWidget with its page. Every other action is forwarded to a
	 * pressed 360 view while it stays inside. 360 views receive the events themselves.
	 */
	@Override
	public boolean onTouchWidget(MotionEvent event) {
		// Perform tap on link
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (WidgetInfo w : pdfInfo.getListWidget()) {
                Matrix virtualMatrix = new Matrix();
                virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
                float scale = pdfInfo.getRootScale();
                virtualMatrix.preScale(scale, scale);
                RectF buttonFrame;
                WidgetType type = w.getWidgetType();
                // An embedded video flagged isunUse is hit-tested on its video frame. Otherwise a
                // playing video takes the whole pageBounds and a stopped one its button frame.
                if (type == WidgetType.EmbeddedVideo)
                {
                    EmbeddedVideoLayout view = interactiveViews.get(w);
                    EmbeddedVideo embeddedVideo = (EmbeddedVideo) w;
                    if (embeddedVideo.isunUse())
                    {
                        buttonFrame = embeddedVideo.getVideoFrame();
                    }
                    else
                    {
                        RectF videoFrame = pageBounds;
                        if (view != null && view.isPlaying())
                        {
                            // video is playing.
                            videoFrame = pageBounds;
                        }
                        else
                        {
                            videoFrame = w.getButtonProterty().getFrame();
                        }
                        buttonFrame = videoFrame;
                    }
                }
                else
                {
                    buttonFrame = w.getButtonProterty().getFrame();
                }
                boolean isTapped = hitTestEvent(
                        event,
                        virtualMatrix,
                        buttonFrame,
                        pdfInfo.getRootScale(),
                        pdfInfo.getCropboxX(),
                        pdfInfo.getCropboxY(),
                        pdfInfo.getMediaBoxHeight()
                );
                if (isTapped) {
                    pressedWidget = w;
                    focusedWidget = pressedWidget;
                    if (type == WidgetType.ImageView360) {
                        Image360View view = imageView360s.get(w);
                        if (view != null)
                        {
                            view.onTouchEvent(event);
                        }
                    }
                    return true;
                }
            }
			// The right page's widgets are offset by its matrix's x translation, which
			// createPdfView sets to viewWidth / 2.
			float xTrans = getTranslateX(pdfInfoSecondary.getMatrix());
			// Not tapped, check for secondary.
			for (WidgetInfo w : pdfInfoSecondary.getListWidget()) {
				Matrix virtualMatrix = new Matrix();
				virtualMatrix.preTranslate(xTrans, pageBounds.top);
				float scale = pdfInfoSecondary.getRootScale();
				virtualMatrix.preScale(scale, scale);
				RectF buttonFrame;
				WidgetType type = w.getWidgetType();
				// On the right page the frame depends only on whether the video view is playing.
				if (type == WidgetType.EmbeddedVideo)
				{
					EmbeddedVideoLayout view = interactiveViews.get(w);
					RectF videoFrame = pageBounds;
					if (view != null && view.isPlaying())
					{
						// video is playing.
						videoFrame = pageBounds;
					}
					else
					{
						videoFrame = w.getButtonProterty().getFrame();
					}
					buttonFrame = videoFrame;
				}
				else
				{
					buttonFrame = w.getButtonProterty().getFrame();
				}
				boolean isTapped = hitTestEvent(
						event,
						virtualMatrix,
						buttonFrame,
						pdfInfoSecondary.getRootScale(),
						pdfInfoSecondary.getCropboxX(),
						pdfInfoSecondary.getCropboxY(),
						pdfInfoSecondary.getMediaBoxHeight()
				);
				if (isTapped) {
					pressedWidget = w;
					focusedWidget = pressedWidget;
					if (type == WidgetType.ImageView360) {
						Image360View view = imageView360s.get(w);
						if (view != null)
						{
							view.onTouchEvent(event);
						}
					}
					return true;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The gesture ends here: pressedWidget is set to null on every path, hit or miss.
			if (pressedWidget != null) {
				RectF buttonFrame = pressedWidget.getButtonProterty().getFrame();
				Matrix virtualMatrix = new Matrix();
				virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
				float scale = pdfInfo.getRootScale();
				virtualMatrix.preScale(scale, scale);
				WidgetType type = pressedWidget.getWidgetType();
				boolean isTapped = hitTestEvent(
						event, 
						virtualMatrix, 
						(type == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), 
						pdfInfo.getRootScale(), 
						pdfInfo.getCropboxX(), 
						pdfInfo.getCropboxY(),
						pdfInfo.getMediaBoxHeight()
						);
				if (isTapped) {
					pendingWidget = pressedWidget;
					pendingPage = pdfInfo.getPageInfo();
					if (type == WidgetType.ImageView360)
					{
						Image360View view = imageView360s.get(pressedWidget);
						if (view != null)
						{
							view.onTouchEvent(event);
						}
					}
					pressedWidget = null;
					return true;
				}
				buttonFrame = pressedWidget.getButtonProterty().getFrame();
				virtualMatrix = new Matrix();
				virtualMatrix.preTranslate(getTranslateX(pdfInfoSecondary.getMatrix()), pageBounds.top);
				scale = pdfInfoSecondary.getRootScale();
				virtualMatrix.preScale(scale, scale);
				isTapped = hitTestEvent(
						event, 
						virtualMatrix, 
						(type == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), 
						pdfInfoSecondary.getRootScale(), 
						pdfInfoSecondary.getCropboxX(), 
						pdfInfoSecondary.getCropboxY(),
						pdfInfoSecondary.getMediaBoxHeight()
						);
				if (isTapped) {
					pendingWidget = pressedWidget;
					pendingPage = pdfInfoSecondary.getPageInfo();
					if (type == WidgetType.ImageView360)
					{
						Image360View view = imageView360s.get(pressedWidget);
						if (view != null)
						{
							view.onTouchEvent(event);
						}
					}
					pressedWidget = null;
					return true;
				}
				pressedWidget = null;
				return false;
			}
		} else {
			// While a widget is pressed, moves and other actions are always consumed, even outside
			// the widget, so the gesture stays with it until ACTION_UP.
			if (pressedWidget != null) {
				Matrix virtualMatrix = new Matrix();
				float scale = pdfInfo.getRootScale();
				virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
				virtualMatrix.preScale(scale, scale);
				WidgetType type = pressedWidget.getWidgetType();
				boolean isTapped = hitTestEvent(
						event, 
						virtualMatrix, 
						(type == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), 
						scale, 
						pdfInfo.getCropboxX(), 
						pdfInfo.getCropboxY(),
						pdfInfo.getMediaBoxHeight()
						);
				if (isTapped) {
					if (type == WidgetType.ImageView360)
					{
						Image360View view = imageView360s.get(pressedWidget);
						if (view != null)
						{
							view.onTouchEvent(event);
						}
					}
					return true;
				}
				virtualMatrix = new Matrix();
				scale = pdfInfoSecondary.getRootScale();
				virtualMatrix.preTranslate(getTranslateX(pdfInfoSecondary.getMatrix()), pageBounds.top);
				virtualMatrix.preScale(scale, scale);
				type = pressedWidget.getWidgetType();
				isTapped = hitTestEvent(
						event, 
						virtualMatrix, 
						(type == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), 
						scale, 
						pdfInfoSecondary.getCropboxX(), 
						pdfInfoSecondary.getCropboxY(),
						pdfInfoSecondary.getMediaBoxHeight()
						);
				if (isTapped) {
					if (type == WidgetType.ImageView360)
					{
						Image360View view = imageView360s.get(pressedWidget);
						if (view != null)
						{
							view.onTouchEvent(event);
						}
					}
					return true;
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Lays out widget views for both pages: the left from pageBounds' corner, the right from half
	 * the current width, then passes the collected bling views to pageTransformer.
	 */
	@Override
	protected void onRenderReady()
	{
        createWidgetViews(pdfInfo, pageBounds.left, pageBounds.top);
        createWidgetViews(pdfInfoSecondary, getWidth() / 2, pageBounds.top);
        pageTransformer.showBling(blingViews);
	}

	/**
	 * Builds the views for one page's widgets. Nothing is built until the page is ready, and the
	 * loop stops as soon as the decode runner's isCallBack reads false, checked before each
	 * widget.
	 */
	private void createWidgetViews(PDFViewInfo pdf, float baseTranslateX, float baseTranslateY)
	{
		if (!pdf.isReadyPDF())
        {
            return;
        }
        List<WidgetInfo> listWidgets = pdf.getListWidget();
		for (WidgetInfo widget: listWidgets) {
			if (!pdf.getDecodePDFRunner().isCallBack) {
				return;
			}
			widget.verifyWidget(pdf.getPageInfo());
			final WidgetType widgetType = widget.getWidgetType();
			if (widgetType == WidgetType.ImageScrollWidget && widget.isReady()) {
				ImageScrollWidget iwidget = (ImageScrollWidget) widget; 
				InteractivePageView view = new InteractivePageView(getContext(), pdf.getPageInfo(), iwidget, renderHandler, widgetHandler, pdf.getRootScale(), baseTranslateX, baseTranslateY, getColorFilter());
				widgetContainer.addView(view);

				animatedWidgets.add(view);
			} else if (widgetType == WidgetType.SlideshowButton && widget.isReady())
			{
				SlideshowButton slideshow = (SlideshowButton) widget;
				// Popup style 2 is shown inline as an ImageSlideView in widgetContainer; any other
				// style gets a SlideshowDialog kept in slideshowDialogs under this widget.
				// addBlingView returns early for style 2, so only dialog slideshows get a bling.
				if (slideshow.getPopupStyle() == 2)
				{
					ImageSlideView slideshowView = new ImageSlideView(getContext(), slideshow, pdf.getPageInfo(), renderHandler, pageMatrix, pdf.getRootScale(), baseTranslateX, baseTranslateY, getColorFilter());
					slideshowView.setListener(interactionListener);
					widgetContainer.addView(slideshowView);
					animatedWidgets.add(slideshowView);
				}
				else
				{
					PageInfo pageInfo = pdf.getPageInfo();
					SlideshowDialog slideshowDialog = new SlideshowDialog(getContext(), slideshow, pageInfo);
					slideshowDialogs.put(slideshow, slideshowDialog);
				}
				addBlingView(pdf, widget, true);

			} else if (widgetType == WidgetType.PopupVideoButton)
			{
				PopupVideoButton popupButton = (PopupVideoButton) widget;
				if (popupButton.isAutoPlay())
				{
					PageInfo pageInfo = pdf.getPageInfo();
					String name = popupButton.getVideoFileName();
					openVideoFile(name, pageInfo);
				}
				addBlingView(pdf, widget, true);
			}
			else if (widgetType == WidgetType.EmbeddedVideo && widget.isReady())
			{
				EmbeddedVideo iwidget = (EmbeddedVideo) widget;
				// An isunUse video only gets a deactivated bling. Otherwise its file is looked up
				// in the page's directory by widget ID and source page index and played in a
				// LocalVideoWidgetView that follows pageMatrix.
				if (iwidget.isunUse())
				{
					addBlingView(pdf, widget, false);
				}
				else
				{
					File f = AppUtils.getDownloadedFile(new File(pdf.getPageInfo().getFilePath()).getParentFile(), iwidget.getID(), pdf.getPageInfo().getSourcePageIndex());
					LocalVideoWidgetView view = new LocalVideoWidgetView(getContext(), iwidget, pdf.getRootScale(), baseTranslateX, baseTranslateY, new LocalVideoWidgetView.ErrorListener() {

						@Override
						public void onError() {
						}
					}, f, widgetContainer, getColorFilter());
					view.setTransform(pageMatrix);
					widgetContainer.addView(view);
					animatedWidgets.add(view);
					widgetViews.add(view);
					// Auto-play videos are made visible and collected in interactiveWidgets,
					// created on first use.
					if (iwidget.isAutoPlay())
					{
						if (interactiveWidgets == null)
						{
							interactiveWidgets = new ArrayList<>();
						}
						view.setVisibility(VISIBLE);
						interactiveWidgets.add(view);
					}
				}

			} else if (widgetType == WidgetType.AudioPlayer && widget.isReady()) {
				
				AudioPlayer audio = (AudioPlayer) widget;
				if (audio.isAutoPlay()) {
					PageInfo pageInfo = pdf.getPageInfo();
					playAudio(audio, pageInfo);
				}
				addBlingView(pdf, widget, true);
			}
			else if (widgetType == WidgetType.ImageView360 && widget.isReady())
			{
				ImageView360 imageData = (ImageView360) widget;
                List<Bitmap> images = new ArrayList<Bitmap>();

                PageInfo pageInfo = pdf.getPageInfo();
                File vDir = new File(pageInfo.getFilePath()).getParentFile();
                int pageIndex = pageInfo.getSourcePageIndex();
                RectF buttonFrame = imageData.getFrameRect();
                boolean loadOk = true;
                for (String resource : imageData.getListName()) {
                    if (!pdf.getDecodePDFRunner().isCallBack) {
                        loadOk = false;
                        break;
                    }
                    File f = AppUtils.getDownloadedFile(vDir, resource, pageIndex);
                    Bitmap bitmap = decodeFile(f.getPath(), (int) (buttonFrame.width()), (int) (buttonFrame.height()));
                    images.add(bitmap);
                }
                if (!loadOk) {
                    for (Bitmap bitmap : images) {
                        bitmap.recycle();
                    }
                    images.clear();
                    return;
                }
                Image360View imageView360 = new Image360View(getContext(), images, imageData, getRenderHandler());

				imageView360s.put(widget, imageView360);
				if (imageData.isAutoPlay())
				{
					imageView360.startAutoRotate();
				}
			}
			else
			{
                addBlingView(pdf, widget, true);
			}
		}
	}

    /**
     * Places a bling image over a widget's frame: size is frame size times root scale, left is
     * (frame.left - cropbox x - inset[0]) * scale plus the page origin, and top is (frame.top -
     * (media height - cropbox y)) * scale + marginY. For example, left 150, cropbox x 50, inset 0,
     * scale 2 and origin 127 give 2 * 100 + 127 = 327.
     */
    private void addBlingView(PDFViewInfo pdf, WidgetInfo widget, boolean enabled) {
		if (widget.getWidgetType() == WidgetType.SlideshowButton)
		{
            SlideshowButton slideShow = (SlideshowButton) widget;
            if (slideShow.getPopupStyle() == 2)
            {
                return;
            }
		}

        ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (enabled)
        {
            iv.setImageResource(R.drawable.bling_activated);
        }
		else {
			iv.setImageResource(R.drawable.bling_deactivated);
		}
		RectF widgetRect = widget.getButtonProterty().getFrame();
		RelativeLayout.LayoutParams lp;
		float scale;
		// The left page uses pageBounds.left as its origin, and the right page uses viewWidth / 2.
		if (pdf.equals(pdfInfo)) {
			scale = pdf.getRootScale();
			lp = new LayoutParams((int) (widgetRect.width() * scale), (int) (widgetRect.height() * scale));
			int left = (int) ((widgetRect.left - pdf.getCropboxX() - pdf.getInset()[0]) * scale + pageBounds.left);
			lp.leftMargin = left;
			int top = (int) ((widgetRect.top - (pdf.getMediaBoxHeight() - pdf.getCropboxY())) * scale + marginY);
			lp.topMargin = top;
			iv.setLayoutParams(lp);
			// Layout params are set first, but the bling is only added to blingViews when
			// isCallBack is still true.
			if (pdf == null || !pdf.getDecodePDFRunner().isCallBack)
            {
                return;
            }
		}
		else
		{
			scale = pdf.getRootScale();
			lp = new LayoutParams((int) (widgetRect.width() * scale), (int) (widgetRect.height() * scale));
			int left = (int) ((widgetRect.left - pdf.getCropboxX() - pdf.getInset()[0]) * scale + viewWidth / 2);
			lp.leftMargin = left;
			int top = (int) ((widgetRect.top - (pdf.getMediaBoxHeight() - pdf.getCropboxY())) * scale + marginY);
			lp.topMargin = top;
			iv.setLayoutParams(lp);
			if (pdf == null || !pdf.getDecodePDFRunner().isCallBack)
            {
                return;
            }
		}

		BlingView blingView = new BlingView(iv, enabled);
		blingViews.add(blingView);
	}
	
	/**
	 * Tries the left page's widgets first and falls back to the right page's, each mapped by its
	 * own origin and root scale.
	 */
	@Override
	public boolean onTap(float x, float y)
	{
		// Consider left page
		Matrix virtualMatrix = new Matrix();
		virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
		float scale = pdfInfo.getRootScale();
		virtualMatrix.preScale(scale, scale);
		boolean isTapped = super.handleWidgetTap(pdfInfo, virtualMatrix, x, y);
		if (!isTapped)
		{
			virtualMatrix = new Matrix();
			virtualMatrix.preTranslate(getTranslateX(pdfInfoSecondary.getMatrix()), pageBounds.top);
			scale = pdfInfoSecondary.getRootScale();
			virtualMatrix.preScale(scale, scale);
			isTapped = super.handleWidgetTap(pdfInfoSecondary, virtualMatrix, x, y);
			if (!isTapped)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Same left-then-right order as onTap. When neither page has a widget under the rectangle,
	 * pressedWidget is cleared.
	 */
	@Override
	public boolean isPointInWidget(float x, float y, float w, float h)
	{
		Matrix virtualMatrix = new Matrix();
		virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
		float scale = pdfInfo.getRootScale();
		virtualMatrix.preScale(scale, scale);
		boolean isTapped = super.handleWidgetDrag(pdfInfo, virtualMatrix, x, y, w, h);
		if (!isTapped)
		{
			virtualMatrix = new Matrix();
			virtualMatrix.preTranslate(getTranslateX(pdfInfoSecondary.getMatrix()), pageBounds.top);
			scale = pdfInfoSecondary.getRootScale();
			virtualMatrix.preScale(scale, scale);
			isTapped = super.handleWidgetDrag(pdfInfoSecondary, virtualMatrix, x, y, w, h);
			if (!isTapped)
			{
				pressedWidget = null;
				return false;
			}
		}
		return true;
	}

	/**
	 * Left page first, then the right page, each with its own origin and root scale.
	 */
	@Override
	public boolean isTouchOnWidget(float x, float y)
	{
		Matrix virtualMatrix = new Matrix();
		virtualMatrix.preTranslate(pageBounds.left, pageBounds.top);
		float scale = pdfInfo.getRootScale();
		virtualMatrix.preScale(scale, scale);
		boolean isTapped = super.hitTestWidgets(pdfInfo, virtualMatrix, x, y);
		if (!isTapped)
		{
			virtualMatrix = new Matrix();
			virtualMatrix.preTranslate(getTranslateX(pdfInfoSecondary.getMatrix()), pageBounds.top);
			scale = pdfInfoSecondary.getRootScale();
			virtualMatrix.preScale(scale, scale);
			isTapped = super.hitTestWidgets(pdfInfoSecondary, virtualMatrix, x, y);
			return isTapped;
		}
		return true;
	}

	/**
	 * Matches by source page index. A null p, or a null page on the right slot, ends in the
	 * NullPointerException catch and returns false.
	 */
	@Override
	public boolean isPageReady(PageInfo p) {
		try {
			if (pdfInfo.getPageInfo() != null && pdfInfo.getPageInfo().getSourcePageIndex() == p.getSourcePageIndex()) {
				return true;
			}
			if (pdfInfoSecondary.getPageInfo().getSourcePageIndex() == p.getSourcePageIndex()) {
				return true;
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}

	/**
	 * A zoom covers the whole spread, so it is recorded for both pages.
	 */
	@Override
	protected void onZoomChanged(BaseTracker.ZoomState state) {
		getAnalyticsTracker().trackZoom(state, pdfInfo.getPageInfo());
		getAnalyticsTracker().trackZoom(state, pdfInfoSecondary.getPageInfo());
	}

	/**
	 * Compares by reference: only the very PageInfo objects bound to the slots match, not equal
	 * copies.
	 */
	@Override
	public boolean isPageInRange(PageInfo p) {
		if (pdfInfo != null && pdfInfo.getPageInfo() == p)
		{
			return true;
		}
		if (pdfInfoSecondary != null && pdfInfoSecondary.getPageInfo() == p)
		{
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless the view is Active. For each page whose background file exists, the
	 * previous decode runnable is removed and a new one from setupPDF is posted at the front of
	 * the shared PDF handler's queue, ahead of other queued decodes. An empty slot is cleared and
	 * setReadyPDF is called on it; a page whose background file is missing is left untouched.
	 */
	@Override
	public void loadActivePage() {
		PageInfo leftPage = pdfInfo.getPageInfo();
		PageInfo rightPage = pdfInfoSecondary.getPageInfo();
		if (viewState != PageStatus.Active)
        {
            return;
        }
		if (leftPage != null) {
			if (leftPage.getFilePath() != null) {
				File f = new File(leftPage.getFilePath());
				if (PdfIssueViewer.getBgFile(f).exists()) {
					CallbackRunnable callbackRunnable = pdfInfo.getDecodePDFRunner();
					if (callbackRunnable != null) {
						MagazineManager.getInstance().getPdfHandler().removeCallbacks(callbackRunnable);
					}
					CallbackRunnable setupSuccessCallback = pdfInfo.setupPDF(getContext(), f, 2);
					MagazineManager.getInstance().getPdfHandler().postAtFrontOfQueue(setupSuccessCallback);
				}
			}
		} else {
			pdfInfo.clearPDF();
			pdfInfo.setReadyPDF();
		}

		if (rightPage != null) {
			if (rightPage.getFilePath() != null) {
				File f = new File(rightPage.getFilePath());
				if (PdfIssueViewer.getBgFile(f).exists()) {
					CallbackRunnable callbackRunnable = pdfInfoSecondary.getDecodePDFRunner();
					if (callbackRunnable != null) {
						MagazineManager.getInstance().getPdfHandler().removeCallbacks(callbackRunnable);
					}
					CallbackRunnable setupSuccessCallback = pdfInfoSecondary.setupPDF(getContext(), f, 2);
					MagazineManager.getInstance().getPdfHandler().postAtFrontOfQueue(setupSuccessCallback);
				}
			}
		} else {
			pdfInfoSecondary.clearPDF();
			pdfInfoSecondary.setReadyPDF();
		}
	}

	/**
	 * Only the thumbnails need updating here; the page-bitmap layer reads getColorFilter on every
	 * draw.
	 */
	@Override
	protected void onColorFilterChanged(ColorMatrixColorFilter filter) {
		if (filter == null) {
			leftThumb.clearColorFilter();
			rightThumb.clearColorFilter();
		} else {
			leftThumb.setColorFilter(filter);
			rightThumb.setColorFilter(filter);
		}
	}

	public void prepareView() {
	}

	@Override
	protected boolean isCustomRender() {
		return true;
	}

	@Override
	public void onPdfOpened(PDFViewInfo pdf) {
	}

}
