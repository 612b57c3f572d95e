/*
 * Animates a Gallery by posting itself to the gallery's queue once per frame and passing the
 * Scroller's position change to gallery.onScroll. It stops when the scroller ends or the gallery
 * is empty. fling and scroll first cancel any pending frame.
 */
package melnevex.lib.widget;

import android.content.Context;
import android.widget.Gallery;
import android.widget.Scroller;

public class GalleryFlinger implements Runnable {

	private int duration = 250;
	private int lastX;
	private Scroller scroller;
	private Context context;
	private Gallery gallery;
	private boolean stopped;

	public GalleryFlinger(Context context, Gallery gallery) {
		this.context = context;
		this.gallery = gallery;
		this.scroller = new Scroller(context);
	}

	private void cancelPending( ) {
		gallery.removeCallbacks(this);
	}

	public void fling(int speed) {
		if (speed == 0) return;
		
		cancelPending();
		// Negative speeds start at Integer.MAX_VALUE and positive ones at 0, so the position moves
		// away from its starting bound and stays within the 0 to MAX_VALUE range.
		final int initialX = speed < 0 ? Integer.MAX_VALUE : 0;
		lastX = initialX;
		
		scroller.fling(initialX, 0, speed, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		gallery.post(this);
	}
	
	public void scroll(int distance) {
		if (distance == 0) return;
		
		cancelPending();
		
		lastX = 0;
		
		// Scrolls from 0 to -distance; for example, a distance of 100 gives frame deltas that sum
		// to -100 over 250 ms.
		scroller.startScroll(0, 0, -distance, 0, duration);
		gallery.post(this);
	}
	
	public void stop(boolean scrollIntoSlots) {
		gallery.removeCallbacks(this);
		finish(scrollIntoSlots);
	}

	private void finish(boolean scrollIntoSlots) {
		scroller.forceFinished(true);
	}

	public void run() {
		
		final int gallerySize = gallery.getCount();
		
		if (gallerySize == 0) {
			finish(true);
			return;
		}
		
		stopped = false;
		
		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();
		
		final int previousX = lastX;
		gallery.onScroll(null, null, x - previousX, 0);
		
		if (more && !stopped) {
			lastX = x;
			gallery.post(this);
		} else {
			finish(true);
		}
	}

}
