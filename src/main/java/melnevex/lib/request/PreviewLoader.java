/*
 * Supplies an issue's preview page list in two stages. createSource reads a cached, encrypted list
 * from the issue's metadata folder for the current user. bind then wraps that result in a
 * PreviewPageLoader, which fetches previews from the API. The PreviewPageLoader is kept, so one
 * PreviewLoader drives at most one preview request.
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
import melnevex.lib.data.PageInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.utils.FileUtils;

public class PreviewLoader extends BaseLoader<List<PageInfo>> {

	private String issueCode;
	private String title;
	private PreviewPageLoader previewRequest;
	private int contentType = 0;

	public PreviewLoader(String issueCode, String title, int contentType) {
		this.issueCode = issueCode;
		this.title = title;
		this.contentType = contentType;
	}

	public String getIssueCode() {
		return issueCode;
	}

	@Override
	protected LoadResult<List<PageInfo>> createSource() {
		// The folder is keyed by the issue code and the signed-in account's user id, so each user
		// has a separate cached list.
		File folder = FileUtils.getIssueMetaDir(ContentFormat.PDF, issueCode,
				UserManager.getInstance().getSession().getAccount().getUserId());
		File previewFile = new File(folder, "previewlist.txt");
		List<PageInfo> pages = new ArrayList<PageInfo>();

		// A missing file, or any read, decryption or parse failure, leaves pages as the empty list
		// created above.
		if (previewFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(previewFile);
				byte[] encrypt = AppUtils.readAllBytes(fis);
				fis.close();
				byte[] bytes = AppUtils.decrypt(encrypt, true);
				String str = new String(bytes, "UTF-8");

				PageListParser converter = new PageListParser();
				List<PageInfo> tmp = (List<PageInfo>) converter
						.listConverter().parse(str);
				pages = tmp;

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

		LoadResult<List<PageInfo>> result = new LoadResult<List<PageInfo>>(
				pages);
		return result;
	}

	@Override
	public ProgressLoader<List<PageInfo>> bind(
			LoadResult<List<PageInfo>> result) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();

		// Later calls return the existing loader and ignore the result passed in.
		if (previewRequest != null) {
			return previewRequest;
		}

		previewRequest = new PreviewPageLoader(result, issueCode, title,
				apiClient, contentType);
		previewRequest.setOptions("Previews",
				"PAGEPREVIEW", 240, 320);
		return previewRequest;

	}

	/**
	 * Does nothing until bind has created the loader.
	 */
	public void cancelRequest() {
		if (previewRequest != null) {
			previewRequest.cancel();
		}
	}

}
