/*
 * ParallelDownloader calls onQueueEmpty when no pending or active downloader remains.
 */
package melnevex.lib.request;

public interface QueueListener {
	public void onQueueEmpty();
}
