/*
 * Subclass of the generic JsonConverter typed to melnevex.lib.data.PageInfo that supplies the
 * parseCore override. The key constants name the JSON fields of a page record.
 */
package melnevex.lib.v3.reader.pdf;

import melnevex.lib.v3.converter.core.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts JSON to melnevex.lib.data.PageInfo, which is a different type from the PageInfo in this
 * package.
 */
public class PageInfoJsonConverter
		extends
		JsonConverter<melnevex.lib.data.PageInfo>
{
	private static final String KEY_SOURCEPAGEINDEX = "SourcePageIndex";
	private static final String KEY_PRESENTSTATIONINDEX = "PresentationPageIndex";
	private static final String KEY_FILENAME = "FileName";
	private static final String KEY_FILEPATH = "FilePath";
	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_REVISION = "Revision";


	@Override
	protected melnevex.lib.data.PageInfo parseCore( JSONObject json ) throws JSONException
	{
		// Reads the nested "d" object only when the key is present, because getJSONObject throws
		// JSONException for a missing key.
		if ( json.has( "d" ) )
		{
			JSONObject dateCreate = json.getJSONObject( "d" );
		}
		return null;
	}


}
