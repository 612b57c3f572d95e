/*
 * Gson maps one lane's JSON onto these public fields, including publisher and time-range data that
 * LaneSummary lacks; nothing here checks that the values match the declared constants.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Mapping to JSON
 */
public class LaneDetail {
    /**
     * These strings are the values to compare with the type field, which stays a String in this
     * mapping.
     */
    public static final String TYPE_LANE = "lane";
    public static final String TYPE_SUBSCRIPTION = "subscription";
    public static final String TYPE_MEMBERSHIP = "membership";

    /**
     * Here status is an int, so JSON "status": 1 reads as STATUS_ACTIVE; LaneSummary maps the same
     * key to a String instead.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 0;

    @SerializedName("isbn")
    public String isbn;

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("status")
    public int status;

    @SerializedName("publisher_id")
    public int publisherId;

    @SerializedName("publisher_name")
    public String publisherName;

    @SerializedName("duration")
    public String duration;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;
}
