/*
 * Concrete ApiResponse whose payload is an AudioList, usable as a class literal.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioListResult extends ApiResponse<AudioList> {
}
