package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson target for a library sync page; the list starts empty so a response without "items"
 * gives no null list.
 */
public class ListGetMagazineLibrary {
    /**
     * The key keeps the server's spelling "lastestSyncLibrary"; correcting it would stop the value
     * from binding.
     */
    @JsonProperty("lastestSyncLibrary")
    private String lastestSyncLibrary;
    @JsonProperty("items")
    private List<GetMagazineLibraryInfo> _list = new ArrayList<GetMagazineLibraryInfo>();

    public ListGetMagazineLibrary() {
    }

    public String getLastestSyncLibrary() {
        return lastestSyncLibrary;
    }

    public void setLastestSyncLibrary(String lastestSyncLibrary) {
        this.lastestSyncLibrary = lastestSyncLibrary;
    }

    public List<GetMagazineLibraryInfo> getList() {
        return _list;
    }

    public void setList(List<GetMagazineLibraryInfo> _list) {
        this._list = _list;
    }

    /**
     * Groups the list by magazine: the issues of one magazine (same head code) are put together,
     * at the place of the magazine's first issue; items without a head code keep their place.
     */
    public void makeGroupMagazine() {
        if (_list == null) {
            return;
        }
        java.util.Map<String, List<GetMagazineLibraryInfo>> groups = new java.util.LinkedHashMap<String, List<GetMagazineLibraryInfo>>();
        int single = 0;
        for (GetMagazineLibraryInfo item : _list) {
            String key = item.getHeadCode() == null || item.getHeadCode().length() == 0
                    ? "\u0000" + (single++) : item.getHeadCode();
            List<GetMagazineLibraryInfo> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<GetMagazineLibraryInfo>();
                groups.put(key, group);
            }
            group.add(item);
        }
        List<GetMagazineLibraryInfo> grouped = new ArrayList<GetMagazineLibraryInfo>(_list.size());
        for (List<GetMagazineLibraryInfo> group : groups.values()) {
            grouped.addAll(group);
        }
        _list = grouped;
    }
}
