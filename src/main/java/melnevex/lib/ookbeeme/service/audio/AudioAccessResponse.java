/*
 * Typed API response whose payload is a single AudioAccessValue flag.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioAccessResponse extends ApiResponse<AudioAccessValue> {
    public AudioAccessResponse() {
    }
}
