package melnevex.lib.ookbeeme.service;

/**
 * Requests a url and returns the response as an object, without retrying.
 */
public class UrlObjectRequest extends com.octo.android.robospice.f.d.a_2<Object> {

    private String url;

    public UrlObjectRequest(String url) {
        super(Object.class);
        this.url = url;
        // Zero retries and zero delay, so a failed load is reported at once without another
        // attempt.
        super.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public long b() {
                return 0;
            }

            @Override
            public void a(com.octo.android.robospice.d.b.e_2 e) {
            }
        });
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // Fetches the url and maps the body to a plain Object.
        return getRestTemplate().a(url, Object.class);
    }
}
