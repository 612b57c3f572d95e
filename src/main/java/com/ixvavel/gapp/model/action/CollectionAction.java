/*
 * Abstract base for sync actions on a collection's items, holding the collection id and the item's
 * isbn. collectionId is 0 until set or read from JSON.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class CollectionAction extends SyncAction {
    @SerializedName("collection_id")
    protected int collectionId;

    @SerializedName("isbn")
    protected String isbn;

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
