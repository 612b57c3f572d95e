/*
 * Declares the two sides of the top-chart screen. The presenter loads a category menu, the filter
 * options for a category and pages of widgets. The view receives the results as filter lists, item
 * lists to replace or append, and messages, and it shows and hides three separate progress
 * indicators.
 */
package melnevex.libv3.ui.v4.topchart;

import java.util.List;

import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.menu.MenuItem2;

public interface TopchartContract {
    interface View2 {
        void showMessage(String message);

        void showTopFilter(final List<MenuItem2> items);

        void showBottomFilter(final List<MenuItem2> items);

        void showWidgets(List<ShopItem> list);

        void appendWidgets(List<ShopItem> list);

        void showTopProgress();

        void showBottomProgress();

        void showRefreshing();

        void hideTopProgress();

        void hideBottomProgress();

        void hideRefreshing();
    }
    interface Presenter {
        void loadMenu();

        void loadFirstPage(final String widgetUrl);

        void loadWidgetPage(String url, int start, int limit);

        void loadMenuInfo(String url);

        void onMenuSelected(String url);

        void onWidgetSelected(String url);
    }
}
