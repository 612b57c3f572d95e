/*
 * Holds one login result that Gson fills from snake_case JSON keys: the user identity, the access
 * and refresh tokens, and two expiry values.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

public class AuthSession {
    @SerializedName("user_id")
    public String userId;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("expired_at")
    public String expiredAt;

    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;
}
