/*
 * Fetches a list of FileInfo through a wrapped request, then downloads every listed file through a
 * DownloadQueue and moves each successful one to its final place. start2 attaches a callback to
 * the wrapped loader and then runs it. On success one FileDownloadTask per entry is queued; each
 * task's result triggers moveDownloaded and the completion listener. When the queue finishes, the
 * list is posted and the IndexFinishListener receives the stored position. In single-file mode
 * files end up in dir as page_<id>.ob; otherwise they are downloaded under dir's parent.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import melnevex.lib.AppUtils;
import melnevex.lib.data.FileInfo;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ui.interactive.FileSelectListener;

public class FileListDownloader extends BaseRequest<List<FileInfo>> {
    private BaseRequest<List<FileInfo>> loader;
    private DownloadQueue downloadQueue;
    private File dir;
    private boolean singleFile;
    private FileSelectListener infoStore;
    private Listener completionListener;
    private ItemListener itemListener;
    private boolean succeeded;

    public interface Listener {
        void onStart();
        void onFinished(boolean succeed);
    }

    private boolean cancelled;
    private int position;
    private IndexFinishListener listener;
    private boolean ready = true;
    private int pageIndex;
    private boolean allDownloaded = true;

    public boolean isAllDownloaded() {
        return allDownloaded;
    }

    /**
     * pageNumber is stored as pageIndex, which matchesIndex compares against and moveDownloaded
     * passes on when naming downloaded files.
     */
    public FileListDownloader(BaseRequest<List<FileInfo>> loader, File dir, String dirName, int pageNumber) {
        this.loader = loader;
        this.dir = dir;
        this.pageIndex = pageNumber;
    }

    public void stop() {
        cancelled = true;
    }

    public void setSingleFile() {
        singleFile = true;
    }

    public void setInfoStore(FileSelectListener infoStore) {
        this.infoStore = infoStore;
    }


    public void setCompletionListener(Listener completionListener) {
        this.completionListener = completionListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    protected void start2() {
        if ( completionListener != null ) {
            completionListener.onStart();
        }
        // The callback is attached before the loader is run, so the loader's result reaches this
        // handler.
        loader.setCallback(new RequestCallback<List<FileInfo>>() {
            @Override
            public void onResult(Result<List<FileInfo>> result) {
                // A list that arrives after this request has stopped is ignored.
                if ( !isRequesting() ) {
                    return;
                }
                if ( result.isSuccess() ) {
                    succeeded = true;
                    final List<FileInfo> files = result.getData();
                    List<FileDownloadTask> taskList = new ArrayList<FileDownloadTask>();
                    List<FileInfo> failedList = new ArrayList<>();
                    int size = files.size();
                    FileInfo info;
                    // One task is created per FileInfo, in list order.
                    for (int i = 0; i < size; i++) {
                        info = files.get(i);
                        FileDownloadTask task = createDownloadTask(files.get(i));
                        taskList.add(task);
                    }
                    if ( taskList.size() > 0 ) {
                        downloadQueue = new DownloadQueue(taskList);
                        downloadQueue.setListener(new QueueDoneListener() {
                            @Override
                            public void onComplete() {
                                ready = true;
                                // Records whether every queued task succeeded, while the list
                                // itself is still posted as a success.
                                allDownloaded = downloadQueue.isSucceeded();
                                // wait until the result has been delivered
                                CountDownLatch latch = new CountDownLatch(1);
                                postResult(new LatchResult<List<FileInfo>>(files, "", true, latch));
                                try {
                                    // Blocks the queue's completion thread until the LatchResult
                                    // has been delivered and counted down. This makes
                                    // listener.onFinished run only after the result consumer has
                                    // seen the files; an interrupt just ends the wait.
                                    latch.await();
                                } catch (InterruptedException e) {

                                }

                                if ( listener != null ) {
                                    listener.onFinished(position);
                                }
                            }
                        });
                        downloadQueue.start(context);
                    } else {
                        // An empty list needs no queue, so success is posted at once.
                        postResult(Result.ofSuccess(files, ""));
                        if ( listener != null ) {
                            listener.onFinished(position);
                        }
                    }
                } else {
                    allDownloaded = false;
                    ready = true;
                    // Failure posts a Result with null data, and the position listener is still
                    // notified.
                    Result<List<FileInfo>> failedResult = new Result<List<FileInfo>>(null, "", false);
                    postResult(failedResult);
                    if ( listener != null ) {
                        listener.onFinished(position);
                    }
                }
            }

            @Override
            public void onCancelled() {
            }
        });

        // The wrapped loader is started through postRunnable, using the context held by this
        // request.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                loader.execute2(context);
            }
        });
    }

    public void resumeQueue() {
        if ( downloadQueue != null ) {
            downloadQueue.resume();
        }
    }

    @Override
    protected void cleanup() {
        if ( downloadQueue != null ) {
            downloadQueue.stop();
        }
        downloadQueue = null;
    }

    public void setListener(IndexFinishListener listener, int position) {
        this.position = position;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }



    private FileDownloadTask createDownloadTask(final FileInfo info) {
        File targetDir = dir;
        ItemListener listener = itemListener;

        // In multi-file mode the task's "temp" folder sits under dir's parent. For example, dir
        // /a/pages downloads into /a/temp.
        if ( !singleFile ) {
            targetDir = targetDir.getParentFile();
        }
        // IDs without a dot, such as "12", get overwrite true, and "12.jpg" gets false. The flag
        // is passed through to AppUtils.copyStreamWithCipher.
        boolean overwrite = hasNoExtension(info);
        final FileDownloadTask task = new FileDownloadTask(info.getPrimaryUrl(), targetDir, info.getFileId(), listener, overwrite);
        task.setCallback(new RequestCallback<File>() {
            @Override
            public void onResult(Result<File> result) {
                // A successful file is moved before the completion listener hears about it.
                if ( result.isSuccess() ) {
                    moveDownloaded(info, result.getData());
                }
                if ( completionListener != null ) {
                    completionListener.onFinished(result.isSuccess());
                }
            }

            @Override
            public void onCancelled() {
            }
        });
        return task;
    }

    private void moveDownloaded(FileInfo info, File src) {
        String id = info.getFileId();
        if ( singleFile ) {
            // In single-file mode, id "7" becomes dir/page_7.ob. The FileInfo gets that path and
            // infoStore is told only if the rename succeeds.
            File target = new File(dir, "page_" + id + ".ob");
            if ( isWithin(dir, target) && src.renameTo(target) ) {
                info.setFilePath(target.getPath());
                infoStore.onFileSelected(info);
            }
        } else {
            if ( id.indexOf('.') > -1 ) {
                // A dotted id is placed where AppUtils.getDownloadedFile names it for this page
                // index, and only if that target stays under dir's parent.
                File target = AppUtils.getDownloadedFile(dir.getParentFile(), id, pageIndex);
                if ( isWithin(dir.getParentFile(), target) ) {
                    src.renameTo(target);
                }
            } else {
                // A dotless id renames the temp file onto dir itself, so the FileInfo path becomes
                // dir's path.
                if ( src.renameTo(dir) ) {
                    info.setFilePath(dir.getPath());
                }
            }
        }
    }

    private static boolean isWithin(File base, File file) {
        try {
            // Appending the separator keeps a sibling folder that merely shares the prefix from
            // passing the check.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean hasNoExtension(FileInfo info) {
        return info.getFileId().indexOf('.') <= -1;
    }

    public boolean matchesIndex(int index) {
        return pageIndex == index;
    }
}
