/*
 * Converter that builds a UserFollowInfo from the response's "d" object. UserFollowInfo reads
 * every key with opt calls, so only a missing or non-object "d" raises JSONException.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowInfoConverter extends JsonConverter2<UserFollowInfo> {

	@Override
	protected UserFollowInfo parseCore(JSONObject js_s) throws JSONException {
		final JSONObject object = js_s.getJSONObject("d");
		return new UserFollowInfo(object);
	}
}
