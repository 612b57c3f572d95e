/*
 * Models a storage-usage row backed by either a LibraryIssueInfo or a MagazineIssueInfo, or by
 * neither when built with the no-argument constructor and filled through setters. Wherever both
 * could apply, getPathPic, getCode and getFormat check the library record first and fall back to
 * the issue info. Rows sort by getDateTime, which is the modified date or the current time when
 * none is set.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItem_Deprecated implements UsageItemTarget {

	private String _txtSize = "";
	/**
	 * When non-null, this takes precedence over mIssueInfo and makes isLibraryItem true.
	 */
	private LibraryIssueInfo _libInfo;
	private MagazineIssueInfo mIssueInfo;
	private File sourceFile;
	private long mDatasize = 0;
	private String download = "";
	private String pathPic = "";
	private String mTxt = "";
	private int mItemType = 1;
	private int mBookType = 1;
	private Date mModifiedDate;
	private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();

	@Override
	public boolean isDisney() {
		return false;
	}

	@Override
	public int getItemType() {
		return this.mItemType;
	}

	@Override
	public int getMagazineIssueType() {
		return this.mBookType;
	}


	public void setBookType(int Booktype) {
		this.mBookType = Booktype;
	}

	public void setModifiedDate(Date date) {
		this.mModifiedDate = date;
	}


	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return this._libInfo;
	}

	@Override
	public ObAudioUserData getAudioUserData() {
		return null;
	}

	/**
	 * @param pItemType
	 *            : the item type of this data
	 */
	public void setItemType(int pItemType) {
		this.mItemType = pItemType;
	}

	@Override
	public boolean isLibraryItem() {
		return _libInfo != null;
	}

	@Override
	public MagazineIssueInfo getIssueInfo() {
		return this.mIssueInfo;
	}

	/**
	 * @param pIssueInfo
	 *            the issue info to set
	 */
	public void setIssueInfo(MagazineIssueInfo pIssueInfo) {
		this.mIssueInfo = pIssueInfo;
	}

	public UsageItem_Deprecated(MagazineIssueInfo pIssueInfo) {
		super();
		this.mIssueInfo = pIssueInfo;
		this.mTxt = pIssueInfo.getMagazineName();
		this.pathPic = getPathPic();
		this.mBookType = pIssueInfo.getMagazineType();
	}

	public UsageItem_Deprecated() {
	}

	public UsageItem_Deprecated(LibraryIssueInfo infoItem) {
		super();
		this._libInfo = infoItem;
	}

	@Override
	public String getSizeText() {
		return this._txtSize;
	}

	@Override
	public String toString() {
		return "UsageItem_Deprecated [_txtSize=" + _txtSize + ", download=" + download
				+ ", pathPic=" + pathPic + ", mTxt=" + mTxt + ", _libInfo=" + _libInfo
				+ ", mIssueInfo=" + mIssueInfo + ", sourceFile=" + sourceFile + "]";
	}

	public void setSizeText(String pTxt) {
		this._txtSize = pTxt;
	}

	public void setText(String pTxt) {
		this.mTxt = pTxt;
	}

	@Override
	public String getText() {
		return mTxt;
	}

	@Override
	public String getDownload() {
		return this.download;
	}

	public void setDownload(String pDownload) {
		this.download = pDownload;
	}

	@Override
	public String getPathPic() {

		if (_libInfo != null) {
			if (_libInfo.getMagazineIssueInfo().getCoverUrl() != null) {

				return _libInfo.getMagazineIssueInfo().getCoverUrl();

			}
		} else if (this.mIssueInfo != null) {
			if (mIssueInfo.getCoverUrl() != null) {
				return mIssueInfo.getCoverUrl();
			}
			
			pathPic = "enfile://" + mIssueInfo.getCoverPath();
		}
		return pathPic;
	}

	public void setPathPic(String pPath) {
		this.pathPic = pPath;
	}

	@Override
	public String getPinKeyCode() {
		return "key_user_storage_prefix_pin_"
				+ this.getCode() + "_" + this.getFormat().toString();
	}

	/**
	 * One of _libInfo or mIssueInfo must be set, because with both null the issue-info branch
	 * dereferences null.
	 */
	@Override
	public String getCode() {

		if (_libInfo != null) {
			return _libInfo.getCode();
		} else {
			return this.mIssueInfo.getMagazineIssueCode();
		}
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	public void setDatasizeMB(long pSize) {
		this.mDatasize = pSize;
	}

	@Override
	public long getDataSizeMB() {
		return this.mDatasize;
	}

	@Override
	public Date getDateTime() {
		if (this.mModifiedDate == null) {
			return new Date(System.currentTimeMillis());
		} else {
			return this.mModifiedDate;
		}
	}

	/**
	 * Takes the active format from the library record, then from the issue info, and returns PDF
	 * when neither is set.
	 */
	@Override
	public ContentFormat getFormat() {
		if (_libInfo != null) {
			return _libInfo.getActiveFormat();
		}
		if (mIssueInfo != null) {
			return mIssueInfo.getActiveFormat();
		}
		return ContentFormat.PDF;
	}

	/**
	 * Sorts by ascending date; an undated row compares as the time of the call, so it usually
	 * sorts after rows with past modified dates.
	 */
	@Override
	public int compareTo(UsageItemTarget another) {
		return getDateTime().compareTo(another.getDateTime());
	}
}
