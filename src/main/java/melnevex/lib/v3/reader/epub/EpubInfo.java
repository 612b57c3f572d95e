/*
 * Holds an EPUB package's zip path, the pp and ps strings, and extracted/complete flags. The state
 * round-trips through JSON: the string constructor reads the same five keys that parseToJson
 * writes.
 */
package melnevex.lib.v3.reader.epub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * eReader Epub header info.
 */
public class EpubInfo {

	private final static String FILEZIP = "fileZip";
	private final static String PP = "pp";
	private final static String PS = "ps";
	private final static String EXTRACT = "extracted";
	private final static String COMPLETE = "complete";

	private String _fileZip;
	private String _pp;
	private String _ps;

	private boolean _extracted;
	private boolean _complete;

	public EpubInfo(String fileZip, String PP, String PS) {
		_fileZip = fileZip;
		_pp = PP;
		_ps = PS;
	}

	/**
	 * Keys are read in order and a JSONException is swallowed, so a missing key keeps the fields
	 * read before it. Example: without "ps", _fileZip and _pp are set, _ps stays null and both
	 * flags stay false.
	 */
	public EpubInfo(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			_fileZip = json.getString(FILEZIP);
			_pp = json.getString(PP);
			_ps = json.getString(PS);
			_extracted = json.getBoolean(EXTRACT);
			_complete = json.getBoolean(COMPLETE);
		} catch (JSONException ignored) {

		}
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	public boolean isComplete() {
		return _complete;
	}

	public boolean isExtracted() {
		return _extracted;
	}

	public String getFilePath() {
		return _fileZip;
	}

	public JSONObject parseToJson() {

		JSONObject json = new JSONObject();
		try {
			json.put(FILEZIP, _fileZip);
			json.put(PP, _pp);
			json.put(PS, _ps);
			json.put(EXTRACT, _extracted);
			json.put(COMPLETE, _complete);
		} catch (JSONException ignored) {
		}
		return json;
	}

	/**
	 * complete() and extracted() only ever set their flag to true; nothing shown clears them.
	 */
	public void complete() {
		_complete = true;
	}

	public void extracted() {
		_extracted = true;
	}
}
