/*
 * Abstract base for sync actions that identify their target by isbn alone.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class IsbnAction extends SyncAction {
   @SerializedName("isbn")
    protected String isbn;

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
