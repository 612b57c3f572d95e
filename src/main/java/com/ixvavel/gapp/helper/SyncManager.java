/*
 * Queues sync actions in the local database and later uploads every queued action in one request.
 * enqueueActions wraps each action in a SyncActionRecord and saves them together. syncActions
 * reads all stored records, turns them back into actions and sends them through ApiClient. Records
 * are removed only when the request succeeds, so a failed upload leaves them queued for the next
 * syncActions call.
 */
package com.ixvavel.gapp.helper;

import common.checks.Checks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.model.action.SyncActionRecord;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {

    private static final String LOG_TAG = LogUtil.tag(SyncManager.class);

    public static void enqueueActions(List<SyncAction> actions) {
        Checks.checkNotNull(actions);

        // An empty list writes nothing to the database.
        if (actions.size() > 0) {
            List<SyncActionRecord> entries = new ArrayList<>();
            for (SyncAction action: actions) {
                SyncActionRecord entry = new SyncActionRecord(action);
                entries.add(entry);
            }
            DatabaseManager.getInstance().saveEntries(entries);
        }
    }

    public static void syncActions() {
        List<SyncActionRecord> entries = DatabaseManager.getInstance().listEntries();

        // With no stored records, no request is sent.
        if (entries != null && entries.size() > 0) {
            List<SyncAction> actions = new ArrayList<>();
            for (SyncActionRecord entry: entries) {
                actions.add(entry.toAction());
            }

            ApiClient.getInstance().syncActivities(actions, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.debug(LOG_TAG, "Sync action success");
                    // Deletes only the entries sent; any entry enqueued after listEntries ran
                    // above stays for the next sync.
                    DatabaseManager.getInstance().deleteEntries(entries);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Nothing is deleted here; the records stay stored and go out again with the
                    // next syncActions.
                    LogUtil.error(LOG_TAG, "Sync actions error, add to queue to sync later", volleyError);
                }
            });
        }
    }
}
