/*
 * Single-method callback that passes a MagazineIssueInfo to the implementer through
 * refresgLibrary.
 */
package melnevex.lib.v3.shelf;

import melnevex.lib.v3.data.MagazineIssueInfo;

public interface ShelfListener {
	public void refresgLibrary(MagazineIssueInfo info);
}
