/*
 * Callback with an int, which ParallelDownloader reads as the finished item's slot index.
 */
package melnevex.lib.request;

public interface IndexFinishListener {
	public void onFinished(int index);
}
