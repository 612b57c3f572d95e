/*
 * Jackson and Gson model of a top-chart response: the envelope carries a list holder, which in
 * turn carries chart entries. Each entry holds store product ids, highlight styling, content
 * flags, a product, links, a navigation hint, extra payment methods and a rating. Every entry
 * field has a getter and a setter, so entries can be parsed or built by hand.
 */
package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.WidgetProductInfo;

/**
 * Topchart response envelope. The payload sits under "data" and is exposed through ApiResponse's
 * getData and setData.
 */
public class TopchartWidgetJson extends ApiResponse<TopchartWidgetJson.TopchartWidgetListInfo> {

    /**
     * The overrides below read and write this field, so the parsed payload is found here.
     */
    @JsonProperty("data")
    private TopchartWidgetListInfo data;

    @Override
    public TopchartWidgetListInfo getData() {
        return data;
    }

    @Override
    public void setData(TopchartWidgetListInfo data) {
        this.data = data;
    }

    /**
     * Holder for the chart entries; the list starts empty, so a response without the key still
     * yields a non-null list.
     */
    public static class TopchartWidgetListInfo {

        /**
         * Only a Gson name is declared here; Jackson finds the same key through the getWidgets and
         * setWidgets pair, whose property name is also "widgets".
         */
        @SerializedName (value = "widgets")
        private List<TopchartWidgetInfo> widgets = new ArrayList<>();

        /**
         * Returns the live list held by this object, not a copy.
         */
        public List<TopchartWidgetInfo> getWidgets() {
            return widgets;
        }

        public void setWidgets(List<TopchartWidgetInfo> widgets) {
            this.widgets = widgets;
        }

        /**
         * One chart entry, kept as a plain mutable bean with no validation, so whatever values the
         * server sends are stored as they are.
         */
        public static class TopchartWidgetInfo {

            /**
             * Navigation type strings; the class stores navigationHint as a raw string and never
             * compares it with these, so any matching is up to callers.
             */
            public static final String TYPE_NAVIGATION_BOOK = "book";

            public static final String TYPE_NAVIGATION_MAGAZINE = "magazine";

            public static final String TYPE_NAVIGATION_NEWSPAPER = "magazine";

            public static final String TYPE_NAVIGATION_AUDIO = "audio";

            public static final String TYPE_NAVIGATION_DISNEY = "disney";

            public static final String TYPE_NAVIGATION_SKILLLANE = "skilllane";

            /**
             * Booleans here default to false and rating to 0 when their keys are missing, so a
             * missing value reads the same as an explicit false or zero.
             */
            @JsonProperty("isHighlighted")
            private boolean isHighlighted;

            @JsonProperty("highlightedText")
            private String highlightedText;

            /**
             * Each store has a regular product id and a separate one-price id; the Google Play
             * pair and the App Store pair are independent, and any of them stays null when its key
             * is absent.
             */
            @JsonProperty("googlePlayProductId")
            private String googlePlayProductId;

            @JsonProperty("googlePlayOnePriceProductId")
            private String googlePlayOnePriceProductId;

            @JsonProperty("appStoreProductId")
            private String appStoreProductId;

            @JsonProperty("appStoreOnePriceProductId")
            private String appStoreOnePriceProductId;

            @JsonProperty("title")
            private String title;

            @JsonProperty("description")
            private String description;

            @JsonProperty("highlightedColor")
            private String highlightedColor;

            @JsonProperty("isMatureContent")
            private boolean isMatureContent;

            @JsonProperty("isGetSample")
            private boolean isGetSample;

            /**
             * Nested product detail; null when the key is absent, since it has no default.
             */
            @JsonProperty("product")
            private WidgetProductInfo product;

            @JsonProperty("imageUrl")
            private String imageUrl;

            @JsonProperty("linkUrl")
            private String linkUrl;

            @JsonProperty("navigationHint")
            private String navigationHint;

            @JsonProperty("isFree")
            private boolean isFree;

            /**
             * Defaults to an empty list, but setOtherPaymentMethods can replace it with null.
             */
            @JsonProperty("otherPaymentMethods")
            private List<OtherPaymentMethodInfo> otherPaymentMethods = new ArrayList<>();

            /**
             * Kept as a float, so a JSON 4.5 is read as 4.5f and a missing key leaves 0.0f.
             */
            @JsonProperty("rating")
            private float rating;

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

            /**
             * Returns the live list, so changes made by the caller show up in this entry.
             */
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

            public void setGooglePlayProductId(String googlePlayProductId) {
                this.googlePlayProductId = googlePlayProductId;
            }

            public void setGooglePlayOnePriceProductId(String googlePlayOnePriceProductId) {
                this.googlePlayOnePriceProductId = googlePlayOnePriceProductId;
            }

            public void setAppStoreProductId(String appStoreProductId) {
                this.appStoreProductId = appStoreProductId;
            }

            public void setAppStoreOnePriceProductId(String appStoreOnePriceProductId) {
                this.appStoreOnePriceProductId = appStoreOnePriceProductId;
            }

            public void setOtherPaymentMethods(List<OtherPaymentMethodInfo> otherPaymentMethods) {
                this.otherPaymentMethods = otherPaymentMethods;
            }

            /**
             * Setters write fields directly; the boolean ones drop the "is" prefix, pairing
             * setFree with isFree, setHighlighted with isHighlighted and so on, as bean naming
             * expects.
             */
            public void setFree(boolean free) {
                isFree = free;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setHighlighted(boolean highlighted) {
                isHighlighted = highlighted;
            }

            public void setHighlightedColor(String highlightedColor) {
                this.highlightedColor = highlightedColor;
            }

            public void setHighlightedText(String highlightedText) {
                this.highlightedText = highlightedText;
            }

            public void setMatureContent(boolean matureContent) {
                isMatureContent = matureContent;
            }

            public void setGetSample(boolean getSample) {
                isGetSample = getSample;
            }

            public void setProduct(WidgetProductInfo product) {
                this.product = product;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public void setNavigationHint(String navigationHint) {
                this.navigationHint = navigationHint;
            }

            /**
             * Accepts any float; no range is enforced, so values outside the display scale are
             * kept unchanged.
             */
            public void setRating(float rating) {
                this.rating = rating;
            }

            public float getRating() {
                return rating;
            }
        }
    }
}
