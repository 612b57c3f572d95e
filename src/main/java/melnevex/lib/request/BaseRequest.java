/*
 * Runs one asynchronous request through a small state machine. execute2 moves it from Idle to
 * Requesting and calls the subclass's start2; the subclass hands its outcome to postResult from
 * any thread; a Handler created in execute2 then delivers that outcome to the callback on the
 * thread that started the request. The state ends as Finished after delivery or Cancelled after
 * cancel. No path leads back to Idle, so an instance runs at most once.
 */
package melnevex.lib.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class BaseRequest<E> {

	public static enum RequestState {
		Requesting, Idle, Cancelled, Finished
	};

	protected Context context;
	private RequestState state = RequestState.Idle;
	protected RequestCallback<E> callback;
	private Handler handler;
	/**
	 * Has no effect inside this class: requestStop sets it and isStopRequested reads it.
	 */
	private boolean stopRequested;
	/**
	 * Blocks a second postResult; cancel clears it again.
	 */
	private boolean resultPosted;
	private Message pendingMessage;

	public boolean isRequesting() {
		return state == RequestState.Requesting;
	}

	protected void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	public final void execute2(Context context) {
		if (state == RequestState.Idle) {
			this.context = context;
			state = RequestState.Requesting;
			// Handler(Callback) binds to the Looper of the thread calling execute2, so that thread
			// needs a Looper, and results are handled there.
			handler = new Handler(new Handler.Callback() {

				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					if (state != RequestState.Cancelled) {
						deliverResult((Result<E>) msg.obj);
					}
					// Releases a thread waiting on a LatchResult's latch even when cancellation
					// caused the result to be dropped.
					if (msg.obj instanceof LatchResult) {
						((LatchResult<E>) msg.obj).getLatch().countDown();
					}
					return false;
				}
			});
			if (callback != null) {
				callback.onStart();
			}
			start2();
		}
	}

	public final void cancel() {
		if (state == RequestState.Requesting) {
			cleanup();
			// Withdraws a result that was posted but not yet handled, and counts down its latch so
			// no waiter stays blocked.
			if (pendingMessage != null && handler.hasMessages(pendingMessage.what, pendingMessage.obj)) {
				handler.removeMessages(pendingMessage.what, pendingMessage.obj);
				if (pendingMessage.obj instanceof LatchResult) {
					((LatchResult<?>) pendingMessage.obj).getLatch().countDown();
				}
			}
			resultPosted = false;
			state = RequestState.Cancelled;
			onFinished();
		}
	}

	public void requestStop() {
		stopRequested = true;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	private void deliverResult(Result<E> result) {
		if (state == RequestState.Finished) {
			throw new IllegalStateException("resultFinished more then one");
		} else if (state == RequestState.Idle) {
			throw new IllegalStateException("can't call didFinished before start");
		}
		state = RequestState.Finished;
		if (callback != null) {
			callback.onResult(result);
		}
		resultPosted = true;
		onFinished();
	}

	/**
	 * Synchronized so that two threads posting at once cannot both pass the resultPosted check.
	 */
	protected synchronized void postResult(Result<E> result) {
		if (state == RequestState.Idle) {
			throw new IllegalStateException("postResult will finish after request");
		} else if (resultPosted) {
			throw new IllegalStateException("postResult more then one");
		}
		resultPosted = true;
		pendingMessage = new Message();
		pendingMessage.obj = result;
		handler.sendMessage(pendingMessage);
	}

	protected void onFinished() {
	}

	public void setCallback(RequestCallback<E> callback) {
		this.callback = callback;
	}

	public RequestCallback<E> getCallback() {
		return this.callback;
	}

	protected abstract void start2();
	protected abstract void cleanup();

}
