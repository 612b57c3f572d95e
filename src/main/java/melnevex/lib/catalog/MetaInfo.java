/*
 * Plain Jackson-bound entry of a meta search result, carrying an item's code, sort index, revision
 * and hash, plus the total result count; every value has a getter and setter.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MetaInfo {
	
	@JsonProperty(value="Code")
	private String code;
	
	@JsonProperty(value="SortIndex")
	private int sortIndex;

	@JsonProperty(value="Revision")
	private int revision;

	@JsonProperty(value="Hash")
	private String hash;

	/**
	 * Sits on each entry rather than on the result wrapper, so the total is read from an entry;
	 * with an empty list there is none to read.
	 */
	@JsonProperty(value="TotalResultLength")
	private int totalResultLength;
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public int getSortIndex() {
		return sortIndex;
	}
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	public int getRevision() {
		return revision;
	}
	
	public void setRevision(int revision) {
		this.revision = revision;
	}
	
	public String getHash() {
		return hash;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public int getTotalResultLength() {
		return totalResultLength;
	}
	
	public void setTotalResultLength(int totalResultLength) {
		this.totalResultLength = totalResultLength;
	}
}
