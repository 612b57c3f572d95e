/*
 * Wraps a single boolean sent under the JSON key "value".
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class ValueBooleanInfo {
	@JsonProperty("value")
	private boolean value;

	public ValueBooleanInfo() {

	}

	/**
	 * optBoolean gives false when the key is missing.
	 */
	public ValueBooleanInfo(JSONObject jSon) {
		value = jSon.optBoolean("value");
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

}
