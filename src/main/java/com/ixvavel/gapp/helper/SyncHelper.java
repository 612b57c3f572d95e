/*
 * Saves and deletes LaneInfo entries in DatabaseManager and builds sync actions. recordBookmark
 * saves a new lane, stamped with the current time, when no lanes exist yet or when the first
 * listed lane has a different, non-null ISBN. removeBookmark deletes one lane. submitAnnotation
 * queues an add-to-collection action for the first stored collection through SyncManager.
 */
package com.ixvavel.gapp.helper;

import com.ixvavel.gapp.model.Collection2;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.action.AddCollectionItemAction;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.model.action.SyncActionFactory;
import com.ixvavel.gapp.storage.DatabaseManager;

import common.checks.Checks;

import java.util.Arrays;
import java.util.List;

public class SyncHelper {

    public static void removeBookmark(LaneInfo location) {
        DatabaseManager.getInstance().deleteLane(location);
    }


    public static void recordBookmark(LaneInfo location) {
        List<LaneInfo> lastLocations = DatabaseManager.getInstance().listLanes();
        if (lastLocations == null || lastLocations.isEmpty()) {	/* save first location */
            addWithTimestamp(location);
        } else {
            LaneInfo lastLocation = lastLocations.get(0);
            // A location with the same ISBN as the first listed lane, or a first lane with a null
            // ISBN, saves nothing, so calls that repeat that ISBN add no lanes.
            if (lastLocation.isbn != null && !lastLocation.isbn.equals(location.isbn)) {
                addWithTimestamp(location);
            }
        }
    }

    private static void addWithTimestamp(LaneInfo location) {
        Checks.checkNotNull(location);
        // The timestamp is set on the caller's object before saving, so the caller sees it as
        // well.
        location.timestamp = System.currentTimeMillis();
        DatabaseManager.getInstance().saveLane(location);
    }

    private static void submitAnnotation(LaneInfo lane) {

        List<Collection2> collections = DatabaseManager.getInstance().listCollections();
        // With no collections nothing is queued; otherwise only the first listed collection
        // receives the item.
        if (collections.size() > 0) {
            Collection2 collection2 = collections.get(0);

            AddCollectionItemAction action = new AddCollectionItemAction();
            SyncActionFactory.stampNow(action);
            action.setIsbn(lane.isbn);
            action.setCollectionId(collection2.getCollectionId());
            SyncManager.enqueueActions(Arrays.asList((SyncAction) action));
        }
    }
}
