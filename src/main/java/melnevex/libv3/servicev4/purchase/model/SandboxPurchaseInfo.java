/*
 * Holds one sandbox purchase option read from JSON: purchase code, title, promotion text, image
 * URL and issue amount. Jackson fills the private fields by their @JsonProperty names, and only
 * getters are exposed.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SandboxPurchaseInfo implements Serializable {
    @JsonProperty("purchaseCode") private String purchaseCode;
    @JsonProperty("title") private String title;
    @JsonProperty("promotionText") private String promotionText;
    @JsonProperty("imageUrl") private String imageUrl;
    @JsonProperty("issueAmount") private int issueAmount;

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public int getIssueAmount() {
        return issueAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
