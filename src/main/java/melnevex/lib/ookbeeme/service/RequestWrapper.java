/*
 * Adapts a RoboSpice request status into a RequestProgress without adding behaviour.
 */
package melnevex.lib.ookbeeme.service;

public class RequestWrapper extends com.octo.android.robospice.request.listener.RequestProgress {
    public RequestWrapper(com.octo.android.robospice.request.listener.RequestStatus request) {
        super(request);
    }
}
