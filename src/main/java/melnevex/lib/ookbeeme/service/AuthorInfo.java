package melnevex.lib.ookbeeme.service;

import java.net.URL;

/**
 * Base of the service clients: holds the base URL that their request factories build on.
 */
public class AuthorInfo {
    private final URL baseUrl;

    public AuthorInfo(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    public URL getBaseUrl() {
        return baseUrl;
    }
}
