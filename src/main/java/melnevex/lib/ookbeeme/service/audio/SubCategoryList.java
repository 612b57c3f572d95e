/*
 * Binds the JSON "subCate" array of WidgetItem behind ListContainer. The field name differs from
 * that key; the list starts empty and setList replaces it outright, including with null.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class SubCategoryList implements ListContainer<WidgetItem> {

    @JsonProperty("subCate")
    private List<WidgetItem> subCategories = new ArrayList<>();

    @Override
    public void setList(List<WidgetItem> items) {
        this.subCategories = items;
    }

    @Override
    public List<WidgetItem> getList() {
        return subCategories;
    }
}
