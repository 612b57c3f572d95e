/*
 * Holds an account, an arbitrary data object, and a cryptography manager keyed to the account's
 * username when the session is built. Registration is judged from the account's token.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.v3.security.cryptography.CyptographyManager;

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
     * The token argument is ignored; isRegistered reads the account's own token.
     */
    public Session(UserSession account, AuthToken token) {
       this(account);
    }
    public Session(UserSession account) {
        this.account = account;
        cryptographyManager = new CyptographyManager();
        cryptographyManager.initKey(this.account.getUsername());
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * False when the token is null or its user id is -1.
     */
    public boolean isRegistered() {
        AuthToken token = account.getToken();
        if (token == null)
            return false;
        return token.getUserId() != -1;
    }

    @Deprecated
    public int getLegacyPermissionLevel() {
        // -1 for unregistered users.
        return isRegistered() ? account.getToken().getPermissionLevel() : -1;
    }

}
