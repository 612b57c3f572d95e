package melnevex.lib.manager;

/**
 * The answer of a {@link AppManager} service call: whether it succeeded and the parsed body.
 *
 * @param <T> body type
 */
public class ServiceResponse<T> {
    private final boolean success;
    private final T body;
    private final String message;

    public ServiceResponse(boolean success, T body, String message) {
        this.success = success;
        this.body = body;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
