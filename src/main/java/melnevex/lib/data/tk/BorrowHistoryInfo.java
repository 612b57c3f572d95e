/*
 * Builds one borrow-history entry from a JSON object in the constructor and exposes the values
 * through getters only.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHistoryInfo {

    private String _bookCode;
    private String _bookName;
    private String _borrowDate;
    private String _returnDate;
    private String _bookType;

    public BorrowHistoryInfo(JSONObject data) {
        // BookCode and BookName are read with getString, which throws when the key is missing, and
        // the empty catch swallows it. If BookCode is absent every field stays null; if only
        // BookName is absent, only the code is kept.
        try {
            _bookCode = data.getString("BookCode");
            _bookName = data.getString("BookName");
            // The dates and the type use optString, so a missing key yields an empty string
            // instead of an exception.
            _borrowDate = data.optString("BorrowDateStr");
            _returnDate = data.optString("ReturnDateString");
            _bookType = data.optString("BookType");

        } catch (JSONException e) {

        }
    }

    public String getBorrowDate() {
        return _borrowDate;
    }

    public String getCode() {
        return _bookCode;
    }

    public String getBookName() {
        return _bookName;
    }

    public String getReturnDate() {
        return _returnDate;
    }

    public String getBookType(){
        return _bookType;
    }

}
