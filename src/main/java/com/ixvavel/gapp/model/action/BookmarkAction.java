/*
 * Abstract base for bookmark sync actions, locating a bookmark by isbn, section and position.
 * Equality and hashing both go through toKey, so two actions match whenever they point at the same
 * location, whatever their action name or time.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class BookmarkAction extends SyncAction {
    @SerializedName("isbn")
    protected String isbn;

    @SerializedName("section")
    protected String section;

    @SerializedName("position")
    protected int position;

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * For isbn "abc", section "ch1" and position 42 this gives "abc/ch1/42"; a null isbn or
     * section appears as "null".
     */
    public String toKey() {
        return isbn + "/" + section + "/" + position;
    }

    /**
     * Add and remove actions for the same location compare equal, because action, text and
     * timestamps are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof BookmarkAction) {
            BookmarkAction other = (BookmarkAction) obj;
            return other.toKey().equals(this.toKey());
        } else {
            return false;
        }
    }

    /**
     * Uses the same key as equals, so equal actions share a hash code in sets and maps.
     */
    @Override
    public int hashCode() {
        return toKey().hashCode();
    }
}
