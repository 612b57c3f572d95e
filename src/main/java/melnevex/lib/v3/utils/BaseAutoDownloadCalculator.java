/*
 * Decides which magazine issues to auto-download for a user, using a preferences file named by the
 * user id where each key is a magazine id and each value a millisecond threshold. An issue
 * qualifies when the date from the subclass's getDateToCalculate is strictly after its magazine's
 * threshold. getAutoDownloadList only reports qualifying issues, while checkAutoDownload also
 * advances thresholds, passes each issue to the subclass's createQueue and starts the shared
 * DownloadQueue. Results are ordered newest first by publish date.
 */
package melnevex.lib.v3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import melnevex.lib.DateFormatter;
import melnevex.lib.DownloadQueue;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.c.items.DetailIssueItem;

public abstract class BaseAutoDownloadCalculator {

    /**
     * Filled by calculate for every magazine in a checkAutoDownload run and not cleared in this
     * class, so entries remain for later runs on the same instance.
     */
    private List<DetailIssueItem> mListAutoDownloadQueue = new ArrayList<>();
    protected Context mContext;
    protected int mUserId;


    public BaseAutoDownloadCalculator() {
    }

    /**
     * Read-only: it neither updates thresholds nor sets mContext.
     */
    public List<DetailIssueItem> getAutoDownloadList(final Context mContext, final Map<String, ? extends Map<String, ? extends DetailIssueItem>> autoDownloadList, final int mUserId) {
        this.mUserId = mUserId;
        List<DetailIssueItem> mResult = new ArrayList<>();

        SharedPreferences prefs = DateFormatter.getPreferences(mContext, "" + mUserId);

        for (String magazineId : prefs.getAll().keySet()) {
            Map<String, ? extends DetailIssueItem> mAutoDownloadMagazineList = autoDownloadList.get(magazineId);
            if (mAutoDownloadMagazineList == null)
                continue;
            long oldTimeInMillis = prefs.getLong(magazineId, System.currentTimeMillis());

            DetailIssueItem lastestMagazine = null;
            for (DetailIssueItem issue : mAutoDownloadMagazineList.values()) {
                // Strict comparison: with a threshold of 1,000 ms, an issue at 1,500 ms is
                // included and one at exactly 1,000 ms is not.
                if (getDateToCalculate(issue).getTime() - oldTimeInMillis > 0) {
                    mResult.add(issue);
                }

                if (lastestMagazine == null) {
                    lastestMagazine = issue;
                } else if (getDateToCalculate(issue).after(getDateToCalculate(lastestMagazine))) {
                    lastestMagazine = issue;
                }
            }
        }

        // reverseOrder flips the ascending publish-date comparator so the newest issue comes
        // first; this order uses publish date even where getDateToCalculate picks another date.
        Collections.sort(mResult, Collections.<DetailIssueItem>reverseOrder(comparatorIMagazineDate));

        return mResult;
    }


    public void checkAutoDownload(final Context mContext, final Map<String, ? extends Map<String, ? extends DetailIssueItem>> autoDownloadList, final int mUserId) {
        // Set before the loop because calculate reads mContext and mUserId when writing the new
        // threshold.
        this.mContext = mContext;
        this.mUserId = mUserId;

        SharedPreferences prefs = DateFormatter.getPreferences(mContext, "" + mUserId);

        for (String magazineId : prefs.getAll().keySet()) {
            Map<String, ? extends DetailIssueItem> mAutoDownloadMagazineList = autoDownloadList.get(magazineId);
            Log.d("LYu.TestAutoDownload", magazineId);
            if (mAutoDownloadMagazineList == null) {
                Log.d("LYu.TestAutoDownload", magazineId + " = null");
                continue;
            }
            long oldTimeInMillis = prefs.getLong(magazineId, System.currentTimeMillis());

            calculate(mAutoDownloadMagazineList, oldTimeInMillis);
        }

        Collections.sort(mListAutoDownloadQueue, Collections.<DetailIssueItem>reverseOrder(comparatorIMagazineDate));

        // Each issue is queued with callDownload false, then downloading starts once for the whole
        // batch.
        if (mListAutoDownloadQueue.size() > 0) {
            for (DetailIssueItem issue : mListAutoDownloadQueue) {
                this.createQueue(issue, false);

            }
            DownloadQueue.getInstance().startDownloading();

        }
    }

    private Comparator<DetailIssueItem> comparatorIMagazineDate = new Comparator<DetailIssueItem>() {
        @Override
        public int compare(DetailIssueItem lhs, DetailIssueItem rhs) {
            return lhs.getIssuePublishDate().compareTo(rhs.getIssuePublishDate());
        }

    };

    private LibraryIssueInfo getLastestIssue(Map<String, LibraryIssueInfo> list) {

        LibraryIssueInfo lastestMagazine = null;
        for (LibraryIssueInfo issue : list.values()) {
            if (lastestMagazine == null) {
                lastestMagazine = issue;
            } else if (issue.getIssueDate().after(lastestMagazine.getIssueDate())) {
                lastestMagazine = issue;
            }

        }
        return lastestMagazine;
    }

    /**
     * Subclasses choose which issue date is compared with the stored threshold.
     */
    protected abstract Date getDateToCalculate(DetailIssueItem issue);

    // Queues issues newer than the stored time and stores the newest issue's time for the magazine.
    private void calculate(Map<String, ? extends DetailIssueItem> mAutoDownloadMagazineList, long oldTimeInMillis) {
        DetailIssueItem lastestMagazine = null;
        for (DetailIssueItem issue : mAutoDownloadMagazineList.values()) {
            if (getDateToCalculate(issue).getTime() - oldTimeInMillis > 0) {
                mListAutoDownloadQueue.add(issue);
            }
            if (lastestMagazine == null) {
                lastestMagazine = issue;
            } else if (getDateToCalculate(issue).after(getDateToCalculate(lastestMagazine))) {
                lastestMagazine = issue;
            }

        }

        // Checks the shared queue, not only this magazine's issues, so once an earlier magazine
        // queued anything this magazine's threshold is rewritten too.
        if (mListAutoDownloadQueue.isEmpty()) {
            return;
        }

        SharedPreferences prefs = DateFormatter.getPreferences(mContext, "" + mUserId);
        // Stores the newest issue's time plus 1,000 ms so that issue fails the strict test next
        // run; an issue at 5,000,000 ms gives a threshold of 5,001,000 ms.
        if (lastestMagazine != null)
            prefs.edit().putLong(lastestMagazine.getMagazineCode(), getDateToCalculate(lastestMagazine).getTime() + 1000).apply();
    }


    protected abstract void createQueue(DetailIssueItem issue, final boolean callDownload);
}
