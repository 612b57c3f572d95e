/*
 * Wraps a target request so a RequestProxyListener can veto its start and observe its finish and
 * cancellation. Starting the proxy asks requestWillStart(), then starts the target with this proxy
 * registered. The target's finish is then forwarded into this proxy's
 * coreNotifyFinishWithResult(), which brackets its own notification with will and did callbacks.
 * Cancelling the proxy also cancels the target.
 */
package melnevex.lib.v3.request;

/**
 * A wrapper around the request, intercept and block the action
 *
 */
public class RequestProxy extends RequestContext
{
	private RequestContext target;
	private RequestProxyListener proxyListener;
	
	public RequestProxy(RequestContext target, RequestProxyListener listener)
	{
		this.target = target;
		this.proxyListener = listener;
	}
	
	public static RequestProxy proxyWithTarget(RequestContext target, RequestProxyListener listener)
	{
		return new RequestProxy(target, listener);
	}
    
	@Override
	protected void coreNotifyFinishWithResult(RequestResult result)
	{
		if (proxyListener != null)
		{
			proxyListener.willNotify_didFinishWithResult(this, target, result);
		}
		// Between the two callbacks the proxy's own listener receives the result, so a proxy
		// listener can act before or after it.
		super.coreNotifyFinishWithResult(result);
		if (proxyListener != null)
		{
			proxyListener.didNotify_didFinishWithResult(this, target, result);		
		}
	}
	
	@Override
	protected void coreCancel()
	{
		super.coreCancel();
		target.cancel();
		if (proxyListener != null)
		{
			proxyListener.requestDidCancel(this, target);
		}
	}
	
	@Override
	public void start()
	{
		beforeStart();
		// Without a proxy listener the target always starts.
		Boolean needsToStart = true;
		if (proxyListener != null)
		{
			needsToStart = proxyListener.requestWillStart(this, target);
		}
		if (needsToStart)
		{
			target.startWithProxyRequest(this);
			if (proxyListener != null)
			{
				proxyListener.requestDidNotify_didStart(this, target);
			}
		}
		else
		{
			// A veto finishes this proxy at once with a Cancelled result, and the target is never
			// started.
			coreQueueNotifyFinishWithResult(RequestResult.cancelResult()); // for this proxy request, not target
		}
	}
	
	public static interface RequestProxyListener
	{
		void requestDidNotify_didStart(RequestProxy mine, RequestContext target);
		boolean requestWillStart(RequestProxy mine, RequestContext target);
		void willNotify_didFinishWithResult(RequestProxy mine, RequestContext target, RequestResult result);
		void didNotify_didFinishWithResult(RequestProxy mine, RequestContext target, RequestResult result);
		void requestDidCancel(RequestProxy mine, RequestContext target);
	}

	@Override
	public void setProgressListener(RequestProgressListener requestProgressListener)
	{
		super.setProgressListener(requestProgressListener);
		target.setProgressListener(requestProgressListener);
	}
}
