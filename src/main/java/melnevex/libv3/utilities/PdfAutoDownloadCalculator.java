/*
 * Supplies the PDF-specific steps for BaseAutoDownloadCalculator. createQueue builds a
 * PdfIssueViewer for the issue and adds it to the shared DownloadQueue as PDF content.
 * getDateToCalculate supplies the date the issue was added to the library. When a viewer reports
 * its info loaded, the listener updates LibraryDownloadUtils and asks the current screen to
 * refresh.
 */
package melnevex.libv3.utilities;

import android.app.Activity;

import java.util.Date;

import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.lib.v3.utils.BaseAutoDownloadCalculator;

public class PdfAutoDownloadCalculator extends BaseAutoDownloadCalculator {

    /**
     * Every viewer this calculator queues shares this one listener; only onInfoLoaded does any
     * work.
     */
    private ViewerDownloadListener downloadListener = new ViewerDownloadListener() {
        @Override
        public void onInfoLoaded(IssueItem issueInfo, ContentFormat format) {
            LibraryDownloadUtils.getLibraryUtils().setShouldUseCacheData(false);
            // Turns cache use off and marks the issue complete for its format, keyed by issue
            // code.
            LibraryDownloadUtils.getLibraryUtils().setDownloadComplete(issueInfo.getIssueCode(), format, true);
            // When ScreenHolder has no instance, only the library state changes and no refresh is
            // requested.
            if (ScreenHolder.getInstance() != null)
                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onLoading(boolean loading) {

        }

        @Override
        public void onStart() {

        }
    };

    @Override
    protected void createQueue(DetailIssueItem lastIssue, boolean isReverseOrder) {
        BaseIssue issue = null;
        // When mContext is an Activity it is cast so the viewer receives an Activity; both
        // branches pass the session's user id, the same issue, the same listener and true.
        if (mContext instanceof Activity) {
            issue = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), ((Activity)mContext), lastIssue, downloadListener, true);
        } else {
            issue = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), mContext, lastIssue, downloadListener, true);
        }
        ContentFormat format = ContentFormat.PDF;
        // The queue item pairs the issue code from the viewer's info with the last issue's content
        // type, the viewer and the PDF format.
        ContentItem contentItem = new ContentItem(issue.getInfo().getIssueCode(), lastIssue.getContentType(), issue, format);
        DownloadQueue.getInstance().addToQueue(contentItem, false);
    }

    @Override
    protected Date getDateToCalculate(DetailIssueItem lastIssue) {
        return lastIssue.getIssueAddedToLibraryDate();
    }
}
