/*
 * Caches library issues for the signed-in user in a ShelfDatabaseHelper whose key is the user id,
 * through an ORMLite DAO of LibraryIssueInfo. getInstance keeps one store and rebuilds it whenever
 * the current user id differs from the stored key. Server issues go through saveIssues into
 * saveIssue, which either creates a row or merges the active format from the stored row and then
 * updates. Download-queue state is held in columns of the same issue rows: saveCacheDownload
 * writes progress, status and timestamp by code, getCacheDownloads reads the rows whose status is
 * not None, and clearDownloadQueue resets every row. SQL errors are printed and swallowed, giving
 * empty lists, null or false.
 */
package melnevex.lib.ookbeeme.cache;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.ScreenUtils;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class LibraryIssueStore
{
    /**
     * Starts empty, so the first getInstance call always differs from the user id and builds a
     * store; shared by every instance and by setCacheKey.
     */
    private static String cacheKey = "";
    private static LibraryIssueStore instance = null;
    private ShelfDatabaseHelper dbHelper;

    public static LibraryIssueStore getInstance(Context context)
    {
        // Walks session, account and profile on every call, and concatenation turns the id into a
        // string, e.g. 42 becomes "42".
        String key = "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        boolean SessionInvalid = !cacheKey.equals(key);

        // A user change rebuilds the store, e.g. stored key "42" against current "57" opens a new
        // helper for "57".
        if (instance == null || SessionInvalid) {
            if (context == null) context = MelnevexConfig.getInstance().getContext();
            // Must be set before the constructor runs, because the constructor opens the helper
            // with the static cacheKey.
            cacheKey = key;
            instance = new LibraryIssueStore(context);
        }

        return instance;
    }

    public LibraryIssueStore(Context context)
    {
        // Uses whatever static key is current, so a direct constructor call opens the database of
        // the last key stored.
        dbHelper = new ShelfDatabaseHelper(context, cacheKey);
    }

    private ShelfDatabaseHelper getDbHelper()
    {
        return dbHelper;
    }

    public void setCacheKey(String cacheKey) {
        // Changes only the static key, not this store's helper; getInstance then compares the user
        // id with this value, so a different key makes the next call rebuild the store.
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }



    public List<LibraryIssueInfo> getAllIssues()
    {
        List<LibraryIssueInfo> res = new ArrayList<>();
        try {
            res = dbHelper.getLibraryIssueDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return res;
    }

    public List<LibraryIssueInfo> queryByColumn(int statusQuery, int extra, String targetCol)
    {
        Log.d("LYu.DB.get", "getALlLibrary" + statusQuery + "extra "+ extra + " targetCol" + targetCol);
        List<LibraryIssueInfo> res = new ArrayList<>();
        try {
            // With extra set to -1 only statusQuery is matched; otherwise a row matches either
            // value, e.g. 2 and 3 return rows whose column is 2 or 3. targetCol is used as the
            // column name.
            if (extra == -1){
                res.addAll(dbHelper.getLibraryIssueDao().queryBuilder().where().eq(targetCol, statusQuery).query());
            }else {
                res.addAll(dbHelper.getLibraryIssueDao().queryBuilder().where().eq(targetCol, statusQuery).or().eq(targetCol, extra).query());
            }

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return res;
    }

    /**
     * Returns the local version of the issues that match the given codes.
     *
     * @return all issues with the given codes that have been saved previously to the local database;
     * codes which aren't in the database are skipped.
     */
    public List<LibraryIssueInfo> findIssuesByCodes(Collection<? extends String> codes)
    {
        List<LibraryIssueInfo> res = new ArrayList<LibraryIssueInfo>();
        try {
            Dao<LibraryIssueInfo, String> dao = getDbHelper().getLibraryIssueDao();
            // Codes are looked up by id one by one; a SQLException ends the loop and returns the
            // matches found so far.
            for (String code : codes) {
                LibraryIssueInfo item = dao.queryForId(code);
                if (item != null) {
                    res.add(item);
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    public LibraryIssueInfo getIssue(String code)
    {

        LibraryIssueInfo res = null;
        try {
            // Null when no row has this id or when the query fails.
            res = dbHelper.getLibraryIssueDao().queryForId(code);
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return res;
    }

    /**
     * Synchronized so the lookup and the create or update that depends on it do not interleave
     * with another saveIssue on the same store.
     */
    public synchronized void saveIssue(LibraryIssueInfo issue) {
        Log.d("LYu.DB.update","update"+ issue.isPDFFormat());
        try {
            String id = issue.getCode();
            //check from stored issue
            LibraryIssueInfo storedIssueInfo = dbHelper.getLibraryIssueDao().queryForId(id);

            boolean isCreate = (storedIssueInfo == null);
            // Runs before either write, so the stored row includes its result.
            if(issue.isShowInLibrary())issue.setupFormat();

            if (isCreate) {
                Log.d("ice.DB.update"  ,"isCreate issueCodeServ = " + issue.getCode() );
                dbHelper.getLibraryIssueDao().create(issue);
            } else {
                Log.d("ice.DB.update"  ,"update issueCodeServ = " + issue.getCode() + " issueCodeDb = " + storedIssueInfo.getCode());
                // The merge must come before update, which writes the whole new object over the
                // stored row; only the active format is carried over.
                mergeActiveFormat(storedIssueInfo,issue);
                dbHelper.getLibraryIssueDao().update(issue);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Picks the active format of the new issue when it has none yet.
    private  void mergeActiveFormat(LibraryIssueInfo storedInfo, LibraryIssueInfo newInfo){


        // Collects the formats the new issue flags, in the order PDF, Epub, Ixvavel.
        List<ContentFormat> photoFormat = new ArrayList<>();
        if (newInfo != null){
            if (newInfo.isPDFFormat()){
                photoFormat.add(ContentFormat.PDF);
            }
            if (newInfo.isEpubFormat()){
                photoFormat.add(ContentFormat.Epub);
            }
            if (newInfo.isIxvavelFormat()){
                photoFormat.add(ContentFormat.IXVAVEL);
            }
        }

        if (newInfo.getActiveFormat() == ContentFormat.NONE){
            // When the new issue flags no format, the first format flagged on the stored row wins
            // in the order PDF, Epub, Ixvavel, then Audio for audio content, else NONE.
            if (org.springframework.util.CollectionUtils.isEmpty(photoFormat)){
                if (storedInfo.isPDFFormat()){
                    newInfo.setActiveFormat(ContentFormat.PDF);
                }else if (storedInfo.isEpubFormat()){
                    newInfo.setActiveFormat(ContentFormat.Epub);
                }
                else if (storedInfo.isIxvavelFormat()){
                    newInfo.setActiveFormat(ContentFormat.IXVAVEL);
                }else if (storedInfo.getContentType().equals(ContentType.AUDIO) ){
                    newInfo.setActiveFormat(ContentFormat.Audio);
                }else {
                    newInfo.setActiveFormat(ContentFormat.NONE);
                }
            }else{
                // One flagged format is taken as active; with two or more, e.g. PDF and Epub, the
                // stored row's active format is kept.
                if (photoFormat.size() == 1) newInfo.setActiveFormat(photoFormat.get(0));
                else newInfo.setActiveFormat(storedInfo.getActiveFormat());

            }



        }




    }

    public void saveIssues(List<LibraryIssueInfo> items) {
        // A null list is ignored.
        if (items != null) {


            for (Iterator<LibraryIssueInfo> i = items.iterator(); i.hasNext(); ) {

                //item on iteration
                LibraryIssueInfo serverItem = i.next();

                Log.d("database",
                    "Epub " + serverItem.isEpubFormat()
                        + "\nPDF "  + serverItem.isPDFFormat()
                        + "\nIxvavel " +  serverItem.isIxvavelFormat()
                );

                // Audio entries get their audio id as code before the null check, e.g. audio id 77
                // gives code "77".
                if (serverItem.getContentType().equals(ContentType.AUDIO) ){
                    serverItem.setCode(String.valueOf(serverItem.getAudioId()));
                }

                // Entries still without a code are skipped instead of saved.
                if(serverItem.getCode() == null ) continue;
                saveIssue(serverItem);


            }
        }
    }

    public void deleteIssues(List<LibraryIssueInfo> items){

        // Each item goes through deleteIssue and its boolean result is ignored; a null list
        // throws.
        for (Iterator<LibraryIssueInfo> i = items.iterator(); i.hasNext(); ) {

            LibraryIssueInfo serverItem = i.next();
            deleteIssue(serverItem);
        }

    }

    public boolean deleteIssue(LibraryIssueInfo item) {
        Log.d("LYu.DB.delete","delete"+ item.isPDFFormat());
        try {
            // Deletes by getIssueCode; true only when at least one row was removed, false when
            // none matched or the delete failed.
            int result = dbHelper.getLibraryIssueDao().deleteById(item.getIssueCode());
            if (result > 0) {
                Log.d("ice.db.delete"," true");
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.d("ice.db.delete"," false");
        return false;
    }

    public List<LibraryIssueInfo> getCacheDownloads()  {
        Log.d("LYu.DB.get.cache","getCacheDownload");

        Dao<LibraryIssueInfo, String> dao = getDbHelper().getLibraryIssueDao();

        List<LibraryIssueInfo> list = new ArrayList<LibraryIssueInfo>();
        try {

            // Keeps rows whose downloadQueueStatus column differs from None, oldest timestamp
            // first; after clearDownloadQueue this returns no rows.
            list.addAll(
                getDbHelper().getLibraryIssueDao().queryBuilder()
                    .orderBy("downloadQueueTimeStamp", true)
                    .where()
                    .not().eq("downloadQueueStatus", (DownloadQueueStatus.None.getValue()))
                    .query()
            );

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;

    }

    public void saveCacheDownload(List<ContentItem> contentItems, DownloadQueueStatus status)  {
        Log.d("LYu.DB.save","saveCacheDownload");
        // An empty list returns at once; a null list throws here.
        if (contentItems.size() == 0) return;

        List<ContentItem> items = new ArrayList<>(contentItems);

        Dao<LibraryIssueInfo, String> dao = getDbHelper()
            .getLibraryIssueDao();

        for (int i = 0; i < items.size(); i++) {

            ContentItem contentItem = items.get(i);

            IssueItem issueInfo = contentItem.getSource().getInfo();
            // Skipped items still consume index i, so later timestamps keep their gaps.
            if (issueInfo == null || issueInfo.getIssueCode() == null) continue;

            try {

                UpdateBuilder<LibraryIssueInfo, String> updateBuilder = dao.updateBuilder();
                // Only the row whose code equals the item's issue code is updated; with no such
                // row nothing is written and no row is created.
                updateBuilder.where().eq("code", issueInfo.getIssueCode());
                updateBuilder.updateColumnValue("downloadQueueProgress", issueInfo.getCurrentContentPercent());
                updateBuilder.updateColumnValue("downloadQueueStatus", status.getValue());
                // The argument grows by 1000 per list position, the value getCacheDownloads sorts
                // on.
                updateBuilder.updateColumnValue("downloadQueueTimeStamp", ScreenUtils.getTimeStamp(i * 1000L));
                updateBuilder.update();

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }



    }

    public void clearDownloadQueue()  {
        Log.d("LYu.DB.clear","clearallDownloadQueue");
        Dao<LibraryIssueInfo, String> dao = getDbHelper()
            .getLibraryIssueDao();

        try {
            // No where clause, so every row's progress, status and timestamp are reset together,
            // all rows getting the same fixed timestamp.
            UpdateBuilder<LibraryIssueInfo, String> updateBuilder = dao.updateBuilder();

            updateBuilder.updateColumnValue("downloadQueueProgress", 0);
            updateBuilder.updateColumnValue("downloadQueueStatus", DownloadQueueStatus.None.getValue());
            updateBuilder.updateColumnValue("downloadQueueTimeStamp", "2010-03-01T00:00:00Z");
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
