/*
 * When the metadata request succeeds with at least one entry, this loader fetches the first loaded
 * issue's "Feature" pages. It sorts them into presentation order, wraps them as a JSON array under
 * key "d" and saves the result to the cache tagged "preview". The metadata callback is set before
 * the parent's start2 runs.
 */
package melnevex.lib.request;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewUploadTask extends MagazineIssuesLoader {

	/**
	 * This array is never cleared, so a later page fetch by the same task appends to the pages
	 * already held.
	 */
	JSONArray previewPages = new JSONArray();

	public PreviewUploadTask(String sortMode,
			LoadResult<List<MagazineIssueInfo>> result,
			BaseRequest<List<MetaMagazineIssueInfo>> metaRequest, AccountApiClient accountApi) {
		super(sortMode, result, metaRequest, accountApi);
	}

	@Override
	protected void start2() {
		metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
			@Override
			public void onResult(Result<List<MetaMagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					List<MetaMagazineIssueInfo> data = result.getData();
					if (data.size() > 0) {
						// The issue comes from the parent's loaded result, not from the metadata
						// list, and that result needs at least one issue.
						final MagazineIssueInfo issue = PreviewUploadTask.this.result.getValue().get(0);
						fetchFeaturePreview(issue);
						postRunnable(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
		super.start2();
	}

	private void fetchFeaturePreview(final MagazineIssueInfo issue) {
		BaseRequest<List<PageInfo>> callPages = accountApi
				.getBookPages(issue.getMagazineIssueCode(), "Feature");
		
		callPages.setCallback(new RequestCallback<List<PageInfo>>() {
			@Override
			public void onResult(Result<List<PageInfo>> result) {
				if (result.isSuccess()) {
					List<PageInfo> pageInfos = result.getData();
					int size = pageInfos.size();
					PageInfo[] inOrder = new PageInfo[size];
					for (int i = 0; i < size; i++) {
						PageInfo pageInfo = pageInfos.get(i);
						// Indexes 2, 0, 1 give the order 0, 1, 2, so each index must lie in
						// 0..size-1.
						inOrder[pageInfo.getPresentationPageIndex()] = pageInfo;
					}
					for (PageInfo page : inOrder) {
						previewPages.put(pageToJson(page));
					}
					
					JSONObject json = new JSONObject();
					try {
						json.put("d", previewPages);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The no-argument getBytes call encodes with the platform default charset.
					saveCacheFile(issue.getMagazineIssueCode(), json.toString().getBytes(),"preview");
				}
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
		callPages.execute2(context);
	}
}
