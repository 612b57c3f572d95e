/*
 * Splits Disney plans and ordinary plans into two lists read from separate JSON keys. Both lists
 * start empty in the constructor, so a getter returns an empty list when its key is absent.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPlans {

    @JsonProperty("disneyPlans")
    private List<DisneyPlan> disneyPlans;

    @JsonProperty("plans")
    private List<SubscriptionPlan> plans;

    public SubscriptionPlans() {
        disneyPlans = new ArrayList<DisneyPlan>();
        plans = new ArrayList<SubscriptionPlan>();
    }

    public List<DisneyPlan> getDisneyPlans() {
        return disneyPlans;
    }

    public List<SubscriptionPlan> getPlans() {
        return plans;
    }
}
