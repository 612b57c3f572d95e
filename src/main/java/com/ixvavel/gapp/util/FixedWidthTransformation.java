package com.ixvavel.gapp.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image to the given width, keeping its aspect ratio.
 */
public class FixedWidthTransformation implements Transformation {
    private final int width;

    public FixedWidthTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getWidth() == width || source.getWidth() == 0) {
            return source;
        }
        int height = Math.max(1, Math.round(source.getHeight() * (width / (float) source.getWidth())));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "fixedWidth(" + width + ")";
    }
}
