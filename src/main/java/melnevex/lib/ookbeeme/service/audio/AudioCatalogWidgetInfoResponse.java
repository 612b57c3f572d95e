/*
 * ApiResponse wrapper whose payload is a single AudioCatalogWidgetInfo rather than a list.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioCatalogWidgetInfoResponse extends ApiResponse<AudioCatalogWidgetInfo> {
}
