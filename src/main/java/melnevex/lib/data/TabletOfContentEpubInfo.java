/*
 * Holds a book title and an ordered list of TOCItemInfo entries. The list is built either from
 * JSON or through addTOCInfo, and parseToJson writes it back by calling TOCItemInfo.parseToJson
 * for each entry.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletOfContentEpubInfo {
	private static final String BOOK_TITLE = "bookTitle";
	private static final String LIST_HTML_CONTENT = "ListHtmlContent";
	
	private String _bookTitle;
	/**
	 * Created at declaration, so the list is non-null under both constructors, even when JSON
	 * parsing fails.
	 */
	private List<TOCItemInfo> _listHtmlName = new ArrayList<TOCItemInfo>();

	public TabletOfContentEpubInfo() {

	}

	public TabletOfContentEpubInfo(JSONObject js_s) {
		// If bookTitle or ListHtmlContent is missing, the exception is printed and the list stays
		// empty. If an array element is not an object, the entries added before it are kept.
		try {
			_bookTitle = js_s.getString(BOOK_TITLE);
			JSONArray htmlContentArray = js_s.getJSONArray(LIST_HTML_CONTENT);

			for (int x_x = 0; x_x < htmlContentArray.length(); x_x++) {
				_listHtmlName.add(new TOCItemInfo(htmlContentArray.getJSONObject(x_x)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setBookTitle(String bookTitle) {
		_bookTitle = bookTitle;
	}

	public String getBooKTitle() {
		return _bookTitle;
	}

	/**
	 * Returns the live list, so a caller's changes to it show up in this object and in later
	 * parseToJson output.
	 */
	public List<TOCItemInfo> getListHTMLName() {
		return _listHtmlName;
	}

	/**
	 * Appends at the end without checking for duplicates.
	 */
	public void addTOCInfo(TOCItemInfo info) {
		_listHtmlName.add(info);
	}
	public JSONObject parseToJson() {
		
		JSONObject object = new JSONObject();
		try {
			object.put(BOOK_TITLE, _bookTitle);
			JSONArray array = new JSONArray();
			for(TOCItemInfo info : _listHtmlName) {
				array.put(info.parseToJson());
			}
			object.put(LIST_HTML_CONTENT, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
