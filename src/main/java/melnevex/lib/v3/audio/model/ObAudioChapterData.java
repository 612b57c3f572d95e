/*
 * Stores per-chapter download records for an audiobook in the obaudiochapterdata table: source
 * URL, encrypted content key, title, duration, size, local file path, download flag, last position
 * and content revisions. Rows are built or refreshed from server file and chapter info, or from an
 * ObAudioChapter. Each builder derives the local path from the URL's last segment under the book's
 * audio directory and encrypts the key with AppUtils before storing it. toObAudioChapter reverses
 * the key encryption for playback. Static finders and save/delete use the shared
 * ObAudioDatabaseManager helper and return null, an empty list or false on database errors.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;
import melnevex.lib.v3.audio.ObAudioChapter;

@DatabaseTable(tableName="obaudiochapterdata")
public class ObAudioChapterData {
    
    /**
     * Column names used in the queries below. ORMLite names columns after the fields by default,
     * so these strings must match the field names.
     */
    public static final String DOWNLOADED_FIELD_NAME = "downloaded";
    public static final String CHAPTER_FIELD_NAME = "chapter";
    public static final String PATH_FIELD_NAME = "path";
    public static final String USERDATA_ID_FIELD_NAME = "userdata_id";

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    
    @DatabaseField(canBeNull = false)
    private int userdata_id;
    
    @DatabaseField(canBeNull = false)
    private int chapter;
    
    @DatabaseField(canBeNull = false)
    private String url;

    /**
     * Set at construction by comparing the file on disk with fileSize; after that it changes only
     * through setDownloaded.
     */
    @DatabaseField(canBeNull = false)
    private boolean downloaded = false;

    /**
     * Holds the AppUtils-encrypted UTF-8 bytes of the content key. When encryption fails it is an
     * empty array, which still satisfies the non-null column.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] encryptedKey;

    @DatabaseField(canBeNull = false)
    private String title;

    @DatabaseField(canBeNull = false)
    private long duration;

    @DatabaseField(canBeNull = false)
    private long fileSize;

    /**
     * Every constructor sets this to 0, and updateToNewRevision(Context) resets it to 0 on rows
     * that share this row's file.
     */
    @DatabaseField(canBeNull = false)
    private long lastseen;

    @DatabaseField(canBeNull = false)
    private String path;

    /**
     * revision is the content revision last received; updateToNewRevision copies it into
     * old_revision.
     */
    @DatabaseField(canBeNull = false)
    private int revision = 0;

    @DatabaseField(canBeNull = false)
    private int old_revision = 0;
    
    /**
     * No-argument constructor that ORMLite uses for rows read from the table.
     */
    public ObAudioChapterData(){};
    
    /**
     * userdata must already have an id, because it becomes userdata_id. A null key throws inside
     * the try and leaves an empty encrypted key.
     */
    public ObAudioChapterData(ObAudioUserData userdata, AudioFileInfo fileinfo, AudioChapterInfo chapterinfo){

        this.userdata_id = userdata.getId();
        this.chapter = chapterinfo.getNumber();
        this.url = fileinfo.getFileUrl();
        this.title = chapterinfo.getTitle();
        this.duration = chapterinfo.getDuration();
        this.fileSize = chapterinfo.getFileSize();
        this.lastseen = 0;
        this.revision = fileinfo.getContentRevision();

        String key = fileinfo.getKey();
        byte [] encrypted = new byte[0];
		try {
			encrypted = AppUtils.encrypt(key.getBytes("UTF-8"), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

        this.encryptedKey = encrypted;

        String url = this.url;
        String plain_file_name = url.split("/")[url.split("/").length-1].split("\\?")[0];
        this.path = getPath(""+userdata.getAudiobookId(), plain_file_name);

        // File.length() is 0 for a missing file. The chapter therefore counts as downloaded only
        // when the file holds at least fileSize bytes, or when fileSize is 0. For example, 999
        // bytes on disk against a fileSize of 1000 gives false.
        this.downloaded = new File(this.path).length() >= this.fileSize;

    }

    /**
     * Same derivation as the constructor above, but taken from an ObAudioChapter; revision stays
     * at its default of 0.
     */
    public ObAudioChapterData(ObAudioUserData userdata, ObAudioChapter ch){

        this.chapter = ch.getNumber();
        this.url = ch.getFileUrl();
        this.userdata_id = userdata.getId();
        this.title = ch.getTitle();
        this.duration = ch.getDuration();
        this.fileSize = ch.getFileSize();
        this.lastseen = 0;

        String key = ch.getKey();
        byte [] encrypted = new byte[0];
        try {
            encrypted = AppUtils.encrypt(key.getBytes("UTF-8"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.encryptedKey = encrypted;

        String url = this.url;
        String plain_file_name = url.split("/")[url.split("/").length-1].split("\\?")[0];
        this.path = getPath(""+userdata.getAudiobookId(), plain_file_name);

        this.downloaded = new File(this.path).length() >= this.fileSize;

    }
    
    /**
     * If decrypt throws, the stored bytes are used unchanged to build the key string, which is
     * decoded with the platform default charset.
     */
    public ObAudioChapter toObAudioChapter(){

    	byte [] encryptedKey = this.getEncryptedKey();
		try {
			encryptedKey = AppUtils.decrypt(encryptedKey, false);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
        ObAudioChapter oac = new ObAudioChapter(this.getChapter(), this.getUrl(), new String(encryptedKey));
        oac.setTitle(this.getTitle());
        oac.setDuration(this.getDuration());
        oac.setFileSize(this.getFileSize());
        return oac;
    }

    /**
     * Sets revision to the argument first, so old_revision ends equal to it as well, and then
     * saves. For example, an argument of 5 leaves both fields at 5.
     */
    public void updateToNewRevision(int revision, Context context) {
        this.revision = revision;
        this.old_revision = this.revision;
        this.save(context);
    }

    /**
     * Marks the current revision as seen and passes it on to every stored chapter row that points
     * at the same file. Paths are compared after removing the primary storage directory's absolute
     * path, then trimmed and matched case-insensitively. Each match gets lastseen 0 and this
     * revision, and is saved. This object is saved last, so its own fields win over the copy of
     * its row read from findAll.
     */
    public void updateToNewRevision(Context context) {
        this.old_revision = this.revision;
        String current_file_name = new File(this.path).getAbsolutePath().replace(StorageManager.getPrimaryDir().getAbsolutePath(), "");
        for(ObAudioChapterData cdata : findAll(context)){
            String file_name = new File(cdata.getPath()).getAbsolutePath().replace(StorageManager.getPrimaryDir().getAbsolutePath(), "");
            if(file_name.trim().equalsIgnoreCase(current_file_name.trim())){
                cdata.setLastseen(0);
                cdata.updateToNewRevision(this.revision, context);
            }
        }
        this.save(context);
    }

    /**
     * Refreshes the URL, revision and encrypted key from fileinfo without saving; path, title and
     * downloaded keep their old values.
     */
    public void update(AudioFileInfo fileinfo, Context context){

        this.url = fileinfo.getFileUrl();
        this.revision = fileinfo.getContentRevision();

        String key = fileinfo.getKey();
        byte [] encrypted = new byte[0];
		try {
			encrypted = AppUtils.encrypt(key.getBytes("UTF-8"), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

        this.encryptedKey = encrypted;

        String url = this.url;
        String plain_file_name = url.split("/")[url.split("/").length-1].split("\\?")[0];
        ObAudioUserData userdata = ObAudioUserData.findById(this.getUserdataId(), context);

    }
    
    /**
     * Copies display data only; nothing is stored until save is called.
     */
    public void update(AudioChapterInfo chapterinfo){
        this.title = chapterinfo.getTitle();
        this.duration = chapterinfo.getDuration();
        this.fileSize = chapterinfo.getFileSize();
    }
    
    /**
     * Like the constructors, but applied to an existing row and without saving. Path is
     * recomputed, so the userdata row for getUserdataId must be found, because its audiobook id is
     * read directly. downloaded is not recomputed.
     */
    public void update(AudioFileInfo fileinfo, AudioChapterInfo chapterinfo, Context context){

        this.url = fileinfo.getFileUrl();
        this.title = chapterinfo.getTitle();
        this.duration = chapterinfo.getDuration();
        this.fileSize = chapterinfo.getFileSize();
        this.revision = fileinfo.getContentRevision();

        String key = fileinfo.getKey();
        byte [] encrypted = new byte[0];
		try {
			encrypted = AppUtils.encrypt(key.getBytes("UTF-8"), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
        this.encryptedKey = encrypted;

        String url = this.url;
        String plain_file_name = url.split("/")[url.split("/").length-1].split("\\?")[0];
        ObAudioUserData userdata = ObAudioUserData.findById(this.getUserdataId(), context);
        this.path = getPath(""+userdata.getAudiobookId(), plain_file_name);
    }
    
    /**
     * Chapter files live in the audio directory that LibraryFiles gives for the audiobook id.
     */
    private String getPath(String audiobook_id, String file_name){
        return new File(LibraryFiles.getAudioDirectory(audiobook_id), file_name).getAbsolutePath();
    }
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    
    /**
     * @return the user data id
     */
    public int getUserdataId() {
        return userdata_id;
    }
    
    /**
     * @param userdata_id the userdata_id to set
     */
    public void setUserdataId(int userdata_id) {
        this.userdata_id = userdata_id;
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
     * @return the path
     */
    public String getPath() {
        return path;
    }
    
    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Matches the first argument against the userdata_id column and returns the first row with
     * that chapter, or null if there is none or the query fails. The cast is needed because
     * getChapterDataDao returns a raw Dao.
     */
    public static ObAudioChapterData find(int audiobook_id, int chapter, Context context){

        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        ObAudioChapterData chapterdata = null;
        try {
            chapterdata = (ObAudioChapterData) helper.getChapterDataDao().queryBuilder().where().eq(USERDATA_ID_FIELD_NAME, audiobook_id).and().eq(CHAPTER_FIELD_NAME, chapter).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterdata;

    }
    
    /**
     * Relies on the stored downloaded flag, not on the files currently on disk.
     */
    public static List<ObAudioChapterData> findDownloadedAll(int audiobook_id, Context context){

        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        List<ObAudioChapterData> chapterdata = new ArrayList<ObAudioChapterData>();
        try {
            chapterdata = helper.getChapterDataDao().queryBuilder().where().eq(USERDATA_ID_FIELD_NAME, audiobook_id).and().eq(DOWNLOADED_FIELD_NAME, true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterdata;

    }
    
    public static List<ObAudioChapterData> findAll(int audiobook_id, Context context){

        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        List<ObAudioChapterData> chapterdata = new ArrayList<ObAudioChapterData>();
        try {
            chapterdata = helper.getChapterDataDao().queryBuilder().where().eq(USERDATA_ID_FIELD_NAME, audiobook_id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterdata;

    }
    
    /**
     * Exact match on the stored path column, so file_name must be the full absolute path as it was
     * saved.
     */
    public static List<ObAudioChapterData> findAll(String file_name, Context context){

        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        List<ObAudioChapterData> chapterdata = new ArrayList<ObAudioChapterData>();
        try {
            chapterdata = helper.getChapterDataDao().queryBuilder().where().eq(PATH_FIELD_NAME, file_name).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterdata;

    }
    
    /**
     * Returns an empty list if the query throws SQLException.
     */
    public static List<ObAudioChapterData> findAll(Context context){

    	ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        List<ObAudioChapterData> list = new ArrayList<ObAudioChapterData>();
        try {
			list = helper.getChapterDataDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return list;
    }

    /**
     * True only means the delete call did not throw.
     */
    public boolean delete(Context context) {
        ObAudioDatabaseHelper helper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            helper.getChapterDataDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Unlike the other methods here, a failure returns false without logging anything.
	 */
	public boolean save(Context context) {
		ObAudioDatabaseHelper helper = ObAudioDatabaseManager
				.getInstance(context).getHelper();
		try {
            helper.getChapterDataDao().createOrUpdate(this);
        } catch (Exception e) {
            return false;
        }
		return true;

	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @return the encryptedKey
	 */
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}
	
	/**
	 * Despite its name, returns the decrypted key as text, or an empty string if decryption
	 * throws.
	 */
	public String getStringEncryptedKey(){
		String stringEncryptedKey = "";
		try {
			byte [] encrypted = AppUtils.decrypt(encryptedKey, false);
			stringEncryptedKey = new String(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEncryptedKey;
	}

	/**
	 * @param encryptedKey the encryptedKey to set
	 */
	public void setEncryptedKey(byte[] encryptedKey) {
		this.encryptedKey = encryptedKey;
	}
	
	/**
	 * Stores the encrypted UTF-8 bytes of key; if encryption throws, the previous encrypted key is
	 * kept.
	 */
	public void setEncryptedKey(String key){
		byte [] enctKey;
		try {
			enctKey = AppUtils.encrypt(key.getBytes("UTF-8"), false);
			this.encryptedKey = enctKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @return the lastseen
	 */
	public long getLastseen() {
		return lastseen;
	}

	/**
	 * @param lastseen the lastseen to set
	 */
	public void setLastseen(long lastseen) {
		this.lastseen = lastseen;
	}

	public int getOldRevision() {
		return old_revision;
	}

	/**
	 * revision itself has no setter. It changes only through the constructor taking AudioFileInfo,
	 * the update methods that take file info, and updateToNewRevision(int, Context).
	 */
	public void setOldRevision(int revision) {
		this.old_revision = revision;
	}

	public int getRevision() {
		return revision;
	}
}
