/*
 * Holds the boolean from the JSON "value" key, which stays false when the key is missing.
 */
package melnevex.lib.ookbeeme.service.audio;

public class AudioAccessValue {

    @com.fasterxml.jackson.annotation.JsonProperty("value")
    private boolean value;

    public boolean getValue() {
        return value;
    }
}
