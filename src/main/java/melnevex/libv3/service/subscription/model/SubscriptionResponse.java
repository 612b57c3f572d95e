/*
 * Top-level subscription reply holding the API version and the data object; getData returns null
 * when the reply has no data key.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionResponse {
    @JsonProperty("apiVersion")
    private String apiVersion;
    @JsonProperty("data")
    private SubscriptionList data;

    public SubscriptionResponse() {
    }

    public SubscriptionList getData() {
        return this.data;
    }
}
