/*
 * Runs a collection of requests with at most maxConcurrent active at once (4 unless changed). It
 * finishes with one success result once the pending and running lists are both empty. dispatchNext
 * starts requests in list order and wraps each one's callback, so a result first reaches the
 * request's previous callback, then frees its slot and starts the next request.
 */
package melnevex.lib.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.RequestContextManagerInfo;

public class RequestQueue extends BaseRequest<RequestContextManagerInfo> {

	private List<BaseRequest<?>> pendingRequests;
	private List<BaseRequest<?>> runningRequests;
	private int maxConcurrent;
	private Map<BaseRequest<?>, Result<?>> results;

	public RequestQueue(Collection<BaseRequest<?>> collection) {
		initLists();
		pendingRequests.addAll(collection);
	}

	private void initLists() {
		pendingRequests = new ArrayList<BaseRequest<?>>();
		runningRequests = new ArrayList<BaseRequest<?>>();
		maxConcurrent = 4;
		results = new HashMap<BaseRequest<?>, Result<?>>();
	}

	public void setMaxConcurrent(int count) {
		maxConcurrent = count;
	}

	// Starts pending requests up to the concurrency limit; posts once everything has finished.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dispatchNext() {
		while (pendingRequests.size() != 0 && runningRequests.size() < maxConcurrent) {
			final BaseRequest<?> request = pendingRequests.remove(0);
			runningRequests.add(request);
			// The previous callback is captured before setCallback replaces it, so the wrapper can
			// forward to it.
			final RequestCallback callback = request.getCallback();
			request.setCallback(new RequestCallback() {

				@Override
				public void onResult(Result result) {
					callback.onResult(result);
					runningRequests.remove(request);
					dispatchNext();
				}

				@Override
				public void onCancelled() {
					callback.onCancelled();
					runningRequests.remove(request);
					dispatchNext();
				}
			});
			request.execute2(context);
		}
		// With an empty collection, the loop is skipped and start2 posts the completion result
		// straight away.
		if (runningRequests.size() == 0 && pendingRequests.size() == 0) {
			postResult(new Result<RequestContextManagerInfo>(null, "finish all", true));
		}
	}

	/**
	 * Only requests that have not started can be removed; running ones are left alone.
	 */
	public boolean removeRequest(BaseRequest<?> request) {
		int i = pendingRequests.indexOf(request);
		if (i > -1) {
			pendingRequests.remove(i);
			return true;
		}
		return false;
	}

	public boolean moveToFront(BaseRequest<?> request) {
		int index = pendingRequests.indexOf(request);
		if (index > -1) {
			// Swaps rather than shifts: in [A, B, C, D], moving C gives [C, B, A, D].
			Collections.swap(pendingRequests, 0, index);
		}
		return false;
	}

	public boolean addRequests(Collection<BaseRequest<?>> collection) {
		// Requests added before execute2, or once the queue is no longer Requesting, are rejected
		// with false.
		if (isRequesting()) {
			pendingRequests.addAll(collection);
			dispatchNext();
			return true;
		}
		return false;
	}

	@Override
	protected void start2() {
		dispatchNext();
	}

	@Override
	protected void cleanup() {
		
	}

}
