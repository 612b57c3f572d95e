/*
 * Extends RoboSpice's SpiceManager to run requests and read RoboSpice's cache, giving every
 * outcome to a RequestCallback. The two execute overloads run a request. executeNonNull reads a
 * cached value only. executeNonNullCached returns the cached value and loads from the network if
 * it has expired. Every path converts failures with toRequestError, which reports anything other
 * than a client error or a cancellation as a connection error.
 */
package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.SpiceService;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMappingSpiceManager extends com.octo.android.robospice.SpiceManager {

    public ErrorMappingSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }


    /**
     * Cancellation errors are swallowed; the callback is used unguarded, so it must be non-null.
     */
    public <T> void execute(com.octo.android.robospice.request.SpiceRequest<T> request, final RequestCallback<T> callback) {

        super.execute(request, new com.octo.android.robospice.request.listener.RequestListener<T>() {

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {

                ServiceError error = toRequestError(e);
                if (error.isCancelled())
                    return;
                callback.onRequestFail(error);
            }

            @Override
            public void onRequestSuccess(T result) {
                callback.onRequestSuccess(result);
            }
        });
    }

    /**
     * Cache-keyed execute; here cancellation errors go to onRequestFail like any other failure.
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
     * Reads only from the cache under cacheKey, accepting entries no older than
     * cacheExpiryDuration. A null result produces no callback at all, so the caller gets neither
     * success nor failure.
     */
    public <T> void executeNonNull(Class<T> clazz, Object cacheKey, long cacheExpiryDuration, final RequestCallback<T> callback)
    {
        super.getFromCache(clazz,cacheKey,cacheExpiryDuration, new com.octo.android.robospice.request.listener.RequestListener<T>() {

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {
                callback.onRequestFail(toRequestError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                if(result == null)
                    return;

                callback.onRequestSuccess(result);
            }
        });
    }

    /**
     * Serves the cached value when present and unexpired, otherwise runs the request; null results
     * are likewise dropped without calling back.
     */
    public <T> void executeNonNullCached(com.octo.android.robospice.request.SpiceRequest<T> request,Object cacheKey, long cacheExpiryDuration, final RequestCallback<T> callback) {
        super.getFromCacheAndLoadFromNetworkIfExpired(request, cacheKey, cacheExpiryDuration,new com.octo.android.robospice.request.listener.RequestListener<T>() {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {
                callback.onRequestFail(toRequestError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                if(result == null)
                    return;

                callback.onRequestSuccess(result);
            }
        });

    }

    /**
     * Client HTTP errors become a ServiceError built from the response body parsed as JSON, null
     * if parsing fails. Cancellation becomes the shared cancelled error. Every other cause,
     * including server errors and exceptions raised while mapping, becomes the connection error.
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
        }
        catch (Exception ex){}

        return ServiceError.getConnectionError();

    }
}
