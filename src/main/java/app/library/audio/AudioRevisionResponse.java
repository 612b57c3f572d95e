/*
 * Typed ApiResponse whose payload is a ContentRevision, decoded by AudioRevisionRequest.
 */
package app.library.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioRevisionResponse extends ApiResponse<ContentRevision> {
}
