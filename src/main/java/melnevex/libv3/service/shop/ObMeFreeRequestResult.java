/*
 * Maps the response envelope: the "data" object becomes the ObMeFreeInfo returned by getResult,
 * alongside the "apiVersion" string.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

public class ObMeFreeRequestResult extends BaseRequestResult<ObMeFreeInfo> {

	@JsonProperty("data")
	private ObMeFreeInfo _result;

	@JsonProperty("apiVersion")
	private String _apiVersion;

	@Override
	public ObMeFreeInfo getResult() {
		return _result;
	}

	public String getApiVersion() {
		return _apiVersion;
	}
}
