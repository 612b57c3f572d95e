package melnevex.lib.ookbeeme.service.audio;

/**
 * Wraps the single boolean found under the JSON key "value".
 */
public class AudioAccessValue {

    @com.fasterxml.jackson.annotation.JsonProperty("value")
    private boolean value;

    public boolean getValue() {
        return value;
    }

    /*
     * The answer's value under the names of the calls that return it (added to the library,
     * can purchase, access allowed, in the wish list).
     */

    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isSuccess() {
        return value;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isAdded() {
        return value;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isPurchasable() {
        return value;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isAllowed() {
        return value;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isInWishList() {
        return value;
    }
}
