package melnevex.libv3;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Actions on the widgets of a grid: opening one or its sub-list, and following or unfollowing it
 * for a content type.
 */
public interface WidgetActionListener {

    void openWidget(WidgetInfo widget);

    void openSubList(WidgetInfo widget);

    void follow(int contentType, WidgetInfo widget, int position);

    void unfollow(int contentType, WidgetInfo widget, int position);
}
