/*
 * Wraps the SubmitFollowInfo found under the JSON field "d". getResult returns null when "d" is
 * absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

public class SubmitFollowRequestResult extends BaseRequestResult<SubmitFollowInfo> {
	
	public SubmitFollowRequestResult() {
	}

	@JsonProperty("d")
	private SubmitFollowInfo _result;
	
	@Override
	public SubmitFollowInfo getResult() {
		return _result;
	}

}
