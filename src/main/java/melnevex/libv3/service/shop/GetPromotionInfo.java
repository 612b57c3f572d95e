/*
 * Promotion entry deserialized by Jackson. It holds an app code, creation and expiry dates kept as
 * raw strings, a main image URL with int width and height, a link, an order id, a promotion id,
 * and a group of "Spacial" caption, text, image and link fields. Every field is private and read
 * through a getter with no setters, so an instance keeps the values the response gave it.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetPromotionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across rebuilds, as long
     * as the field layout stays compatible.
     */
    private static final long serialVersionUID = -1071727463689924607L;

    @JsonProperty("AppCode")
    private String _appcode;

    /**
     * Jackson matches the key exactly, so the "CreatDate" spelling must stay as it is for this
     * field to be filled.
     */
    @JsonProperty("CreatDate")
    private String _creatdate;

    @JsonProperty("Detail")
    private String _detail;

    @JsonProperty("ExpiredDate")
    private String _expireddate;

    /**
     * Int fields default to 0 when their key is missing, so a size or id of 0 cannot be told apart
     * from an absent value.
     */
    @JsonProperty("ImageHeight")
    private int _imageheight;

    @JsonProperty("ImageUrl")
    private String _imageurl;

    @JsonProperty("ImageWidth")
    private int _imagewidth;

    @JsonProperty("LinkUrl")
    private String _linkurl;

    @JsonProperty("OrderId")
    private int _orderid;

    @JsonProperty("PromotionId")
    private int _promotionid;

    @JsonProperty("SpacialCaption")
    private String _spacialcaption;

    @JsonProperty("SpacialCenterSmallText")
    private String _spacialcentersmalltext;

    @JsonProperty("SpacialCenterText")
    private String _spacialcentertext;

    @JsonProperty("SpacialLeftImageUrl")
    private String _spacialleftimageurl;

    @JsonProperty("SpacialLinkUrl")
    private String _spaciallinkurl;

    @JsonProperty("SpacialRightImageUrl")
    private String _spacialrightimageurl;

    @JsonProperty("Subject")
    private String _subject;

    @JsonProperty("SubTitle")
    private String _subtitle;

    @JsonProperty("Title")
    private String _title;

    /**
     * The getter is spelled getAppcode even though the key is "AppCode", and callers must use this
     * spelling.
     */
    public String getAppcode() {
        return _appcode;
    }

    public String getCreatDate() {
        return _creatdate;
    }

    public String getDetail() {
        return _detail;
    }

    public String getExpiredDate() {
        return _expireddate;
    }

    public int getImageHeight() {
        return _imageheight;
    }

    public String getImageUrl() {
        return _imageurl;
    }

    public int getImageWidth() {
        return _imagewidth;
    }

    public String getLinkUrl() {
        return _linkurl;
    }

    public int getOrderId() {
        return _orderid;
    }

    public int getPromotionId() {
        return _promotionid;
    }

    public String getSpacialCaption() {
        return _spacialcaption;
    }

    public String getSpacialCenterSmallText() {
        return _spacialcentersmalltext;
    }

    public String getSpacialCenterText() {
        return _spacialcentertext;
    }

    public String getSpacialLeftImageUrl() {
        return _spacialleftimageurl;
    }

    public String getSpacialLinkUrl() {
        return _spaciallinkurl;
    }

    public String getSpacialRightImageUrl() {
        return _spacialrightimageurl;
    }

    public String getSubject() {
        return _subject;
    }

    public String getSubTitle() {
        return _subtitle;
    }

    public String getTitle() {
        return _title;
    }

}
