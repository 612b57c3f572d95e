/*
 * Holds three mutable strings, all null until set. It is a plain container with no checks or rules
 * on its values.
 */
package com.dorvarix.model;

public class StringTriple {
	private String first;
	private String second;
	private String third;
	
	public StringTriple() {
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

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}
		
}
