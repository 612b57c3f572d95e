package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to cap running threads at three; the scheduler runs its pass just once, at construction.
 */
public class ThrottledExecutor {

	List<Runnable> pendingTasks = new ArrayList<Runnable>();
	List<Thread> runningThreads = new ArrayList<Thread>();

	Thread scheduler = new Thread(new Runnable() {
		public void run() {
			List<Thread> threads = new ArrayList<Thread>();
			// take pending tasks while fewer than three threads are running
			if (runningThreads.size() < 3) {
				int n = pendingTasks.size();
				for (int i = 0; i < n; ++i) {
					if (runningThreads.size() >= 3)
						break;

					Runnable r = pendingTasks.get(0);
					Thread t = new Thread(r);
					runningThreads.add(t);
					threads.add(t);

					// Always take from the head, since each taken task is removed.
					pendingTasks.remove(0);
				}
			}

			for (Thread t : threads) {
				t.start();
			}
		}
	});
	
	public ThrottledExecutor() {
		scheduler.start();
	}
	
	public void submit(Runnable r) {
		pendingTasks.add(r);
	}
	
}
