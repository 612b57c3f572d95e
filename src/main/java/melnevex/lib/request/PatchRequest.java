/*
 * Apache HttpClient request that carries an entity like POST but reports PATCH as its method. The
 * no-argument constructor leaves the URI to be set later; the String form uses URI.create, which
 * throws IllegalArgumentException on an invalid address.
 */
package melnevex.lib.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

@SuppressWarnings("deprecation")
public class PatchRequest extends HttpEntityEnclosingRequestBase {
    public PatchRequest() {
    }

    public PatchRequest(final URI uri) {
        super();
        setURI(uri);
    }

    public PatchRequest(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

    public final static String METHOD_NAME = "PATCH";
}
