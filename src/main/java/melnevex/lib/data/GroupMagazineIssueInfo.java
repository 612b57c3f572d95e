/*
 * Pairs one magazine issue with a list of related issues. The list starts empty rather than null.
 * setListInfo stores the caller's list itself, so later changes are shared, and a null argument
 * makes getListInfo return null.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

public class GroupMagazineIssueInfo {

	private MagazineIssueInfo _magazineIssueInfo;

	private List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();

	public void setListInfo(List<MagazineIssueInfo> listInfo) {
		_listInfo = listInfo;
	}

	public List<MagazineIssueInfo> getListInfo() {
		return _listInfo;
	}

	public void setMagazineIssueInfo(MagazineIssueInfo issueInfo) {
		_magazineIssueInfo = issueInfo;
	}

	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}

}
