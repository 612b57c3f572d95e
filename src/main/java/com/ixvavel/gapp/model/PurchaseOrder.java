/*
 * Describes one purchase: a lane (by isbn), a subscription or a membership (by brand and
 * duration). It renders the order either as a request body string through getPurchaseBody or as a
 * JSON object through toJson. The type field picks the branch in every method. The constructor
 * leaves duration and backCount unset, so callers assign them before rendering subscription or
 * membership orders.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrder {
    public static final int TYPE_LANE = 0;
    public static final int TYPE_SUBSCRIPTION = 1;
    public static final int TYPE_MEMBERSHIP = 2;

    public static final int PLAN_LANE = 0;
    public static final int PLAN_SUBSCRIPTION = 1;
    public static final int PLAN_MEMBERSHIP = 2;
    public static final int PLAN_NONE = 0;

    /**
     * title, label, note, weight and count have no SerializedName, so Gson uses their Java names.
     * Neither toJson nor getPurchaseBody emits them.
     */
    public String title;
    public String label;
    public String note;

    @SerializedName("isbn")
    public String isbn;

    @SerializedName("type")
    public int type;

    @SerializedName("duration")
    public String duration;

    @SerializedName("brand_id")
    public int brandId;

    @SerializedName("back_count")
    public int backCount;

    public float weight;
    public int count;

    /**
     * Any type outside 0 to 2 falls back to "lane"; for example, type 7 yields "lane".
     */
    public String getTypeName() {
        switch (type) {
            case TYPE_LANE:         return "lane";
            case TYPE_SUBSCRIPTION: return "subscription";
            case TYPE_MEMBERSHIP:   return "membership";
            default:                return "lane";
        }
    }

    /**
     * A lane order returns the bare isbn, not JSON. The other two types fill a JSON template by
     * text replacement. For brandId 12, duration "1m" and backCount 3, a subscription gives
     * {"brand_id":"12", "duration": "1m", "back_count":3}, with brand_id quoted as a string.
     * duration must be non-null here, because String.replace throws NullPointerException on a null
     * replacement.
     */
    public String getPurchaseBody() {
        switch (type) {
            case TYPE_LANE:
                return isbn;
            case TYPE_SUBSCRIPTION:
                return "{\"brand_id\":\"{brand_id}\", \"duration\": \"{duration}\", \"back_count\":{back_count}}"
                        .replace("{brand_id}", brandId + "")
                        .replace("{duration}", duration)
                        .replace("{back_count}", backCount + "");
            case TYPE_MEMBERSHIP:
                return "{\"brand_id\": \"{brand_id}\", \"duration\": \"{duration}\"}"
                        .replace("{brand_id}", brandId + "")
                        .replace("{duration}", duration);
        }
        // Reached only for a type outside the three cases, which yields an empty body.
        return "";
    }

    /**
     * duration, backCount and label are not set here, so they keep null or 0 until assigned.
     */
    public PurchaseOrder(String title, int type, int count, int brand_id, String isbn, float weight, String note) {
        this.title = title;
        this.type = type;
        this.count = count;
        this.brandId = brand_id;
        this.isbn = isbn;
        this.weight = weight;
        this.note = note;
    }

    /**
     * Unlike getPurchaseBody, this writes brand_id as a JSON number and always includes the int
     * type. For an unknown type, the output holds only {"type":n}.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", type);
            if (type == TYPE_LANE) {
                jo.put("isbn", isbn);
            } else if (type == TYPE_SUBSCRIPTION) {
                jo.put("brand_id", brandId);
                jo.put("duration", duration);
                jo.put("back_count", backCount);
            } else if (type == TYPE_MEMBERSHIP) {
                jo.put("brand_id", brandId);
                jo.put("duration", duration);
            }
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
