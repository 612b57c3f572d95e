/*
 * Turns a JSON object back into the concrete SyncAction subclass named by its action field, and
 * resets an action's times to now. SyncActionRecord.toAction relies on parse to rebuild stored
 * actions.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Assert;

public class SyncActionFactory {
    /**
     * A missing action key makes get return null, so getAsString throws NullPointerException
     * before the asserts run. A blank action fails the JUnit assert with an AssertionError, and an
     * unknown action returns null.
     */
    public static SyncAction parse(JsonObject jsonObj) {
        String action = jsonObj.get("action").getAsString();
        Assert.assertNotNull("action field must be not null", action);
        Assert.assertNotEquals("action field must not empty", "", action.trim());
        if (action.equals(SyncAction.ACTION_ADD_BOOKMARK)) {
            return new Gson().fromJson(jsonObj, AddBookmarkAction.class);
        } else if (action.equals(SyncAction.ACTION_REMOVE_BOOKMARK)) {
            return new Gson().fromJson(jsonObj, RemoveBookmarkAction.class);
        } else if (action.equals(SyncAction.ACTION_SAVE_RECENT_POSITION)) {
            return new Gson().fromJson(jsonObj, SaveRecentPositionAction.class);
        } else if (action.equals(SyncAction.ACTION_CLEAR_RECENT_POSITION)) {
            return new Gson().fromJson(jsonObj, ClearRecentPositionAction.class);
        } else if (action.equals(SyncAction.ACTION_ADD_COLLECTION_ITEM)) {
            return new Gson().fromJson(jsonObj, AddCollectionItemAction.class);
        } else if (action.equals(SyncAction.ACTION_REMOVE_COLLECTION_ITEM)) {
            return new Gson().fromJson(jsonObj, RemoveCollectionItemAction.class);
        } else {
            return null;
        }
    }

    /**
     * Timestamp and referenceTime are both set in seconds, e.g. 1700000000 for both.
     */
    public static void stampNow(SyncAction action) {
        action.setTimestamp(System.currentTimeMillis() / 1000);
        action.setReferenceTime(System.currentTimeMillis() / 1000);
    }
}
