/*
 * ListContainer of MatureContentOption values taken from JSON "items". The list starts empty, and
 * setList replaces it with the caller's list without copying it.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ProductItemList implements ListContainer<MatureContentOption> {
    @JsonProperty("items")
    private List<MatureContentOption> items = new ArrayList<>();

    @Override
    public List<MatureContentOption> getList() {
        return items;
    }

    @Override
    public void setList(List<MatureContentOption> items) {
        this.items = items;
    }
}
