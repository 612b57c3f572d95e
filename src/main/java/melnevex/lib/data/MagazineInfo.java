/*
 * Models a magazine: its code, name, text, cover, price, issue count, latest issue, subscriptions,
 * revision, hash and sort index. The JSON constructor and parseToJson map most of these to the
 * same key constants. The Parcelable side carries a smaller set of fields between Android
 * components. Parsing requires code, name, summary, description, price, issue count, latest issue
 * and revision, while cover URL, cover path, hash and sort index are optional.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.request.ParseException2;
import melnevex.lib.request.SubscriptionInfoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfo implements Parcelable {

	private static final String LATESTISSUE = "LatestIssue";

	private static final String MAGAZINENAME = "Name";
	private static final String MAGAZINECODE = "Code";
	private static final String SUMMARY = "Summary";
	private static final String DESCRIPTION = "Description";
	private static final String COVERURL = "CoverUrl";
	private static final String COVERPATH = "CoverPath";
	private static final String MAGAZINEISSUECOUNT = "MagazineIssueCount";
	private static final String REALPRICE = "RealPrice";
	private static final String SUBSCRIPTIONS = "Subscriptions";
	private static final String REVISION = "Revision";
	private static final String HASH = "Hash";
	private static final String SORTINDEX = "SortIndex";

	private String _magazineCode;
	private String _magazineName;
	private String _summary;
	private String _description;
	private String _coverUrl;
	private String _coverPath;
	private String _isbn;
	private String _language;
	private String _hash;

	private int _magazineIssueCount;
	private int _revision;
	private int _sortIndex;

	private double _realPrice;

	private String _hashExpire;

	private String _realPriceCurrency;
	private MagazineIssueInfo _latestIssueInfo;

	private ShopMagazineIssueInfo _lastestV3Info;

	private List<SubscriptionInfo> _subscriptionInfo = new ArrayList<SubscriptionInfo>();
	private boolean isFectch;

	private boolean isDisney;

	public MagazineInfo() {
	}

	public MagazineInfo(String magazineCode) {
		_magazineCode = magazineCode;
	}

	/**
	 * Any missing required key throws JSONException to the caller. The optional keys are checked
	 * with has, so their absence leaves null or 0.
	 */
	public MagazineInfo(final JSONObject jObject) throws JSONException {

		_magazineCode = jObject.getString(MAGAZINECODE);
		_magazineName = jObject.getString(MAGAZINENAME);
		_summary = jObject.getString(SUMMARY);
		_description = jObject.getString(DESCRIPTION);
		if (jObject.has(COVERURL))
			_coverUrl = jObject.getString(COVERURL);

		if (jObject.has(COVERPATH))
			_coverPath = jObject.getString(COVERPATH);

		_realPrice = jObject.getDouble(REALPRICE);
		_magazineIssueCount = jObject.getInt(MAGAZINEISSUECOUNT);
		// getJSONObject throws if LatestIssue is absent or is not an object.
		_latestIssueInfo = new MagazineIssueInfo(jObject.getJSONObject(LATESTISSUE));

		SubscriptionInfoParser parser = new SubscriptionInfoParser();

		try {
			// Subscriptions are parsed from the whole object turned back into a string. A
			// ParseException2 is only logged, and the list keeps the empty ArrayList from its
			// field initialiser.
			_subscriptionInfo = parser.parseArray(jObject.toString(), SUBSCRIPTIONS);
		} catch (ParseException2 e) {
			Log.e("JsonConvertException", "subscription in magazine");
		}

		_revision = jObject.getInt(REVISION);

		if (jObject.has(HASH))
			_hash = jObject.getString(HASH);

		if (jObject.has(SORTINDEX))
			_sortIndex = jObject.getInt(SORTINDEX);

	}

	public void setSortIndex(int index) {
		_sortIndex = index;
	}

	public int getSortIndex() {
		return _sortIndex;
	}

	public void setHash(String hesh) {
		_hash = hesh;
	}

	public String getHesh() {
		return _hash;
	}

	/**
	 * Needs a latest issue, because _latestIssueInfo.parseToJson() is called with no null check.
	 * Null strings such as an unset hash are dropped by put, which suits the constructor's has
	 * checks. The cover URL is not written, so an object rebuilt from this JSON has a null cover
	 * URL.
	 */
	public JSONObject parseToJson() {

		JSONObject jObject = new JSONObject();
		try {
			jObject.put(MAGAZINECODE, _magazineCode);
			jObject.put(MAGAZINENAME, _magazineName);
			jObject.put(SUMMARY, _summary);
			jObject.put(DESCRIPTION, _description);
			jObject.put(COVERPATH, _coverPath);
			jObject.put(REALPRICE, _realPrice);
			jObject.put(MAGAZINEISSUECOUNT, _magazineIssueCount);

			jObject.put(LATESTISSUE, _latestIssueInfo.parseToJson());
			jObject.put(SUBSCRIPTIONS, parseSubscriptionToJson());

			jObject.put(REVISION, _revision);
			jObject.put(HASH, _hash);
			jObject.put(SORTINDEX, _sortIndex);

		} catch (JSONException jsonException) {

		}
		return jObject;
	}

	/**
	 * Writes each subscription's own JSON in list order; an empty list gives an empty array.
	 */
	private JSONArray parseSubscriptionToJson() {

		final int sizeOfSubscription = _subscriptionInfo.size();
		JSONArray jArray = new JSONArray();

		for (int i = 0; i < sizeOfSubscription; i++) {
			jArray.put(_subscriptionInfo.get(i).parseToJson());
		}

		return jArray;
	}

	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
	}

	public String getCoverPath() {
		return _coverPath;
	}

	public void setCoverUrl(String coverUrl) {
		_coverUrl = coverUrl;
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

	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel must read these six values back in the same order and types, so a field
	 * added here needs a matching read there. Cover URL, latest issue, subscriptions, revision,
	 * hash and sort index are not carried.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_magazineCode);
		dest.writeString(_magazineName);
		dest.writeString(_summary);
		dest.writeString(_description);
		dest.writeString(_coverPath);
		dest.writeDouble(_realPrice);
	}

	public static final Parcelable.Creator<MagazineInfo> CREATOR = new Parcelable.Creator<MagazineInfo>() {

		public MagazineInfo createFromParcel(Parcel source) {
			// The first string is the magazine code, passed through the one-argument constructor.
			// The rest are assigned in writeToParcel's order.
			MagazineInfo magazineInfo = new MagazineInfo(source.readString());
			magazineInfo._magazineName = source.readString();
			magazineInfo._summary = source.readString();
			magazineInfo._description = source.readString();
			magazineInfo._coverPath = source.readString();
			magazineInfo._realPrice = source.readDouble();

			return magazineInfo;
		}

		public MagazineInfo[] newArray(int size) {
			return new MagazineInfo[size];
		}
	};

	/**
	 * Allocates a direct buffer of height times row bytes, which is the size of the bitmap's pixel
	 * data; for example, 100 rows of 400 bytes gives 40,000. copyPixelsToBuffer advances the
	 * buffer's position by the amount written, so a reader must rewind or flip the buffer first.
	 */
	ByteBuffer copyToBuffer(Bitmap bitmapIn) {
		ByteBuffer dst = ByteBuffer.allocateDirect(bitmapIn.getHeight() * bitmapIn.getRowBytes());
		bitmapIn.copyPixelsToBuffer(dst);
		return dst;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to it show up in
	 * getSubscriptionInfo and parseToJson.
	 */
	public void setSubscription(final List<SubscriptionInfo> subscriptionInfos) {
		_subscriptionInfo = subscriptionInfos;
	}

	public List<SubscriptionInfo> getSubscriptionInfo() {
		return _subscriptionInfo;
	}

	public void setLastedMagazineIsssueInfo(final MagazineIssueInfo magazineIssueInfo) {
		_latestIssueInfo = magazineIssueInfo;
	}

	public MagazineIssueInfo getLastedMagazineIssueInfo() {
		return _latestIssueInfo;
	}

	public ShopMagazineIssueInfo getLastedV3ShopMagazineIssueInfo() {
		return _lastestV3Info;
	}

	public void setMagazineCode(String magazineCode) {
		_magazineCode = magazineCode;
	}

	public void setMagazineName(String magazineName) {
		_magazineName = magazineName;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setMagazineIssueCount(int magazineIssueCount) {
		_magazineIssueCount = magazineIssueCount;
	}

	public void setRealPrice(double realPrice) {
		_realPrice = realPrice;
	}

	/**
	 * Held only in memory: neither the JSON nor the parcel carries this flag.
	 */
	public boolean isDisney() {
		return isDisney;
	}

	public void setIsDisney(boolean isDisney) {
		this.isDisney = isDisney;
	}

}
