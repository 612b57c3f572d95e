/*
 * A subscription plan whose start and end getters return effectiveStartDate and effectiveEndDate
 * instead, so callers can read dates the same way for both plan types.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DisneyPlan extends SubscriptionPlan{

    @JsonProperty("effectiveStartDate")
    private String effectiveStartDate;

    @JsonProperty("effectiveEndDate")
    private String effectiveEndDate;

    @Override
    public String getStartDateUtc() {
        return effectiveStartDate;
    }

    @Override
    public String getEndDateUtc() {
        return effectiveEndDate;
    }
}
