/*
 * Holds a book title and an ordered list of TOCItemInfo entries, either built empty and filled
 * with addTOCInfo or parsed from JSON. parseToJson writes the same bookTitle and ListHtmlContent
 * keys that the JSON constructor reads, so its output can be parsed back.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletOfContentEpubInfo {
	private String _bookTitle;
	private List<TOCItemInfo> _listHtmlName;
	private final static String LIST_HTML_CONTENT = "ListHtmlContent";
	private final static String BOOK_TITLE = "bookTitle";

	public TabletOfContentEpubInfo() {
		_listHtmlName = new ArrayList<TOCItemInfo>();
	}

	public TabletOfContentEpubInfo(JSONObject jTOC) {
		_listHtmlName = new ArrayList<TOCItemInfo>();
		try {
			_bookTitle = jTOC.getString(BOOK_TITLE);
			// If the title or the list is missing, the error is printed and the object keeps an
			// empty list; a bad element stops the loop but keeps the entries added before it.
			JSONArray jList = jTOC.getJSONArray(LIST_HTML_CONTENT);
			for (int i = 0; i < jList.length(); i++) {
				_listHtmlName.add(new TOCItemInfo(jList.getJSONObject(i)));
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

	public List<TOCItemInfo> getListHTMLName() {
		return _listHtmlName;
	}

	public void addTOCInfo(TOCItemInfo pTOCItem) {
		_listHtmlName.add(pTOCItem);
	}

	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		try {
			object.put(BOOK_TITLE, _bookTitle);
			JSONArray array = new JSONArray();
			for (TOCItemInfo item : _listHtmlName) {
				array.put(item.parseToJson());
			}
			object.put(LIST_HTML_CONTENT, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
