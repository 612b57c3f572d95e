// Plain stand-in for Fresco's progressive-JPEG setting (see stubs/com/facebook/drawee/.../Fresco.java).
package com.facebook.imagepipeline.decoder;

public class SimpleProgressiveJpegConfig {
}
