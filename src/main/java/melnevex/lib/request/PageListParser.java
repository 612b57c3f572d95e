/*
 * Builds a PageInfo from the whole JSON object it is given, without taking out a "d" member first.
 */
package melnevex.lib.request;

import melnevex.lib.data.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PageListParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parsePages(json);
	}

	protected PageInfo parsePages(JSONObject json) throws JSONException {
		return new PageInfo(json);
	}

}
