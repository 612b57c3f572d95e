package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Widget events: a URL opened, or an item picked at a position.
 */
public interface WidgetListener {

    void onWidgetOpened(String url);

    void onWidgetItemSelected(WidgetInfo info, int pos);
}
