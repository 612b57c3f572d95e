package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The audiobook sold together with an item (the audio side of {@link CrossSaleInfo}).
 */
public class AudioCrossSaleInfo {

    @JsonProperty(value = "audioId")
    private int audioId;

    public int getAudioId() {
        return audioId;
    }
}
