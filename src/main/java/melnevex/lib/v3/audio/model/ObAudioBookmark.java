/*
 * Persists audiobook bookmarks through ORMLite in the AudioBookmark table, each pinning a chapter
 * and a time with an optional description. The static finders and the instance save and delete all
 * get the DAO from the shared ObAudioDatabaseManager helper. On a database exception they log it
 * and return null, an empty list or false instead of throwing.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName="AudioBookmark")
public class ObAudioBookmark {
        
    @DatabaseField(canBeNull = false)
    private int audiobook_id;
    
    @DatabaseField(canBeNull = false)
    private int chapter;
    
    @DatabaseField(canBeNull = false)
    private long time;
    
    @DatabaseField
    private String description;
    
    /**
     * Generated id; allowGeneratedIdInsert lets an id set explicitly through setBookmarkId be used
     * on insert instead of a generated one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int bookmark_id;
    
    /**
     * No-argument constructor that ORMLite needs to build objects from rows read out of the table.
     */
    public ObAudioBookmark(){}
    
	public ObAudioBookmark(int audiobook_id, int chapter, long time,
			String description) {
		super();
		this.audiobook_id = audiobook_id;
		this.chapter = chapter;
		this.time = time;
		this.description = description;
	}

	/**
	 * @return the audiobook_id
	 */
	public int getAudiobookId() {
		return audiobook_id;
	}

	/**
	 * @param audiobook_id the audiobook_id to set
	 */
	public void setAudiobookUd(int audiobook_id) {
		this.audiobook_id = audiobook_id;
	}

	/**
	 * @return the chapter
	 */
	public int getChapter() {
		return chapter;
	}

	/**
	 * @param chapter the chapter to set
	 */
	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getBookmarkId(){
		return bookmark_id;
	}
	
	public void setBookmarkId(int bookmark_id){
		this.bookmark_id = bookmark_id;
	}
	
	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public static ObAudioBookmark findById(int id, Context context){
		ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
		try {
			return helper.getBookmarkDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * If the query fails, the empty list built here is returned, so callers never get null.
	 */
	public static List<ObAudioBookmark> findAll(Context context){
		ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
		List<ObAudioBookmark> lastseensList = new ArrayList<ObAudioBookmark>();
		try {
			lastseensList = helper.getBookmarkDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastseensList;
	}
	
	/**
	 * Matches rows whose column named by key holds any of the values, so key must be a real column
	 * name. The first log reads values.get(0) outside the try, so an empty values list throws
	 * instead of returning an empty list.
	 */
	public static List<ObAudioBookmark> findAll(String key, List<?> values, Context context){
		ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
		List<ObAudioBookmark> lastseensList = new ArrayList<ObAudioBookmark>();
		Log.d("Audio.Bookmark.Query", "Query : "+key+" = "+values.get(0).toString());
		try {
			lastseensList = helper.getBookmarkDao().queryBuilder().where().in(key, values).query();
			Log.d("Audio.Bookmark.Query", "Query : "+key+", Got :"+lastseensList.size());
			for(ObAudioBookmark b : lastseensList){
				Log.d("Audio.Bookmark.Query",""+b.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastseensList;
	}

    /**
     * True only means the delete call did not throw; it is also returned when no row matched this
     * bookmark.
     */
    public boolean delete(Context context) {
        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            helper.getBookmarkDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * createOrUpdate inserts when the current bookmark_id is not in the table and updates that row
	 * otherwise. A fresh bookmark still holding the default id 0 is therefore inserted.
	 */
	public boolean save(Context context) {
		ObAudioDatabaseHelper helper = ObAudioDatabaseManager
				.getInstance(context).getHelper();
		try {

            helper.getBookmarkDao().createOrUpdate(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }


		return false;
	}
    
}
