/*
 * Runs a batch of FileDownloadTask objects at the same time and calls a QueueDoneListener when the
 * last active one finishes. start moves every pending task into the active list and executes it
 * with the shared finish callback. stop cancels everything and parks the tasks, and resume runs
 * them again with the context saved by start, so start must come before resume. The success flag
 * only ever goes from true to false.
 */
package melnevex.lib.request;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
	
	private List<FileDownloadTask> pendingTasks = new ArrayList<FileDownloadTask>();
	private List<FileDownloadTask> activeTasks = new ArrayList<FileDownloadTask>();
	private List<FileDownloadTask> stoppedTasks = new ArrayList<FileDownloadTask>();
	private QueueDoneListener listener;
	private QueueDoneListener stoppedListener;
	private boolean succeeded = true;

	public boolean isSucceeded() {
		return succeeded;
	}
	
	interface FinishCallback {
		public void onFinished(FileDownloadTask task);
	}
	
	/**
	 * Failure is recorded before the running check, so tasks that finish after stop still clear
	 * the success flag. Completion fires only when the finishing task is the last entry in the
	 * active list.
	 */
	private FinishCallback finishCallback = new FinishCallback() {
		@Override
		public synchronized void onFinished(FileDownloadTask task) {
			if (!task.isSuccess())
				succeeded = false;
			if (!running)
				return;
			if (activeTasks.size() == 1) {
				activeTasks.remove(task);
				pendingTasks.clear();
				activeTasks.clear();
				if (listener != null) {
					listener.onComplete();
				}
			} else {
				activeTasks.remove(task);
			}
		};
	};
	private boolean running;
	private Context context;
	
	/**
	 * The caller's list is kept as the same object and is emptied by start.
	 */
	public DownloadQueue(List<FileDownloadTask> tasks) {
		this.pendingTasks = tasks;
	}
	
	public void stop() {
		running = false;
		Log.d("LYu.Stop.Request", "QfileDownload");
		int n = pendingTasks.size();
		for (int i = 0; i < n; ++i) {
			FileDownloadTask task = pendingTasks.remove(0);
			task.cancel();
			stoppedTasks.add(task);
		}
		pendingTasks.clear();
		
		// Each active task is replaced by the value its copy() returns, and resume executes that
		// value instead of the cancelled task.
		n = activeTasks.size();
		for (int i = 0; i < n; ++i) {
			FileDownloadTask task = activeTasks.remove(0);
			task.cancel();
			stoppedTasks.add(task.copy());
		}
		
		// Dropped so a task finishing after stop cannot report completion; kept aside for resume.
		stoppedListener = listener;
		listener = null;
		
		FileDownloadTask.shutdownAll();
	}
	
	public void start(Context context) {
		running = true;
		this.context = context;
		int n = pendingTasks.size();
		for (int i = 0; i < n; ++i) {
			FileDownloadTask task = pendingTasks.remove(0);
			task.setCallback(finishCallback);
			activeTasks.add(task);
			task.execute2(context);
		}
	}
	
	public void resume() {
		running = true;
		if (listener == null)
			listener = stoppedListener;
		// Runs whatever stop parked; if start was never called, the saved context is null.
		pendingTasks = new ArrayList<FileDownloadTask>(stoppedTasks);
		int n = pendingTasks.size();
		for (int i = 0; i < n; ++i) {
			FileDownloadTask task = pendingTasks.remove(0);
			task.setCallback(finishCallback);
			activeTasks.add(task);
			task.execute2(context);
		}
	}
	
	public void setListener(QueueDoneListener listener) {
		this.listener = listener;
	}
	
}
