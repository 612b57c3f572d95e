/*
 * User profile fields, filled by Jackson from a profile reply or from a stored org.json object,
 * and written back out by toJson. The no-argument constructor leaves every field at its Java
 * default; this is the empty profile SessionManager starts with, and getUsername turns its null
 * username into "Guest". The JSONObject constructor gives "Guest", empty strings and zeros for
 * missing keys instead.
 */
package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    /**
     * Serves both as the JSON default and as the value getUsername stores when username is null.
     */
    public static final String DEFAULT_USERNAME = "Guest";
    public static final String ID_KEY = "id";
    public static final String USERNAME_KEY = "username";
    public static final String NAME_KEY = "name";
    public static final String LASTNAME_KEY = "lastname";
    public static final String EMAIL_KEY = "email";
    public static final String GENDER_KEY = "gender";
    public static final String AGE_KEY = "age";
    public static final String PERSONAL_ID_KEY = "personalid";
    public static final String MEMBER_TYPE_ID_KEY = "memberTypeID";
    public static final String MEMBER_TYPE_NAME_KEY = "memberTypeName";

    @JsonProperty(ID_KEY)
    private int id;

    @JsonProperty(USERNAME_KEY)
    private String username;

    @JsonProperty(NAME_KEY)
    private String name;

    @JsonProperty(LASTNAME_KEY)
    private String lastname;

    @JsonProperty(EMAIL_KEY)
    private String email;

    @JsonProperty(GENDER_KEY)
    private String gender;

    @JsonProperty(AGE_KEY)
    private int age;

    @JsonProperty(PERSONAL_ID_KEY)
    private String personalId;

    @JsonProperty(MEMBER_TYPE_ID_KEY)
    private String memberTypeId;

    @JsonProperty(MEMBER_TYPE_NAME_KEY)
    private String memberTypeName;

    public int getId() {
        return id;
    }

    /** The id as the user API paths take it. */
    public String getUserId() {
        return String.valueOf(id);
    }

    public String getUsername() {
        // The default is stored on first read, so after any getUsername call toJson writes "Guest"
        // instead of dropping the null key.
        if (username == null) {
            username = DEFAULT_USERNAME;
        }

        return username;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getPersonalId() {
        return personalId;
    }

    public String getMemberTypeId() {
        return memberTypeId;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public UserProfile( ) {
    }

    public UserProfile(JSONObject json) {
        // optInt also converts numeric strings, so "42" reads as 42; a missing key or a
        // non-numeric value gives 0.
        id = json.optInt(ID_KEY, 0);
        username = json.optString(USERNAME_KEY, DEFAULT_USERNAME);
        name = json.optString(NAME_KEY, "");
        lastname = json.optString(LASTNAME_KEY, "");
        email = json.optString(EMAIL_KEY, "");
        gender = json.optString(GENDER_KEY, "");
        age  = json.optInt(AGE_KEY, 0);
        personalId = json.optString(PERSONAL_ID_KEY, "");
        memberTypeId = json.optString(MEMBER_TYPE_ID_KEY, "");
        memberTypeName = json.optString(MEMBER_TYPE_NAME_KEY, "");
    }

    /**
     * Null fields, such as those left by the no-argument constructor or by a Jackson reply that
     * lacks them, are dropped by org.json rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(ID_KEY, id);
            json.put(USERNAME_KEY, username);
            json.put(NAME_KEY, name);
            json.put(LASTNAME_KEY, lastname);
            json.put(EMAIL_KEY, email);
            json.put(GENDER_KEY, gender);
            json.put(AGE_KEY, age);
            json.put(PERSONAL_ID_KEY, personalId);
            json.put(MEMBER_TYPE_ID_KEY, memberTypeId);
            json.put(MEMBER_TYPE_NAME_KEY, memberTypeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
