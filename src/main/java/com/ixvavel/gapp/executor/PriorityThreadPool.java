/*
 * Runs submitted work on a thread pool whose work queue is built with a comparator that orders
 * tasks by priority, where priority 5 is the default and higher numbers sort first. Every submit
 * path wraps the work in a PriorityFutureTask carrying a priority and a task name, and hands it to
 * execute, which places it in that queue. Workers share one lock and condition through which pause
 * and resume gate each task just before it runs. setPriority and changePriority reorder tasks that
 * are still waiting by taking them out of the queue and offering them back with a new priority.
 */
package com.ixvavel.gapp.executor;

import com.ixvavel.gapp.download.SectionDownloader;

import java.util.Comparator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements priority based dequeueing on a thread pool
 * Tasks added with these methods will be enqueued in priority order
 * {@link #submit(Runnable)} 
 * {@link #submit(Runnable, Object)}
 * {@link #submit(Callable)}
 *
 * If tasks are required to grab the same mutex, then tasks with lower priority
 * might obstruct those with higher priority 
 */
public class PriorityThreadPool extends ThreadPoolExecutor implements PriorityExecutor {
	
	/**
	 * Default rejection policy
	 * Throws a RejectedExecutionException.
	 */
	private final static RejectedExecutionHandler rejectionHandler = 
			new ThreadPoolExecutor.AbortPolicy();
	
	/**
	 * Guarded by lock; while true, each worker waits in beforeExecute before starting its next
	 * task, but tasks already running keep going.
	 */
	private boolean paused = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition unpaused = lock.newCondition();
	/**
	 * The pool's own work queue, held as a deque so both ends can be peeked for the highest and
	 * lowest priority.
	 */
	final private BlockingDeque<Runnable> queue;
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		lock.lock();
		// The loop re-checks the flag after every wakeup, so a spurious signal cannot start a task
		// while still paused. On interruption the thread's interrupt flag is set again and the
		// task proceeds.
		try {
	         while (paused) unpaused.await();
	    } catch(InterruptedException ie) {
	         t.interrupt();
	    } finally {
	         lock.unlock();
	    }
	}
	
	public void pause() {
        lock.lock();
        try {
             paused = true;
        } finally {
             lock.unlock();
        }
   }
	
   public void resume() {
        lock.lock();
        try {
             paused = false;
             // Wakes every worker blocked in beforeExecute, not just one.
             unpaused.signalAll();
        } finally {
             lock.unlock();
        }
   }
   
   public boolean isPaused() {
       return paused;
	}
   
	public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		
		super(corePoolSize, 
	          maximumPoolSize, 
	          keepAliveTime,
	          unit,
	          new PriorityTaskQueue(corePoolSize, new PriorityComparator()),
	          threadFactory,
	          handler);
		// The cast holds because the queue passed to super is the PriorityTaskQueue built in this
		// constructor.
		queue = (BlockingDeque<Runnable>)super.getQueue(); 
	}

	public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) {
		this(corePoolSize,
				maximumPoolSize,
				keepAliveTime,
				unit,
				Executors.defaultThreadFactory(),
				rejectionHandler);
	}
	
	public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
		this(corePoolSize,
				maximumPoolSize,
				keepAliveTime,
				unit,
				threadFactory,
				rejectionHandler);
	}
	
	public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, RejectedExecutionHandler handler) {
		this(corePoolSize, 
		     maximumPoolSize, 
		     keepAliveTime,
		     unit,
		     Executors.defaultThreadFactory(),
			 handler);
	}
	
	@Override
	public Future<?> submit(Runnable task) {
		// Runnables submitted without a priority get the default of 5.
		return submit(task, Integer.valueOf(5));
	}
	
	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return submitWithPriority(task, 
				                  result, 
				                  5,
				                  getTaskName(task));
	}

	/**
	 * Tasks submitted this way are given default priority
	 */
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return submitWithPriority(task, 
								  5, 
								  "anonymous");
	}
	
	@Override
	public Future<?> submitWithPriority(Runnable task, 
			int priority, 
			String taskName) {
		
		// Rejects null before wrapping, so no task object is built for it.
		if (task == null) throw new NullPointerException();
		RunnableFuture<Object> ftask = 
				newPriorityTask(task, null, priority, taskName);
		execute(ftask);
		return ftask;
	}

	@Override
	public <T>Future<T> submitWithPriority(Runnable task, 
			T result, 
			int priority, 
			String taskName) {
		
		if (task == null) throw new NullPointerException();
		RunnableFuture<T> ftask = 
				newPriorityTask(task, result, priority, taskName);
		execute(ftask);
		return ftask;
	}

	@Override
	public <T> Future<T> submitWithPriority(Callable<T> task, 
			int priority, 
			String taskName) {
		
		if (task == null) throw new NullPointerException();
		RunnableFuture<T> ftask = newPriorityTask(task, priority, taskName);
		execute(ftask);
		return ftask;
	}
	
	protected <T> RunnableFuture<T> newPriorityTask(Runnable runnable, 
			T value, 
			int priority,
			String taskName) {
		
		return new PriorityFutureTask<T>(runnable, value, priority, taskName);
	}
	
	protected <T> RunnableFuture<T> newPriorityTask(Callable<T> callable, 
			int priority, 
			String taskName) {
		
		return new PriorityFutureTask<T>(callable, priority, taskName);
	}

	/**
	 * Get the lowest priority in the queue
	 * @exclude
	 */
	@Override
	public int getLowestPriority() {
		PriorityFutureTask lowest = (PriorityFutureTask)queue.peekLast();
		// An empty queue gives Integer.MIN_VALUE, which compares lower than any real priority.
		return (lowest != null) ? lowest.getPriority() : Integer.MIN_VALUE;
	}
	
	/**
	 * Get the highest priority in the queue
	 * @exclude
	 */
	@Override
	public int getHighestPriority() {
		PriorityFutureTask highest = (PriorityFutureTask)queue.peekFirst();
		return (highest != null) ? highest.getPriority() : Integer.MAX_VALUE;
	}
	
	/**
	 * Sets the priority for the named task
	 */
	@Override
	public <T> void setPriority(String taskName, int priority) {
		// Accepts only priorities 1 to 10 inclusive.
		if (priority < 1 || priority > 10) {
			throw new IllegalArgumentException("Invalid fto priority values");
		}
		
		//if the task is still enqueued, move it to the new slot
		BlockingDeque<Runnable> queue = this.queue;
		// Iterates over a snapshot, so removing and re-offering tasks does not disturb the loop.
		// Every queued task with a matching name is moved, not just the first.
		for (PriorityFutureTask task: 
			queue.toArray(new PriorityFutureTask[0])) {
			
			// remove fails if a worker has already taken the task, so only tasks still waiting are
			// reprioritised.
			if (task.getTaskName().equals(taskName) && queue.remove(task)) {
				task.setPriority(priority);
				// Re-offering lets the queue place the task according to its new priority.
				queue.offer(task);
			}
		}
	}
	
	private String getTaskName(Runnable task) {
		// A SectionDownloader is named by its content id; any other runnable is named "anonymous",
		// like every Callable.
		return 	(task instanceof SectionDownloader) ?
				((SectionDownloader)task).getContentId() : "anonymous";
	}

	/**
	 * Helper comparator
	 */
	@SuppressWarnings("rawtypes")
	private static class PriorityComparator<T extends PriorityFutureTask> 
	implements Comparator {
		
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Object o1, Object o2) {
			// Raw Object arguments are cast to PriorityFutureTask, so the queue must hold only
			// such tasks.
			return compareTasks((T)o1, (T)o2);
		}
		
		/**
		 * For example, task1 at 3 and task2 at 7 gives 7 - 3 = 4, positive, so task1 sorts after
		 * task2.
		 */
		public int compareTasks(T task1, T task2) {
			//queue those with higher priority first
			return task2.getPriority() - task1.getPriority();
		}
	}
	
	/**
	 * @exclude
	 */
	@Override
	public void changePriority(int oldPriority, int newPriority) {
		// Both values must lie in 1 to 10 and differ.
		if (oldPriority < 1 || oldPriority > 10
				|| newPriority < 1 
				|| newPriority > 10
				|| oldPriority == newPriority) {
			throw new IllegalArgumentException("Invalid from/to priority values");
		}
		
		BlockingDeque<Runnable> queue = this.queue;
		final PriorityFutureTask[] tasks = 
				queue.toArray(new PriorityFutureTask[0]);
		
		//if the task is still enqueued, move it to the new slot
		for (PriorityFutureTask task: tasks) {
			// Moves every waiting task at oldPriority, leaving tasks already taken by workers
			// unchanged.
			if (task.getPriority() == oldPriority && queue.remove(task)) {
				task.setPriority(newPriority);
				queue.offer(task);
			}
		}
	}
}
