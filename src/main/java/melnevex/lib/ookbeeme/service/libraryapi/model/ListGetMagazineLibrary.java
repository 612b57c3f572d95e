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
}
