/*
 * Models one ranked audiobook entry: its rank, sale date, store product ids, author name, price
 * text, description, image, link and title. Child entries come from "widgets". Two pairs of
 * methods give access to them: getList/setList from ListContainer, and getWidgets/setWidgets. Both
 * pairs read and write the same field. getGooglePlayProductId is the only getter that substitutes
 * a value, returning "" for null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * @usage Modeling class
 */
public class RankedAudioBook implements ListContainer<RankedAudioBook> {

    /**
     * Stays 0 when the key is absent, so a 0 rank cannot be told apart from a missing one.
     */
    @JsonProperty("rank")
    private int rank;
    @JsonProperty("saleDate")
    private String saleDate;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    /**
     * The key is spelled "autherName" and must match the JSON exactly. Changing the annotation
     * string stops the name from binding.
     */
    @JsonProperty("autherName")
    private String autherName;
    /**
     * Kept as a String, so any currency text or formatting in the response is preserved.
     */
    @JsonProperty("price")
    private String price;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("title")
    private String title;

    /**
     * Starts as an empty list, so both getList and getWidgets return non-null when the key is
     * missing.
     */
    @JsonProperty("widgets")
    private List<RankedAudioBook> widgets = new ArrayList<RankedAudioBook>();

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public void setAppStoreProductId(String appStoreProductId) {
        this.appStoreProductId = appStoreProductId;
    }

    /**
     * Returns "" for a missing id. appStoreProductId has no such default and may be null.
     */
    public String getGooglePlayProductId() {
        if (googlePlayProductId == null)
        {
            return "";
        }
        return googlePlayProductId;
    }

    public void setGooglePlayProductId(String googlePlayProductId) {
        this.googlePlayProductId = googlePlayProductId;
    }

    public String getAutherName() {
        return autherName;
    }

    public void setAutherName(String autherName) {
        this.autherName = autherName;
    }

    @Override
    public List<RankedAudioBook> getList() {
        return widgets;
    }

    @Override
    public void setList(List<RankedAudioBook> list) {
        this.widgets = list;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same list as getList.
     */
    public List<RankedAudioBook> getWidgets() {
        return widgets;
    }

    /**
     * Has the same effect as setList; the list is stored by reference.
     */
    public void setWidgets(List<RankedAudioBook> widgets) {
        this.widgets = widgets;
    }

}
