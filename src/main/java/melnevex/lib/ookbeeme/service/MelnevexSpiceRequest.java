package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.AppUtils;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Base request that builds a REST template with JSON, language, version and optional ETag headers.
 */
public abstract class MelnevexSpiceRequest<T> extends com.octo.android.robospice.f.d.a_2<T> {


    private org.l.e.a.l_2 mMainRest;
    private String _url;
    private boolean enableEtag = false;
    protected boolean mResetEtag = false;
    private String mKeyMapEtag;

    public MelnevexSpiceRequest(String url,Class<T> entity) {
        super(entity);
        this._url = url;
        // A zero retry count means a failed request is not retried.
        setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void a(com.octo.android.robospice.d.b.e_2 exception) {

            }

            @Override
            public long b() {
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

    protected org.l.e.a.l_2 getCustomHeaderRest()
    {
        // Builds a new template on each call, replacing any earlier one.
        mMainRest = new org.l.e.a.l_2();

        final org.l.c.a.j_2 defaultInterceptor = mMainRest.a();

        mMainRest.a(new org.l.c.a.j_2()
        {
            @Override
            public org.l.c.a.h_2 a(URI uri, org.l.c.h_2 r) throws IOException
            {
                org.l.c.a.h_2 c = defaultInterceptor.a(uri, r);

                // Resets the retry policy to no retries on every outgoing request.
                setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public void a(com.octo.android.robospice.d.b.e_2 exception) {

                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });
                org.l.c.e_2 headers = c.b();

                org.l.c.l_2 contentType = new org.l.c.l_2("application", "json");
                // Sends the device language at quality 1.
                headers.a(Locale.getDefault().getLanguage()+";q=1");
                headers.a(org.l.c.a_2.e);
                headers.a(contentType);
                checkCanEnableEtag(headers,mKeyMapEtag);
                addVersionApp(headers);

                return c;
            }
        });

        List messageConverters = new ArrayList<>();

        org.l.c.b.b.b_2 jacksonConverter = new org.l.c.b.b.b_2();
        // Unknown JSON fields are ignored so new server fields do not break parsing.
        jacksonConverter.b().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConverters.add(jacksonConverter);

        mMainRest.b(messageConverters);

        return this.mMainRest;
    }

    protected void addVersionApp(org.l.c.e_2 headers)
    {
        headers.c("Melnevex-Me-App-Version", melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());

        if (MelnevexConfig.getInstance().getRestAPIKey() != null)
            headers.c("Melnevex-Me-Rest-API-Key",melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey());
        
        // Only these two app codes get the "Me" header names and the ReadoraPlus agent.
        boolean isMeApp = melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("ME_102") || melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("AIS_102");

        // Assumes the current session has a token; a null token here throws.
        boolean globalTest = UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest();
        if (globalTest) {
            if (isMeApp)
                headers.c("Melnevex-Me-Flags", "d");
            else
                headers.c("Melnevex-Flags", "d");
        }
        // Keeps any existing agent as a suffix, so the agent reads for example "Readora/2.1/"
        // followed by that value.
        String eheader = headers.s();

        if(eheader == null)
        {
            if (isMeApp)
                headers.f("ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
            else
                headers.f("Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
        }
        else
        {
            if (isMeApp)
                headers.f("ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+eheader);
            else
                headers.f("Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+eheader);
        }
    }

    protected void checkCanEnableEtag(org.l.c.e_2 headers,String key)
    {
        // ETags are sent only when enabled and a storage key is set.
        if(!enableEtag || key == null)
            return;

        String oldETag = getEtagFromSharedPreference(key,null);

        // A forced dummy tag never matches, so the server must return a full body.
        if(mResetEtag)
            oldETag = "xxxx";

        if(oldETag != null) {
            headers.d(oldETag);//If-None-Match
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

    protected  boolean isResponseGzip(com.g.a.n_2 response)
    {
        String conEnc = response.a("Content-Encoding");
        if(conEnc != null && conEnc.equals("gzip"))
        {
            return true;
        }
        return false;
    }


    protected com.g.a.t addOkHttpHeaderTemplete(com.g.a.t.a_2 builder)
    {
        // The result is discarded.
        com.g.a.o.a("application/json; charset=utf-8");

        boolean isMeApp = melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("ME_102") || melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppcode().equals("AIS_102");

        com.g.a.t.a_2 b_builder = builder
                .a("User-Agent", isMeApp ? "ReadoraPlus" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+"OkHttp Headers.java" : "Readora" + '/' + melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion()+"/"+"OkHttp Headers.java")
                .b("Accept", "application/json")
                .b("Accept-Encoding", "gzip")
                .b("Authorization", "Token token=\""+UserManager.getInstance().getSession().getAccount().getToken().getAccessToken()+"\"")
                .b("Melnevex-Me-App-Version", melnevex.lib.v3.config.MelnevexConfig.getInstance().getAppVersion());
        boolean globalTest = UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest();
        if(globalTest) {
            if(isMeApp)
                b_builder.b("Melnevex-Me-Flags", "d");
            else
                b_builder.b("Melnevex-Flags", "d");
        }
        if(melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey() != null)
            b_builder.b("Melnevex-Me-Rest-API-Key",melnevex.lib.v3.config.MelnevexConfig.getInstance().getRestAPIKey());

        com.g.a.t request = b_builder.d();
        return request;

    }

    /**
     * Always null.
     */
    public T getCache() {
        return null;
    }
}
