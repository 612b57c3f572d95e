/*
 * Posts the list of removed items to start a library sync and returns the server's answer as a
 * ValueBooleanCore. The constructor stores the list and reads the access token from the current
 * session. loadDataFromNetwork sends that list as an array under "RemovedItems".
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class InitSyncLibraryRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    /**
     * Held by reference; its contents are read only when loadDataFromNetwork runs.
     */
    private List<RemovedItemInfo> listRemoved;

    public InitSyncLibraryRequest(String url, String appCode, List<RemovedItemInfo> list) {
        super(url, ValueBooleanCore.class, appCode);
        listRemoved = list;
        setTokenVersion(2);
        // The token comes from the current session at construction time, not from a parameter. A
        // null anywhere along that chain throws here.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // An empty list sends an empty array, and a null list throws NullPointerException before
        // the POST.
        params.put("RemovedItems", listRemoved.toArray(new RemovedItemInfo[listRemoved.size()]));
        return getCustomHeaderRest().postForObject(getUrl(), params, ValueBooleanCore.class);
    }
}
