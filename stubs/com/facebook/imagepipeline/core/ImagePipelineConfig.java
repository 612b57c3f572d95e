// Plain stand-in for Fresco's image-pipeline settings (see stubs/com/facebook/drawee/.../Fresco.java).
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;

public class ImagePipelineConfig {

    private ImagePipelineConfig() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setProgressiveJpegConfig(SimpleProgressiveJpegConfig config) {
            return this;
        }

        public Builder setResizeAndRotateEnabledForNetwork(boolean enabled) {
            return this;
        }

        public Builder setDownsampleEnabled(boolean enabled) {
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig();
        }
    }
}
