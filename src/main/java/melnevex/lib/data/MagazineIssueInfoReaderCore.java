/*
 * Tracks download progress for one library item's cover and content. Each notification calls
 * onSelectIndex on the registered RetryListener watchers with the stored list position, so
 * setCurrentLibraryItemPos should be set before updates arrive. Cover progress is kept as a raw
 * amount against a maximum and turned into a percent on demand. Content progress is stored
 * directly as a percent and capped at 99. clearProgressDownloadListener asks each watcher to retry
 * and then drops them all.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.listener.RetryListener;

public abstract class MagazineIssueInfoReaderCore {

	private int mMaxCoverData;

	private int mCurrentCoverData;

	private int mCurrentLibraryItemPos;

	private List<RetryListener> mListWatcherCoverListener = new ArrayList<RetryListener>();

	private boolean isDownloadedCover;

	private boolean isDownloadedContent;

	private int mCurrentContentData;

	private int mMaxContentData;

	private boolean isCoverLoaded;

	private boolean isConentLoaded;

	public MagazineIssueInfoReaderCore() {

	}

	public boolean isDownloadedCover() {
		return isDownloadedCover;
	}

	public boolean isDownloadedContent() {
		return isDownloadedContent;
	}

	/**
	 * Notifies from a copy of the list, so a watcher that registers or unregisters during
	 * onSelectIndex does not disturb the loop.
	 */
	public void setCurrentCoverSize(int currSize) {
		mCurrentCoverData = currSize;
		List<RetryListener> listWatcher = new ArrayList<RetryListener>();
		listWatcher.addAll(mListWatcherCoverListener);

		for (RetryListener downloadListener : listWatcher) {
			downloadListener.onSelectIndex(mCurrentLibraryItemPos);
		}
		listWatcher.clear();
	}

	/**
	 * Unlike setIsDownloadedContent, this does not notify the watchers.
	 */
	public void setIsDownloadedCover(boolean isFinished) {
		isDownloadedCover = isFinished;
	}

	public void setIsDownloadedContent(boolean isFinished) {
		isDownloadedContent = isFinished;

		// Iterates over a copy so a listener that unregisters during this callback does not
		// break the loop.
		for (RetryListener downloadListener : new ArrayList<RetryListener>(mListWatcherCoverListener)) {
			downloadListener.onSelectIndex(mCurrentLibraryItemPos);
		}
	}

	public void setCurrentLibraryItemPos(int pos) {
		mCurrentLibraryItemPos = pos;
	}

	public int getCurrentLibraryItemPos() {
		return mCurrentLibraryItemPos;
	}

	public int getCurrentCoverSize() {
		return mCurrentCoverData;
	}

	public int getMaxCoverSize() {
		return mMaxCoverData;
	}

	public void setMaxCoverSize(int maxSize) {
		mMaxCoverData = maxSize;
	}

	/**
	 * Values of 100 or more are stored as 99, so this method never reports 100. For example, 100
	 * and 150 both store 99, while values below 100, negatives included, are kept as given.
	 * Completion is signalled separately through setIsDownloadedContent.
	 */
	public void setCurrentContentSize(int value) {
		if (value < 100)
			mCurrentContentData = value;
		else
			mCurrentContentData = 99;

		// Iterates the live list rather than a copy, so a watcher must not register or unregister
		// from inside this callback.
		for (RetryListener downloadListener : mListWatcherCoverListener) {
			downloadListener.onSelectIndex(mCurrentLibraryItemPos);
		}
	}

	public void setMaxContentSize(int maxSize) {
		mMaxContentData = maxSize;
	}

	/**
	 * Returns 0 while the maximum is zero, which avoids a division by zero. Otherwise the result
	 * is truncated: 150 of 400 gives 0.375 times 100, which is 37.5, returned as 37.
	 */
	public int getCurrentCoverPercent() {
		if (mMaxCoverData == 0)
			return 0;

		return (int) (mCurrentCoverData / (double) mMaxCoverData * 100);
	}

	public int getCurrentContentPercent() {
		return mCurrentContentData;
	}

	/**
	 * Skips a listener that is already registered (compared with equals), so each watcher gets one
	 * callback per update.
	 */
	public void setProgressDownloadCoverListener(RetryListener retryListener) {
		if (mListWatcherCoverListener.contains(retryListener))
			return;

		mListWatcherCoverListener.add(retryListener);
	}

	public void removeProgressDownloadCoverListener(RetryListener retryListener) {
		mListWatcherCoverListener.remove(retryListener);
	}

	/**
	 * Calls onRetry on a copy so watchers may remove themselves meanwhile, then empties the list.
	 * Later updates reach no one until watchers register again.
	 */
	public void clearProgressDownloadListener() {
		for (RetryListener downloadListener : new ArrayList<RetryListener>(mListWatcherCoverListener)) {
			downloadListener.onRetry();
		}
		mListWatcherCoverListener.clear();
	}
}
