/*
 * Wraps RoboSpice's SpiceManager so callers get results through RequestCallback instead of raw
 * listeners, with failures turned into ServiceError. Each execute overload registers an anonymous
 * RequestListener that passes success and failure on to the callback. toRequestError picks the
 * error kind from the SpiceException's cause. cancelAllRequests is overridden to do nothing, so
 * pending requests keep running. stop unbinds only when the manager has been started.
 */
package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.SpiceService;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandlingSpiceManager extends com.octo.android.robospice.SpiceManager {

    public ErrorHandlingSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    @Override
    public void cancelAllRequests() {
        // intentionally does nothing
    }

    /**
     * Failures that map to a cancellation error are dropped, and a null callback makes both paths
     * return without effect.
     */
    public <T> void execute(com.octo.android.robospice.request.SpiceRequest<T> request, final RequestCallback<T>
            callback) {

        super.execute(request, new com.octo.android.robospice.request.listener.RequestListener<T>() {

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {

                // sanity check
                if (callback == null)
                    return;

                ServiceError error = toRequestError(e);
                if (error.isCancelled())
                    return;
                callback.onRequestFail(error);
            }

            @Override
            public void onRequestSuccess(T result) {

                // sanity check
                if (callback == null)
                    return;

                callback.onRequestSuccess(result);
            }
        });
    }

    /**
     * Cache-keyed variant: the callback is called directly on both paths, so it must not be null,
     * and cancellation errors reach it too.
     */
    public <T> void execute(com.octo.android.robospice.request.SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, final RequestCallback<T> callback) {
        super.execute(request, cacheKey, cacheExpiryDuration, new com.octo.android.robospice.request.listener.RequestListener<T>() {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {
                callback.onRequestFail(toRequestError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                callback.onRequestSuccess(result);
            }
        });
    }
    /**
     * Maps by the failure's cause: a client HTTP error becomes a ServiceError built from its
     * response body parsed as JSON, which stays null if the body is not JSON. Cancellation and
     * server HTTP errors become the shared cancelled and unavailable errors. Any other cause, or
     * an exception thrown while mapping, falls through to an error holding the exception message
     * and code 991.
     */
    private ServiceError toRequestError(com.octo.android.robospice.persistence.exception.SpiceException e) {

        try {
            if (e.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {

                String errorCode = ((org.springframework.web.client.HttpClientErrorException)e.getCause()).getResponseBodyAsString();
                JSONObject o = null;
                try {
                    o = new JSONObject(errorCode);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                return new ServiceError(o);
            }

            else if (e.getCause() instanceof com.octo.android.robospice.exception.RequestCancelledException)
                return ServiceError.getCancelledError();

            else if (e.getCause() instanceof org.springframework.web.client.HttpServerErrorException)
                return ServiceError.getUnavailableError();
        }
        catch (Exception ex){}


        return new ServiceError(e.getMessage(),991);
    }

    /** Stops the manager (unbinds from the service), as {@link #shouldStop()}. */
    public void stop() {
        if (isStarted()) {
            shouldStop();
        }
    }
}
