/*
 * Scales a source bitmap once per layout to fit the view's inset area, then on each draw paints
 * that scaled copy, an optional overlay text view, a corner icon and at most one of two badges,
 * all placed relative to the image bounds. setImageBitmap stores the source and calls layoutImage,
 * which computes the image position, the draw rectangle and a border bitmap; onDraw reads only
 * those results. Because layout uses the view's current size, onSizeChanged replays the stored
 * bitmap once the view first gets a real width. The badge and border drawables are static and
 * shared by all instances.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import melnevex.libv3.R;

// Image view that draws a scaled bitmap with a border, badges and an optional overlay view
public class ObMagazineImageView extends ImageView {

	private Bitmap mSourceBitmap;
	/**
	 * The scaled copy drawn in onDraw. It can be the very same object as the source when no
	 * scaling was needed, which scaledIsSource records so layoutImage never recycles the caller's
	 * bitmap.
	 */
	protected Bitmap mScaledBitmap;
	private boolean scaledIsSource;

	protected int contentInset; 
	/**
	 * Image position computed by layoutImage: left and top are where the scaled bitmap is drawn,
	 * and right mirrors left from the view's right edge.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;
	private float drawLeft;
	private float drawTop;

	private boolean ribbonVisible = false;
	private boolean smallLayout;

	private boolean verticallyCentered = false;

	private Drawable ribbonDrawable;
	private boolean showFirstBadge = false;
	private boolean showSecondBadge = false;
	
	private boolean cornerIconVisible = false;

	private TextView overlayView;
	/**
	 * Static, so each badge drawable is loaded from resources once and then shared by every
	 * instance.
	 */
	private static Drawable secondaryBadgeDrawable;
	private static Drawable primaryBadgeDrawable;

	private boolean highlighted = false;
	
	public ObMagazineImageView(Context context) {
		super(context);
	}

	public ObMagazineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObMagazineImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Errors end the frame early: an out-of-memory error is dropped silently, and any other
		// exception is logged with an empty message. Either way, whatever was not yet drawn is
		// skipped.
		try {
			if (mSourceBitmap == null) {
				super.onDraw(canvas);
			} 
			else {
				// A recycled source draws nothing at all, not even the default ImageView content.
				if(mSourceBitmap.isRecycled()) return;
				// / Draw image
				canvas.drawBitmap(mScaledBitmap, left, top, null);
				canvas.save();

				if (overlayView != null) {
					// On every frame, the overlay view is rendered into a new bitmap of its
					// current size and pasted at the image's top, with its right edge at right. A
					// zero-size overlay makes createBitmap throw, which ends in the catch and
					// skips the icon and badge.
					Bitmap bitmap = Bitmap.createBitmap(overlayView.getWidth(), overlayView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bitmap);
					overlayView.draw(c);
					canvas.drawBitmap(bitmap, right - overlayView.getWidth(), drawTop, null);
				}
				canvas.restore(); 

				// / Draw corner icon
				if(cornerIconVisible)
				{
					drawCornerIcon(canvas, mDrawRect);
				}

				// Draw Badge
				drawBadge(canvas, mDrawRect);
			}
		}  catch (OutOfMemoryError e)	{
		}   catch (Exception e)	{
			Crashlytics.log("");
		}
	}
	
	/**
	 * The two badge flags are kept mutually exclusive, and drawBadge draws at most one of them,
	 * checking the first badge first.
	 */
	public void showFirstBadge(){
		showFirstBadge = true;
		showSecondBadge = false;
	}
	
	public void showSecondBadge(){
		showSecondBadge = true;
		showFirstBadge = false;
	}
	
	public void hideBadges(){
		showFirstBadge = false;
		showSecondBadge = false;
	}

	public void setHighlighted(boolean b) {
		this.highlighted = b;
	}
	
	public void setCornerIconVisible(boolean visible) {
		this.cornerIconVisible = visible;
	}
	
	private void drawCornerIcon(Canvas canvas, RectF rect){
		// The icon is reloaded and rasterized into a fresh bitmap on each draw. It is then placed
		// so it sticks out 2 pixels past the top-right corner of the image rectangle.
		Drawable drawable = getResources().getDrawable(R.drawable.magazineCornerIcon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawable.draw(c);
		canvas.drawBitmap(b, (rect.right - drawable.getIntrinsicWidth()) + 2, rect.top - 2, null);
	}
	
	private void drawBadge(Canvas canvas, RectF rect) {
		if(showFirstBadge){
			// Loaded on first use, with bounds set to its intrinsic size, but the bitmap copy
			// below is still made on every draw. The badge's top-right corner meets the top-right
			// of rect.
			if(primaryBadgeDrawable == null){
				primaryBadgeDrawable = getResources().getDrawable(R.drawable.magazineFirstBadge);
				primaryBadgeDrawable.setBounds(0, 0, primaryBadgeDrawable.getIntrinsicWidth(), primaryBadgeDrawable.getIntrinsicHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(primaryBadgeDrawable.getIntrinsicWidth(), primaryBadgeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			primaryBadgeDrawable.draw(c);
			
			canvas.drawBitmap(bitmap, rect.right - primaryBadgeDrawable.getIntrinsicWidth(), rect.top, null);
		}
		else if(showSecondBadge){
			if(secondaryBadgeDrawable == null)
			{
				secondaryBadgeDrawable = getResources().getDrawable(R.drawable.magazineSecondBadge);
				secondaryBadgeDrawable.setBounds(0, 0, secondaryBadgeDrawable.getIntrinsicWidth(), secondaryBadgeDrawable.getIntrinsicHeight());
			}
			
			Bitmap bitmap = Bitmap.createBitmap(secondaryBadgeDrawable.getIntrinsicWidth(), secondaryBadgeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			secondaryBadgeDrawable.draw(c);
			
			canvas.drawBitmap(bitmap, rect.right - secondaryBadgeDrawable.getIntrinsicWidth(), rect.top, null);
		}
	}

	private void drawCorner(Canvas canvas, RectF rect) {
		canvas.drawBitmap(mShadowBitmap, mShadowRect.left, mShadowRect.top, null);
		RectF badgeRect = new RectF(rect);

		if (ribbonVisible) {
			if (mCornerBadgeDrawable == null) {
				mCornerBadgeDrawable = getResources().getDrawable(R.drawable.magazineCornerBadge);
			}

			int width, height;
			if (smallLayout) {
				width = mCornerBadgeDrawable.getIntrinsicWidth() / 2;
				height = mCornerBadgeDrawable.getIntrinsicHeight() / 2;
			} else {
				width = mCornerBadgeDrawable.getIntrinsicWidth();
				height = mCornerBadgeDrawable.getIntrinsicHeight();
			}
			
			badgeRect.left = rect.right - width;
			badgeRect.top = rect.bottom - height;
			badgeRect.right = rect.right;
			badgeRect.bottom = badgeRect.bottom;

			mCornerBadgeDrawable.setBounds(0, 0, (int) badgeRect.width(), (int) badgeRect.height());

			Bitmap bitmap = Bitmap.createBitmap((int) badgeRect.width(), (int) badgeRect.height(), Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(bitmap);
			mCornerBadgeDrawable.draw(c);

			canvas.drawBitmap(bitmap, badgeRect.left, badgeRect.top, null);
		}
	}

	private void drawShadow(Canvas canvas, Bitmap bitmap, float left, float top) {

		BlurMaskFilter blurFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);

		int[] offsetXY = new int[2];
		Bitmap shadowBitmap = bitmap.extractAlpha(shadowPaint, offsetXY);

		Paint shadowFixingPaint = new Paint();
		shadowFixingPaint.setAlpha(150);

		canvas.drawBitmap(shadowBitmap, left-shadowRadius, top-shadowRadius, shadowFixingPaint);
	}

	protected RectF mDrawRect = new RectF();

	public void setRibbonVisible(boolean visible) {
		ribbonVisible = visible;
	}

	private void drawRibbon(Canvas canvas, float left, float right) {
		int width = ribbonDrawable.getIntrinsicWidth();
		int height= ribbonDrawable.getIntrinsicHeight();
		ribbonDrawable.setBounds(0, 0, width,height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
		ribbonDrawable.draw(c);

		canvas.drawBitmap(bitmap, left - width, right, null);

		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextSize(14f);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.BLACK);
		Rect rect = new Rect();
		int extra = 5;
		int y = (int)right + (height / 2) + (height / 2) / 2 - extra;
		canvas.rotate(-45, (int) (left - width) + 10 + rect.exactCenterX(), y + rect.exactCenterY());
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The source is stored even when null or recycled. Layout runs only for a live bitmap, and
		// any exception from it is swallowed, leaving the previous layout values in place.
		// postInvalidate allows calls from outside the UI thread.
		mSourceBitmap = bitmap;
		if(mSourceBitmap != null)
		{try {
			if (!mSourceBitmap.isRecycled()) 
				layoutImage();
		} catch (Exception e) {}
		}
		
		postInvalidate();
	}
	
	private void layoutImage() {
		
		// Frees the previous scaled copy before replacing it, unless it is the source itself or is
		// already recycled.
		if (mScaledBitmap != null && !scaledIsSource && !mScaledBitmap.isRecycled())
			mScaledBitmap.recycle();
		
		// Views under 200 pixels wide get the smaller inset and a half-width border strip.
		if (getWidth() < 200)
			smallLayout = true;
		else
			smallLayout = false;
		
		int bitmapWidth = mSourceBitmap.getWidth();
		int bitmapHeight = mSourceBitmap.getHeight();

		if (smallLayout)
			contentInset = getPaddingLeft() + 5 + getPaddingRight() + 0;
		else
			contentInset = getPaddingRight() + 10 + getPaddingLeft() + 0;
		
		contentInset += shadowRadius;
		
		// The content area is the view shrunk by contentInset on every edge. That inset sums both
		// horizontal paddings plus 5 or 10 and shadowRadius; with padding 4 on each side, the
		// large layout gives 18 on all four edges before shadowRadius.
		Rect contentRect = new Rect(contentInset, contentInset, getWidth() - contentInset, getHeight()- contentInset);
		int[] scaledSize = computeScaledSize(bitmapWidth, bitmapHeight, contentRect.width(), contentRect.height());

		float xScale = (float) scaledSize[0] / (float) bitmapWidth;
		float yScale = (float) scaledSize[1] / (float) bitmapHeight;

		Matrix m = new Matrix();
		m.postScale(xScale, yScale);
		mScaledBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
		scaledIsSource = mScaledBitmap == mSourceBitmap;
		
		// Centered horizontally: a 180-wide content area holding a 166-wide image gives left = 7 +
		// contentInset.
		left = (contentRect.width() - mScaledBitmap.getWidth()) / 2f
				+ contentInset;
		
		// The image is either centered vertically or pushed down to the bottom of the content
		// area.
		if (verticallyCentered)
			top = (contentRect.height() - mScaledBitmap.getHeight()) / 2f + contentInset;
		else
			top = (contentRect.height() - mScaledBitmap.getHeight()) + contentInset;		
		// right mirrors left, so mDrawRect spans exactly the scaled image's width.
		right = getWidth() - left;
		drawTop = top + 0f;
		drawLeft = left + 0f;
		
		// When centered, bottom mirrors top. Otherwise it sits at getHeight() - contentInset,
		// which is exactly where the bottom-aligned image ends.
		if (verticallyCentered)
			bottom = getHeight() - top;
		else
			bottom = getHeight() - contentInset;
		
		mDrawRect = new RectF(drawLeft, drawTop, right, bottom);

		// Must run after mDrawRect is rebuilt, because the border strip takes its left edge and
		// height from it.
		updateShadow();
	}

	private int shadowRadius;
	private static Drawable mCornerBadgeDrawable;

	private RectF mShadowRect;
	
	private Bitmap mShadowBitmap;
	private Canvas mShadowCanvas;

	private void updateShadow() {
		// The border bitmap is as tall as the image rectangle and as wide as the border drawable's
		// intrinsic width, halved in the small layout. The previous bitmap is recycled first.
		mShadowRect = new RectF(mDrawRect);
		
		if (borderDrawable == null) {
			borderDrawable = getResources().getDrawable(R.drawable.magazineBorder);
		}

		if (smallLayout)
			mShadowRect.right = mShadowRect.left
					+ (borderDrawable.getIntrinsicWidth() / 2);
		else
			mShadowRect.right = mShadowRect.left
					+ (borderDrawable.getIntrinsicWidth());

		borderDrawable.setBounds(0, 0, (int) mShadowRect.width(),
				(int) mShadowRect.height());

		if (mShadowBitmap != null && !mShadowBitmap.isRecycled()) 
			mShadowBitmap.recycle();
		
		mShadowBitmap = Bitmap.createBitmap((int) mShadowRect.width(),
				(int) mShadowRect.height(), Bitmap.Config.ARGB_8888);
		mShadowCanvas = new Canvas(mShadowBitmap);

		borderDrawable.draw(mShadowCanvas);
	}

	private static Drawable borderDrawable;

	public void setOverlayView(TextView vw) {
		overlayView = vw;
	}

	public void setVerticallyCentered() {
		verticallyCentered = true;
	}

	private boolean sizeApplied;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// getWidth and getHeight are zero before the first layout pass, so the first size with a
		// positive width replays the stored source through setImageBitmap. Later size changes do
		// not redo the layout.
		if (sizeApplied == false && w > 0) {
			setImageBitmap(mSourceBitmap);
			sizeApplied = true;
		}
	}

	private int[] computeScaledSize(int sourceWidth, int sourceHeight,
			int maxWidth, int maxHeight) {
		int[] size = new int[2];

		// Compares aspect ratios by cross-multiplying, and integer division truncates the derived
		// side. Example: a 400x600 source into a 180x250 area gives 100000 against 108000, so it
		// fits the height: 250 tall and 400*250/600 = 166 wide.
		if (sourceWidth * maxHeight > sourceHeight * maxWidth) { // fit to width
			size[0] = maxWidth;
			size[1] = sourceHeight * size[0] / sourceWidth;
		} else { // fit to height
			size[1] = maxHeight;
			size[0] = sourceWidth * size[1] / sourceHeight;
		}

		return size;
	}
}
