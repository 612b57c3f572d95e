package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The zoomable hero image of a photo page.
 */
public class GImageViewTouch extends ImageViewTouch {

    public GImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
