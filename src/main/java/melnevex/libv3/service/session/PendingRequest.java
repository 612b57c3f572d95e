/*
 * Pairs a spice request with the callback that receives its result, so RefreshQueue can hold both
 * until a token refresh completes and then run them together.
 */
package melnevex.libv3.service.session;

import melnevex.lib.ookbeeme.service.RequestCallback;

public class PendingRequest {


    private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
    private RequestCallback listener;

    public PendingRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request,
                          RequestCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRequest() {
        return request;
    }

    public RequestCallback getListener() {
        return listener;
    }

}
