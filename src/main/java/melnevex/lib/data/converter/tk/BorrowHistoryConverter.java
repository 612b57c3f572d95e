/*
 * Turns a JSON response into a BorrowHistoryInfo by handing the whole object to its constructor
 * inside the parseCore override of JsonConverter2.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.BorrowHistoryInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHistoryConverter  extends JsonConverter2<BorrowHistoryInfo>{


    @Override
    protected BorrowHistoryInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new BorrowHistoryInfo(jsonObject);
    }
}
