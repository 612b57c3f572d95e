/*
 * Persists one SyncAction as a JSON string in the action_sync table and rebuilds it on demand. The
 * constructor serializes the action, and toAction parses it back through SyncActionFactory.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.junit.Assert;

import java.io.Serializable;

@DatabaseTable(tableName = "action_sync")
public class SyncActionRecord implements Serializable {
    /**
     * The primary key is in milliseconds, unlike the action's seconds, so two records created in
     * the same millisecond share a key.
     */
    @DatabaseField(columnName = "timestamp", id = true)
    protected long timestamp;

    @DatabaseField(columnName = "actionData")
    protected String actionData;

    /**
     * ORMLite needs this constructor to load rows; it leaves actionData null until set.
     */
    public SyncActionRecord() { }

    public SyncActionRecord(SyncAction action) {
        timestamp = System.currentTimeMillis();
        // Gson serializes by runtime class here, so subclass fields such as isbn and the action
        // name are kept for parsing later.
        actionData = new Gson().toJson(action);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public String getActionData() {
        return actionData;
    }

    /**
     * Null or empty data fails an assert with an AssertionError; an action name the factory does
     * not know yields null.
     */
    public SyncAction toAction() {
        Assert.assertNotNull(actionData);
        Assert.assertNotEquals("", actionData);
        JsonObject jsonObj = new Gson().fromJson(actionData, JsonObject.class);
        return SyncActionFactory.parse(jsonObj);
    }
}
