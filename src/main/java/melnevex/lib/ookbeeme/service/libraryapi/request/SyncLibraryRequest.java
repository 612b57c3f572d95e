/*
 * Posts library sync items to the server and returns its answer as a ValueBooleanCore. The
 * constructor stores the item list and reads the access token from the current session.
 * loadDataFromNetwork sends the items as an array under "Items".
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SyncLibraryRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    /**
     * Kept by reference and read only when loadDataFromNetwork runs, so later changes to the list
     * are sent.
     */
    private List<SyncLibraryRequestIncludeAudioInfo> listSyncLibrary;

    public SyncLibraryRequest(String url, String appCode, List<SyncLibraryRequestIncludeAudioInfo> list) {
        super(url, ValueBooleanCore.class, appCode);
        listSyncLibrary = list;
        setTokenVersion(2);
        // The token is taken from the session when the request is built; a null session, account
        // or token throws here.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // An empty list sends an empty array, and a null list throws NullPointerException before
        // the POST.
        params.put("Items", listSyncLibrary.toArray(new SyncLibraryRequestIncludeAudioInfo[listSyncLibrary.size()]));
        return getCustomHeaderRest().postForObject(getUrl(), params, ValueBooleanCore.class);
    }
}
