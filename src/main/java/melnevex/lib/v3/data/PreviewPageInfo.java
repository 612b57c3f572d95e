/*
 * Holds the details of one preview page: its file and thumbnail URLs, its page index and name, and
 * a source page index. Each field is read and written only through its getter and setter, and no
 * value is checked.
 */
package melnevex.lib.v3.data;

public class PreviewPageInfo {

	private String _fileURL;
	private String _thumbnailURL;
	private int _pageIndex;
	private String _pageName;
	private int _sourcePageIndex;

	public String getFileURL() {
		return _fileURL;
	}

	public String getThumbnailURL() {
		return _thumbnailURL;
	}

	public int getPageIndex() {
		return _pageIndex;
	}

	public String getPageName() {
		return _pageName;
	}

	public int getSourcePageIndex() {
		return _sourcePageIndex;
	}

	public void setFileURL(String fileURL) {
		_fileURL = fileURL;

	}

	public void setThumbnailURL(String thumbnailURL) {
		_thumbnailURL = thumbnailURL;

	}

	public void setPageIndex(int pageIndex) {
		_pageIndex = pageIndex;

	}

	public void setPageName(String pageName) {
		_pageName = pageName;

	}

	public void setSourcePageIndex(int sourcePageIndex) {
		_sourcePageIndex = sourcePageIndex;

	}

}
