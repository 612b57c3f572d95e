/*
 * Base class for the app's Spring Android requests: it holds the target URL, turns off RoboSpice
 * retries, and builds RestTemplates that set headers on every outgoing request. These are JSON
 * content type, language, gzip, app version, API key, test flag and User-Agent, plus If-None-Match
 * when ETag use is enabled. Subclasses call getCustomHeaderRest to get the template and set up
 * ETags through setEnableEtag and setKeyMapEtag before the request runs. addOkHttpHeaderTemplete
 * builds a similar header set for OkHttp requests, including an Authorization header with the
 * access token. Header values are read from MelnevexConfig and the current UserManager session
 * when each request is created.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.AppUtils;
import melnevex.lib.v3.config.MelnevexConfig;

public abstract class MelnevexSpiceRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {


    /**
     * Replaced with a new template on every getCustomHeaderRest call.
     */
    private org.springframework.web.client.RestTemplate mMainRest;
    private String _url;
    /**
     * The ETag header is added only when this is true and mKeyMapEtag is non-null; see
     * checkCanEnableEtag.
     */
    private boolean enableEtag = false;
    /**
     * When true, the stored ETag is replaced by a fixed literal, so the server never receives the
     * stored tag.
     */
    protected boolean mResetEtag = false;
    private String mKeyMapEtag;

    public MelnevexSpiceRequest(String url,Class<T> entity) {
        super(entity);
        this._url = url;
        // Zero retries and zero delay: a failed request is reported once and not retried.
        setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {

            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
    }


    protected void setEnableEtag(boolean enable)
    {
        this.enableEtag = enable;
    }

    protected void setKeyMapEtag(String key)
    {
        this.mKeyMapEtag = key;
    }

    protected String getUrl() {
        return _url;
    }

    /**
     * Each call builds a fresh RestTemplate whose request factory wraps the default one, so
     * headers are computed for each HTTP request rather than once per template.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRest()
    {
        mMainRest = new org.springframework.web.client.RestTemplate();

        final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();

        mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory()
        {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod r) throws IOException
            {
                org.springframework.http.client.ClientHttpRequest c = defaultInterceptor.createRequest(uri, r);

                // Sets the zero-retry policy again on every HTTP request the factory creates.
                setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });
                org.springframework.http.HttpHeaders headers = c.getHeaders();

                org.springframework.http.MediaType contentType = new org.springframework.http.MediaType("application", "json");
                // Sends the device language at quality 1, e.g. en;q=1 for an English locale.
                headers.setAcceptLanguage(Locale.getDefault().getLanguage()+";q=1");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(contentType);
                checkCanEnableEtag(headers,mKeyMapEtag);
                addVersionApp(headers);

                return c;
            }
        });

        // Only the Jackson converter is registered, and it ignores JSON properties the target type
        // lacks, so only JSON bodies can be converted.
        List messageConverters = new ArrayList<>();

        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jacksonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        jacksonConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConverters.add(jacksonConverter);

        mMainRest.setMessageConverters(messageConverters);

        return this.mMainRest;
    }

    protected void addVersionApp(org.springframework.http.HttpHeaders headers)
    {
        headers.set("Melnevex-Me-App-Version", melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());

        if (MelnevexConfig.getInstance().getRestAPIKey() != null)
            headers.set("Melnevex-Me-Rest-API-Key",melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey());
        
        // Either of these two app codes selects the longer User-Agent prefix and the Me variant of
        // the flags header.
        boolean isMeApp = melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("ME_102") || melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("AIS_102");

        // Requires UserManager to hold a session whose account has a token; when that token is
        // marked global test, a flags header with value d is sent.
        boolean globalTest = UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest();
        if (globalTest) {
            if (isMeApp)
                headers.set("Melnevex-Me-Flags", "d");
            else
                headers.set("Melnevex-Flags", "d");
        }
        // A User-Agent already on the request is kept as a suffix:
        // prefix/appVersion/existingAgent, so version 5.2 with agent okhttp/2.7 gives
        // prefix/5.2/okhttp/2.7.
        String eheader = headers.getUserAgent();

        if(eheader == null)
        {
            if (isMeApp)
                headers.setUserAgent("ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
            else
                headers.setUserAgent("Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
        }
        else
        {
            if (isMeApp)
                headers.setUserAgent("ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+eheader);
            else
                headers.setUserAgent("Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+eheader);
        }
    }

    /**
     * Adds If-None-Match from the ETag stored under key. Nothing is added when ETags are off, when
     * key is null, or when no tag is stored and mResetEtag is false.
     */
    protected void checkCanEnableEtag(org.springframework.http.HttpHeaders headers,String key)
    {
        if(!enableEtag || key == null)
            return;

        String oldETag = getEtagFromSharedPreference(key,null);

        if(mResetEtag)
            oldETag = "xxxx";

        if(oldETag != null) {
            headers.setIfNoneMatch(oldETag);//If-None-Match
        }
    }

    protected String getEtagFromSharedPreference(String key,String _default)
    {
        return AppUtils.getEtag(key, _default);
    }

    protected String getStringFromSharedPreference(String key,String _default)
    {
        return AppUtils.getSetting(key,_default);
    }

    protected void saveStringToSharedPreference(String key,String value)
    {
        AppUtils.putSetting(key,value);
    }

    /**
     * True only when Content-Encoding is exactly gzip; the comparison is case-sensitive.
     */
    protected  boolean isResponseGzip(com.squareup.okhttp.Headers response)
    {
        String conEnc = response.get("Content-Encoding");
        if(conEnc != null && conEnc.equals("gzip"))
        {
            return true;
        }
        return false;
    }


    /**
     * User-Agent is set with header, which replaces any existing value; the other headers are
     * appended with addHeader. The Authorization value has the form Token token="accessToken",
     * taken from the current session.
     */
    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder)
    {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        boolean isMeApp = melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("ME_102") || melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("AIS_102");

        com.squareup.okhttp.Request.Builder b_builder = builder
                .header("User-Agent", isMeApp ? "ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+"OkHttp Headers.java" : "Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+"OkHttp Headers.java")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Authorization", "Token token=\""+UserManager.getInstance().getSession().getAccount().getToken().getAccessToken()+"\"")
                .addHeader("Melnevex-Me-App-Version", melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
        boolean globalTest = UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest();
        if(globalTest) {
            if(isMeApp)
                b_builder.addHeader("Melnevex-Me-Flags", "d");
            else
                b_builder.addHeader("Melnevex-Flags", "d");
        }
        if(melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey() != null)
            b_builder.addHeader("Melnevex-Me-Rest-API-Key",melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey());

        return b_builder.build();

    }

    /**
     * Always returns null here.
     */
    public T getCache() {
        return null;
    }
}
