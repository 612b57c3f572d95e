/*
 * Sends a batch of collection renames and returns the server's answer as a ValueBooleanCore. The
 * constructor keeps the rename list and sets the token with version 2. loadDataFromNetwork turns
 * each entry into a small string map, puts them under "items" and POSTs the map. The list is kept
 * by reference and read only when the request runs, so changes made to it before then are sent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

import org.json.JSONArray;
import org.springframework.util.LinkedMultiValueMap;

public class CollectionLibraryRenameRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    /**
     * Rename entries, one per collection; this field is read only inside loadDataFromNetwork.
     */
    private List<UserMatchingLibraryInfo> listInfo;

    public CollectionLibraryRenameRequest(String url, String appCode, String token, List<UserMatchingLibraryInfo> list) {
        super(url, ValueBooleanCore.class, appCode);
        listInfo = list;
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> mapData = new HashMap<>();
        JSONArray arrObjects = new JSONArray();
        // The body is a single "items" key. An empty list still sends the key with no entries.
        mapData.put("items", convertToArrayHashmap(listInfo));

        return getCustomHeaderRest().postForObject(getUrl(), mapData, ValueBooleanCore.class);
    }

    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<UserMatchingLibraryInfo> listInfo) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        new LinkedMultiValueMap<>();
        // Each entry sends the old shelf name, the new shelf name and its timestamp as strings. A
        // null listInfo throws NullPointerException here, before any network call is made.
        for (UserMatchingLibraryInfo info : listInfo) {
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("oldCollectionName", info.getOldShelfName());
            mapData.put("newCollectionName", info.getShelfName());
            mapData.put("syncTimeStamp", info.getTimeStamp());
            list.add(mapData);
        }

        return list;
    }
}
