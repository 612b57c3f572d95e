/*
 * Holds back authorized requests while an expired token is renewed and sends them once renewal
 * succeeds. enqueue runs a request at once when the token is valid. When the token has expired, it
 * queues the request and starts a single renewal through the owning AuthServiceManager. It drops
 * the request when the session is not registered. The renewal state lives in a static field shared
 * with AuthServiceManager, so every instance sees the same state. setSession and start must be
 * called before enqueue.
 */
package melnevex.libv3.service.session;

import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;

public class RefreshQueue {
    public static enum RequestState {
        Authorize,
        Refresh,
        Idle
    }

    /**
     * Static: a single state shared by all queues and by AuthServiceManager.authorize, which acts
     * only while it is Idle.
     */
    public static RequestState currentState = RequestState.Idle;
    private AuthServiceManager owner;
    private Context context;
    /**
     * Requests waiting on a refresh, in arrival order; they are replayed in the same order.
     */
    private List<PendingRequest> pending = new ArrayList<PendingRequest>();
    private Session<ApiClient> session;
    private ErrorHandlingSpiceManager spiceManager;

    public RefreshQueue(AuthServiceManager owner) {
        this.spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
        this.owner = owner;
    }

    public void enqueue(PendingRequest request) {
        // An unregistered session drops the request, and its listener is never called.
        if (!this.session.isRegistered()) {
            return;
        }

        /**
         * queue the request while the session token is refreshed
         */
        if (this.session.isRegistered() && this.session.getAccount().getToken().isExpired()) {
            this.pending.add(request);
            /**
             * make a new request to refresh token session
             */
            if (this.currentState == RequestState.Idle) {
                // Set before authorize is called, so other expired requests arriving meanwhile are
                // only queued and do not start a second refresh.
                this.currentState = RequestState.Refresh;
                this.owner.authorize(this.session.getAccount().getToken().getRefreshToken(), new RequestCallback() {
                    public void onRequestSuccess(Object arg0) {
                        LoginResponse response = (LoginResponse) arg0;
                        handleRefreshSuccess(response);
                    }

                    // The state is reset here so a later request can start a new refresh; queued
                    // requests stay queued for it.
                    public void onRequestFail(ServiceError arg0) {
                        currentState = RequestState.Idle;
                    }


                    public void handleRefreshSuccess(LoginResponse response) {
                        Log.d("handleerror", "success");
                        currentState = RequestState.Idle;
                        session = UserManager.getInstance().getSession();
                        // Pending requests are replayed with updated authorization and the list is
                        // cleared, so a later refresh does not run them again.
                        resendPending();
                    }
                });
            }
        } else {
            // The token is still valid, so the request runs at once on this queue's spice manager.
            spiceManager.execute(request.getRequest(), request.getListener());
        }


    }

    private void resendPending() {
        // Copy first, then clear, so requests enqueued while the replay runs land in a fresh list
        // rather than the one being iterated.
        List<PendingRequest> oldPendings = new ArrayList<PendingRequest>(pending);
        pending.clear();
        // Every queued request must be an AuthorizedService; refreshAuthore is called before each
        // execution so the request picks up the renewed authorization.
        for (PendingRequest pend : oldPendings) {
            ((AuthorizedService) pend.getRequest()).refreshAuthore();
            this.spiceManager.execute(pend.getRequest(), pend.getListener());
        }
        oldPendings.clear();
    }

    public void setSession(Session<ApiClient> session) {
        this.session = session;
    }

    /**
     * Stores the context and starts this queue's own spice manager, which is separate from the
     * owner's.
     */
    public void start(Context context) {
        this.context = context;
        this.spiceManager.start(context);
    }

    public void stop() {
        this.spiceManager.stop();
    }
}
