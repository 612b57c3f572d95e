/*
 * Holds one title's listing and reading state. Gson reads the JSON fields, ORMLite persists a
 * subset in lane_info keyed by isbn, and the reading position is kept locally. Access is tracked
 * by a private permission code and end time. These are set through setPermissionAndEndTime or
 * setPermissionFromJson and re-evaluated against the clock by refreshPermission. Equality and
 * toString both rest on isbn.
 */
package com.ixvavel.gapp.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.ixvavel.gapp.util.DateUtils2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This entity defines the Lane information
 */

@DatabaseTable(tableName = "lane_info")
public class LaneInfo implements Serializable {
    /**
     * Access codes held in permission; refreshPermission only ever produces EXPIRED or MEMBERSHIP.
     */
    public static final int PERMISSION_EXPIRED = 0;
    public static final int PERMISSION_PURCHASED = 1;
    public static final int PERMISSION_SUBSCRIPTION = 2;
    public static final int PERMISSION_PRELOADED = 3;
    public static final int PERMISSION_MEMBERSHIP = 4;

    @SerializedName("isbn")
    @DatabaseField(id = true, columnName = "isbn", index = true)
    public String isbn;
    @SerializedName("url")
    @DatabaseField(columnName = "url", index = true)
    public String url;
    /**
     * Stored column with no SerializedName; Gson maps it by the field name path.
     */
    @DatabaseField(columnName = "path")
    public String path;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String title;
    @SerializedName("subtitle")
    @DatabaseField(columnName = "subtitle")
    public String subtitle;
    /**
     * Fields without DatabaseField, such as tag, author, price and description, come from JSON
     * only. They are back at their defaults when the row is reloaded from the database.
     */
    @SerializedName("tag")
    public String tag;
    @SerializedName("author")
    public String author;
    @SerializedName("publisher")
    @DatabaseField(columnName = "publisher")
    public String publisher;
    @SerializedName("publisher_id")
    @DatabaseField(columnName = "publisher_id")
    public int publisherId;

    @SerializedName("cover")
    @DatabaseField(columnName = "cover")
    public String cover;
    @SerializedName("hero")
    @DatabaseField(columnName = "hero")
    public String hero;

    /**
     * Kept at -1 when the JSON has no price. The no-argument constructor runs this initializer
     * before Gson fills fields.
     */
    @SerializedName("price")
    public float price = -1;
    @SerializedName("price_unit")
    public String priceUnit;

    @SerializedName("sync_size")
    public String syncSize;
    @SerializedName("sync_time")
    public String syncTime;

    @SerializedName("description")
    public String description;
    @SerializedName("format")
    public String format;

    /**
     * Reading state kept locally; currentPosition starts at 0.
     */
    @DatabaseField(columnName = "timestamp")
    public long timestamp;
    @DatabaseField(columnName = "current_paragraph_id")
    public String currentParagraphId;
    @DatabaseField(columnName = "current_position")
    public int currentPosition = 0;

    @SerializedName("store_url")
    public String storeUrl;
    /**
     * Integer rather than int, so a missing store_priority stays null instead of 0.
     */
    @SerializedName("store_priority")
    public Integer storePriority;
    @SerializedName("store_hero")
    public String storeHero;
    @SerializedName("store_banner")
    public String storeBanner;

    @DatabaseField(columnName = "end_time")
    private String endTime;
    @DatabaseField(columnName = "permission")
    private int permission;

    @SerializedName("published_time")
    public String publishedTime;

    public LaneInfo(String isbn, String url, String path) {
        this.isbn = isbn;
        this.url = url;
        this.path = path;
    }

    public LaneInfo() {

    }

    /**
     * With no end time, the stored code is returned unchanged. Otherwise a T separator is replaced
     * by a space and the value is parsed as UTC. The current time goes through
     * DateUtils2.formatDate and the same parser, so both sides are cut to whole seconds. Anything
     * after the seconds, such as a fractional part, is ignored by the parse. A past end time sets
     * EXPIRED; any other end time sets MEMBERSHIP, replacing codes such as PURCHASED. An
     * unparsable value leaves the code as it was.
     */
    public int refreshPermission() {
        if (endTime == null || endTime.trim().length() == 0) {
            return permission;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date expireDate = dateFormat.parse(endTime.replace("T", " "));
            Date current = dateFormat.parse(DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            if (expireDate.getTime() < current.getTime()) {
                permission = PERMISSION_EXPIRED;
            } else {
                permission = PERMISSION_MEMBERSHIP;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return permission;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Sets both values without evaluating them; call refreshPermission to check the end time.
     */
    public void setPermissionAndEndTime(int permission, String endTime) {
        this.permission = permission;
        this.endTime = endTime;
    }

    /**
     * end_time is always overwritten and becomes null when absent. A non-empty permission value
     * sets PERMISSION_MEMBERSHIP, while an empty or missing one leaves permission unchanged.
     * Malformed JSON leaves both fields untouched and only prints a stack trace.
     */
    public void setPermissionFromJson(String json) {
        try {
            JSONObject permissionObj = new JSONObject(json);
            String permissionStr = permissionObj.optString("permission", "");
            endTime = permissionObj.optString("end_time", null);
            if (!permissionStr.equals("")) {
                permission = PERMISSION_MEMBERSHIP;
            } else if (permissionStr.equalsIgnoreCase("purchased")) {
                permission = PERMISSION_PURCHASED;
            } else if (permissionStr.equalsIgnoreCase("subscription")) {
                permission = PERMISSION_SUBSCRIPTION;
            } else if (permissionStr.equalsIgnoreCase("preloaded")) {
                permission = PERMISSION_PRELOADED;
            } else if (permissionStr.equalsIgnoreCase("membership")) {
                permission = PERMISSION_MEMBERSHIP;
            }
            Log.i("LaneInfo", "setPermissionFromJson permission: " + permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return isbn;
    }

    /**
     * Equal when the isbn strings match, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        LaneInfo other = (LaneInfo) o;
        if (other.isbn.equals(this.isbn)) {
            return true;
        }
        return false;
    }
}
