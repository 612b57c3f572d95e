/*
 * Expiry details of a library item as Jackson reads them: a date string, an expired flag, and
 * separate day, hour, minute, second and millisecond counts. No field is computed from or checked
 * against another, so they agree only as far as the JSON does. Missing numbers read as 0.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMagazineLibraryExpiredInfo {

    @JsonProperty("days")
    private int days;

    @JsonProperty("expireDate")
    private String expireDate;

    @JsonProperty("hours")
    private int hours;

    @JsonProperty("isExpire")
    private boolean isExpire;

    @JsonProperty("milliseconds")
    private int milliseconds;

    @JsonProperty("minutes")
    private int minutes;

    @JsonProperty("seconds")
    private int seconds;

    public String getExpireDate() {
        return expireDate;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }
}
