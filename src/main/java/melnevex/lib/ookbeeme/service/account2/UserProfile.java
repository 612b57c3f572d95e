/*
 * Holds a user's profile, permission levels and purchase flags. Jackson binds it from server
 * replies, or it is rebuilt from a locally stored JSONObject that toJson writes under the same
 * constant keys. The no-argument constructor yields a guest profile. Most getters return fields as
 * stored, while the name getters, getServerTimeUtc and getPlanName normalize or translate values.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class UserProfile {
    private static final String USER_ID_KEY="userId";
    private static final String FIRST_NAME_KEY="firstName";
    private static final String LAST_NAME_KEY="lastName";
    private static final String MELNEVEX_ID_KEY="melnevexId";
    private static final String USER_IMAGE_KEY="user_image";
    private static final String CAN_STORE_LIBRARY_KEY="canStoreLibrary";
    private static final String ACTIVE_PLAN_NAME_KEY="activePlanName";
    private static final String DATE_OF_BIRTH_KEY="dateOfBirth";
    private static final String PERMISSION_LEVEL_KEY="permissionLevel";
    private static final String BOOK_PERMISSION_LEVEL_KEY="bookPermissionLevel";
    private static final String GRACE_PERIOD_PERMISSION_KEY="isGracePeriodPermissionLevel";
    private static final String MAX_DEVICES_KEY="maximumNumberOfDevicesAllowed";
    private static final String OFFLINE_ACCESS_LIFETIME_KEY="offlineAccessLifetimeInSeconds";
    private static final String MELNEVEX_NUMERIC_ID_KEY="melnevexNumericId";
    private static final String REFERRAL_CODE_KEY="referralCode";
    private static final String SERVER_TIME_UTC_KEY="serverTimeUtc";
    @JsonProperty(USER_ID_KEY)
    private int userId;
    @JsonProperty(FIRST_NAME_KEY)
    private String firstName;
    @JsonProperty(LAST_NAME_KEY)
    private String lastName;
    @JsonProperty(MELNEVEX_ID_KEY)
    private String melnevexId;
    /**
     * The server sends canStoreLibraryItems but the local store uses the canStoreLibrary key; the
     * other annotated fields use the same name in both forms.
     */
    @JsonProperty("canStoreLibraryItems")
    private boolean canStoreLibrary;
    @JsonProperty(ACTIVE_PLAN_NAME_KEY)
    private String activePlanName;
    private String userImage = "";

    /**
     * getAuthInfo and getLinkedAuthInfo both return this same field.
     */
    private UserPermission authInfo;

    public UserPermission getAuthInfo() {
        return authInfo;
    }


    @JsonProperty(DATE_OF_BIRTH_KEY)
    private String dateOfBirth;
    @JsonProperty(PERMISSION_LEVEL_KEY)
    private int permissionLevel;
    @JsonProperty(BOOK_PERMISSION_LEVEL_KEY)
    private int bookPermissionLevel;
    @JsonProperty(GRACE_PERIOD_PERMISSION_KEY)
    private boolean gracePeriodPermissionLevel;
    @JsonProperty(MAX_DEVICES_KEY)
    private int maximumNumberOfDevicesAllowed;
    @JsonProperty(OFFLINE_ACCESS_LIFETIME_KEY)
    private int offlineAccessLifetimeInSeconds;
    @JsonProperty(MELNEVEX_NUMERIC_ID_KEY)
    private int melnevexNumericId;
    @JsonProperty(REFERRAL_CODE_KEY)
    private String referralCode;
    @JsonProperty(SERVER_TIME_UTC_KEY)
    private String serverTimeUtc;
    /** When set, a single purchase option opens the options dialog instead of buying directly. */
    @JsonProperty("isDirectBuyDisabled")
    private boolean directBuyDisabled;
    /** When set, both Google Play price entries (one-price and purchase) are offered. */
    @JsonProperty("showAllGooglePrices")
    private boolean showAllGooglePrices;

    /**
     * Guest profile: userId -1 and melnevexId "guest". activePlanName is the only field left null.
     */
    public UserProfile() {
        // With these defaults getPlanName gives Free, since the permission level is 0, and
        // getFullName gives "Guest " with a trailing space.
        userId = -1;
        firstName = "Guest";
        lastName = "";
        melnevexId = "guest";
        userImage = "";
        canStoreLibrary = false;
        dateOfBirth = "";
        permissionLevel = 0;
        bookPermissionLevel = 0;
        gracePeriodPermissionLevel = false;
        maximumNumberOfDevicesAllowed = 0;
        offlineAccessLifetimeInSeconds = 0;
        melnevexNumericId = 0;
        referralCode = "";
        serverTimeUtc = "";
    }

    /**
     * json must not be null. Missing strings become empty and missing numbers 0 or false, except
     * user_image, which falls back to null. directBuyDisabled and showAllGooglePrices are not
     * read, so a restored profile reports false for both.
     */
    public UserProfile(JSONObject json) {
        userId = json.optInt(USER_ID_KEY);
        firstName = json.optString(FIRST_NAME_KEY);
        lastName = json.optString(LAST_NAME_KEY);
        melnevexId = json.optString(MELNEVEX_ID_KEY);
        canStoreLibrary = json.optBoolean(CAN_STORE_LIBRARY_KEY);
        activePlanName = json.optString(ACTIVE_PLAN_NAME_KEY);
        userImage = json.optString(USER_IMAGE_KEY, null);

        dateOfBirth = json.optString(DATE_OF_BIRTH_KEY);
        permissionLevel = json.optInt(PERMISSION_LEVEL_KEY);
        bookPermissionLevel = json.optInt(BOOK_PERMISSION_LEVEL_KEY);
        gracePeriodPermissionLevel = json.optBoolean(GRACE_PERIOD_PERMISSION_KEY);
        maximumNumberOfDevicesAllowed = json.optInt(MAX_DEVICES_KEY);
        offlineAccessLifetimeInSeconds = json.optInt(OFFLINE_ACCESS_LIFETIME_KEY);
        melnevexNumericId = json.optInt(MELNEVEX_NUMERIC_ID_KEY);
        referralCode  = json.optString(REFERRAL_CODE_KEY);
        serverTimeUtc = json.optString(SERVER_TIME_UTC_KEY);

    }

    /**
     * Writes the keys the JSON constructor reads, and any exception is swallowed. A null field,
     * such as activePlanName on a guest profile, drops its key, and reading it back gives empty
     * text.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(USER_ID_KEY, userId);
            json.put(FIRST_NAME_KEY, firstName);
            json.put(LAST_NAME_KEY, lastName);
            json.put(MELNEVEX_ID_KEY, melnevexId);
            json.put(CAN_STORE_LIBRARY_KEY, canStoreLibrary);
            json.put(ACTIVE_PLAN_NAME_KEY, activePlanName);
            json.put(USER_IMAGE_KEY, userImage);

            json.put(DATE_OF_BIRTH_KEY, dateOfBirth);
            json.put(PERMISSION_LEVEL_KEY, permissionLevel);
            json.put(BOOK_PERMISSION_LEVEL_KEY, bookPermissionLevel);
            json.put(GRACE_PERIOD_PERMISSION_KEY, gracePeriodPermissionLevel);
            json.put(MAX_DEVICES_KEY, maximumNumberOfDevicesAllowed);
            json.put(OFFLINE_ACCESS_LIFETIME_KEY, offlineAccessLifetimeInSeconds);
            json.put(MELNEVEX_NUMERIC_ID_KEY, melnevexNumericId);
            json.put(REFERRAL_CODE_KEY, referralCode);
            json.put(SERVER_TIME_UTC_KEY, serverTimeUtc);
        } catch (Exception ex) {
        }
        return json;
    }

    @Deprecated
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public int getUserId() {
        return userId;
    }

    @Deprecated
    public String getFirstName() {
        // A null field becomes empty text here, unlike in getFullName.
        return firstName==null?"":firstName;
    }

    @Deprecated
    public String getLastName() {
        return lastName==null?"":lastName;
    }
    @Deprecated
    public String getFullName() {
        // Joins the raw fields with one space: Ann and empty give "Ann ", and a null field appears
        // as the text null.
        return firstName+" "+lastName;
    }

    public String getMelnevexId() {
        return melnevexId;
    }

    public boolean isCanStoreLibrary() {
        return canStoreLibrary;
    }

    public String getActivePlanName() {
        return activePlanName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImage() {
        return userImage;
    }
    public int getPermissionLevel() {
        return permissionLevel;
    }



    /**
     * Maps permission levels 0 to 3 onto plan names; any other value, such as -1 or 4, gives
     * Unknown. activePlanName is not consulted.
     */
    public String getPlanName() {
        int planId = getPermissionLevel();
        if (planId == 0) {
            return "Free";
        }
        if (planId == 1) {
            return "Value";
        }
        if (planId == 2) {
            return "Basic";
        }
        if (planId == 3) {
            return "Premium";
        }
        return "Unknown";
    }

    public String getServerTimeUtc() {
        // Replaces a null field with empty text in place, so later calls and toJson also see the
        // empty value.
        if (serverTimeUtc == null) {
            serverTimeUtc = "";
        }
        return serverTimeUtc;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getMelnevexNumericId() {
        return melnevexNumericId;
    }

    public int getOfflineAccessLifetimeInSeconds() {
        return offlineAccessLifetimeInSeconds;
    }

    public int getMaximumNumberOfDevicesAllowed() {
        return maximumNumberOfDevicesAllowed;
    }

    public boolean isGracePeriodPermissionLevel() {
        return gracePeriodPermissionLevel;
    }

    public boolean isDirectBuyDisabled() {
        return directBuyDisabled;
    }

    public boolean isShowAllGooglePrices() {
        return showAllGooglePrices;
    }

    /**
     * Kept apart from permissionLevel and not used by getPlanName.
     */
    public int getBookPermissionLevel() {
        return bookPermissionLevel;
    }

    public UserPermission getLinkedAuthInfo() {
        return authInfo;
    }

    /**
     * Returns true regardless of any field.
     */
    public boolean isAvailable() {
        return true;
    }
}
