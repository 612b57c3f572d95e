package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Widget events: a URL opened, an item picked at a position, or an entry's title picked.
 */
public interface WidgetListener {

    default void onWidgetOpened(String url) {
    }

    default void onWidgetItemSelected(WidgetInfo info, int pos) {
    }

    /**
     * The title of the picked entry, which the host shows as its own title.
     */
    void onTitleSelected(String title);

    void onWidgetSelected(WidgetInfo info, int position);
}
