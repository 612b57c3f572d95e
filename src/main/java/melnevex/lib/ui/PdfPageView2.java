/*
 * Displays one magazine page as stacked layers: a placeholder, a background image loaded from a
 * file next to the PDF, a bitmap rendered from the PDF through the page matrix, an indicator
 * overlay, a container of live widget views, and a top layer that draws link underlines and button
 * icons. changeState drives the lifecycle. Going Active loads the background, queues PDF decoding
 * at the front of the shared PDF handler and builds widget views in onRenderReady. Going to
 * Standby cancels decoding through the runner's isCallBack flag and frees bitmaps and widgets.
 * applyBitmapScale and createPdfView both set the shared root scale, margins and pageBounds that
 * drawing, rendering and hit testing read. Each widget hit test maps PDF coordinates with the view
 * info matrix pre-scaled by that root scale.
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
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;
import melnevex.lib.AppUtils;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.BaseTracker;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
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

/**
 * Page view that draws the PDF layer of a page with its interactive widgets.
 */
public class PdfPageView2 extends PdfPageView
{
	/**
	 * Shared per-page state: the decoded PDF, its widget list, insets, crop and media boxes, root
	 * scale, the base matrix and the decode runner. Every draw, render and touch path reads it.
	 */
	PDFViewInfo viewInfo = new PDFViewInfo(this);
	private int rotation;
	private PageCollector pageCollector;

	private RelativeLayout overlayLayout;
	private ImageView pageImageView;
	private View renderView;
	private PageInfo pageInfo;
	private boolean pageReady;
	boolean drawEnabled = true;
	/**
	 * Java runs field initializers such as this one and bitmapPaint3 before the constructor body,
	 * so the constructor can configure them even though bitmapPaint3 is declared further down.
	 */
	private Paint widgetPaint = new Paint();
	int startIndex = -1;
	int endIndex = -1;

	public PdfPageView2(Activity activity, ReaderEventListener listener) {
		super(activity, StorageManager.maxRetries, StorageManager.retryDelay, listener,false);
		widgetPaint.setColor(0xFF00FF00);
		widgetPaint.setStrokeWidth(2);
		widgetPaint.setTextSize(24);
		this.activity = activity;

		widgetContainer = new RelativeLayout(activity);

		// Concatenates the page matrix before the normal image draw, so the background image pans
		// and zooms with the PDF layers.
		pageImageView = new AppCompatImageView(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.save();
				canvas.concat(PdfPageView2.this.pageMatrix);

				super.onDraw(canvas);

				canvas.restore();
			}
		};

		// inflated and wired up, but never added to this view
		View frame = LayoutInflater.from(getContext()).inflate(R
				.layout.page_action_bar, null);
		View btn1 = frame.findViewById(R.id.page_action_first);
		if (btn1 != null) {
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					widgetHandler.handleFirstAction();
				}
			});
		}

		View btn2 = frame.findViewById(R.id.page_action_second);
		if (btn2 != null) {
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					widgetHandler.handleSecondAction();
				}
			});
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout
				.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
						.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frame.setLayoutParams(layoutParams);


		// Centered placeholder image, sized to a quarter of the view dimensions known at
		// construction time. It is added first, so it sits beneath every other layer.
		ImageView toggleView = new ImageView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(viewWidth / 4,
				viewHeight / 4);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		toggleView.setLayoutParams((params));
		toggleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		toggleView.setImageResource(R.drawable.page_placeholder);
		pageImageView.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
						.LayoutParams.MATCH_PARENT));
		pageImageView.setAdjustViewBounds(true);
		params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
						.LayoutParams.MATCH_PARENT);
		widgetContainer.setLayoutParams(params);

		// Draws the rendered PDF bitmap through renderMatrix. A recycled or missing bitmap is
		// skipped, leaving the layers below visible. The bitmap paint is used only when a color
		// filter is set, so unfiltered pages draw with a null paint.
		renderView = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				DebugLog.debug("checkDrawing", "draw RenderView");

				canvas.save();
				canvas.concat(renderMatrix);

				if (pageBitmap != null && !pageBitmap.isRecycled()) {
					if (PdfPageView2.this.getColorFilter() == null) {
						canvas.drawBitmap(pageBitmap, 0, 0, null);
					} else {
						canvas.drawBitmap(pageBitmap, 0, 0, PdfPageView2.this
								.getBitmapPaint());
					}
				}
				canvas.restore();

			}
		};

		// Top layer for link decorations and button icons. It draws nothing until a PDF is
		// decoded.
		innerView = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {

				super.onDraw(canvas);
				canvas.save();
				if (viewInfo.getPDF() == null) {
					canvas.restore();
					return;
				}

				// The transform order matters: page matrix first, then the margins, then the root
				// scale. Widget frames can then be given in PDF units. For example, root scale
				// 1.08 with marginY 204 places a frame top of 100 at 204 + 108 = 312 view pixels
				// before zoom.
				canvas.concat(pageMatrix);
				canvas.translate(marginX, marginY);
				float o = viewInfo.getRootScale();
				canvas.scale(o, o);

				for (WidgetInfo widget : viewInfo.getListWidget()) {

					canvas.save();
					switch (widget.getWidgetType()) {
					case EmailLink:
						// A virtual style of -1 means the button's own frame style is used. The
						// origin passed is the crop box X plus the left inset, with the Y flipped
						// as media box height minus crop box Y, because PDF Y grows upward.
						if (widget.getVirtualStyle() == -1) {
							Button button = widget.getButtonProterty();
							drawWidgetUnderline(canvas, button,
									button.getFrameStyle()
									, viewInfo.getCropboxX() + viewInfo.getInset()[0],
									viewInfo.getMediaBoxHeight() - viewInfo
											.getCropboxY());
						} else {
							drawWidgetUnderline(canvas, widget
											.getButtonProterty(),
									widget.getVirtualStyle()
									, viewInfo.getCropboxX() + viewInfo.getInset()[0],
									viewInfo.getMediaBoxHeight() - viewInfo
											.getCropboxY());
						}
						break;
					case PageLink:
						if (widget.getVirtualStyle() == -1) {
							Button button = widget.getButtonProterty();
							drawWidgetUnderline(canvas, button,
									button.getFrameStyle(),
										viewInfo.getCropboxX() +
												viewInfo.getInset()[0], viewInfo
																	.getMediaBoxHeight() - viewInfo.getCropboxY());
						} else {
							drawWidgetUnderline(canvas, widget
									.getButtonProterty(), widget
									.getVirtualStyle(), viewInfo.getCropboxX() +
									viewInfo.getInset()[0], viewInfo
											.getMediaBoxHeight() - viewInfo
											.getCropboxY());

						}
						break;
					case UrlLink:
						if (widget.getVirtualStyle() == -1) {
							Button button = widget.getButtonProterty();
							drawWidgetUnderline(canvas, button,
									button.getFrameStyle(),
										viewInfo.getCropboxX() +
												viewInfo.getInset()[0], viewInfo
																	.getMediaBoxHeight() - viewInfo.getCropboxY());
						} else {
							drawWidgetUnderline(canvas, widget
									.getButtonProterty(), widget
									.getVirtualStyle()
									, viewInfo.getCropboxX() + viewInfo.getInset()[0],
									viewInfo.getMediaBoxHeight() - viewInfo
											.getCropboxY());
						}
						break;
					case ImageView360:
						// Only 360 views that onRenderReady finished building are in the map.
						// Widgets whose frame decoding was cancelled have no entry and draw
						// nothing.
						Image360View image360View = imageView360s.get(widget);
						if (image360View != null) {
							image360View.draw(canvas);
						}
						break;
					case AudioPlayer:
						if(widget.getButtonProterty().isIconVisible())
							drawButtonIconNormal(canvas,(widget.getButtonProterty()));
						break;
					case PopupVideoButton:
						if(widget.getButtonProterty().isIconVisible())
							drawButtonIconNormal(canvas,(widget.getButtonProterty()));
						break;
					case SlideshowButton:
						if(widget.getButtonProterty().isIconVisible())
							drawButtonIcon(canvas,(widget.getButtonProterty()), R.drawable.ic_slideshow);
						break;
					}
					canvas.restore();
				}

				canvas.restore();
			}

		};

		// Draws an indicator icon over each widget frame. Embedded videos that auto-play get none,
		// because they start by themselves. playFadeAnimation animates this layer.
		overlayView = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				canvas.save();
				if (viewInfo.getPDF() == null) {
					canvas.restore();
					return;
				}

				canvas.concat(pageMatrix);
				canvas.translate(marginX, marginY);
				float o = viewInfo.getRootScale();
				canvas.scale(o, o);

				for (WidgetInfo widget : viewInfo.getListWidget()) {

					canvas.save();

					if (widget.getWidgetType() == WidgetType.EmbeddedVideo) {
						EmbeddedVideo data = (EmbeddedVideo) widget;
						if (!data.isAutoPlay()) {
							RectF frame = widget.getButtonProterty().getFrame();
							Drawable drawable = drawArrowIcon(frame, canvas);
							drawable.draw(canvas);
						}
					} else {
						RectF frame = widget.getButtonProterty().getFrame();
						Drawable drawable = drawArrowIcon(frame, canvas);
						drawable.draw(canvas);
					}

					canvas.restore();
				}

				canvas.restore();
			}

		};

		renderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
				.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
				.MATCH_PARENT));
		innerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
				.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
				.MATCH_PARENT));
		overlayView.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout
						.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
						.MATCH_PARENT));

		// The image view that actually goes into the layout, using LinearLayout params and
		// FIT_CENTER. It concatenates pageMatrix in onDraw like the earlier one.
		pageImageView = new AppCompatImageView(getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.save();
				canvas.concat(pageMatrix);
				super.onDraw(canvas);
				canvas.restore();
			}
		};
		pageImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
				.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
				.MATCH_PARENT));

		pageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pageImageView.setAdjustViewBounds(true);
		// Applies a color filter that was already active when the page was created. Later changes
		// arrive through onColorFilterChanged.
		if (getColorFilter() != null) {
			pageImageView.setColorFilter(getColorFilter());
		}

		overlayLayout = new RelativeLayout(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);

			}
		};
		overlayLayout.setWillNotDraw(false);
		overlayLayout.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
						.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		// The order of addView sets the Z-order from bottom to top. innerView is added last, so
		// link underlines and icons draw above the live widget views in widgetContainer.
		addView(toggleView);
		addView(pageImageView);
		addView(renderView);
		addView(overlayView);
		addView(widgetContainer);
		addView(innerView);
		this.activity = activity;
		bitmapPaint3.setAntiAlias(true);
		bitmapPaint3.setFilterBitmap(true);
		bitmapPaint3.setDither(true);
		// DEFAULT_KEYS_SEARCH_LOCAL makes unhandled key presses on the activity start a local
		// search.
		activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
	}

	private Paint bitmapPaint3 = new Paint();
	private float rootScale = 0.5f;


	public void setPageCollector(PageCollector collector) {
		pageCollector = collector;
	}

	/**
	 * Stores the page and its full info in the shared view info. The widget list read by drawing,
	 * touch and onRenderReady comes from there.
	 */
	public void applyPageInfo(final PageInfo PageInfo, PageFullInfo
	pageFullInfo) {
		viewInfo.setPageInfo(PageInfo, pageFullInfo);

		if (viewInfo.getListWidget() != null) {
			for (WidgetInfo widgetDrawData : viewInfo.getListWidget()) {
			}
		}
	}

	/**
	 * Returns the shared view info holding the PDF, widgets and matrix. It creates nothing itself.
	 */
	public PDFViewInfo initGestureDetectors() {
		return viewInfo;
	}

	/**
	 * Reports true only while the page status is Active.
	 */
	public boolean clearTouchPoints() {
		return viewState == PageViewProvider.PageStatus.Active;
	}

	/**
	 * Keeps at most one ImageSlideView as the current widget overlay. Registering a new one
	 * unhighlights the previous one, and removal clears the slot only if the same view is
	 * registered. Listeners passed in must be ImageSlideView, or the cast throws.
	 */
	public InteractionListenerRegistry widgetListener = new
			InteractionListenerRegistry() {

				@Override
				public void addListener(BaseWidgetView listener) {
					if (widgetOverlay != null) {
						widgetOverlay.setHighlighted(false);
					}
					widgetOverlay = (ImageSlideView) listener;
				}

				@Override
				public void removeListener(BaseWidgetView listener) {
					if (widgetOverlay == listener) {
						widgetOverlay = null;
					}
				}

			};

	/**
	 * The parameter viewState shadows the field. Until the assignment below, this.viewState is the
	 * old status, which the log lines and the Active check use.
	 */
	public void changeState(Context activity, final PageViewProvider.PageStatus
			viewState) {

		if(viewInfo.getPageInfo()!=null) {
			DebugLog.debug("changeState", "onpage" + viewInfo.getPageInfo()
					.getSourcePageIndex() + " from " + this.viewState.name()
					+ " to " + viewState.name());

		} else {
			DebugLog.debug("changeState", "onpage null from " + this
					.viewState.name() + " to " + viewState.name());
		}

		// Leaving Active tears down widget views through widgetHandler's queue rather than at
		// once. The teardown therefore runs after work already queued there.
		if (this.viewState == PageViewProvider.PageStatus.Active) {
			widgetHandler.enqueue(new Runnable() {
				@Override
				public void run() {
					clearInteractives();
					widgetContainer.removeAllViews();
				}
			});
		}

		// The collector sees each page once per transition into Active, before the status field
		// changes.
		if (viewState
				== PageViewProvider.PageStatus.Active && pageCollector != null) {
			pageCollector.collect(viewInfo.getPageInfo());
		}

		this.viewState = viewState;

		final PageInfo pageInfo = viewInfo.getPageInfo();
		if (pageInfo != null) {
			switch (this.viewState) {
			case Active:
				loadActivePage();
				break;

			case Standby:
				// Setting isCallBack to false makes a running onRenderReady loop return at its
				// next widget check. Removing the callbacks drops a decode that has not started
				// yet.
				CallbackRunnable pdfRunner = viewInfo.getDecodePDFRunner();
				if (pdfRunner != null) {
					pdfRunner.isCallBack = false;
					MagazineManager.getInstance().getPdfHandler().removeCallbacks
							(pdfRunner);
				}
				viewInfo.clearPDF();

				pageTransformer.onRecycle();
				recycleBitmap();
				// On Standby the page keeps a cheap background image loaded from the file beside
				// the PDF, so it still shows content while the PDF and rendered bitmap are
				// released.
				if (pageInfo.getFilePath() != null) {
					File backgroundFile = PdfIssueViewer.getBgFile(new File
							(pageInfo.getFilePath()));
					if (backgroundFile.exists())
						loadImage(backgroundFile, pageImageView,
								pdfLoadListener);
				}

				clearInteractives();
				widgetContainer.removeAllViews();

				break;

			default:
				// Drops a pending message 22, the same code onPdfLoaded sends, so a page that
				// leaves Active and Standby does not react to a PDF load afterwards.
				if (renderHandler.hasMessages(22)) {
					renderHandler.removeMessages(22);
				}

				viewInfo.clearPDF();
				pageImageView.setImageBitmap(null);
				break;
			}
		}
	}
	/**
	 * Sizes the indicator from the frame's height and centers it horizontally, then draws it and
	 * returns it. For frame (100,200)-(300,300) with 3 dp equal to 3 px: hi = 85, yi = 100, and
	 * the bounds become (156,199)-(244,288), an 88-pixel-wide icon starting at the frame top.
	 */
	private Drawable drawArrowIcon(RectF rect, Canvas canvas) {

		Drawable drawable = ContextCompat.getDrawable(getContext(),
				R.drawable.ic_widget_indicator);
		int PI = ScreenUtils.dpToPx(3, getContext());
		int hi = (int) ((rect.bottom - rect.top) * 0.85);
		int yi = (int) ((rect.right - rect.left) / 2);
		drawable.setBounds((int) (rect.left + yi) - (hi + PI) / 2
				, (int) rect.top - PI / 2
				, (int) (rect.right - yi) + (hi + PI) / 2
				, (int) rect.top + (hi + PI));
		drawable.setAlpha(255);
		drawable.draw(canvas);

		return drawable;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOverlay(canvas);
	}

	/**
	 * Besides redrawing each layer, re-syncs widgetContainer with pageMatrix, because child views
	 * are laid out in unzoomed coordinates. Both axes use the matrix's X scale, so zoom is assumed
	 * uniform. The position is the matrix translation minus calcCenterX and calcCenterY of the
	 * scaled view size.
	 */
	@Override
	public void invalidate() {
		super.invalidate();

		pageImageView.invalidate();
		renderView.invalidate();
		innerView.invalidate();
		overlayView.invalidate();
		float scaleX = getScaleX(pageMatrix);
		widgetContainer.setScaleX(scaleX);
		widgetContainer.setScaleY(scaleX);
		float translateX = getTranslateX(pageMatrix);
		float translateY = getTranslateY(pageMatrix);
		float newScaleX = calcCenterX(viewWidth * scaleX);
		float newScaleY = calcCenterY(viewHeight * scaleX);
		widgetContainer.setX(translateX - newScaleX);
		widgetContainer.setY(translateY - newScaleY);
		widgetContainer.invalidate();
	}

	/**
	 * Builds a view-sized ARGB bitmap filled with the viewer background color, then asks the PDF
	 * to draw itself at the zoomed fit size. The fit size is scaled by the matrix's X scale: for
	 * example 800x1000 at scale 2 becomes 1600x2000. The method returns null when no PDF is
	 * decoded.
	 */
	@Override
	public Bitmap renderBitmap(PdfPageView.RenderTask renderTask) {

		Bitmap bm = null;
		float scaleX = getScaleX(pageMatrix);
		RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
		pageMatrix.mapRect(viewRect);

		try {
			// The branch depends on whether the page rectangle mapped through pageMatrix still
			// contains the margin-adjusted view rectangle. If it does not, the draw origin comes
			// from the projected page bounds; otherwise it comes from the mapped view rectangle
			// plus the scaled margins.
			if (!viewRect.contains(0.0f - marginX
					* scaleX, 0.0f - marginY * scaleX, viewWidth - 2.0f *
					marginX * scaleX, viewHeight - 2.0f * marginY * scaleX)) {

				// Insets are in PDF units, so they are multiplied by zoom times root scale. For
				// example, zoom 2, root 0.5 and a left inset of 10 shift the draw origin by 10
				// pixels.
				float scale = scaleX * viewInfo.getRootScale();

				android.graphics.RectF projAreaf = new android.graphics.RectF
						(pageBounds);
				pageMatrix.mapRect(projAreaf);
				float projLeftf, projTopf, projRightf, projBottomf;

				// A projected page shorter than the view is pinned to top 0. A taller one is
				// shifted by calcCenterY of its height. The width below is handled the same way.
				if (projAreaf.height() < viewHeight) {
					projAreaf.bottom -= projAreaf.top;
					projAreaf.top = 0.0f;
				} else {
					float offsetX = calcCenterY(projAreaf.height());
					projAreaf.bottom -= offsetX;
					projAreaf.top -= offsetX;
				}

				if (projAreaf.width() < viewWidth) {
					projAreaf.right -= projAreaf.left;
					projAreaf.left = 0.0f;
				} else {
					float offsetX = calcCenterX(projAreaf.width());
					projAreaf.right -= offsetX;
					projAreaf.left -= offsetX;
				}
				projLeftf = projAreaf.left;
				projTopf = projAreaf.top;
				projRightf = projAreaf.right;
				projBottomf = projAreaf.bottom;

				PDF.Size roughSize = new PDF.Size((int) projAreaf.width(),
						(int) projAreaf.height());

				int[] padding = viewInfo.getInset();
				PDF pdf = viewInfo.getPDF();
				if (pdf == null) {
					return null;
				}
				bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap
						.Config.ARGB_8888);
				bm.eraseColor(ObViewerMainView.backgroundColor);
				PDF.Size fitSize = viewInfo.getPDF().getPdfFitSize1X();
				viewInfo.getPDF().drawPdfToPage(bm, viewInfo.getInset(), (int)
								(scaleX * fitSize.width)
						, (int) (scaleX * fitSize.height)
						, (int) (-projLeftf + padding[0] * scale)
						, (int) (-projTopf + padding[1] * scale)
						, roughSize.width - (int) (padding[2] * scale)
						, roughSize.height - (int) (padding[3] * scale)
						, getPageMatrix(), pageBounds);
			} else {
				float fullAreaLeft = viewRect.left + marginX * scaleX;
				float fullAreaTop = viewRect.top + marginY * scaleX;
				float fullAreaRight = viewRect.right;
				float fullAreaBottom = viewRect.bottom;
				PDF.Size fullSize = new PDF.Size(viewWidth,
						viewHeight);
				float scale = viewInfo.getRootScale() * scaleX;
				int[] padding = viewInfo.getInset();
				PDF pdf = viewInfo.getPDF();
				if (pdf == null) {
					return null;
				}
				bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap
						.Config.ARGB_8888);
				bm.eraseColor(ObViewerMainView.backgroundColor);
				PDF.Size fitSize = viewInfo.getPDF().getPdfFitSize1X();
				viewInfo.getPDF().drawPdfToPage(bm, viewInfo.getInset(), (int)
								(scaleX * fitSize.width)
						, (int) (scaleX * fitSize.height)
						, (int) (-fullAreaLeft + padding[0] * scale)
						, (int) (-fullAreaTop + padding[1] * scale)
						, fullSize.width - (int) (padding[2] * scale)
						, fullSize.height - (int) (padding[3] * scale)
						, getPageMatrix(), pageBounds);
			}
		} catch (Exception e) {
		}

		return bm;
	}

	/**
	 * Takes an int, so this overloads View.setRotation(float) rather than overriding it. Int
	 * arguments only store the value and trigger a redraw.
	 */
	public void setRotation(int degrees) {
		rotation = degrees;
		invalidate();
	}

	public void setOffsetX(int offsetX) {
		this.marginX = offsetX;
	}

	/**
	 * The delta is computed from the old marginY, so the accumulator must update before the
	 * assignment. For example, marginY 10, offsetY 30 and velocity 2 add 40.
	 */
	public void setOffsetY(int offsetY) {
		scrollAccumulator += (int) (offsetY - this.marginY) *
				scrollVelocity;
		this.marginY = offsetY;
	}

	private int scrollX = 0;
	private int scrollAccumulator = 0;
	private int scrollVelocity = 0;
	private boolean zoomLocked = false;
	private boolean touchActive = false;
	private Matrix pageMatrix2 = new Matrix();


	public void setZoomLocked(boolean zoomLocked) {
		this.zoomLocked = zoomLocked;
	}


	/**
	 * Fits the PDF content, minus insets, into the view and records the root scale on the view
	 * info. For a 1000x1400 page with insets {10,20,10,20}, the content is 980x1360. In a
	 * 1080x1920 view, a wide result gives root 1080/980 ≈ 1.10, otherwise 1920/1360 ≈ 1.41.
	 */
	@Override
	public PDF.Size createPdfView(PDFViewInfo pdfViewInfo) {
		PDF pdf = pdfViewInfo.getPDF();
		PDF.Size size = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
		int[] padding = pdfViewInfo.getInset();
		size.width = size.width - (padding[0] + padding[2]);
		size.height = size.height - (padding[1] + padding[3]);

		boolean isImageWide = AppUtils.isAspectWider(size.width
				, size.height, viewWidth, viewHeight);

		if (isImageWide) {
			viewInfo.setRootScale(viewWidth / (float) size.width);
		} else {
			viewInfo.setRootScale(viewHeight / (float) size.height);
		}

		int[] bounds = AppUtils.scaleDimensions(size.width, size.height,
				viewWidth, viewHeight, isImageWide);

		size.width = bounds[0];
		size.height = bounds[1];

		// The 1x fit size scales the full PDF size, including insets, by the root scale.
		// renderBitmap multiplies it by the zoom.
		pdf.setPdfFitSize1X(new PDF.Size
				((int) (pdf.getPDFWidth() * viewInfo.getRootScale()), (int) (pdf
						.getPDFHeight() * viewInfo.getRootScale())));

		// Resets the base matrix to the current margins and rebuilds pageBounds from the scaled
		// dimensions. Hit testing and renderBitmap read both.
		viewInfo.getMatrix().setTranslate(marginX, marginY);
		pageBounds = new RectF(0+marginX, 0+marginY, bounds[0] + marginX, bounds[1] + marginY);
		widgetHandler.onReset();
		// Removes any queued refresh before posting, so repeated layout passes leave a single
		// onRenderReady pending on renderHandler.
		if (refreshRunnable != null) {
			renderHandler.removeCallbacks(refreshRunnable);
		}
		renderHandler.post(refreshRunnable);
		return size;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width is ignored, so a collapsed layout pass keeps the last real size for fitting
		// and rendering.
		if (w > 0) {
			viewWidth = w;
			viewHeight = h;
		}
	}
	@Override
	public void onPdfLoaded()
	{
		// Message 22 goes to renderHandler. changeState removes the same code when the page leaves
		// Active and Standby.
		renderHandler.sendEmptyMessage(22);
	}

	@Override
	public void onPdfOpened(PDFViewInfo pdfViewInfo)
	{
		clampToBounds();
	}

	/**
	 * Action 0 is ACTION_DOWN and 1 is ACTION_UP. Down picks the first widget whose frame is hit
	 * and remembers it in pressedWidget. Up confirms the press only if it ends inside the same
	 * widget. Every other action is consumed while a widget is pressed.
	 */
	@Override
	public boolean onTouchWidget(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case 0:
			for (WidgetInfo widgetDrawData : viewInfo.getListWidget()) {
				// Widgets for which consumeFocusedWidget returns true are skipped here and never
				// become pressedWidget.
				if (consumeFocusedWidget(widgetDrawData)) continue;

				Matrix fitDocScaleMatrix = new Matrix(viewInfo.getMatrix());
				float o = viewInfo.getRootScale();
				fitDocScaleMatrix.preScale(o, o);

				RectF frame;
				WidgetType type = widgetDrawData.getWidgetType();
				// An unused embedded video is hit on its video frame. A playing one takes the
				// whole page bounds, so any touch on the page reaches it. Otherwise its button
				// frame is used.
				if (type == WidgetType.EmbeddedVideo) {
					EmbeddedVideo data = (EmbeddedVideo) widgetDrawData;
					EmbeddedVideoLayout layout = interactiveViews.get
							(widgetDrawData);
					if (data.isunUse()) {
						frame = data.getVideoFrame();
					} else if (layout != null && layout.isPlaying()){
						frame = pageBounds;
					} else {
						frame = widgetDrawData.getButtonProterty().getFrame();
					}
				} else {
					frame = widgetDrawData.getButtonProterty().getFrame();
				}

				// The crop box and media box height are passed so the test can flip PDF Y in the
				// same way innerView draws.
				boolean valid = hitTestEvent(motionEvent, fitDocScaleMatrix,
						frame, viewInfo.getRootScale(), viewInfo.getCropboxX(),
						viewInfo.getCropboxY(), viewInfo.getMediaBoxHeight());
				if (valid) {
					pressedWidget = widgetDrawData;

					if (type == WidgetType.ImageView360) {
						Image360View imageView = imageView360s.get
								(widgetDrawData);
						if (imageView != null) {
							imageView.onTouchEvent(motionEvent);
						}
					}
					return true;
				}
			}
			break;

		case 1:
			if (pressedWidget == null) return false;

			Matrix fitDocScaleMatrix = new Matrix(viewInfo.getMatrix());
			float o = viewInfo.getRootScale();
			fitDocScaleMatrix.preScale(o, o);

			WidgetType type = pressedWidget.getWidgetType();
			RectF frame;
			// On release, an embedded video is always tested against the whole page bounds,
			// whatever frame the press used.
			if (type == WidgetType.EmbeddedVideo) {
				frame = pageBounds;
			} else {
				frame = pressedWidget.getButtonProterty().getFrame();
			}

			boolean valid = hitTestEvent(motionEvent, fitDocScaleMatrix,
					frame, viewInfo.getRootScale(), viewInfo.getCropboxX(),
					viewInfo.getCropboxY(), viewInfo.getMediaBoxHeight());
			if (valid) {
				// A confirmed tap is recorded as pending together with its page, for later
				// handling outside this method.
				pendingWidget = pressedWidget;
				pendingPage = viewInfo.getPageInfo();

				if (type == WidgetType.ImageView360) {
					Image360View imageView = this.imageView360s.get
							(pressedWidget);
					if (imageView != null) {
						imageView.onTouchEvent(motionEvent);
					}
				}

				pressedWidget = null;
				return true;
			} else {
				pressedWidget = null;
				return false;
			}

		// Moves and other actions reach a pressed 360 view only while inside its frame. They are
		// still consumed outside it, so the page does not pan mid-drag.
		default:
			if (pressedWidget != null) {
				Matrix matrixFit = new Matrix(viewInfo.getMatrix());
				float scaleFit = viewInfo.getRootScale();
				matrixFit.preScale(scaleFit, scaleFit);
				RectF hitFrame;
				WidgetType widgetType = pressedWidget
						.getWidgetType();
				if (widgetType == WidgetType.EmbeddedVideo) {
					hitFrame = pageBounds;
				} else {
					hitFrame = pressedWidget
							.getButtonProterty().getFrame();
				}
				boolean hitResult = hitTestEvent
						(motionEvent, matrixFit, hitFrame, scaleFit,
								viewInfo.getCropboxX(), viewInfo.getCropboxY(), viewInfo
										.getMediaBoxHeight());
				if (hitResult) {
					if (widgetType == WidgetType.ImageView360) {
						Image360View draw360View = imageView360s.get
								(pressedWidget);
						if (draw360View != null) {
							draw360View.onTouchEvent(motionEvent);
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds live views for each ready widget once the PDF is decoded. It returns right away
	 * without a PDF, and quits as soon as the decode runner's isCallBack flag is cleared, for
	 * example by a Standby transition. It runs directly from loadActivePage and again through
	 * refreshRunnable after createPdfView.
	 */
	@Override
	public void onRenderReady() {
		PDFViewInfo pdfViewInfo = viewInfo;
		PDF pdf = pdfViewInfo.getPDF();
		if (pdf == null) return;

		DebugLog.debug("checkInteractive", "init widget " +
				pdfViewInfo.getPageInfo().getSourcePageIndex());

		for (WidgetInfo widgetDrawData : pdfViewInfo.getListWidget()) {
			if (!pdfViewInfo.getDecodePDFRunner().isCallBack) {
				return;
			}

			widgetDrawData.verifyWidget(pdfViewInfo.getPageInfo());

			WidgetType avWidgetType = widgetDrawData.getWidgetType();

			if (avWidgetType == WidgetType.ImageScrollWidget && widgetDrawData.isReady()) {
				ImageScrollWidget embeddedImage = (ImageScrollWidget) widgetDrawData;
				InteractivePageView interactivePageView = new InteractivePageView(getContext(),
						viewInfo.getPageInfo(), embeddedImage, renderHandler, widgetHandler, viewInfo.getRootScale(), marginX, marginY, getColorFilter());
				widgetContainer.addView(interactivePageView);
				animatedWidgets.add(interactivePageView);
			} else if (avWidgetType == WidgetType.SlideshowButton && widgetDrawData.isReady()) {
				SlideshowButton slideshowButton = (SlideshowButton) widgetDrawData;
				// Popup style 2 shows the slideshow inline as a view in the widget container. Any
				// other style only prepares a dialog, keyed by the button, for later use.
				if (slideshowButton.getPopupStyle() == 2) {
					ImageSlideView imageSlideView = new ImageSlideView(getContext(), slideshowButton, viewInfo.getPageInfo(), renderHandler, pageMatrix, viewInfo.getRootScale(), marginX, marginY, getColorFilter());
					imageSlideView.setListener(widgetListener);
					widgetContainer.addView(imageSlideView);
					animatedWidgets.add(imageSlideView);
				} else {
					PageInfo pageInfo = viewInfo.getPageInfo();
					SlideshowDialog dialog = new SlideshowDialog(getContext(), slideshowButton, pageInfo);
					slideshowDialogs.put(slideshowButton, dialog);
				}
			} else if (avWidgetType == WidgetType.PopupVideoButton) {
				PopupVideoButton popupVideoButton = (PopupVideoButton) widgetDrawData;
				// Popup video buttons are handled without an isReady check. Only auto-play ones
				// act here, opening their video file at once.
				if (popupVideoButton.isAutoPlay()) {
					openVideoFile(popupVideoButton.getVideoFileName(), viewInfo.getPageInfo());
				}
			} else if (avWidgetType == WidgetType.EmbeddedVideo && widgetDrawData.isReady()) {
				EmbeddedVideo embeddedVideo = (EmbeddedVideo) widgetDrawData;
				// An unused embedded video gets no player. Only the overlay is redrawn so its
				// indicator appears.
				if (embeddedVideo.isunUse()) {
					overlayView.invalidate();
				} else {
					// Video files are looked up in the folder containing the page's PDF, by widget
					// ID and source page index.
					File localFile = new File(this.viewInfo.getPageInfo()
							.getFilePath()).getParentFile();

					localFile = AppUtils.getDownloadedFile(localFile, embeddedVideo
							.getID(), pdfViewInfo.getPageInfo
							().getSourcePageIndex());

					LocalVideoWidgetView localVideoWidgetView = new
							LocalVideoWidgetView(getContext(), embeddedVideo,
							viewInfo.getRootScale(), marginX, marginY, new LocalVideoWidgetView.ErrorListener() {
						@Override
						public void onError() {

						}
					}, localFile, widgetContainer, getColorFilter());

					localVideoWidgetView.setTransform
							(pageMatrix);
					widgetContainer.addView(localVideoWidgetView);

					this.animatedWidgets.add(localVideoWidgetView);
					this.widgetViews.add(localVideoWidgetView);

					// The interactiveWidgets list is created on first use. Auto-play videos are
					// made visible and tracked in it.
					if (embeddedVideo.isAutoPlay()) {
						if (interactiveWidgets == null) {
							interactiveWidgets = new ArrayList<>();
						}
						localVideoWidgetView.setVisibility(View.VISIBLE);
						interactiveWidgets.add(localVideoWidgetView);
					}
				}
			} else if (avWidgetType == WidgetType.AudioPlayer && widgetDrawData.isReady()) {
				AudioPlayer locaAudioPlayer = (AudioPlayer) widgetDrawData;
				if (locaAudioPlayer.isAutoPlay()) {
					playAudio(locaAudioPlayer, pdfViewInfo.getPageInfo());
				}
			} else if (avWidgetType == WidgetType.ImageView360 && widgetDrawData.isReady()) {
				ImageView360 widgetDataImageView360 = (ImageView360) widgetDrawData;
				List<Bitmap> list = new ArrayList<>();
				PageInfo pageInfo = pdfViewInfo.getPageInfo();
				File local = new File(pageInfo.getFilePath()).getParentFile();
				int pageIndex = pageInfo.getSourcePageIndex();
				RectF frame = widgetDataImageView360.getFrameRect();
				boolean cancelled = false;
				// Each 360 frame is decoded at the widget frame size. The cancel flag is checked
				// before every file, so a Standby transition stops decoding between frames.
				for (String fileName : widgetDataImageView360.getListName()) {
					if (!pdfViewInfo.getDecodePDFRunner().isCallBack) {
						cancelled = true;
						break;
					}

					File file = AppUtils.getDownloadedFile(local, fileName, pageIndex);

					Bitmap bitmap = decodeFile(file.getPath(), (int) frame.width(), (int) frame.height());

					list.add(bitmap);
				}
				if (cancelled) {
					// decoding was stopped: drop the frames and skip the remaining widgets
					for (Bitmap bitmap : list) {
						bitmap.recycle();
					}
					list.clear();
					return;
				} else {
					// The 360 view is stored and started only after every frame decoded.
					Image360View imageView = new Image360View(getContext(), list, widgetDataImageView360, getRenderHandler());

					imageView360s.put(widgetDrawData, imageView);
					startImageView360(pageInfo, widgetDataImageView360, imageView);
				}
			}
		}
		// Runs only when the loop finished without an early return, so a cancelled setup shows no
		// indicator flash.
		playFadeAnimation();
	}


	/**
	 * Posted to renderHandler so it runs on that handler's thread. It cancels a running flash
	 * first.
	 */
	private void playFadeAnimation() {
		this.renderHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((overlayView.getAnimation() != null)) {
					overlayView.getAnimation().reset();
					overlayView.clearAnimation();
				}
				AlphaAnimation fadeIn = new AlphaAnimation(0,1);
				AlphaAnimation fadeOut = new AlphaAnimation(1,0);
				// The set's 400 ms duration applies to both children. The indicators fade in over
				// the first 400 ms and fade out from 400 to 800 ms. Fill-after keeps the final,
				// transparent state, so the arrows stay hidden until the next flash.
				AnimationSet as = new AnimationSet
						(true);
				fadeOut.setStartOffset(400);
				as.addAnimation(fadeIn);
				as.addAnimation(fadeOut);
				as.setDuration(400);
				as.setFillEnabled(true);
				as.setFillAfter(true);
				overlayView.startAnimation(as);

			}
		});
	}

/**
 * Posted by createPdfView so widget views are built on renderHandler after each fit.
 */
private Runnable refreshRunnable = new Runnable() {
	@Override
	public void run() {
		onRenderReady();
	}
};

	@Override
	protected void onColorFilterChanged(ColorMatrixColorFilter
			colorMatrixColorFilter) {

		// A null filter restores the unfiltered background image. Other layers read getColorFilter
		// when they draw.
		if (colorMatrixColorFilter == null) {
			pageImageView.clearColorFilter();
		} else {
			pageImageView.setColorFilter(colorMatrixColorFilter);
		}
	}

	/**
	 * The matrix maps PDF units to view pixels: the view info matrix holds the margin translation,
	 * and pre-scaling by the root scale converts PDF units. isPointInWidget and isTouchOnWidget
	 * build the same matrix.
	 */
	@Override
	public boolean onTap(float x, float y) {
		Matrix matrix = new Matrix(this.viewInfo.getMatrix());
		float rootScale = this.viewInfo.getRootScale();
		matrix.preScale(rootScale, rootScale);
		return super.handleWidgetTap(this.viewInfo, matrix, x, y);
	}

	@Override
	public boolean isPointInWidget(float x, float y, float prevX, float prevY) {
		Matrix fitDocScaleMatrix = new Matrix(this.viewInfo.getMatrix());
		float o = this.viewInfo.getRootScale();
		fitDocScaleMatrix.preScale(o, o);
		boolean hitWidgetTap =
				super.handleWidgetDrag(this.viewInfo, fitDocScaleMatrix, x, y, prevX, prevY);
		if (hitWidgetTap) return true;

		// A drag that does not hit a widget also drops any pressed widget, so a later release
		// cannot confirm it.
		pressedWidget = null;
		return false;
	}


	@Override
	public boolean isTouchOnWidget(float x, float y) {
		Matrix drawingMatrix = new Matrix(this.viewInfo.getMatrix());
		float rootScale = this.viewInfo.getRootScale();
		drawingMatrix.preScale(rootScale, rootScale);
		return super.hitTestWidgets
				(this.viewInfo, drawingMatrix, x, y);
	}

	/**
	 * Matches pages by source page index. A missing page on either side throws a
	 * NullPointerException, which is caught and reported as false.
	 */
	@Override
	public boolean isPageReady(PageInfo page)
	{
		boolean valid = false;
		try
		{
			PDFViewInfo pdfViewInfo = viewInfo;

			if (pdfViewInfo != null)
			{
				PageInfo pageInfo = this.viewInfo.getPageInfo();
				valid = pageInfo.getSourcePageIndex() == page
						.getSourcePageIndex();
			}
		}
		catch (NullPointerException e)
		{
			valid = false;
		}
		return valid;
	}

	@Override
	protected void onZoomChanged(BaseTracker.ZoomState state)
	{
		getAnalyticsTracker().trackZoom(state, viewInfo.getPageInfo());
	}

	/**
	 * Unlike isPageReady, this compares object identity. An equal page held in a different
	 * PageInfo instance returns false.
	 */
	@Override
	public boolean isPageInRange(PageInfo page)
	{
		return (this.viewInfo != null) && (this.viewInfo.getPageInfo() == page);
	}

	@Override
	protected boolean isFitToWidth()
	{
		return true;
	}

	/**
	 * Fits the background bitmap into the view and centers it with margins. For a 1000x1400 bitmap
	 * in a 1080x1920 view fitted by width: root = 1.08, marginX = 0, marginY = (1920 − 1512) / 2 =
	 * 204.
	 */
	private void applyBitmapScale(Bitmap bitmap) {
		boolean isWideBmp = AppUtils.isAspectWider(bitmap.getWidth(), bitmap
				.getHeight(), this.viewWidth, this.viewHeight);

		if (isWideBmp) {
			rootScale = viewWidth / (float) bitmap.getWidth();
		} else {
			rootScale = viewHeight / (float) bitmap.getHeight();
		}

		this.viewInfo.setRootScale(rootScale);

		int[] bounds = AppUtils.scaleDimensions(bitmap.getWidth(), bitmap
				.getHeight(), viewWidth, viewHeight, isWideBmp);

		marginX = (this.viewWidth - bitmap.getWidth()
				* rootScale) / 2.0f;
		marginY = (this.viewHeight - bitmap.getHeight()
				* rootScale) / 2.0f;
		this.pageBounds = new RectF(0 + marginX, 0 + marginY, bounds[0] +
				marginX, bounds[1] + marginY);
		clampToBounds();
		// When a PDF is already decoded, the fit is redone from the PDF size. Its root scale and
		// bounds then replace the bitmap-based ones, using the margins just computed.
		if(viewInfo!=null && viewInfo.getPDF()!=null){
			createPdfView(viewInfo);
		}
	}

	@Deprecated
	public void prepareView(){

	}

	@Override
	public void showPdf(boolean portrait, PDFViewInfo
			pdfViewInfo) {
	}

	private void drawOverlay(Canvas canvas) {
	}

	/**
	 * Glide callbacks for background loads. When a bitmap arrives, the page is re-fitted to it.
	 * Returning false lets Glide still put the resource into the target view and handle failures
	 * itself.
	 */
	private RequestListener<File, Bitmap>
			pdfLoadListener = new RequestListener<File, Bitmap>() {

		@Override
		public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap>
				target, boolean isFromMemoryCache, boolean isFirstResource) {
			applyBitmapScale(resource);
			return false;
		}

		@Override
		public boolean onException(final Exception e, File model,
				Target<Bitmap> target, boolean isFirstResource) {

			return false;
		}
	};

	/**
	 * Acts only while Active and with a file path, and expects a non-null page. changeState checks
	 * the page before calling this.
	 */
	@Override
	public void loadActivePage() {
		PageInfo pageInfo = viewInfo.getPageInfo();

		if (viewState == PageViewProvider.PageStatus.Active) {
			if (pageInfo.getFilePath() != null) {
				File pdfFile = new File(pageInfo.getFilePath());
				final File file = PdfIssueViewer.getBgFile(pdfFile);

				// The background load and the PDF decode are queued only when the background file
				// exists. A decode already queued for this page is removed first, and the new one
				// is placed at the front of the shared PDF handler's queue.
				if (file.exists()) {
					renderHandler.post(new Runnable() {
						@Override
						public void run() {
							loadImage(file, pageImageView, pdfLoadListener);
						}
					});

					CallbackRunnable pdfRunner = viewInfo
							.getDecodePDFRunner();
					if (pdfRunner != null) {
						MagazineManager.getInstance().getPdfHandler()
								.removeCallbacks(pdfRunner);
					}
					pdfRunner = viewInfo.setupPDF(getContext(), pdfFile, 1);
					MagazineManager.getInstance().getPdfHandler()
							.postAtFrontOfQueue
									(pdfRunner);
				}
				// Called right away, before any PDF is decoded, so it usually returns early and
				// the widgets are built later through refreshRunnable. The fade flash still plays
				// here.
				onRenderReady();
				playFadeAnimation();

			}
		}
	}

	@Override
	public void onPdfClosed(PDFViewInfo pdfViewInfo) {

	}
}
