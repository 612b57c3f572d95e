/*
 * Base lifecycle for an asynchronous request. start() marks it running and runs the coreStart()
 * hook. A subclass reports completion through coreNotifyFinishWithResult(), which cleans up,
 * notifies the listener and forwards the result to any registered proxy. cancel() stops the proxy,
 * then runs coreCancel() and coreCleanup() without notifying the listener.
 */
package melnevex.lib.v3.request;

import android.content.Context;

import java.util.ConcurrentModificationException;

public class RequestContext
{
	protected Context context;
	protected RequestResult pendingResult;
	protected boolean running;
	protected RequestProgressListener progress;
	protected Object userInfo;
	protected int tag;
	private RequestListener listener;
	private RequestContext proxy;
	
	public RequestContext()
	{
	}
	
	public RequestContext(Context context)
	{
		this.context = context;
	}
	
	private void coreNotifyFinishWithPendingResult()
	{
		coreNotifyFinishWithResult(pendingResult);
		pendingResult = null;
	}
	
	/**
	 * Stores the result and reports it at once on the calling thread; pendingResult is null again
	 * once notification returns.
	 */
	protected void coreQueueNotifyFinishWithResult(final RequestResult result)
	{
		pendingResult = result;
		coreNotifyFinishWithPendingResult();
	}
	
	private void notifyWithResult(RequestListener listener, RequestResult result)
	{
		if (listener != null)
		{
			listener.didFinishWithResult(this, result);
		}
	}
	
	protected void coreCancel()
	{
	}
	
	protected void coreCleanup()
	{
	}
	
	/**
	 * Throws while the request is running, so a request can be started again only after it has
	 * finished or been cancelled.
	 */
	protected void beforeStart()
	{
		if (running)
		{
			throw new ConcurrentModificationException("Request already started");
		}
		running = true;
	}
	
	protected void coreNotifySelfListenerWithResult(final RequestResult result)
	{
		// running is cleared before the listener is called, so the listener may start this request
		// again.
		running = false;
		notifyWithResult(listener, result);
	}
	
	protected void coreNotifyFinishWithResult(final RequestResult result)
	{
		// A request that already finished or was cancelled drops the result and only runs cleanup.
		if (running)
		{
			// The proxy is detached before notifying, so a restart from inside the listener can
			// register a new proxy without it being cleared here.
			final RequestContext finishedProxy = proxy;
			proxy = null;
			coreCleanup();
			coreNotifySelfListenerWithResult(result);
			if (finishedProxy != null)
			{
				finishedProxy.coreNotifyFinishWithResult(result);
			}
		}
		else
		{
			coreCleanup();
		}
	}
	
	protected void coreStart()
	{
	}
	
	public <T>T getUserInfo()
	{
		return (T)userInfo;
	}
	
	public void setUserInfo(final Object userInfo)
	{
		this.userInfo = userInfo;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void start()
	{
		beforeStart();
		coreStart();
	}
	
	public void startWithListener(final RequestListener listener)
	{
		this.listener = listener;
		start();
	}
	
	/**
	 * Start this request and register the given proxy, which is notified when this request finishes
	 * and cancelled when this request is cancelled.
	 */
	public void startWithProxyRequest(final RequestContext subrequest)
	{
		proxy = subrequest;
		start();
	}
	
	public void cancel()
	{
		if (running)
		{
			if (proxy != null)
			{
				proxy.cancel();
				proxy = null;
			}
			running = false;
			coreCancel();
			coreCleanup();
		}
	}
	
	/**
	 * Return attached integer. (default = 0)
	 */
	public int getTag()
	{
		return tag;
	}
	
	public void setTag(final int tag)
	{
		this.tag = tag;
	}
	
	public RequestListener getRequestListener()
	{
		return listener;
	}
	
	public void setRequestListener(final RequestListener listener)
	{
		this.listener = listener;
	}
	
	public void setProgressListener(RequestProgressListener requestProgressListener)
	{
		this.progress = requestProgressListener;
	}

	public RequestProxy proxyWithProxyListener(RequestProxy.RequestProxyListener listener)
	{
		return RequestProxy.proxyWithTarget(this, listener);
	}
}
