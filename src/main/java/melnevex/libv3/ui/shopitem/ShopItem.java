/*
 * Extends ContentItem with a mutable price, price label and tag, plus accessors for an alternative
 * payment product id and payment method code.
 */
package melnevex.libv3.ui.shopitem;

import melnevex.libv3.ui.feature.ContentItem;

public interface ShopItem extends ContentItem {
    void setPrice(float price);
    void setTag(String tag);
    void setPriceLabel(String priceLabel);
    String getTag();
    String getOtherPaymentProductId();
    String getOtherPaymentMethodCode();
}
