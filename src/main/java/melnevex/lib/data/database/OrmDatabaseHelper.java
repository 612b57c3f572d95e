/*
 * Opens an ORMLite-backed SQLite database at schema version 19 and hands out DAOs for four entity
 * classes: OrmLib, MagazineIssueInfo, UserLibraryInfo and UserMatchingLibraryInfo. On a fresh
 * install, onCreate builds every table and seeds two library rows. On an older install, onUpgrade
 * walks forward through additive ALTER TABLE and CREATE TABLE steps. Both paths reach the tables
 * through the lazily cached DAO getters at the bottom, which keep one DAO per entity for the
 * helper's lifetime.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Android compares this number with the stored version to decide whether onCreate or onUpgrade
     * runs. Raise it together with a new "oldVersion <" block in onUpgrade whenever an entity
     * gains a column.
     */
    private static final int DATABASE_VERSION = 19;

    /**
     * Each DAO field starts null and is filled on first use by its getter. A null field later on
     * means the last getDao attempt failed.
     */
    private Dao<OrmLib, Integer> libraryDao = null;
    private Dao<MagazineIssueInfo, String> magazineIssueInfoDao = null;

    private Dao<UserLibraryInfo, String> userLibraryInfoDao = null;
    private Dao<UserMatchingLibraryInfo, String> userLibraryMatchingInfoDao = null;

    public OrmDatabaseHelper(Context context, String databaseName) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        try {
            // Tables are created before any row is written, because the seed inserts below go
            // through the OrmLib DAO and need the Library table to exist.
            TableUtils.createTable(connectionSource, OrmLib.class);
            TableUtils.createTable(connectionSource, MagazineIssueInfo.class);

            TableUtils.createTable(connectionSource, UserLibraryInfo.class);

            TableUtils.createTable(connectionSource, UserMatchingLibraryInfo.class);

            // Seed one library row for magazines (0) and one for books (1)
            OrmLib lib0 = new OrmLib(0);
            OrmLib lib1 = new OrmLib(1);

            // OrmLib ids are set by hand, not generated, so these two fixed ids are the rows that
            // queryForId(0) and queryForId(1) in the manager look up.
            getLibDao().create(lib0);
            getLibDao().create(lib1);

        } catch (SQLException e) {
            // Android's unchecked SQLException aborts creation by rethrowing. The checked
            // java.sql.SQLException that ORMLite throws is only printed, so onCreate then returns
            // normally.
            Log.e(OrmDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(OrmDatabaseHelper.class.getName(), "onUpgrade");
        try {

            // The version checks are independent ifs, not else-ifs, so every step newer than the
            // stored version runs, in ascending order. For example, oldVersion 17 runs the <18
            // block (path, expired) and then the <19 block (expireDate and the five countdown
            // columns). newVersion is never consulted.
            if(oldVersion < 8){

                // executeRawNoArgs runs the SQL text as given. SQLite's ADD COLUMN leaves existing
                // rows with NULL in the new column.
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN _filesize INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN _interactivesize INTEGER;");
            }

            if(oldVersion < 9){
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN mContentRevision INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN oldContentRevision INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN isRemove BOOLEAN;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN timestamp STRING;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN mustUpdateToServer BOOLEAN;");
            }

            if(oldVersion < 10){
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' " + "ADD COLUMN mReadDirection INTEGER;");
            }

            if(oldVersion < 11){
                // Tables introduced in a later version are created here rather than altered.
                // onCreate also creates them, so fresh and upgraded installs end up with the same
                // set of tables.
                TableUtils.createTable(connectionSource, UserLibraryInfo.class);
            }
            if(oldVersion < 12){
                TableUtils.createTable(connectionSource, UserMatchingLibraryInfo.class);
            }


            if (oldVersion < 13) {
                // The target table is named in the SQL, so running it through the
                // MagazineIssueInfo DAO still alters UserLibraryInfo.
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN downloadQueueTimeStamp STRING;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN downloadQueueProgress INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN downloadQueueStatus INTEGER;");
            }

            if(oldVersion < 14){
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN idFromServer INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN itemCode STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN loanDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN dueDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN isReadNow BOOLEAN;");
            }

            if(oldVersion < 15){
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN defaultFormat STRING;");
            }

            if(oldVersion <16){
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN isSupportPdf BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN isSupportEpub BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN isSupportIxvavel BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN activeFormat INTEGER;");
            }

            if(oldVersion < 17){
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN instructor STRING;");
            }

            if(oldVersion < 18){
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN path STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN expired STRING;");
            }

            if (oldVersion < 19) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN expireDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN daysToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN hoursToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN minutesToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN secondsToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' "+ "ADD COLUMN millisecondsToExpired INTEGER;");
            }

        } catch (SQLException e) {
            // As in onCreate, only Android's SQLException stops the upgrade by rethrowing. A
            // java.sql.SQLException is printed, and the remaining steps in the try block are
            // skipped.
            Log.e(OrmDatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached DAO, creating it on the first call. If getDao fails, the field stays
     * null, this returns null, and the next call tries again.
     */
    public Dao<OrmLib, Integer> getLibDao() {
        if (null == libraryDao) {
            try {
                libraryDao =  getDao(OrmLib.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return libraryDao;
    }

    /**
     * Same lazy caching as getLibDao. Issues are keyed by their issue code string.
     */
    public Dao<MagazineIssueInfo, String> getMagazineIssueInfoDao() {
        if (magazineIssueInfoDao == null) {
            try {
                magazineIssueInfoDao = getDao(MagazineIssueInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return magazineIssueInfoDao;
    }

    /**
     * Same lazy caching as getLibDao, and used by the onUpgrade steps from version 14 onward.
     */
    public Dao<UserLibraryInfo, String> getUserLibraryInfoDao() {
        if (userLibraryInfoDao == null) {
            try {
                userLibraryInfoDao = getDao(UserLibraryInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return userLibraryInfoDao;
    }

    /**
     * Same lazy caching as getLibDao; the DAO is rebuilt on a later call if this attempt fails.
     */
    public Dao<UserMatchingLibraryInfo, String> getUserLibraryMatchingInfoDao() {
        if (userLibraryMatchingInfoDao == null) {
            try {
                userLibraryMatchingInfoDao = getDao(UserMatchingLibraryInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return userLibraryMatchingInfoDao;
    }
}
