/*
 * Holds a book's catalog metadata, filled by Gson from the JSON keys named in the annotations,
 * such as the meta object that Catalog.parseStream reads. It is Serializable so it can travel
 * inside a Catalog.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookMeta implements Serializable {
    public static final String KEY_PUBLISHER = "publisher";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PUBLISHED_TIME = "published_time";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_SYNC_SIZE = "sync_size";

    @SerializedName("isbn")
    public String isbn;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("cover")
    public String cover;
    @SerializedName("hero")
    public String hero;

    /**
     * Stays 0 when the JSON has no publisher_id, because Gson only assigns keys it finds.
     */
    @SerializedName("publisher_id")
    public int publisherId;
    @SerializedName("publisher")
    public String publisher;
}
