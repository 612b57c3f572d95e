/*
 * Renews the user's access token through the session's auth service and stores the new token.
 * start binds a context, takes the current session from UserManager, hands it to the owned
 * RefreshQueue and starts both spice managers; stop shuts them down. authorize is the call
 * RefreshQueue uses to renew a token, and the two classes coordinate through the static
 * RefreshQueue.currentState. After a successful renewal, the user id, flag and test settings are
 * copied from the old token to the new one, which is saved into the session and written to a file
 * in app storage.
 */
package melnevex.libv3.service.session;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.v3.utils.FileUtils;

public class AuthServiceManager {
    public static final String LIBRARY_KEY = "key_library";
    private static final String LOG_TAG = "ServiceObserveManager ";

    private static final String BASE_URL = StorageManager.appName;
    private static final String MAGAZINE_DETAIL_KEY_PREFIX = "key_magazine_detail_";
    private static final String BACK_ISSUE_KEY_PREFIX = "key_backissie_";

    /**
     * Set by setSession, and taken again from UserManager after each successful authorize.
     */
    private Session<ApiClient> session;
    private Context context;
    private boolean refreshing;
    private boolean loggedIn;
    private RefreshQueue refreshQueue = null;
    private ErrorHandlingSpiceManager spiceManager;

    public AuthServiceManager() {
        this.spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
        this.refreshQueue = new RefreshQueue(this);

    }

    public ErrorHandlingSpiceManager getSpiceManager() {
        return spiceManager;
    }

    public void setSession(Session<ApiClient> session) {
        this.session = session;
        refreshQueue.setSession(this.session);
    }

    /**
     * Must run before authorize, which needs the context for the token file and the session for
     * the current token.
     */
    public void start(Context context) {
        this.context = context;
        setSession(UserManager.getInstance().getSession());
        this.spiceManager.start(context);
        refreshQueue.start(context);
    }

    public void stop() {
        releaseSpiceManager();
        this.spiceManager.stop();
        this.refreshQueue.stop();
    }

    public void releaseSpiceManager() {
        // Stop failures are printed and swallowed, so callers can release without handling
        // exceptions.
        try {
            this.spiceManager.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void authorize(String authorizeKey, final RequestCallback<LoginResponse> callback) {
        // Runs only while the shared state is Idle; in any other state the call returns without
        // sending a request and the callback is never invoked.
        if (RefreshQueue.currentState == RefreshQueue.RequestState.Idle) {

            // Sends the given key together with the current access token and pin to request a new
            // token.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = this.session.getData().getAuthService()
                    .refreshAccessToken(authorizeKey, this.session.getAccount().getToken().getAccessToken(),
                            this.session.getAccount().getToken().getPin(), null);
            spiceManager.execute(request, new RequestCallback() {
                public void onRequestSuccess(Object arg0) {
                    LoginResponse response = (LoginResponse) arg0;
                    handleAuthorizeSuccess(response);
                }

                public void onRequestFail(ServiceError arg0) {
                    // On failure the shared state returns to Idle so another authorize can run,
                    // and the error is then passed on.
                    refreshQueue.currentState = RefreshQueue.RequestState.Idle;
                    if (callback != null) {
                        callback.onRequestFail(arg0);
                    }
                }

                public void handleAuthorizeSuccess(LoginResponse response) {
                    // The state is left at Authorize, not Idle, so later authorize calls are
                    // skipped until something resets it.
                    refreshQueue.currentState = RefreshQueue.RequestState.Authorize;
                    session = UserManager.getInstance().getSession();
                    AuthToken token = UserManager.getInstance().getSession().getAccount().getToken();
                    // User id, the flag and the test setting are carried from the old token to the
                    // new one before it replaces the old one in the account.
                    response.getData().setUserId(token.getUserId());
                    if (token.needsRefresh()) {
                        response.getData().markFlagged();
                    }
                    response.getData().setGlobalTest(token.isGlobalTest());
                    UserManager.getInstance().getSession().getAccount().setToken(response.getData());
                    UserManager.getInstance().getSession().getAccount().getToken().updateExpiry();


                    // The token's string form is written to token.ob among the app's private
                    // files, encoded with the platform default charset by getBytes.
                    File userTokenFile = new File(context.getFilesDir(), "token.ob");

                    String utnOb = UserManager.getInstance().getSession().getAccount().getToken().toString();
                    FileUtils.writeFile(userTokenFile, utnOb.getBytes());
                    if (callback != null) {
                        callback.onRequestSuccess(response);
                    }

                }
            });
        }

    }

}
