/*
 * Sends Request objects to the server on one background thread and keeps a saved backlog of them.
 * send hands each request to a RequestTask on the executor. The task first adds the request to a
 * RequestQueue that is loaded from and saved to FileCache. Then, if the device is online, it sends
 * the queued requests oldest first through RequestRouter and saves what is left. Any result other
 * than HTTP 200 stops the run and leaves that request queued for the next task.
 */
package com.dorvarix;

import android.content.Context;

import com.dorvarix.api.RequestRouter;
import com.dorvarix.model.Request;
import com.dorvarix.model.RequestQueue;
import com.dorvarix.network.Constants;
import com.dorvarix.util.DeviceInfo;
import com.dorvarix.util.FileCache;
import com.dorvarix.util.Logger;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestSender {

	/**
	 * Picks the API call for each request by its operation type; it is created once and reused by
	 * every task.
	 */
	private RequestRouter router;
	private Context context;
	/**
	 * Loaded lazily by addToQueue and shared by all tasks; the code reads and changes it inside
	 * synchronized(requestQueue).
	 */
	private RequestQueue requestQueue;
	/**
	 * Each task checks this before it runs, so close stops queued tasks from saving or sending.
	 */
	private boolean closed = false;
	/**
	 * A single thread keeps tasks, and so queue writes and sends, in the order they were
	 * submitted.
	 */
	private ExecutorService executor;
	private boolean debugMode=false;
	private final static int SUCCESS = 1;
	private final static int FAILURE = -1;

	private String sessionId;
	private Constants.Region environment;

	public RequestSender(final Context context, final String sessionId,
			Constants.Region environment, boolean debugMode) {
		this.executor = Executors.newSingleThreadExecutor();
		this.context = context;
		this.sessionId = sessionId;
		this.environment = environment;
		this.debugMode = debugMode;
		this.router = new RequestRouter();
		this.closed = false;
	}

	public RequestSender(final Context context) {
		// Leaves the session ID and environment null, so setSessionId and setEnvironment must be
		// called before send or every request is dropped.
		this(context, null, null, false);
	}

	/**
	 * Queues a request for asynchronous sending
	 * 
	 * @param request
	 * @param timeStamp
	 */
	public void send(final Request request, long timeStamp) {
		if (request == null)
			return;
		this.enqueue(request, timeStamp);
	}

	private void enqueue(final Request request, long timeStamp) {

		// If either value is missing, the request is logged and thrown away instead of queued.
		if (this.sessionId == null || this.environment == null) {
			Logger.error(Constants.MSG_SESSION_NOT_INITIALIZED);
			return;
		}

		if (!this.closed && request != null) {
			final QueuedRequest queue = new QueuedRequest(request, timeStamp);
			executor.submit(new RequestTask(queue));
		}
	}

	/**
	 * Asynchronous close
	 */
	public synchronized void close() {
		if (executor != null) {
			// shutdown still runs tasks already submitted, but each one returns at once because
			// closed is set next.
			executor.shutdown();
			this.closed = true;
			Logger.error("Close Service: status:" + closed);
		}
	}

	/**
	 * Opens service after being closed
	 */
	public synchronized void open() {
		// A shut-down executor cannot accept tasks, so a new single-thread executor replaces it.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		this.closed = false;
	}

	synchronized void addToQueue(final QueuedRequest request) {
		if (this.requestQueue == null) {
			// The first call restores a backlog saved earlier by FileCache; if nothing is read, it
			// starts with an empty queue.
			requestQueue = FileCache.loadObject(context);
			if (this.requestQueue == null) {
				requestQueue = new RequestQueue();
			}
		}
		synchronized (this.requestQueue) {
			// The file is rewritten whenever enqueue returns true, which it does for any non-null
			// request, even when the queue is full and nothing was added.
			if (this.requestQueue.enqueue(request.request)) {
				FileCache.saveObject(context, this.requestQueue);
			}
		}
	}

	/**
	 * Executes a request
	 * 
	 * @param request
	 * @return SUCCESS on HTTP 200, FAILURE otherwise
	 */
	int sendRequest(final Request request) {
		if(request != null){

			Constants.EventName category = request.getCategory();
			Constants.Operation type  = request.getType();
			HashMap<String, String> headers = request.getHeaders();
			Logger.debug("Sending request to server: "+type.toString());
			
			Integer responseCode;
					
			// The router returns the HTTP status, or -1 for an operation it does not handle, so
			// only exactly 200 counts as SUCCESS.
			responseCode = router.route(debugMode, type, category, sessionId, environment, headers);

			if (router == null) {
				router = new RequestRouter();
			}

			if (responseCode != null){
				if (responseCode == 200)
					return SUCCESS;
				Logger.error("Request failure !");
				return FAILURE;
			}
			return FAILURE;
		}
		Logger.error("Request failure !");
		return FAILURE;
	}

	/**
	 * Processes the request queue
	 * 
	 * @param queue
	 */
	public void processQueue(final Stack<Request> queue) {

		// Index 0 of a Stack is the element pushed first, so requests go out oldest first. Callers
		// only pass a non-empty stack.
		final Request request = queue.get(0);
		if (request == null){
			return;
		}
		int responseCode = this.sendRequest(request);
		
		
		// Stopping at the first failure keeps that request and all the ones after it queued, in
		// order, for the next task.
		if(responseCode == FAILURE){
			return;	
		}
		
		try {
			if (queue.size() >= 1) {
				queue.remove(0);
				if (queue.size() > 0) {
					// Recurses once per request sent, so the depth equals the number of requests
					// sent in this run.
					processQueue(queue);
				}
			}

		} catch (ArrayIndexOutOfBoundsException arre) {
			Logger.error("Exception :" + arre.getStackTrace());
		} catch (Exception ex) {
			Logger.error("Exception :" + ex.getStackTrace());
		}

	}

	/**
	 * Async task to process the queue
	 */
	class RequestTask implements Runnable {
		private QueuedRequest item;

		RequestTask(final QueuedRequest item) {
			this.item = item;
		}

		@Override
		public void run() {
			try {
				if (closed) {
					return;
				}
				// Saving before the network check means a request made while offline is kept and
				// sent by a later task.
				addToQueue(item);
				final boolean connected = DeviceInfo
						.isNetworkConnected(context);
				if (!connected) {
					Logger.error(Constants.MSG_CONNECTION_UNAVAILABLE);
					return;
				}
				if (requestQueue != null) {
					// Holding the lock through sending and saving stops addToQueue from changing
					// the stack in the middle of a run.
					synchronized (requestQueue) {
						final Stack<Request> queue = requestQueue.getRequests();

						if (queue != null && queue.size() > 0) {
							processQueue(queue);
						}
						if (context != null) {
							// Saves the shortened queue so that requests already sent are not sent
							// again after a restart.
							FileCache.saveObject(context, requestQueue);
						}
					}
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		/**
		 * Sets the closed flag shared by the whole sender, so it stops every pending task, not
		 * only this one.
		 */
		public synchronized void cancel() {
			closed = true;
		}
	}

	/**
	 * Carries the request from enqueue to the task that adds it to the queue.
	 */
	private class QueuedRequest {
		public QueuedRequest(Request request, long timeStamp) {
			this.request = request;
		}

		public Request request;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Constants.Region getEnvironment() {
		return this.environment;
	}

	public void setEnvironment(Constants.Region environment) {
		this.environment = environment;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
