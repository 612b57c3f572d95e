/*
 * Describes one page as placed in a presentation: its presentation and source indices, size, file
 * path, revision and name. The object also carries bitmaps that callers attach through the
 * setters. Two JSON forms are read. The one-argument constructor expects capitalised keys, while
 * the two-argument constructor and parsePageInfoToJson use camelCase index keys; Jackson maps the
 * annotated fields under those camelCase names too.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {

	private static final String KEY_PRESENTSTATIONINDEX = "PresentationPageIndex";
	private static final String KEY_SOURCEPAGEINDEX = "SourcePageIndex";
	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_FILEPATH = "FilePath";
	private static final String KEY_FILENAME = "FileName";
	private static final String KEY_REVISION = "Revision";
	private static final String KEY_PAGENAME = "PageName";
	private Bitmap _bm;
	@JsonProperty("presentationPageIndex")
	private int presentationPageIndex;
	@JsonProperty("sourcePageIndex")         
	private int sourcePageIndex;              
	public int _res;	
	private int _width;
	private int _height;
	private String _pathFile;
	private int _revision;
	@JsonProperty("pageName")         
	private String mPageName;
	private String _thumbnailFile;
	private Bitmap _sampleThumbnail = null;

	public PageInfo(){}

	/**
	 * A null object leaves every field at its default. A missing or non-integer
	 * PresentationPageIndex or SourcePageIndex throws JSONException, which stops the remaining
	 * reads.
	 */
	public PageInfo(org.json.JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			presentationPageIndex = jsonObject.getInt(KEY_PRESENTSTATIONINDEX);
			sourcePageIndex = jsonObject.getInt(KEY_SOURCEPAGEINDEX);
			jsonObject.has(KEY_FILENAME);
			if(jsonObject.has(KEY_WIDTH)){
				_width = jsonObject.getInt(KEY_WIDTH);				
			}
			if(jsonObject.has(KEY_HEIGHT)){
				_height = jsonObject.getInt(KEY_HEIGHT);
			}
			if(jsonObject.has(KEY_FILEPATH)){
				_pathFile = jsonObject.getString(KEY_FILEPATH);
			}
			if(jsonObject.has(KEY_REVISION)) {
				_revision = jsonObject.getInt(KEY_REVISION);
			}
			// optString gives an empty string when PageName is absent.
			mPageName = jsonObject.optString(KEY_PAGENAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads only the two camelCase index keys. optInt yields 0 for either one when it is missing.
	 */
	public PageInfo( org.json.JSONObject jsonObject, boolean isOn )	{
		presentationPageIndex = jsonObject.optInt("presentationPageIndex");
		sourcePageIndex = jsonObject.optInt("sourcePageIndex");
		
	}

	
	public int getRevision(){
		return _revision;
	}

	/**
	 * Output uses camelCase index keys, so the two-argument constructor can read it back but the
	 * one-argument constructor cannot. Width, height and page name are not written. JSONObject.put
	 * with a null path leaves the FilePath key out.
	 */
	public JSONObject parsePageInfoToJson(){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("presentationPageIndex", presentationPageIndex );
			jsonObject.put("sourcePageIndex", sourcePageIndex );
			jsonObject.put(KEY_FILEPATH, _pathFile);
			jsonObject.put(KEY_REVISION, _revision);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public void setFilePath(String pathFile) {
		_pathFile = pathFile;
	}

	public String getFilePath() {
		return _pathFile;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public void setThumbnailFile(String thumbnailFilename) {
		_thumbnailFile = thumbnailFilename;
	}

	public String getThumbnailFile() {
		return _thumbnailFile;
	}

	public int getSourcePageIndex() {
		return sourcePageIndex;
	}

	public void setSourcePageIndex(int soucePageIndex) {
		this.sourcePageIndex = soucePageIndex;
	}

	public int getPresentationPageIndex() {
		return presentationPageIndex;
	}

	public Bitmap getBitmap() {
		return _bm;
	}

	public void setBitmap(Bitmap bm) {
		this._bm = bm;
	}
	
	public Bitmap getSample() {
		return _sampleThumbnail;
	}

	public void setSample(Bitmap b) {
		this._sampleThumbnail = b;
	}
	
	public String getPageName() {
		return mPageName;
	}

}
