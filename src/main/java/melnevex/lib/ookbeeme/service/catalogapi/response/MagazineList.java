/*
 * Wraps the "items" array of a magazine list response in the ListContainer shape. The list starts
 * empty, so an absent key still yields an empty list, and setList stores the reference it is
 * given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class MagazineList implements ListContainer<Magazine> {

    @JsonProperty("items")
    private List<Magazine> items = new ArrayList<Magazine>();

    @Override
    public void setList(List<Magazine> items) {
        this.items = items;
    }

    @Override
    public List<Magazine> getList() {
        return items;
    }
}
