/*
 * Holds the nonce string read from the "value" field of a nonce reply.
 */
package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NonceData {
    @JsonProperty("value")
    private String value;

    public String getValue () {
        return value;
    }
}
