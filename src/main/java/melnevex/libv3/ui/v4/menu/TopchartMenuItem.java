/*
 * Adapts a TopchartPaymentMenuData to MenuItem2. The title and URL are read from the data, and
 * each widget of the data is wrapped as a child item.
 */
package melnevex.libv3.ui.v4.menu;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuData;

public class TopchartMenuItem implements MenuItem2 {

    private TopchartPaymentMenuData menuData;

    public TopchartMenuItem(TopchartPaymentMenuData data) {

        this.menuData = data;
    }

    @Override
    public String getTitle() {
        return menuData.getTitle();
    }

    @Override
    public String getUrl() {
        return menuData.getLinkUrl();
    }

    @Override
    public List<MenuItem2> getChildren() {
        // A new list is built on every call, holding one wrapper per widget in the data's order.
        List<MenuItem2> children = new ArrayList<MenuItem2>();
        for (int i = 0; i < menuData.getWidgets().size(); i++) {
            TopchartPaymentMenuData data = menuData.getWidgets().get(i);
            children.add(new TopchartMenuItem(data));
        }
        return children;
    }

    @Override
    public boolean hasChildren() {
        // This reads the data's own flag, not the size of the list returned by getChildren.
        return menuData.isWidgetsIncluded();
    }
}
