/*
 * Wraps the app's local ORMLite database in a lazily built singleton that reads and writes lanes,
 * purchased lanes, subscriptions, memberships, collections and their entries, bookmarks and sync
 * action records. Most methods fetch a DAO or the connection source from one shared DatabaseHelper
 * and run a single query, update, delete or table clear. On SQLException they print the stack
 * trace and fall back to an empty list, null or no change, so callers cannot tell a failure from
 * an empty result. The Async variants run the same synchronous methods on an AsyncTask worker; the
 * read variants pass the list to a Volley Response.Listener on the main thread. syncCollections
 * rewrites the local collection table from ApiClient results, and checkBrandPermission merges the
 * two active-period lookups into one code.
 */
package com.ixvavel.gapp.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Collection2;
import com.ixvavel.gapp.model.CollectionLane;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.Membership;
import com.ixvavel.gapp.model.PurchasedLane;
import com.ixvavel.gapp.model.Subscription;
import com.ixvavel.gapp.model.action.SyncActionRecord;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.services.SyncService;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.LogUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import common.checks.Checks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is shared by the whole process and is reached only through getInstance, because the
 * constructor is private.
 */
public class DatabaseManager {

    private static final String tag = LogUtil.tag(DatabaseManager.class);

    /**
     * Stays null until the first getInstance call, then is kept for the life of the process.
     */
    private static DatabaseManager instance;

    /**
     * Null until getHelper first runs, and null again after releaseHelper, which makes the next
     * getHelper acquire a new one.
     */
    private DatabaseHelper helper;
    private Context context;

    /**
     * Synchronized so that two threads making the first call still build one instance. The context
     * is read from RequestManager at that moment, so RequestManager must already hold its context
     * before anything here is used.
     */
    public static synchronized DatabaseManager getInstance() {
        if (null == instance) {
            instance = new DatabaseManager(RequestManager.getInstance().getContext());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Acquires the helper from OpenHelperManager only on first use and then reuses it. Every data
     * method goes through here, so releaseHelper followed by any data call acquires it again.
     */
    private DatabaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return helper;
    }

    /**
     * Passing false to orderBy sorts by timestamp descending, so the newest lane comes first. If
     * the query fails, the method returns an empty list instead of null.
     */
    public List<LaneInfo> listLanes() {
        List<LaneInfo> laneInfos = null;
        try {
            LogUtil.debug(tag, "list lanes from database");
            QueryBuilder<LaneInfo, Integer> queryBuilder = getHelper().getLaneDao().queryBuilder();
            queryBuilder.orderBy("timestamp", false);
            laneInfos = queryBuilder.query();
            LogUtil.debug(tag, "lanes items: " + laneInfos.size());
        } catch (SQLException e) {
            e.printStackTrace();
            laneInfos = new ArrayList<LaneInfo>();
        }
        return laneInfos;
    }

    /**
     * Returns the first row whose isbn matches, or null. It also returns null when the query
     * throws, so null means either no match or a failed lookup.
     */
    public LaneInfo findLaneByIsbn(String isbn) {
        try {
            List<LaneInfo> list = getHelper().getLaneDao().queryForEq("isbn", isbn);
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like findLaneByIsbn but matches on the url column; null covers both no match and a
     * query error.
     */
    public LaneInfo findLaneByUrl(String url) {
        try {
            List<LaneInfo> list = getHelper().getLaneDao().queryForEq("url", url);
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts the row when its id is new and updates it otherwise, so saving the
     * same lane twice leaves one row.
     */
    public void saveLane(LaneInfo laneInfo) {
        Checks.checkNotNull(laneInfo);
        LogUtil.debug(tag, "Saving laneInfo: " + laneInfo.isbn);
        try {
            getHelper().getLaneDao().createOrUpdate(laneInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one lane at a time through saveLane, so an SQL error on one lane is printed and the
     * loop still goes on to the rest.
     */
    public void saveLanes(List<LaneInfo> laneInfos) {
        for (LaneInfo laneInfo : laneInfos) {
            saveLane(laneInfo);
        }
    }

    public void deleteLane(LaneInfo laneInfo) {
        try {
            getHelper().getLaneDao().delete(laneInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the whole list with a single DAO delete call, unlike saveLanes, which handles items
     * one by one.
     */
    public void deleteLanes(List<LaneInfo> laneInfos) {
        try {
            getHelper().getLaneDao().delete(laneInfos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The update has no where clause, so it sets permission to 0 on every row of the lane table.
     */
    public void resetLanePermissions() {
        UpdateBuilder<LaneInfo, Integer> updateBuilder = getHelper().getLaneDao().updateBuilder();
        try {
            updateBuilder.updateColumnValue("permission", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows in the reverse of queryForAll order; for example, if queryForAll gives [A,
     * B, C], the result is [C, B, A]. On error it returns an empty list that is not reversed.
     */
    public List<PurchasedLane> listPurchasedLanes() {
        List<PurchasedLane> purchasedLanes = null;
        try {
            LogUtil.debug(tag, "list purchased lanes from database...");
            purchasedLanes = getHelper().getPurchaseDao().queryForAll();
            LogUtil.debug(tag, "purchased lanes items: " + purchasedLanes.size());
            // reverse it
            List<PurchasedLane> list = new ArrayList<PurchasedLane>();
            for (int i = purchasedLanes.size() - 1; i >= 0; i--) {
                list.add(purchasedLanes.get(i));
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            purchasedLanes = new ArrayList<PurchasedLane>();
        }
        return purchasedLanes;
    }

    /**
     * doInBackground runs listPurchasedLanes off the main thread, and onPostExecute passes the
     * result to the callback on the main thread. The callback gets an empty list, not null, when
     * the query fails.
     */
    public void listPurchasedLanesAsync(final Response.Listener<List<PurchasedLane>> callback) {
        new AsyncTask<Void, Void, List<PurchasedLane>>() {
            @Override
            protected List<PurchasedLane> doInBackground(Void... voids) {
                LogUtil.debug(tag, "list purchased lanes async from database...");
                List<PurchasedLane> list = listPurchasedLanes();
                LogUtil.debug(tag, "purchased lanes async items: " + list.size());
                return list;
            }

            @Override
            protected void onPostExecute(List<PurchasedLane> purchasedLanes) {
                callback.onResponse(purchasedLanes);
            }
        }.execute();
    }

    /**
     * An SQL error is only logged and printed; the caller is not told that the row was not saved.
     */
    public void savePurchasedLane(PurchasedLane purchasedLane) {
        try {
            LogUtil.debug(tag, "saving purchased lane to database PurchasedLane[" + purchasedLane.isbn + "]");
            getHelper().getPurchaseDao().createOrUpdate(purchasedLane);
            LogUtil.debug(tag, "saved PurchasedLane[" + purchasedLane.isbn + "]");
        } catch (SQLException e) {
            LogUtil.debug(tag, "Save purchased lane error, message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: there is no callback, so a caller cannot learn when the rows have been
     * written.
     */
    public void savePurchasedLanesAsync(final List<PurchasedLane> lanes) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LogUtil.debug(tag, "Saving purchased lanes async...");
                // save in reverse order
                for (int i = lanes.size() - 1; i >= 0; i--) {
                    PurchasedLane lane = lanes.get(i);
                    savePurchasedLane(lane);
                }
                LogUtil.debug(tag, "Saved purchased lanes, size: " + lanes.size());
                return null;
            }
        }.execute();
    }

    /**
     * clearTable deletes every row but keeps the table, so later saves need no schema setup.
     */
    public void clearPurchasedLanes() {
        try {
            LogUtil.debug(tag, "Clearing purchased lanes table");
            TableUtils.clearTable(getHelper().getConnectionSource(), PurchasedLane.class);
            LogUtil.debug(tag, "Cleared purchased lanes table");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscriptions live behind getSessionDao. As in listPurchasedLanes, queryForAll order is
     * reversed on success and an empty list is returned on error.
     */
    public List<Subscription> listSubscriptions() {
        List<Subscription> subscriptions = null;
        try {
            LogUtil.debug(tag, "listing subscriptions from database...");
            subscriptions = getHelper().getSessionDao().queryForAll();
            LogUtil.debug(tag, "subscription items: " + subscriptions.size());
            // reverse it
            List<Subscription> list = new ArrayList<Subscription>();
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                list.add(subscriptions.get(i));
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            subscriptions = new ArrayList<Subscription>();
        }
        return subscriptions;
    }

    /**
     * Same pattern as listPurchasedLanesAsync: the query runs on the worker thread and the
     * callback runs on the main thread with a non-null list.
     */
    public void listSubscriptionsAsync(final Response.Listener<List<Subscription>> callback) {
        AsyncTask<Void, Void, List<Subscription>> task = new AsyncTask<Void, Void, List<Subscription>>() {
            @Override
            protected List<Subscription> doInBackground(Void... voids) {
                LogUtil.debug(tag, "list subscriptions async from database...");
                List<Subscription> list = listSubscriptions();
                LogUtil.debug(tag, "Subscriptions async items: " + list.size());
                return list;
            }

            @Override
            protected void onPostExecute(List<Subscription> subscriptions) {
                callback.onResponse(subscriptions);
            }
        };
        task.execute();
    }

    public void saveSubscription(Subscription subscription) {
        try {
            LogUtil.debug(tag, "Saving subscription to database, Subscription[" + subscription.brandId + "]");
            getHelper().getSessionDao().createOrUpdate(subscription);
            LogUtil.debug(tag, "Saved Subscription[" + subscription.brandId + "]");
        } catch (SQLException e) {
            LogUtil.error(tag, "Save subscription error, message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes in reverse order, like savePurchasedLanesAsync, so that listSubscriptions' reversal
     * lines up. It calls through getInstance, which returns this same singleton.
     */
    public void saveSubscriptionsAsync(final List<Subscription> subscriptions) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LogUtil.debug(tag, "Saving subscription to database async...");
                for (int i = subscriptions.size() - 1; i >= 0; i--) {
                    Subscription subscription = subscriptions.get(i);
                    DatabaseManager.getInstance().saveSubscription(subscription);
                }
                LogUtil.debug(tag, "Saved subscription, size: " + subscriptions.size());
                return null;
            }
        }.execute();
    }

    public PurchasedLane getPurchasedLane(String isbn) {
        return null;
    }

    /**
     * Finds an active subscription for the brandId, i.e. one whose
     * time range contains the current time.
     *
     * @param brandId brand id
     * @return active subscription if any, otherwise null
     */
    public Subscription findActiveSubscription(int brandId) {
        try {
            QueryBuilder<Subscription, Integer> q = getHelper().getSessionDao().queryBuilder();
            String now = AppUtils.getUtcTimestamp();
            // Both bounds are inclusive, so a subscription whose start_time or end_time equals the
            // current timestamp string from getUtcTimestamp still counts as active.
            q.where().eq("brand_id", brandId).and().le("start_time", now).and().ge("end_time", now);
            List<Subscription> subscriptions = q.query();
            // No orderBy is set, so when several subscriptions are active, which one comes back
            // first depends on the database.
            if (subscriptions.size() > 0) {
                return subscriptions.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every subscription row and keeps the table.
     */
    public void clearSubscriptions() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Subscription.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Memberships are read through getAccountDao and returned in reverse queryForAll order; an
     * empty list comes back on error.
     */
    public List<Membership> listMemberships() {
        List<Membership> memberships = null;
        try {
            memberships = getHelper().getAccountDao().queryForAll();
            // reverse it
            List<Membership> list = new ArrayList<Membership>();
            for (int i = memberships.size() - 1; i >= 0; i--) {
                list.add(memberships.get(i));
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            memberships = new ArrayList<Membership>();
        }
        return memberships;
    }

    /**
     * Same pattern as the other list-async methods: the query runs off the main thread and the
     * callback runs on the main thread.
     */
    public void listMembershipsAsync(final Response.Listener<List<Membership>> callback) {
        AsyncTask<Void, Void, List<Membership>> task = new AsyncTask<Void, Void, List<Membership>>() {
            @Override
            protected List<Membership> doInBackground(Void... voids) {
                LogUtil.debug(tag, "Listing memberships async...");
                List<Membership> list = listMemberships();
                LogUtil.debug(tag, "Membership listed, size: " + list.size());
                return list;
            }

            @Override
            protected void onPostExecute(List<Membership> memberships) {
                callback.onResponse(memberships);
            }
        };
        task.execute();
    }

    public void saveMembership(Membership membership) {
        try {
            LogUtil.debug(tag, "Saving membership[" + membership.brandId + "] to database");
            getHelper().getAccountDao().createOrUpdate(membership);
            LogUtil.debug(tag, "Saved membership[" + membership.brandId + "]");
        } catch (SQLException e) {
            LogUtil.error(tag, "Save membership error, message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes from the last element to the first, to pair with the reversal in listMemberships.
     */
    public void saveMembershipsAsync(final List<Membership> memberships) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LogUtil.debug(tag, "Saving memberships to database async...");
                for (int i = memberships.size() - 1; i >= 0; i--) {
                    Membership membership = memberships.get(i);
                    saveMembership(membership);
                }
                LogUtil.debug(tag, "Saved memberships async, size: " + memberships.size());
                return null;
            }
        }.execute();
    }

    /**
     * Finds an active membership for the brandId, i.e. one whose
     * time range contains the current time.
     *
     * @param brandId brand id
     * @return active membership if any, otherwise null
     */
    public Membership findActiveMembership(int brandId) {
        try {
            QueryBuilder<Membership, Integer> q = getHelper().getAccountDao().queryBuilder();
            String now = AppUtils.getUtcTimestamp();
            // Uses the same inclusive start_time and end_time bounds as findActiveSubscription,
            // but queries the membership rows from getAccountDao.
            q.where().eq("brand_id", brandId).and().le("start_time", now).and().ge("end_time", now);
            List<Membership> subscriptions = q.query();
            if (subscriptions.size() > 0) {
                return subscriptions.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every membership row and keeps the table.
     */
    public void clearMemberships() {
        try {
            LogUtil.debug(tag, "Clearing membership table...");
            TableUtils.clearTable(getHelper().getConnectionSource(), Membership.class);
            LogUtil.debug(tag, "Membership table cleared");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO comes from getSubscriptionDao, which holds the collection table. A null
     * collection is rejected up front.
     */
    public void saveCollection(Collection2 collection) {
        Checks.checkNotNull(collection);
        try {
            Dao<Collection2, Integer> dao = getHelper().getSubscriptionDao();
            dao.createOrUpdate(collection);
            LogUtil.debug(tag, "Saved collection: " + collection);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each collection goes through saveCollection, so one failed save does not stop the rest of
     * the list.
     */
    public void saveCollections(List<Collection2> collections) {
        Checks.checkNotNull(collections);
        for (Collection2 col : collections) {
            saveCollection(col);
        }
    }

    /**
     * Deletes every collection row; syncCollections calls this right before it writes the server's
     * list.
     */
    public void clearCollections() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Collection2.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the subscription and membership lists, this returns queryForAll order without
     * reversing it.
     */
    public List<Collection2> listCollections() {
        try {
            Dao<Collection2, Integer> dao = getHelper().getSubscriptionDao();
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<Collection2>();
        }
    }

    /**
     * Replaces the local collections with the server's; if the server has none,
     * a home collection is created there and stored locally.
     */
    public void syncCollections(final SyncService.SyncCallback syncCallback) {
        // The request is asynchronous; every step that touches the local table runs inside the
        // Volley listeners once the server has answered.
        ApiClient.getInstance().listCollections(new Response.Listener<List<Collection2>>() {
            @Override
            public void onResponse(List<Collection2> response) {
                LogUtil.debug(tag, "collections found: " + response.size());
                // The local table is cleared and refilled only when the server returns at least
                // one collection, so the server's list fully replaces the local one.
                if (response.size() > 0) {
                    DatabaseManager.getInstance().clearCollections();
                    DatabaseManager.getInstance().saveCollections(response);
                    if (syncCallback != null) {
                        syncCallback.onDone();
                    }
                } else {
                    // When the server has no collections, one named "HOME_COLLECTION" is created
                    // remotely, and the local table is reset to just that returned collection.
                    ApiClient.getInstance().createCollection("HOME_COLLECTION", new Response.Listener<Collection2>() {
                        @Override
                        public void onResponse(Collection2 response) {
                            DatabaseManager.getInstance().clearCollections();
                            DatabaseManager.getInstance().saveCollection(response);
                            if (syncCallback != null) {
                                syncCallback.onDone();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On this path onDone is not called and the local table is not
                            // touched.
                            LogUtil.debug(tag, "Can't create collection, error: " + error);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed list request leaves local collections as they were and does not call
                // onDone.
                LogUtil.debug(tag, "Something went wrong, maybe network not connect. Anyway, don't care.");
            }
        });
    }

    /**
     * Collection entries are stored through getMembershipDao, and createOrUpdate gives
     * insert-or-update behaviour.
     */
    public void saveCollectionEntry(CollectionLane entry) {
        try {
            getHelper().getMembershipDao().createOrUpdate(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the entries whose collectionId column equals the argument, with no ordering,
     * and returns an empty list if the query fails.
     */
    public List<CollectionLane> listCollectionEntries(int collectionId) {
        try {
            QueryBuilder<CollectionLane, Integer> queryBuilder = getHelper().getMembershipDao().queryBuilder();
            queryBuilder.where().eq("collectionId", collectionId);
            PreparedQuery<CollectionLane> preparedQuery = queryBuilder.prepare();
            return getHelper().getMembershipDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<CollectionLane>();
    }

    public void saveBookmark(Bookmark bookmark) {
        try {
            // The returned status tells whether the row was inserted or updated, and it is only
            // logged.
            Dao.CreateOrUpdateStatus status = getHelper().getBrandDao().createOrUpdate(bookmark);
            LogUtil.debug(tag, "saveBookmark " + status.isCreated() + "-" + status.isUpdated());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each bookmark on its own through saveBookmark, so an error on one bookmark does not
     * stop the others.
     */
    public void saveBookmarks(List<Bookmark> bookmarks) {
        Checks.checkNotNull(bookmarks);
        for (Bookmark bookmark : bookmarks) {
            saveBookmark(bookmark);
        }
    }

    /**
     * A null id is rejected before the lookup.
     */
    public Bookmark findBookmarkById(String id) {
        Checks.checkNotNull(id);
        try {
            // Looks up the row by primary key; the result is null when no row exists or when the
            // query fails.
            return getHelper().getBrandDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteBookmark(Bookmark bookmark) {
        try {
            DeleteBuilder<Bookmark, String> deleteBuilder = getHelper().getBrandDao().deleteBuilder();
            // The row to delete is matched on the value computed by bookmark.computeId(), so the
            // bookmark's fields must produce the same id they had when it was stored.
            deleteBuilder.where().eq("id", bookmark.computeId());
            PreparedDelete<Bookmark> preparedDelete = deleteBuilder.prepare();
            getHelper().getBrandDao().delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Bookmark> listBookmarks(String userid, String isbn) {
        QueryBuilder<Bookmark, String> queryBuilder = null;
        try {
            queryBuilder = getHelper().getBrandDao().queryBuilder();
            queryBuilder.where().eq("userid", userid).and().eq("isbn", isbn);
            // The two orderBy calls sort ascending by section first, then by position within each
            // section.
            queryBuilder.orderBy("section", true);
            queryBuilder.orderBy("position", true);
            PreparedQuery<Bookmark> preparedQuery = queryBuilder.prepare();
            return getHelper().getBrandDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Filters on userid, isbn and section together and sets no order, so the rows come back in
     * whatever order the database returns them.
     */
    public List<Bookmark> listBookmarksBySection(String userid, String isbn, String section) {
        QueryBuilder<Bookmark, String> queryBuilder = null;
        try {
            queryBuilder = getHelper().getBrandDao().queryBuilder();
            queryBuilder.where().eq("userid", userid).and().eq("isbn", isbn).and().eq("section", section);
            PreparedQuery<Bookmark> preparedQuery = queryBuilder.prepare();
            return getHelper().getBrandDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Removes every bookmark for that user and isbn in one prepared delete.
     */
    public void deleteBookmarks(String userid, String isbn) {
        try {
            DeleteBuilder<Bookmark, String> deleteBuilder = getHelper().getBrandDao().deleteBuilder();
            deleteBuilder.where().eq("userid", userid).and().eq("isbn", isbn);
            PreparedDelete<Bookmark> preparedDelete = deleteBuilder.prepare();
            getHelper().getBrandDao().delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every bookmark row for all users and keeps the table.
     */
    public void clearBookmarks() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), Bookmark.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync action records are stored through getBrandItemDao, and createOrUpdate gives
     * insert-or-update behaviour.
     */
    public void saveEntry(SyncActionRecord actionRecord) {
        try {
            getHelper().getBrandItemDao().createOrUpdate(actionRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves record by record, so an error on one record does not stop the rest of the list.
     */
    public void saveEntries(List<SyncActionRecord> actionRecords) {
        for (SyncActionRecord record : actionRecords) {
            saveEntry(record);
        }
    }

    /**
     * Returns every stored action record, or an empty list if the query fails.
     */
    public List<SyncActionRecord> listEntries() {
        try {
            return getHelper().getBrandItemDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Deletes the given records in one DAO call.
     */
    public void deleteEntries(List<SyncActionRecord> actionRecords) {
        try {
            getHelper().getBrandItemDao().delete(actionRecords);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every sync action record and keeps the table.
     */
    public void clearEntries() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), SyncActionRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getStatusCode(String s) {
        return 0;
    }

    /**
     * Returns a bit set of the brand's permissions: 1 for an active
     * subscription, 2 for an active membership.
     */
    public int checkBrandPermission(int brandId) {
        // Runs both lookups every time, even after the first one matches. For example:
        // subscription only gives 1, membership only gives 2, both give 3 and neither gives 0.
        LogUtil.debug(tag, "Check brand permission from database...");
        Subscription subscription = findActiveSubscription(brandId);
        Membership membership = findActiveMembership(brandId);
        int code = 0;
        if (subscription != null) {
            code += 1;
        }
        if (membership != null) {
            code += 2;
        }
        return code;
    }

    /**
     * Does nothing if no helper was ever acquired. Otherwise it releases the helper through
     * OpenHelperManager and clears the field, so the next data call acquires a fresh one.
     */
    public void releaseHelper() {
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
