/*
 * A brand subscription that is both Gson-mapped from JSON and stored through ORMLite in the
 * subscription table. Only fields with DatabaseField become columns. getPeriodText builds display
 * text from the duration and the end date, taking resources from the context held by the
 * RequestManager singleton. That singleton must already hold a context when the method runs.
 */
package com.ixvavel.gapp.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.DateUtils2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * id is the table's primary key, so a second row with the same id replaces or clashes with the
 * first rather than adding a new one.
 */
@DatabaseTable(tableName = "subscription")
public class Subscription implements SubscriptionItem, Serializable {
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public int id;

    @SerializedName("brand_id")
    @DatabaseField(columnName = "brand_id")
    public int brandId;

    @SerializedName("brand_name")
    @DatabaseField(columnName = "brand_name")
    public String brandName;

    @SerializedName("brand_period")
    @DatabaseField(columnName = "brand_period")
    public String brandPeriod;

    @SerializedName("brand_layout")
    @DatabaseField(columnName = "brand_layout")
    public String brandLayout;

    @SerializedName("duration")
    @DatabaseField(columnName = "duration")
    public String duration;

    /**
     * price and priceUnit come only from JSON and are not columns, so a subscription read back
     * from the database has them at 0 and null.
     */
    @SerializedName("price")
    public int price;

    @SerializedName("price_unit")
    public String priceUnit;

    @SerializedName("start_time")
    @DatabaseField(columnName = "start_time")
    public String startTime;

    @SerializedName("end_time")
    @DatabaseField(columnName = "end_time")
    public String endTime;

    /**
     * Defaults to 1 when neither the JSON nor the row supplies back_count.
     */
    @SerializedName("back_count")
    @DatabaseField(columnName = "back_count")
    public int backCount = 1;

    @Override
    public int getBrandId() { return brandId; }

    @Override
    public String getBrandLayout() { return brandLayout; }

    @Override
    public String getBrandName() { return brandName; }

    /**
     * Both date getters parse the stored strings on every call through DateUtils2; nothing is
     * cached.
     */
    public Date getStartDate() {
        return DateUtils2.parseDate(startTime);
    }

    public Date getEndDate() {
        return DateUtils2.parseDate(endTime);
    }

    /**
     * Builds the duration text followed by the days remaining, or an expired note.
     */
    @Override
    public String getPeriodText() {
        // days counts from now to the end date; 0 still counts as remaining and only negative
        // values count as expired. For example, 5 days left puts "5" in place of {number} after
        // the localized duration, the days word and a comma.
        int days = DateUtils2.daysBetween(new Date(), getEndDate());
        final Context context = RequestManager.getInstance().getContext();

        String text = AppUtils.localizeDuration(context, duration) + " " + context.getString(R.string.days) + ", ";
        if (days >= 0) {
            text += context.getString(R.string.daysRemaining).replace("{number}", days + "");
        } else {
            text += context.getString(R.string.expired);
        }

        return text;
    }
}
