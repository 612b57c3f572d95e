/*
 * Holds the createdDate string that Jackson fills from JSON, exposed read-only through its getter.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatedDateInfo {


    @JsonProperty("createdDate")
    private String createdDate;

    public String getCreatedDate() {
        return createdDate;
    }
}
