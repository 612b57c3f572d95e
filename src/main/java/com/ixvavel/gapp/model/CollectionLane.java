/*
 * Links one isbn to one collection as a row of the collection_lane table; computeKey derives the
 * row key from both values.
 */
package com.ixvavel.gapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection_lane")
public class CollectionLane implements Serializable {
    /**
     * Only computeKey sets this, so call it after setting collectionId and isbn and before saving.
     */
    @DatabaseField(id = true, columnName = "id")
    protected String key;
    @DatabaseField(columnName = "collection_id")
    protected int collectionId;
    @DatabaseField(columnName = "isbn")
    protected String isbn;

    /**
     * Collection 7 and isbn abc give the key 7/abc.
     */
    public String computeKey() {
        key = collectionId + "/" + isbn;
        return key;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
