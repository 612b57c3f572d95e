/*
 * Jackson model of one shop widget, which can nest further widgets of the same class to form a
 * tree. It holds store product ids, highlight styling, flags, a product, links, extra payment
 * methods and an ordering value; every field is read-only except linkUrl.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.WidgetProductInfo;

public class WidgetInfoServiceV4 implements Serializable {

    /**
     * type and orderWidget are primitive ints and read 0 when their keys are missing.
     */
    @JsonProperty("type")
    private int type;

    /**
     * Keys are matched exactly, so "Id" and "OrderWidget" must arrive capitalised; a JSON "id"
     * would not fill this field.
     */
    @JsonProperty("Id")
    private String id;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;

    @JsonProperty("appStoreProductId")
    private String appStoreProductId;

    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    /**
     * Read as a string rather than a boolean, so callers get the server's text, such as "true",
     * and must interpret it themselves.
     */
    @JsonProperty("isHighlighted")
    private String isHighlighted;

    @JsonProperty("highlightedText")
    private String highlightedText;

    @JsonProperty("highlightedColor")
    private String highlightedColor;

    @JsonProperty("product")
    private WidgetProductInfo product;

    @JsonProperty("navigationHint")
    private String navigationHint;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("sortLinkUrl")
    private String sortLinkUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Has no initializer, so getOtherPaymentMethods returns null when the key is absent, unlike
     * the empty default for widgets.
     */
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethodInfos;

    /**
     * Child widgets of this same class; empty for a leaf, and each child can hold its own
     * children.
     */
    @JsonProperty("widgets")
    private List<WidgetInfoServiceV4> widgets = new ArrayList<>();

    @JsonProperty("OrderWidget")
    private int orderWidget;

    public WidgetInfoServiceV4() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live child list, not a copy.
     */
    public List<WidgetInfoServiceV4> getSubWidgetList() {
        return widgets;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getIsHighlighted() {
        return isHighlighted;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getDescription() {
        return description;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethodInfos;
    }

    /**
     * The only setter in the class, so linkUrl is the one field callers can replace after parsing.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
