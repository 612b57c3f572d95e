/*
 * Holds an API error's code and title, filled by Jackson or from a JSONObject, and written back
 * out by toJson.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiError {
	
	@JsonProperty("code")
	private String code;
	@JsonProperty("title")
	private String title;
	
	public ApiError() {
	}
	
	public ApiError(JSONObject json)
	{
		// getString throws on a missing key, so {"title":"x"} leaves both fields null, because
		// title is never read once code fails.
		try
		{
			this.code = json.getString("code");
			this.title = json.getString("title");
		}
		catch (JSONException e) {
		}
	}
	
	public String getCode() {
		return code;
	}
	
	public String getTitle() {
		return title;
	}


	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("title", title);
		} catch (JSONException e) {
		}
		
		return json;
	}

}
