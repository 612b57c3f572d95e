/*
 * Refreshes the library shelf (storage type 0). When the metadata request succeeds, it compares
 * server metadata with the current issue list and announces pending items as deleted. It then
 * fetches the changed issue records in batches of 24 codes, one batch at a time. Each batch waits
 * for its images through a TaskQueue, is saved to the database, then starts the next; the last
 * batch posts a success result. The batches list and currentRequest are shared across callbacks,
 * and cleanup empties and cancels them.
 */
package melnevex.lib.request;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

public class LibraryDownloadTask extends MagazineIssuesLoader {
	
	private TaskQueue batchDownloader;
	
	private BaseRequest<List<MagazineIssueInfo>> currentRequest;
	
	private int doneBatches;
	
	private int totalBatches;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the task; it is used
	 * to defer callback setup and batch continuation onto that thread.
	 */
	private Handler handler3 = new Handler();
	
	/**
	 * Each entry is a subList view of the code list from syncWithServer, so that list must not be
	 * structurally changed while batches remain.
	 */
	private List<List<String>> batches = new ArrayList<List<String>>();
	
	public LibraryDownloadTask(String prefix,
			LoadResult<List<MagazineIssueInfo>> result,
			BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,
			AccountApiClient accountApi) {
		
		super(prefix, result, metaRequest,accountApi);
		
		this.storageType = 0;
	}
	
	@Override
	protected void start2() {
		
		// The metadata callback is installed through handler3 rather than inline, so it is set on
		// handler3's thread in a later message-loop turn.
		handler3.post(new Runnable() {
			@Override
			public void run() {
				
				metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
					@Override
					public void onResult(Result<List<MetaMagazineIssueInfo>> result) {
						if (result.isSuccess()) {
							final List<MetaMagazineIssueInfo> metas = result.getData();
							System.out.println("metasize = " + metas.size());
							if (metas.size() > 0) {
								// The returned codes drive the batch fetches below; the
								// pending-delete notification goes out before any batch starts.
								List<String> bookUpdate = syncWithServer(metas,LibraryDownloadTask.this.result.getValue());
								
								notifyUpdate(downloadPlanner.getPending(), ItemList.Action.Delete);
								
								if (bookUpdate.size() != 0) {
									splitIntoBatches(bookUpdate);
									fetchLibraryBatch(batches.get(0));
								} else {
									Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
											null, "no update", false);
									postResult(result1);
								}
							} else {
								// An empty metadata list clears the shelf: stored issues are
								// removed from the database, an empty list is saved, and a failure
								// result reports no meta.
								new OrmDatabaseManager(context,shelfCode).
									deleteFromServer(LibraryDownloadTask.this.result.getValue(), 0);
								
								saveMagazines(new ArrayList<MagazineIssueInfo>());
								
								Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
										null, "no meta", false);
								postResult(result1);
							}
						} else {
							Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
									null, result.getMessage(), false);
							postResult(result1);
						}
					}
					
					@Override
					public void onCancelled() {
						
					}
				});
			}
		});
		super.start2();
	}
	
	/**
	 * The percent uses integer division before the double cast, so batch 1 of 3 reports 100 / 3 =
	 * 33.0, not 33.33.
	 */
	private void updateProgress(int doneBatches) {
		this.reportProgress(doneBatches, totalBatches);
		this.reportPercent((double)(doneBatches * 100 / totalBatches));
	}

	/**
	 * With 50 codes, 50 % 24 = 2 leftovers adds one batch to 50 / 24 = 2 full ones, giving ranges
	 * [0,24), [24,48) and [48,50). doneBatches is reset for the new run.
	 */
	private void splitIntoBatches(List<String> bookCodes) {
		
		int total = bookCodes.size();
		int leftovers = total % 24;
		int totalBatches = leftovers != 0 ? 1 : 0;
		totalBatches += total / 24;
		
		this.totalBatches = totalBatches;
		this.doneBatches = 0;
		
		int fromIndex = 0;
		for (int i = 0; i < totalBatches; i++) {
			int toIndex = fromIndex + 24;
			if (toIndex > total) {
				toIndex = total;
			}
			batches.add((bookCodes.subList(fromIndex, toIndex)));
			fromIndex = toIndex;
		}
	}
	
	private void fetchLibraryBatch(final List<String> codes) {
		
		// Counting happens before the request, so progress reaches 100 percent when the last batch
		// starts, not when it finishes.
		doneBatches++;
		updateProgress(doneBatches);
		
		currentRequest = AppSession.getInstance().getApiClient().getMagazineIssueInfos(codes);
		currentRequest.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {
			@Override
			public void onResult(Result<List<MagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					final List<MagazineIssueInfo> list = result.getData();
					applyMeta(list);
					List<ImageDownloadTask> downloads = collectDownloads(list);
					notifyUpdate(list,ItemList.Action.UpDateResult);
					if (downloads.size() > 0) {
						batchDownloader = new TaskQueue(downloads);
						batchDownloader.setListener(new QueueDoneListener() {
							@Override
							public void onComplete() {
								saveMagazines(list);
								// codes was batches.get(0), and remove(Object) drops the first
								// equal list, so this removes the head batch before the next one
								// is fetched.
								batches.remove(codes);
								if (batches.isEmpty() == false) {
									fetchLibraryBatch(batches.get(0));
								} else {
									Result<List<MagazineIssueInfo>> result = new Result<List<MagazineIssueInfo>>(
											null, "library request finished", true);
									postResult(result);
								}
							}
						});
						batchDownloader.start(context);
					} else {
						// With no images to wait for, the continuation is still posted through
						// handler3 instead of recursing inside this callback.
						handler3.post(new Runnable() {
							@Override
							public void run() {
								saveMagazines(list);
								batches.remove(codes);
								if (batches.isEmpty() == false) {
									fetchLibraryBatch(batches.get(0));
								} else {
									Result<List<MagazineIssueInfo>> result = new Result<List<MagazineIssueInfo>>(
											null, "library request finished", true);
									postResult(result);
								}
							}
						});
					}
				} else {
					// A failed batch posts its result, and no later batch is fetched; the
					// remaining entries stay in batches until cleanup clears them.
					postResult(result);
				}
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
		currentRequest.execute2(context);
	}
	
	private void saveMagazines(final List<MagazineIssueInfo> magazines) {
		OrmDatabaseManager databaseManager = new OrmDatabaseManager(context, shelfCode);
		databaseManager.updateMultiMagazine(magazines, 0);
	}

	@Override
	protected void cleanup() {
		// Empties the queue, stops image downloads, and cancels the metadata request and the
		// current batch request before the base class cleans up.
		batches.clear();
		if (batchDownloader!= null) {
			batchDownloader.stopAll();
		}
		if (metaRequest.isRequesting()) {
			metaRequest.cancel();
		}
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
		super.cleanup();
	}

	@Override
	protected void onFinished() {
		// Dropping the finished batch request means a later cleanup will not try to cancel it.
		currentRequest = null;
		super.onFinished();
	}
}
