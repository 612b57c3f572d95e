/*
 * A catalog section whose items are GroupItem objects, bound from the JSON "items" key and
 * returned by its getItems override.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup extends CatalogSection {
    @JsonProperty("items")
    private List<GroupItem> items2 = new ArrayList<>();

    @Override
    public List<GroupItem> getItems(){
        return items2;
    }
}
