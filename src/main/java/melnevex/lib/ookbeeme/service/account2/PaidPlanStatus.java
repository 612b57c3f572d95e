/*
 * Read-only Jackson binding of a paid-plan reply: the active plan as PermissionInfo, a paid Disney
 * access flag, and productMap bound to ReadingModeSettings, with getters but no setters or local
 * JSON form.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaidPlanStatus {
    @JsonProperty("activePaidPlan")
    private PermissionInfo activePaidPlan;
    @JsonProperty("hasPaidDisneyContentAccess")
    private boolean hasPaidDisneyContentAccess;
    @JsonProperty("productMap")
    private ReadingModeSettings productMap;

    public PermissionInfo getActivePaidPlan() {
        return activePaidPlan;
    }

    public boolean isPaidDisneyContentAccess() {
        return hasPaidDisneyContentAccess;
    }

    public ReadingModeSettings getProductMap() {
        return productMap;
    }
}
