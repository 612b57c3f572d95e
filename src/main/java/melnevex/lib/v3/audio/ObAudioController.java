/*
 * Drives the opening and downloading of one audiobook as a BaseIssue so it fits the shared
 * download queue. start takes one of two paths. With a library entry, it first runs the open check
 * and asks ObAudioUtil for fresh book data; otherwise it downloads the book it was given directly.
 * Downloading writes the book's JSON to the issue meta directory, then hands the book to the
 * shared ObAudioAutoDownloadController. That controller's callbacks feed progress into the book
 * and move the state from LoadPage to Finished.
 */
package melnevex.lib.v3.audio;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.ReaderProgressListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.FileUtils;

public class ObAudioController extends BaseIssue {
    private ObAudioBook mObAudioBook;
    private Context mContext;
    /**
     * Null when the controller is built from a ready book; start checks this field to pick its
     * path.
     */
    private UserLibraryInfo mUserLibraryInfo;
    private ObAudioControllerListener mListener;

    public ObAudioController(Context mContext, ObAudioBook mObAudioBook, ObAudioControllerListener mListener) {
        this.mObAudioBook = mObAudioBook;
        this.mContext = mContext;
        this.mListener = mListener;
    }

    /**
     * Builds the book at once from local data, so getInfo returns it before start runs; a
     * successful request in start replaces it.
     */
    public ObAudioController(Context mContext, UserLibraryInfo mUserLibraryInfo, ObAudioControllerListener mListener) {
        this.mUserLibraryInfo = mUserLibraryInfo;
        this.mContext = mContext;
        this.mListener = mListener;
        this.mObAudioBook = new ObAudioBook(mContext, mUserLibraryInfo);

    }




    @Override
    public ContentFormat getFormat() {
        return ContentFormat.Audio;
    }

    @Override
    public DetailIssueItem getInfo() {
        return mObAudioBook;
    }


    @Override
    public boolean isRequest() {
        return false;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public boolean willStopOnExit() {
        return false;
    }

    @Override
    public void onOpenSameMagazine() {

    }

    /**
     * Clears the data of the shared auto-download controller, which affects any download using
     * that instance, not only this book.
     */
    @Override
    public void stopAllProcress() {
        setState(DownloadState.Stopped);
        ObAudioAutoDownloadController.getInstance().clearData();
    }

    @Override
    public void start() {
        this.setAutoOpen(false);

        // This path calls mListener without null checks, so a listener is required here.
        if (mUserLibraryInfo != null) {
            BaseLibraryUtils.getInstance().checkBeforeOpen(mUserLibraryInfo, new ConfirmDialogListener() {
                @Override
                public void onTrue() {
                    setState(DownloadState.Prepare);
                    // 1. request the audiobook information from ObAudioUtil.
                    // 2. If request is success. Start download brand new audiobook.
                    // 3. If request is failed. Set the state to Failed with specific error code.
                    ObAudioUtil.requestOpenAudioBook(mContext, mUserLibraryInfo, mListener, new ObAudioUtil.RequestOpenAudioBookListener() {
                        @Override
                        public void OnRequestSuccess(ObAudioBook book) {
                            // The returned book replaces the locally built one before downloading,
                            // so the meta file and the download use the request's data. The ready
                            // callback fires only after the download has started.
                            mObAudioBook = book;
                            startDownloadAudioBook();
                            mListener.onReadyToOpenAudioBook(mObAudioBook);
                        }

                        @Override
                        public void OnRequestFailState(int errorCode) {
                            setState(DownloadState.Failed);
                            mListener.onError(errorCode);
                        }
                    });
                }

                @Override
                public void onFalse() {
                    // onFalse and onCancel both report error code 410. Declining also stops and
                    // requeues every queued download, while cancelling only removes this issue
                    // from the queue.
                    mListener.onError(410);
                    DownloadQueue.getInstance().stopAndRequeueAll();

                }

                @Override
                public void onCancel() {
                    mListener.onError(410);
                    BaseLibraryUtils.getInstance().removeFromDownloadQueue(mUserLibraryInfo.getIssueCode());
                }
            });

        } else {
            // Without library info there is no check and no request; a null book leaves start
            // doing nothing beyond disabling auto open.
            if (mObAudioBook != null) {
                setState(DownloadState.Prepare);
                startDownloadAudioBook();
            }
        }
    }

    private void createFileIssueInformation() {
        Thread writeInfo = new Thread(new Runnable() {

            @Override
            public void run() {
                // The target is the Audio meta directory for the issue code, which is the decimal
                // audio id, under the current storage user.
                final File inst = new File(FileUtils.getIssueMetaDir(ContentFormat.Audio, mObAudioBook.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "information_issue.ob");
                AppUtils.writeFileAtomic(inst, mObAudioBook.parseToJson().toString().getBytes(), false, false);
            }
        });
        writeInfo.run();
    }

    private void startDownloadAudioBook() { //-> this.createFileIssueInformation
        this.setState(DownloadState.LoadPage);

        // The meta file is written before listeners hear of the start and before the download
        // begins.
        createFileIssueInformation();

        if (mListener != null) {
            mListener.onStartDownloadAudioBook(mObAudioBook);
        }

        // Shared instance: setData points it at this book, and the added listener routes its
        // progress and completion back here.
        ObAudioAutoDownloadController mAutoDownloadController = ObAudioAutoDownloadController.getInstance();
        mAutoDownloadController.setData(mContext, mObAudioBook);
        mAutoDownloadController.addListener(new ObAudioAutoDownloadControllerListener() {
            @Override
            public void onTaskDownloading(int currentSize) {
                // Forwards progress into the book, which updates its percent and the shared
                // tracker.
                mObAudioBook.setCurrentContentSize(currentSize);
            }

            @Override
            public void onTaskDownloaded(ObAudioBook mAudioBook) {
                // The state is set to Finished and onCompleteDownload runs before the listener is
                // told, so listeners see the finished state.
                setState(DownloadState.Finished);

                onCompleteDownload();

                if (mListener != null)
                    mListener.onDownloadedAudioBook(mAudioBook);
            }
        });
        mAutoDownloadController.startDownload();
    }


    @Override
    public int getInteractiveSize() {
        return 0;
    }

    @Override
    public int getCurentInteractiveSuccess() {
        return 0;
    }

    @Override
    public List<PageInfo> getSourceListPageInfo() {
        return null;
    }

    @Override
    public void setViewerDownloadListener(ReaderProgressListener mListener) {

    }

    @Override
    public int getCounterThumbnailGened() {
        return 0;
    }

    @Override
    public Map<Integer, PageInfo> getMapPageInfo() {
        return null;
    }

    @Override
    public PListInfo getPlist() {
        return null;
    }

    @Override
    public List<ThumbnailInfo> getListThumbnail() {
        return null;
    }

    @Override
    public boolean isCustomize() {
        return false;
    }

    /**
     * Follows exactly the same checks and path as start.
     */
    public void forceStart() {
        start();
    }

    /**
     * Returns this instance, not a copy, so a clone shares all state with the original.
     */
    @Override
    public BaseIssue cloneSelf() {
        return this;
    }
}
