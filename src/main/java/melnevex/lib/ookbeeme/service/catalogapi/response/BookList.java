/*
 * Wraps the "items" array of a book list response in the ListContainer shape. The list starts
 * empty, and setList stores the reference it is given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class BookList implements ListContainer<Book2> {

    @JsonProperty("items")
    private List<Book2> items = new ArrayList<Book2>();

    @Override
    public void setList(List<Book2> items) {
        this.items = items;
    }

    @Override
    public List<Book2> getList() {
        return items;
    }
}
