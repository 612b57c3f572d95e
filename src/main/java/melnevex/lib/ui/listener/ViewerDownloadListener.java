/*
 * Viewer loading callbacks: start, issue info with its content format loaded, loading on or off,
 * and finish.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.c.items.IssueItem;

public interface ViewerDownloadListener {

    void onStart();

    void onInfoLoaded(IssueItem issue, ContentFormat contentFormat);

    void onLoading(boolean loading);

    void onFinish();
}
