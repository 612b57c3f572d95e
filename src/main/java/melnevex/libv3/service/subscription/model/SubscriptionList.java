/*
 * Wraps the items array of a subscription reply. items starts as an empty list, so a reply without
 * that key still yields a non-null list.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionList {
    @JsonProperty("items")
    private List<MagazineSubscription> items = new ArrayList();

    public SubscriptionList() {
    }

    public List<MagazineSubscription> getItems() {
        return this.items;
    }
}
