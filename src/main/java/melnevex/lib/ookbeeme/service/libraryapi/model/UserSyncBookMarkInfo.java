/*
 * Represents one synced bookmark, built in one of three ways: by Jackson from camelCase JSON
 * properties, by the main constructor for a bookmark made on the device, or by the deprecated
 * constructor from an older JSON shape whose capitalized keys are the constants below. The sync
 * date is kept both as text and as a Date parsed with the pattern "yyyy/MM/dd hh:mm:ss".
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.ScreenUtils;

import org.json.JSONObject;

public class UserSyncBookMarkInfo {

	/**
	 * Key names of the older JSON shape, read only by the JSONObject constructor.
	 */
	private static final String SyncLastDate = "SyncLastDate";
	private static final String LastPageIndex = "LastPageIndex";
	private static final String ChapterIndex = "ChapterIndex";
	private static final String BookMarkId = "BookMarkId";
	private static final String Type = "Type";
	private static final String IssueCode = "IssueCode";
	private static final String __type = "__type";
	private static final String Savename = "Savename";
	private static final String AmountPage = "AmountPage";
	private static final String PageIndex = "PageIndex";

	@JsonProperty("bookCode")
	private String bookCode = "";
	@JsonProperty("pageIndex")
	private int pageIndex;
	@JsonProperty("type")
	private String type;
	/**
	 * Stays -1 for bookmarks built by the main constructor, which never sets it.
	 */
	@JsonProperty("bookMarkId")
	private int bookMarkId = -1;
	private String _type;
	@JsonProperty("chapterIndex")
	private int chapterIndex;
	@JsonProperty("amountPage")
	private int amountPage;


	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	private Date dateSyncLastDate;


	/**
	 * _presentIndex, _type and isEdit carry no JSON property name and are set only in code.
	 */
	private int _presentIndex;
	@JsonProperty("markName")
	private String markName = "";
	@JsonProperty("mPageIndexName")
	private String mPageIndexName = "";
	private boolean isEdit;
	public static final String TYPE_MAGAZINE = "Magazine";
	public static final String TYPE_BOOK = "Book";

	public UserSyncBookMarkInfo() {
	}

	/**
	 * Stamps syncLastDate with the current time from ScreenUtils and parses it into
	 * dateSyncLastDate at once. bookType 1 gives "Book", and any other value, such as 0 or 2,
	 * gives "Magazine". chapterIndex, amountPage and lastPageIndex stay 0.
	 */
	public UserSyncBookMarkInfo(String bookCode, int pageIndex, int presentIndex, String markName, int bookType, String mPageIndexName) {
		this.bookCode = bookCode;
		this.pageIndex = pageIndex;
		this._presentIndex = presentIndex;
		this.markName = markName;
		this.mPageIndexName = mPageIndexName;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		this.syncLastDate = ScreenUtils.getCurrentTimeStamp();
		this.dateSyncLastDate = getDateOfSyncLastDate();

		if (bookType == 1)
			type = TYPE_BOOK;
		else
			type = TYPE_MAGAZINE;

	}

	/**
	 * Reads syncLastDate from the SyncLastDate key. The date is then parsed from that value.
	 */
	@Deprecated
	public UserSyncBookMarkInfo(JSONObject jSon) {
		// optString yields an empty string and optInt yields 0 for absent keys, so a missing
		// BookMarkId gives 0 rather than -1. markName comes from the "Savename" key.
		_type = jSon.optString(__type);

		bookCode = jSon.optString(IssueCode);
		type = jSon.optString(Type);
		bookMarkId = jSon.optInt(BookMarkId);
		pageIndex = jSon.optInt(PageIndex);
		chapterIndex = jSon.optInt(ChapterIndex);
		amountPage = jSon.optInt(AmountPage);
		syncLastDate = jSon.optString(SyncLastDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		dateSyncLastDate = getDateOfSyncLastDate();
		lastPageIndex = jSon.optInt(LastPageIndex);
		markName = jSon.optString(Savename);
	}

	public String getResultIssuecode() {
		return bookCode;
	}

	public int getBookmarkID() {
		return bookMarkId;
	}

	public int getPageindex() {
		return pageIndex;
	}

	public void setPageindex(int pageindex) {
		this.pageIndex = pageindex;
	}

	public int getChapterindex() {
		return chapterIndex;
	}

	public int getAmountpage() {
		return amountPage;
	}

	/**
	 * Re-parses syncLastDate on every call and caches the result. When syncLastDate is null, it
	 * returns whatever date was cached before, which is null if none was.
	 */
	public Date getDateOfSyncLastDate() {
		if (syncLastDate != null) {
			dateSyncLastDate = ScreenUtils.parseDate(syncLastDate, "yyyy/MM/dd hh:mm:ss");
		}
		return dateSyncLastDate;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsedit(boolean isedit) {
		this.isEdit = isedit;
	}

	public int getLastPageIndex() {
		return lastPageIndex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getSyncLastDate() {
		return syncLastDate;
	}

	public String getPageIndexName() {

		return mPageIndexName;
	}

}
