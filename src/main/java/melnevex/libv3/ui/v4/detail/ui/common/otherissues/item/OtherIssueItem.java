package melnevex.libv3.ui.v4.detail.ui.common.otherissues.item;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.IssueData;

/**
 * Presents an IssueData as a ShopItem so that issue entries can be shown by shop item code. Text,
 * image, code and mature flags come from the wrapped info, while the price and payment getters
 * return fixed empty values and the price setters drop their input. Only the tag is stored here.
 * No null check is made on the info, so any getter that delegates to it throws on a null info.
 */
public class OtherIssueItem implements ShopItem {


    @Override
    public Object getPayload() {
        // The payload is the wrapped IssueData, not this item.
        return getInfo();
    }

    private String label;
    private IssueData info;
    private ContentType contentType;

    public OtherIssueItem(IssueData otherIssueInfo, ContentType contentType) {
        info = otherIssueInfo;
        this.contentType = contentType;
    }

    @Override
    public String getTag() {
        return label;
    }

    @Override
    public void setTag(String label) {
        this.label = label;
    }

    @Override
    public String getLinkUrl() {
        return info.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return info.getImageUrl();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getCode() {
        return info.getCode();
    }

    @Override
    public String getContentId() {
        // The content id and the code are the same value from the wrapped info.
        return info.getCode();
    }

    @Override
    public String getHeadCode() {
        return info.getHeadCode();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public boolean isMatureContent() {
        return info.isMatureContent();
    }

    @Override
    public void setPrice(float price) {

    }

    @Override
    public void setPriceLabel(String priceText) {

    }

    @Override
    public String getPriceText() {
        return "";
    }

    @Override
    public String getCurrency() {
        return "";
    }

    @Override
    public double getPriceValue() {
        return 0;
    }

    @Override
    public boolean isPurchasable() {
        // Reported as purchasable whatever the wrapped info holds.
        return true;
    }

    @Override
    public String getOtherPaymentName() {
        return "";
    }

    @Override
    public String getOtherPaymentProductId() {
        return "";
    }

    @Override
    public String getOtherPaymentMethodCode() {
        // Returns null, unlike the other payment getters, which return an empty string, so callers
        // must handle null here.
        return null;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    public IssueData getInfo() {
        return info;
    }

}
