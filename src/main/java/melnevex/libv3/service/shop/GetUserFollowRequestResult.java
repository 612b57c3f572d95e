/*
 * Maps the "GetUserFollowInfoResult" key to a GetUserFollowInfo list that starts empty, so a
 * missing key yields no entries rather than null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class GetUserFollowRequestResult extends BaseRequestResult<List<GetUserFollowInfo>>{

	@JsonProperty("GetUserFollowInfoResult")
	private List<GetUserFollowInfo> _result = new ArrayList<>();
	
	@Override
	public List<GetUserFollowInfo> getResult() {
		return _result;
	}

}
