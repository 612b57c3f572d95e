package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collections ("items"), the payload of {@link CollectionLibraryCore}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryListInfos {
    @JsonProperty("items")
    private List<CollectionLibraryInfo> items = new ArrayList<CollectionLibraryInfo>();

    public List<CollectionLibraryInfo> getList() {
        return items;
    }

    public void setList(List<CollectionLibraryInfo> items) {
        this.items = items;
    }
}
