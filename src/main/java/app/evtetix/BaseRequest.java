/*
 * Abstract base for the app's network requests: each subclass passes its endpoint URL and response
 * class, then makes its call on the RestTemplate that createRestTemplate returns. That method
 * wraps the template's existing request factory so each outgoing request gets an Accept-Language
 * from the default locale, gzip Accept-Encoding, a JSON content type, the REST API key from
 * MelnevexConfig when one is set, and an Authorization header when SessionManager holds a token.
 * It also replaces the template's converters with a single Jackson converter that ignores unknown
 * JSON fields.
 */
package app.evtetix;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.v3.config.MelnevexConfig;

import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * T is the response type given to the superclass; the request classes in the api package extend
 * this raw and pass their response class as clazz.
 */
public abstract class BaseRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {

    /**
     * Set once in the constructor; subclasses read it through getUrl when they make the call.
     */
    private String url;

    public BaseRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;
        // No retries, no delay
        this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public void retry(SpiceException spiceException) {

            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
    }

    protected String getUrl() {
        return url;
    }

    protected RestTemplate createRestTemplate() {
        RestTemplate restTemplate = super.getRestTemplate();

        // Captured before the replacement so the wrapper delegates to the original factory;
        // reading it after setRequestFactory would return the wrapper itself.
        final ClientHttpRequestFactory requestFactory = restTemplate.getRequestFactory();

        // Wrap the request factory so every request carries the language, content type and auth headers
        restTemplate.setRequestFactory(new ClientHttpRequestFactory() {
            @Override
            public ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod httpMethod) throws IOException {

                ClientHttpRequest iClientHttpRequest = requestFactory.createRequest(uri, httpMethod);

                // The retry policy is set again here, to the same zero-retry, zero-delay values as
                // in the constructor.
                BaseRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public void retry(SpiceException spiceException) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });

                org.springframework.http.HttpHeaders httpHeaders = iClientHttpRequest.getHeaders();
                // Only the language part of the locale is sent, with full weight: a French default
                // locale gives "fr;q=1".
                httpHeaders.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");
                httpHeaders.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                httpHeaders.setContentType(new org.springframework.http.MediaType("application", "json"));

                // Each header is added only when its value exists, so the anonymous session
                // SessionManager starts with, whose token is null, sends no Authorization header.
                if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
                    httpHeaders.set("Melnevex-TK-Rest-API-Key", MelnevexConfig.getInstance().getRestAPIKey());
                }

                if (SessionManager.getInstance().getSession().getToken() != null) {
                    // The access token goes inside quotes, as in Token token="abc".
                    httpHeaders.set("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getToken().getAccessToken() + "\"");
                }

                return iClientHttpRequest;
            }
        });

        // Replacing the whole list drops any converters the template had, so bodies are written
        // and read as JSON only; turning off FAIL_ON_UNKNOWN_PROPERTIES lets replies carry fields
        // the response classes don't declare.
        List converterList = new ArrayList<>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter converter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        converter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converterList.add(converter);
        restTemplate.setMessageConverters(converterList);

        return restTemplate;
    }

    /**
     * Sets the same key and token headers as the factory wrapper, on HttpHeaders the caller
     * supplies.
     */
    protected void addAuthHeaders(org.springframework.http.HttpHeaders httpHeaders) {
        if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
            httpHeaders.set("Melnevex-TK-Rest-API-Key", MelnevexConfig.getInstance().getRestAPIKey());
        }

        if (SessionManager.getInstance().getSession().getToken() != null) {
            httpHeaders.set("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getToken().getAccessToken() + "\"");
        }
    }

    public T defaultResult() {
        return null;
    }
}
