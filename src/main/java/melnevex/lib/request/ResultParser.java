/*
 * Turns the "d" object of a response into a ResultWithCode that holds its IsSuccess flag and
 * Message and no data.
 */
package melnevex.lib.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends JsonConverter2 {

	private static final int RESULT_CODE_KEY = -33;

	@Override
	protected Object parseCore(JSONObject json) throws JSONException {
		return parseResult(json);
	}

	protected ResultWithCode parseResult(JSONObject json) throws JSONException {
		JSONObject jsonObject = json.getJSONObject("d");

		boolean isSuccess = jsonObject.getBoolean("IsSuccess");
		String message = jsonObject.getString("Message");

		ResultWithCode result = new ResultWithCode(null, message, isSuccess);

		// ResultCode is read from the outer object, not from "d"; when it is absent the code stays
		// 0.
		if (json.has("ResultCode")) result.setResultCode(json.getInt("ResultCode"));
		
		return result;
	}

}
