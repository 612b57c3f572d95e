/*
 * Holds one free purchase option read from JSON, with Jackson filling the private fields by their
 * @JsonProperty names; only getters are exposed, so the values come from deserialization alone.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FreePurchaseInfo implements Serializable {
    @JsonProperty("purchaseCode") private String purchaseCode;
    @JsonProperty("title") private String title;
    @JsonProperty("imageUrl") private String imageUrl;
    @JsonProperty("issueAmount") private int issueAmount;

    public String getPurchaseCode() {
        return purchaseCode;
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
