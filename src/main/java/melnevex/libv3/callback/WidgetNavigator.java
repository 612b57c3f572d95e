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

    void openMagazineUrl(String url, ActionMenu menu);

    void openUrlWithCallback(String url, ActionMenu menu, int pos);

    /**
     * parent provides the sibling sublist, and index is the selected position within it.
     */
    void openWidgetSublist(WidgetInfo widget, String bannerTag, WidgetInfo parent, int index);

    void openIssue(String id);

    void openDetailUrl(String url, ActionMenu menu);

    void openNewspaper(String id);

    void openArticle(String id);

    void openChapter(String id);

    void openEpisode(String id);

    void openPlaylist(String id);

    void openTrailer(String id);

    void openGallery(String id);
}
