/*
 * Sizes an image view to the aspect ratio of its drawable. It fills the offered width or height,
 * whichever keeps the whole image inside the box, and measures to zero when no drawable is set.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewDynamicFitWidth extends ImageView {
	
public ImageViewDynamicFitWidth(Context context) {
		this(context, null);
	}

	public ImageViewDynamicFitWidth(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewDynamicFitWidth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable d = getDrawable();
			if (d == null) {
				setMeasuredDimension(0, 0);
			} else {
				float intrinsicAspect = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
		        float boxAspect = (float) MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec);
		        
		        // Example: a 400x200 drawable (aspect 2) in a 300x300 box (aspect 1) takes the
		        // first branch, giving 300x150. With an unspecified height, the width is always
		        // filled.
		        if (intrinsicAspect >= boxAspect || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
		            //Fit to horizontal
		            int width = MeasureSpec.getSize(widthMeasureSpec);
		            int height = (int)((float)width / intrinsicAspect);
		            setMeasuredDimension(width, height);
		        } else {
		            //Fit to vertical
		            int height = MeasureSpec.getSize(heightMeasureSpec);
		            int width = (int)((float)height * intrinsicAspect);
		            setMeasuredDimension(width, height);
		        }
			}
		} catch (Exception e) {
			// Any exception during the custom sizing falls back to the standard ImageView
			// measurement.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}
}
