package melnevex.lib.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Events passed to post are delivered on the main looper, whatever thread calls post.
 */
public class MainThreadBus extends
		Bus {
	private static MainThreadBus instance;

	/**
	 * Lazy singleton without synchronization; two threads calling this first could each create an
	 * instance.
	 */
	public static MainThreadBus getInstance() {
		if (instance == null) {
			instance = new MainThreadBus();
		}
		return instance;
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public void post(final Object event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Delivery goes through this instance, so every posted event
				// reaches this bus's subscribers.
				MainThreadBus.this.postNow(event);
			}
		});

	}

	/** Otto's own delivery, on the calling thread. */
	private void postNow(Object event) {
		super.post(event);
	}


}
