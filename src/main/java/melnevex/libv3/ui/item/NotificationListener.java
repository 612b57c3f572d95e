/*
 * Callbacks through which the notification dialog reaches its host: opening content, passing
 * messages and settings, saving the notification list, and reading or setting the unread count,
 * which travels as a String.
 */
package melnevex.libv3.ui.item;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;

public interface NotificationListener {
    void dismissAll();

    void openContent(int contentType, String linkUrl, String title, AudioBookInfo audioBookInfo);

    void showMessage(String msg);

    void saveSetting(String key, String value);

    void saveNotifications(ListNotificationInfo list);

    void refreshView();

    void setUnreadCount(String count);

    /**
     * Must return a decimal int, because the dialog parses it with Integer.parseInt.
     */
    String getUnreadCount();
}
