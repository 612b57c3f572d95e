/*
 * Represents one catalog section as Gson maps it from JSON: a visibility type, naming and layout
 * text, and image and author references. The helpers answer display questions from the layout and
 * text fields.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogSection implements Serializable {
    public static final String VISIBILITY_PUBLIC = "public";
    public static final String VISIBILITY_PRIVATE = "private";

    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("layout")
    public String layout;
    @SerializedName("media")
    public String media;
    @SerializedName("cover")
    public String cover;
    @SerializedName("hero")
    public String hero;
    @SerializedName("author")
    public String author;

    /**
     * Catalog.parseStream uses this to copy a hero section; media, cover, hero and author stay
     * null.
     */
    public CatalogSection(String type, String name, String title, String subtitle, String layout) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.layout = layout;
    }

    /**
     * A photo-motion layout always counts. A hero layout counts only with a non-blank cover, so a
     * hero section whose cover is only spaces gives false, as does the cover-less copy that
     * Catalog makes.
     */
    public boolean hasHeroImage() {
        if (layout != null && layout.equalsIgnoreCase("photo-motion")) {
            return true;
        }
        if (layout != null && layout.equalsIgnoreCase("hero") && cover != null && cover.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when either title or subtitle has a non-whitespace character.
     */
    public boolean hasTitleText() {
        if (title != null && title.trim().length() > 0) {
            return true;
        }
        if (subtitle != null && subtitle.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive comparison that expects type to be non-null.
     */
    public boolean isPrivate() {
        return type.equalsIgnoreCase(VISIBILITY_PRIVATE);
    }

    public boolean isPublic() {
        return type.equalsIgnoreCase(VISIBILITY_PUBLIC);
    }
}
