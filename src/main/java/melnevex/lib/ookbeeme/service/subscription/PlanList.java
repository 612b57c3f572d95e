/*
 * List container of subscription plans bound to the JSON items key. The constructor starts it
 * empty, but setList can replace it with any list, null included.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class PlanList implements ListContainer<SubscriptionPlan> {
	public PlanList() {
		this.items = new ArrayList<SubscriptionPlan>();
	}

	@Override
	public void setList(List<SubscriptionPlan> items) {
		this.items = items;
	}

	@Override
	public List<SubscriptionPlan> getList() {
		return items;
	}

	@JsonProperty("items")
	private List<SubscriptionPlan> items;
}
