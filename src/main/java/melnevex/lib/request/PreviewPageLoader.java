/*
 * Makes sure each preview page of a book has a local image file and records the outcome. start2
 * takes the page list from the cache, or requests it when the cache is empty. filterMissingPages
 * then picks pages whose path is null or names no file, and downloadPages reuses an existing page
 * file or queues a FileListDownloader for it. When the queue empties, savePreviewList writes the
 * whole list to an encrypted previewlist.txt before a success result is posted.
 */
package melnevex.lib.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPageLoader extends ProgressLoader<List<PageInfo>> {

	private BaseRequest<List<PageInfo>> pageRequest;
	private ParallelDownloader downloadQueue;
	private List<PageInfo> pages;

	private AccountApiClient api;
	private int width;
	private int height;
	private String bookCode;
	private String issueCode;
	private String token;
	/**
	 * Bound to the main Looper, so the download queue is created and started on the main thread
	 * whichever thread calls downloadPages.
	 */
	private Handler handler6;
	/**
	 * Its value list picks the path in start2: empty means fetch the pages from the server,
	 * non-empty means reuse them.
	 */
	private LoadResult<List<PageInfo>> pageCache;
	private String folderName;
	private static final String FORMAT = "JPG";

	private int pageCount;
	private int contentType;


	public PreviewPageLoader(LoadResult<List<PageInfo>> pageCache, String bookCode, String folderName, AccountApiClient api, int contentType) {
		this.bookCode = bookCode;
		this.api = api;
		this.folderName=folderName;
		this.pageCache = pageCache;
		this.contentType = contentType;
		this.handler6 = new Handler(Looper.getMainLooper());

	}

	/**
	 * Call before execute2; otherwise issueCode and token stay null and width and height stay 0 in
	 * the page and asset requests.
	 */
	public void setOptions(String issueCode, String token, int width, int height) {
		this.issueCode = issueCode;
		this.token = token;
		this.width = width;
		this.height = height;
	}


	private JSONArray previewJson = new JSONArray();

	@Override
	protected void start2() {
		super.start2();

        if (pageCache.getValue().size() == 0) {
            pageRequest = api.getBookPages(bookCode, issueCode);
            pageRequest.setCallback(new RequestCallback<List<PageInfo>>() {
                public void onResult(Result<List<PageInfo>> result) {
                    if (result.isSuccess()) {
                        pages = result.getData();
                        pageCount = pages.size();
                        // Pages are published with Add before any download, so listeners get the
                        // full list while files are still missing.
                        notifyUpdate(pages, ItemList.Action.Add);
                        List<PageInfo> missing = filterMissingPages(pages);
                        downloadPages(pages, missing);
                    } else {
                        // A failed page-list request is forwarded unchanged as this loader's own
                        // result.
                        postResult(result);
                    }
                }

                @Override
                public void onCancelled() {
                }

            });
            pageRequest.execute2(context);
        } else {
            pages = pageCache.getValue();
            pageCount = pages.size();
            notifyUpdate(pages, ItemList.Action.Add);

            // Offline, a cached list ends the load at once with a success result carrying null
            // data and the message "work offline".
            if (StorageManager.isNetworkAvailable(context, false)) {
                List<PageInfo> missing = filterMissingPages(pages);
                if (missing.size() > 0) {
                    for (int i = 0; i < missing.size(); i++) {
                        // Prints the missing source page indices to standard output, separated by
                        // spaces.
                        System.out.print(missing.get(i).getSourcePageIndex() + " ");
                    }
                    downloadPages(pages, missing);

                } else {
                    Result<List<PageInfo>> result_i = new Result<List<PageInfo>>(null, "requestPage finish", true);
                    postResult(result_i);
                }
            } else {
                Result<List<PageInfo>> result_i = new Result<List<PageInfo>>(null, "work offline", true);
                postResult(result_i);
            }
        }

	}

	private List<PageInfo> filterMissingPages(List<PageInfo> pages) {
		int l = pages.size();
		List<PageInfo> missing = new ArrayList<PageInfo>();
		for (int i = 0; i < l; i++) {
			String filePath = pages.get(i).getFilePath();
			if (filePath == null) {
				missing.add(pages.get(i));
			} else if (!(new File(filePath)).exists()) {
				missing.add(pages.get(i));
			}
		}
		return missing;
	}

	private void downloadPages(List<PageInfo> pages, List<PageInfo> missingPages) {

		final List tasks = new ArrayList();
		File previewDirExist = getPreviewDir();

		int l = missingPages.size();
		for (int i = 0; i < l; i++) {
			List<String> listPageID = new ArrayList<String>();
			final PageInfo tem_page = missingPages.get(i);

			listPageID.add(Integer.toString(tem_page.getSourcePageIndex()));
			// Each page maps to one file, page_<source index>.ob, in the preview directory; if
			// that file already exists the page takes its path and no task is queued.
			File tem_page_downloadFile = new File(previewDirExist, "page_" + tem_page.getSourcePageIndex() + ".ob");

			if (tem_page_downloadFile.exists()) {
				tem_page.setFilePath(tem_page_downloadFile.getPath());

			} else {
				int index = i;
				List<JSONObject> jSon = new ArrayList<JSONObject>();
				// Each request asks for one page as JPG at the width and height from setOptions,
				// with the token; i is the position in the missing list, not the page index.
				jSon.add(api.buildAssetRequestFull(listPageID, "JPG", token, width, height, i));

				BaseRequest<List<FileInfo>> fileRequest = api.getAssetFiles(bookCode, jSon);

				FileListDownloader fileDownload = new FileListDownloader(fileRequest, tem_page_downloadFile, token, index);
				fileDownload.setCallback(new RequestCallback<List<FileInfo>>() {

					public void onResult(Result<List<FileInfo>> result) {

						if (result.isSuccess()) {
							List<FileInfo> files = result.getData();
							List<PageInfo> updatePages = new ArrayList<PageInfo>();
							int l = files.size();
							for (int i = 0; i < l; i++) {
								int pageSize = PreviewPageLoader.this.pages.size();
								FileInfo tem_file = files.get(i);
								String fileid = tem_file.getFileId();
								for (int k = 0; k < pageSize; k++) {
									PageInfo page = PreviewPageLoader.this.pages.get(k);
									// Files are matched to pages by comparing the file id with the
									// decimal source page index: id "7" matches the page whose
									// source index is 7, and the first match wins.
									if (fileid.equals(Integer.toString(page.getSourcePageIndex()))) {
										page.setFilePath(tem_file.getFilePath());
										updatePages.add(page);
										break;
									}
								}
								// Runs once per returned file with all pages matched so far, so
								// earlier pages in the same response are reported again.
								notifyUpdate(updatePages, ItemList.Action.Update);
								reportPercent(getProgress());
							}
						}
					}

					@Override
					public void onCancelled() {
					}

				});
				tasks.add(fileDownload);

			}
		}

		if (tasks.size() > 0) {
			handler6.post(new Runnable() {

				public void run() {
					downloadQueue = new ParallelDownloader(tasks);
					downloadQueue.setListener(new QueueListener() {
						@Override
						public void onQueueEmpty() {
							savePreviewList();
							Result<List<PageInfo>> result_i = new Result<List<PageInfo>>(null, "requestPage finish", true);
							postResult(result_i);
						}
					});

					downloadQueue.start(context);

				}
			});

		} else {
			// Nothing needed downloading, so the list is saved and success is posted right away,
			// without a queue.
			savePreviewList();
			Result<List<PageInfo>> result_i = new Result<List<PageInfo>>(null, "requestPage finish", true);
			postResult(result_i);
		}
	}

	private int getProgress() {
		// Progress is measured against all pages, not just the missing ones: with 20 pages and a
		// queue size of 5 it gives (20 - 5) * 100 / 20 = 75.
		return (pageCount - downloadQueue.getQueueSize()) * 100 / pageCount;
	}

	private void savePreviewList() {
		// previewJson is rebuilt from the full page list on each save.
		previewJson = new JSONArray();
		addToPreviewJson(pages);
		JSONObject objRoot = new JSONObject();
		try {
			// Stored as {"d": [ ... ]} with one object per page, encoded as UTF-8 before
			// encryption.
			objRoot.put("d", previewJson);
			String dataStr = objRoot.toString();
			byte[] byteArray = null;
			try {
				byteArray = dataStr.getBytes("UTF-8");
				writeMetaFile(byteArray,"previewlist.txt");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

	}

	private void addToPreviewJson(List<PageInfo> pages) {
		int l = pages.size();
		for (int i = 0; i < l; i++) {
			PageInfo page = pages.get(i);
			JSONObject jObj = pageToJson(page);
			previewJson.put(jObj);
		}
	}


	private boolean writeMetaFile(byte[] data, String fileName) {
		// The metadata directory is looked up with the PDF format and the signed-in user's id from
		// UserManager, whatever contentType is.
		ContentFormat format =ContentFormat.PDF;
		File metaMagazineIssuesDir = FileUtils.getIssueMetaDir(format, this.bookCode, UserManager.getInstance().getSession().getAccount().getUserId());

		File dstpreview = new File(metaMagazineIssuesDir, fileName);

		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dstpreview);
			try {
				// The output of AppUtils.encrypt(data, true) is what goes to disk, so
				// previewlist.txt must be decrypted before it is read.
				byte[] endData = AppUtils.encrypt(data, true);
				outStream.write(endData);
				outStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}catch (Exception e){
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}


	private File getPreviewDir() {

		File dstFolder;
		// contentType 0 or 2 selects obmagazines and any other value obbooks, giving <primary
		// dir>/<root>/<folderName>/<bookCode>/preview.
		if (contentType == 0 || contentType == 2) {
			dstFolder = new File(StorageManager.getPrimaryDir(), "obmagazines");
		} else {
			dstFolder = new File(StorageManager.getPrimaryDir(), "obbooks");
		}

		// mkdir creates only the last path element, so each level is created in order before the
		// next one is appended.
		if (!dstFolder.exists())
			dstFolder.mkdir();

		dstFolder = new File(dstFolder, folderName);
		if (!dstFolder.exists())
			dstFolder.mkdir();

		dstFolder = new File(dstFolder, bookCode);
		if (!dstFolder.exists())
			dstFolder.mkdir();

		File path = new File(dstFolder, "preview");

		if (!path.isDirectory() || !path.exists()) {
			path.mkdir();
		}
		return path;
	}

	private JSONObject pageToJson(PageInfo page) {
		JSONObject el = new JSONObject();
		try {
			el.put("PresentationPageIndex", page.getPresentationPageIndex()); //write to file
			el.put("SourcePageIndex", page.getSourcePageIndex()); //write to file
			el.put("FilePath", page.getFilePath()); //write to file
			el.put("Revision", page.getRevision()); //write to file
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return el;
	}

	@Override
	protected void cleanup() {
		if (downloadQueue != null) {
			// Stopping the queue and then saving keeps the paths of pages already downloaded in
			// previewlist.txt even when the load is cancelled.
			downloadQueue.stop();
			savePreviewList();
		}
		if (pageRequest != null) {
			// pageRequest is set only on the empty-cache path.
			pageRequest.cancel();
		}
		super.cleanup();
	}
}
