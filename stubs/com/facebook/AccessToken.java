// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): there is never a signed-in Facebook user.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    /** The token string; no token is ever issued here, so no instance exists to call it on. */
    public String getToken() {
        return null;
    }
}
