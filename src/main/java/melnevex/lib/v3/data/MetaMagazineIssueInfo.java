/*
 * Immutable record of a book code with its revision, sort index and hash.
 */
package melnevex.lib.v3.data;

public class MetaMagazineIssueInfo {
	private String _bookCode;
	private int _revision;
	private int _sortIndex;
	private String _hashCode;
	
	/**
	 * Defaults the hash to an empty string rather than null, so objects built here never return
	 * null from getHashCode.
	 */
	public MetaMagazineIssueInfo(String bookcode, int revision, int sortIndex) {
		this(bookcode, revision, sortIndex,"");
	}
	
	public MetaMagazineIssueInfo(String bookcode, int revision, int sortIndex,String hash) {
		_bookCode = bookcode;
		_sortIndex = sortIndex;
		_revision = revision;
		_hashCode = hash;
	}
	
	public int getSortIndex(){
		return _sortIndex;
	}
	
	public String getHashCode(){
		return _hashCode;
	}
	
	public String getBookCode() {
		return _bookCode;
	}

	public int getRevision() {
		return _revision;
	}
}
