/*
 * Backs Matisse's image engine with Glide. Thumbnails are loaded center-cropped, while full images
 * are loaded without cropping. GIFs go through the same Glide calls as still images. The resize
 * and placeholder arguments are never passed to Glide, so no placeholder appears while an image
 * loads.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class GlideImageLoader implements com.zhihu.matisse.engine.ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context).load(uri).centerCrop().into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context).load(uri).centerCrop().into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context).load(uri).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context).load(uri).into(imageView);
    }

    /**
     * Tells Matisse that animated GIFs can be shown through this engine.
     */
    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
