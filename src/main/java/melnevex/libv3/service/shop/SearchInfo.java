/*
 * Holds one search hit read from JSON, with each key mapped to a field through @JsonProperty and
 * returned unchanged by a getter. Most values stay raw strings, including Price, OptionalParams
 * and Subwidgets. Only IsGetSample and IsMatureContent are booleans, and ItemType is an int.
 * toString writes every field except isMatureContent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchInfo implements Serializable {
    @JsonProperty("DefaultSort")
    private String DefaultSort;
    @JsonProperty("Description")
    private String Description;
    @JsonProperty("HeadImageUrl")
    private String HeadImageUrl;
    @JsonProperty("Id")
    private String Id;
    @JsonProperty("ImageUrl")
    private String ImageUrl;
    /**
     * This key starts with a lowercase "i", unlike the others, and its value is kept as a string
     * rather than a boolean.
     */
    @JsonProperty("isFollow")
    private String isFollow;
    @JsonProperty("IsGetSample")
    private boolean _isgetsample;
    @JsonProperty("IsMatureContent")
    private boolean isMatureContent;
    @JsonProperty("ItemCode")
    private String ItemCode;
    /**
     * ItemType is an int and stays 0 when the key is absent.
     */
    @JsonProperty("ItemType")
    private int ItemType;
    @JsonProperty("LinkUrl")
    private String LinkUrl;
    /**
     * The field shares its simple name with the OptionalParams class in this package. Inside
     * SearchInfo, the name used as a value resolves to this String field.
     */
    @JsonProperty("OptionalParams")
    private String OptionalParams;
    @JsonProperty("OrderWidget")
    private String OrderWidget;
    @JsonProperty("ParentId")
    private String ParentId;
    /**
     * The JSON key "ParentPredefinedId" lands in ParendPredefinedId, so callers must use
     * getParendPredefinedId.
     */
    @JsonProperty("ParentPredefinedId")
    private String ParendPredefinedId;

    /**
     * The JSON key "PredefinedId" lands in PredefiendId and is read through getPredefiendId.
     */
    @JsonProperty("PredefinedId")
    private String PredefiendId;
    /**
     * Price is a plain string here, not a PriceInfo object.
     */
    @JsonProperty("Price")
    private String Price;
    @JsonProperty("Subwidgets")
    private String Subwidgets;
    @JsonProperty("Title")
    private String Title;
    @JsonProperty("TitleLC")
    private String TitleLC;
    @JsonProperty("WidgetCacheId")
    private String WidgetCacheId;

    public String getDefaultSort() {
        return DefaultSort;
    }

    public String getDescription() {
        return Description;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public String getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public int getItemType() {
        return ItemType;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getOptionalParams() {
        return OptionalParams;
    }

    public String getOrderWidget() {
        return OrderWidget;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getParendPredefinedId() {
        return ParendPredefinedId;
    }

    public String getPredefiendId() {
        return PredefiendId;
    }

    public String getPrice() {
        return Price;
    }

    public String getSubwidgets() {
        return Subwidgets;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitleLC() {
        return TitleLC;
    }

    public String getWidgetCacheId() {
        return WidgetCacheId;
    }

    public boolean getIsGetSample() {
        return _isgetsample;
    }

    /**
     * The output is labelled "SearchBookInfo" and quotes ItemType and IsGetSample even though they
     * are not strings.
     */
    @Override
    public String toString() {
        return "SearchBookInfo{" +
                "DefaultSort='" + DefaultSort + '\'' +
                ", Description='" + Description + '\'' +
                ", HeadImageUrl='" + HeadImageUrl + '\'' +
                ", Id='" + Id + '\'' +
                ", ImageUrl='" + ImageUrl + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", ItemCode='" + ItemCode + '\'' +
                ", ItemType='" + ItemType + '\'' +
                ", LinkUrl='" + LinkUrl + '\'' +
                ", OptionalParams='" + OptionalParams + '\'' +
                ", OrderWidget='" + OrderWidget + '\'' +
                ", ParentId='" + ParentId + '\'' +
                ", ParendPredefinedId='" + ParendPredefinedId + '\'' +
                ", PredefiendId='" + PredefiendId + '\'' +
                ", Price='" + Price + '\'' +
                ", Subwidgets='" + Subwidgets + '\'' +
                ", Title='" + Title + '\'' +
                ", TitleLC='" + TitleLC + '\'' +
                ", WidgetCacheId='" + WidgetCacheId + '\'' +
                ", IsGetSample='" + _isgetsample + '\'' +
                '}';
    }

    /**
     * Unlike the other getters, this one uses the "is" prefix.
     */
    public boolean isMatureContent() {
        return isMatureContent;
    }
}
