/*
 * Posts a request for page-preview images of one magazine issue. Unlike the other requests here it
 * sends no token context; the constructor instead switches the base request to token version 2
 * with the caller's authorize token. The body nests a single asset request inside an
 * "assetRequests" list next to the issue code.
 */
package melnevex.libv3.service.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObRequestPreview extends BaseMelnevexRequest<PreviewRequestResult> {
    /**
     * These defaults have no setters, so every request asks for the same file type, image format
     * and 240x320 size.
     */
    private String mFileIdType = "PAGEPREVIEW";
    private String mType = "JPG";
    private String mRequestId = "";
    private int width = 240;
    private int height = 320;
    private String mMagazineIssueCode;
    private String[] mArray;

    public ObRequestPreview(String serviceURL, String mAppCode, int requestid, String MagazineIssueCode, String authorizeToken) {
        super(serviceURL,  PreviewRequestResult.class,mAppCode);
        setTokenVersion(2);
        setAuthorzieToken(authorizeToken);
        mMagazineIssueCode = MagazineIssueCode;
        // The numeric id becomes the only entry of fileIds, as a string: requestid 7 gives ["7"].
        // It is separate from mRequestId, which is sent as "requestId".
        mArray = new String[]{String.valueOf(requestid)};
    }

    @Override
    public PreviewRequestResult loadDataFromNetwork() throws Exception {


        // set params values
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileIdType", mFileIdType);
        params.put("Type", mType);
        params.put("requestId", mRequestId);
        params.put("width", width);
        params.put("fileIds", mArray);
        params.put("height", height);
        // HashMap accepts null values, so the key is present in the map with a null value.
        params.put("optionalParams", null);
        // The single asset request is wrapped in a one-element list under "assetRequests".
        List<Map<String, Object>> params2 = new ArrayList<>();
        params2.add(params);
        Map<String, Object> params3 = new HashMap<String, Object>();
        params3.put("assetRequests", params2);
        params3.put("magazineIssueCode", mMagazineIssueCode);
        params3.put("optionalParams", null);
        return getCustomHeaderRest().postForObject(getUrl(), params3, PreviewRequestResult.class, new Object[0]);
    }
}
