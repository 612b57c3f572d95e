/*
 * Named collection record, mapped from JSON by Gson and stored by ORMLite in the collection table,
 * keyed by the id it arrives with.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection")
public class Collection2 implements Serializable {
    /**
     * Unlike Bookmark, the key comes straight from the JSON id rather than being computed.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    protected int collectionId;
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    protected String name;

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gives text like {id:3, name:Comics}; a null name prints as null.
     */
    @Override
    public String toString() {
        return "{id:" + this.getCollectionId() + ", name:" + this.getName() + "}";
    }
}
