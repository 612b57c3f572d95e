/*
 * State and controls of a viewer session: starting, stopping all work or opening offline; flags
 * for stopped, request, offline, customized and stop-on-exit; interactive and thumbnail counters;
 * and the thumbnails, page info keyed by Integer and as a source list, plist and issue details.
 */
package melnevex.lib.ui.listener;

import java.util.List;
import java.util.Map;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.ReaderProgressListener;

public interface ViewerState {

    void onOpenSameMagazine();

    boolean isStopped();

    void stopAllProcress();

    boolean willStopOnExit();

    void setViewerDownloadListener(ReaderProgressListener listener);


    int getCurentInteractiveSuccess();

    int getInteractiveSize();

    boolean isRequest();

    List<ThumbnailInfo> getListThumbnail();

    void start();

    boolean isOfflineMode();

    Map<Integer, PageInfo> getMapPageInfo();

    List<PageInfo> getSourceListPageInfo();

    DetailIssueItem getInfo();

    int getCounterThumbnailGened();

    PListInfo getPlist();

    boolean isCustomize();

    void openOffline();

}
