/*
 * Wraps a Stack of Request objects, capped at 50, as the Serializable unit that RequestSender
 * saves. Requests are pushed at the end and read from index 0, which gives first-in, first-out
 * order.
 */
package com.dorvarix.model;

import com.dorvarix.util.Logger;

import java.io.Serializable;
import java.util.Stack;

/**
 * Request queue class (wrap request stack)
 * 
 */
public class RequestQueue implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Once the stack holds this many, new requests are dropped, but enqueue still returns true.
	 */
	private final static int MAX_SIZE = 50; // limit

    private Stack<Request> requests;

    public RequestQueue(){
        this.requests = new Stack<Request>();
    }

	public Stack<Request> getRequests() {
		return requests;
	}

	public void setRequests(Stack<Request> requests) {
		this.requests = requests;
	}
	
	public boolean enqueue(Request request){
		if(request != null){
			if(requests != null && requests.size() < MAX_SIZE){
				requests.push(request);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {

		// Logs each request at debug level; the returned string is Object's default and does not
		// show the contents.
		for (int i = 0; i < requests.size(); i++) {
			Logger.debug(requests.get(i).toString());
		}
		return super.toString();
	}
	
}
