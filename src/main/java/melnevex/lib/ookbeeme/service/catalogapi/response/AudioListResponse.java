/*
 * Fixes ApiResponse's payload to AudioList, so deserialization has a concrete class literal.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioListResponse extends ApiResponse<AudioList> {
}
