/*
 * Describes a catalogue category by code, display name, keyword, summary and nested subcategories,
 * with fixed codes and keywords for built-in listings. Two instances count as the same when code
 * and keyword match, and cloneToKeyword derives a variant that differs only in keyword. Parcelling
 * carries the four text fields but not the subcategory list.
 */
package melnevex.lib.v3.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CategoryInfo implements Parcelable {
	/**
	 * Built-in codes and keywords, compared against getCategoryCode and getKeyWord values;
	 * KEYWORD_EMPTY is also the default keyword.
	 */
	public static final String	CODE_ALL			= "_All";
	public static final String	CODE_FREE			= "_free";
	public static final String	CODE_LIBRARIES		= "_Libraries";
	public static final String	CODE_EMPTY			= "empty";
	public static final String	KEYWORD_EMPTY		= "";
	public static final String	CODE_NEWARRIVAL		= "_NewArrivals";
	public static final String	CODE_SPECIALISSUES	= "_SpecialIssues";
	public static final String	CODE_TOPSELLER		= "_TopSellers";
	public static final String	CODE_FEATURE		= "_Features";
	public static final String	KEYWORD_TOPFREE		= "#topfree";
	public static final String	KEYWORD_TOPPAID		= "#toppaid";
	public static final String	KEYWORD_LOCAL_SHORTY = "shorty";
	private String				_categoryCode;
	private String				_categoryName;
	private String				_keyword			= KEYWORD_EMPTY;
	private String				_summary;

	private List<CategoryInfo>	_subcategories		= new ArrayList<CategoryInfo>();

	/**
	 * Leaves code, name and summary null, the keyword as KEYWORD_EMPTY and subcategories as a new
	 * empty list, as set by the field initializers.
	 */
	public CategoryInfo() {
		this(null, KEYWORD_EMPTY,  null);
	}

	/**
	 * equals is called on the argument's values, so its code and keyword must be non-null; this
	 * instance's own values may be null.
	 */
	public boolean same(CategoryInfo info) {
		return info.getCategoryCode().equals(_categoryCode) && info.getKeyWord().equals(_keyword);
	}

	/**
	 * The subcategory list is shared, not copied, so adding to it through either instance shows in
	 * both.
	 */
	public CategoryInfo cloneToKeyword(String keyword) {
		CategoryInfo info = new CategoryInfo();
		info._categoryCode = _categoryCode;
		info._categoryName = _categoryName;
		info._subcategories = _subcategories;
		info._summary = _summary;
		info._keyword = keyword;
		return info;
	}

	public enum Type {
		Feature,
		 TopSeller, NewArrival, SpecialIssue, Free, All,LIBRARIES
	}

	public CategoryInfo(Type type, String keyword, Resources res) {
	}

	/**
	 * Stores the given list itself, so the caller keeps a live reference to it.
	 */
	public void setSubcategories(List<CategoryInfo> subCategory) {
		_subcategories = subCategory;
	}

	public List<CategoryInfo> getSubcategories() {
		return _subcategories;
	}

	public void setCategoryCode(String code) {
		_categoryCode = code;
	}

	public String getCategoryCode() {
		return _categoryCode;
	}

	public void setKeyWord(String keyword) {
		_keyword = keyword;
	}

	public String getKeyWord() {
		return _keyword;
	}

	public void setCategoryName(String name) {
		_categoryName = name;
	}

	public String getCategoryName() {
		return _categoryName;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public String getSummary() {
		return _summary;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Write order must match CREATOR's read order; subcategories are not written, so a copy read
	 * back has an empty list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_categoryCode);
		dest.writeString(_categoryName);
		dest.writeString(_keyword);
		dest.writeString(_summary);
	}

	public static final Parcelable.Creator<CategoryInfo>	CREATOR	= new Creator<CategoryInfo>() {
	                                                                    @Override
	                                                                    public CategoryInfo createFromParcel(Parcel source) {
		                                                                    CategoryInfo info = new CategoryInfo();
		                                                                    info._categoryCode = source.readString();
		                                                                    info._categoryName = source.readString();
		                                                                    info._keyword = source.readString();
		                                                                    info._summary = source.readString();
		                                                                    return info;
	                                                                    }

	                                                                    @Override
	                                                                    public CategoryInfo[] newArray(int size) {
		                                                                    return new CategoryInfo[size];
	                                                                    }
	                                                                    };
	/**
	 * Buffer size is rows times bytes per row, e.g. 100 rows of 400 bytes give 40000 bytes, enough
	 * for copyPixelsToBuffer to hold every pixel.
	 */
	ByteBuffer copyToBuffer(Bitmap image) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(image.getHeight() * image.getRowBytes());
		image.copyPixelsToBuffer(buffer);
		return buffer;

	}
}
