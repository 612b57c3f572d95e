/*
 * Orders WidgetInfoServiceV4 objects ascending by getOrderWidget, returning -1, 0 or 1 from direct
 * comparisons; the raw compare casts both arguments, so any other type throws ClassCastException.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class ServiceV4OrderComparator implements Comparator {

    public int compareOrder(WidgetInfoServiceV4 widgetInfo1, WidgetInfoServiceV4 widgetInfo2) {
        // Equal orders return 0, so a stable sort keeps their input order.
        if (widgetInfo1.getOrderWidget() == widgetInfo2.getOrderWidget())
            return 0;
        else if (widgetInfo1.getOrderWidget() > widgetInfo2.getOrderWidget())
            return 1;
        else
            return -1;
    }

    @Override
    public int compare(Object a, Object b) {
        WidgetInfoServiceV4 widgetInfo1 = (WidgetInfoServiceV4) a;
        WidgetInfoServiceV4 widgetInfo2 = (WidgetInfoServiceV4) b;
        return compareOrder(widgetInfo1, widgetInfo2);
    }
}
