/*
 * Wraps a WidgetInfoServiceV4 as a ShopItem whose price is filled in afterwards. Callers set the
 * numeric price with setPrice and the shown label with setPriceLabel; until then getPrice reports
 * N/A and getDisplayPrice an empty string, unless the item is free. Identifiers come from the
 * embedded product when present, otherwise from the tail of the link URL. Alternative payment
 * details come from the first listed other payment method.
 */
package melnevex.libv3.ui.feature.featured;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.shopitem.ShopItem;

public class WidgetInfoServiceV4Item implements ShopItem {

    private final WidgetInfoServiceV4 widgetInfo;
    /**
     * Not assigned anywhere in this class, so getRate returns 0.0.
     */
    private double rate;
    private int contentType;
    // -404 marks a price that has not been set
    private float priceValue = -404.0f;

    /**
     * Opaque string stored by setTag and returned by getTag.
     */
    private String secondaryId;
    /**
     * Label given by setPriceLabel; it stays empty until then.
     */
    private String displayPrice = "";

    public WidgetInfoServiceV4Item(WidgetInfoServiceV4 widgetInfo, int contentType) {
        this.widgetInfo = widgetInfo;
        this.contentType = contentType;
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    /**
     * Magazines and newspapers use the description as their title, and every other type uses the
     * title.
     */
    @Override
    public String getTitle() {
        String title = widgetInfo.getTitle();
        if (contentType == ContentType.BOOK.getIntValue()) {
            title = widgetInfo.getTitle();
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            title = widgetInfo.getDescription();
        }
        return title;
    }

    @Override
    public String getDescription() {
        return widgetInfo.getDescription();
    }

    @Override
    public String getPrice() {
        return priceValue == -404.0f ? "N/A" : String.valueOf(priceValue);
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public String getHighlightText() {
        return widgetInfo.getHighlightedText();
    }

    @Override
    public String getHighlightColor() {
        return widgetInfo.getHighlightedColor();
    }

    /**
     * Prefers the product id. Without a product it takes the last path segment of the link URL and
     * drops any query, so shop/item/abc?x=1 and shop/item/abc both yield abc. A null widgetInfo
     * gives an empty string.
     */
    @Override
    public String getItemCode() {
        if (widgetInfo != null) {
            if (widgetInfo.getProduct() != null) {
                return widgetInfo.getProduct().getId();
            }
            if (widgetInfo.getLinkUrl().contains("?")) {
                return TextUtils.substring(widgetInfo.getLinkUrl(), TextUtils.lastIndexOf(widgetInfo.getLinkUrl(), '/') + 1, TextUtils.lastIndexOf(widgetInfo.getLinkUrl(), '?'));
            } else {
                return TextUtils.substring(widgetInfo.getLinkUrl(), TextUtils.lastIndexOf(widgetInfo.getLinkUrl(), '/') + 1, widgetInfo.getLinkUrl().length());
            }
        }
        return "";
    }

    /** The product's id, which the price request names, as the top-chart and search items give theirs. */
    @Override
    public String getProductId() {
        return widgetInfo != null && widgetInfo.getProduct() != null ? widgetInfo.getProduct().getId() : null;
    }

    /**
     * The product code is the product's magazine code, or empty when there is no product.
     */
    @Override
    public String getProductCode() {
        if (widgetInfo != null && widgetInfo.getProduct() != null) {
            return widgetInfo.getProduct().getMagazineCode();
        }
        return "";
    }

    @Override
    public String getSave() {
        return "";
    }

    @Override
    public boolean isGetSample() {
        return true;
    }

    @Override
    public boolean isMatureContent() {
        return widgetInfo.isMatureContent();
    }

    /**
     * Free items always show Free, whatever label was set.
     */
    @Override
    public String getDisplayPrice() {
        if (widgetInfo.isFree()) {
            return "Free";
        }
        if (TextUtils.isEmpty(displayPrice)) {
            return "";
        }
        return displayPrice;
    }

    @Override
    public ContentType getContentType() {
        // Built from the constructor's content type, not from the widget data.
        return ContentType.parseType(contentType);
    }

    @Override
    public Object getRawInfo() {
        return widgetInfo;
    }

    @Override
    public String getTag() {
        return secondaryId;
    }

    @Override
    public void setTag(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    /**
     * Only the first other payment method is consulted, and an empty or null list gives an empty
     * string.
     */
    @Override
    public String getOtherPaymentProductId() {
        if (!org.springframework.util.CollectionUtils.isEmpty(widgetInfo.getOtherPaymentMethods()) && widgetInfo.getOtherPaymentMethods() != null && widgetInfo.getOtherPaymentMethods().size() != 0) {
            return ((OtherPaymentMethodInfo) widgetInfo.getOtherPaymentMethods().get(0)).getProductId();
        }
        return "";
    }

    @Override
    public void setPriceLabel(String label) {
        this.displayPrice = label;
    }

    @Override
    public void setPrice(float price) {
        this.priceValue = price;
    }

    @Override
    public String getOtherPaymentMethodCode() {
        // Same rule as getOtherPaymentProductId, returning the first method's code instead of its
        // product id.
        if (widgetInfo != null && widgetInfo.getOtherPaymentMethods() != null && widgetInfo.getOtherPaymentMethods().size() != 0) {
            return ((OtherPaymentMethodInfo) widgetInfo.getOtherPaymentMethods().get(0)).getMethodCode();
        }
        return "";
    }
}
