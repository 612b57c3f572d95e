/*
 * Describes a Google Play in-app purchase option whose price is filled in after construction:
 * priceText starts as PENDING_PRICE_TEXT and price as 0 until setPriceText and setPrice are
 * called. The title is copied from the GooglePurchaseInfo at construction, while image URL and
 * promotion text are still read from the info. The one-price flag picks between the two in-app
 * item types.
 */
package melnevex.libv3.ui.v4.item.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class GooglePurchaseItem implements PurchaseItem {
    private GooglePurchaseInfo googleInfo;
    private int price;
    /**
     * Callers can compare this against PENDING_PRICE_TEXT to tell that no price text has been set
     * yet.
     */
    private String priceText = PENDING_PRICE_TEXT;
    private boolean onePrice;
    private String title;
    private boolean subscriptionIssues;
    private String purchaseCode;
    private String issueCode;
    private String author;
    private ContentType contentType;
    private int statusCode;

    public GooglePurchaseItem() {
    }

    public GooglePurchaseItem(String author, GooglePurchaseInfo googleInfo, String issueCode, boolean subscriptionIssues, boolean onePrice, ContentType contentType) {
        this.googleInfo = googleInfo;
        this.subscriptionIssues = subscriptionIssues;
        title = this.googleInfo.getTitle();
        // The product id becomes the purchase code; setPurchaseCode may replace it later without
        // changing googleInfo.
        purchaseCode = this.googleInfo.getProductId();
        this.onePrice = onePrice;
        this.issueCode = issueCode;
        this.author = author;
        this.contentType = contentType;
    }

    @Override
    public String getPurchaseCode() {
        return purchaseCode;
    }

    @Override
    public PriceItemType getPriceItemType() {
        if (onePrice)
            return PriceItemType.INAPP_ONEPRICE;
        return PriceItemType.INAPP;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * The stored int widens to float, e.g. a price of 35 returns 35.0f.
     */
    @Override
    public float getPrice() {
        return price;
    }

    /**
     * Always one issue, whatever the info holds.
     */
    @Override
    public int getIssueCount() {
        return 1;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        return new ArrayList<OthersLocalPaymentChannelInfo>();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Falls back to the copied title when the promotion text is null or empty, so "" also yields
     * the title.
     */
    @Override
    public String getTextPromotion() {
        return (googleInfo.getPromotionText() == null || googleInfo.getPromotionText().isEmpty()) ? title : googleInfo.getPromotionText();
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Builds a fresh single-element list holding the Google Play icon on every call.
     */
    @Override
    public List<Integer> getImageResources() {
        List<Integer> imageResources = new ArrayList<>(1);
        imageResources.add(R.drawable.ic_google_play);
        return imageResources;
    }

    @Override
    public String getImageUrl() {
        return googleInfo.getImageUrl();
    }

    @Override
    public String getPriceText() {
        return priceText;
    }

    @Override
    public String getCurrencyString() {
        return "";
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    /**
     * Set once the store price lookup has answered (the dialog sends -404 then).
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    @Override
    public String getPurchaseMethod() {
        return "Google Play";
    }

    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return null;
    }
}
