/*
 * Holds an issue's book code, revision, sort index and hash code; there are no setters, so the
 * values are fixed at construction.
 */
package melnevex.lib.data;

public class MetaMagazineIssueInfo {

	private String _hashCode;

	private String _bookCode;

	private int _sortIndex;

	private int _revision;

	/**
	 * Delegates with an empty hash code, so getHashCode returns "" rather than null for entries
	 * built this way.
	 */
	public MetaMagazineIssueInfo(final String bookCode,int revision,final int sortIndex) {
		this(bookCode,revision,sortIndex, "");
	}

	public MetaMagazineIssueInfo(final String bookCode, int revision, final int sortIndex,
			final String hashCode) {
		_bookCode = bookCode;
		_sortIndex = sortIndex;
		_revision = revision;
		_hashCode = hashCode;
	}

	public int getSortIndex() {
		return _sortIndex;
	}

	public String getHashCode() {
		return _hashCode;
	}

	public String getBookCode() {
		return _bookCode;
	}

	public int getRevision() {
		return _revision;
	}

}
