/*
 * Synchronizes queued user actions and reading-lane data with the server through Volley callbacks.
 * syncActions sends every stored SyncActionRecord, deletes them on success and then runs
 * syncCollections, which uses stored collections or fetches them from the server, creating a
 * HOME_COLLECTION one when the server has none. syncItems then loads the items of the first
 * collection, swaps in stored lanes that share an ISBN and replaces the stored lanes. Each step
 * chains the next from its success callback, and every error listener ends the chain by calling
 * SyncCallback.onDone.
 */
package com.ixvavel.gapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.Collection2;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.model.action.SyncActionRecord;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.util.LogUtil;
import common.checks.Checks;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends Service {

    /**
     * Called when a sync chain ends, after success or a network error; callers may pass null.
     */
    public static interface SyncCallback {
        void onDone();
    }

    /**
     * Holds its own store and API client for syncPendingActions, which sends queued actions like
     * syncActions but does not go on to collections.
     */
    class SyncThread extends Thread {
        DatabaseManager store = DatabaseManager.getInstance();
        ApiClient api = ApiClient.getInstance();

        @Override
        public void run() {
            LogUtil.debug(TAG, "Running sync service");
        }

        private void syncPendingActions() {
            LogUtil.debug(TAG, "Syncing actions...");
            final List<SyncActionRecord> actions = store.listEntries();
            final List<SyncAction> seq = new ArrayList<SyncAction>();
            for (SyncActionRecord each : actions) {
                seq.add(each.toAction());
            }
            if (seq.size() > 0) {
                api.syncActivities(seq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        store.deleteEntries(actions);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.debug(TAG, "Sync actions error");
                    }
                });
            }
        }
    }

    private static final String TAG = LogUtil.tag(SyncService.class);

    private SyncThread syncThread;

    private boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (syncThread != null) {
            syncThread.interrupt();
        }
        syncThread = null;
        LogUtil.debug(TAG, "SyncService stopped");
    }

    public static void syncActions(final SyncCallback callback) {
        LogUtil.debug(TAG, "syncStuff actions...");
        final DatabaseManager store = DatabaseManager.getInstance();
        final ApiClient api = ApiClient.getInstance();
        // The queued actions sent are deleted only after the server accepts them; on error they
        // stay queued and the callback is called without syncing collections.
        final List<SyncActionRecord> actions = store.listEntries();
        final List<SyncAction> seq = new ArrayList<SyncAction>();
        for (SyncActionRecord each : actions) {
            seq.add(each.toAction());
        }
        // With nothing queued no request is sent and the chain goes straight to collections.
        if (seq.size() > 0) {
            api.syncActivities(seq, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the captured list is deleted, so records queued after listEntries stay
                    // for the next sync.
                    store.deleteEntries(actions);
                    syncCollections(callback);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.debug(TAG, "Sync actions error");
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        } else {
            syncCollections(callback);
        }
    }

    public static void syncCollections(final SyncCallback callback) {
        final DatabaseManager store = DatabaseManager.getInstance();
        final ApiClient api = ApiClient.getInstance();
        final List<Collection2> cols = store.listCollections();
        // Stored collections are used as they are; the server list is fetched only when none are
        // stored.
        if (cols.size() > 0) {
            syncItems(cols, callback);
        } else {
            api.listCollections(new Response.Listener<List<Collection2>>() {
                @Override
                public void onResponse(List<Collection2> c2) {
                    LogUtil.debug(TAG, "collections found: " + c2.size());
                    if (c2.size() > 0) {
                        // Clearing before saving makes the stored collections exactly the server
                        // list, re-read from the store for syncItems.
                        store.clearCollections();
                        store.saveCollections(c2);
                        syncItems(store.listCollections(), callback);
                    } else {
                        // create HOME first.
                        api.createCollection("HOME_COLLECTION", new Response.Listener<Collection2>() {
                            @Override
                            public void onResponse(Collection2 newcol) {
                                store.clearCollections();
                                // The new collection becomes the only stored one, so it is the one
                                // whose items syncItems fetches.
                                store.saveCollection(newcol);
                                syncItems(store.listCollections(), callback);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil.debug(TAG, "Can't create collection, error: " + error);
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // we don't care about network error here...
                    LogUtil.debug(TAG, "Something went wrong, maybe network not connect. Anyway, don't care.");
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        }
    }

    private static void syncItems(final List<Collection2> cols, final SyncCallback callback) {
        // A null list fails the check; an empty one returns without a request or a callback.
        Checks.checkNotNull(cols);
        if (cols.size() == 0)
            return;
        final Collection2 first = cols.get(0);
        // Only cols.get(0) is synced; its numeric id is turned into the string the API call takes.
        ApiClient.getInstance().listCollectionItems(first.getCollectionId() + "", new Response.Listener<List<LaneInfo>>() {
            @Override
            public void onResponse(List<LaneInfo> items) {
                // A null item list returns without calling the callback, unlike the error path; an
                // empty one replaces the stored lanes as any other.
                if (items == null)
                    return;
                // overwrite items if book existed
                final List<LaneInfo> existed = DatabaseManager.getInstance().listLanes();
                // Each server item is swapped for a stored lane with the same isbn: server [A isbn
                // 1, B isbn 2] with stored [A' isbn 1] gives [A', B], so stored lanes win over
                // server copies.
                for (int i = 0; i < items.size(); i++) {
                    items.set(i, mergeItem(items.get(i), existed));
                }
                // save
                DatabaseManager.getInstance().deleteLanes(existed);
                DatabaseManager.getInstance().saveLanes(items);
                if (callback != null) {
                    callback.onDone();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and still end the chain through the callback.
                LogUtil.error(TAG, "Error while sync collection items", error);
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Linear search by isbn where the first match wins; with no match the server item is returned
     * unchanged.
     */
    private static LaneInfo mergeItem(LaneInfo item, List<LaneInfo> items) {
        for (LaneInfo l : items) {
            if (item.isbn.equals(l.isbn)) {
                return l;
            }
        }
        return item;
    }

}
