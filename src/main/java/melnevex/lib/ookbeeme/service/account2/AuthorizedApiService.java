/*
 * Builds Spring RestTemplates that add JSON, gzip, language, optional ETag and token Authorization
 * headers to each request they create, then hand the headers to MelnevexAuthService. The token is
 * taken at construction and can be swapped for the current session's token with refreshAuthor.
 * Because the request factory reads authorInfo each time it creates a request, a refresh also
 * reaches requests made later through a template that was already built. setKeyMapEtag keeps a
 * local copy of the key so the factory can pass it to checkCanEnableEtag.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.UserManager;

/**
 * Same as AuthorizedService, but it also adds the Melnevex-Auth version headers from
 * MelnevexAuthService.
 */
public abstract class AuthorizedApiService<T> extends MelnevexAuthService<T> {
    /**
     * Read by the request factory whenever it creates a request; if it is null, header building
     * throws NullPointerException.
     */
    private AuthToken authorInfo;

    private org.springframework.web.client.RestTemplate authRest;
    private boolean etagEnabled;
    private String etagKey;

    public AuthorizedApiService(Class<T> clazz, String url, AuthToken author) {
        super(url, clazz);
        authorInfo = author;
    }

    /**
     * Replaces the stored token with the token of the current session's account, so requests
     * created after this call carry the new access token.
     */
    public void refreshAuthor() {
        authorInfo = UserManager.getInstance().getSession().getAccount().getToken();

    }

    public AuthToken getAuthorInfo() {
        return this.authorInfo;
    }

    @Override
    protected void setEnableEtag(boolean etag) {
        this.etagEnabled = etag;
        super.setEnableEtag(etag);
    }

    /**
     * Records the key before passing it on, so the factory in getAuthorRest can give it to
     * checkCanEnableEtag on each request.
     */
    @Override
    protected void setKeyMapEtag(String kmap) {
        this.etagKey = kmap;
        super.setKeyMapEtag(kmap);
    }

    /**
     * Each call builds and returns a fresh template and overwrites authRest, so separate calls
     * never share a factory or converters.
     */
    protected org.springframework.web.client.RestTemplate getAuthorRest() {
        authRest = new org.springframework.web.client.RestTemplate();


        org.springframework.http.client.ClientHttpRequestFactory rf = authRest.getRequestFactory();
        org.springframework.http.client.ClientHttpRequestFactory factory = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod httpMethod) throws IOException {
                // The request comes from the template's default factory and is only decorated
                // here; the retry policy below is reset to a no-op on every request creation.
                org.springframework.http.client.ClientHttpRequest request = rf.createRequest(uri, httpMethod);
                // retry policy that never retries
                setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {

                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }
                });

                org.springframework.http.HttpHeaders headers = request.getHeaders();
                // With a default locale of Thai this sends "th;q=1".
                headers.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");
                // If setKeyMapEtag was never called, the key passed here is null.
                checkCanEnableEtag(headers, etagKey);
                org.springframework.http.MediaType mediaType = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(mediaType);
                // An access token abc gives the header value Token token="abc".
                headers.set("Authorization", "Token token=" + "\"" + authorInfo.getAccessToken() + "\"");
                // Runs after the other headers are set, so the user agent it reads already
                // reflects the request as built so far.
                addVersionApp(headers);
                return request;
            }
        };
        authRest.setRequestFactory(factory);
        // setMessageConverters replaces the defaults, so only this Jackson converter can read
        // responses from this template.
        List<org.springframework.http.converter.HttpMessageConverter<?>> converters = new ArrayList<org.springframework.http.converter.HttpMessageConverter<?>>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jacksonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();

        ObjectMapper om2 = jacksonConverter.getObjectMapper();
        // Lets the server send fields the target class lacks without failing deserialization.
        om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converters.add(jacksonConverter);
        authRest.setMessageConverters(converters);
        return authRest;
    }


}
