/*
 * Holds a corporate profile that Jackson fills from JSON: permission level, remaining days,
 * company and support details, and a nested CorporateLevel read from the "gang" key. The nested
 * object starts as an empty CorporateLevel, so getCorporateLevel is non-null unless the JSON gives
 * an explicit null.
 */
package melnevex.lib.ookbeeme.service.i.corporate;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CorporateProfile {
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("remainingDayCount")
    private int remainingDayCount;
    @JsonProperty("companyName")
    private String companyName;
    @JsonProperty("companyLogoUrl")
    private String companyLogoUrl;
    @JsonProperty("userSupportDetails")
    private String userSupportDetails;
    /**
     * The field binds only to this exact key spelling, which differs from the field name; changing
     * either one leaves the field unset.
     */
    @JsonProperty("userSupportTelelphoneNumber")
    private String userSupportTelephoneNumber;
    @JsonProperty("gang")
    private CorporateLevel corporateLevel = new CorporateLevel();

    public String getUserSupportTelephoneNumber() {
        // Unlike CorporateLevel's getters, this replaces a null field with "" in place, so later
        // reads see the stored empty string.
        if (userSupportTelephoneNumber == null) userSupportTelephoneNumber = "";
        return userSupportTelephoneNumber;
    }

    public String getUserSupportDetails() {
        if (userSupportDetails == null) userSupportDetails = "";
        return userSupportDetails;
    }

    /**
     * Has no null guard and may return null when the key is absent.
     */
    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public int getRemainingDayCount() {
        return remainingDayCount;
    }

    public String getCompanyName() {
        if (companyName == null) companyName = "";
        return companyName;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public CorporateLevel getCorporateLevel() {
        return corporateLevel;
    }
}
