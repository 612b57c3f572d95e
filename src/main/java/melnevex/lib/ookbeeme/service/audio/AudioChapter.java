/*
 * Jackson binding for one chapter entry; its package-private fields have no accessors.
 */
package melnevex.lib.ookbeeme.service.audio;

public class AudioChapter {

    /**
     * Bound to "No" with a capital N, unlike the lowercase "no" in AudioChapterInfo.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("No")
    int number;

    @com.fasterxml.jackson.annotation.JsonProperty("name")
    String name;

    @com.fasterxml.jackson.annotation.JsonProperty("duration")
    int duration;

    @com.fasterxml.jackson.annotation.JsonProperty("format")
    String format;

    @com.fasterxml.jackson.annotation.JsonProperty("fileUrl")
    String fileUrl;
}
