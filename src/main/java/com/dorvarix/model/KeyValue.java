/*
 * Holds one mutable key and value, both strings and both null until set.
 */
package com.dorvarix.model;

public class KeyValue {
	
    private String key;
    private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
