/*
 * Builds Universal Image Loader DisplayImageOptions presets for rounded, circular, cropped-circle,
 * default and library images. Most presets are built once and cached in static fields, so every
 * UIConfig shares them, and the first call's arguments and API level branch decide what later
 * calls get. Each preset pins the bitmap format, scale type and a Handler. Below API level 11,
 * every cached preset except the circle one skips memory caching. MelnevexConfig creates the
 * instance with the app Context, and the user guide version is a plain stored number.
 */
package melnevex.lib.v3.config;
import melnevex.lib.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ObCircleCropImageDisplayer;
import com.nostra13.universalimageloader.core.decode.ObCircleImageDIsplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;


public class UIConfig {
    /**
     * Static, so the cached options are shared by every UIConfig instance in the process, not held
     * per Context.
     */
    private static DisplayImageOptions _roundOption;
    private static DisplayImageOptions options;
    private static DisplayImageOptions circleDisplay;
    private static DisplayImageOptions circleCropDisplay;
    private static DisplayImageOptions _customOption;
    private static int _customStubId;
    private static DisplayImageOptions _libraryOption;
    private Context mContext;
    /**
     * Zero until setUserGuideVersion stores a value.
     */
    private int mUserGuideVersion;

    public UIConfig() {
    }

    public UIConfig(Context context) {
        mContext = context;
    }

    public void setUserGuideVersion(int version) {
        mUserGuideVersion = version;
    }

    public int getUserGuideVersion() {
        return mUserGuideVersion;
    }

    public DisplayImageOptions getDisplayRound(int radius) {
        // Cached after the first call, so only the first radius counts: getDisplayRound(8) then
        // getDisplayRound(20) both return the radius-8 options. Below API 11 no
        // RoundedBitmapDisplayer is set, so images are not rounded, memory caching is off and
        // scaling is EXACTLY instead of IN_SAMPLE_POWER_OF_2.
        if (_roundOption == null) {
            if (Build.VERSION.SDK_INT < 11) {
                // new Handler() binds to the Looper of the calling thread, so these getters must
                // run on a thread that has a Looper, such as the main thread, or the constructor
                // throws.
                _roundOption = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                _roundOption = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .displayer(new RoundedBitmapDisplayer(radius))
                        .build();
            }
        }
        return _roundOption;
    }

    /**
     * Cached, and rebuilt when a different drawableID is requested so that its stub image is
     * shown.
     */
    public DisplayImageOptions createOptionWithCustomStupImg(int drawableID) {
        // Because the fields are static, callers alternating two stubs, as in A, B, A, cause three
        // rebuilds. Objects returned by earlier calls are left as they were, since each rebuild
        // makes a new object.
        if (_customOption == null || _customStubId != drawableID) {
            _customStubId = drawableID;
            if (Build.VERSION.SDK_INT < 11) {
                _customOption = new DisplayImageOptions.Builder()
                        .showStubImage(drawableID)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                // From API 11 only the memory caching differs from the older branch.
                _customOption = new DisplayImageOptions.Builder()
                        .showStubImage(drawableID)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            }
        }
        return _customOption;
    }

    public DisplayImageOptions getCircleDisplay() {
        if (circleDisplay == null) {
            // Built once with no API level branch. ARGB_8888 keeps the alpha channel that RGB_565
            // lacks, at twice the bytes per pixel.
            circleDisplay = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.image_stub_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new ObCircleImageDIsplayer())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc(true)
                    .handler(new Handler())
                    .build();
        }
        return circleDisplay;
    }

    public DisplayImageOptions getCropCircleDisplay(boolean cacheOnMemory, boolean cacheOnDisc) {
        // Unlike the cached getters, this builds a new object on every call, so the cacheOnMemory
        // and cacheOnDisc arguments of each call take effect.
        circleCropDisplay = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_stub_circle_crop)
                .resetViewBeforeLoading(true)
                .cacheInMemory(cacheOnMemory)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new ObCircleCropImageDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(cacheOnDisc)
                .handler(new Handler())
                .build();
        return circleCropDisplay;
    }

    /**
     * Builds a new option set without caching on every call; circleDisplay is left to
     * getCircleDisplay.
     */
    public DisplayImageOptions getCircleDisplayNotCache() {
        // Neither memory nor disc caching is set, so both stay at the builder's defaults.
        return new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.image_stub_default)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new ObCircleImageDIsplayer())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .handler(new Handler())
                    .build();
    }

    /**
     * The two default getters share the static options field. The first one called fixes the
     * stub image and cache settings returned by both.
     */
    public DisplayImageOptions getDisplayDefualt() {
        if (options == null) {
            // Below API 11 only the memory caching is turned off; otherwise the two branches
            // match.
            if (Build.VERSION.SDK_INT < 11) {
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.image_stub_default)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.image_stub_default)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            }
        }
        return options;
    }

    public DisplayImageOptions getDisplayDefualtNoStub() {
        // On API 11 and above, if this runs before getDisplayDefualt, the cached options show
        // image_stub_plain, and getDisplayDefualt then returns those instead of
        // image_stub_default. Below API 11 these options carry no stub image.
        if (options == null) {
            if (Build.VERSION.SDK_INT < 11) {
                options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.image_stub_plain)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            }
        }
        return options;
    }

    /**
     * The library default image also covers empty URIs and failed loads.
     */
    public DisplayImageOptions getLibraryDefaultNoStub() {
        // resetViewBeforeLoading(false) leaves the view's current image in place until the new one
        // arrives. Below API 11 there is no stub image, and memory caching is off.
        if (_libraryOption == null) {
            if (Build.VERSION.SDK_INT < 11) {
                _libraryOption = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(false)
                        .showImageForEmptyUri(R.drawable.image_library_default)
                        .showImageOnFail(R.drawable.image_library_default)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new SimpleBitmapDisplayer())
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                _libraryOption = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.image_library_default)
                        .showImageForEmptyUri(R.drawable.image_library_default)
                        .showImageOnFail(R.drawable.image_library_default)
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new SimpleBitmapDisplayer())
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            }
        }
        return _libraryOption;
    }
}
