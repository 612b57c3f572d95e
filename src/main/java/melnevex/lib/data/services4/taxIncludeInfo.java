/*
 * Holds a tax percentage and a message that Jackson binds from the JSON keys named in the
 * @JsonProperty annotations on the fields; the setters and getters only copy values in and out.
 */
package melnevex.lib.data.services4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class taxIncludeInfo {


    @JsonProperty("taxPercent")
    private float taxPercent;


    @JsonProperty("message")
    private String message;


    public void settaxPercent(float param) {

        this.taxPercent = param;

    }

    public void setmessage(String param) {

        this.message = param;

    }

    public float gettaxPercent() {
        return this.taxPercent;
    }

    public String getmessage() {
        return this.message;
    }

}
