package melnevex.libv3.book.action;

import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.ContentItem;

public interface BookActionListener {

    void trackAnalytics(String category, String action, String customCategory, int code);

    void showBookDetail(ContentItem item);

    void openWithUrl(ContentItem item, String url);

    void showWidget(ContentItem item, String positionKey, WidgetInfoServiceV4 widget, int categoryId);

    void showWishDialog(ContentItem item, ActionMenu menu);

    void showPage(ContentItem item, int position);

    void hideDetail(ContentItem item);

    void showMessage(ContentItem item, String message);

    void onBack(ContentItem item);

    void refreshView(ContentItem item);

    void startLoading(ContentItem item);

    void stopLoading(ContentItem item);

    void showError(ContentItem item);

    void onResume(ContentItem item);

    void onPause(ContentItem item);

    void onDestroy(ContentItem item);
}
