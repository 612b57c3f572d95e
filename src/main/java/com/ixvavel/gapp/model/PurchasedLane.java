/*
 * ORMLite stores a purchased lane in the purchased_lane table. It adds a publisher name column,
 * also read from JSON, to the inherited LaneInfo fields.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Mapping to database
 */
@DatabaseTable(tableName = "purchased_lane")
public class PurchasedLane extends LaneInfo {
    @SerializedName("publisher_name")
    @DatabaseField(columnName = "publisher_name")
    public String publisherName;
}
