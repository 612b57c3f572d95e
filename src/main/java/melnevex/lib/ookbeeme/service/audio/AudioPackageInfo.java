/*
 * Read-only binding of one subscription record from JSON. Jackson writes the package-private
 * fields, and the getters only return them, with no setters or validation. Missing numbers read as
 * 0 and missing flags as false.
 */
package melnevex.lib.ookbeeme.service.audio;

public class AudioPackageInfo {

    @com.fasterxml.jackson.annotation.JsonProperty("subscriptionPlanCode")
    String subscriptionPlanCode;

    @com.fasterxml.jackson.annotation.JsonProperty("subscriptionPlanDescription")
    String subscriptionPlanDescription;

    @com.fasterxml.jackson.annotation.JsonProperty("isAutoRenewal")
    boolean isAutoRenewal;

    /**
     * Start and end dates stay as raw UTC strings; callers must parse them, and nothing here
     * checks that the start comes before the end.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("startDateUtc")
    String startDateUtc;

    @com.fasterxml.jackson.annotation.JsonProperty("endDateUtc")
    String endDateUtc;

    /**
     * A plain int day count, 0 when the key is missing.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("quotaDayCount")
    int quotaDayCount;

    @com.fasterxml.jackson.annotation.JsonProperty("subscriptionId")
    int subscriptionId;

    public String getSubscriptionPlanCode() {
        return subscriptionPlanCode;
    }

    public String getSubscriptionPlanDescription() {
        return subscriptionPlanDescription;
    }

    public boolean isAutoRenewal() {
        return isAutoRenewal;
    }

    public String getStartDateUtc() {
        return startDateUtc;
    }

    public String getEndDateUtc() {
        return endDateUtc;
    }

    public int getQuotaDayCount() {
        return quotaDayCount;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    @Override
    public String toString() {
        // The label reads "AudioRetrievePackagesInfo" instead of the class name, so searches in
        // logged text must use that label.
        return "AudioRetrievePackagesInfo [subscriptionPlanCode=" + subscriptionPlanCode + ", subscriptionPlanDescription="
                + subscriptionPlanDescription + ", isAutoRenewal=" + isAutoRenewal + ", startDateUtc=" + startDateUtc + ", endDateUtc="
                + endDateUtc + ", quotaDayCount=" + quotaDayCount + ", subscriptionId=" + subscriptionId + "]";
    }
}
