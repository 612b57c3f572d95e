/*
 * Holds two mutable strings, both null until set, with no rules on their values.
 */
package com.dorvarix.model;

public class StringPair {
	private String first;
	private String second;
	
	public StringPair() {
		super();
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
	
	
	
}
