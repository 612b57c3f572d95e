/*
 * Pushes collection changes to the server and returns the resulting collection library. Each
 * UserMatchingLibraryInfo becomes a flat string map holding the collection name, a key, an item
 * type, the sync timestamp and an action code. The maps go under "items", and the whole map is
 * POSTed with the token set in the constructor. The list is read only when loadDataFromNetwork
 * runs, not when the request is built.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

import org.json.JSONArray;
import org.springframework.util.LinkedMultiValueMap;

public class CollectionLibrarySyncRequest extends BaseMelnevexRequest<CollectionLibraryCore> {

    private List<UserMatchingLibraryInfo> listInfo;

    public CollectionLibrarySyncRequest(String url, String appCode, String token, List<UserMatchingLibraryInfo> list) {
        super(url, CollectionLibraryCore.class, appCode);
        listInfo = list;
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        Map<String, Object> mapData = new HashMap<>();
        JSONArray arrObjects = new JSONArray();
        // The body is built at run time from the stored list; an empty list sends "items" with no
        // entries.
        mapData.put("items", convertToArrayHashmap(listInfo));

        return getCustomHeaderRest().postForObject(getUrl(), mapData, CollectionLibraryCore.class);
    }

    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<UserMatchingLibraryInfo> listInfo) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        new LinkedMultiValueMap<>();
        for (UserMatchingLibraryInfo info : listInfo) {
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("collectionName", info.getShelfName());
            // A missing issue code is sent as the literal "Default" rather than left out, so every
            // entry carries a key; for example null becomes "Default" while "ABC" stays "ABC".
            if(info.getIssueCode() == null){
                mapData.put("key", "Default");
            }else{
                mapData.put("key", info.getIssueCode());
            }
            // Same fallback for the item type: null becomes "Default", and any other value is sent
            // unchanged.
            if(info.getItemType() == null){
                mapData.put("itemType", "Default");
            }else{
                mapData.put("itemType", info.getItemType());
            }
            mapData.put("syncTimeStamp", info.getTimeStamp());
            // The status is sent as its numeric value in string form, so a value of 1 becomes "1".
            // A null status throws NullPointerException here.
            mapData.put("action", String.valueOf(info.getStatus().getValue()));
            list.add(mapData);
        }
        return list;
    }

}
