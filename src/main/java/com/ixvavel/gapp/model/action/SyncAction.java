/*
 * Abstract base of all sync actions: an action name plus two seconds-based times serialized as
 * __ts and __ref. Subclass constructors set the action name, and SyncActionFactory later uses that
 * name to pick the subclass when parsing JSON.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class SyncAction implements Serializable {
    /**
     * SyncActionFactory.parse dispatches on these exact strings; a value outside this set parses
     * to null.
     */
    public static final String ACTION_ADD_BOOKMARK = "add_bookmark";
    public static final String ACTION_REMOVE_BOOKMARK = "remove_bookmark";
    public static final String ACTION_SAVE_RECENT_POSITION = "save_recent_position";
    public static final String ACTION_CLEAR_RECENT_POSITION = "clear_recent_position";
    public static final String ACTION_ADD_COLLECTION_ITEM = "add_collection_item";
    public static final String ACTION_REMOVE_COLLECTION_ITEM = "remove_collection_item";

    @SerializedName("action")
    protected String action;

    /**
     * Unix time in seconds at construction; for example, 1700000000123 ms becomes 1700000000.
     */
    @SerializedName("__ts")
    protected long timestamp = System.currentTimeMillis() / 1000;

    /**
     * This reads timestamp because field initializers run in declaration order; placed above
     * timestamp, it would read 0.
     */
    @SerializedName("__ref")
    protected long referenceTime = this.timestamp;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }
}
