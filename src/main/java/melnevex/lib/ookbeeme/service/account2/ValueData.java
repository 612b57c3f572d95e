/*
 * Jackson target for a single string field named value, read through getValue; GetValueService
 * receives it inside ValueResponse.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValueData {

    @JsonProperty("value")
    private String value;

    public ValueData() {

    }


    public String getValue() {
        return value;
    }
}
