/*
 * No-argument callback that DownloadQueue and TaskQueue call once their last active task finishes.
 */
package melnevex.lib.request;

public interface QueueDoneListener {
	public void onComplete();
}
