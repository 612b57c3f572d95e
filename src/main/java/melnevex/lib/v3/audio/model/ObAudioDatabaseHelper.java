/*
 * Opens the audio SQLite database through ORMLite, creating the bookmark, last-seen, user-data and
 * chapter tables and migrating them by version. DAOs are created in onCreate or lazily on the
 * first get, then cached in fields, so the model classes share one DAO per table through this
 * helper. Errors are logged, not rethrown.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ObAudioDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes the platform call onUpgrade, where each step is keyed on the old
     * version.
     */
    private static final int DB_VERSION = 10;

    private Dao<ObAudioUserData, Integer> mUserDataDao;

    private Dao<ObAudioLastseen, Integer> mLastseenDao;

    private Dao<ObAudioBookmark, Integer> mBookmarkDao;

    private Dao<ObAudioChapterData, Integer> mChapterDataDao;

    public ObAudioDatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    public ObAudioDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DB_VERSION);
    }


    /**
     * Runs for a new database file and is also reached from onUpgrade. createTable throws when a
     * table already exists, and the catch then skips the remaining creates.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            mBookmarkDao = DaoManager.createDao(connectionSource,
                    ObAudioBookmark.class);
            mLastseenDao = DaoManager.createDao(connectionSource,
                    ObAudioLastseen.class);
            mUserDataDao = DaoManager.createDao(connectionSource,
                    ObAudioUserData.class);
            mChapterDataDao = DaoManager.createDao(connectionSource, ObAudioChapterData.class);
            
            TableUtils.createTable(connectionSource, ObAudioBookmark.class);
            TableUtils.createTable(connectionSource, ObAudioLastseen.class);
            TableUtils.createTable(connectionSource, ObAudioUserData.class);
            TableUtils.createTable(connectionSource, ObAudioChapterData.class);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
        	// Versions below 6 drop all four tables. The ALTER below then fails on the missing
        	// chapter table, the SQLException skips the remaining steps, and onCreate rebuilds
        	// every table with the current columns.
        	if(oldVersion < 6){
        		TableUtils.dropTable(connectionSource, ObAudioBookmark.class, true);
                TableUtils.dropTable(connectionSource, ObAudioLastseen.class, true);
                TableUtils.dropTable(connectionSource, ObAudioUserData.class, true);
                TableUtils.dropTable(connectionSource, ObAudioChapterData.class, true);
        	}
            if(oldVersion < 7){               
                // The table name is derived from the class name, giving "obaudiochapterdata",
                // which matches its @DatabaseTable name.
                getChapterDataDao().executeRawNoArgs("ALTER TABLE '" + ObAudioChapterData.class.getSimpleName().toLowerCase() +
                        "' ADD COLUMN revision INTEGER;");
                getChapterDataDao().executeRawNoArgs("ALTER TABLE '" + ObAudioChapterData.class.getSimpleName().toLowerCase() +
                        "' ADD COLUMN old_revision INTEGER;");
            }
            if(oldVersion < 8){
            	// Each step adds only the columns introduced in that version, so a database
            	// several versions behind runs every later step in order.
            	getUserDataDao().executeRawNoArgs("ALTER TABLE 'AudioUserData' ADD COLUMN timestamp STRING;");
            	getUserDataDao().executeRawNoArgs("ALTER TABLE 'AudioUserData' ADD COLUMN must_update BOOLEAN;");  
            }
            if(oldVersion < 9){
            	getUserDataDao().executeRawNoArgs("ALTER TABLE 'AudioUserData' ADD COLUMN recentReadDate STRING;");
            	
            }
            if(oldVersion < 10){
                getUserDataDao().executeRawNoArgs("ALTER TABLE 'AudioUserData' ADD COLUMN permissionLevel INTEGER;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The single-argument onCreate from OrmLiteSqliteOpenHelper forwards to the two-argument
        // onCreate above, passing this helper's connection source.
        onCreate(database);
    }
    
    /**
     * Each getter returns the cached DAO and creates it on first use; if getDao fails, it returns
     * null.
     */
    public Dao<ObAudioBookmark, Integer> getBookmarkDao() {
        if (mBookmarkDao == null) {
            try {
                mBookmarkDao = getDao(ObAudioBookmark.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mBookmarkDao;
    }

    public Dao<ObAudioLastseen, Integer> getLastseenDao() {
        if (mLastseenDao == null) {
            try {
                mLastseenDao = getDao(ObAudioLastseen.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mLastseenDao;
    }

    public Dao<ObAudioUserData, Integer> getUserDataDao() {
        if (mUserDataDao == null) {
            try {
                mUserDataDao = getDao(ObAudioUserData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mUserDataDao;
    }

    /**
     * Returned as a raw Dao, so callers cast query results to ObAudioChapterData.
     */
    public Dao getChapterDataDao() {
        if (mChapterDataDao == null) {
            try {
                mChapterDataDao = getDao(ObAudioChapterData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mChapterDataDao;
    }

}
