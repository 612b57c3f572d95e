/*
 * Plain data holder for one preview page: its file and thumbnail URLs, page index, name and source
 * page index. The constructor sets nothing, so strings are null and indices 0 until their setters
 * run.
 */
package melnevex.lib.v3.shop.preview;

public class PreviewPageInfo {
	private String _fileURL;
	private String _thumbnailURL;
	private int _pageIndex;
	private String _pageName;
	private int _sourcePageIndex;
	
	public PreviewPageInfo(){
		
	}
	public String getFileURL(){
		return _fileURL;
	}
	public String getThumbnailURL(){
		return _thumbnailURL;
	}
	public int getPageIndex(){
		return _pageIndex;
	}
	public String getPageName(){
		return _pageName;
	};
	/**
	 * Returns the value stored by setSourcePageIndex; the getter and setter names are spelled
	 * differently.
	 */
	public int getSorucePageIndex(){
		return _sourcePageIndex;
	}
	public void setFileURL(String fileURL){
		_fileURL = fileURL;
	}
	public void setThumbnailURL(String thumnailURL){
		_thumbnailURL = thumnailURL;
	}
	public void setPageIndex(int pageIndex){
		_pageIndex = pageIndex;
	};
	public void setPageName(String pageName){
		_pageName = pageName;
	}
	public void setSourcePageIndex(int sorucePageIndex){
		_sourcePageIndex = sorucePageIndex;
	}
}
