/*
 * Feeds FileListDownloader items through reusable slots, refills a slot as soon as its item
 * reports back, and tells a QueueListener once nothing is pending or active. Starting and
 * refilling are posted to a Handler bound to the thread that built the object. Each item reports
 * with its slot index so the callback can find it in slots. stop cancels the active items, drops
 * the pending ones and clears the listener.
 */
package melnevex.lib.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParallelDownloader {
	
	/**
	 * This is the caller's own list; start2, the finish callback, prioritize and stop all change
	 * it in place.
	 */
	private List<FileListDownloader> pendingItems;
	private List<FileListDownloader> activeItems = new ArrayList<FileListDownloader>();
	private FileListDownloader[] slots = new FileListDownloader[3];
	private QueueListener listener;
	private Handler handler = new Handler();
	private boolean succeeded = true;
	private Runnable startTask;
	private Context context;

	public boolean isSucceeded() {
		return succeeded;
	}

	public ParallelDownloader(List<FileListDownloader> pendingItems) {
		this.pendingItems = pendingItems;
		Log.d("LYu.Download", "prepare queue " + pendingItems.size());
	}
	
	private void start2() {
		// At most one item starts here, so an empty list starts nothing and onQueueEmpty is never
		// called.
		int downloaderCount = Math.min(1, pendingItems.size());
		for (int i = 0; i < downloaderCount; ++i) {
			Log.d("LYu.Download", "start [" + i + "]");
			FileListDownloader item = pendingItems.remove(0);
			slots[i] = item;
			activeItems.add(item);
			
			item.setListener(finishCallback, i);			
			item.execute2(context);
		}
	}

	private IndexFinishListener finishCallback = new IndexFinishListener() {

		@Override
		public synchronized void onFinished(final int index) {
			Log.d("LYu.Download", "on finish Main [ " + index + " ]");
			if (!running)
				return;
			FileListDownloader source = slots[index];
			if (!source.isAllDownloaded()) {
				succeeded = false;
			}
			
			if (!running)
				return;
			activeItems.remove(source);
			if (pendingItems.size() == 0 && activeItems.size() == 0) {
				listener.onQueueEmpty();
			} else {
				if (pendingItems.size() > 0) {
					final FileListDownloader next = pendingItems.remove(0);
					slots[index] = next;
					activeItems.add(next);
					next.setListener(finishCallback, index);
					handler.post(new Runnable() {
						public void run() {
							// A request already marked succeeded resumes its queue rather than starting
							// again.
							if (next.isSucceeded())
								next.resumeQueue();
							else
								next.execute2(context);
						}
					});
				}					
			}
		}
	};
	private boolean running;
	
	public int getQueueSize() {
		return pendingItems.size();
	}

	public void start(Context context) {
		this.context = context;
		running = true;
		startTask = new Runnable() {
			public void run() {
				start2();				
			}
		};
		handler.post(startTask);
	}

	public void stop() {
		Log.d("LYu.Stop.Request", "QfileReuest");
		running = false;
		pendingItems.clear();
		for (FileListDownloader pdr : activeItems) {
			pdr.cancel();
		}
		activeItems.clear();
		handler.removeCallbacks(startTask);
		
		listener = null;
	}

	public void setListener(QueueListener listener) {
		this.listener = listener;
	}

	/**
	 * For each index, the first matching item at position 1 or later is swapped to the head, so
	 * the last index that matches wins. Example: with pending [A,B,C] and indexes for C then B, C
	 * swaps in to give [C,B,A], then B gives [B,C,A].
	 */
	public void prioritize(List<Integer> startIndexes) {
		int n = startIndexes.size();
		int m = pendingItems.size();
		for (int k = 0; k < n; ++k) {
			int index = startIndexes.get(k);
		m_loop:
			for (int j = 1; j < m; ++j) {
				if (pendingItems.get(j).matchesIndex(index)) {
					Collections.swap(pendingItems, 0, j);
					break m_loop;
				}
			}
		}
	}

}
