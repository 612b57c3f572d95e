/*
 * Converter that unwraps the response's "d" object into a UserSyncLastPageInfo, and lets
 * JSONException propagate when "d" is missing or not an object.
 */
package melnevex.lib.data.converter;

import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncLastPageInfoConverter extends JsonConverter2<UserSyncLastPageInfo> {

	@Override
	protected UserSyncLastPageInfo parseCore(JSONObject js_s) throws JSONException {
		final JSONObject object = js_s.getJSONObject("d");
		return new UserSyncLastPageInfo(object);
	}

}
