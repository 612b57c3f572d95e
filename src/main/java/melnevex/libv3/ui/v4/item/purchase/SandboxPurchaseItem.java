/*
 * Represents a sandbox purchase option that reads title, image, purchase code, promotion and issue
 * amount from a SandboxPurchaseInfo. It reports itself exactly like a free item: type FREE, price
 * 0, text Free, currency THB and method FREE. Author, issue code, subscription flag and content
 * type come from the constructor, and issue code and content type stay fixed for the item's life.
 */
package melnevex.libv3.ui.v4.item.purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;

public class SandboxPurchaseItem implements PurchaseItem {
    private SandboxPurchaseInfo sandboxInfo;
    private boolean subscriptionIssues;
    private final String issueCode;
    private String author;
    private final ContentType contentType;

    public SandboxPurchaseItem(String author, SandboxPurchaseInfo sandboxInfo, String issueCode, boolean subscriptionIssues, ContentType contentType) {
        this.sandboxInfo = sandboxInfo;
        this.subscriptionIssues = subscriptionIssues;
        this.issueCode = issueCode;
        this.author = author;
        this.contentType = contentType;
    }


    /**
     * A null promotion falls back to the sandbox title; an empty one is kept.
     */
    @Override
    public String getTextPromotion() {
        return sandboxInfo.getPromotionText() == null ? sandboxInfo.getTitle() : sandboxInfo.getPromotionText();
    }

    @Override
    public String getTitle() {
        return sandboxInfo.getTitle();
    }

    @Override
    public List<Integer> getImageResources() {
        return Collections.emptyList();
    }

    @Override
    public String getImageUrl() {
        return sandboxInfo.getImageUrl();
    }

    @Override
    public String getPurchaseCode() {
        return sandboxInfo.getPurchaseCode();
    }

    /**
     * Reported as FREE, so code that switches on the type cannot tell this item from a
     * FreePurchaseItem.
     */
    @Override
    public PriceItemType getPriceItemType() {
        return PriceItemType.FREE;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * Zero or negative issue amounts become one, e.g. 0 gives 1 and 4 gives 4.
     */
    @Override
    public int getIssueCount() {
        return sandboxInfo.getIssueAmount() <= 0 ? 1 : sandboxInfo.getIssueAmount();
    }

    /**
     * Returns a new, mutable empty list on each call.
     */
    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        return new ArrayList<>();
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

    /**
     * There is no tax info; callers get null.
     */
    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return null;
    }
}
