/*
 * Orders WidgetInfo objects ascending by getOrderWidget for raw Comparator sorting; compare casts
 * both arguments to WidgetInfo and delegates to compareOrder, which returns -1, 0 or 1.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoOrderComparator implements Comparator {

    public int compareOrder(WidgetInfo widgetInfo1, WidgetInfo widgetInfo2) {
        if (widgetInfo1.getOrderWidget() == widgetInfo2.getOrderWidget())
            return 0;
        else if (widgetInfo1.getOrderWidget() > widgetInfo2.getOrderWidget())
            return 1;
        else
            return -1;
    }

    @Override
    public int compare(Object a, Object b) {
        WidgetInfo widgetInfo1 = (WidgetInfo) a;
        WidgetInfo widgetInfo2 = (WidgetInfo) b;
        return compareOrder(widgetInfo1, widgetInfo2);
    }
}
