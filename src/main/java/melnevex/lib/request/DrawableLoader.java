/*
 * Decodes an encrypted image file into a BitmapDrawable on a shared thread pool and posts a
 * DrawableInfo with the bitmap's size. The file is read and decrypted, then decoded in one of
 * three ways: downsampled toward a requested bound when scaleToFit is set, at full size with the
 * purgeable flag, or with a sample size of 3. start2 submits the work and keeps its Future so
 * cleanup can cancel it, while onFinished only drops the reference.
 */
package melnevex.lib.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.AppUtils;
import melnevex.lib.data.ui.DrawableInfo;

public class DrawableLoader extends BaseRequest<DrawableInfo>{
	private String filePath;
	private boolean purgeable;
	private Future<?> task;
	private boolean scaleToFit = false;
	private int maxWidth;
	private int maxHeight;
	/**
	 * Static, so all loaders share one pool and at most two decodes run at once.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	public DrawableLoader(String filePath, boolean purgeable, int maxWidth, int maxHeight, boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
		this.filePath = filePath;
		this.purgeable = purgeable;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	/**
	 * Turns scaling off, so maxWidth and maxHeight stay 0.
	 */
	public DrawableLoader(String filePath, boolean purgeable) {
		this(filePath, purgeable, 0, 0, false);
	}
	@Override
	protected void start2() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				byte[] encrypted = null;
				try {
					FileInputStream fileInputStream = new FileInputStream(filePath);
			     	encrypted = AppUtils.readAllBytes(fileInputStream);
			     	fileInputStream.close();
			     	// If reading or decryption throws, encrypted stays null, and the decode below
			     	// then throws on encrypted.length, which the next catch turns into a failed
			     	// result.
			     	encrypted = AppUtils.decrypt(encrypted, false);
		     	} catch (FileNotFoundException e) {
		                e.printStackTrace();
	        	} catch (Exception e) {
		                e.printStackTrace();
	        	}

				BitmapDrawable drawable = null;
				
				Bitmap bitmap;
				try {
					if(scaleToFit){
						bitmap = decodeScaled(encrypted);
					}
					else{
						// Purgeable images keep full resolution; the others are decoded with a
						// sample size of 3 to save memory.
						if(purgeable){
							BitmapFactory.Options option = new BitmapFactory.Options();
			        		option.inPurgeable = true;
							bitmap = BitmapFactory.decodeByteArray(encrypted, 0, encrypted.length, option);
						}
						else{
							BitmapFactory.Options option = new BitmapFactory.Options();
			        		option.inSampleSize = 3;
			        		option.inPurgeable = true;
							bitmap = BitmapFactory.decodeByteArray(encrypted, 0, encrypted.length, option);
						}
					}
				} 
				catch (Exception e) {
						Result<DrawableInfo> result = new Result<>(null, "memory full", false);
						postResult(result);
						return;
				}
				drawable = new BitmapDrawable(bitmap);

				// A null bitmap, from bytes that do not decode, still gives a success with width
				// and height 0.
				int w = bitmap==null ? 0 : bitmap.getWidth(), 
					h = bitmap==null ? 0 : bitmap.getHeight();
				DrawableInfo data = new DrawableInfo(w, h, drawable, bitmap);
				Result<DrawableInfo> result = Result.ofSuccess(data, "success");
				postResult(result);
			}
		};
		task = executor.submit(r);
		
	}
	
	private Bitmap decodeScaled(byte[] encrypted) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions into outWidth and outHeight, without
		// allocating pixels.
		op.inJustDecodeBounds = true;
		op.inScaled = true;
		BitmapFactory.decodeByteArray(encrypted, 0, encrypted.length, op);
		int w = op.outWidth, h = op.outHeight;
		// Example: a 2000x1500 image with a 400x300 bound gives 1000x750 and then 500x375, so
		// scale becomes 4. The next halving, to a width of 250, falls below 400 and stops the
		// loop, and the final decode is 500x375, which still covers the bound.
		int scale = 1;
		// double the sample size while the halved image still covers the requested size
		for(;;){
			w/=2;
			if(w<maxWidth) break;
			h/=2;
			if(h<maxHeight) break;
			scale*=2;
		}
		


		op = new BitmapFactory.Options();
		op.inSampleSize = scale;
		op.inScaled = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(encrypted, 0, encrypted.length, op);
		return bitmap;
	}
	@Override
	protected void cleanup() {
		// cancel(true) interrupts the pool thread if the decode is still running.
		task.cancel(true);
		task = null;
	}
	@Override
	protected void onFinished() {
		task = null;
		
	}
}
