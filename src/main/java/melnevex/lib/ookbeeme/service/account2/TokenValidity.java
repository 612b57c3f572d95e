/*
 * Jackson-bound flag from the server's isValid field, read through isValid().
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TokenValidity {
    @JsonProperty("isValid")
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

}
