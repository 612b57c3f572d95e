package melnevex.libv3.callback;

import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Navigation entry points for shop widgets. Most take a content id, and the rest take a link or
 * URL.
 */
public interface WidgetNavigator {

    /**
     * The bannerTag changes both analytics and whether a sublist title is passed on.
     */
    void openWidget(WidgetInfo widget, String bannerTag);

    void openLink(String link, String title);

    void openBookOrNovel(String id);

    void addToWishlist(String url, ActionMenu menu);

    void removeFromWishlist(String url, ActionMenu menu, int pos);

    /**
     * parent provides the sibling sublist, and index is the selected position within it.
     */
    void openWidgetSublist(WidgetInfo widget, String bannerTag, WidgetInfo parent, int index);

    void purchase(String id);

    void checkWishlist(String url, ActionMenu menu);

    void previewMagazine(String id);

    void shareToFacebook(String id);

    void shareToTwitter(String id);

    void shareByEmail(String id);

    void shareBySms(String id);

    void shareToLine(String id);

    void openFromActionPoint(String id);
}
