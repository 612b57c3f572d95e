// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): the result of a sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
