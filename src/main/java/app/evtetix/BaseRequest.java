package app.evtetix;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.octo.android.robospice.d.b.e_2;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.v3.config.MelnevexConfig;

import org.l.c.a.h_2;
import org.l.c.a.j_2;
import org.l.e.a.l_2;

/**
 * Base for the REST requests: holds the target URL and supplies a configured rest template.
 * Subclasses call execute() from loadDataFromNetwork().
 */
public abstract class BaseRequest<T> extends com.octo.android.robospice.f.d.a_2<T> {

    private String url;

    public BaseRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;
        // No retries, no delay
        this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void a(e_2 spiceException) {

            }

            @Override
            public long b() {
                return 0;
            }
        });
    }

    protected String getUrl() {
        return url;
    }

    /**
     * Builds a fresh template per call. The header-adding factory wraps whatever factory the
     * template already had.
     */
    protected l_2 createRestTemplate() {
        l_2 restTemplate = super.getRestTemplate();

        // Captured before the replacement below, so the wrapper delegates to the original factory
        // and does not recurse into itself.
        final j_2 requestFactory = restTemplate.a();

        // Wrap the request factory so every request carries the language, content type and auth headers
        restTemplate.a(new j_2() {
            @Override
            public h_2 a(URI uri, org.l.c.h_2 httpMethod) throws IOException {

                h_2 iClientHttpRequest = requestFactory.a(uri, httpMethod);

                // Runs on every created request and resets the same zero-retry policy the
                // constructor installed.
                BaseRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public void a(e_2 spiceException) {

                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });

                org.l.c.e_2 httpHeaders = iClientHttpRequest.b();
                // Language-only value with q=1, e.g. "th;q=1" for a Thai default locale.
                httpHeaders.a(Locale.getDefault().getLanguage() + ";q=1");
                httpHeaders.a(org.l.c.a_2.e);
                httpHeaders.a(new org.l.c.l_2("application", "json"));

                // Each header is added only when its value exists. A logged-out session (null
                // token) sends no Authorization header.
                if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
                    httpHeaders.c("Melnevex-TK-Rest-API-Key", MelnevexConfig.getInstance().getRestAPIKey());
                }

                if (SessionManager.getInstance().getSession().getToken() != null) {
                    // The value is wrapped in quotes: Token token="<accessToken>".
                    httpHeaders.c("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getToken().getAccessToken() + "\"");
                }

                return iClientHttpRequest;
            }
        });

        // Replaces every converter with this single JSON converter, so only JSON bodies can be
        // read or written.
        List converterList = new ArrayList<>();
        org.l.c.b.b.b_2 converter = new org.l.c.b.b.b_2();
        // Unknown JSON fields are ignored instead of failing deserialization.
        converter.b().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converterList.add(converter);
        restTemplate.b(converterList);

        return restTemplate;
    }

    /**
     * Same header rules as the request wrapper, for callers that build their own headers.
     */
    protected void addAuthHeaders(org.l.c.e_2 httpHeaders) {
        if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
            httpHeaders.c("Melnevex-TK-Rest-API-Key", MelnevexConfig.getInstance().getRestAPIKey());
        }

        if (SessionManager.getInstance().getSession().getToken() != null) {
            httpHeaders.c("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getToken().getAccessToken() + "\"");
        }
    }

    public T defaultResult() {
        return null;
    }
}
