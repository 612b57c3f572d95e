package com.common.util;

import java.util.Comparator;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Orders of the browse lists' widgets.
 */
public final class WidgetComparators {

    private WidgetComparators() {
    }

    /** By title, ignoring case; widgets without a title come first. */
    public static final Comparator<WidgetInfo> WIDGET_TITLE_COMPARATOR = new Comparator<WidgetInfo>() {
        @Override
        public int compare(WidgetInfo a, WidgetInfo b) {
            String x = a.getTitle() == null ? "" : a.getTitle();
            String y = b.getTitle() == null ? "" : b.getTitle();
            return x.compareToIgnoreCase(y);
        }
    };
}
