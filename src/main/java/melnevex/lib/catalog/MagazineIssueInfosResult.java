/*
 * Holds the IssueInfo list Jackson reads from the GetMagazineIssueInfosResult key; it is null if
 * that key is absent.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MagazineIssueInfosResult {

	@JsonProperty(value="GetMagazineIssueInfosResult")
	private List<IssueInfo> magazineIssueInfos;

	public List<IssueInfo> getMagazineIssueInfos() {
		return magazineIssueInfos;
	}
	
}
