/*
 * Holds one mutable string; StatusListener callbacks pass it.
 */
package com.dorvarix.model;

public class StringValue {
	
    private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}



}
