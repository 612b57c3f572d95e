/*
 * A BasicNameValuePair that orders by name alone, case-sensitively through String.compareTo, so
 * query pairs can be sorted; comparing against any other type throws ClassCastException.
 */
package com.dorvarix.network;

import org.apache.http.message.BasicNameValuePair;

public class SortableNameValuePair extends BasicNameValuePair implements Comparable {

	@Override
	public int compareTo(Object obj) {
		return compareByName((SortableNameValuePair) obj);
	}
	
	public SortableNameValuePair(String name,String value) {
		super(name, value);
	
	}
	 
	public int compareByName(SortableNameValuePair datapair){
		return this.getName().compareTo(datapair.getName());
    }

	public String toString()
	{
		return super.toString();
	}
}
