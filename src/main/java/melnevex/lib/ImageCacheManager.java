/*
 * Holds one shared set of Universal Image Loader display options plus helpers around ImageLoader's
 * caches. All options are built once, when the singleton is created, each with its own Handler,
 * and handed out by the getters. The helpers treat an image as cached only when the disk cache has
 * an existing file for its URL.
 */
package melnevex.lib;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ObImageSepiaDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import melnevex.lib.v3.config.MelnevexConfig;

public class ImageCacheManager {
	
	private static ImageCacheManager instance = new ImageCacheManager();

	/**
	 * Fades in over 250 ms, decodes as RGB_565 and samples down by powers of two; unlike the other
	 * sets it does not call cacheOnDisk.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true).displayer(new FadeInBitmapDisplayer(250)).bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler()).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	private DisplayImageOptions memoryOnlyOptions, sepiaOptions, placeholderOptions;
	
	protected ImageCacheManager() {
		
		// inPurgeable is set on the built options' decoding options, since the builders above do
		// not set it.
		defaultOptions.getDecodingOptions().inPurgeable = true;
		
		memoryOnlyOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler()).imageScaleType(ImageScaleType.EXACTLY).build();
		memoryOnlyOptions.getDecodingOptions().inPurgeable = true;
		
		// Shows the loading placeholder, then draws through ObImageSepiaDisplayer, with memory
		// caching only and exact scaling.
		sepiaOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_placeholder)
				.displayer(new ObImageSepiaDisplayer()).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler()).imageScaleType(ImageScaleType.EXACTLY).build();
		
		placeholderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_placeholder)
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler()).imageScaleType(ImageScaleType.EXACTLY).build();
		placeholderOptions.getDecodingOptions().inPurgeable = true;
	}
	
	public static ImageCacheManager getInstance() {
		
		return instance;
	}
	
	public DisplayImageOptions getDefaultOptions() {
		
		return defaultOptions;
	}
	
	public DisplayImageOptions getMemoryOnlyOptions() {
		return memoryOnlyOptions;
	}
	
	public DisplayImageOptions getPlaceholderOptions() {
		return placeholderOptions;
	}
	
	/**
	 * Acts only when a disk file exists for the URL, so an image held only in memory stays there;
	 * when it acts, both caches drop the URL.
	 */
	public void removeCachedImage(String url) {
		if (isImageCached(url)) {
			DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
			
			MemoryCacheUtils.removeFromCache(url, ImageLoader
					.getInstance().getMemoryCache());
		}
	}
	
	/**
	 * Loads with no target view, using options from MelnevexConfig, only when no disk file exists;
	 * a null URL counts as not cached and still reaches loadImage.
	 */
	public void loadImageIfNotCached(String imageUrl, ImageLoadingListener listener) {
		
		if (!isImageCached(imageUrl)) {
			ImageLoader.getInstance().loadImage(imageUrl, MelnevexConfig.getInstance().getUIConfig().getLibraryDefaultNoStub(), listener);
		}
		
	}
	
	/**
	 * The file from the disk cache is checked for both null and existence before the image counts
	 * as cached.
	 */
	public boolean isImageCached(String url) {
		
		if (null == url) {
			
			return false;
		}
		
		File cachedFile = ImageLoader.getInstance().getDiscCache().get(url);
		
		return (cachedFile != null && cachedFile.exists());
	}
}
