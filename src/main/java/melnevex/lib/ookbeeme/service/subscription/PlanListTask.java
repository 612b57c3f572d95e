/*
 * Fetches the plan list with an authorized GET to the task's URL and returns a PlanListResponse;
 * loadDataFromNetwork simply delegates to fetchPlanList.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class PlanListTask extends AuthorizedService {

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchPlanList();
	}

	public PlanListTask(String url, AuthToken authToken) {
		super(PlanListResponse.class, url, authToken);
	}

	public PlanListResponse fetchPlanList() throws Exception {
		return getAuthorRest().getForObject(getUrl(), PlanListResponse.class);
	}
}
