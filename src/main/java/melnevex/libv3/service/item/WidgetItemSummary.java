/*
 * Adapts a WidgetInfo to ItemSummary, choosing the head image over the plain image and exposing
 * the ID taken from the widget's link.
 */
package melnevex.libv3.service.item;

import android.text.TextUtils;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetItemSummary implements ItemSummary {
    private WidgetInfo widgetInfo;

    public WidgetItemSummary(WidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
    }

    @Override
    public String getTitle() {
        return this.widgetInfo.getTitle();
    }

    /**
     * Returns the head image URL when it is non-empty, otherwise the plain image URL, even when
     * that one is also null or empty.
     */
    @Override
    public String getImageUrl() {
        if (!TextUtils.isEmpty(this.widgetInfo.getHeadImageUrl())) {
            return this.widgetInfo.getHeadImageUrl();
        } else if (!TextUtils.isEmpty(this.widgetInfo.getImageUrl())) {
            return this.widgetInfo.getImageUrl();
        }

        return this.widgetInfo.getImageUrl();
    }

    public String getLinkId() {
        return this.widgetInfo.getIdFromLinkURL();
    }
}
