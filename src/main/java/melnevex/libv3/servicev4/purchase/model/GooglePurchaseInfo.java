/*
 * Holds the Google Play purchase option read from JSON: title, product id, promotion text and
 * image URL. Jackson fills the private fields by their @JsonProperty names. The public no-arg
 * constructor and the setters also let code build or change an instance by hand, but imageUrl has
 * no setter and is set only through Jackson.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GooglePurchaseInfo implements Serializable {
    @JsonProperty("title") private String title;
    @JsonProperty("productId") private String productId;
    @JsonProperty("promotionText") private String promotionText;
    @JsonProperty("imageUrl") private String imageUrl;

    public GooglePurchaseInfo() {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
