/*
 * List container of authorized devices, bound from the JSON "items" array. It starts empty, and
 * setList replaces the reference, so the stored list is the caller's own object.
 */
package melnevex.lib.ookbeeme.service.i.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;
import app.evtetix.api.AuthorizedDevice;

public class ItemList implements ListContainer<AuthorizedDevice> {
    @JsonProperty("items")
    private List<AuthorizedDevice> items = new ArrayList<AuthorizedDevice>();
    @Override
    public void setList(List<AuthorizedDevice> items) {
        this.items = items;
    }

    @Override
    public List<AuthorizedDevice> getList() {
        return items;
    }
}
