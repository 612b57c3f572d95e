package melnevex.libv3.utilities;

import android.content.Context;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.listener.DownloadController;
import melnevex.lib.ui.listener.ViewerDownloadListener;

/**
 * Decides what happens when a downloaded item has a newer revision.
 */
public interface RevisionListener {

    void onDownload(DownloadController controller, DetailIssueItem item, ViewerDownloadListener viewerListener, Context context, RevisionListener listener);

    void onNoDownload(DownloadController controller, DetailIssueItem item, ViewerDownloadListener viewerListener);
}
