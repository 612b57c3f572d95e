/*
 * Jackson fills the eight instance fields from matching response keys, and the getters expose them
 * read-only. The date stays a raw string, and the user type is a bare int.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Chat message on an item. "MelnevexVeriflyPurchase" is spelled as the service sends it. The
 * serialVersionUID is the same as in ItemReviewInfo.
 */
public class ItemChatInfo implements Serializable {
    private static final long serialVersionUID = -4451170163473309248L;

    @JsonProperty("CreateDate")
    private String _createDate;

    @JsonProperty("ItemName")
    private String _itemName;

    @JsonProperty("MessageText")
    private String _messageText;

    @JsonProperty("Messager")
    private String _messager;


    /**
     * A missing key leaves this field false, so an absent flag reads the same as an explicit
     * false.
     */
    @JsonProperty("MelnevexVeriflyPurchase")
    private boolean _melnevexVeriflyPurchase;


    @JsonProperty("Subject")
    private String _subject;


    /**
     * UserId and UserType default to 0 when they are absent, and there is no separate marker for a
     * missing value.
     */
    @JsonProperty("UserId")
    private int _userId;


    @JsonProperty("UserType")
    private int _userType;


    public String getCreateDate() {
        return _createDate;
    }

    public String getItemName() {
        return _itemName;
    }

    public String getMessager() {
        return _messager;
    }

    public String getMessageText() {
        return _messageText;
    }

    public boolean isMelnevexVeriflyPurchase() {
        return _melnevexVeriflyPurchase;
    }

    public String getSubject() {
        return _subject;
    }

    public int getUserId() {
        return _userId;
    }

    public int getUserType() {
        return _userType;
    }

}
