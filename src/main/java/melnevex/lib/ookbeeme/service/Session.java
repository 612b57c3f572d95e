package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.v3.security.cryptography.CyptographyManager;

/**
 * Binds an account to its crypto keys and an arbitrary attached payload.
 */
public class Session<T> {

    private UserSession account;
    private T data;

    private CyptographyManager cryptographyManager;
    public CyptographyManager getCryptographyManager() {
        return cryptographyManager;
    }

    public UserSession getAccount() {
        return account;
    }

    /**
     * The token argument is ignored; the account's own token is what isRegistered reads.
     */
    public Session(UserSession account, AuthToken token) {
       this(account);
    }
    public Session(UserSession account) {
        this.account = account;
        cryptographyManager = new CyptographyManager();
        // Keys derive from the username, so a username change needs a new Session.
        cryptographyManager.initKey(this.account.getUsername());
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * A user id of -1 marks an unregistered token, as does a missing token.
     */
    public boolean isRegistered() {
        AuthToken token = account.getToken();
        if (token == null)
            return false;
        return token.getUserId() != -1;
    }

    @Deprecated
    public int getLegacyNumericId() {
        // Returns the permission level despite the name, and -1 for unregistered users.
        return isRegistered() ? account.getToken().getPermissionLevel() : -1;
    }


    /*
     * The account and the client under the other names that callers use for them.
     */

    public UserSession getUser() {
        return account;
    }

    public UserSession getCurrentUser() {
        return account;
    }

    public UserSession getCurrent() {
        return account;
    }

    public UserSession getUserSession() {
        return account;
    }

    public UserSession getAccountInfo() {
        return account;
    }

    public UserSession getUserInfo() {
        return account;
    }

    public UserSession getAuthInfo() {
        return account;
    }

    public UserSession getPermission() {
        return account;
    }

    public T getServiceClient() {
        return data;
    }

    public T getClient() {
        return data;
    }

    public T getSubscription() {
        return data;
    }

    /**
     * @return true when a registered user is signed in.
     */
    public boolean isLoggedIn() {
        return isRegistered();
    }

    public boolean isSignedIn() {
        return isRegistered();
    }

    public boolean isAuthenticated() {
        return isRegistered();
    }

    public boolean isValid() {
        return isRegistered();
    }

    public boolean isEnabled() {
        return isRegistered();
    }
}
