/*
 * Read-only model of a subscription record from JSON: its kind, eTag, an auto-renew flag, and
 * start and expiry times as millisecond timestamps. Missing keys leave the two times at 0 and
 * autoRenewing false, so callers comparing against the current time should treat 0 as unset.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionInfo2 {

    @JsonProperty("kind")
    private String kind;

    @JsonProperty("eTag")
    private String eTag;

    @JsonProperty("autoRenewing")
    private boolean autoRenewing;

    @JsonProperty("initiationTimestampMsec")
    private long initiationTimestampMsec;

    @JsonProperty("validUntilTimestampMsec")
    private long validUntilTimestampMsec;

    public String getKind()
    {
        return kind;
    }

    public String getETag()
    {
        return eTag;
    }

    public long getInitiationTimestampMsec()
    {
        return initiationTimestampMsec;
    }

    public long getValidUntilTimestampMsec()
    {
        return validUntilTimestampMsec;
    }
}
