/*
 * Login token fields, filled by Jackson from an authorization reply or from a stored org.json
 * object, and written back out by toJson. Both paths use the same key constants, so JSON written
 * by toJson reads back through the JSONObject constructor with the same non-null values.
 */
package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenData {
    /**
     * Key names shared by the Jackson annotations, the JSONObject constructor and toJson; changing
     * a constant changes all three.
     */
    public static final String MELNEVEX_ID_KEY = "melnevexId";
    public static final String MELNEVEX_NUMERIC_ID_KEY = "melnevexNumericId";
    public static final String ACCESS_TOKEN_KEY = "accessToken";
    public static final String ACCESS_TOKEN_EXPIRES_KEY = "accessTokenExpiresDate";
    public static final String TK_ACCESS_TOKEN_KEY = "tkAccessToken";

    @JsonProperty(MELNEVEX_ID_KEY)
    private String melnevexId;

    @JsonProperty(MELNEVEX_NUMERIC_ID_KEY)
    private String melnevexNumericId;

    @JsonProperty(ACCESS_TOKEN_KEY)
    private String accessToken;

    @JsonProperty(ACCESS_TOKEN_EXPIRES_KEY)
    private String accessTokenExpiresDate;

    @JsonProperty(TK_ACCESS_TOKEN_KEY)
    private String tkAccessToken;

    public String getMelnevexId() {
        return melnevexId;
    }

    public String getMelnevexNumericId() {
        return melnevexNumericId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenExpiresDate() {
        return accessTokenExpiresDate;
    }

    public String getTkAccessToken() {
        return tkAccessToken;
    }

    public TokenData() {
    }

    public TokenData(JSONObject json) {
        melnevexId = json.optString(MELNEVEX_ID_KEY, "");
        // Missing keys fall back to defaults: empty strings, and "-1" for the numeric id, which
        // SessionManager parses as an integer.
        melnevexNumericId = json.optString(MELNEVEX_NUMERIC_ID_KEY, "-1");
        accessToken = json.optString(ACCESS_TOKEN_KEY, "");
        accessTokenExpiresDate = json.optString(ACCESS_TOKEN_EXPIRES_KEY, "");
        tkAccessToken = json.optString(TK_ACCESS_TOKEN_KEY, "");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // org.json drops a key whose value is null, so a TokenData that Jackson filled without
            // some fields writes only the fields it has.
            json.put(MELNEVEX_ID_KEY, melnevexId);
            json.put(MELNEVEX_NUMERIC_ID_KEY, melnevexNumericId);
            json.put(ACCESS_TOKEN_KEY, accessToken);
            json.put(ACCESS_TOKEN_EXPIRES_KEY, accessTokenExpiresDate);
            json.put(TK_ACCESS_TOKEN_KEY, tkAccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
