/*
 * Holds one audio-book or catalog entry as Jackson maps it from JSON. Each entry can nest child
 * entries of the same type in its widgets list, so a response forms a tree that is reached through
 * the ListContainer methods. Displayed prices come from the free flag and the attached PriceInfo,
 * while the raw integer price and the currency stay available separately. The link URL identifies
 * the item: getLinkId and getAudioId take its last path segment, and getAudioPath either reuses an
 * "/app/" link or builds one from StorageManager.folderName and the value after "?id=". The Google
 * price fields, the price info and the active-sample flag are changed through their setters after
 * loading.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;
import melnevex.lib.ookbeeme.service.ListContainer;
import melnevex.lib.config.StorageManager;

@SuppressWarnings({"SpellCheckingInspection"})
public class AudioBookInfo implements Serializable, ListContainer<AudioBookInfo> {
    // getAudioId does not read this value; it parses the link URL instead.
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    // authorName, category, publisher, saleDate, description and title start as "", so their
    // getters return an empty string when the JSON omits the key; an explicit JSON null still
    // replaces the default.
    @JsonProperty("authorName")
    private String authorName = "";
    @JsonProperty("category")
    private String category = "";
    @JsonProperty("publisher")
    private String publisher = "";
    @JsonProperty("coverUrl")
    private String coverUrl;
    // The JSON key is spelled "samepleFileUrl", and the annotation must keep that spelling or the
    // sample URL stays null after mapping.
    @JsonProperty("samepleFileUrl")
    private String sampleFileUrl;
    @JsonProperty("format")
    private String format;
    @JsonProperty("language")
    private String language;
    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("saleDate")
    private String saleDate = "";
    @JsonProperty("description")
    private String description = "";
    @JsonProperty("title")
    private String title = "";
    @JsonProperty("total")
    private int total;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("navigationHint")
    private String navigationHint;
    @JsonProperty("isHighlighted")
    private boolean isHighlighted;
    @JsonProperty("highlightedText")
    private String highlightedText;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    // Child entries of the same type. getList, setList and getWidgets all read or replace this one
    // list reference; setList stores the caller's list itself rather than a copy.
    @JsonProperty("widgets")
    private List<AudioBookInfo> widgets = new ArrayList<AudioBookInfo>();

    // Integer price exactly as the JSON sends it, read by getPrice2 and getPriceWithCurrency; the
    // formatted price methods read mPriceInfo instead.
    @JsonProperty("price")
    private int price;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("orderId")
    private int orderId;

    @JsonProperty("paysBuyProductId")
    private String paysBuyProductId;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;

    @JsonProperty("appStoreProductId")
    private String appStoreProductId;

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;

    @JsonProperty("type")
    private int type;

    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    @JsonProperty("rank")
    private int rank;

    // Neither Google price field is read by the price formatting methods below.
    private String googlePrice;

    private double googleMicroPrice;

    // Package-visible and non-null from the start, so the null checks in the price methods only
    // matter after setPriceInfo(null).
    PriceInfo mPriceInfo = new PriceInfo();
    // Starts false and changes only through setActiveSample.
    private boolean isActiveSample = false;

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }

    public int getType() {
        return type;
    }

    // A null icon URL comes back as "", which lets callers test isEmpty() with no null check;
    // getPaysBuyProductId and getGooglePlayProductId follow the same rule.
    public String getIconImageUrl() {
        if (iconImageUrl == null) {
            return "";
        }
        return iconImageUrl;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setMatureContent(boolean matureContent) {
        isMatureContent = matureContent;
    }


    @Override
    public List<AudioBookInfo> getList() {
        return widgets;
    }

    @Override
    public void setList(List<AudioBookInfo> list) {
        widgets = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    // Example: a linkUrl ending in "/audio/123" gives "123" and so 123. If getLinkId returns a
    // non-numeric segment or its "empty" fallback, Integer.parseInt throws NumberFormatException.
    public int getAudioId()
    {
        return Integer.parseInt(getLinkId());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getName() {
        return name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCategory() {
        return category;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSampleFileUrl() {
        return sampleFileUrl;
    }

    public String getFormat() {
        return format;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public int getPrice2() {
        return price;
    }

    // With a price of 99 and currency "USD" this yields "99 USD"; a null currency prints as
    // "null".
    public String getPriceWithCurrency() {
        String priceWithCurrency = getPrice2() + " " + getCurrency();

        return priceWithCurrency;
    }

    // The checks run in order: the free flag wins even when a price is set, and then a missing
    // PriceInfo or a zero price gives "N/A". Otherwise 35.5 with currency "USD" becomes "35.50
    // USD". %.2f follows the default locale, so the decimal separator may be a comma.
    public String getFormattedPrice() {
        if (isFree()) {
            return "Free";
        }

        if (getPriceInfo() == null)
            return "N/A";

        if (getPriceInfo().getPrice() == 0)
            return "N/A";

        return String.format("%.2f", getPriceInfo().getPrice()) + " " + getCurrency();
    }

    // Uses the same gating as getFormattedPrice, but the final text comes from
    // PriceInfo.getPriceText(), and no currency is appended here.
    public String getPriceText2()
    {
        if (isFree()) {
            return "Free";
        }

        if (getPriceInfo() == null)
            return "N/A";

        if (getPriceInfo().getPrice() == 0)
            return "N/A";


        return getPriceInfo().getPriceText();
    }

    public String getDescription() {
        return description;
    }

    public List<AudioBookInfo> getWidgets() {
        return widgets;
    }

    public int getTotal() {
        return total;
    }

    public String getPaysBuyProductId() {
        if (paysBuyProductId == null) {
            return "";
        }
        return paysBuyProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getGooglePlayProductId() {
        if (googlePlayProductId == null) {
            return "";
        }
        return googlePlayProductId;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    // A link that already contains "/app/" is returned unchanged. Otherwise a link such as
    // "audio?id=42" becomes "/app/" + StorageManager.folderName + "/audio/42". A null linkUrl
    // throws NullPointerException at the contains check.
    public String getAudioPath()
    {
        String path = "";

        if (getLinkUrl().contains("/app/"))
        {
            path = getLinkUrl();
        }
        else
        {
            String id = getIdFromLinkUrl();

            path = "/app/" + StorageManager.folderName + "/audio/" + id;
        }

        return path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getNavigationHint() {
        return navigationHint;
    }


    // The labels here do not all match the field or JSON names. isMatureContent, the highlight
    // fields, currency and rank are left out, and nested widgets print through their own toString.
    @Override
    public String toString() {
        return "ObAudioBookInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", autherName='" + authorName + '\'' +
                ", category='" + category + '\'' +
                ", publisher='" + publisher + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", samepleFileUrl='" + sampleFileUrl + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                ", isFree=" + isFree +
                ", audioSaleDate='" + saleDate + '\'' +
                ", price=" + price +
                ", description='" + description + '\'' +
                ", googlePlayProductId='" + googlePlayProductId + '\'' +
                ", appStoreProductId='" + appStoreProductId + '\'' +
                ", paysbuyProductId='" + paysBuyProductId + '\'' +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", imageUrl='" + imageUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", navigationHint='" + navigationHint + '\'' +
                ", widgets=" + widgets +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", widgetsIncluded=" + widgetsIncluded +
                ", googlePrice='" + googlePrice + '\'' +
                ", googleMicroPrice=" + googleMicroPrice +
                ", mPriceInfo=" + mPriceInfo +
                ", isActiveSample=" + isActiveSample +
                '}';
    }

    public void setActiveSample(boolean active) {
        isActiveSample = active;
    }

    public boolean isActiveSample() {
        return isActiveSample;
    }

    public String getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(String price) {
        googlePrice = price;
    }

    public double getGoogleMicroPrice() {
        return googleMicroPrice;
    }

    public void setGoogleMicroPrice(double price) {
        googleMicroPrice = price;
    }

    // Takes the last "/"-separated segment. String.split drops trailing empty strings, so "a/123/"
    // also gives "123". A null linkUrl throws NullPointerException, and a link made only of
    // slashes yields an empty array and an out-of-bounds index; the catch absorbs both, and the
    // method returns "empty".
    public String getLinkId() {
        String linkId = "empty";
        try {
            String[] splits = linkUrl.split("/");
            int index = splits.length - 1;
            linkId = splits[index];
        } catch (Exception e) {

        }

        return linkId;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        mPriceInfo = priceInfo;
    }


    public int getRank() {
        return rank;
    }

    public String getCurrency() {
        return currency;
    }

    // Returns everything after the first "?id=", including any later query parameters. When "?id="
    // is absent, indexOf gives -1, so the substring starts at index 3.
    public String getIdFromLinkUrl()
    {
        return getLinkUrl().substring(getLinkUrl().indexOf("?id=") + "?id=".length(), getLinkUrl().length());
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }
}
