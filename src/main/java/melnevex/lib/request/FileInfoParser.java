/*
 * Builds a FileInfo from one JSON object that describes a downloadable file. JsonConverter2 calls
 * parseCore, which delegates to parseFileInfo; that method reads each field and copies it onto a
 * new FileInfo through its setters.
 */
package melnevex.lib.request;

import melnevex.lib.data.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoParser extends JsonConverter2 {

    @Override
    protected Object parseCore(JSONObject json) throws JSONException {
        return  parseFileInfo(json);
    }

    protected FileInfo parseFileInfo(JSONObject json) throws JSONException{
        // getString and getInt throw JSONException when a key is absent or has the wrong type, so
        // every field except PP and PS is required. The key lookups are case-sensitive, for
        // example "SecondURL".
        String FileId = json.getString("FileId");
        int FileSize = json.getInt("FileSize");
        String PrimaryUrl = json.getString("PrimaryUrl");
        String MagazineIssueCode = json.getString("MagazineIssueCode");
        String SecondUrl = json.getString("SecondURL");
        int Width = json.getInt("Width");
        int Height = json.getInt("Height");
        String RequestId = json.getString("RequestId");
        // optString returns an empty string instead of throwing when the key is absent.
        String PP = json.optString("PP");
        String PS = json.optString("PS");
        FileInfo fInfo = new FileInfo(FileId);
        fInfo.setFileSize(FileSize);
        fInfo.setPrimaryUrl(PrimaryUrl);
        fInfo.setMagazineIssueCode(MagazineIssueCode);
        fInfo.setSecondUrl(SecondUrl);
        fInfo.setWidth(Width);
        fInfo.setHeight(Height);
        fInfo.setRequestId(RequestId);
        fInfo.setPPPS(PP,PS);
        return fInfo;
    }

}
