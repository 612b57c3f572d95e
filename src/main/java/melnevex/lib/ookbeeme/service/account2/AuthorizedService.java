/*
 * Serves as the base for requests that need the user's access token. getAuthorRest builds a
 * RestTemplate whose factory wraps the default one; on each request it sets JSON, gzip, language,
 * optional ETag and "Token token=" Authorization headers, then calls the base request's
 * addVersionApp. The token comes from the constructor and can be replaced from the current session
 * by refreshAuthore. Because the token is read whenever a request is created, a replacement
 * applies to all later requests. Responses are read by a lenient Jackson converter first and a
 * String converter second.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public abstract class AuthorizedService<T> extends MelnevexSpiceRequest<T> {
    /**
     * Read by the request factory on every request creation; if it is null, header building throws
     * NullPointerException.
     */
    private AuthToken _author;

    private org.springframework.web.client.RestTemplate mMainRest;
    private boolean enableEtag;
    private String mKeyMapEtag;

    public AuthorizedService(Class<T> clazz, String url, AuthToken author) {
        super(url, clazz);
        _author = author;
    }

    /**
     * Takes the token of the current session's account, so requests created afterwards use it even
     * through an existing template.
     */
    public void refreshAuthore() {
        _author = UserManager.getInstance().getSession().getAccount().getToken();

    }

    public AuthToken getAuthorInfo() {
        return this._author;
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String mKeyMapEtag) {
        // Stores the key so the factory in getAuthorRest can pass it to checkCanEnableEtag.
        this.mKeyMapEtag = mKeyMapEtag;
        super.setKeyMapEtag(mKeyMapEtag);
    }

    /**
     * Builds a new template on every call and overwrites mMainRest, so separate calls never share
     * a factory or converters.
     */
    protected org.springframework.web.client.RestTemplate getAuthorRest() {
        mMainRest = new org.springframework.web.client.RestTemplate();


        org.springframework.http.client.ClientHttpRequestFactory rf = mMainRest.getRequestFactory();
        org.springframework.http.client.ClientHttpRequestFactory factory = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod httpMethod) throws IOException {
                // The default factory creates the request and the code below only adds headers to
                // it; the no-op retry policy is installed again each time a request is created.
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
                headers.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");
                // If setKeyMapEtag was never called, mKeyMapEtag is null when passed on.
                checkCanEnableEtag(headers, mKeyMapEtag);
                org.springframework.http.MediaType mediaType = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(mediaType);
                // An access token abc gives the header value Token token="abc".
                headers.set("Authorization", "Token token=" + "\"" + _author.getAccessToken() + "\"");
                addVersionApp(headers);
                return request;
            }
        };
        mMainRest.setRequestFactory(factory);
        List<org.springframework.http.converter.HttpMessageConverter<?>> converters = new ArrayList<org.springframework.http.converter.HttpMessageConverter<?>>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jacksonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        org.springframework.http.converter.StringHttpMessageConverter stringHttpMessageConverter = new org.springframework.http.converter.StringHttpMessageConverter();
        ObjectMapper om2 = jacksonConverter.getObjectMapper();
        // Unknown fields in the response are ignored instead of failing the read.
        om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converters.add(jacksonConverter);
        // Listed after Jackson, so it reads the replies Jackson declines, such as a text/plain
        // body requested as String.
        converters.add(stringHttpMessageConverter);
        mMainRest.setMessageConverters(converters);
        return mMainRest;
    }


}
