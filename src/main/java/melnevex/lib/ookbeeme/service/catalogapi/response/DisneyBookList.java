/*
 * Wraps the "items" array as DisneyBook objects, so every entry reports isDisney as true. The list
 * starts empty, and setList stores the reference it is given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class DisneyBookList implements ListContainer<DisneyBook> {

    @JsonProperty("items")
    private List<DisneyBook> items = new ArrayList<DisneyBook>();

    @Override
    public void setList(List<DisneyBook> items) {
        this.items = items;
    }

    @Override
    public List<DisneyBook> getList() {
        return items;
    }
}
