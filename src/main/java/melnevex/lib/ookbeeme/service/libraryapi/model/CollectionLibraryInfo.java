/*
 * Holds one collection entry that Jackson reads from JSON, with each field bound to the key named
 * in its annotation. There are only getters, so values are fixed after deserialization, and any
 * key missing from the JSON leaves its field null.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CollectionLibraryInfo {

    @JsonProperty("collectionName")
    private String collectionName;

    @JsonProperty("itemType")
    private String itemType;

    @JsonProperty("key")
    private String key;

    @JsonProperty("syncTimeStamp")
    private String syncTimeStamp;

    public String getCollectionName() {
        return collectionName;
    }
    
    public String getKey() {
        return key;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }
}
