/*
 * Keeps per-user audiobook metadata as ORMLite rows in the AudioUserData table, keyed by user id
 * and audiobook id, each with its chapter rows in `ObAudioChapterData` linked through this row's
 * generated id. Rows are filled from `AudioLibraryItem` or `ObAudioBook` objects, and read back as
 * `AudioLibraryItem` lists filtered by the remove flag or by having a downloaded chapter. Several
 * lookups build objects in memory without storing them, so a caller must call `save` to persist
 * them. `findUserDataID` and `findOrCreate` may replace the shared manager's helper when a probe
 * query throws a NullPointerException, which changes the helper every later call gets. Errors are
 * swallowed and turned into null, -1, empty lists, fresh objects or false.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioUtil;

@DatabaseTable(tableName = "AudioUserData")
public class ObAudioUserData implements Comparable<ObAudioUserData> {
    /**
     * Default for `timestamp` and `recentReadDate`, written in ISO-8601 UTC form, so rows never
     * given a real value hold this instead of an empty string.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";
    /**
     * These constants equal the column names, because columns are named after the fields, and the
     * query filters below are built from them.
     */
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String MUST_SYNC_FIELD_NAME = "must_update";
    public static final String TITLE_FIELD_NAME = "title";
    /**
     * Primary key that `ObAudioChapterData` lookups use through `getId()` to find this row's
     * chapters.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int userdata_id;
    @DatabaseField(canBeNull = false)
    private int audiobook_id;
    @DatabaseField(canBeNull = false)
    private int user_id;
    @DatabaseField
    private String issueDate = "";
    @DatabaseField
    private String addedDate = "";
    /**
     * Rows with this flag set are left out of the played and library-info lists and are the only
     * rows returned by `getRemoveAudioRetrieveLibraryInfos`.
     */
    @DatabaseField
    private boolean isRemove = false;
    @DatabaseField
    private String author = "";
    @DatabaseField
    private int duration = 0;
    @DatabaseField
    private String narrator = "";
    @DatabaseField
    private String title = "";
    @DatabaseField
    private String imageUrl = "";
    @DatabaseField
    private String timestamp = dummyTimeStamp;
    @DatabaseField
    private String recentReadDate = dummyTimeStamp;
    /**
     * `findAllUnsync` selects rows where this flag is true; within this class it changes only
     * through `setMustUpdate`.
     */
    @DatabaseField
    private boolean must_update = false;
    /**
     * Has no initializer, so it is 0 until copied from an `AudioLibraryItem` or set.
     */
    @DatabaseField
    private int permissionLevel;

    public ObAudioUserData() {
    }

    /**
     * Leaves `userdata_id` at 0 and all metadata at its defaults, so a save creates a new row.
     */
    public ObAudioUserData(int audioId, int userId) {
        audiobook_id = audioId;
        user_id = userId;
    }

    public ObAudioUserData(AudioLibraryItem object) {
        super();

        // `user_id` comes from the current session's profile, not from the item. `timestamp`,
        // `recentReadDate` and `must_update` keep their defaults.
        user_id = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        audiobook_id = object.getAudioId();
        issueDate = object.getIssueDate();
        addedDate = object.getAddedDate();
        isRemove = object.isRemoved();
        author = object.getAuthor();
        duration = object.getDuration();
        narrator = object.getNarrator();
        title = object.getTitle();
        imageUrl = object.getCoverImageUrl();
        permissionLevel = object.getPermissionLevel();
    }


    public int getPermissionLevel() {
        return permissionLevel;
    }


    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getAudiobookId() {
        return audiobook_id;
    }

    public int getId() {
        return userdata_id;
    }

    public void setAudiobookId(final int audioId) {
        this.audiobook_id = audioId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(final int userId) {
        this.user_id = userId;
    }

    /**
     * Used by `find` to leave the primary key at 0 on a freshly built object.
     */
    public void setUserdata_id(final int id) {

        this.userdata_id = id;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(final String issueDate) {
        this.issueDate = issueDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(final String addedDate) {
        this.addedDate = addedDate;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(final boolean isRemove) {
        this.isRemove = isRemove;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public String getNarrator() {
        return narrator;
    }

    public void setNarrator(final String narrator) {
        this.narrator = narrator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null when no row has this id or the query throws.
     */
    public static ObAudioUserData findById(final int id, final Context context) {
        ObAudioUserData userData = null;

        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            userData = userDataDatabaseHelper.getUserDataDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userData;
    }


    /**
     * Returns the generated id of the row for this user and audiobook, or -1 when there is none or
     * a SQLException occurs.
     */
    public static int findUserDataID(final int audioId, final int userId, final Context context) {
        int userData_id = -1;

        final ObAudioDatabaseManager dbManager = ObAudioDatabaseManager.getInstance(context);
        Dao<ObAudioUserData, Integer> userDao;
        try {
            userDao = dbManager.getHelper().getUserDataDao();
            try {
                // The result of `queryForId(0)` is thrown away; the call is only a probe. A
                // NullPointerException from it makes the method install a new helper on the shared
                // manager before querying.
                userDao.queryForId(0);
            } catch (NullPointerException nullDb) {
                dbManager.setHelper(new ObAudioDatabaseHelper(context, ObAudioDatabaseManager.DATABASE_NAME));
                nullDb.printStackTrace();
                userDao = dbManager.getHelper().getUserDataDao();
            }
            // When the probe replaces the manager's helper, the DAO is taken again from the new
            // helper.
            ObAudioUserData userData = userDao.queryBuilder().where()
                    .eq(USER_ID_FIELD_NAME, userId)
                    .and()
                    .eq(AUDIO_ID_FIELD_NAME, audioId)
                    .queryForFirst();

            // `queryForFirst` returns one matching row even if duplicates exist; with no match
            // `userData_id` stays -1.
            if (userData != null) {
                userData_id = userData.getId();
            }

        } catch (SQLException e) {
            // returns -1
        }
        return userData_id;
    }

    /**
     * Returns either the stored row refreshed from the item or a new object; nothing is written to
     * the database here, so the caller must `save` the result.
     */
    public static ObAudioUserData findOrCreate(final int userId, final AudioLibraryItem object, final Context context) {
        ObAudioUserData userData = null;

        final ObAudioDatabaseManager dbManager = ObAudioDatabaseManager.getInstance(context);
        Dao<ObAudioUserData, Integer> userDao;
        try {
            userDao = dbManager.getHelper().getUserDataDao();
            try {
                userDao.queryForId(0);
            } catch (NullPointerException nullDb) {
                dbManager.setHelper(new ObAudioDatabaseHelper(context, ObAudioDatabaseManager.DATABASE_NAME));
                nullDb.printStackTrace();
                userDao = dbManager.getHelper().getUserDataDao();
            }
            // The probe above works as in `findUserDataID` and can replace the shared helper in
            // the same way.
            userData = userDao.queryBuilder().where()
                    .eq(USER_ID_FIELD_NAME, userId)
                    .and()
                    .eq(AUDIO_ID_FIELD_NAME, object.getAudioId())
                    .queryForFirst();

            if (userData == null) {
                // With no match the new object's `user_id` is taken from the session by the
                // constructor, not from the `userId` argument.
                userData = new ObAudioUserData(object);
            } else {
                // Only the item-derived metadata is overwritten. `user_id`, `timestamp`,
                // `recentReadDate` and `must_update` keep their stored values.
                userData.setIssueDate(object.getIssueDate());
                userData.setAddedDate(object.getAddedDate());
                userData.setRemove(object.isRemoved());
                userData.setAuthor(object.getAuthor());
                userData.setDuration(object.getDuration());
                userData.setNarrator(object.getNarrator());
                userData.setTitle(object.getTitle());
                userData.setImageUrl(object.getCoverImageUrl());
                userData.setPermissionLevel(object.getPermissionLevel());
            }
        } catch (SQLException e) {
            // A failed query still yields an unsaved object built from the item, so this method
            // does not return null.
            userData = new ObAudioUserData(object);
        }

        return userData;
    }

    /**
     * Returns the first row for this user and audiobook. When none exists, it returns a new
     * unsaved object if `createObject` is true, or null if it is false. It also returns null after
     * a SQLException.
     */
    public static ObAudioUserData find(final int userId, final int audiobookId, final Context context, boolean createObject) {
        ObAudioUserData userData = null;

        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            final QueryBuilder<ObAudioUserData, Integer> userDataQueryBuilder = userDataDatabaseHelper.getUserDataDao().queryBuilder();
            final Where<ObAudioUserData, Integer> userDataWhere = userDataQueryBuilder.where();
            userDataWhere.eq(USER_ID_FIELD_NAME, userId)
                    .and()
                    .eq(AUDIO_ID_FIELD_NAME, audiobookId);
            PreparedQuery<ObAudioUserData> userDataPreparedQuery = userDataQueryBuilder.prepare();
            // Unlike `ObAudioLastseen.find`, extra matching rows are left in place and only the
            // first is used.
            List<ObAudioUserData> Querys = userDataDatabaseHelper.getUserDataDao().query(userDataPreparedQuery);
            if (Querys.size() >= 1) {
                userData = Querys.get(0);
            } else if (Querys.size() <= 0 && createObject) {
                userData = new ObAudioUserData();
                userData.setUserId(userId);
                // The new object's primary key is left at 0, so saving it creates a new row with a
                // generated id.
                userData.setUserdata_id(0);
                userData.setAudiobookId(audiobookId);
            }
        } catch (SQLException e) {
        }

        return userData;
    }

    /**
     * Always asks for creation, so the result is null only when the query throws.
     */
    public static ObAudioUserData find(final int userId, final int audiobookId, final Context context) {
        return find(userId, audiobookId, context, true);
    }

    /**
     * Get all user audio data
     *
     * @param context Context of application
     * @return All user audio data on local device
     */
    public static List<ObAudioUserData> findAll(final Context context) {
        List<ObAudioUserData> userDatabooks = new ArrayList<ObAudioUserData>();

        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            userDatabooks = userDataDatabaseHelper.getUserDataDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDatabooks;
    }

    /**
     * Returns every row for this user, including removed ones, or an empty list when the query
     * fails.
     */
    public static List<ObAudioUserData> findAll(final int userId, final Context context) {
        List<ObAudioUserData> userDatabooks = new ArrayList<ObAudioUserData>();

        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        try {
            userDatabooks = userDataDatabaseHelper.getUserDataDao().queryBuilder().where().eq(USER_ID_FIELD_NAME, userId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDatabooks;
    }

    /**
     * Matches rows whose column value is in the list. The first log line logs an empty value when
     * the list is empty.
     */
    public static List<ObAudioUserData> findAll(final String column, final List<?> value, final Context context) {
        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();

        List<ObAudioUserData> userData = new ArrayList<ObAudioUserData>();
        Log.d("Audio.UserData.Query", "Query : " + column + " = " + (value.isEmpty() ? "" : value.get(0).toString()));

        try {
            // Builds a SQL IN filter on the given column; any failure leaves the empty list to be
            // returned.
            userData = userDataDatabaseHelper.getUserDataDao().queryBuilder().where().in(column, value).query();
            Log.d("Audio.UserData.Query", "Query : " + column + ", Got :" + userData.size());
            for (ObAudioUserData aUserData : userData) {
                Log.d("Audio.UserData.Query", "" + aUserData.getAudiobookId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Keeps a user's books that are not marked removed and have at least one downloaded chapter.
     */
    public static List<ObAudioUserData> getPlayedObAudioUserData(int userId, final Context context) {
        List<ObAudioUserData> booksOnLocal = new ArrayList<ObAudioUserData>();

        List<ObAudioUserData> remoteBooks = findAll(userId, context);

        for (ObAudioUserData book : remoteBooks) {
            if (book.isRemove()) {
                continue;
            }

            List<ObAudioChapterData> chapterList = book.getChapters(context);
            for (ObAudioChapterData chapter : chapterList) {
                // The break stops after the first downloaded chapter, so each book is added at
                // most once.
                if (chapter.isDownloaded()) {
                    booksOnLocal.add(book);
                    break;
                }
            }
        }

        return booksOnLocal;
    }

    /**
     * Not filtered by user, so flagged rows of every user on the device are returned.
     */
    public static List<ObAudioUserData> findAllUnsync(final Context context) {
        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();

        List<ObAudioUserData> userData = new ArrayList<ObAudioUserData>();

        try {
            userData = userDataDatabaseHelper.getUserDataDao().queryBuilder().where().eq(MUST_SYNC_FIELD_NAME, true).query();
            for (ObAudioUserData aUserData : userData) {
                Log.d("Audio.UserData.Query", "" + aUserData.getAudiobookId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userData;
    }

    public static void LogAll(Context context, int UserId) {
    }

    /**
     * Deletes the chapter rows first, while `getId()` still finds them, then this row. The
     * returned value reflects only this row's deletion, not the chapters'.
     */
    public boolean delete(final Context context) {
        for (ObAudioChapterData chapterData : getChapters(context)) {
            chapterData.delete(context);
        }

        final ObAudioDatabaseHelper delUserDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        boolean deleted = false;
        try {
            delUserDataDatabaseHelper.getUserDataDao().delete(this);
            deleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Returns true only when `createOrUpdate` reports a created or updated row. A status with
     * neither, or an exception, gives false.
     */
    public boolean save(final Context context) {
        final ObAudioDatabaseHelper userDataDatabaseHelper = ObAudioDatabaseManager.getInstance(context).getHelper();
        boolean saved = false;
        try {
            final Dao.CreateOrUpdateStatus i = userDataDatabaseHelper.getUserDataDao().createOrUpdate(this);
            if (!i.isCreated() && !i.isUpdated()) {
                Log.d("ObAudioUserData", "Not Created or Updated");
                saved = false;
            } else
                saved = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Loads the chapters linked to this row's id and returns them in the order set by
     * `ObAudioUtil.quicksort`.
     */
    public List<ObAudioChapterData> getChapters(final Context context) {
        return ObAudioUtil.quicksort(ObAudioChapterData.findAll(getId(), context));
    }

    /**
     * Searches the unsorted list for a chapter whose `getChapter()` equals `number` and returns
     * the first match, or null.
     */
    public ObAudioChapterData getChapterFromNumber(final int number, final Context context) {
        List<ObAudioChapterData> chapters = ObAudioChapterData.findAll(getId(), context);
        for (ObAudioChapterData chap : chapters) {
            if (chap.getChapter() == number) {
                Log.d("ObAudioChapterData", " get " + chap.toString());
                return chap;
            }
        }
        return null;
    }

    public List<ObAudioChapterData> getDownloadedChapters(final Context context) {
        return ObAudioUtil.quicksort(ObAudioChapterData.findDownloadedAll(getId(), context));
    }

    /**
     * `index` is a position in the sorted chapter list, not a chapter number. Example: with
     * chapters 1, 2 and 5, index 2 returns chapter 5.
     */
    public ObAudioChapterData getChapter(final int index, final Context context) {
        List<ObAudioChapterData> chapters;
        chapters = ObAudioUtil.quicksort(ObAudioChapterData.findAll(getId(), context));
        String lis = "\n[";
        for (ObAudioChapterData chap : chapters) {

            lis += "" + chap.getChapter() + ", ";
        }
        lis += "]";
        Log.d("ObAudioChapterData", lis);
        // An index outside the list makes `List.get` throw IndexOutOfBoundsException.
        return chapters.get(index);
    }

    /**
     * Every pair compares equal, so a stable sort of these objects keeps their existing order.
     */
    @Override
    public int compareTo(final ObAudioUserData another) {
        return 0;
    }

    public AudioLibraryItem getAudioRetrieveLibraryInfo() {
        return new AudioLibraryItem(this);
    }

    public static List<AudioLibraryItem> getAudioRetrieveLibraryInfos(int userId, final Context context) {
        return getAudioRetrieveLibraryInfos(userId, context, true);
    }

    public static List<AudioLibraryItem> getPlayedAudioRetrieveLibraryInfos(int userId, final Context context) {
        List<AudioLibraryItem> booksOnLocal = new ArrayList<AudioLibraryItem>();

        List<ObAudioUserData> remoteBooks = findAll(userId, context);

        for (ObAudioUserData book : remoteBooks) {
            if (book.isRemove()) {
                continue;
            }

            List<ObAudioChapterData> chapterList = book.getChapters(context);
            for (ObAudioChapterData chapter : chapterList) {
                if (chapter.isDownloaded()) {
                    booksOnLocal.add(book.getAudioRetrieveLibraryInfo());
                    break;
                }
            }
        }

        return booksOnLocal;
    }

    /**
     * Returns true when the book is not marked removed and has at least one downloaded chapter.
     * The lookup uses `find` with creation on, so an absent book is checked as a new object with
     * id 0.
     */
    public static boolean isPlayedAudio(int userId, final Context context, final int audioId) {
        List<AudioLibraryItem> booksOnLocal = new ArrayList<AudioLibraryItem>();

        ObAudioUserData book = find(userId, audioId, context);

        List<ObAudioChapterData> chapterList = book.getChapters(context);
        for (ObAudioChapterData chapter : chapterList) {
            if (chapter.isDownloaded() && !book.isRemove()) {
                booksOnLocal.add(book.getAudioRetrieveLibraryInfo());
                return true;
            }
        }
        return false;
    }

    /**
     * When `isAdd` is false no book passes the test, so the list is always empty. Otherwise every
     * book not marked removed is converted.
     */
    public static List<AudioLibraryItem> getAudioRetrieveLibraryInfos(int userId, final Context context, final boolean isAdd) {
        List<AudioLibraryItem> books = new ArrayList<AudioLibraryItem>();

        List<ObAudioUserData> list = findAll(userId, context);
        for (ObAudioUserData book : list) {
            if (!book.isRemove() && isAdd) {
                books.add(book.getAudioRetrieveLibraryInfo());
            }
        }

        return books;
    }

    /**
     * The reverse of the library list: only rows marked removed are converted.
     */
    public static List<AudioLibraryItem> getRemoveAudioRetrieveLibraryInfos(int userId, final Context context) {
        List<AudioLibraryItem> books = new ArrayList<AudioLibraryItem>();

        List<ObAudioUserData> list = findAll(userId, context);
        for (ObAudioUserData book : list) {
            if (book.isRemove()) {
                books.add(book.getAudioRetrieveLibraryInfo());
            }
        }

        return books;
    }

    public boolean isMustUpdate() {
        return must_update;
    }

    public void setMustUpdate(final boolean mustSync) {
        this.must_update = mustSync;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    @Deprecated
    public String getRecentReadDate() {
        return recentReadDate;
    }

    public void setRecentReadDate(final String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }


    /**
     * Copies display fields from the item without saving. Null strings do not overwrite stored
     * values, while `duration` and the remove flag are always copied. Dates and `permissionLevel`
     * are untouched.
     */
    public void parseAudioRetrieveLibraryInfo(AudioLibraryItem s) {
        if (s == null)
            return;

        if (s.getNarrator() != null)
            this.narrator = s.getNarrator();
        if (s.getAuthor() != null)
            this.author = s.getAuthor();
        if (s.getCoverImageUrl() != null)
            this.imageUrl = s.getCoverImageUrl();
        if (s.getTitle() != null)
            this.title = s.getTitle();
        this.duration = s.getDuration();
        this.isRemove = s.isRemoved();
    }

    /**
     * Copies fields from the `ObAudioBook` without saving, skipping null strings. `duration` and
     * the remove flag are always copied.
     */
    public void parseObAudioBook(final ObAudioBook s) {
        if (s == null)
            return;

        if (s.getNarrator() != null)
            this.narrator = s.getNarrator();
        if (s.getAuthor() != null)
            this.author = s.getAuthor();
        if (s.getCoverImageUrl() != null)
            this.imageUrl = s.getCoverImageUrl();
        if (s.getAddDate() != null)
            this.addedDate = s.getAddDate();
        // The guard tests `getIssuePublishDate()`, but the value stored in `issueDate` is
        // `getSaleDate()`.
        if (s.getIssuePublishDate() != null)
            this.issueDate = s.getSaleDate();
        if (s.getTitle() != null)
            this.title = s.getTitle();
        this.duration = s.getDuration();
        this.isRemove = s.isIsRemove();

    }
}
