/*
 * Wraps a top-chart widget entry for an audio product as a selectable shop item whose content type
 * is always AUDIO. The constructor copies the product id, so the entry must have a product at that
 * point. The in-app target path and the payment lookups build on that id and on live reads from
 * the widget. Selection, tag, price and price label are plain mutable fields that callers set
 * after construction.
 */
package melnevex.libv3.ui.shopitem;

import android.text.TextUtils;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;

public class TopchartAudioItem implements SelectableItem {
    private final TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo;
    private boolean selected = false;
    private String tag;
    private String priceLabel = "";
    /**
     * getPrice checks for this starting value, so an item whose price was never set reads as "0".
     */
    private float price = -404.0f;
    private String productId = "";

    /**
     * A NullPointerException is thrown here if the entry has no product, because loadProductId
     * dereferences it without a check, unlike TopchartItem, which handles a missing product.
     */
    public TopchartAudioItem(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo) {
        this.topchartInfo = topchartInfo;
        loadProductId(topchartInfo);
    }

    private void loadProductId(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo) {
        productId = topchartInfo.getProduct().getId();
    }


    @Override
    public String getTargetUrl() {
        // Builds a relative in-app path from the folder name and product id. For example, "app1"
        // and "42" give /app/app1/audio/42.
        return "/app/".concat(StorageManager.folderName).concat("/audio/").concat(getProductId());
    }

    @Override
    public String getCoverUrl() {
        return topchartInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return topchartInfo.getTitle();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getDescription() {
        return topchartInfo.getDescription();
    }

    @Override
    public String getPrice() {
        // Only the untouched initial value maps to "0". A price of 9.99f set through setPrice
        // reads as "9.99".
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
        return topchartInfo.getHighlightedText();
    }

    @Override
    public String getHighlightedColor() {
        return topchartInfo.getHighlightedColor();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public boolean isSample() {
        return topchartInfo.isGetSample();
    }

    @Override
    public boolean isMature() {
        return topchartInfo.isMatureContent();
    }

    @Override
    public String getPriceLabel() {
        // A free entry always shows "Free", overriding any label set through setPriceLabel.
        // Otherwise, a null or empty label becomes "".
        if(topchartInfo.isFree()) {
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
        return topchartInfo;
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
        // Only the first alternative payment method is used. A null or empty list yields "", never
        // null.
        if(org.springframework.util.CollectionUtils.isEmpty(topchartInfo.getOtherPaymentMethods())||topchartInfo.getOtherPaymentMethods() == null||topchartInfo.getOtherPaymentMethods().size() == 0) {
            return "";
        }
        return topchartInfo.getOtherPaymentMethods().get(0).getProductId();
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
        if (topchartInfo != null && topchartInfo.getOtherPaymentMethods() != null && topchartInfo.getOtherPaymentMethods().size() != 0) {
            return topchartInfo.getOtherPaymentMethods().get(0).getMethodCode();
        }
        return "";
    }
}
