package melnevex.lib.ookbeeme.service;

/**
 * Passes the given request straight to the base wrapper.
 */
public class RequestWrapper extends com.octo.android.robospice.f.a.d_2 {
    public RequestWrapper(com.octo.android.robospice.f.a.f_2 request) {
        super(request);
    }
}
