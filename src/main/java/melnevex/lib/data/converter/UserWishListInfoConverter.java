/*
 * Converter that builds a UserWishListInfo from the response's "d" object. Only a missing or
 * non-object "d" raises JSONException, since UserWishListInfo reads every key with opt calls.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWishListInfoConverter extends JsonConverter2<UserWishListInfo> {

	@Override
	protected UserWishListInfo parseCore(JSONObject js_s) throws JSONException {
		final JSONObject object = js_s.getJSONObject("d");
		return new UserWishListInfo(object);
	}
}
