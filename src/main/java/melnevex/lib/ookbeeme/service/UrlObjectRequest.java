/*
 * Fetches a url with an HTTP GET and returns the body mapped to a generic Object by the service's
 * converters. The request is made once; a failure is reported without retrying.
 */
package melnevex.lib.ookbeeme.service;

/**
 * Requests a url and returns the response as an object, without retrying.
 */
public class UrlObjectRequest extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> {

    private String url;

    public UrlObjectRequest(String url) {
        super(Object.class);
        this.url = url;
        // A zero retry count stops RoboSpice from repeating the request, and the empty retry()
        // leaves that count unchanged.
        super.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }

            @Override
            public void retry(com.octo.android.robospice.persistence.exception.SpiceException e) {
            }
        });
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(url, Object.class);
    }
}
