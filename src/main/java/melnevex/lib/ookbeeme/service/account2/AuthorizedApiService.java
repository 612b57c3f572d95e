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
    private AuthToken authorInfo;

    private org.l.e.a.l_2 authRest;
    private boolean etagEnabled;
    private String etagKey;

    public AuthorizedApiService(Class<T> clazz, String url, AuthToken author) {
        super(url, clazz);
        authorInfo = author;
    }

    /**
     * Takes the current session token; later requests pick it up because the factory reads the
     * field each time.
     */
    public void refreshAuthor() {
        authorInfo = UserManager.getInstance().getSession().getAuthInfo().getAuthToken();

    }

    public AuthToken getAuthorInfo() {
        return this.authorInfo;
    }

    @Override
    protected void setEnableEtag(boolean etag) {
        this.etagEnabled = etag;
        super.setEnableEtag(etag);
    }

    @Override
    protected void setKeyMapEtag(String kmap) {
        this.etagKey = kmap;
        super.setKeyMapEtag(kmap);
    }

    /**
     * A new client is built on each call; the token and ETag key are read when each request is
     * made.
     */
    protected org.l.e.a.l_2 getAuthorRest() {
        authRest = new org.l.e.a.l_2();


        org.l.c.a.j_2 rf = authRest.a();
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
                headers.a(Locale.getDefault().getLanguage() + ";q=1");
                checkCanEnableEtag(headers, etagKey);
                org.l.c.l_2 mediaType = new org.l.c.l_2("application", "json");
                headers.a(org.l.c.a_2.e);
                headers.a(mediaType);
                // Header form: Token token="<access token>".
                headers.c("Authorization", "Token token=" + "\"" + authorInfo.getAccessToken() + "\"");
                addVersionApp(headers);
                return request;
            }
        };
        authRest.a(factory);
        // Only Jackson is registered, so bodies that are not JSON cannot be read into a String
        // here.
        List<org.l.c.b.e_2<?>> converters = new ArrayList<org.l.c.b.e_2<?>>();
        org.l.c.b.b.b_2 jacksonConverter = new org.l.c.b.b.b_2();

        ObjectMapper om2 = jacksonConverter.b();
        // Unknown JSON fields are ignored rather than failing the parse.
        om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        converters.add(jacksonConverter);
        authRest.b(converters);
        return authRest;
    }


}
