/*
 * Holds the IssueInfo list that Jackson reads from the GetBookInfosResult key of a response body.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BookInfosResult {

	@JsonProperty(value="GetBookInfosResult")
	private List<IssueInfo> bookInfos;

	public List<IssueInfo> getBookInfos() {
		return bookInfos;
	}
	
}
