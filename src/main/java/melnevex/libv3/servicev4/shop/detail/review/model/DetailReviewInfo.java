/*
 * Holds one review entry mapped by Jackson. It carries the user id and type, the item name, two
 * date strings, a purchase flag and the message fields, all returned through plain getters.
 * Missing int keys stay 0 and missing boolean keys stay false.
 */
package melnevex.libv3.servicev4.shop.detail.review.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DetailReviewInfo {
    @JsonProperty("userId")
    private int userId;
    @JsonProperty("userType")
    private int userType;
    @JsonProperty("itemName")
    private String itemName;
    @JsonProperty("creatDate")
    private String creatDate;
    @JsonProperty("melnevexVeriflyPurchase")
    private boolean melnevexVeriflyPurchase;
    @JsonProperty("createDatetime")
    private String createDatetime;
    @JsonProperty("messager")
    private String messager;
    @JsonProperty("subject")
    private String subject;
    @JsonProperty("messageText")
    private String messageText;

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public boolean isMelnevexVeriflyPurchase() {
        return melnevexVeriflyPurchase;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public String getMessager() {
        return messager;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageText() {
        return messageText;
    }
}
