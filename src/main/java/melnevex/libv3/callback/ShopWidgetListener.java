/*
 * Shop widget callbacks: a widget picked with its index and offsets, page changes, and scroll
 * deltas.
 */
package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

public interface ShopWidgetListener {

    void onWidgetSelected(WidgetInfo widget, int index, int offsetWidth, int offsetHeight);

    void onPageChanged(int page, int offsetWidth);

    void onWidgetScrolled(int xDiff, int yDiff);
}
