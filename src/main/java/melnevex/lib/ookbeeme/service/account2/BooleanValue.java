/*
 * Carries one boolean read from the JSON key value; an absent key leaves it false.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanValue {

    @JsonProperty("value")
    private boolean value;

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}
