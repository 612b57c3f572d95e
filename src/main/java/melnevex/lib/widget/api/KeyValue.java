/*
 * Holds one key/value string pair that Jackson fills from the JSON properties "Key" and "Value" by
 * setting the annotated fields.
 */
package melnevex.lib.widget.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeyValue {
    @JsonProperty("Key")
    private String key;

    @JsonProperty("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
