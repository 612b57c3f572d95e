/*
 * Holds search request parameters serialized to JSON as "keyword", "start" and "length". It is
 * built with the no-arg constructor and filled through setters, and it has no getters.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchParamsInfo implements Serializable{

	private static final long serialVersionUID = -7996787623235588079L;
	@JsonProperty("keyword")
	private String _keyword;
	/**
	 * length and start stay 0, and keyword stays null, until their setters are called.
	 */
	@JsonProperty("length")
	private int _length;
	@JsonProperty("start")
	private int _start;
	
	
	public SearchParamsInfo(){
		
	}


	public void setStart(int start) {
		this._start = start;
	}


	public void setLength(int length) {
		this._length = length;
	}


	public void setKeyword(String keyword) {
		this._keyword = keyword;
	}
	
	
}
