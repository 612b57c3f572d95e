/*
 * Reads the "d" object of an API reply into an ApiResult: MessageKey becomes the data, Message the
 * message, and a ResultCode of 0 marks it finished.
 */
package melnevex.lib.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResultParser extends JsonConverter2 {

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parseResult(json);
	}

	protected ApiResult parseResult(JSONObject json) throws JSONException {
		JSONObject object = json.getJSONObject("d");
		int resultCode = object.getInt("ResultCode");
		String msgKey = object.getString("MessageKey");
		String msg = object.getString("Message");
		return new ApiResult(msgKey,msg,resultCode == 0);
	}

}
