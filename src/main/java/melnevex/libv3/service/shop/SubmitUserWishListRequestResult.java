/*
 * Reads the JSON field "d" into a SubmitFollowInfo, the same way SubmitFollowRequestResult does.
 * getResult returns null when "d" is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

public class SubmitUserWishListRequestResult extends BaseRequestResult<SubmitFollowInfo> {
	
	public SubmitUserWishListRequestResult() {
	}

	@JsonProperty("d")
	private SubmitFollowInfo _result;
	
	@Override
	public SubmitFollowInfo getResult() {
		return _result;
	}

}
