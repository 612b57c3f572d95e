/*
 * Bookmark inside an EPUB chapter that converts to and from a JSONObject under fixed keys. The
 * value constructor stamps the current modification date as text, while the JSON constructor
 * restores the stored text instead.
 */
package melnevex.lib.v3.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkEpubInfo {
	private int			_chapter;
	private int			_index;
	private int			_pageCount;
	private int			_fontSize;
	private String		_titleChapter;
	private String		_modifiedDate;

	/**
	 * Keys must stay identical between parseToJson and the JSON constructor, including FONTSIZE's
	 * text, or saved bookmarks stop loading.
	 */
	private static final String	CHAPTER			= "Chapter";
	private static final String	INDEX			= "Index";
	private static final String	FONTSIZE		= "Fonsize";
	private static final String	MODIFIEDATE		= "MODIFIEDDATE";
	private static final String	TITLECHAPTER	= "titleChapter";
	private static final String	PAGECOUNT	= "PageCount";

	public BookMarkEpubInfo(int chapter, int index, int fonsize, int pageCount, String titleChapter) {
		_chapter = chapter;
		_index = index;
		_pageCount = pageCount;
		_fontSize = fonsize;
		_titleChapter = titleChapter;
		saveDate();
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(CHAPTER, _chapter);
			json.put(INDEX, _index);
			json.put(FONTSIZE, _fontSize);
			json.put(TITLECHAPTER, _titleChapter);
			json.put(MODIFIEDATE, _modifiedDate);
			json.put(PAGECOUNT, _pageCount);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * A missing or wrongly typed key stops reading at that point: fields already read keep their
	 * values and the rest stay 0 or null.
	 */
	public BookMarkEpubInfo(JSONObject json) {

		try {
			_chapter = json.getInt(CHAPTER);
			_index = json.getInt(INDEX);
			_fontSize = json.getInt(FONTSIZE);
			_titleChapter = json.getString(TITLECHAPTER);
			_modifiedDate = json.getString(MODIFIEDATE);
			_pageCount = json.getInt(PAGECOUNT);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void saveDate() {
		Date now = new Date(System.currentTimeMillis());
		// The pattern gives a two-digit day, the full month name and a four-digit year in the
		// device's default locale.
		SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
		_modifiedDate = format.format(now);

	}

	public String getModifiedDate() {
		return _modifiedDate;
	}

	public int getChapter() {
		return _chapter;
	}

	public int getIndex() {
		return _index;
	}

	/**
	 * Converts the stored index to zero-based: an index of 1 gives 0.
	 */
	public int getSourceIndex() {
		return _index - 1;
	}

	public String getTitleChapter() {
		return _titleChapter;
	}

	public int getRememberPageCount() {
		return _pageCount;
	}

}
