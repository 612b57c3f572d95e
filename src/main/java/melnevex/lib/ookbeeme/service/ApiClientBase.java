package melnevex.lib.ookbeeme.service;

/**
 * Base of the request factories that are built from a host and a service path.
 */
public class ApiClientBase {
    private final String endpoint;
    private final String servicePath;

    public ApiClientBase(String endpoint, String servicePath) {
        this.endpoint = endpoint == null ? "" : endpoint;
        this.servicePath = servicePath == null ? "" : servicePath;
    }

    /**
     * @return the host followed by the service path.
     */
    public String getBaseUrl() {
        return endpoint + servicePath;
    }

    /**
     * @return the host alone (the payment API's base).
     */
    public String getPaymentBaseUrl() {
        return endpoint;
    }
}
