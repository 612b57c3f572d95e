/*
 * Request body for changing a bookmark, carrying only its mark name and page index under the JSON
 * names markName and pageIndex.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateSyncBookmarkRequestInfo {
	@JsonProperty("markName")
	private String markName;
	@JsonProperty("pageIndex")
	private int pageIndex;

	public UpdateSyncBookmarkRequestInfo() {

	}

	public UpdateSyncBookmarkRequestInfo(String markName, int pageIndex) {
		this.markName = markName;
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

}
