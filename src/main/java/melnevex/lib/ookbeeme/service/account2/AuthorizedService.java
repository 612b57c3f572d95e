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

/**
 * Base class for requests authorized with a token passed in, which can later be replaced from the
 * current session.
 */
public abstract class AuthorizedService<T> extends MelnevexSpiceRequest<T> {
    private AuthToken _author;

    private org.l.e.a.l_2 mMainRest;
    private boolean enableEtag;
    private String mKeyMapEtag;

    public AuthorizedService(Class<T> clazz, String url, AuthToken author) {
        super(url, clazz);
        _author = author;
    }

    /**
     * Replaces the token with the session's current one, for example after a login, so that later
     * requests use it.
     */
    public void refreshAuthore() {
        _author = UserManager.getInstance().getSession().getAuthInfo().getAuthToken();

    }

    public AuthToken getAuthorInfo() {
        return this._author;
    }

    /**
     * Keeps a local copy so the request factory can see the ETag settings, while the parent keeps
     * its own state.
     */
    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String mKeyMapEtag) {
        this.mKeyMapEtag = mKeyMapEtag;
        super.setKeyMapEtag(mKeyMapEtag);
    }

    /**
     * Builds a new client on every call; the factory reads the token and ETag key each time a
     * request is made, not when the client is built.
     */
    protected org.l.e.a.l_2 getAuthorRest() {
        mMainRest = new org.l.e.a.l_2();


        org.l.c.a.j_2 rf = mMainRest.a();
        // Wraps the default request factory so that every request gets the language, ETag, JSON,
        // auth and version headers.
        org.l.c.a.j_2 factory = new org.l.c.a.j_2() {
            @Override
            public org.l.c.a.h_2 a(URI uri, org.l.c.h_2 httpMethod) throws IOException {
                org.l.c.a.h_2 request = rf.a(uri, httpMethod);
                // retry policy that never retries
                setRetryPolicy(new com.octo.android.robospice.g.b_2() {

                    @Override
                    public void a(com.octo.android.robospice.d.b.e_2 spiceException) {

                    }

                    @Override
                    public long b() {
                        return 0;
                    }

                    @Override
                    public int a() {
                        return 0;
                    }
                });

                org.l.c.e_2 headers = request.b();
                // Sends only the device language, with weight 1, for example "th;q=1".
                headers.a(Locale.getDefault().getLanguage() + ";q=1");
                checkCanEnableEtag(headers, mKeyMapEtag);
                org.l.c.l_2 mediaType = new org.l.c.l_2("application", "json");
                headers.a(org.l.c.a_2.e);
                headers.a(mediaType);
                // The token is put inside quotes: Token token="abc".
                headers.c("Authorization", "Token token=" + "\"" + _author.getAccessToken() + "\"");
                // Called last so that the subclass headers are added after the auth header.
                addVersionApp(headers);
                return request;
            }
        };
        mMainRest.a(factory);
        // Jackson is tried first, and the string converter handles plain-text bodies.
        List<org.l.c.b.e_2<?>> converters = new ArrayList<org.l.c.b.e_2<?>>();
        org.l.c.b.b.b_2 jacksonConverter = new org.l.c.b.b.b_2();
        org.l.c.b.i_2 stringHttpMessageConverter = new org.l.c.b.i_2();
        ObjectMapper om2 = jacksonConverter.b();
        // Lets the server add new fields without breaking parsing.
        om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converters.add(jacksonConverter);
        converters.add(stringHttpMessageConverter);
        mMainRest.b(converters);
        return mMainRest;
    }


}
