/*
 * Holds the data behind one page thumbnail: source index, path, page and display name. The page
 * and rectangle are transient, so serialization keeps only the path, the index, the name and the
 * fixed 480 by 800 size.
 */
package melnevex.lib.data.ui;

import android.graphics.Rect;

import java.io.Serializable;

import melnevex.lib.data.PageInfo;

public class ThumbnailInfo implements Serializable{
	private int[] _wh = {480, 800};
	/**
	 * After deserialization this is null, which is why getRect rebuilds it.
	 */
	private transient Rect _rect = new Rect(0, 0, 480, 800);
	private String mPath;
	private transient PageInfo mPageInfo;
	private int mSorucePageIndex;
	private String mPageName;
	
	public ThumbnailInfo(int sorucePageIndex, String path, PageInfo pageInfo, String pageName) {
		this.mPath = path;
		this.mSorucePageIndex = sorucePageIndex;
		this.mPageInfo = pageInfo;
		this.mPageName = pageName;
	}
	
	public int[] getWidthHeight() {
		return _wh;
	}
	public Rect getRect() {
		if(_rect == null) {
			_rect = new Rect(0, 0, 480, 800);
		}
		return _rect;
	}
	
	public int getSourcePageIndex() {
		return mSorucePageIndex;
	}
	
	public PageInfo getPageInfo() {
		return mPageInfo;
	}
	
	public String getPath() {
		return mPath;
	}
	
	/**
	 * Resolved once and cached. It uses the page's own name if there is one, otherwise the 1-based
	 * index, so index 0 gives "1".
	 */
	public String getPageName() {
		if(this.mPageName == null) {
			if(mPageInfo != null) {
				if(mPageInfo.getPageName() != null) {
					this.mPageName = this.mPageInfo.getPageName();
				}else {
					this.mPageName = (this.mSorucePageIndex+1)+"";
				}
			}else {
				this.mPageName = (this.mSorucePageIndex+1)+"";
			}
		}
		
		return this.mPageName;
	}
	
}
