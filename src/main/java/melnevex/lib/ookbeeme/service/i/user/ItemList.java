package melnevex.lib.ookbeeme.service.i.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;
import melnevex.lib.ookbeeme.service.account2.user.RegisteredDevice;

/**
 * Starts with an empty list, so a missing "items" key gives an empty list. setList can still store
 * null.
 */
public class ItemList implements ListContainer<RegisteredDevice> {
    @JsonProperty("items")
    private List<RegisteredDevice> items = new ArrayList<RegisteredDevice>();
    @Override
    public void setList(List<RegisteredDevice> items) {
        this.items = items;
    }

    @Override
    public List<RegisteredDevice> getList() {
        return items;
    }
}
