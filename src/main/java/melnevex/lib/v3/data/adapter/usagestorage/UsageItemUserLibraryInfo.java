/*
 * Adapts a UserLibraryInfo into a storage-usage row by forwarding most queries to the wrapped
 * record and fixing the content format at construction. Size text, data size, download label and
 * modified date are set from outside and are not derived from the record. getText, getPinKeyCode
 * and getIssueInfo combine the record's fields with the chosen format, so the same issue held in
 * two formats yields two distinct rows and pin keys.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;

public class UsageItemUserLibraryInfo implements UsageItemTarget {

	private String download;
	private UserLibraryInfo libraryInfo;

	@Override
	public boolean isDisney() {
		return libraryInfo.isDisney();
	}

	private String txtSize;
	/**
	 * Returned as is by getListChild, so this row never has children.
	 */
	private List<UsageItemTarget> emptyArrayList = new ArrayList< >();
	private long mDatasize = 0;

	@Override
	public int getMagazineIssueType() {
		return libraryInfo.getMagazineIssueType();
	}

	private Date mModifiedDate;
	private ContentFormat mFormat = ContentFormat.NONE;

	/**
	 * Maps the record's item type string to a number: exactly "Audio" gives 2, and any other
	 * value, such as "Book", gives 1.
	 */
	@Override
	public int getItemType() {
		if (libraryInfo.getItemType().equals("Audio"))
			return 2;
		return 1;
	}

	@Override
	public boolean isLibraryItem() {
		return false;
	}

	public UsageItemUserLibraryInfo(UserLibraryInfo infoItem, ContentFormat pFormat) {
		super();
		libraryInfo = infoItem;
		mFormat = pFormat;
	}


	/**
	 * Builds a fresh MagazineIssueInfo on each call from the issue code, magazine code and issue
	 * type, adding the entry "3" to its supported formats only when the record is EPUB.
	 */
	@Override
	public MagazineIssueInfo getIssueInfo() {
		MagazineIssueInfo _issueInfo = new MagazineIssueInfo();
		_issueInfo.setMagazineIssueCode(libraryInfo.getIssueCode());
		if (libraryInfo.isEpubFormat()) {
			_issueInfo.getListSupportFormat().add("3");
		}
		_issueInfo.setHeadCode(libraryInfo.getMagazineCode());
		_issueInfo.setMagazineType(libraryInfo.getMagazineIssueType());
		return _issueInfo;
	}

	/**
	 * Looks up audio progress keyed by the signed-in session's user id and this item's audiobook
	 * id.
	 */
	@Override
	public ObAudioUserData getAudioUserData() {
		return ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile()
						.getUserId(),
				libraryInfo.getAudioBookID(), BaseLibraryUtils.CONTEXT, false);
	}

	/**
	 * Example: magazine name "Mag", format display name "EPUB", issue name "May" on a
	 * magazine-type record gives "Mag (EPUB) May"; with format NONE and a non-magazine,
	 * non-newspaper record it is just "Mag".
	 */
	@Override
	public String getText() {

		String mTxt = "";
		if (this.getFormat() != ContentFormat.NONE) {
			mTxt = libraryInfo.getMagazineName() + " (" + this.mFormat.getDisplayName()
					+ ")";
		} else {
			mTxt = libraryInfo.getMagazineName();
		}

		if (libraryInfo.isNewsPaperType()
				|| libraryInfo.isMagazineType()) {
			mTxt += " " + libraryInfo.getName();
		}

		return mTxt;
	}

	@Override
	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}


	@Override
	public String getPathPic() {
		return libraryInfo.getCoverUrl();
	}

	@Override
	public String getSizeText() {
		return txtSize;
	}

	public void setSizeText(String txtSize) {
		this.txtSize = txtSize;
	}

	/**
	 * Example: issue code "ABC" gives "key_user_storage_prefix_pin_ABC_" followed by the format's
	 * toString, matching the key UsageItem_Deprecated builds for the same code and format.
	 */
	@Override
	public String getPinKeyCode() {
		return "key_user_storage_prefix_pin_"
				+ getCode() + "_" + getFormat().toString();
	}

	@Override
	public String getCode() {
		return libraryInfo.getIssueCode();
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	public void setDatasizeMB(long size) {
		this.mDatasize = size;
	}

	@Override
	public long getDataSizeMB() {
		return this.mDatasize;
	}

	public void setModifiedDate(Date date) {
		this.mModifiedDate = date;
	}

	/**
	 * Without a set date, this returns a new Date for the moment of each call, so the value
	 * changes between calls.
	 */
	@Override
	public Date getDateTime() {
		if (mModifiedDate == null) {
			return new Date(System.currentTimeMillis());
		}
		return mModifiedDate;
	}

	@Override
	public ContentFormat getFormat() {
		return mFormat;
	}

	/**
	 * Treats every pair as equal, so a stable sort keeps these rows in their given order.
	 */
	@Override
	public int compareTo(UsageItemTarget another) {
		return 0;
	}

	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return null;
	}
}
