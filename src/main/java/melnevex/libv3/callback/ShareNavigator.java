package melnevex.libv3.callback;

/**
 * The home screen's navigation actions: one method for each section it can open, most taking
 * the section's catalog or page type.
 */
public interface ShareNavigator {

    void getTag();

    void showMessage(String message);

    void showAlert(String message, String eventToken);

    void setSource(boolean isFinished, String isTransitionNext);

    void openUrl(String tabId);

    void showTopCharts(String catalogType);

    void showCatalog(String type);

    void showRecommendations(String catalogType);

    void showBrowse(String catalogType);

    void showCategories(String catalogType);

    void showFeaturedBooks(String childPageType);

    void showBookSection(String childPageType);

    void showFeaturedNewspapers(String childPageType);

    void showFeaturedMagazines(String childPageType);

    void showCategoryItems(String childPageType);

    void showTopCategory(String childPageType);

    void showCategoryList(String childPageType);
}
