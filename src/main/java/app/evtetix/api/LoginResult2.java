/*
 * Pairs the session token with the user profile and converts both to and from org.json, so the
 * session can be stored and restored. A null token marks a logged-out result.
 */
package app.evtetix.api;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult2 {
    private static final String TOKEN_KEY = "token";
    private static final String PROFILE_KEY = "profile";

    private TokenData token;
    private UserProfile profile;

    public LoginResult2(TokenData token, UserProfile profile) {
        this.token = token;
        this.profile = profile;
    }

    public LoginResult2(JSONObject json) {
        // Both keys must hold objects: optJSONObject returns null for a missing key, and the
        // TokenData and UserProfile constructors then call opt methods on that null and throw
        // NullPointerException.
        token = new TokenData(json.optJSONObject(TOKEN_KEY));
        profile = new UserProfile(json.optJSONObject(PROFILE_KEY));
    }

    public TokenData getToken() {
        return token;
    }

    public void setToken(TokenData token) {
        this.token = token;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A logged-out result has a null token, so the token key is left out.
            if (token != null) {
                json.put(TOKEN_KEY, token.toJson());
            }
            json.put(PROFILE_KEY, profile.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
