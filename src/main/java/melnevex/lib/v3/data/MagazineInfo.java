/*
 * Describes one magazine title and moves it between a JSON object, a Parcel and plain getters. The
 * JSON constructor requires most keys and throws JSONException when one is absent. parseToJson
 * writes the fields back, nesting the latest issue through MagazineIssueInfo and each
 * SubscriptionInfo. The Parcel path carries only six scalar fields, and writeToParcel and CREATOR
 * must keep the same order.
 */
package melnevex.lib.v3.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfo implements Parcelable {

	private static final String SUMMARY = "Summary";
	private static final String DESCRIPTION = "Description";
	private static final String COVERPATH = "CoverPath";
	private static final String COVERURL = "CoverUrl";
	private static final String REALPRICE = "RealPrice";
	private static final String MAGAZINEISSUECOUNT = "MagazineIssueCount";
	private static final String LATESTISSUE = "LatestIssue";
	private static final String SUBSCRIPTIONS = "Subscriptions";
	private static final String REVISION = "Revision";
	private static final String MAGAZINECODE = "Code";
	private static final String MAGAZINENAME = "Name";
	private static final String HASH = "Hash";
	private static final String SORTINDEX = "SortIndex";

	private String _coverPath;
	private String _magazineCode;
	private String _magazineName;
	private String _coverUrl;
	private int _magazineIssueCount;
	private double _realPrice;
	private String _summary;
	private String _description;
	private MagazineIssueInfo _latestIssueInfo;
	/**
	 * Never filled by the JSON constructor, so parseToJson writes an empty Subscriptions array
	 * unless setSubscription was called first.
	 */
	private List<SubscriptionInfo> _subscriptionInfo = new ArrayList<SubscriptionInfo>();
	private int _revision;
	private String _hash;
	private int _sortIndex;

	/**
	 * Leaves every other field null or zero; CREATOR uses this constructor and then sets the
	 * parceled fields directly.
	 */
	public MagazineInfo(String magazineCode) {
		_magazineCode = magazineCode;
	}

	/**
	 * Code, Name, Summary, Description, RealPrice, MagazineIssueCount, LatestIssue and Revision
	 * are required, so a missing one aborts with JSONException; CoverUrl, CoverPath, Hash and
	 * SortIndex are optional and stay null or 0 when absent.
	 */
	public MagazineInfo(JSONObject obj) throws JSONException {
		_magazineCode = obj.getString(MAGAZINECODE);
		_magazineName = obj.getString(MAGAZINENAME);
		_summary = obj.getString(SUMMARY);
		_description = obj.getString(DESCRIPTION);
		if (obj.has(COVERURL)) {
			_coverUrl = obj.getString(COVERURL);
		}
		if (obj.has(COVERPATH)) {
			_coverPath = obj.getString(COVERPATH);
		}
		_realPrice = obj.getDouble(REALPRICE);
		_magazineIssueCount = obj.getInt(MAGAZINEISSUECOUNT);
		// LatestIssue must be an object that MagazineIssueInfo's JSON constructor accepts,
		// including its SupportedMediaFormats array, or this whole parse fails.
		_latestIssueInfo = new MagazineIssueInfo(obj.getJSONObject(LATESTISSUE));
		_revision = obj.getInt(REVISION);
		if (obj.has(HASH)) {
			_hash = obj.getString(HASH);
		}
		if (obj.has(SORTINDEX)) {
			_sortIndex = obj.getInt(SORTINDEX);
		}
	}

	public void setSortIndex(int index) {
		_sortIndex = index;
	}

	public int getSortIndex() {
		return _sortIndex;
	}

	public void setHash(String hash) {
		_hash = hash;
	}

	public String getHesh() {
		return _hash;
	}

	/**
	 * A JSONException, such as one from a NaN or infinite price, is swallowed and the keys already
	 * written are returned. Null string fields end up with no key, because org.json's put removes
	 * the mapping for a null value. CoverUrl is not emitted. A null latest issue throws
	 * NullPointerException, which is not caught here.
	 */
	public JSONObject parseToJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(MAGAZINECODE, _magazineCode);
			obj.put(MAGAZINENAME, _magazineName);
			obj.put(SUMMARY, _summary);
			obj.put(DESCRIPTION, _description);
			obj.put(COVERPATH, _coverPath);
			obj.put(REALPRICE, _realPrice);
			obj.put(MAGAZINEISSUECOUNT, _magazineIssueCount);
			obj.put(LATESTISSUE, _latestIssueInfo.parseMagazineIssueInfoToJson());
			obj.put(SUBSCRIPTIONS, parseSubscriptionToJson());
			obj.put(REVISION, _revision);
			obj.put(HASH, _hash);
			obj.put(SORTINDEX, _sortIndex);
		} catch (JSONException e) {
		}
		return obj;
	}

	private JSONArray parseSubscriptionToJson() {
		JSONArray ar = new JSONArray();
		int length = _subscriptionInfo.size();
		for (int i = 0; i < length; i++) {
			ar.put(_subscriptionInfo.get(i).parseToJson());
		}
		return ar;
	}

	public void setCoverPath(String path) {
		_coverPath = path;
	}

	public String getCoverPath() {
		return _coverPath;
	}

	public void setCoverUrl(String coverurl) {
		_coverUrl = coverurl;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	public String getDescription() {
		return _description;
	}

	public String getSummary() {
		return _summary;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public double getRealPrice() {
		return _realPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only code, name, summary, description, cover path and price are written; the receiving copy
	 * has no latest issue, subscriptions, cover URL, revision, hash or sort index.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_magazineCode);
		dest.writeString(_magazineName);
		dest.writeString(_summary);
		dest.writeString(_description);
		dest.writeString(_coverPath);
		dest.writeDouble(_realPrice);
	}

	public static final Parcelable.Creator<MagazineInfo> CREATOR = new Parcelable.Creator<MagazineInfo>() {
		@Override
		public MagazineInfo createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel wrote, so the first string becomes the
			// magazine code.
			MagazineInfo obj = new MagazineInfo(source.readString());
			obj._magazineName = source.readString();
			obj._summary = source.readString();
			obj._description = source.readString();
			obj._coverPath = source.readString();
			obj._realPrice = source.readDouble();
			return obj;
		}

		@Override
		public MagazineInfo[] newArray(int size) {
			return new MagazineInfo[size];
		}

	};

	/**
	 * Allocates height times row bytes (100 rows of 400 bytes gives 40000) and copies the pixels
	 * in; copyPixelsToBuffer leaves the position at the end, so a reader must rewind first.
	 */
	ByteBuffer copyToBuffer(Bitmap bitmap) {
		ByteBuffer buff = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getRowBytes());
		bitmap.copyPixelsToBuffer(buff);
		return buff;
	}

	public void setSubscription(List<SubscriptionInfo> list) {
		_subscriptionInfo = list;
	}

	public List<SubscriptionInfo> getSubscriptionInfo() {
		return _subscriptionInfo;
	}

	public void setLastedMagazineIsssueInfo(MagazineIssueInfo midInfo) {
		_latestIssueInfo = midInfo;
	}

	public MagazineIssueInfo getLastedMagazineIssueInfo() {
		return _latestIssueInfo;
	}

}
