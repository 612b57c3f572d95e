/*
 * Extends a book cover view with an optional badge image in the top-right corner, carrying a short
 * label rotated 45 degrees. showBadge picks one of four shared badge bitmaps by mode and
 * invalidates, and the overridden drawOverlay paints the badge and label after the parent's
 * overlay. Sizes scale with the display density read at construction.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import melnevex.lib.ui.custom.ObBookImageView_V3;
import melnevex.libv3.R;

public class V3BookImageViewCustom extends ObBookImageView_V3 {
	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD = 3;
	public static final int MODE_FOURTH = 4;
	
	private boolean badgeShown;
	private Bitmap badgeBitmap;

	private int mode;
	private Paint textPaint;
	private String labelText = "";

	/**
	 * Display density, read in updateLayout. Badge padding and label offsets are multiplied by it.
	 */
	private float density = 1;
	
	/**
	 * Static, so each badge image is decoded once and shared by all instances.
	 */
	private static Bitmap mode1Bitmap;
	private static Bitmap mode2Bitmap;
	private static Bitmap mode3Bitmap;
	private static Bitmap mode4Bitmap;
	
	public V3BookImageViewCustom(Context context) {
		super(context);
		textPaint = new Paint();
		updateLayout();
	}

	public V3BookImageViewCustom(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint();
		updateLayout();
	}

	public V3BookImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint();
		updateLayout();
	}

	private void updateLayout() {
		density = this.getResources().getDisplayMetrics().density;
		// Converts the inherited padding value to pixels by the density; each constructor runs
		// this once.
		padding = (int)(padding*density);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(8f * density);
		
		float fontSize;
		// The text size is 8 times the density but never below 16: density 1.5 gives 16, and
		// density 3 gives 24.
		if(density < 2)
			fontSize = 2f;
		else
			fontSize = density;
		textPaint.setTextSize(8f* fontSize);
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void updateOverlay() {
		super.updateOverlay();
	}

	

	public void showBadge(String label, int mode) {
		badgeShown = true;
		this.labelText = label;
		this.mode = mode;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the decoded pixels under memory pressure.
		o.inPurgeable = true;
		
		// Modes 1 to 4 each map to their own bitmap. Any other mode leaves badgeShown true but
		// clears badgeBitmap, so nothing is drawn.
		if (this.mode == MODE_FIRST) {
			if(mode1Bitmap == null)
				mode1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookBadgeFirst, o);
			badgeBitmap = mode1Bitmap;
		} else if (this.mode == MODE_SECOND) {
			if(mode2Bitmap == null)
				mode2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookBadgeSecond, o);
			badgeBitmap = mode2Bitmap;
		} else if (this.mode == MODE_FOURTH) {
			if(mode4Bitmap == null)
				mode4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookBadgeFourth, o);
			badgeBitmap = mode4Bitmap;
		} else if (this.mode == MODE_THIRD) {
			if(mode3Bitmap == null)
				mode3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookBadgeThird, o);
			badgeBitmap = mode3Bitmap;
		} else
			badgeBitmap = null;
		this.invalidate();

	}

	/**
	 * Hides the badge without clearing its bitmap or label; a later showBadge call replaces both.
	 */
	public void initPlaceholder() {
		badgeShown = false;
		this.invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.invalidate();
	}

	@Override
	protected void drawOverlay(Canvas canvas, RectF rect) {
		super.drawOverlay(canvas, rect);
		// / Draw Badge
		if (badgeShown && badgeBitmap != null) {
			canvas.save();
			Rect src = new Rect(0, 0, badgeBitmap.getWidth(),
					badgeBitmap.getHeight());
			float topPadding = 3f * density;
			float leftPadding = 3f * density;
			// The badge is a square whose left edge sits three fifths across the cover, with its
			// right and top edges overhanging the cover by 3 density-scaled pixels. Example: a
			// cover rect 0 to 100 wide with top 0, at density 2, gives left 60, right 106, top -6
			// and bottom 40.
			float left = rect.left + (3f * rect.width()) / (5f);
			float right = rect.right + leftPadding;
			float top = rect.top - topPadding;
			float bottom = rect.top - topPadding + (right - left);
			RectF dest = new RectF(left, top, right, bottom);
			canvas.drawBitmap(badgeBitmap, src, dest, null);
			
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Moves the origin to the badge center and rotates, so the centered label runs
			// diagonally. The restore below undoes both for the rest of the drawing.
			canvas.translate(dest.centerX(), dest.centerY());
			canvas.rotate(45f);
			
			float deltaX = 0;
			float deltaY = - topPadding;
			// Low-density screens use a fixed offset of 6 pixels right and up instead of the
			// density-scaled top padding.
			if(density < 2)
			{
				deltaX = 6f;
				deltaY = -6f;
			}
			
			canvas.drawText(labelText.trim(), deltaX, deltaY, textPaint);
			
			canvas.restore();
		}

	}
}
