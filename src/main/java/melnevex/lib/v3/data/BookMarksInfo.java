/*
 * Page bookmark holding two indices, a save name and a mark time, round-tripped through a
 * JSONObject. Both constructors produce a time in whole seconds only, so writing and rereading
 * gives an equal Date.
 */
package melnevex.lib.v3.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmark for a page. The date is stored as text in "yyyy/MM/dd HH:mm:ss" format for both writing
 * and reading.
 */
public class BookMarksInfo {
	private int		_sourceIndex;
	private int		_presentIndex;

	private Date	_markDate;
	private String	_saveName;

	private static final String	INDEX		= "sourceIndex";
	private static final String	PRESENTINDEX = "presentIndex";
	private static final String	MARKDATE	= "MarkDate";
	private static final String	SAVENAME	= "SaveName";

	/**
	 * Any failure, such as a missing key or a date in another pattern, is caught as Exception and
	 * only printed; fields not yet read stay 0 or null, including _markDate.
	 */
	public BookMarksInfo(JSONObject json) {
		try {
			_sourceIndex = json.getInt(INDEX);
			_presentIndex = json.getInt(PRESENTINDEX);
			_saveName = json.getString(SAVENAME);
			String csharpDate = json.getString(MARKDATE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date mark = format.parse(csharpDate);
			_markDate = mark;

		} catch (Exception e) {
			System.out.println("error parseing bookmark");
		}
	}

	public BookMarksInfo(int sourceIndex, int presentIndex, String saveName) {
		_sourceIndex = sourceIndex;
		_presentIndex = presentIndex;
		_saveName = saveName;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());
		try {
			String nowText = format.format(now);
			// Formatting then parsing drops milliseconds, e.g. 10:15:30.450 becomes 10:15:30.000,
			// matching what parseToJson can store.
			_markDate = format.parse(nowText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The save name is the only value that can change after construction.
	 */
	public void changeName(String name) {
		_saveName = name;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(INDEX, _sourceIndex);
			json.put(PRESENTINDEX, _presentIndex);
			json.put(SAVENAME, _saveName);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String csharpDate = format.format(_markDate);
			json.put(MARKDATE, csharpDate);

		} catch (JSONException e) {
			System.out.println("error parseing bookmark");
		}

		return json;
	}

	public int getSourceIndex() {
		return _sourceIndex;
	}

	public String getSaveName() {
		return _saveName;
	}

	public Date getDate() {
		return _markDate;
	}

	/**
	 * Returns the present index, as opposed to getSourceIndex's source index.
	 */
	public int getPresentInfex() {
		return _presentIndex;
	}
}
