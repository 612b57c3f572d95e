package melnevex.lib.manager;

/**
 * Callbacks of the {@link AppManager} services.
 */
public final class ServiceCallback {

    private ServiceCallback() {
    }

    /**
     * Receives the answer of one call, successful or not.
     *
     * @param <T> body type
     */
    public interface ResponseListener<T> {
        void onResponse(ServiceResponse<T> response);
    }
}
