/*
 * Request body for saving a bookmark, serialized under the names markName, pageIndex,
 * chapterIndex, amountPage and type. The no-argument constructor serves deserialization, and the
 * full constructor fills every field at once.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubmitSyncBookMarkRequestInfo {
	@JsonProperty("markName")
	private String markName;
	@JsonProperty("pageIndex")
	private int pageIndex;
	@JsonProperty("chapterIndex")
	private int chapterIndex;
	@JsonProperty("amountPage")
	private int amountPage;
	@JsonProperty("type")
	private String type;

	public SubmitSyncBookMarkRequestInfo() {

	}

	/**
	 * Arguments are stored as given, with no range check on the page, chapter or page-count values
	 * and no change to type.
	 */
	public SubmitSyncBookMarkRequestInfo(String markName, int pageIndex,
			int chapterIndex, int amountPage, String type) {
		this.markName = markName;
		this.pageIndex = pageIndex;
		this.chapterIndex = chapterIndex;
		this.amountPage = amountPage;
		this.type = type;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getAmountPage() {
		return amountPage;
	}

	public void setAmountPage(int amountPage) {
		this.amountPage = amountPage;
	}

	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}
}
