/*
 * Membership purchase record, read from JSON by Gson, partly stored by ORMLite in the membership
 * table, and exposed through the SubscriptionItem interface. Start and end times stay as strings
 * and are parsed by DateUtils2 on demand. getPeriodText turns the duration and the remaining days
 * into localized display text.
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

@DatabaseTable(tableName = "membership")
public class Membership implements SubscriptionItem, Serializable {
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public int membershipId;
    /**
     * price and priceUnit have no DatabaseField, so they exist only on objects read from JSON.
     */
    @SerializedName("price")
    public int price;
    @SerializedName("price_unit")
    public String priceUnit;
    @SerializedName("duration")
    @DatabaseField(columnName = "duration")
    public String duration;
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
    @SerializedName("start_time")
    @DatabaseField(columnName = "start_time")
    public String startTime;
    @SerializedName("end_time")
    @DatabaseField(columnName = "end_time")
    public String endTime;

    @Override
    public int getBrandId() {
        return brandId;
    }

    @Override
    public String getBrandLayout() {
        return brandLayout;
    }

    @Override
    public String getBrandName() {
        return brandName;
    }

    public Date getStartDate() {
        return DateUtils2.parseDate(startTime);
    }

    public Date getEndDate() {
        return DateUtils2.parseDate(endTime);
    }

    /**
     * The text is the localized duration, the period label and a comma, followed by one of two
     * strings. If any days remain, it is the days_remaining string with {number} replaced by the
     * count; otherwise it is the expired string. Days run from now to the end date, so 12 yields
     * the number 12 in that string, zero still counts as remaining, and any negative count shows
     * expired. The Context comes from the RequestManager singleton, which must already hold one.
     */
    @Override
    public String getPeriodText() {
        int days = DateUtils2.daysBetween(new Date(), getEndDate());
        Context context = RequestManager.getInstance().getContext();
        String text = AppUtils.localizeDuration(context, duration) + " " + context.getString(R.string.period_label) + ", ";
        text += (days >= 0 ? context.getString(R.string.days_remaining).replace("{number}", days + "")
                : context.getString(R.string.expired));
        return text;
    }
}
