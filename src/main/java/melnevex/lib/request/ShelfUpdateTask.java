/*
 * Fills the shelf's local database from the server, one page of book codes at a time. Each page is
 * requested with getBookInfos and gets meta through applyMeta and applyMetadata. Its images are
 * downloaded, and it is saved through OrmDatabaseManager before the next page is requested. An
 * empty meta reply instead hands the current issues to deleteFromServer and saves an empty list.
 * pages, pageIndex and pageCount carry state between callbacks, and cleanup stops
 * currentDownloader and pendingRequest.
 */
package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

/**
 * <p>
 * used to synchronize bookshelf with server
 * 1.compare magazine meta data in bookshelf and server to get the book codes to update
 * 2.split them into several pages (24 book codes per page)
 * 3.use bookcode to request bookinfo
 * 3.1 add hashcode and sort index to book info
 * 3.2 collect image downloads
 * 3.3 send info result to visual list for display
 * 4.start downloading queue for the page
 * 5.save to database, then go back to step 3 with the next page
 * </p>
 *
 */
public class ShelfUpdateTask extends MagazineIssuesLoader {


	private String shelfCode2;
	private String token;

	private TaskQueue currentDownloader;

	private List<List<String>> pages = new ArrayList<>();
	private int pageCount;
	private int pageIndex;
	private BaseRequest<List<MagazineIssueInfo>> pendingRequest;

	private int minPage;
	private int maxPage;


	public ShelfUpdateTask(String shelfCode,
						   LoadResult<List<MagazineIssueInfo>> result,
						   BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,
						   AccountApiClient accountApi,
						   String shelfCode2, String token,
						   int min, int max) {
		super(shelfCode, result, metaRequest, accountApi);
		this.shelfCode2 = shelfCode2;
		this.token = token;
		// storageType 1, where the library and back-issue tasks set 0.
		this.storageType = 1;
		this.minPage = min;
		this.maxPage = max;
	}

	@Override
	protected void start2() {
		metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
			@Override
			public void onResult(final Result<List<MetaMagazineIssueInfo>> res) {
				if (res.isSuccess()) {
					final List<MetaMagazineIssueInfo> metas = res.getData();
					Result result;
					System.out.println("size = " + metas.size());
					if (metas.size() > 0) {
						List<String> bookUpdate = syncWithServer(metas, ShelfUpdateTask.this.result.getValue());
						if (bookUpdate.size() != 0) {
							splitIntoPages(bookUpdate);
							// Only the first page is requested here; later ones start from each
							// page's completion.
							fetchPage(pages.get(0), metas);
						} else {
							result = new Result(null, "no bookUpdate", false);
							postResult(result);
						}

					} else {
						// With no server metas, the current issues go to deleteFromServer with
						// flag 1 and an empty list is saved before the unfinished "no Data"
						// result.
						new OrmDatabaseManager(context, shelfCode).deleteFromServer(ShelfUpdateTask.this.result.getValue(), 1);
						saveIssues(new ArrayList<MagazineIssueInfo>());
						result = new Result(null, "no Data", false);
						postResult(result);
					}
				} else {
					Result result = new Result(null, res.getMessage(), false);
					postResult(result);
				}

			}

			@Override
			public void onCancelled() {

			}
		});
		super.start2();
	}


	/**
	 * Reports pageIndex of pageCount with an integer percentage: page 2 of 5 gives 2*100/5 = 40.
	 * pageIndex starts at 0 and is never reset here.
	 */
	private void updateProgress(int progress) {
		reportProgress(progress, pageCount);
		reportPercent(progress * 100 / pageCount);
	}

	/**
	 * Copies hash code and sort index from every meta in metaByCode onto the issueByCode entry
	 * with the same book code, skipping metas with no such issue; it covers all held issues, not
	 * only the current page.
	 */
	private void applyMetadata() {
		for (MetaMagazineIssueInfo meta : metaByCode.values()) {
			MagazineIssueInfo issue = issueByCode.get(meta.getBookCode());
			if (issue != null) {
				issue.setHashCode(meta.getHashCode());
				issue.setSortIndex(meta.getSortIndex());
			}
		}
	}

	private void fetchPage(final List<String> codes, final List<MetaMagazineIssueInfo> metas) {
		pageIndex++;
		updateProgress(pageIndex);
		pendingRequest = AppSession.getInstance().getApiClient().getBookInfos(codes);
		pendingRequest.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {
			@Override
			public void onResult(final Result<List<MagazineIssueInfo>> res) {
				if (res.isSuccess()) {
					final List<MagazineIssueInfo> issues = res.getData();
					applyMeta(issues);
					applyMetadata();
					List<ImageDownloadTask> tasks = collectDownloads(issues);
					notifyUpdate(issues, ItemList.Action.UpDateResult);
					if (tasks.size() > 0) {
						currentDownloader = new TaskQueue(tasks);
						currentDownloader.setListener(new QueueDoneListener() {
							@Override
							public void onComplete() {
								saveIssues(issues);
								// Removes the head page, which equals codes, so the next call
								// takes the following page.
								pages.remove(codes);
								if (!pages.isEmpty()) {
									fetchPage(pages.get(0), metas);
								} else {
									Result result = new Result(null, "request Shopbook finish", true);
									postResult(result);
								}
							}
						});
						currentDownloader.start(context);
					} else {
						// Without downloads, saving and advancing are queued through postRunnable
						// instead of running inside this callback.
						postRunnable(new Runnable() {
							@Override
							public void run() {
								saveIssues(issues);
								pages.remove(codes);
								if (!pages.isEmpty()) {
									fetchPage(pages.get(0), metas);
								} else {
									Result result = new Result(null, "shelf book finish", true);
									postResult(result);
								}
							}
						});

					}
				} else {
					// A failed page stops the chain and is posted as is.
					postResult(res);
				}
			}

			@Override
			public void onCancelled() {

			}
		});
		pendingRequest.execute2(context);
	}


	/**
	 * Each call opens a new OrmDatabaseManager for the shelf and writes the list with flag 1.
	 */
	private void saveIssues(List<MagazineIssueInfo> issues) {
		OrmDatabaseManager manager = new OrmDatabaseManager(context, shelfCode);
		manager.updateMultiMagazine(issues, 1);
	}


	/**
	 * Ceiling split into 24-code subList views, e.g. 49 codes give [0,24), [24,48), [48,49); sets
	 * pageCount but not pageIndex.
	 */
	private void splitIntoPages(List<String> bookUpdate) {
		int count = bookUpdate.size();
		boolean hasMod = count % 24 != 0;
		int pageAmount = count / 24;
		if (hasMod) {
			pageAmount++;
		}
		pageCount = pageAmount;
		int start = 0;
		for (int i = 0; i < pageAmount; i++) {
			int end = start + 24;
			if (end > count) {
				end = count;
			}
			pages.add(bookUpdate.subList(start, end));
			start = end;
		}
	}

	/**
	 * Stops downloads, cancels the meta request only while it runs, cancels the page request, then
	 * runs the base cleanup.
	 */
	@Override
	protected void cleanup() {
		if (currentDownloader != null) {
			currentDownloader.stopAll();
		}
		if (metaRequest.isRequesting()) {
			metaRequest.cancel();
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		super.cleanup();
	}
}
