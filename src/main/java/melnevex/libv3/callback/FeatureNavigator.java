/*
 * Contract for opening content from a feature screen: by content item, by id for books, issues,
 * newspapers and articles, or by URL or link with a title. Some URL variants also take an
 * ActionMenu or a position, and the sublist variant takes the parent widget and the index of the
 * chosen entry.
 */
package melnevex.libv3.callback;

import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.ContentItem;

public interface FeatureNavigator {

    void openContentItem(ContentItem widget);

    void openLink(String link, String title);

    void openBookOrNovel(String id);

    void openMagazineUrl(String url, ActionMenu menu);

    void openUrlWithCallback(String url, ActionMenu menu, int pos);

    void openContentLink(ContentItem widget, String title);

    void openWidgetSublist(ContentItem widget, String bannerTag, WidgetInfoServiceV4 parent, int index);

    void openIssue(String id);

    void openDetailUrl(String url, ActionMenu menu);

    void openContentDetail(ContentItem widget);

    void openNewspaper(String id);

    void openContentNewspaper(ContentItem widget);

    void openArticle(String id);

    void openArticleItem(ContentItem widget);

    void openChapter(ContentItem widget);
}
