/*
 * Response type that binds ApiResponse to WidgetInfo2 items.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class WidgetInfoList extends ApiResponse<WidgetInfo2> {
}
