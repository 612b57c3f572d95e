/*
 * TaskQueue implements this to drop each finished ImageDownloadTask from its active list.
 */
package melnevex.lib.request;

public interface TaskFinishListener {
	public void onItemFinished(ImageDownloadTask finishingRequest);
}
