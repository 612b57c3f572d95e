package melnevex.lib.ookbeeme.service.account2.plan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A subscription plan kept in the session's filtered list; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanItem {
}
