/*
 * Carries one search-result widget mapped by Jackson. It holds Google Play and App Store product
 * ids, other payment methods, free and sample flags, display and highlight text, a product
 * reference, image and link URLs, and a navigation hint. The hint decides which ShopItem subtype
 * toFeatureItemInfo builds, so the view layer gets either an audio item or a general item. The
 * class is Serializable, as are its nested OtherPaymentMethodInfo and WidgetProductInfo types,
 * which Java serialization needs for the whole object graph.
 */
package melnevex.libv3.servicev4.shop.search.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ui.shopitem.SearchShopAudioItem;
import melnevex.libv3.ui.shopitem.SearchShopItem;
import melnevex.libv3.ui.shopitem.ShopItem;

public class SearchShopWidgetInfo implements Serializable {

    public static String TYPE_NAVIGATION_BOOK = "book" ;
    public static String TYPE_NAVIGATION_MAGAZINE = "magazine" ;
    /**
     * Newspaper reuses the magazine string, so a hint cannot tell the two apart. This class only
     * tests TYPE_NAVIGATION_AUDIO.
     */
    public static String TYPE_NAVIGATION_NEWSPAPER = TYPE_NAVIGATION_MAGAZINE ;
    public static String TYPE_NAVIGATION_AUDIO = "audio" ;
    public static String TYPE_NAVIGATION_DISNEY = "disney" ;
    public static String TYPE_NAVIGATION_SKILLLANE = "skilllane" ;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("googlePlayOnePriceProductId")
    private String googlePlayOnePriceProductId;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;
    /**
     * Starts as an empty list, so when the key is absent from the JSON, getOtherPaymentMethods
     * returns an empty list instead of null.
     */
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethods = new ArrayList<>();
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("isHighlighted")
    private boolean isHighlighted;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    @JsonProperty("highlightedText")
    private String highlightedText;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("isGetSample")
    private boolean isGetSample;
    @JsonProperty("product")
    private WidgetProductInfo product;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("navigationHint")
    private String navigationHint;

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getGooglePlayOnePriceProductId() {
        return googlePlayOnePriceProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethods;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    /**
     * Compares navigationHint to "audio" with TextUtils.equals, which accepts null. A hint of
     * "audio" yields a SearchShopAudioItem. A null hint, "book", "disney" or any other value
     * yields a SearchShopItem. Each call builds a new item from this instance.
     */
    public ShopItem toFeatureItemInfo() {
        if (TextUtils.equals(navigationHint, TYPE_NAVIGATION_AUDIO)) {
            return new SearchShopAudioItem(this);
        } else {
            return new SearchShopItem(this);
        }
    }
}
