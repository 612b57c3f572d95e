/*
 * Builds an HTTP DELETE request that, unlike the plain HttpClient delete, can carry a request
 * body, because it extends the entity-enclosing base.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * Create HTTP Delete request.
 */
class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_DELETE = "DELETE";

    public HttpDeleteRequest(final String url) {
        super();
        setURI(URI.create(url));
    }

    public HttpDeleteRequest(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * Leaves the URI unset, so setURI must be called before execution.
     */
    public HttpDeleteRequest() {
        super();
    }

    @Override
    public String getMethod() {
        return METHOD_DELETE;
    }

}
