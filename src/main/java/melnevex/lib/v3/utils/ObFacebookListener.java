/*
 * Callbacks for a Facebook session's lifecycle: creation, login progress and outcome, logout,
 * token updates, user ID and post results.
 */
package melnevex.lib.v3.utils;

public interface ObFacebookListener {

    void onCreate();
    void onLogingIn();
    void onLogin();
    void onLoginFailed();
    void onLogout();
    void onFacebookIDVisible(String facebookID);
    void onCreateTokenLoaded();
    void onOpenTokenUpdated();
    void onPostSuccess(String postID);
}
