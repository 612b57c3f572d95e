/*
 * Wraps a search-result widget for an audio product as a selectable shop item with a fixed AUDIO
 * content type. The constructor copies the product id once, so the widget must already have a
 * non-null product at that point. The target path and the payment lookups build on that id and on
 * live reads from the widget. Selection, tag, price and price label are plain fields that callers
 * fill in after construction through the ShopItem and SelectableItem setters.
 */
package melnevex.libv3.ui.shopitem;

import android.text.TextUtils;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;

public class SearchShopAudioItem implements SelectableItem {
    private final SearchShopWidgetInfo searchInfo;
    private boolean selected = false;
    private String tag;
    private String priceLabel = "";
    /**
     * getPrice treats this starting value specially, so an item whose price was never set reads as
     * "0".
     */
    private float price = -404.0f;
    private String productId = "";

    /**
     * A NullPointerException is thrown here if the widget has no product, because loadProductId
     * dereferences it without a check.
     */
    public SearchShopAudioItem(SearchShopWidgetInfo searchInfo) {
        this.searchInfo = searchInfo;
        loadProductId(searchInfo);
    }

    private void loadProductId(SearchShopWidgetInfo searchInfo) {
        productId = searchInfo.getProduct().getId();
    }


    @Override
    public String getTargetUrl() {
        // Builds a relative in-app path. For example, folderName "app1" and product id "42" give
        // /app/app1/audio/42.
        return "/app/".concat(StorageManager.folderName).concat("/audio/").concat(getProductId());
    }

    @Override
    public String getCoverUrl() {
        return searchInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return searchInfo.getTitle();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getDescription() {
        return searchInfo.getDescription();
    }

    @Override
    public String getPrice() {
        // Only the untouched initial value maps to "0". Any price passed to setPrice, such as
        // 12.5f, is rendered by String.valueOf as "12.5".
        if(price == -404.0f) {
            return String.valueOf(0);
        } else {
            return String.valueOf(price);
        }
    }

    @Override
    public double getRating() {
        return 0;
    }

    @Override
    public String getHighlightedText() {
        return searchInfo.getHighlightedText();
    }

    @Override
    public String getHighlightedColor() {
        return searchInfo.getHighlightedColor();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public boolean isSample() {
        return searchInfo.isGetSample();
    }

    @Override
    public boolean isMature() {
        return searchInfo.isMatureContent();
    }

    @Override
    public String getPriceLabel() {
        // A free widget always shows "Free", overriding any label set through setPriceLabel.
        // Otherwise, a null or empty label comes back as "".
        if(searchInfo.isFree()) {
            return "Free";
        } else {
            if(TextUtils.isEmpty(priceLabel)) {
                return "";
            } else {
                return priceLabel;
            }
        }
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AUDIO;
    }

    @Override
    public Object getSource() {
        return searchInfo;
    }

    /**
     * The selection flag is held only by this wrapper and starts false.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getMagazineCode() {
        return "";
    }

    @Override
    public String getOtherPaymentProductId() {
        // Only the first alternative payment method is consulted. A null or empty list yields an
        // empty string, never null.
        if(org.springframework.util.CollectionUtils.isEmpty(searchInfo.getOtherPaymentMethods())||searchInfo.getOtherPaymentMethods() == null||searchInfo.getOtherPaymentMethods().size() == 0) {
            return "";
        }
        return searchInfo.getOtherPaymentMethods().get(0).getProductId();
    }

    @Override
    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    @Override
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String getOtherPaymentMethodCode() {
        // Same first-entry rule as the product id, checked without the org.springframework.util.CollectionUtils call.
        if (searchInfo != null && searchInfo.getOtherPaymentMethods() != null && searchInfo.getOtherPaymentMethods().size() != 0) {
            return searchInfo.getOtherPaymentMethods().get(0).getMethodCode();
        }
        return "";
    }
}
