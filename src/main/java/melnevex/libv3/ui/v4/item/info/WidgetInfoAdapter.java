/*
 * Adapts a shop widget to ContentInfo, taking image, title and description straight from it and
 * product-related values from its nested product. Each product-based getter checks for a missing
 * product and answers null, or BOOK for the content type.
 */
package melnevex.libv3.ui.v4.item.info;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class WidgetInfoAdapter implements ContentInfo {
    private WidgetInfoServiceV4 widgetInfo;

    public WidgetInfoAdapter(WidgetInfoServiceV4 widgetInfo) {
        this.widgetInfo = widgetInfo;
    }

    @Override
    public String getCoverUrl() {
        return widgetInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }

    @Override
    public String getAuthor() {
        return widgetInfo.getDescription();
    }

    @Override
    public String getIssueName() {
        return widgetInfo.getTitle();
    }

    @Override
    public String getIssueCode() {
        return widgetInfo.getProduct() != null ? widgetInfo.getProduct().getId() : null;
    }

    @Override
    public String getHeadCode() {
        return widgetInfo.getProduct() != null ? widgetInfo.getProduct().getMagazineCode() : null;
    }

    @Override
    public String getParentCode() {
        return null;
    }

    /**
     * A product with a non-empty kind is resolved through ContentType.parseType; no product, or a
     * null or empty kind, defaults to BOOK.
     */
    @Override
    public ContentType getContentType() {
        if (widgetInfo.getProduct() != null && !TextUtils.isEmpty(widgetInfo.getProduct().getKind())) {
            return ContentType.parseType(widgetInfo.getProduct().getKind());
        } else {
            return ContentType.BOOK;
        }
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}
