/*
 * A smaller Gson mapping of a lane than LaneDetail, without publisher or duration fields. Status
 * and type stay raw strings, so comparisons against LaneDetail's int status constants do not apply
 * here.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

public class LaneSummary {
    @SerializedName("isbn")
    public String isbn;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("status")
    public String status;

    @SerializedName("type")
    public String type;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;
}
