/*
 * Carries the contentRevision number from JSON, which stays 0 when the key is absent.
 */
package app.library.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ContentRevision {

    @JsonProperty("contentRevision")
    private int contentRevision;

    public int getContentRevision() {
        return contentRevision;
    }

}
