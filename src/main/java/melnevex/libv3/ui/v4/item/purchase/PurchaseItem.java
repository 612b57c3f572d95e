/*
 * Defines one Serializable view of a purchase option, letting free, sandbox, Google Play and
 * other-channel offers be handled through the same type.
 */
package melnevex.libv3.ui.v4.item.purchase;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public interface PurchaseItem extends Serializable {
    /**
     * Each constant carries a lowercase label that toString returns, so INAPP_ONEPRICE prints as
     * inapponeprice, while name() still gives the constant name.
     */
    enum PriceItemType implements Serializable {
        FREE("free"),
        OTHERS("other"),
        INAPP_ONEPRICE("inapponeprice"),
        INAPP("inapp"),
        CUSTOM_ALREADYBUY("alreadybuy");

        private String label;

        PriceItemType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Marker text a price item holds before its real price text is known; GooglePurchaseItem
     * starts with it.
     */
    String PENDING_PRICE_TEXT = "PENDINGPRICE";

    PriceItemType getPriceItemType();

    boolean isSubscriptionIssues();

    float getPrice();

    String getCurrencyString();

    int getIssueCount();

    List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos();

    String getIssueCode();

    String getAuthor();

    ContentType getContentType();

    String getTextPromotion();

    String getTitle();

    List<Integer> getImageResources();

    String getImageUrl();

    String getPriceText();

    String getPurchaseCode();

    String getPurchaseMethod();

    taxIncludeInfo gettaxIncludeInfo();


}
