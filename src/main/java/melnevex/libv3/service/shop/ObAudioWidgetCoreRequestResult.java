/*
 * Maps an audio response: the "data" object becomes the AudioBookInfo returned by getResult, and
 * "apiVersion" is kept as a string. Both are null when their keys are missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.BaseRequestResult;

public class ObAudioWidgetCoreRequestResult extends BaseRequestResult<AudioBookInfo> {

    @JsonProperty("data")
    private AudioBookInfo _result;

    @JsonProperty("apiVersion")
    private String _apiVersion;
    @Override
    public AudioBookInfo getResult() {
        return _result;
    }

    public String getApiVersion(){
        return _apiVersion;
    }
}
