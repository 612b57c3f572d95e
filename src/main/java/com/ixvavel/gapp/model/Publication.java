/*
 * Describes a publication read from JSON by Gson, including its subscription and membership
 * offers, with type constants for the kinds of publication. loadFromFile parses a whole file as
 * one object.
 */
package com.ixvavel.gapp.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Publication implements Serializable {
    public static final String TYPE_LIBRARY = "library";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_STORE = "store";
    public static final String TYPE_COLLECTION = "collection";

    @SerializedName("id")
    public int publicationId;
    @SerializedName("name")
    public String name;
    @SerializedName("period")
    public String period;
    @SerializedName("cover")
    public String cover;
    @SerializedName("publisher_id")
    public int publisherId;
    /**
     * Null when the JSON lacks the key, not an empty list.
     */
    @SerializedName("subscriptions")
    public ArrayList<Subscription> subscriptions;
    @SerializedName("memberships")
    public ArrayList<Membership> memberships;
    /**
     * Tags arrive as single strings, not lists.
     */
    @SerializedName("featured_tags")
    public String featuredTags;
    @SerializedName("tags")
    public String tags;
    @SerializedName("layout")
    public String layout;

    /**
     * Only a missing file is caught, printing a stack trace and returning null; malformed JSON
     * surfaces as Gson's unchecked exception.
     */
    public static Publication loadFromFile(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            Gson gson = new Gson();
            return gson.fromJson(reader, Publication.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Id 12 and name Weekly give ID:12-Name:Weekly.
     */
    @Override
    public String toString() {
        return String.format("ID:%s-Name:%s", publicationId, name);
    }
}
