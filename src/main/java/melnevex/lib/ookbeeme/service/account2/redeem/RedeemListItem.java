package melnevex.lib.ookbeeme.service.account2.redeem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of {@link RedeemListResponse}; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemListItem {
}
