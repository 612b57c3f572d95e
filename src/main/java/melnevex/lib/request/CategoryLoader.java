/*
 * Serves one page of a category's magazine issues in two stages. createSource reads a locally
 * cached, encrypted JSON list for the exact key, name, page and page size. bind pairs that local
 * result with a remote request in a ShopBookDownloadTask, built once and kept, so later bind calls
 * share it and cancelLoad can stop it. isSameRequest tells whether two loaders would read and
 * fetch the same page.
 */
package melnevex.lib.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.config.StorageManager;

public class CategoryLoader extends BaseLoader<List<MagazineIssueInfo>> {

	private String categoryKey, categoryName = "";
	private int page, pageSize;
	/**
	 * Set by the first bind call and reused after that; while it is still null, cancelLoad does
	 * nothing.
	 */
	private ProgressLoader<List<MagazineIssueInfo>> loader;

	public String getCategoryKey() {
		return categoryKey;
	}
	
	public CategoryLoader(String categoryKey, String categoryName, int page, int pageSize) {
		this.categoryKey = categoryKey;
		this.categoryName = categoryName;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * Compares all four request fields, so loaders that match use the same cache file and the same
	 * remote request.
	 */
	public boolean isSameRequest(CategoryLoader loader) {
		return categoryKey.equals(loader.categoryKey)
				&& categoryName.equals(loader.categoryName) && page == loader.page
				&& pageSize == loader.pageSize;
	}

	@Override
	protected LoadResult<List<MagazineIssueInfo>> createSource() {
		File dir = new File(StorageManager.getPrimaryAppDir(), AppSession
				.getInstance().getStorage().getUserId()
				+ "/shopbook/categories");
		if (!dir.exists() && !dir.isDirectory()) {
			dir.mkdir();
		}
		String name = categoryName.replace(':', 'u');
		// Example: key "k1", name "a:b", page 2, pageSize 20 gives "k1aub220.txt", because the
		// colon becomes 'u' before the name goes into the file name.
		File file = new File(dir, categoryKey + name + page + pageSize + ".txt");

		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();

		// Any read, decrypt or parse failure is only logged and keeps the empty list, so the
		// caller gets an empty page instead of an exception.
		if (file.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				byte[] bytes = AppUtils.readAllBytes(fis);
				fis.close();
				bytes = AppUtils.decrypt(bytes, true);
				String json = new String(bytes);
				MagazineIssueParser converter = new MagazineIssueParser();
				list = (List<MagazineIssueInfo>) converter.listConverter().parse(
						json);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException2 e) {
				Log.e("JsonConvertException", "convert json error");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return new LoadResult<List<MagazineIssueInfo>>(list);
	}

	@Override
	public ProgressLoader<List<MagazineIssueInfo>> bind(LoadResult<List<MagazineIssueInfo>> localResult) {
		// Only the first call builds the task from localResult; later arguments are ignored.
		if (loader != null)
			return loader;
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<List<MetaMagazineIssueInfo>> request = apiClient.getMetaBookInfos(categoryKey, categoryName, page,
				pageSize);

		loader = new ShopBookDownloadTask(AppSession.getInstance()
				.getStorage().getUserId(), localResult, request, apiClient, categoryKey, categoryName, page,
				pageSize);
		return loader;
	}

	public void cancelLoad() {
		if (loader != null) {
			loader.cancel();
		}
	}

}
