package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Caps running threads at three. The scheduler is never started as a thread: each submit, and each
 * task that finishes, runs its pass in the calling thread.
 */
public class ThrottledExecutor {

	List<Runnable> pendingTasks = new ArrayList<Runnable>();
	List<Thread> runningThreads = new ArrayList<Thread>();

	Thread scheduler = new Thread(new Runnable() {
		public void run() {
			List<Thread> threads = new ArrayList<Thread>();
			synchronized (ThrottledExecutor.this) {
				// take pending tasks while fewer than three threads are running
				if (runningThreads.size() < 3) {
					int n = pendingTasks.size();
					for (int i = 0; i < n; ++i) {
						if (runningThreads.size() >= 3)
							break;

						final Runnable r = pendingTasks.get(0);
						Thread t = new Thread(new Runnable() {
							public void run() {
								try {
									r.run();
								} finally {
									// a finished task frees its place for the next pending one
									synchronized (ThrottledExecutor.this) {
										runningThreads.remove(Thread.currentThread());
									}
									scheduler.run();
								}
							}
						});
						runningThreads.add(t);
						threads.add(t);

						// Always take from the head, since each taken task is removed.
						pendingTasks.remove(0);
					}
				}
			}

			for (Thread t : threads) {
				t.start();
			}
		}
	});
	
	public ThrottledExecutor() {
	}
	
	public void submit(Runnable r) {
		synchronized (this) {
			pendingTasks.add(r);
		}
		scheduler.run();
	}
	
}
