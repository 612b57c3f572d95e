package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of a page of notifications.
 */
public class GetNotificationsCore extends ApiResponse<ListNotificationInfo> {
}
