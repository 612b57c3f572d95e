/*
 * Holds the ItemChatInfo messages Jackson reads from "GetItemMessageResult". The list starts
 * empty, so getResult gives an empty list, not null, when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class ItemChatRequestResult extends BaseRequestResult<List<ItemChatInfo>>{

    @JsonProperty("GetItemMessageResult")
    private List<ItemChatInfo> _result = new ArrayList<>();


    @Override
    public List<ItemChatInfo> getResult() {
        return _result;
    }

}
