/*
 * Holds one corporate level record that Jackson fills from JSON: the current and maximum level,
 * the days remaining, and two link strings. When a key is absent, the int fields stay 0 and the
 * two link getters return an empty string instead of null.
 */
package melnevex.lib.ookbeeme.service.i.corporate;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CorporateLevel {
    @JsonProperty("currentLevel")
    private int currentLevel;
    @JsonProperty("maximumLevel")
    private int maximumLevel;
    @JsonProperty("remainingDayCount")
    private int remainingDayCount;
    @JsonProperty("dashboardUrl")
    private String dashboardUrl;
    @JsonProperty("buyCorporatePackageUrl")
    private String buyCorporatePackageUrl;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMaximumLevel() {
        return maximumLevel;
    }

    public int getRemainingDayCount() {
        return remainingDayCount;
    }

    public String getDashboardUrl() {
        // Returns "" without storing it, so the field itself stays null.
        if (dashboardUrl == null) return "";
        return dashboardUrl;
    }

    public String getBuyCorporatePackageUrl() {
        if (buyCorporatePackageUrl == null) return "";
        return buyCorporatePackageUrl;
    }

}
