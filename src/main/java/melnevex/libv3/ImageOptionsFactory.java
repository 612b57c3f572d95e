package melnevex.libv3;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for the image loader: the plain ones for covers and pictures, and ones with
 * rounded corners of the given radius in pixels that show a placeholder drawable while loading,
 * for an empty link and on failure.
 */
public final class ImageOptionsFactory {

    private ImageOptionsFactory() {
    }

    /**
     * Cached in memory and on disk, RGB_565, scaled down by powers of two.
     */
    public static DisplayImageOptions createDefault() {
        return base().build();
    }

    /**
     * Rounded corners of {@code radius} pixels, with {@code placeholderRes} shown until the image
     * is there and in its place when there is none.
     */
    public static DisplayImageOptions create(int radius, int placeholderRes) {
        return base()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }
}
