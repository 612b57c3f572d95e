/*
 * Makes an issue's EPUB book available on disk and posts an EpubInfo for it. With a cached result,
 * it reuses the local base/book.ob or copies a bundled copy from primary storage. Otherwise it
 * asks the account API for the page asset and, if no local book exists, downloads the book archive
 * into the issue's base folder. Each success path marks the EpubInfo complete and saves it
 * encrypted before posting. cleanup cancels whichever of the page request and the download was
 * started.
 */
package melnevex.lib.request;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.DownloadQueue.DownloadCompleteListener;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ui.c.items.IssueItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class EpubLoader extends ProgressLoader<EpubInfo> {
	private IssueItem issue;
	/**
	 * A null cached result means there is no earlier info, so start2 goes straight to the server.
	 */
	private LoadResult<EpubInfo> cachedResult;
	private File baseDir;
	private File epubDir;
	protected FileInfo fileInfo;
	private ContentItem issueMeta;
	private BaseRequest<List<FileInfo>> pageRequest;
	private EpubInfo epubInfo;
	private Handler handler4;
	private File downloadedFile;
	private FileDownloadTask downloader;
	private ItemListener storage;
	private Cipher cipher;
	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private SecretKey secretKey;
	public static final String ALGORITHM = "DES";
	private AccountApiClient accountApi;
	private DownloadCompleteListener completeListener;
	
	/**
	 * Passed on to the FileDownloadTask, so it must be set before start2 leads to a download.
	 */
	public void setStorage(ItemListener storage) {
		this.storage = storage;
	}
	public EpubLoader(LoadResult<EpubInfo> cachedResult, IssueItem issue, AccountApiClient accountApi) {
		this.issue = issue;
		this.cachedResult = cachedResult;
		this.accountApi = accountApi;
		issueMeta = new ContentItem(issue.getIssueCode(), ContentFormat.Epub);
	}

	public void setCompleteListener(DownloadCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	protected IssueItem getIssue() {
		return issue;
	}

	@Override
	protected void start2() {
		super.start2();
		if(cachedResult==null) {
			requestPages();
		}
		else{
			epubInfo = cachedResult.getValue();

			// copyBundledBook runs only when book.ob is missing; the server is asked only when
			// that copy also fails.
			File bookFile = new File(getBaseDir(), "book.ob");
			// copy the book folder from primary storage if it is there
			if(!bookFile.exists() && !copyBundledBook()){
				requestPages();
			}
			else {

				// Both branches post the same success; only an incomplete info is marked and saved
				// first, so it is written to disk just once.
				if(!epubInfo.isComplete()) {
					epubInfo.complete();
					saveEpubInfo();
					postResult(Result.ofSuccess(epubInfo, "complete file."));
				} else postResult(Result.ofSuccess(epubInfo, "complete file."));
				if (completeListener != null)
					completeListener.onDownloadComplete();

			}
		}
	}

	private boolean copyBundledBook() {
		// The bundled book lives at obbooks/epub/<magazine>/<issue>/base/book.ob under primary
		// storage. Its grandparent, the issue folder, is copied whole into the epub dir, so the
		// bundled base folder becomes the local base folder.
		File bookFile = new File(StorageManager.getPrimaryDir(), "obbooks/epub/"+issue.getMagazineCode()+"/"+issue.getIssueCode()+"/base/book.ob");
		if(!bookFile.exists()) {
			return false;
		}

		File epubDir = getEpubDir();
		try {
			FileUtils.copyDirectory(bookFile.getParentFile().getParentFile(), epubDir);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends one asset request with filter "0" for EPUB pages and uses only the first FileInfo
	 * returned; an empty list or a failed call posts a failure.
	 */
	protected void requestPages() {
		List<String> filters = new ArrayList<>();
		filters.add("0");
		JSONObject assetRequest= accountApi.buildAssetRequest(filters, "EPUB", "PAGE", 0);
		List<JSONObject> JsonList= new ArrayList<>();
		JsonList.add(assetRequest);
		pageRequest = accountApi.getAssetFiles(issue.getIssueCode(), JsonList);
		pageRequest.setCallback(new RequestCallback<List<FileInfo>>() {

			@Override
			public void onResult(Result<List<FileInfo>> result) {
				// Drops a response that arrives after the loader has stopped requesting, for
				// example after a cancel.
				if (!isRequesting()) return;
				if (result.isSuccess()) {
					List<FileInfo> list = result.getData();
					if (list.size() > 0) {
						fileInfo = list.get(0);
						File bookFile = new File(getBaseDir(), "book.ob");
						// An existing book.ob is reused with the server's page values and no
						// download.
						if (!bookFile.exists()) {
							downloadBook();
						} else {
							epubInfo = new EpubInfo(bookFile.getPath(), fileInfo.getPP(), fileInfo.getPS());
							epubInfo.complete();
							saveEpubInfo();
							postResult(Result.<EpubInfo>ofSuccess(epubInfo, "download complete"));
							if (completeListener != null)
								completeListener.onDownloadComplete();
						}
					} else {
						Result<EpubInfo> r = new Result<>(null, "file not focund.", false);
						postResult(r);
					}
				} else {
					Result<EpubInfo> r = new Result<>(null, result.getMessage(), false);
					postResult(r);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
		pageRequest.execute2(context);
	}

	/**
	 * Resolved once and cached; later calls return the same folder.
	 */
	protected File getEpubDir(){
		if(epubDir==null){
			 epubDir = AppUtils.getIssueDirectoryOf(issue);
		}
		return epubDir;
	}

	/**
	 * Creates base under the epub dir on first use and caches it.
	 */
	private File getBaseDir(){
		if(baseDir==null){
			baseDir = new File(getEpubDir(), "base");
			if(!baseDir.exists()) baseDir.mkdir();
		}
		return baseDir;
	}
	
	/**
	 * Needs fileInfo, which requestPages sets before calling this.
	 */
	protected void downloadBook(){
		downloader = new FileDownloadTask(fileInfo.getPrimaryUrl(), 
				getBaseDir(), "book.zip", storage, false);
		downloader.setSource(issueMeta);

		downloader.setCallback(new RequestCallback<File>() {

			@Override
			public void onResult(Result<File> result) {
				if (result.isSuccess()) {
					downloadedFile = result.getData();

					// The base folder is looked up again and made if absent before the downloaded
					// file is moved to base/book.zip.
					File baseDir = new File(getEpubDir(), "base");
					if (!baseDir.exists() ) baseDir.mkdir();

					
					File destFile = new File(baseDir, "book.zip");
					downloadedFile.renameTo(destFile);
					
					epubInfo = new EpubInfo(destFile.getPath(), fileInfo.getPP(), 	fileInfo.getPS());
					epubInfo.complete();
					saveEpubInfo();
					postResult(Result.<EpubInfo>ofSuccess(epubInfo, "download complete"));
				} else {
					Result<EpubInfo> r = new Result<>(null, result.getMessage(), false);
					postResult(r);
				}
			}

			@Override
			public void onCancelled() {
				
			}
		});
		
		downloader.execute2(context);
	}

	
	/**
	 * The info JSON is encrypted with flag false and written as epInfo.ob in the metadata folder
	 * keyed by format, issue code and current user.
	 */
	private void saveEpubInfo() {
		String strEpInfo = epubInfo.parseToJson().toString();
		File file = new File(melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, issue.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "epInfo.ob");
		AppUtils.writeEncryptedFile(file, strEpInfo.getBytes(), false);
	}

	@Override
	protected void cleanup() {
		Log.d("uuu.epub", "cancelCore");
		if (pageRequest != null) {
			Log.d("uuu.epub", "_requestBookPage.cancel()");
			pageRequest.cancel();
		}
		// Exceptions from cancelling the download are swallowed so super.cleanup still runs.
		try {
			if (downloader != null) {
				Log.d("uuu.epub", "donwloader.cancel()");
				downloader.cancel();
			}
		}catch(Exception e){
			Log.d("uuu.epub", "Exception ignored");
		}
		super.cleanup();
	}
}
