/*
 * Stores one ORMLite row per listening position in the AudioLastseen table and gives static
 * lookups plus instance save and delete. Every method gets its DAO the same way:
 * `ObAudioDatabaseManager.getInstance(context).getHelper().getLastseenDao()`, so all of them share
 * the manager's current helper. Errors are never thrown to the caller. Lookups return null or an
 * empty list, and `save` and `delete` return false. `find` also removes extra rows for the same
 * key, keeping only one.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Columns are named after the Java fields, so the two name constants above equal the field names
 * `audiobook_id` and `user_id` used in the query filters.
 */
@DatabaseTable(tableName = "AudioLastseen")
public class ObAudioLastseen {
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";
    public static final String USER_ID_FIELD_NAME = "user_id";
    /**
     * The id is generated by the database, but `allowGeneratedIdInsert` also lets a row be written
     * with an id set through `setId`.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    @DatabaseField(canBeNull = false)
    private int audiobook_id;
    @DatabaseField(canBeNull = false)
    private int chapter = 0;
    @DatabaseField(canBeNull = false)
    private long time = 0;
    @DatabaseField(canBeNull = false)
    private int user_id = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAudiobookId() {
        return audiobook_id;
    }

    public void setAudiobookId(final int audiobookId) {
        this.audiobook_id = audiobookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(final int chapter) {
        this.chapter = chapter;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(final int userId) {
        this.user_id = userId;
    }

    /**
     * Returns null both when no row has this id and when the query throws; the SQLException is
     * only printed.
     */
    public static ObAudioLastseen findById(final int id, final Context context) {
        ObAudioLastseen obAudioLastseen = null;

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            obAudioLastseen = lastseenDatabaseHelper.getLastseenDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return obAudioLastseen;
    }

    /**
     * Returns the last of the matching rows after deleting the others, or null when nothing
     * matches or the query throws.
     */
    public static ObAudioLastseen find(int userDataId, int chapter, Context context){
        ObAudioLastseen obAudioLastseen = null;

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            // The second argument is compared with the `audiobook_id` column; the `chapter` column
            // takes no part in the filter.
            List<ObAudioLastseen> tmpLastseen = lastseenDatabaseHelper.getLastseenDao().queryBuilder().where().eq(USER_ID_FIELD_NAME, userDataId).and().eq(AUDIO_ID_FIELD_NAME, chapter).query();
            Log.d("Audio.Lastseen", "find lastseens "+tmpLastseen.size());
            // duplicates are deleted until a single entry is left
            while(tmpLastseen.size()>=1){
                // Example: rows A, B and C match; A and B are deleted from the table and C is
                // returned. With one match nothing is deleted, and with none the loop never runs
                // and null is returned.
                obAudioLastseen = tmpLastseen.get(0);
                Log.d("Audio.Lastseen", "find lastseen "+obAudioLastseen.getAudiobookId());
                if(tmpLastseen.size()==1)
                    break;
                // `delete` catches its own errors, so a failed delete still drops the entry from
                // the list and the loop goes on.
                obAudioLastseen.delete(context);
                tmpLastseen.remove(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return obAudioLastseen;
    }

    /**
     * Each `findAll` starts from an empty list, so a failed query returns that list instead of
     * null; any Exception is caught here, not only SQLException.
     */
    public static List<ObAudioLastseen> findAll(final Context context) {
        List<ObAudioLastseen> lastseens = new ArrayList<ObAudioLastseen>();

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            lastseens = lastseenDatabaseHelper.getLastseenDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastseens;
    }

    public static List<ObAudioLastseen> findAll(final int userDataId, final Context context) {
        List<ObAudioLastseen> lastseens = new ArrayList<ObAudioLastseen>();

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            lastseens = lastseenDatabaseHelper.getLastseenDao().queryBuilder().where().eq(USER_ID_FIELD_NAME, userDataId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastseens;
    }

    /**
     * Map keys are column names, such as the name constants above, and a row must match every pair
     * to be returned.
     */
    public static List<ObAudioLastseen> findAll(final Map<String, Object> fieldValues, final Context context) {
        List<ObAudioLastseen> lastseens = new ArrayList<ObAudioLastseen>();

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            lastseens = lastseenDatabaseHelper.getLastseenDao().queryForFieldValues(fieldValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastseens;
    }

    /**
     * True only means the DAO call did not throw; it does not say whether any row was actually
     * removed.
     */
    public boolean delete(final Context context) {
        final ObAudioDatabaseHelper delLastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        boolean deleted = false;
        try {
            delLastseenDatabaseHelper.getLastseenDao().delete(this);
            deleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * `createOrUpdate` inserts or updates according to the id; true means no exception was raised,
     * not that a row changed.
     */
    public boolean save(final Context context) {

        final ObAudioDatabaseHelper lastseenDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        boolean saved = false;
        try {
            lastseenDatabaseHelper.getLastseenDao().createOrUpdate(this);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }
}
