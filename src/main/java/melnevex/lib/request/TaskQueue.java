/*
 * Starts every ImageDownloadTask at once and calls a QueueDoneListener when the last active task
 * reports finished. start drains the given list into the active list. stopAll cancels pending and
 * active tasks and empties both lists without notifying the listener.
 */
package melnevex.lib.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {

	private List<ImageDownloadTask> pendingTasks = new ArrayList<ImageDownloadTask>();
	private List<ImageDownloadTask> activeTasks = new ArrayList<ImageDownloadTask>();
	private QueueDoneListener listener;
	private Context context;
	
	public TaskQueue(List<ImageDownloadTask> tasks) {
		pendingTasks = tasks;
	}
	
	/**
	 * Exceptions from cancel are swallowed, and the listener is not called.
	 */
	public void stopAll() {
		try {
			int n = pendingTasks.size();
			for (int i = 0; i < n; ++i) {
				ImageDownloadTask task = pendingTasks.remove(0);
				task.cancel();
			}
			pendingTasks.clear();
			for (ImageDownloadTask task : activeTasks) {
				if (task != null) {
					task.cancel();
				}
			}
			activeTasks.clear();
		} catch (Exception e) {
			
		}
	}
	
	public void start(Context context) {
		int n = pendingTasks.size();
		for (int i = 0; i < n; ++i) {
			ImageDownloadTask task = pendingTasks.remove(0);
			task.setListener(finishCallback);
			task.execute2(context);
			activeTasks.add(task);
		}
	}
	
	public void setListener(QueueDoneListener listener) {
		this.listener = listener;
	}
	
	private TaskFinishListener finishCallback = new TaskFinishListener() {
		@Override
		public void onItemFinished(ImageDownloadTask task) {
			// Completion is detected when the active list holds exactly one task, so an empty
			// start list never fires the listener.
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
	
}
