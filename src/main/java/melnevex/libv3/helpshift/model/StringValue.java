/*
 * Jackson model that holds one string read from the JSON "value" property.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StringValue {

    @JsonProperty("value")
    private String value;

    public StringValue() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
