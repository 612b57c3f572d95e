package melnevex.lib;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.listener.ViewerState;

/**
 * One library item being fetched and opened: a PDF issue, an EPUB book, an audiobook or a lane.
 * Readers see it as a ViewerState. The download queue starts it, follows its state, and hears
 * through the complete listener when its content is on the device; MagazineManager keeps the one
 * being read.
 */
public abstract class BaseIssue implements ViewerState {

    /** Steps of loading an item, in the order they are taken. */
    public enum DownloadState {
        Idle,
        Prepare,
        CheckStore,
        LoadCover,
        LoadPlist,
        LoadPage,
        LoadInteractive,
        Extract_EPUB,
        Finished,
        Failed,
        Stopped
    }

    /** Hears when a reader is about to open for an item, and when it has opened. */
    public interface OpenViewerListener {

        void onOpen(DetailIssueItem issue);

        void onViewerOpened(DetailIssueItem issue);
    }

    protected boolean isStart;
    protected OpenViewerListener mOpenVIewerListener;
    private volatile DownloadState state = DownloadState.Idle;
    private boolean autoOpen;
    private boolean readOnlineTk;
    private boolean offlineMode;
    private DownloadQueue.DownloadCompleteListener completeListener;

    public abstract ContentFormat getFormat();

    /** A copy that can be started again once this one has run. */
    public abstract BaseIssue cloneSelf();

    /** Opens what is already on the device, without the network. */
    public void openOffline() {
        isStart = true;
        offlineMode = true;
    }

    /** True once the item was opened from the device alone. */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isStarted() {
        return isStart;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public boolean isReadOnlineTk() {
        return readOnlineTk;
    }

    public void setReadnowTk(boolean readOnlineTk) {
        this.readOnlineTk = readOnlineTk;
    }

    public void setOnCompleteDownloadListener(DownloadQueue.DownloadCompleteListener listener) {
        this.completeListener = listener;
    }

    /** Tells the queue that this item's content is complete. */
    protected void onCompleteDownload() {
        setState(DownloadState.Finished);
        if (completeListener != null) {
            completeListener.onDownloadComplete();
        }
    }
}
