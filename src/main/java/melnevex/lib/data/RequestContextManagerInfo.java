/*
 * Keeps requests in a success list and a fail list and reports their sizes; addSuccessList appends
 * without checking, so a request added twice counts twice.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.request.BaseRequest;

public class RequestContextManagerInfo {
	private List<BaseRequest<?>> _listRequestFail;
	private List<BaseRequest<?>> _listRequestSuccess;

	public RequestContextManagerInfo() {
		_listRequestFail = new ArrayList<BaseRequest<?>>();
		_listRequestSuccess = new ArrayList<BaseRequest<?>>();
	}

	public int successCount() {
		return _listRequestSuccess.size();
	}

	public int failCount() {
		return _listRequestFail.size();
	}

	public void addSuccessList(BaseRequest<?> request) {
		_listRequestSuccess.add(request);
	}
}
