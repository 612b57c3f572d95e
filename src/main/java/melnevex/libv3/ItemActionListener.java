package melnevex.libv3;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Callbacks from widget lists and their menus; each screen overrides the ones it handles, the rest do nothing.
 */
public interface ItemActionListener {

    default void hideLoading() {
    }

    default void onActionFinished() {
    }

    default void onActionStarted() {
    }

    default void onFollow(int contentType, int subType, WidgetInfo data, int position) {
    }

    default void onUnfollow(int contentType, int subType, WidgetInfo data, int position) {
    }

    default void onWidgetAdded(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {
    }

    default void onWidgetRemoved(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {
    }

    default void showLoading() {
    }
}
