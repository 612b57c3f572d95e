/*
 * Represents a no-cost purchase option built from a FreePurchaseInfo plus a caller-supplied
 * author, issue code, subscription flag and content type. Price, price text, currency, method and
 * type are constants. Image, purchase code and issue amount are read from the info on each call.
 * The title is copied once at construction and can be replaced with setTitle without touching the
 * info.
 */
package melnevex.libv3.ui.v4.item.purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class FreePurchaseItem implements PurchaseItem {
    private FreePurchaseInfo purchaseInfo;
    private String title;
    private boolean subscriptionIssues;
    private String issueCode;
    private String author;
    private ContentType contentType;

    public FreePurchaseItem(String author, FreePurchaseInfo purchaseInfo, String issueCode, boolean subscriptionIssues, ContentType contentType) {
        this.purchaseInfo = purchaseInfo;
        this.subscriptionIssues = subscriptionIssues;
        title = purchaseInfo.getTitle();
        this.issueCode = issueCode;
        this.author = author;
        this.contentType = contentType;
    }

    public FreePurchaseItem() {}

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns the shared immutable empty list, so adding to it throws
     * UnsupportedOperationException.
     */
    @Override
    public List<Integer> getImageResources() {
        return Collections.emptyList();
    }

    @Override
    public String getImageUrl() {
        return purchaseInfo.getImageUrl();
    }

    @Override
    public String getPurchaseCode() {
        return purchaseInfo.getPurchaseCode();
    }

    @Override
    public PriceItemType getPriceItemType() {
        return PriceItemType.FREE;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * An issue amount of zero or below counts as one issue, e.g. 0 gives 1 and 3 gives 3.
     */
    @Override
    public int getIssueCount() {
        if (purchaseInfo.getIssueAmount() <= 0)
            return 1;
        else
            return purchaseInfo.getIssueAmount();
    }

    /**
     * Returns a new, mutable empty ArrayList on each call, unlike the immutable image list, so
     * callers may add to it.
     */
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

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getCurrencyString() {
        return "THB";
    }

    @Override
    public float getPrice() {
        return 0.0f;
    }

    @Override
    public String getPriceText() {
        return "Free";
    }

    @Override
    public String getPurchaseMethod() {
        return "FREE";
    }

    @Override
    public String getTextPromotion() {
        return "";
    }

    /**
     * There is no tax breakdown for a free item; callers get null and must check for it.
     */
    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return null;
    }
}
