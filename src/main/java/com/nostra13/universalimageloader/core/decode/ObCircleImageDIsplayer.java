package com.nostra13.universalimageloader.core.decode;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows the loaded image inside a circle (the image loader's own circle drawable, no border).
 */
public class ObCircleImageDIsplayer extends CircleBitmapDisplayer {

    public ObCircleImageDIsplayer() {
        super();
    }
}
