package com.ixvavel.gapp.util;

import android.view.View;

/**
 * Short slide animations of views along the y axis.
 */
public class SlideAnimations {
    private static final long DURATION_MS = 200;

    public static void translateY(View view, float y) {
        view.animate().translationY(y).setDuration(DURATION_MS).start();
    }
}
