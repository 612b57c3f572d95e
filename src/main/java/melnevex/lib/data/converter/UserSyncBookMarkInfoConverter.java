/*
 * Converter that hands the whole response object, without unwrapping "d", to the
 * UserSyncBookMarkInfo constructor.
 */
package melnevex.lib.data.converter;

import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncBookMarkInfoConverter extends JsonConverter2<UserSyncBookMarkInfo> {

	@Override
	protected UserSyncBookMarkInfo parseCore(JSONObject js_s) throws JSONException {
		return new UserSyncBookMarkInfo(js_s);
	}

}
