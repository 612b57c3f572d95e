/*
 * Wraps an OthersPurchaseInfo for non-store payment channels. Title, price, currency, method,
 * channels and tax data are read from the info on every call; only author, issue code,
 * subscription flag and content type are held separately. The payment method string decides the
 * icons: a method containing AIS shows one AIS icon, and any other method shows three generic
 * payment icons.
 */
package melnevex.libv3.ui.v4.item.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;

public class OthersPurchaseItem implements PurchaseItem {
    private OthersPurchaseInfo othersInfo;
    private boolean subscriptionIssues;
    private String issueCode;
    private String author;
    private ContentType contentType;

    public OthersPurchaseItem(String author, OthersPurchaseInfo othersInfo, String issueCode, boolean subscriptionIssues, ContentType contentType) {
        this.subscriptionIssues = subscriptionIssues;
        this.othersInfo = othersInfo;
        this.issueCode = issueCode;
        this.author = author;
        this.contentType = contentType;
    }

    /**
     * Only a null promotion falls back to the title; an empty promotion text is returned as it is.
     */
    @Override
    public String getTextPromotion() {
        return othersInfo.getPromotionText() == null ? othersInfo.getTitle() : othersInfo.getPromotionText();
    }

    @Override
    public String getTitle() {
        return othersInfo.getTitle();
    }

    /**
     * Builds a new list on each call, sized to its content: one entry for AIS, three otherwise.
     */
    @Override
    public List<Integer> getImageResources() {
        List<Integer> imageResources;
        if (usesAisPayment()) {
            imageResources = new ArrayList<>(1);
            imageResources.add(R.drawable.ic_ais);
        } else {
            imageResources = new ArrayList<>(3);
            imageResources.add(R.drawable.ic_other_payment_primary);
            imageResources.add(R.drawable.ic_other_payment_secondary);
            imageResources.add(R.drawable.ic_other_payment_tertiary);
        }
        return imageResources;
    }

    @Override
    public String getImageUrl() {
        return othersInfo.getImageUrl();
    }

    @Override
    public String getPriceText() {
        return othersInfo.getPriceText();
    }

    @Override
    public String getPurchaseCode() {
        return othersInfo.getPurchaseCode();
    }

    @Override
    public PriceItemType getPriceItemType() {
        return PriceItemType.OTHERS;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * The method text comes from the info, unlike the fixed labels of the free and Google items.
     */
    @Override
    public String getPurchaseMethod() {
        return othersInfo.getMethod();
    }

    @Override
    public float getPrice() {
        return othersInfo.getPrice();
    }

    /**
     * Issue amounts of zero or less count as one issue, e.g. -1 gives 1 and 6 gives 6.
     */
    @Override
    public int getIssueCount() {
        if (othersInfo.getIssueAmount() <= 0)
            return 1;
        else
            return othersInfo.getIssueAmount();
    }

    @Override
    public String getCurrencyString() {
        return othersInfo.getCurrencyCode();
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        return othersInfo.getChannel();
    }

    /**
     * Tax details come from the info here, whereas the free, Google and sandbox items return null.
     */
    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return othersInfo.getTaxInclude();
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

    private int currencyIndex(String currencyCode) {
        switch (currencyCode) {
            case "THB":
                return 0;
            case "USD":
                return 1;
            case "EUR":
                return 2;
            case "VND":
                return 3;
            case "PHP":
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Runs a case-sensitive substring test on the method, so "AIS" anywhere in it matches but
     * "ais" does not; getImageResources relies on this result.
     */
    public boolean usesAisPayment() {
        return othersInfo.getMethod().contains("AIS");
    }


}
