/*
 * Holds the last page read for one book or magazine, filled either by Jackson from camelCase
 * properties or from an older JSON shape with capitalized keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import melnevex.lib.ScreenUtils;

import org.json.JSONObject;

public class UserSyncLastPageInfo {
	private static final String SyncLastDate = "SyncLastDate";
	private static final String LastPageIndex = "LastPageIndex";
	private static final String IssueCode = "IssueCode";
	private static final String __type = "__type";
	private static final String Type = "Type";
	@JsonProperty("bookCode")
	private String bookCode;
	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	@JsonProperty("type")
	private String type;

	private String _type;
	private Date dateSyncLastDate;

	public static final String TYPE_MAGAZINE = "Magazine";
	public static final String TYPE_BOOK = "Book";

	public UserSyncLastPageInfo() {

	}

	/**
	 * Absent keys give an empty string or 0. The date is not parsed here but on demand by
	 * getDateOfSyncLastDate.
	 */
	public UserSyncLastPageInfo(JSONObject jSon) {
		_type = jSon.optString(__type);
		bookCode = jSon.optString(IssueCode);
		lastPageIndex = jSon.optInt(LastPageIndex);
		syncLastDate = jSon.optString(SyncLastDate);
		type = jSon.optString(Type);
	}

	public String getBookCode() {
		return bookCode;
	}

	public int getLastpageindexe() {
		return lastPageIndex;
	}

	public String getSynclastdate() {
		return syncLastDate;
	}

	/**
	 * Parses syncLastDate with the pattern "yyyy/MM/dd hh:mm:ss" on each call and caches the
	 * result. A null syncLastDate returns the cached value, which is null at first.
	 */
	public Date getDateOfSyncLastDate() {
		if (syncLastDate != null) {
			dateSyncLastDate = ScreenUtils.parseDate(syncLastDate, "yyyy/MM/dd hh:mm:ss");
		}
		return dateSyncLastDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
