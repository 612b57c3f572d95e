package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An integer under "value", the counterpart of {@link ValueBooleanInfo}.
 */
public class ValueIntegerInfo {
    @JsonProperty("value")
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
