/*
 * Wraps the SearchInfo list read from the JSON field "SearchBookInfoResult". getResult returns
 * null when that field is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class SearchBookInfoResult extends BaseRequestResult<List<SearchInfo>> {
	
	public SearchBookInfoResult() {
	}

	@JsonProperty("SearchBookInfoResult")
	private List<SearchInfo> _result;
	
	@Override
	public List<SearchInfo> getResult() {
		return _result;
	}

	
}
