package melnevex.lib.data;

/**
 * Mutable holder for one preview page. It keeps a file URL, a thumbnail URL, a page index, a page
 * name and a separate source page index. Every field stays null or 0 until its setter is called.
 */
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
	public int getSorucePageIndex() {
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
	public void setSourcePageIndex(int soucePageIndex) {
		_sourcePageIndex = soucePageIndex;
	}
	
}
