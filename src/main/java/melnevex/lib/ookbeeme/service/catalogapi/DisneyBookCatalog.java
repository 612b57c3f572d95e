/*
 * A Catalog whose getItemGroups override returns its own list of ItemGroup sections, narrowing the
 * parent's wildcard return type.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DisneyBookCatalog extends Catalog {
    @JsonProperty("itemGroups")
    private List<ItemGroup> itemGroups2 = new ArrayList<>();

    @Override
    public List<ItemGroup> getItemGroups(){
        return itemGroups2;
    }

}
