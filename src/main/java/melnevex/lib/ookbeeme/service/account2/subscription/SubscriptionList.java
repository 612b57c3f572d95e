package melnevex.lib.ookbeeme.service.account2.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

import org.json.JSONArray;

/**
 * Class for holding Subscription List. Contains a list of Subscriptions.
 *
 */
public class SubscriptionList implements ListContainer<Subscription> {

    /**
     * Filled from the "items" key when Jackson binds this class.
     */
    @JsonProperty("items")
    private List<Subscription> subscriptions;


    public SubscriptionList() {
        this.subscriptions = new ArrayList<>();
    }

    public void setList(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscription> getList() {
        return subscriptions;
    }

    /**
     * Builds one Subscription per array element, read from its JSON object; an empty array gives
     * an empty list.
     */
    public SubscriptionList(JSONArray jsonSubscriptions) {
        this.subscriptions = new ArrayList<>();
        for (int i = 0; i < jsonSubscriptions.length(); i++) {
            Subscription subcsription = new Subscription(jsonSubscriptions.optJSONObject(i));
            this.subscriptions.add(subcsription);
        }
    }
}
