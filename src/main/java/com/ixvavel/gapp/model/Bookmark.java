/*
 * Describes one reading bookmark, stored by ORMLite in the bookmark table and also mapped from
 * JSON by Gson. Its identity is the string isbn/section/position built by computeId. computeId
 * also writes that string into the primary-key field, so equals, toString and the stored id agree
 * once it has run.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookmark")
public class Bookmark implements Serializable {
    /**
     * Primary key. Neither constructor sets it, so call computeId before saving a bookmark built
     * in code.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    private String bookmarkId;
    @SerializedName("userid")
    @DatabaseField(columnName = "userid")
    protected String userId;
    @SerializedName("isbn")
    @DatabaseField(columnName = "isbn")
    protected String isbn;
    @SerializedName("text")
    @DatabaseField(columnName = "text")
    protected String text;
    @SerializedName("section")
    @DatabaseField(columnName = "section")
    protected String section;
    @SerializedName("position")
    @DatabaseField(columnName = "position")
    protected int position;

    public Bookmark() {
    }

    public Bookmark(String userId, String isbn, String section, int position) {
        this.userId = userId;
        this.isbn = isbn;
        this.section = section;
        this.position = position;
    }

    /**
     * Leaves userId null; setUserId can fill it later.
     */
    public Bookmark(String isbn, String section, int position) {
        this.isbn = isbn;
        this.section = section;
        this.position = position;
    }

    /**
     * Builds and stores the key. For example, isbn 978x, section ch2 and position 40 give
     * 978x/ch2/40. A null isbn or section appears as the text null.
     */
    public String computeId() {
        bookmarkId = isbn + "/" + section + "/" + position;
        return bookmarkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Compares the recomputed keys of both bookmarks, so text and userId are ignored. As a side
     * effect, both objects have bookmarkId overwritten.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof Bookmark) {
            return ((Bookmark) o).computeId().equals(this.computeId());
        }
        return false;
    }

    @Override
    public String toString() {
        return computeId();
    }
}
