/*
 * Keeps a local ORMLite copy of a user's library and custom shelves, and merges server lists into
 * it. A static singleton owns one OrmDatabaseHelper and builds a new one whenever getInstance is
 * asked for a different database name. The helper's two DAOs hold library items, with the issue
 * code as the id, and shelf-matching rows. Library methods upsert server items, drop local rows
 * the server list no longer has, answer filtered queries and store download-queue state. Shelf
 * methods record pending changes as row statuses or an old shelf name, which the unsync queries
 * later return. SQL errors are printed and swallowed, so most reads return an empty list or null
 * instead of throwing.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.BaseIssue;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;

import org.springframework.util.CollectionUtils;

public class OrmUserLibraryDatabaseManager {
    /**
     * Shared singleton; it is replaced, not reused, when getInstance receives a different database
     * name.
     */
    private static OrmUserLibraryDatabaseManager instance;
    /**
     * Name of the database file the next helper opens; getInstance compares against it to decide
     * whether to rebuild.
     */
    private static String DATABASE_NAME = "d";
    /**
     * Static context, overwritten by init, getInstance and the constructor; the shelf writes and
     * the audio-data cleanup below use it.
     */
    private static Context mContext;

    /**
     * Built once per instance for the name current at construction time.
     */
    private OrmDatabaseHelper helper;

    /**
     * Builds the singleton only when none exists, so a second call only swaps the stored context
     * and keeps the existing helper and database.
     */
    public void init(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new OrmUserLibraryDatabaseManager(context);
        }
    }

    /**
     * Returns the shared instance and rebuilds it when the requested name differs from the stored
     * one. Example: with "d" stored, a call with "u1" opens a helper for "u1", and a repeat call
     * with "u1" returns that same object.
     */
    public static OrmUserLibraryDatabaseManager getInstance(Context context, String database_name) {
        mContext = context;
        // The stored name is the receiver of equals, so a null argument counts as a different
        // database.
        boolean isDifferentDatabase = !DATABASE_NAME.equals(database_name);
        if (instance == null || isDifferentDatabase) {
            // A null context falls back to the library-wide context before a helper is built.
            if (context == null) {
                context = BaseLibraryUtils.CONTEXT;
            }
            // The name must be stored before construction, because the constructor reads the
            // static field to open the helper.
            DATABASE_NAME = database_name;
            instance = new OrmUserLibraryDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Rejects construction without a context; only the Context constructor below produces
     * instances.
     */
    private OrmUserLibraryDatabaseManager() {
        throw new AssertionError();
    }

    /**
     * Opens the helper on whatever DATABASE_NAME holds at this moment.
     */
    private OrmUserLibraryDatabaseManager(Context context) {
        mContext = context;
        helper = new OrmDatabaseHelper(context, DATABASE_NAME);
    }

    public OrmDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Changes only the static name; the current helper stays bound to the database it opened, and
     * the next getInstance compares against the new name.
     */
    public void setName(String database_name) {
        DATABASE_NAME = database_name;
    }
    public String getname() {
        return DATABASE_NAME;
    }

    /**
     * Merges server items into stored rows and then deletes stored rows the server no longer
     * lists. The dictionary maps issue codes to server info and must be non-null whenever the list
     * is, since both phases read it.
     */
    public void updateUserLibraryInfosFromServer(List<UserLibraryInfo> userLibraryInfos, ArrayMap<String, GetMagazineLibraryInfo> magazineLibraryInfoDictionary) {
        if (userLibraryInfos != null) {
            // Iterates over a copy of the list, so changes made to the caller's list during the
            // loop cannot break iteration.
            for (UserLibraryInfo item : new ArrayList<>(userLibraryInfos)) {
                try {
                    // The DAO id is the issue code, so this finds the one stored row for the
                    // incoming item, if any.
                    UserLibraryInfo userLibraryOnDB = getHelper().getUserLibraryInfoDao().queryForId(item.getIssueCode());

                    if (userLibraryOnDB == null) {
                        // For a new row, when either revision field holds -404 the old revision is
                        // overwritten with the current one; otherwise the values from the server
                        // are kept as they are.
                        if (item.getContentRevision() == -404 || item.getOldContentRevision() == -404) {
                            item.setOldContentRevision(item.getContentRevision());
                        }

                        // Picks an active format before the first insert, using the server's
                        // format flags for this code when present.
                        manageActiveFormat(item, magazineLibraryInfoDictionary.get(item.getIssueCode()));

                        getHelper().getUserLibraryInfoDao().create(item);
                    } else {
                        // For an existing row the stored old revision is kept, unless the stored
                        // row has -404 in either field; then the old revision restarts from the
                        // incoming current revision.
                        if (userLibraryOnDB.getContentRevision() == -404 || userLibraryOnDB.getOldContentRevision() == -404) {
                            item.setOldContentRevision(item.getContentRevision());
                        } else {
                            item.setOldContentRevision(userLibraryOnDB.getOldContentRevision());
                        }

                        // Keeps the locally recorded read date unless it is null or the fixed
                        // placeholder timestamp, so a server copy cannot overwrite a real local
                        // read.
                        if (userLibraryOnDB.getRecentReadDate() != null && !userLibraryOnDB.getRecentReadDate().equals("2010-03-01T00:00:00Z")) {
                            item.setRecentReadDate(userLibraryOnDB.getRecentReadDate());
                        }

                        /// retain current support format
                        item.setActiveFormat(userLibraryOnDB.getActiveFormat());
                        // initialize support format
                        manageActiveFormat(item, magazineLibraryInfoDictionary.get(item.getIssueCode()));

                        // After manageActiveFormat, the active format is reset to NONE when the
                        // count of format flags changed. Example: stored PDF only (1) and incoming
                        // PDF plus Epub (2) gives NONE. Only counts are compared, so PDF-only
                        // replaced by Epub-only keeps the old choice.
                        List<ContentFormat> userLibraryOnDBSupportFormats = getSupportFormats(userLibraryOnDB);
                        List<ContentFormat> itemSupportFormats = getSupportFormats(item);
                        if (userLibraryOnDBSupportFormats.size() != itemSupportFormats.size()) {
                            item.setActiveFormat(ContentFormat.NONE);
                        }

                        // Update writes every field of the merged item, including the carried-over
                        // revision, read date and format.
                        getHelper().getUserLibraryInfoDao().update(item);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Runs after the upsert loop, so newly created rows are in the table too. Deletion
            // candidates come from the dictionary's codes, not from the incoming list.
            List<String> deletedIssueCodes = compareDifferentData(magazineLibraryInfoDictionary.values());
            if (deletedIssueCodes.size() > 0) {
                List usageStORMItemInfos = new ArrayList<>();
                for (String issueCode : deletedIssueCodes) {
                    try {
                        UserLibraryInfo userLibraryOnDB = getHelper().getUserLibraryInfoDao().queryForId(issueCode);
                        // Sample rows are never removed by this sync, even when the server no
                        // longer lists them.
                        if (userLibraryOnDB != null && !userLibraryOnDB.isSample()) {
                            // Audio items also lose their per-user audio record, looked up by the
                            // signed-in user's id and the item's audio book id.
                            if (userLibraryOnDB.isAudioType()) {
                                ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(),
                                        userLibraryOnDB.getAudioBookID(), mContext).delete(mContext);
                            }

                            // Storage entries are gathered first, and the files are cleaned in one
                            // call after all rows are deleted.
                            usageStORMItemInfos.addAll(userLibraryOnDB.toUsageStorageItem(mContext));
                            getHelper().getUserLibraryInfoDao().deleteById(issueCode);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // The true flag is passed for every cleanup here; a row that failed with
                // SQLException adds nothing to this list.
                BaseLibraryUtils.deleteAndCleanIssueInfo(usageStORMItemInfos, true);
            }
        }
    }

    /**
     * Lists an item's format flags in the fixed order PDF, Epub, Ixvavel; audio is not counted and
     * null gives an empty list.
     */
    private List<ContentFormat> getSupportFormats(UserLibraryInfo userLibraryOnDB) {
        List<ContentFormat> userLibraryOnDBSupportFormats = new ArrayList<>();
        if (userLibraryOnDB != null) {
            if (userLibraryOnDB.isPDFFormat()) {
                userLibraryOnDBSupportFormats.add(ContentFormat.PDF);
            }

            if (userLibraryOnDB.isEpubFormat()) {
                userLibraryOnDBSupportFormats.add(ContentFormat.Epub);
            }

            if (userLibraryOnDB.isIxvavelFormat()) {
                userLibraryOnDBSupportFormats.add(ContentFormat.IXVAVEL);
            }
        }
        return userLibraryOnDBSupportFormats;
    }

    /**
     * Chooses an active format only when none is set. If the server lists no formats, the item's
     * own flags decide in the order PDF, Epub, Ixvavel, Audio. If it lists exactly one, that one
     * is used. With two or more, the format stays NONE so the user can choose.
     */
    private void manageActiveFormat(UserLibraryInfo item, GetMagazineLibraryInfo magazineInfo) {
        // Server flags are read in the order PDF, Epub, Ixvavel; a missing info object or missing
        // format block leaves the list empty, which sends control to the item's own flags.
        List<ContentFormat> magazineLibraryActiveFormats = new ArrayList<>();
        if (magazineInfo != null && magazineInfo.getContentFormats() != null) {
            if (magazineInfo.getContentFormats().isSupportsPdf()) {
                magazineLibraryActiveFormats.add(ContentFormat.PDF);
            }
            if (magazineInfo.getContentFormats().isSupportsEpub()) {
                magazineLibraryActiveFormats.add(ContentFormat.Epub);
            }
            if (magazineInfo.getContentFormats().isSupportsIxvavel()) {
                magazineLibraryActiveFormats.add(ContentFormat.IXVAVEL);
            }
        }

        if (item.getActiveFormat() == ContentFormat.NONE) {
            if (CollectionUtils.isEmpty(magazineLibraryActiveFormats)) {
                if (item.isPDFFormat()) {
                    item.setActiveFormat(ContentFormat.PDF);
                } else if (item.isEpubFormat()) {
                    item.setActiveFormat(ContentFormat.Epub);
                } else if (item.isIxvavelFormat()) {
                    item.setActiveFormat(ContentFormat.IXVAVEL);
                } else if (item.isAudioType()) {
                    item.setActiveFormat(ContentFormat.Audio);
                } else {
                    item.setActiveFormat(ContentFormat.NONE);
                }
            } else if (magazineLibraryActiveFormats.size() == 1) {
                // Only one server format makes the choice automatic; an item that already has a
                // non-NONE format is never changed here.
                item.setActiveFormat(magazineLibraryActiveFormats.get(0));
            }
        }
    }

    /**
     * Returns stored issue codes that are absent from the server codes, but only when the table
     * holds more codes than the server sent. Example: stored {A,B,C} and server {A,B} gives [C];
     * stored {A,C} and server {A,B} are equal in size, so nothing is returned.
     */
    private List<String> compareDifferentData(Collection<GetMagazineLibraryInfo> magazineLibraryInfos) {
        List<String> userLibraryOnDB = new ArrayList<>();
        List<String> magazineLibraryInfosOnServer = new ArrayList<>();

        for (GetMagazineLibraryInfo eachIssue : magazineLibraryInfos) {
            magazineLibraryInfosOnServer.add(eachIssue.getCode());
        }
        List<String> userLibraryIssuesAlreadyShouldDelete = new ArrayList<>();

        userLibraryOnDB.addAll(getAllUserLibraryIssueCodes());

        // removeAll drops every stored entry equal to any server code, so duplicates on either
        // side do not matter.
        if (userLibraryOnDB.size() > magazineLibraryInfosOnServer.size()) {
            userLibraryOnDB.removeAll(magazineLibraryInfosOnServer);
            userLibraryIssuesAlreadyShouldDelete.addAll(userLibraryOnDB);
        }
        return userLibraryIssuesAlreadyShouldDelete;
    }

    /**
     * Returns all rows with the sample flag set; a failed query gives an empty list.
     */
    public List<UserLibraryInfo> getSampleLibraryInfos() {
        List<UserLibraryInfo> sampleLibraryInfos = new ArrayList<>();

        try {
            sampleLibraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("isSample", true)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sampleLibraryInfos;
    }

    /**
     * @param contentType - null for ignore search by content type
     */
    public List<UserLibraryInfo> searchLibraryInfoByName(String keyword, ContentType contentType, boolean excludeMatureContent) {
        // Builds one Where: name pattern, optional item type, optional mature filter, and always
        // only rows not marked removed.
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();
        String contentTypeValue = "";

        // Only these five content types map to a stored item-type string; any other value, like
        // null, leaves the type filter out.
        if (contentType == ContentType.AUDIO) {
            contentTypeValue = "Audio";
        } else if (contentType == ContentType.BOOK) {
            contentTypeValue = "Book";
        } else if (contentType == ContentType.MAGAZINE) {
            contentTypeValue = "Magazine";
        } else if (contentType == ContentType.DISNEYBOOK) {
            contentTypeValue = "Disney";
        } else if (contentType == ContentType.SKILLLANE) {
            contentTypeValue = "Skilllane";
        }

        try {
            QueryBuilder<UserLibraryInfo, String> queryBuilder = getHelper().getUserLibraryInfoDao().queryBuilder();
            Where<UserLibraryInfo, String> where = queryBuilder.where();

            where.like("magazineName", "%" + keyword + "%");

            // An empty type string adds no item-type clause. The keyword is wrapped in %
            // wildcards, so any % or _ inside it also acts as a LIKE wildcard.
            if (!TextUtils.isEmpty(contentTypeValue))
                where.and().eq("itemType", contentTypeValue);

            if (excludeMatureContent) {
                where.and().eq("isMatureContent", false);
            }

            where.and().eq("isRemove", false);

            // Sorts by name ascending; rows with the same name show the newest purchase date
            // first.
            queryBuilder.orderBy("magazineName", true);
            queryBuilder.orderBy("purchaseDate", false);
            queryBuilder.setWhere(where);

            libraryInfos.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return libraryInfos;
    }

    /**
     * Looks up by the server-side numeric id, not the primary key; returns the first match, or
     * null when nothing matches or the query fails.
     */
    public UserLibraryInfo getUserLibraryInfo(int id) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();

        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().where().eq("idFromServer", id).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (libraryInfos.size() > 0)
            return libraryInfos.get(0);
        return null;
    }

    /**
     * Returns every stored row, removed and sample rows included.
     */
    public Collection<? extends UserLibraryInfo> getAllUserLibraryInfos() {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();

        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return libraryInfos;
    }

    /**
     * Sets the read date on the row with this issue code and returns true once the update runs,
     * even when no row matched; any exception returns false.
     */
    public boolean updateReadedUserLibraryInfo(String issueCode, String recentReadDate) {
        try {
            UpdateBuilder<UserLibraryInfo, String> updateBuilder = getHelper().getUserLibraryInfoDao().updateBuilder();
            updateBuilder.where().eq("issueCode", issueCode);
            updateBuilder.updateColumnValue("recentReadDate", recentReadDate);

            updateBuilder.update();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches both the issue code and the removed flag, so a removed row is found only when
     * isRemove is true.
     */
    public UserLibraryInfo getUserLibraryInfo(String issueCode, boolean isRemove) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();
        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().where()
                    .eq("issueCode", issueCode).and().eq("isRemove", isRemove)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (libraryInfos.size() > 0) {
            return libraryInfos.get(0);
        }
        return null;
    }

    /**
     * Matches on the issue code alone, whatever the removed or sample flags; null when absent.
     */
    public UserLibraryInfo getUserLibraryInfo(String issueCode) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();
        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().where().eq("issueCode", issueCode).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (libraryInfos.size() > 0) {
            return libraryInfos.get(0);
        }
        return null;
    }

    /**
     * Filters by issue type and removed flag and skips rows without a magazine code.
     */
    public List<UserLibraryInfo> getUserLibraryInfoItems(boolean isRemove, int issueType) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();

        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().where()
                    .eq("magazineIssueType", issueType).
                            and().eq("isRemove", isRemove)
                    .and().isNotNull("magazineCode")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return libraryInfos;
    }

    /**
     * Returns rows whose read date is not the placeholder timestamp; in SQL, NOT of a comparison
     * with NULL is not true, so rows with a null date are left out too.
     */
    public List<UserLibraryInfo> getReadedUserLibraryInfos() {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();

        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().where().not().eq("recentReadDate", "2010-03-01T00:00:00Z")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return libraryInfos;
    }

    /**
     * Rows come newest issue date first; the removed flag must match the argument.
     */
    public List<UserLibraryInfo> getAllUserLibraryInfoItems(boolean isRemove, boolean excludeMatureContent) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();

        try {
            // The mature filter is written as NOT equal to true, dropping only rows whose flag is
            // set.
            if (excludeMatureContent) {
                libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate",false)
                        .where().eq("isRemove", isRemove).and()
                        .not().eq("isMatureContent", true)
                        .query());
            } else {
                libraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate",false)
                        .where().eq("isRemove", isRemove)
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return libraryInfos;
    }

    /**
     * Returns stored issue codes in descending order; these feed compareDifferentData's deletion
     * check.
     */
    public List<String> getAllUserLibraryIssueCodes() {
        List<UserLibraryInfo> userLibraryInfoItems = new ArrayList<>();
        List<String> userLibraryIssueCodes = new ArrayList<>();
        try {
            // Only the issueCode column is selected, so the returned objects carry no other fields
            // and are used only for their codes.
            userLibraryInfoItems.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .orderBy("issueCode", false)
                    .selectColumns("issueCode").query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (UserLibraryInfo eachLibraryInfo : userLibraryInfoItems) {
            userLibraryIssueCodes.add(eachLibraryInfo.getIssueCode());
        }

        return userLibraryIssueCodes;
    }

    /**
     * Returns rows whose magazine code or series name equals the group code, with the removed and
     * optional mature filters chained on the same Where.
     */
    public List<UserLibraryInfo> getGroupUserLibraryInfos(String groupCode, boolean excludeMatureContent) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();
        try {
            QueryBuilder<UserLibraryInfo, String> queryBuilder = getHelper().getUserLibraryInfoDao().queryBuilder();
            if (excludeMatureContent) {
                queryBuilder.where().not().eq("isMatureContent", true)
                        .and().eq("isRemove", false).and().eq("magazineCode", groupCode)
                        .or().eq("bookSeriesName", groupCode);
            } else {
                queryBuilder.where().eq("isRemove", false).and().eq("magazineCode", groupCode)
                        .or().eq("bookSeriesName", groupCode);
            }
            libraryInfos.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return libraryInfos;
    }

    /**
     * Runs one query per group code and returns a map keyed by that code. Every code gets an entry
     * even when its query fails, with an empty list and a count of 0; a repeated code overwrites
     * its earlier entry.
     */
    public HashMap<String, UserLibraryGroupItemInfo> getGroupUserLibraryInfos(List<String> groupCodes, boolean excludeMatureContent, boolean excludeReadItemInList) {
        HashMap<String, UserLibraryGroupItemInfo> groupItemInfos = new HashMap<>();

        Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
        // The DAO is fetched once outside the loop, and each code builds its own QueryBuilder.
        for (String key : groupCodes) {
            List<UserLibraryInfo> libraryInfos = new ArrayList<>();
            try {
                QueryBuilder<UserLibraryInfo, String> queryBuilder = userLibraryInfoDao.queryBuilder();
                Where<UserLibraryInfo, String> where = queryBuilder.where();
                where.eq("isRemove", false)
                        .and().eq("magazineCode", key)
                        .or().eq("bookSeriesName", key);

                // Extra filters are appended after the code and series clauses on the same Where.
                if (excludeMatureContent) {
                    where.and().not().eq("isMatureContent", true);
                }

                // This flag keeps only rows whose read date is not the placeholder timestamp.
                if (excludeReadItemInList) {
                    where.and().not().eq("recentReadDate", "2010-03-01T00:00:00Z");
                }

                queryBuilder.setWhere(where);
                libraryInfos.addAll(queryBuilder.query());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The count is the size of the list returned for this code.
            UserLibraryGroupItemInfo groupItemInfo = new UserLibraryGroupItemInfo();
            groupItemInfo.setGroupName(key);
            groupItemInfo.setUserLibraryInfos(libraryInfos);
            groupItemInfo.setIssuesCount(libraryInfos.size());

            groupItemInfos.put(key, groupItemInfo);
        }

        return groupItemInfos;
    }

    /**
     * True when a row exists with this code and the given sample flag; a stored full copy does not
     * count when isSample is true. Any exception returns false.
     */
    public boolean isAvailableOnLibrary(String issueCode, boolean isSample) {
        List<UserLibraryInfo> libraryInfos = new ArrayList<>();
        try {
            libraryInfos.addAll(getHelper().getUserLibraryInfoDao()
                    .queryBuilder().where().eq("issueCode", issueCode).
                    and().eq("isSample", isSample).query());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return libraryInfos.size() > 0;
    }

    /**
     * Deletes only the non-sample library rows; sample rows and the whole shelf-matching table
     * stay.
     */
    public void deleteAllDatabase() {
        try {
            Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
            userLibraryInfoDao.delete(userLibraryInfoDao.queryBuilder().where().eq("isSample", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the primary-key lookup; null when absent or when the query fails.
     */
    public UserLibraryInfo getUserLibraryInfoByIssueCode(String issueCode) {
        UserLibraryInfo userLibraryInfo = null;

        try {
            userLibraryInfo = getHelper().getUserLibraryInfoDao().queryForId(issueCode);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfo;
    }

    /**
     * Returns every row flagged for upload, samples included.
     */
    public List<UserLibraryInfo> getAllUnsyncUserLibraryInfos() {
        List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();

        try {
            userLibraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("mustUpdateToServer", true).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfos;
    }

    /**
     * Like the method above but limited to one issue type and without samples.
     */
    public List<UserLibraryInfo> getUnsyncUserLibraryInfos(int magazineIssueType) {
        List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();

        try {
            userLibraryInfos.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("mustUpdateToServer", true)
                    .and().eq("isSample", false)
                    .and().eq("magazineIssueType", magazineIssueType)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfos;
    }

    /**
     * Clears the removed flag on this issue, marks it for upload and stamps it. Calls onFalse and
     * stops when a non-removed row already exists. On SQLException neither callback runs.
     */
    public void restoreIfRemove(String issueCode, BooleanCallback callback) {
        Dao<UserLibraryInfo, String> libraryInfoDao = getHelper().getUserLibraryInfoDao();

        try {
            List<UserLibraryInfo> checkDuplicate = libraryInfoDao.queryBuilder()
                    .where().eq("issueCode", issueCode)
                    .and().eq("isRemove", false)
                    .query();

            // A live row means nothing to restore, so the update below is never attempted.
            if (checkDuplicate.size() > 0) {
                callback.onFalse();
                return;
            }

            // Only rows still marked removed are changed, and onTrue runs even if the update
            // touched none.
            UpdateBuilder<UserLibraryInfo, String> updateBuilder = libraryInfoDao.updateBuilder();

            updateBuilder.where().eq("issueCode", issueCode)
                    .and().eq("isRemove", true);

            updateBuilder.updateColumnValue("isRemove", false);
            updateBuilder.updateColumnValue("mustUpdateToServer", true);
            updateBuilder.updateColumnValue("timeStamp", ScreenUtils.getCurrentTimeStamp());

            updateBuilder.update();
            callback.onTrue();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The update has no Where, so every library row is reset: progress 0, status None and the
     * placeholder timestamp. After this, getCacheDownloadQueue returns an empty list.
     */
    public void clearAllDownloadQueue() {
        Dao<UserLibraryInfo, String> libraryInfoDao = getHelper().getUserLibraryInfoDao();
        UpdateBuilder<UserLibraryInfo, String> updateBuilder;
        try {
            updateBuilder = libraryInfoDao.updateBuilder();
            updateBuilder.updateColumnValue("downloadQueueProgress", 0);
            updateBuilder.updateColumnValue("downloadQueueStatus", DownloadQueueStatus.None.getValue());
            updateBuilder.updateColumnValue("downloadQueueTimeStamp", "2010-03-01T00:00:00Z");

            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each queued issue's progress, the shared status and an ordering timestamp onto its
     * library row.
     */
    public void saveListCacheDownloadQueue(List<BaseIssue> downloadCacheQueue, DownloadQueueStatus downloadQueueStatus) {
        // An empty queue returns before any DAO is fetched.
        if (downloadCacheQueue.size() == 0) {
            return;
        }

        Dao<UserLibraryInfo, String> libraryInfoDao = getHelper().getUserLibraryInfoDao();
        UpdateBuilder<UserLibraryInfo, String> updateBuilder;
        // The index drives the timestamp offset, so items skipped below still use up a slot.
        // Example: items 0 and 2 are stamped now and now plus 2000 ms.
        for (int i = 0; i < downloadCacheQueue.size(); i++) {
            IssueItem eachIssueItem = downloadCacheQueue.get(i).getInfo();
            // Items without info or issue code are skipped; a failed update for one item does not
            // stop the others.
            if (eachIssueItem != null && eachIssueItem.getIssueCode() != null) {
                try {
                    updateBuilder = libraryInfoDao.updateBuilder();
                    updateBuilder.where().eq("issueCode", eachIssueItem.getIssueCode());
                    updateBuilder.updateColumnValue("downloadQueueProgress", eachIssueItem.getCurrentContentPercent());
                    updateBuilder.updateColumnValue("downloadQueueStatus", downloadQueueStatus.getValue());
                    // each queued item is stamped one second after the previous to keep queue order
                    updateBuilder.updateColumnValue("downloadQueueTimeStamp", ScreenUtils.getTimeStamp(i * 1000L));

                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns rows whose queue status is not None, oldest timestamp first, which rebuilds the
     * order saveListCacheDownloadQueue wrote.
     */
    public List<UserLibraryInfo> getCacheDownloadQueue() {
        List<UserLibraryInfo> downloadCacheQueue = new ArrayList<>();

        try {
            downloadCacheQueue.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("downloadQueueTimeStamp", true)
                    .where().not().eq("downloadQueueStatus", DownloadQueueStatus.None.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return downloadCacheQueue;
    }

/**********************
 library matching
 **********************/

    public void updateMatchingLibraryInfosFromServer(List<UserMatchingLibraryInfo> matchingLibraryInfosFromServer) {
        // A null list leaves the table untouched; otherwise the whole table is replaced.
        if (matchingLibraryInfosFromServer != null) {
            List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>(matchingLibraryInfosFromServer);

            try {
                // Every existing shelf row, pending ones included, is deleted before the server
                // rows are written; if the delete fails the writes still go ahead.
                getHelper().getUserLibraryMatchingInfoDao().deleteBuilder().delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Server rows are stored as Normal, since they already match the server.
            for (UserMatchingLibraryInfo item : matchingLibraryInfos) {
                item.setStatus(UserMatchingLibraryInfo.Status.Normal);
                item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
            }
        }
    }

    /**
     * Returns shelf rows sorted by shelf name, hiding rows waiting to be deleted on the server.
     */
    public List<UserMatchingLibraryInfo> getUserLibraryMatchingInfos() {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();

        try {
            matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao().queryBuilder().orderBy("shelfName", true)
                    .where().not().eq("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matchingLibraryInfos;
    }

    /**
     * Removes a shelf locally. Rows the server never received are deleted outright, and all others
     * are marked for deletion on the server. Returns true once the update runs, even for an
     * unknown shelf.
     */
    public boolean deleteShelf(String shelfName) {
        Dao<UserMatchingLibraryInfo, String> userLibraryMatchingInfoDao = getHelper().getUserLibraryMatchingInfoDao();
        UpdateBuilder<UserMatchingLibraryInfo, String> updateBuilder = userLibraryMatchingInfoDao.updateBuilder();

        // A null result means the shelf has no rows at all.
        List<UserMatchingLibraryInfo> matchingLibraryInfos = getMatchingLibraryInfos(shelfName, null);
        try {
            if (matchingLibraryInfos != null) {
                for (UserMatchingLibraryInfo item : matchingLibraryInfos) {
                    // MustAddToServer rows exist only locally, so deleting them is enough.
                    if (item.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
                        item.deleteFromDatabase(mContext, DATABASE_NAME);
                    }
                }
            }

            // Excludes MustAddToServer so only rows the server knows get the delete status and a
            // fresh timestamp.
            updateBuilder.where().eq("shelfName", shelfName)
                    .and().not().eq("status", UserMatchingLibraryInfo.Status.MustAddToServer.getValue());

            updateBuilder.updateColumnValue("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue());
            updateBuilder.updateColumnValue("timeStamp", ScreenUtils.getCurrentTimeStamp());

            updateBuilder.update();

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Renames every row of a shelf; false when the new name is reserved or the lookup fails.
     */
    public boolean renameShelf(String oldShelfName, String newShelfName) {
        // The reserved-name check runs on the raw argument; trimming happens afterwards.
        if (isForbiddenShelfName(newShelfName)) {
            return false;
        }
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();
        // The trimmed name is what gets stored on every row.
        newShelfName = newShelfName.trim();

        try {
            Dao<UserMatchingLibraryInfo, String> matchingLibraryInfoDao = getHelper().getUserLibraryMatchingInfoDao();
            matchingLibraryInfos.addAll(matchingLibraryInfoDao.queryBuilder().where()
                    .eq("shelfName", oldShelfName)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        for (UserMatchingLibraryInfo item : matchingLibraryInfos) {
            // The server-side name is recorded once, on Normal rows only. Example: renaming A to B
            // to C leaves old name A on a row that was Normal, so getUnRenameMatchingLibraryInfos
            // can still match it against the server.
            if (item.getStatus() == UserMatchingLibraryInfo.Status.Normal && item.getOldShelfName() == null) {
                item.setOldShelfName(oldShelfName);
            }

            item.setShelfName(newShelfName);
            item.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
            item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
        }

        return true;
    }

    /**
     * Compares case-insensitively against five reserved names, so "books" is also refused; null is
     * never refused here.
     */
    private boolean isForbiddenShelfName(String shelfName) {
        List<String> forbiddenShelfNames = new ArrayList<>();
        forbiddenShelfNames.add("Newspapers");
        forbiddenShelfNames.add("Books");
        forbiddenShelfNames.add("Magazines");
        forbiddenShelfNames.add("Audios");
        forbiddenShelfNames.add("All");

        for (String item : forbiddenShelfNames) {
            if (item.equalsIgnoreCase(shelfName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shelf rows marked for deletion are reset to Normal and saved. The
     * new shelf row is written to the current user's database rather than DATABASE_NAME.
     */
    public boolean addShelf(String shelfName) {
        // Reserved names are refused before any row is touched.
        if (isForbiddenShelfName(shelfName)) {
            return false;
        }

        // Rows of a shelf with this name that wait for server deletion are revived as Normal with
        // a new timestamp.
        List<UserMatchingLibraryInfo> matchingLibraryInfos = getMatchingLibraryInfos(shelfName, null);
        if (matchingLibraryInfos != null) {
            for (UserMatchingLibraryInfo item : matchingLibraryInfos) {
                if (item.getStatus() == UserMatchingLibraryInfo.Status.MustDeleteToServer) {
                    item.setStatus(UserMatchingLibraryInfo.Status.Normal);
                    item.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
                    item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
                }
            }
        }

        // The shelf row has null item type and issue code; the rename query relies on these nulls
        // to find shelf rows.
        UserMatchingLibraryInfo newMatchingItem = new UserMatchingLibraryInfo(null, null,
                ScreenUtils.getCurrentTimeStamp(),
                UserMatchingLibraryInfo.Status.MustAddToServer,
                shelfName);

        return newMatchingItem.createOrUpdateToDatabase(mContext,
                UserManager.getInstance().getSession().getAccount().getUserId());
    }

    /**
     * Moves one issue from a shelf to another. A synced (Normal) row is marked for server deletion
     * and a new pending-add row is created in the target. A pending-add row simply gets the new
     * shelf name. Returns false when no row is handled.
     */
    public boolean moveCustomShelfBook(String issueCode, String itemType, String current_shelf, String movedShelf) {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();
        try {
            matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                    .queryBuilder().where().eq("shelfName", current_shelf)
                    .and().eq("issueCode", issueCode)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The loop returns on the first Normal or MustAddToServer row; rows with other statuses
        // fall through to the next one.
        for (UserMatchingLibraryInfo item : matchingLibraryInfos) {
            // Any earlier row for this issue in the target shelf is deleted first, so the move
            // leaves one row there.
            UserMatchingLibraryInfo movedLibraryInfo = getMatchingLibraryInfo(issueCode, movedShelf);
            if (movedLibraryInfo != null) {
                movedLibraryInfo.deleteFromDatabase(mContext, DATABASE_NAME);
            }

            // The server already has this row, so the old place must be deleted on the server and
            // the new place added.
            if (item.getStatus() == UserMatchingLibraryInfo.Status.Normal) {
                Dao<UserMatchingLibraryInfo, String> galleryInfoDao = getHelper().getUserLibraryMatchingInfoDao();
                UpdateBuilder<UserMatchingLibraryInfo, String> updateBuilder = galleryInfoDao.updateBuilder();

                try {
                    // Limited to Normal rows of this shelf and issue, so pending rows in the same
                    // place keep their status.
                    updateBuilder.where().eq("shelfName", item.getShelfName())
                            .and().eq("issueCode", item.getIssueCode())
                            .and().eq("status", UserMatchingLibraryInfo.Status.Normal.getValue());

                    updateBuilder.updateColumnValue("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue());
                    updateBuilder.updateColumnValue("timeStamp", ScreenUtils.getCurrentTimeStamp());

                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }

                // Takes the caller's item type and the current time; it waits with MustAddToServer
                // status until synced.
                UserMatchingLibraryInfo addToServerItem = new UserMatchingLibraryInfo(itemType,
                        issueCode,
                        ScreenUtils.getCurrentTimeStamp(),
                        UserMatchingLibraryInfo.Status.MustAddToServer,
                        movedShelf);

                return addToServerItem.createOrUpdateToDatabase(mContext, DATABASE_NAME);
            } else if (item.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
                // This row was never sent, so moving it only changes its shelf name and timestamp.
                item.setShelfName(movedShelf);
                item.setTimeStamp(ScreenUtils.getCurrentTimeStamp());

                return item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
            }
        }

        // Reached when the issue has no row in the current shelf, or only rows of other statuses.
        return false;
    }

    /**
     * Marks one issue's row in a shelf for server deletion; false when no such row exists.
     */
    public boolean removeCustomShelfBook(String issueCode, String shelf) {
        // Looks up by issue code and shelf; the first match is used.
        UserMatchingLibraryInfo galleryInfo = getMatchingLibraryInfo(issueCode, shelf);
        if (galleryInfo != null) {
            galleryInfo.setStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer);
            galleryInfo.setTimeStamp(ScreenUtils.getCurrentTimeStamp());

            // Saved through the database named by the signed-in user's id, as in addShelf.
            return galleryInfo.createOrUpdateToDatabase(mContext, UserManager.getInstance().getSession().getAccount().getUserId());
        }
        return false;
    }

    /**
     * Adds an issue to another shelf as a new pending-add row, first deleting any existing row for
     * that issue there; any exception returns false.
     */
    public boolean copyCustomShelfBook(UserLibraryInfo libraryInfo, String movedShelf) {
        try {
            // Deleting the old target row first means the shelf ends with one row for this issue.
            UserMatchingLibraryInfo movedLibraryInfo = getMatchingLibraryInfo(libraryInfo.getIssueCode(), movedShelf);
            if (movedLibraryInfo != null) {
                movedLibraryInfo.deleteFromDatabase(mContext, DATABASE_NAME);
            }

            movedLibraryInfo = new UserMatchingLibraryInfo(libraryInfo.getItemType(),
                    libraryInfo.getIssueCode(),
                    ScreenUtils.getCurrentTimeStamp(),
                    UserMatchingLibraryInfo.Status.MustAddToServer,
                    movedShelf);

            // Written through this manager's helper DAO directly; success means the row was either
            // inserted or updated.
            Dao.CreateOrUpdateStatus status = getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(movedLibraryInfo);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first shelf row that matches, or null. A null issue code matches any row of the
     * shelf, such as its shelf-level row.
     */
    public UserMatchingLibraryInfo getMatchingLibraryInfo(String issueCode, String shelfName) {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();

        try {
            if (issueCode == null) {
                matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName).query());
            } else {
                matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName)
                        .and().eq("issueCode", issueCode)
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Several matches give only the first row, in the order the query returns them.
        if (matchingLibraryInfos.size() > 0) {
            return matchingLibraryInfos.get(0);
        }
        return null;
    }

    /**
     * Returns the shelf's rows, optionally leaving out one status; returns null rather than an
     * empty list when nothing matches, so callers must check for null.
     */
    public List<UserMatchingLibraryInfo> getMatchingLibraryInfos(String shelfName, UserMatchingLibraryInfo.Status status) {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();

        try {
            // A null status applies no status filter.
            if (status == null) {
                matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName)
                        .query());
            } else {
                // The status argument is excluded, not selected: passing MustDeleteToServer
                // returns every other row of the shelf.
                matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName)
                        .and().not().eq("status", status.getValue())
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An empty result, including one after a failed query, becomes null.
        if (matchingLibraryInfos.size() > 0) {
            return matchingLibraryInfos;
        }
        return null;
    }

    /**
     * Returns every row that still needs syncing, both pending adds and pending deletes.
     */
    public List<UserMatchingLibraryInfo> getAllUnsyncMatchingLibraryInfos() {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();

        try {
            matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                    .queryBuilder().where().not().eq("status", UserMatchingLibraryInfo.Status.Normal.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matchingLibraryInfos;
    }

    /**
     * Returns renamed shelf-level rows: the old name is set, and the issue code and item type are
     * null as in addShelf's shelf rows.
     */
    public List<UserMatchingLibraryInfo> getUnRenameMatchingLibraryInfos() {
        List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList<>();

        try {
            matchingLibraryInfos.addAll(getHelper().getUserLibraryMatchingInfoDao()
                    .queryBuilder().where().isNotNull("oldShelfName").and().isNull("issueCode").and().isNull("itemType")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matchingLibraryInfos;
    }


/**********************
 library Shelf
 **********************/

    // return list issue order by parameter. but WARNING can return less item than parameter
    public List<UserLibraryInfo> getUserLibraryInfosByIssueCode(Collection<? extends String> RMRecentIssueOnShelf) {
        // Runs one primary-key lookup per code and adds results in the order the codes are given.
        List<UserLibraryInfo> shelfManagerLibraryInfos = new ArrayList<>();
        try {
            Dao<UserLibraryInfo, String> libraryInfoDao = getHelper().getUserLibraryInfoDao();
            for (String eachIssueCode : RMRecentIssueOnShelf) {
                UserLibraryInfo libraryInfo = libraryInfoDao.queryForId(eachIssueCode);
                if (libraryInfo != null) {
                    shelfManagerLibraryInfos.add(libraryInfo);
                }
            }
        } catch (SQLException e) {
            // A SQLException ends the whole loop, so the list holds only codes read before the
            // failure.
            e.printStackTrace();
        }

        return shelfManagerLibraryInfos;
    }
}
