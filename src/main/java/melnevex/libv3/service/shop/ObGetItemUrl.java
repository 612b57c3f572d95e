/*
 * Asks the service for an item's URL by posting the item code with a text item type derived from
 * an int ContentType value, and returns an ObItemUrlCore.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.v3.service.core.ObItemUrlCore;

public class ObGetItemUrl extends BaseMelnevexRequest<ObItemUrlCore> {

    private String _itemCode;
    private int _itemType;

    public ObGetItemUrl(String url, String tag, int itemType, String itemCode) {
        super(url, ObItemUrlCore.class, tag);
        this._itemType = itemType;
        this._itemCode = itemCode;
    }

    @Override
    public ObItemUrlCore loadDataFromNetwork() throws Exception {

        Map<String, Object> datap = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", datap);
        // MAGAZINE and NEWSPAPER both send "Magazine", SKILLLANE sends "Skilllane", and AUDIO
        // sends "Audio". Every other int, including unknown ones, falls back to "Book"; for
        // example, an int equal to NEWSPAPER's value goes out as "Magazine".
        if(_itemType == ContentType.MAGAZINE.getIntValue() || _itemType == ContentType.NEWSPAPER.getIntValue()){
            param.put("itemType", "Magazine");
        }else if(_itemType == ContentType.SKILLLANE.getIntValue()){
            param.put("itemType","Skilllane");
        } else if(_itemType == ContentType.AUDIO.getIntValue()){
            param.put("itemType","Audio");
        }else {
            param.put("itemType", "Book");
        }
        param.put("itemCode", _itemCode);

        ObItemUrlCore res = getCustomHeaderRest().postForObject(getUrl(), param, ObItemUrlCore.class);


        return res;
    }

}
