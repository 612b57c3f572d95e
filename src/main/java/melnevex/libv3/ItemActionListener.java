package melnevex.libv3;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Callbacks from widget lists and their menus; each screen overrides the ones it handles, the rest do
 * nothing. A list page that hosts an audio list also hands it this listener for its attach and detach.
 */
public interface ItemActionListener extends LifecycleListener {

    @Override
    default void onAttached() {
    }

    @Override
    default void onDetached() {
    }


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

    default void follow(int contentType, int position, WidgetInfo info, int tabIndex) {
    }

    default void unfollow(int contentType, int position, WidgetInfo info, int tabIndex) {
    }

    default void onItemFollow(int groupId, int parentId, WidgetInfo info, int position) {
    }

    default void onItemUnfollow(int groupId, int parentId, WidgetInfo info, int position) {
    }
}
