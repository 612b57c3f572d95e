/*
 * Loads shop books for one category (storage type 1). When the metadata request succeeds, it
 * compares metadata with the current issue list and fetches changed book records in batches of 24
 * codes, one at a time. Each batch is merged into issueByCode and given hash codes and sort
 * indexes from metaByCode, then turned into JSON and announced. Once any image downloads finish,
 * the accumulated JSON is written as an encrypted category file. The last batch posts success;
 * cleanup stops downloads, saves what has been gathered and cancels requests.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBookDownloadTask extends MagazineIssuesLoader {
	
	private BaseRequest<List<MagazineIssueInfo>> downloadCall;

	/**
	 * Holds the sortMode argument, not the constructor's prefix, and forms the start of the
	 * category file name.
	 */
	private String prefix;

	private String sourceId;

	private int versionCode;

	private int revision;
	
	private TaskQueue batchDownloader;
	
	/**
	 * subList views of the codes from syncWithServer, taken from the head as each batch completes.
	 */
	private List<List<String>> pendingBatches = new ArrayList<List<String>>();

	public ShopBookDownloadTask(String prefix,LoadResult<List<MagazineIssueInfo>> result,
			BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,AccountApiClient accountApi,
			String sortMode, String sourceId, int versionCode, int revision) {
		super(prefix,result, metaRequest, accountApi);
		this.prefix = sortMode;
		this.sourceId = sourceId;
		this.storageType = 1;
		this.versionCode = versionCode;
		this.revision = revision;
	}

	@Override
	protected void start2() {
		metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
			@Override
			public void onResult(Result<List<MetaMagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					final List<MetaMagazineIssueInfo> metas = result.getData();
					System.out.println("size = " + metas.size());
					if (metas.size() > 0) {
						List<String> bookUpdate = syncWithServer(metas,ShopBookDownloadTask.this.result.getValue());
						if (bookUpdate.size() != 0) {
							splitIntoBatches(bookUpdate);
							fetchShopBooks(pendingBatches.get(0), metas);
						} else {
							Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
									null, "no bookUpdate", false);
							postResult(result1);
						}
					} else {
						Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
								null, "no Data", false);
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
		super.start2();
	}

	@Override
	protected void applyMeta(List<MagazineIssueInfo> data) {
		for (MagazineIssueInfo issue : data) {
			issueByCode.put(issue.getMagazineIssueCode(), issue);
		}
		this.issues = new ArrayList<MagazineIssueInfo>(issueByCode.values());
	}
	
	private void applyMetaUpdates() {
		// Metadata without a matching fetched issue is skipped, and issues fetched earlier are
		// refreshed again on every batch.
		for (MetaMagazineIssueInfo meta : metaByCode.values()) {
			MagazineIssueInfo issue = this.issueByCode.get(meta.getBookCode());
			if(issue != null) {
				issue.setHashCode(meta.getHashCode());
				issue.setSortIndex(meta.getSortIndex());
			}
		}
	}

	private void fetchShopBooks(final List<String> codes,
			final List<MetaMagazineIssueInfo> metas) {
		downloadCall = AppSession.getInstance().getApiClient().getBookInfos(codes);
		downloadCall.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {
			@Override
			public void onResult(Result<List<MagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					List<MagazineIssueInfo> list = result.getData();
					applyMeta(list);
					applyMetaUpdates();
					List<ImageDownloadTask> downloads = collectDownloads(list);
					// Resetting issueJson before appendJson(issues) means the saved marker is
					// rebuilt each batch from all accumulated issues.
					issueJson = new JSONArray();
					appendJson(issues);
					notifyUpdate(issues,ItemList.Action.UpDateResult);
					if (downloads.size() > 0) {
						batchDownloader = new TaskQueue(downloads);
						batchDownloader.setListener(new QueueDoneListener() {
							@Override
							public void onComplete() {
								saveCategoryMarker();
								pendingBatches.remove(codes);
								if (pendingBatches.isEmpty() == false) {
									fetchShopBooks(pendingBatches.get(0), metas);
								} else {
									Result<List<MagazineIssueInfo>> result = new Result<List<MagazineIssueInfo>>(
											null, "request Shopbook finish", true);
									postResult(result);
								}
							}
						});
						batchDownloader.start(context);
					} else {
						// Without images, the next batch starts inside this callback, unlike the
						// queued path, which waits for TaskQueue completion.
						saveCategoryMarker();
						pendingBatches.remove(codes);
						if (pendingBatches.isEmpty() == false) {
							fetchShopBooks(pendingBatches.get(0), metas);
						} else {
							Result<List<MagazineIssueInfo>> result1 = new Result<List<MagazineIssueInfo>>(
									null, "request Shopbook finish", true);
							postResult(result1);
						}
					}
				} else {
					// A failed batch posts its result, and no further batches are fetched.
					postResult(result);
				}
			}

			@Override
			public void onCancelled() {
				
			}
		});
		downloadCall.execute2(context);
	}

	/**
	 * Builds appDir/userId/shopbook/categories one level at a time, since mkdir creates no
	 * parents, then writes the bytes after passing them through AppUtils.encrypt. With prefix new,
	 * sourceId a:b, versionCode 3 and revision 7, the file is newaub37.txt. Returns true only when
	 * both the write and the close succeed.
	 */
	private boolean saveCategoryFile(byte[] bytes) {
		File rootFolder = new File(StorageManager.getPrimaryAppDir(), AppSession
				.getInstance().getStorage().getUserId());
		if (!rootFolder.isDirectory() || !rootFolder.exists()) {
			rootFolder.mkdir();
		}

		File parentFolder = new File(rootFolder, "shopbook");
		if (!parentFolder.isDirectory() || !parentFolder.exists()) {
			parentFolder.mkdir();
		}

		File categoryfolder = new File(parentFolder, "categories");
		if (!categoryfolder.isDirectory() || !categoryfolder.exists()) {
			categoryfolder.mkdir();
		}

		String safeSourceId = sourceId.replace(':', 'u');
		File shopbookMetaFile = new File(categoryfolder, prefix + safeSourceId
				+ versionCode + revision + ".txt");
		
		try {
			FileOutputStream fos = new FileOutputStream(shopbookMetaFile);
			try {
				fos.write(AppUtils.encrypt(bytes, true));
				fos.close();
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Wraps the accumulated issueJson under the key d and saves it as UTF-8; if any of the caught
	 * exceptions occurs before saving, it is printed and nothing is written.
	 */
	private void saveCategoryMarker() {
		JSONObject cat = new JSONObject();
		try {
			cat.put("d", this.issueJson);
			String jsonString = cat.toString();
			byte[] bytes = jsonString.getBytes("UTF-8");
			saveCategoryFile(bytes);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch(ConcurrentModificationException ex) {
			ex.printStackTrace();
		}

	}

	private void splitIntoBatches(List<String> bookCodes) {
		// Same 24-code split as the library task: 50 codes give [0,24), [24,48) and [48,50).
		int total = bookCodes.size();
		int leftovers = total % 24;
		int totalBatches = leftovers != 0 ? 1 : 0;
		totalBatches += total / 24;
		
		int fromIndex = 0;
		for (int i = 0; i < totalBatches; i++) {
			int toIndex = fromIndex + 24;
			if(toIndex > total) {
				toIndex = total;
			}
			pendingBatches.add(bookCodes.subList(fromIndex, toIndex));
			fromIndex = toIndex;
		}
	}

	@Override
	protected void cleanup() {
		// Saving here keeps the category file in step with whatever issueJson holds when the task
		// is stopped mid-download.
		if (batchDownloader != null) {
			batchDownloader.stopAll();
			saveCategoryMarker();
		}
		if (metaRequest.isRequesting()) {
			metaRequest.cancel();
		}
		if (downloadCall != null) {
			downloadCall.cancel();
		}
		super.cleanup();
	}
}
