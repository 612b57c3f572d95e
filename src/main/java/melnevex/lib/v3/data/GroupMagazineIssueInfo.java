/*
 * Pairs one MagazineIssueInfo with a list of related issues; the list starts empty rather than
 * null, but setListInfo stores whatever reference it is given, null included.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

public class GroupMagazineIssueInfo {

	private List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private MagazineIssueInfo _magazineIssueInfo;

	public void setListInfo(List<MagazineIssueInfo> listInfo) {
		_listInfo = listInfo;
	}

	public List<MagazineIssueInfo> getListInfo() {
		return _listInfo;
	}

	public void setMagazineIssueInfo(MagazineIssueInfo info) {
		_magazineIssueInfo = info;
	}

	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}
}
