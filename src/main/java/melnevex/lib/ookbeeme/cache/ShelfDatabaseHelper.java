/*
 * Opens an SQLite database through ORMLite with three tables: library issues, custom shelf entries
 * and the download queue. The tables are created when the database is first opened. When an older
 * stored version is found, all three tables are dropped and rebuilt, so their rows are lost.
 * Callers get their DAOs from getters that create each DAO once and keep it in a field.
 */
package melnevex.lib.ookbeeme.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

/**
 * This is helper class for manage sqlite database
 *
 */


public class ShelfDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on databases stored with a lower number, which
     * empties all three tables.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Each DAO field stays null until its getter first succeeds; if getDao throws, it stays null
     * and the next call tries again.
     */
    private Dao<LibraryIssueInfo, String> libraryIssueDao = null;
    private Dao<CustomShelfInfo,String> customShelfDao = null;
    private Dao<DownloadQueueCacheInfo, String> downloadQueueDao = null;

    /**
     * The given name is used as the database file name; ShelfManager passes the user id, so each
     * user id gets its own file.
     */
    public ShelfDatabaseHelper(Context context, String mDatabaseName) {
        super(context, mDatabaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are created in order, so if one fails the ones after it are not created. An
        // android SQLException is rethrown and aborts the open, while a java.sql.SQLException is
        // only printed and the open goes on.
        try {
            TableUtils.createTable(connectionSource, LibraryIssueInfo.class);
            TableUtils.createTable(connectionSource, CustomShelfInfo.class);
            TableUtils.createTable(connectionSource, DownloadQueueCacheInfo.class);
        } catch (SQLException e) {
            Log.e(ShelfDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(ShelfDatabaseHelper.class.getName(), "onUpgrade");
        try {
            // The third argument asks ORMLite to ignore errors, such as a table that does not
            // exist, and to carry on.
            TableUtils.dropTable(connectionSource, LibraryIssueInfo.class, true);
            TableUtils.dropTable(connectionSource, CustomShelfInfo.class, true);
            TableUtils.dropTable(connectionSource, DownloadQueueCacheInfo.class, true);
        } catch (java.sql.SQLException e) {
            Log.e(ShelfDatabaseHelper.class.getName(), "Can't drop databases", e);
            e.printStackTrace();
        }
        // The tables are rebuilt even if a drop failed and was only logged.
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * Returns the Database Access Object (DAO) for library issues, created on first use
     */
    public Dao<LibraryIssueInfo, String> getLibraryIssueDao() {
        if (libraryIssueDao == null) {
            try {
                libraryIssueDao = getDao(LibraryIssueInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return libraryIssueDao;
    }
    /**
     * Same lazy pattern as getLibraryIssueDao; returns null when the DAO could not be created.
     */
    public Dao<CustomShelfInfo, String> getCustomShelfDao() {
        if (customShelfDao == null) {
            try {
                customShelfDao = getDao(CustomShelfInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return customShelfDao;
    }
    /**
     * Same lazy pattern; returns null when the DAO could not be created.
     */
    public Dao<DownloadQueueCacheInfo, String> getDownloadQueueDao() {
        if (downloadQueueDao == null) {
            try {
                downloadQueueDao = getDao(DownloadQueueCacheInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return downloadQueueDao;
    }
}
