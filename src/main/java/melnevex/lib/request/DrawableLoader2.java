/*
 * Runs a drawable request's work on a shared thread pool and keeps the returned Future, so that
 * cleanup can cancel the work.
 */
package melnevex.lib.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.data.ui.DrawableInfo;

public class DrawableLoader2 extends BaseRequest<DrawableInfo> {

	/**
	 * Every instance shares this pool, so at most five of these tasks run at the same time.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	private Future<?> task;

	public DrawableLoader2(String itemId) {

	}

	@Override
	protected void start2() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

			}
		};
		task = executor.submit(runnable);
	}

	@Override
	protected void cleanup() {
		task.cancel(true);
		this.task = null;
	}

	@Override
	protected void onFinished() {
		this.task = null;
	}

}
