/*
 * Persists a download queue as ORMLite rows of DownloadQueueCacheInfo, read and written through a
 * ShelfDatabaseHelper opened for a cache key. saveDownloadQueue turns ContentItems into rows
 * carrying a status and a position-based timestamp. getDownloadQueue reads them back in timestamp
 * order, leaving out rows whose status is None. clearAll deletes every row. SQL failures are
 * printed and swallowed, so callers see an empty list or a partial write rather than an exception.
 */
package melnevex.lib.ookbeeme.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ScreenUtils;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ui.c.items.IssueItem;

public class DownloadQueueStore
{
    /**
     * Static but assigned through this in the constructor, so each new store overwrites the key
     * seen by every instance.
     */
    private static String cacheKey;
    private static DownloadQueueStore instance = null;
    /**
     * Static and replaced on every construction, so getDbHelper on an older instance returns the
     * helper of the newest one.
     */
    private static ShelfDatabaseHelper dbHelper;

    private Context context;

    /**
     * Does not reuse the stored instance: each call builds a new store and a new helper and
     * replaces the static fields.
     */
    public static DownloadQueueStore getInstance(Context context, String cacheKey)
    {
        instance = new DownloadQueueStore(context, cacheKey);
        return instance;
    }

    public DownloadQueueStore(Context context, String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
        dbHelper = new ShelfDatabaseHelper(context, cacheKey);
    }

    public ShelfDatabaseHelper getDbHelper()
    {
        return dbHelper;
    }

    public void clearAll() {
        Dao<DownloadQueueCacheInfo, String> dao = getDbHelper()
                .getDownloadQueueDao();
        try {
            dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DownloadQueueCacheInfo> getDownloadQueue() {
        Dao<DownloadQueueCacheInfo, String> dao = getDbHelper()
                .getDownloadQueueDao();
        List<DownloadQueueCacheInfo> list = new ArrayList<DownloadQueueCacheInfo>();
        try {
            // Sorts ascending by downloadQueueTimeStamp and keeps only rows whose status int
            // differs from None's value; if the query fails the list stays empty.
            list.addAll(
                    dao
                            .queryBuilder()
                            .orderBy("downloadQueueTimeStamp", true)
                            .where()
                            .not()
                            .eq("downloadQueueStatusIntValue", (DownloadQueueStatus.None.getValue()))
                            .query()
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void saveDownloadQueue(List<ContentItem> contentItems, DownloadQueueStatus status) {
        // An empty list returns before the DAO is touched; a null list throws here.
        if (contentItems.size() == 0)
            return;

        List<ContentItem> items = new ArrayList<>(contentItems);

        Dao<DownloadQueueCacheInfo, String> dao = getDbHelper()
                .getDownloadQueueDao();

        for (int i = 0; i < items.size(); i++) {
            ContentItem contentItem = items.get(i);

            IssueItem issueInfo = contentItem.getSource().getInfo();
            // Skipped items still consume their index i, so the timestamps of the items that
            // follow keep their gaps.
            if (issueInfo == null || issueInfo.getIssueCode() == null) {
                continue;
            }



            DownloadQueueCacheInfo downloadQue = new DownloadQueueCacheInfo();
            downloadQue.setContentType(contentItem.getType());
            downloadQue.setDownloadQueueProgress(issueInfo.getCurrentContentPercent());
            downloadQue.setDownloadQueueStatus(status);
            // The argument grows by 1000 per list position, e.g. the third item passes 2000;
            // getDownloadQueue sorts on this column.
            downloadQue.setDownloadQueueTimeStamp(ScreenUtils.getTimeStamp(i * 1000L));
            downloadQue.setFormat(contentItem.getFormat());
            downloadQue.setIssueCode(issueInfo.getIssueCode());
            try {
                // A failure on one item is printed and the loop continues with the next, so a
                // batch can be partly saved.
                dao.createOrUpdate(downloadQue);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


}
