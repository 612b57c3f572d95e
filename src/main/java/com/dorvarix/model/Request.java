/*
 * Describes one queued server call: the operation, the event category, a timestamp and the header
 * map that is handed to ApiClient. It is Serializable so RequestQueue can save and reload it
 * through FileCache along with the other requests.
 */
package com.dorvarix.model;

import com.dorvarix.network.Constants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Request Model class
 */

public class Request implements Serializable{

	/**
	 * Changing this value makes queues saved under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Constants.Operation type;
	/**
	 * Stored by reference, not copied. RequestRouter removes the "u" entry from this same map for
	 * user updates.
	 */
	private HashMap<String, String> headers;
	private Constants.EventName category;
	private long timeStamp;
	
	public Request(Constants.Operation type , Constants.EventName category, long timeStamp,
			HashMap<String, String> headers) {
		super();
		this.type = type;
		this.category = category;
		this.timeStamp = timeStamp;
		this.headers = headers;
	}

	public Constants.EventName getCategory() {
		return category;
	}

	public void setCategory(Constants.EventName category) {
		this.category = category;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public String toString() {
		return "Request [type=" + category + ", timeStamp="
				+ timeStamp + ", headersParams=" + headers
				+ "]";
	}

	public Constants.Operation getType() {
		return type;
	}

	public void setType(Constants.Operation type) {
		this.type = type;
	}

}
