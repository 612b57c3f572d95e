/*
 * Records the state of one EPUB file: its zip path, the pp and ps strings, whether it is extracted
 * and complete, and flags for EPUB 3, media overlay and pre-paginated layout. parseToJson writes
 * each field under the key constants, and the String constructor reads them back, so the pair
 * stores the record as text. complete, extracted, setMediaOverlay and setPageginate can only move
 * their flags from false to true. setIsEpub3 is the only setter that can clear its flag.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubInfo {

	private static final String FILEZIP = "fileZip";
	private static final String PP = "pp";
	private static final String PS = "ps";
	private static final String COMPLETE = "complete";
	private static final String EXTRACT = "extracted";
	private static final String ISEPUB3 = "isepub3";
	private static final String MEDIA_OVERLAY = "media_overlay";
	private static final String PAGEGINATE = "pre-paginated";

	private String _fileZip;
	private String _pp;
	private String _ps;
	private boolean _complete;
	private boolean _extracted;
	private boolean isEpub3;
	private boolean mMediaOverlay;
	private boolean isPaginate;

	public void setIsEpub3(boolean isEpub3) {
		this.isEpub3 = isEpub3;
	}

	public boolean isEpub3() {
		return isEpub3;
	}

	public EpubInfo(String fileZip, String pp, String ps) {
		_fileZip = fileZip;
		_pp = pp;
		_ps = ps;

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

	public boolean isMediaOverLay() {
		return mMediaOverlay;
	}

	/**
	 * A round trip needs fileZip, pp and ps to be non-null. org.json's put with a null value drops
	 * the key, and the String constructor requires all three keys.
	 */
	public JSONObject parseToJson() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(FILEZIP, _fileZip);
			jObject.put(PP, _pp);
			jObject.put(PS, _ps);
			jObject.put(EXTRACT, _extracted);
			jObject.put(COMPLETE, _complete);
			jObject.put(ISEPUB3, isEpub3);
			jObject.put(MEDIA_OVERLAY, mMediaOverlay);
			jObject.put(PAGEGINATE, isPaginate);
		} catch (JSONException jsonException) {

		}
		return jObject;
	}

	public void complete() {
		_complete = true;
	}

	public void extracted() {
		_extracted = true;
	}

	public void setMediaOverlay() {
		mMediaOverlay = true;
	}
	

	public void setPageginate() {
		this.isPaginate = true;
	}
	
	

	public boolean isPaginate() {
		return isPaginate;
	}

	/**
	 * Requires fileZip, pp, ps, extracted and complete. If one is missing or has the wrong type,
	 * the JSONException is swallowed, and that field and every field after it keep their default
	 * of null or false. The last three keys are optional and read as false when absent.
	 */
	public EpubInfo(String jsonConfig) {
		try {
			JSONObject jObject = new JSONObject(jsonConfig);
			_fileZip = jObject.getString(FILEZIP);
			_pp = jObject.getString(PP);
			_ps = jObject.getString(PS);
			_extracted = jObject.getBoolean(EXTRACT);
			_complete = jObject.getBoolean(COMPLETE);
			isEpub3 = jObject.optBoolean(ISEPUB3);
			mMediaOverlay = jObject.optBoolean(MEDIA_OVERLAY, false);
			isPaginate = jObject.optBoolean(PAGEGINATE, false);
		} catch (JSONException jsonException) {

		}
	}

}
