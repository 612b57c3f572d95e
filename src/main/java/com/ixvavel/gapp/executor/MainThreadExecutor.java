package com.ixvavel.gapp.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Main Thread Executor class for executing on main thread
 * 
 *
 */
public class MainThreadExecutor implements Executor {

	private Handler mHandler;
	
	public MainThreadExecutor()
	{
		// Bound to the main Looper, so every runnable passed to execute runs on the main thread in
		// posting order.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Post the runnable to main thread
	 */
	public void execute(Runnable runnable) {
		// Returns immediately; the runnable runs later on the main thread, and the result of post
		// is ignored.
		mHandler.post(runnable);
	}

}
