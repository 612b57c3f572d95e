package melnevex.lib.ookbeeme.service;

/**
 * Callback for the result of a service request.
 *
 * @param <T> Response type
 */
public interface RequestCallback<T> {

    /**
     * Called when the request succeeds.
     *
     * @param response The response object.
     */
    void onRequestSuccess(T response);

    /**
     * Called when the request fails.
     *
     * @param serviceError The wrapper around the actual error that happened.
     * @see ServiceError
     */
    void onRequestFail(ServiceError serviceError);
}
