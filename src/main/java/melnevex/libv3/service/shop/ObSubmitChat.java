/*
 * Posts a chat message about one item and returns the response as a plain Object. The message
 * text, sender id and subject are nested under "message". The body also carries the shared token
 * context and an item id whose prefix depends on the content type passed in. All values are
 * captured in the constructor and read only when loadDataFromNetwork runs.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObSubmitChat extends BaseMelnevexRequest<Object> {
    private String _url;
    private int _init_type;
    private String _appcode;
    private String _itemcode;
    private String _userId;
    private String _textChat;
    private String _subject;

    /**
     * init_type is compared with ContentType integer values to choose the item id prefix, and
     * itemcode is appended to that prefix unchanged.
     */
    public ObSubmitChat(String _url, String appcode, int init_type, String itemcode,String _userId,String _textChat,String _Subject) {
        super(_url, Object.class, appcode);
        this._url = _url;
        this._appcode = appcode;
        this._itemcode = itemcode;
        this._userId = _userId;
        this._textChat = _textChat;
        this._subject = _Subject;
        this._init_type = init_type;

    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // The three message fields go into a separate map, which is then nested under the
        // "message" key of the outer body.
        Map<String, Object> chat = new HashMap<String, Object>();
        chat.put("MessageText", _textChat);
        chat.put("Messager", _userId);
        chat.put("Subject",_subject);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message", chat);
        Map<String, Object> language = ObServiceContext.getInstance().getDataTokenContext();
        params.put("tokenContext", language);
        // BOOK, DISNEYBOOK and NOVEL all get "bookcode_", and every other type value gets
        // "issuecode_". For example, NOVEL with itemcode "123" sends "bookcode_123", while a type
        // matching none of the three sends "issuecode_123".
        if (_init_type == ContentType.BOOK.getIntValue()) {
            params.put("itemId", "bookcode_" + _itemcode);
        }else if(_init_type == ContentType.DISNEYBOOK.getIntValue()){
            params.put("itemId", "bookcode_" + _itemcode);
        }else if(_init_type == ContentType.NOVEL.getIntValue()){
            params.put("itemId", "bookcode_" + _itemcode);
        }else {

            params.put("itemId", "issuecode_" + _itemcode);
        }


        return getCustomHeaderRest().postForObject(getUrl(), params, Object.class);
    }
}
