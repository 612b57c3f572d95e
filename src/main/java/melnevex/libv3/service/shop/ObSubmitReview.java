/*
 * Posts a user review of one item and returns the response as a plain Object. Reviewer name, text,
 * rating and subject come from the constructor. The user id is taken from the current session when
 * the request runs. These fields are nested under "review", next to an item id whose prefix
 * depends on the content type. No token context is added to this body.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public class ObSubmitReview extends BaseMelnevexRequest<Object> {
    private int _type;
    private String _itemCode;
    private String _reviewer;
    private String _reviewtext;
    private int _rating;
    private String _subject;

    public ObSubmitReview(String _url, String appcode,int _type, String _itemCode, String _reviewer, String _reviewtext, int _rating, String _subject) {
        super(_url, Object.class, appcode);
        this._type = _type;
        this._itemCode = _itemCode;
        this._reviewer = _reviewer;
        this._reviewtext = _reviewtext;
        this._rating = _rating;
        this._subject = _subject;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // getSession() and getAccount() are both dereferenced here, so a null at either step
        // throws NullPointerException before anything is sent.
        final String userId= UserManager.getInstance().getSession().getAccount().getUserId();

        Map<String, Object> reviewParam = new HashMap<String, Object>();
        reviewParam.put("Reviewer", _reviewer);
        reviewParam.put("ReviewText", _reviewtext);
        // The rating goes out as the int given to the constructor, with no range check.
        reviewParam.put("Rating", _rating);
        reviewParam.put("UserId", userId);
        reviewParam.put("Subject",_subject);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("review",reviewParam);
        // BOOK, DISNEYBOOK and NOVEL get "bookcode_", and any other type gets "magazinecode_". For
        // example, _itemCode "A1" with a non-book type sends "magazinecode_A1".
        if(_type==ContentType.BOOK.getIntValue()){
            params.put("itemId","bookcode_"+_itemCode);
        }else if(_type==ContentType.DISNEYBOOK.getIntValue()){
            params.put("itemId","bookcode_"+_itemCode);
        }else if(_type==ContentType.NOVEL.getIntValue()){
            params.put("itemId","bookcode_"+_itemCode);
        }else{
            params.put("itemId","magazinecode_"+_itemCode);
        }

        return getCustomHeaderRest().postForObject(getUrl(), params, Object.class);

    }
}
