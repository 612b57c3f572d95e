/*
 * Holds a key/value pair mapped from the JSON fields "Key" and "Value". The value is stored as
 * Object but read back through a String cast.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OptionalParams implements Serializable {
	private static final long serialVersionUID = -7612243411484376550L;
	@JsonProperty("Key")
	private String _key;
	@JsonProperty("Value")
	private Object _value;
	
	public OptionalParams() {
	}
	
	public OptionalParams(String key , Object value) {
		this._key = key;
		this._value = value;
	}

	public String getKey() {
		return _key;
	}

	/**
	 * The value is cast to String, so a non-string value such as a number throws
	 * ClassCastException, and a null value returns null.
	 */
	public String getValue() {
		return (String) _value;
	}

	
}
