package melnevex.libv3.book.action;

import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.ContentItem;

public interface BookActionListener {

    void trackAnalytics(String category, String action, String customCategory, int code);

    void showBookDetail(ContentItem item);

    /**
     * Opens the item's page (a tapped row): the two-argument showWidget is where listeners open
     * it, with the title as the source reference.
     */
    default void openWithUrl(ContentItem item, String url) {
        showWidget(item, url);
    }

    void showWidget(ContentItem item, String positionKey, WidgetInfoServiceV4 widget, int categoryId);

    default void showWidget(ContentItem item, String positionKey) {
        showWidget(item, positionKey, null, 0);
    }

    /**
     * Called while an item's menu is built: the menu learns whether the item is wished for.
     */
    default void showWishDialog(ContentItem item, ActionMenu menu) {
        showPageOrWish(item, menu);
    }

    default void showPageOrWish(ContentItem item, ActionMenu menu) {
    }

    /**
     * Adds the item to the wish list, or takes it off.
     */
    default void showWishDialog(ContentItem item) {
    }

    void showPage(ContentItem item, int position);

    void hideDetail(ContentItem item);

    void showMessage(ContentItem item, String message);

    /**
     * Buys the item: the menu's type entry (5) of an item that is not on the device.
     */
    default void onBack(ContentItem item) {
    }

    void refreshView(ContentItem item);

    void startLoading(ContentItem item);

    void stopLoading(ContentItem item);

    void showError(ContentItem item);

    void onResume(ContentItem item);

    void onPause(ContentItem item);

    void onDestroy(ContentItem item);
}
