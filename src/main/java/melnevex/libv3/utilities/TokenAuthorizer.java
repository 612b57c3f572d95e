/*
 * Refreshes the signed-in account's auth token when constructed and reports the outcome to a
 * ProductListener. A static AuthState shared by all instances gates the request: a request is sent
 * only while it is Idle. A success moves it to Authorize, a failure puts it back to Idle, and
 * firstTime forces it to Idle first. On success the new token takes fields from the old one, is
 * stored in the session, and the account JSON is written to token.ob in the app files directory.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.callback.ProductListener;

public class TokenAuthorizer {
    private ErrorHandlingSpiceManager requestRunner;
    private ProductListener listener;
    private Activity activity;
    public enum AuthState {
        Authorize, Refresh, Idle
    }

    /**
     * Static, so one successful refresh blocks later instances built with firstTime false; those
     * send nothing and never call the listener.
     */
    public static AuthState state = AuthState.Idle;

    public TokenAuthorizer(Activity activity , ErrorHandlingSpiceManager requestRunner, final ProductListener listener, boolean firstTime)
    {
        this.requestRunner = requestRunner;
        this.listener = listener;
        this.activity = activity;
        // With no network the listener gets onLoadComplete, no request is sent and state is left as
        // it was.
        if(!Utils.isNetworkConnected(activity))
        {
            if (this.listener != null)
                listener.onLoadComplete();
            return;
        }

        UserManager.getInstance().getSession();
        if (firstTime) {
            state = AuthState.Idle;
        }
        // The refresh request uses the refresh token of the current session's token, read at
        // construction.
        if (state == AuthState.Idle) {
            requestRunner.execute(UserManager.getInstance().getRestClient().getAccountService()
                            .createRefreshTokenRequest(UserManager.getInstance().getSession().getAccount().getToken().getRefreshToken(), StorageManager.folderName),
                    new RequestCallback() {
                        @Override
                        public void onRequestSuccess(Object result) {
                            LoginResponse responseResult = (LoginResponse) result;
                            handleResponse(responseResult);
                        }

                        @Override
                        public void onRequestFail(ServiceError error) {
                            // Resetting to Idle lets the next construction try again.
                            state = AuthState.Idle;
                            if(listener!=null)
                                listener.onProductError(error);
                        }

                        public void handleResponse(LoginResponse response) {
                            // A null response matches neither branch, so nothing is saved and the
                            // listener is not called.
                            if (response != null && response.getData() != null) {
                                TokenAuthorizer.state = AuthState.Authorize;
                                AuthToken token = UserManager.getInstance().getSession().getAccount().getToken();
                                // The user id, the flagged mark and the globalTest flag are copied
                                // from the old token before it is replaced, so they carry over to
                                // the new one.
                                response.getData().setUserId(token.getUserId());
                                if (token.needsRefresh())
                                    response.getData().markFlagged();

                                response.getData().setGlobalTest(token.isGlobalTest());
                                UserManager.getInstance().getSession().getAccount().setToken(response.getData());
                                // updateExpiry runs on the token now held by the session, after
                                // the swap.
                                UserManager.getInstance().getSession().getAccount().getToken().updateExpiry();

                                // Written after the session update so the file matches the
                                // in-memory account.
                                File fileToken = new File(activity.getFilesDir(), "token.ob");
                                final String tokenJson = UserManager.getInstance().getSession().getAccount().toJson().toString();

                                FileUtils.writeFile(fileToken, tokenJson.getBytes());
                                if (listener != null) listener.onProductLoaded(response);
                            }
                            else if(response != null && response.getError() != null){
                                if(response.getError().getMessage() != null)
                                    DialogUtils.showToast(activity, response.getError().getMessage(), Toast.LENGTH_LONG);
                                else
                                    DialogUtils.showToast(activity, response.getError().toString(), Toast.LENGTH_LONG);
                            }
                        }
                    });
        }
    }
}
