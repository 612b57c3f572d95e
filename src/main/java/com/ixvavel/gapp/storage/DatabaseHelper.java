/*
 * Opens the app's SQLite database through ORMLite at schema version 5. It builds the entity tables
 * when no schema exists yet and brings older schemas forward step by step on upgrade. Callers
 * reach each table through a getter that asks ORMLite for its DAO on first use and keeps it in a
 * field, so later calls reuse that object. Table creation and migration errors are logged and
 * swallowed, so a failure surfaces later as a missing table rather than as an exception here.
 */
package com.ixvavel.gapp.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Collection2;
import com.ixvavel.gapp.model.CollectionLane;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.Membership;
import com.ixvavel.gapp.model.PurchasedLane;
import com.ixvavel.gapp.model.Subscription;
import com.ixvavel.gapp.model.action.SyncActionRecord;
import com.ixvavel.gapp.util.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for ixvavel.db. It creates the tables on first run, migrates older schemas and
 * caches one DAO per table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "ixvavel.db";
    /**
     * Raising this makes Android call onUpgrade with the stored version as oldVersion, so each new
     * version needs its own case there.
     */
    private static final int DB_VERSION = 5;
    private static final String TAG = LogUtil.tag(DatabaseHelper.class);

    /**
     * Each field caches the DAO for the entity in its type parameter. The field and getter names
     * do not follow the entity names: for example, getSubscriptionDao returns the Collection2 DAO
     * and getBrandDao returns the Bookmark DAO.
     */
    private Dao<LaneInfo, Integer> laneDao = null;
    private Dao<PurchasedLane, Integer> purchaseDao = null;

    private Dao<Subscription, Integer> sessionDao = null;

    private Dao<Membership, Integer> accountDao;
    private Dao<SyncActionRecord, Integer> brandItemDao;
    private Dao<Bookmark, String> brandDao;
    private Dao<Collection2, Integer> subscriptionDao;

    private Dao<CollectionLane, Integer> membershipDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database has no schema yet. The first SQLException stops the remaining
     * creates and is only logged, so every table after the failing one is left uncreated.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            LogUtil.debug(TAG, "Database not exist, creating database...");
            TableUtils.createTable(connectionSource, LaneInfo.class);
            TableUtils.createTable(connectionSource, PurchasedLane.class);
            TableUtils.createTable(connectionSource, Subscription.class);
            TableUtils.createTable(connectionSource, Membership.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, SyncActionRecord.class);
            TableUtils.createTable(connectionSource, Collection2.class);
            TableUtils.createTable(connectionSource, CollectionLane.class);
            LogUtil.debug(TAG, "Database created");
        } catch (SQLException e) {
            LogUtil.error(TAG, "Create database error, message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtil.debug(TAG, "Upgrading database...");
        // The cases have no break, so migration starts at the stored version and falls through
        // every later step. From 1, the column add, the Subscription/Membership rebuild and the
        // four creates all run; from 2 or 3, the rebuild and the creates run; from 4, only the
        // creates run.
        switch (oldVersion) {
            case 1:
                // Raw SQL adds the column in place, so existing lane_info rows are kept and hold
                // NULL in the new column.
                database.execSQL("ALTER TABLE lane_info ADD COLUMN current_paragraph_id VARCHAR;");
            case 2:
            case 3:
                try {
                    // Dropping with ignoreErrors set to true tolerates a missing table; the
                    // rebuild discards any stored Subscription and Membership rows.
                    TableUtils.dropTable(connectionSource, Subscription.class, true);
                    TableUtils.dropTable(connectionSource, Membership.class, true);
                    TableUtils.createTable(connectionSource, Subscription.class);
                    TableUtils.createTable(connectionSource, Membership.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            case 4:
                try {
                    TableUtils.createTable(connectionSource, SyncActionRecord.class);
                    TableUtils.createTable(connectionSource, Bookmark.class);
                    TableUtils.createTable(connectionSource, Collection2.class);
                    TableUtils.createTable(connectionSource, CollectionLane.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * Fetches the DAO on the first call and caches it. If getDao throws, the error is printed and
     * null is returned, and the next call tries again; the other getters below follow the same
     * pattern.
     */
    public Dao<LaneInfo, Integer> getLaneDao() {
        if (laneDao == null) {
            try {
                laneDao = getDao(LaneInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return laneDao;
    }

    public Dao<PurchasedLane, Integer> getPurchaseDao() {
        if (purchaseDao == null) {
            try {
                purchaseDao = getDao(PurchasedLane.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return purchaseDao;
    }

    public Dao<Subscription, Integer> getSessionDao() {
        if (sessionDao == null) {
            try {
                sessionDao = getDao(Subscription.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sessionDao;
    }

    public Dao<Membership, Integer> getAccountDao() {
        if (accountDao == null) {
            try {
                accountDao = getDao(Membership.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return accountDao;
    }

    /**
     * Despite its name, this returns the SyncActionRecord DAO.
     */
    public Dao<SyncActionRecord, Integer> getBrandItemDao() {
        if (brandItemDao == null) {
            try {
                brandItemDao = getDao(SyncActionRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return brandItemDao;
    }

    public Dao<Bookmark, String> getBrandDao() {
        if (brandDao == null) {
            try {
                brandDao = getDao(Bookmark.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return brandDao;
    }

    public Dao<Collection2, Integer> getSubscriptionDao() {
        if (subscriptionDao == null) {
            try {
                subscriptionDao = getDao(Collection2.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return subscriptionDao;
    }

    public Dao<CollectionLane, Integer> getMembershipDao() {
        if (membershipDao == null) {
            try {
                membershipDao = getDao(CollectionLane.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return membershipDao;
    }

    @Override
    public void close() {
        // After the helper is closed, nulling these two fields makes getLaneDao and getPurchaseDao
        // ask ORMLite for a fresh DAO on their next call.
        super.close();
        laneDao = null;
        purchaseDao = null;
    }
}
