package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop widget as the store service sends it: a banner, a section or a single item, with its link,
 * picture, price and its own sub-widgets (a section's items, or a list's sort options).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("Id")
    private String _id;
    @JsonProperty("Type")
    private int _type;
    @JsonProperty("OrderWidget")
    private int _orderwidget;
    @JsonProperty("Title")
    private String _title;
    @JsonProperty("Description")
    private String _description;
    @JsonProperty("ImageUrl")
    private String _imageurl;
    @JsonProperty("HeadImageUrl")
    private String _headimageurl;
    @JsonProperty("LinkUrl")
    private String _linkurl;
    @JsonProperty("ItemCode")
    private String _itemcode;
    @JsonProperty("ItemType")
    private String _itemtype;
    @JsonProperty("Price")
    private String _price;
    @JsonProperty("Save")
    private String _save;
    @JsonProperty("Rate")
    private double _rate;
    @JsonProperty("HightLightText")
    private String _hightlighttext;
    @JsonProperty("HighLightColor")
    private String _highlightcolor;
    @JsonProperty("IsGetSample")
    private boolean _isgetsample;
    @JsonProperty("IsMatureContent")
    private boolean _ismaturecontent;
    @JsonProperty("IsFollow")
    @JsonAlias("isFollow")
    private boolean _isfollow;
    @JsonProperty("DefaultSort")
    private String _defaultsort;
    @JsonProperty("Subwidgets")
    private List<WidgetInfo> _sublistsubwidgets = new ArrayList<>();

    public String getId() {
        return _id;
    }

    public int getType() {
        return _type;
    }

    public int getOrderWidget() {
        return _orderwidget;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        this._title = value;
    }

    public String getDescription() {
        return _description;
    }

    public String getImageUrl() {
        return _imageurl;
    }

    public String getHeadImageUrl() {
        return _headimageurl;
    }

    public String getLinkUrl() {
        return _linkurl;
    }

    public void setLinkUrl(String value) {
        this._linkurl = value;
    }

    public String getItemCode() {
        return _itemcode;
    }

    public String getItemType() {
        return _itemtype;
    }

    public String getPrice() {
        return _price;
    }

    public String getSave() {
        return _save;
    }

    public double getRate() {
        return _rate;
    }

    public String getHightLightText() {
        return _hightlighttext;
    }

    public String getHighLightColor() {
        return _highlightcolor;
    }

    public boolean getIsGetSample() {
        return _isgetsample;
    }

    public boolean isMatureContent() {
        return _ismaturecontent;
    }

    public void setIsMatureContent(boolean value) {
        this._ismaturecontent = value;
    }

    public boolean getIsFollow() {
        return _isfollow;
    }

    public void setIsFollow(boolean value) {
        this._isfollow = value;
    }

    public String getDefaultSort() {
        return _defaultsort;
    }

    public List<WidgetInfo> getSubListSubwidgets() {
        return _sublistsubwidgets;
    }

    /**
     * The value of the "id=" parameter at the end of the link, or the whole link when it has none.
     */
    public String getIdFromLinkURL() {
        if (_linkurl == null) {
            return null;
        }
        int start = _linkurl.lastIndexOf("id=");
        return start < 0 ? _linkurl : _linkurl.substring(start + "id=".length());
    }
}
