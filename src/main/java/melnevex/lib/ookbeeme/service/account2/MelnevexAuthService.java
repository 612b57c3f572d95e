/*
 * Fills the base request's header hook from global state. The app version and an optional REST API
 * key come from MelnevexConfig, the test flag from the current session's token, and the user agent
 * from both. Values are looked up each time headers are built, so configuration or session changes
 * apply to the next request.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Base class for requests that carry the Melnevex-Auth version, key, flag and user-agent headers.
 */
public abstract class MelnevexAuthService<T> extends MelnevexSpiceRequest<T> {

    public MelnevexAuthService(String url, Class<T> clazz) {
        super(url, clazz);

    }

    @Override
    protected void addVersionApp(org.springframework.http.HttpHeaders headers) {
        headers.set("Melnevex-Auth-App-Version", MelnevexConfig.getInstance().getAppVersion());
        // The key header is omitted entirely when no key is configured, rather than being sent
        // empty.
        if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
            headers.set("Melnevex-Auth-Rest-Api-Key", MelnevexConfig.getInstance().getRestAPIKey());
        }

        // The app code selects the header names and user-agent prefix: "ME_102" uses the Me
        // variants, and any other code uses the plain ones. A null app code throws here.
        boolean isMe = MelnevexConfig.getInstance().getAppcode().equals("ME_102");
        // Uses the session's token rather than the request's own, so a request built with another
        // token still follows the signed-in account's test flag.
        if (UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest()) {
            if (isMe)
                headers.set("Melnevex-Me-Flags", "d");
            else
                headers.set("Melnevex-Flags", "d");
        }

        // Any existing user agent is kept as a suffix, for example "MelnevexMe/3.1/okhttp" when the
        // app version is "3.1".
        String ua = headers.getUserAgent();

        if (isMe) {
            String userAgent = "MelnevexMe/" + MelnevexConfig.getInstance().getAppVersion();
            if (ua != null) {
                userAgent += "/" + ua;
            }
            headers.setUserAgent(userAgent);
        } else {
            String userAgent = "Melnevex/" + MelnevexConfig.getInstance().getAppVersion();
            if (ua != null) {
                userAgent += "/" + ua;
            }
            headers.setUserAgent(userAgent);
        }
    }
}
