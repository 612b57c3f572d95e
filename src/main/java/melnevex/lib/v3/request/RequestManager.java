/*
 * Runs a queue of requests with a cap on how many run at once, default 4. Each started request is
 * wrapped in a RequestProxy whose proxy listener is this manager, so a finish removes it from
 * activeRequests and refills the free slots. When both lists are empty the manager finishes itself
 * with success. Cancelling returns active requests to the front of the queue.
 */
package melnevex.lib.v3.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Runs a group of requests, at most concurrentRequestCountLimit at a time, regardless of the request type.
 */
public class RequestManager extends RequestContext implements RequestListener, RequestProxy.RequestProxyListener
{
	private ArrayList<RequestContext> queuedRequests;
	private ArrayList<RequestContext> activeRequests;
	private int concurrentRequestCountLimit;
	private RequestListener subrequestListener;
	/**
	 * Chooses whether a finished request frees its slot before (true) or after (false) the
	 * per-request listener and subrequestListener are told.
	 */
	public boolean removingFinishedRequestEarlier;

	
	private void initVars()
	{
		queuedRequests = new ArrayList<RequestContext>();
		activeRequests = new ArrayList<RequestContext>();
		concurrentRequestCountLimit = 4;
	}
	
	public int getRequestCount()
	{
		return queuedRequests.size() + activeRequests.size();
	}
	
	public void setConcurrentRequestCountLimit(int value)
	{
		concurrentRequestCountLimit = value;
	}
	
	public int getConcurrentRequestCountLimit()
	{
		return concurrentRequestCountLimit;
	}
	
	public RequestManager()
	{
		initVars();
	}
	
	public RequestManager(final Collection<RequestContext> requests)
	{
		initVars();
		queuedRequests.addAll(requests);
	}
	
	private void fillQueue()
	{
		// Example: with limit 4 and 6 queued, 4 start now and 2 wait; each waiting request starts
		// when a running one finishes.
		while (queuedRequests.size() != 0 && activeRequests.size() < concurrentRequestCountLimit)
		{
			final RequestContext dequeuedRequest = queuedRequests.get(0);
			activeRequests.add(dequeuedRequest);
			queuedRequests.remove(0);
			final RequestProxy proxy = dequeuedRequest.proxyWithProxyListener(this);
			// The proxy carries its target so the listener below can report the original request
			// rather than the proxy.
			proxy.setUserInfo(dequeuedRequest);
			proxy.startWithListener(new RequestListener()
			{
				@Override
				public void didFinishWithResult(RequestContext request, RequestResult result)
				{
					if (subrequestListener != null)
					{
						subrequestListener.didFinishWithResult(request.<RequestContext>getUserInfo(), result);
					}
				}
			});
		}
		// Also reached when nothing was ever queued, so starting an empty manager finishes it at
		// once with success.
		if (activeRequests.size() == 0 && queuedRequests.size() == 0)
		{
			coreNotifyFinishWithResult(RequestResult.succeedResult());
		}
	}
	
	public void enqueueRequests(final Collection<RequestContext> requests)
	{
		queuedRequests.addAll(requests);
		// A stopped manager is started instead, which runs fillQueue() through coreStart().
		if (running)
		{
			fillQueue();
		} else
		{
			start();		
		}
	}
	
	public void enqueueRequest(final RequestContext request)
	{
		// A request already queued or active, compared with equals(), is ignored.
		if (queuedRequests.indexOf(request) >= 0 || activeRequests.indexOf(request) >= 0)
		{
			return;
		}
		else
		{
			ArrayList<RequestContext> requests = new ArrayList<RequestContext>();
			requests.add(request);
			enqueueRequests(requests);
		}
	}
	
	public void removeRequestWithCheckRunning(final RequestContext request, boolean log)
	{
		activeRequests.remove(request);
		// running is already false inside cancel(), so removals triggered by cancelling active
		// requests start no new ones.
		if (running)
		{
			fillQueue();
		}
		else if(log)
		{
			Log.i("TRACEGROUP_PERFORMANCE", "Request implementation defected for RequestManager");
		}
	}

	@Override
	public void didFinishWithResult(RequestContext request, RequestResult result)
	{
	}
	
	@Override
	public void willNotify_didFinishWithResult(RequestProxy proxy, RequestContext target, RequestResult result)
	{
		if (removingFinishedRequestEarlier)
		{
			removeRequestWithCheckRunning(target, true);
		}
	}
	
	@Override
	public void didNotify_didFinishWithResult(RequestProxy proxy, RequestContext target, RequestResult result)
	{
		if (!removingFinishedRequestEarlier)
		{
			removeRequestWithCheckRunning(target, true);
		}
	}
	
	@Override
	public void requestDidCancel(RequestProxy proxy, RequestContext target)
	{
		removeRequestWithCheckRunning(proxy, false);
	}
	
	@Override
	public boolean requestWillStart(RequestProxy proxy, RequestContext target)
	{
		return true;
	}
	
	@Override
	protected void coreStart()
	{
		super.coreStart();
		fillQueue();
	}
	
	@Override
	protected void coreCancel()
	{
		super.coreCancel();
		int count = activeRequests.size();
		// Walking backwards while inserting at index 0 keeps the original order: active [A, B]
		// becomes queue [A, B, ...].
		for (int i=count-1; i>=0; i--)
		{
			final RequestContext item = activeRequests.get(i);
			item.cancel();
			queuedRequests.add(0, item); // So that canceled request has highest priority
		}
		activeRequests.clear();
	}
	
	public void cancelAndClearQueue()
	{
		// cancel() first moves active requests back into the queue, so clearing afterwards drops
		// both waiting and interrupted requests.
		cancel();
		queuedRequests.clear();
	}
	
	@Override
	protected void coreCleanup()
	{
		super.coreCleanup();
	}

	public void setSubrequestListener(final RequestListener subrequestListener)
	{
		this.subrequestListener = subrequestListener;
	}

	@Override
	public void requestDidNotify_didStart(RequestProxy proxy, RequestContext target)
	{
	}
}
