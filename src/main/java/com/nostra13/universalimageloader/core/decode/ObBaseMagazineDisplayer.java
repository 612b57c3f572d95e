/*
 * A BitmapDisplayer for the image loader that fits the loaded bitmap to the target view, draws a
 * shadow bitmap over it, sets the result and fades the view in. display calls magazineBackground,
 * sets its output on the ImageAware, then starts an alpha animation on the wrapped view, which
 * must be an ImageView. The shadow is a static bitmap shared across instances, decoded at the size
 * of the first laid-out view.
 */
package com.nostra13.universalimageloader.core.decode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import melnevex.lib.R;

public class ObBaseMagazineDisplayer implements BitmapDisplayer {
    /**
     * Static, so the shadow is decoded once, sampled for the first view, and reused by every
     * instance, scaled to each view.
     */
    protected static Bitmap _shadowCover;
    protected Bitmap bgMagazine;
    private final int durationMillis;
    private Context _ctx;
    private Resources resources;

    /**
     * Keeps the context's Resources for decoding the shadow bitmap.
     */
    public ObBaseMagazineDisplayer(Context context, int durationMillis) {
        this.durationMillis = durationMillis;
        this._ctx = context;
        this.resources = this._ctx.getResources();
    }

    /**
     * Returns a new bitmap sized to the view but with the source aspect ratio, shadow drawn on
     * top; before layout it returns the input bitmap unchanged.
     */
    public Bitmap magazineBackground(Bitmap bitmap, View view) {
        // A view not yet laid out shows the cover as it was loaded.
        if(view.getWidth() <= 0) {
            return bitmap;
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            if(viewWidth <= 0) {
                viewWidth = bitmapWidth;
            }

            if(viewHeight <= 0) {
                viewHeight = bitmapHeight;
            }

            // Shrinks one side so the output keeps the bitmap's ratio. Example: view 200x400,
            // bitmap 300x300 gives a view ratio of 0.5 below 1, so height becomes 300 / (300 /
            // 200) = 200 and the output is 200x200.
            float viewRatio = (float)viewWidth / (float)viewHeight;
            float bitmapRatio = (float)bitmapWidth / (float)bitmapHeight;
            if(viewRatio > bitmapRatio) {
                viewWidth = (int)((float)bitmapWidth / ((float)bitmapHeight / (float)viewHeight));
            } else {
                viewHeight = (int)((float)bitmapHeight / ((float)bitmapWidth / (float)viewWidth));
            }

            if(_shadowCover == null) {
                // Sampled to this first view's size; later views reuse it, scaled by drawBitmap.
                _shadowCover = decodeSampledBitmapFromResource(this.resources, R.drawable.shadowCover, viewWidth, viewHeight);
            }

            // RGB_565 has no alpha channel. The bitmap and the shadow are both scaled to fill
            // viewWidth x viewHeight.
            Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, viewWidth, viewHeight), null);
            canvas.drawBitmap(_shadowCover, null, new Rect(0, 0, viewWidth, viewHeight), null);
            return result;
        }
    }

    private void drawBg(Canvas canvas, Rect rect) {
        canvas.drawBitmap(this.bgMagazine, null, rect, null);
    }

    private void animate(ImageView imageView, int duration) {
        // Fades from fully transparent to opaque, slowing toward the end.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration((long)duration);
        animation.setInterpolator(new DecelerateInterpolator());
        imageView.startAnimation(animation);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // Two passes: the first reads only the image bounds, the second decodes with the sample
        // size derived from them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images no larger than requested are decoded at full size. Example: 900 high by 400 wide,
        // requested 300 by 200, gives ratios 3 and 2, and the smaller, 2, is used so neither side
        // falls far below the request.
        if(height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float)height / (float)reqHeight);
            int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio < widthRatio?heightRatio:widthRatio;
        }

        return inSampleSize;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The wrapped view gives the size to fit; its width decides whether fitting happens at
        // all.
        Bitmap background = this.magazineBackground(bitmap, imageAware.getWrappedView());
        imageAware.setImageBitmap(background);
        this.animate((ImageView)imageAware.getWrappedView(), this.durationMillis);
    }
}
