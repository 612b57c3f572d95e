/*
 * Loads a page of issues through a chain of callbacks. The metadata request built in the
 * constructor yields book codes, loadIssues fetches the full issue records for those codes, and
 * buildCoverDownloads queues cover downloads in a TaskQueue for issues whose cover file is not yet
 * on disk. saveCover encrypts and writes each downloaded cover. Each stage starts only from the
 * previous stage's successful callback.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

public class MagazineIssueLoader extends BaseRequest<List<MagazineIssueInfo>> {

	private AccountApiClient api;
	private BaseRequest<List<MetaMagazineIssueInfo>> metaRequest;

	private String collectionCode;
	private TaskQueue shopLoader;


	public MagazineIssueLoader(AccountApiClient api, String collectionCode, String collectionName, int pageNumber) {
		this.api = api;
		this.collectionCode = collectionCode;

		// The metadata request is built once here, so its arguments are fixed when the loader is
		// created; start2 only attaches a callback and runs it.
		metaRequest = api.getMetaBookInfos(this.collectionCode, collectionName, pageNumber, 24);
	}

	@Override
	protected void start2() {
		metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {

			public void onResult(Result<List<MetaMagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					List<MetaMagazineIssueInfo> metasbook = result.getData();
					List<String> bookCodes = new ArrayList<String>();
					for (MetaMagazineIssueInfo tem_item : metasbook) {
						bookCodes.add(tem_item.getBookCode());
					}
					// An empty metadata list ends the loader with a failed "no data" result
					// instead of requesting issues for zero codes.
					if (bookCodes.size() > 0) {
						loadIssues(bookCodes);

					} else {
						Result<List<MagazineIssueInfo>> result_issue = new Result<List<MagazineIssueInfo>>(null, "no data", false);
						postResult(result_issue);
					}
				} else {
					Result<List<MagazineIssueInfo>> result_issue = new Result<List<MagazineIssueInfo>>(null, result.getMessage(), false);
					postResult(result_issue);
				}
			}

			@Override
			public void onCancelled() {
			}

		});
		metaRequest.execute2(context);

	}

	private void loadIssues(List<String> bookCodes) {
		// Uses the client held by the AppSession singleton, not the api field given to the
		// constructor.
		BaseRequest<List<MagazineIssueInfo>> request = AppSession.getInstance().getApiClient().getBookInfos(bookCodes);

		request.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {

			public void onResult(Result<List<MagazineIssueInfo>> result) {
				// A failed result is passed straight to the caller, since its data may be null.
				if (!result.isSuccess()) {
					postResult(result);
					return;
				}
				List<MagazineIssueInfo> tem_bookitems = result.getData();
				List shopLoaderQueue = buildCoverDownloads(tem_bookitems);
				// A queue is built only when at least one cover is missing; its completion posts a
				// separate success result with null data.
				if (shopLoaderQueue.size() > 0) {
					shopLoader = new TaskQueue(shopLoaderQueue);
					shopLoader.setListener(new QueueDoneListener() {

						@Override
						public void onComplete() {
							Result<List<MagazineIssueInfo>> result_i = new Result<List<MagazineIssueInfo>>(null, "request Shopbook finish", true);
							postResult(result_i);
						}
					});

					shopLoader.start(context);

				}
				postResult(result);
			}

			@Override
			public void onCancelled() {
			}

		});
		request.execute2(context);

	}

	private List<ImageDownloadTask> buildCoverDownloads(final List<MagazineIssueInfo> items) {
		List<ImageDownloadTask> result = new ArrayList<ImageDownloadTask>();
		for (MagazineIssueInfo tem_item : items) {
			File coverFile = getCoverFile(tem_item);
			// A missing cover file queues a download; for an existing file the issue is pointed at
			// it directly and its URL is cleared.
			if (!coverFile.exists())
				result.add(createCoverTask(tem_item, ItemList.Action.Update));
			else {
				tem_item.setCoverPath(coverFile.getPath());
				tem_item.setCoverUrl(null);
			}
		}
		return result;
	}

	private ImageDownloadTask createCoverTask(final MagazineIssueInfo item, final ItemList.Action action) {
		ImageDownloadTask coverTask = new ImageDownloadTask(item.getCoverUrl(), true);
		coverTask.setCallback(new RequestCallback<byte[]>() {

			public void onResult(Result<byte[]> result) {
				// The path is assigned before the success check, so a failed download still leaves
				// it pointing at the expected cover location.
				item.setCoverPath(getCoverFile(item).getPath());
				if (result.isSuccess()) {
					saveCover(item, result.getData());
				}
			}

			public void onCancelled() {
			}
		});
		return coverTask;
	}

	/**
	 * Encrypts the cover image and writes it to the issue's cover file.
	 */
	public boolean saveCover(MagazineIssueInfo info, byte[] data) {
		File saveFile = getCoverFile(info);
		// canWrite is false for a file that does not exist yet, so the parent directories are
		// created before the first write.
		if (!saveFile.canWrite()) {
			saveFile.getParentFile().mkdirs();
		}
		try {
			FileOutputStream outStream = new FileOutputStream(saveFile);
			byte[] bytes = data;
			// Bytes pass through the cipher from AppUtils.createEncryptCipher(false) on the way to
			// disk, so the cover file holds encrypted data.
			org.bouncycastle.crypto.io.CipherOutputStream cos = new org.bouncycastle.crypto.io.CipherOutputStream(outStream, AppUtils.createEncryptCipher(false));
			try {
				cos.write(bytes);
				// The cipher stream is closed before the file stream so that its final block
				// reaches the file.
				cos.close();
				outStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public File getCoverFile(MagazineIssueInfo item) {
		return AppUtils.getCoverFile(item, 1);
	}

	@Override
	protected void cleanup() {
		
	}

}
