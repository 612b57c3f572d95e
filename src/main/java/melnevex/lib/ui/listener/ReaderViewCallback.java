/*
 * Navigation requests from a reader view: the store, an issue, a shop view, a URL, a category, the
 * library, going back and closing.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ShopViewName;

public interface ReaderViewCallback {

    void onOpenStore();

    void onOpenIssue(MagazineIssueInfo magazineIssueInfo);

    void onOpenShopView(ShopViewName shopViewName);

    void onOpenUrl(String url);

    void onBack();

    void onOpenCategory(String categoryId);

    void onOpenLibrary();

    void onClose();
}
