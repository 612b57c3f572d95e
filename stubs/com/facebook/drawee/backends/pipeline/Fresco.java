// Plain stand-in for Fresco's entry point (Fresco needs its native libraries, which Robolectric cannot
// load): the app only initialises it for the image viewer, which stubs/com/stfalcon draws with Glide.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context, ImagePipelineConfig config) {
    }
}
