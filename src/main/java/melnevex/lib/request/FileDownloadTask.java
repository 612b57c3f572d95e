/*
 * Downloads one URL into a "temp" subfolder of a target directory on a shared three-thread pool,
 * resumes a partial file with an HTTP Range request, and reports progress and the outcome. start2
 * submits the work; the worker posts a Result through BaseRequest and then calls the optional
 * DownloadQueue.FinishCallback, so a queue can start its next task. Progress events pass through
 * an inner listener that stops forwarding after cancellation and copies the values into the
 * ProgressRegistry tracker of the ContentItem given to setSource. cleanup cancels: it closes the
 * stream off the calling thread, deletes the temp file and interrupts the worker.
 */
package melnevex.lib.request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.AppUtils;
import melnevex.lib.download.ContentItem;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.m.listener.ItemListener;

public class FileDownloadTask extends BaseRequest<File> {

    private URL url;
    private File tempFile;
    private File dir;
    private String fileName;
    private boolean overwrite;
    private HttpURLConnection connection;
    private InputStream input;
    private ItemListener listener;
    private ItemListener innerListener;
    private ContentItem source;
    /**
     * Starts true and is cleared when start2 begins, so a task that was never started reports
     * finished; the worker's completion paths set it again.
     */
    private boolean finished = true;
    private DownloadQueue.FinishCallback callback2;
    private Future<?> future;
    /**
     * One static pool serves every instance, so at most three downloads run at once across all
     * tasks; shutdownAll swaps in a new pool.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    private boolean cancelled;
    /**
     * Starts true, so isSuccess is true until a failure path clears it, including before the
     * download has run.
     */
    private boolean success = true;

    public boolean isSuccess(){
        return success;
    }

    public FileDownloadTask(String src, File dir, String fileName) {
        this(src, dir, fileName, null, true);
    }

    /**
     * A null or malformed src leaves url null; start2 then skips connecting and falls through to
     * posting an error.
     */
    public FileDownloadTask(String src, File dir, String fileName, ItemListener listener, boolean overwrite) {
        this.overwrite = overwrite;
        this.dir = dir;
        this.fileName = fileName;
        try {
            if (src != null) {
                url = new URL(src);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Must run after dir and fileName are assigned because it builds the temp path from them,
        // and it may also null url.
        tempFile = prepareTempFile();
        this.listener = listener;
        if (listener != null) {
            // Wraps the caller's listener so that no event is forwarded once cleanup has marked
            // the task cancelled.
            innerListener = new ItemListener() {
                @Override
                public void onRefresh() {
                    if ( cancelled ) {
                        return;
                    }
                    FileDownloadTask.this.listener.onRefresh();
                }

                @Override
                public void onItemSelected(int itemCode) {
                    if ( cancelled ) {
                        return;
                    }
                    // The tracker is looked up by source, so setSource is expected to be called
                    // before progress events arrive.
                    ProgressRegistry.getInstance().getTracker(source).setCurrent(itemCode);
                    FileDownloadTask.this.listener.onItemSelected(itemCode);
                }

                @Override
                public void onItemRemoved(int itemCode) {
                    if ( cancelled ) {
                        return;
                    }
                    // The worker calls this with the response content length, which becomes the
                    // tracker maximum; HttpURLConnection reports -1 when no length is sent.
                    ProgressRegistry.getInstance().getTracker(source).setMax(itemCode);
                    FileDownloadTask.this.listener.onItemRemoved(itemCode);
                }
            };
        }
    }

    public FileDownloadTask copy() {
        // Passing a null src skips URL parsing, and the parsed url is copied over afterwards.
        // Because the temp path is rebuilt from the same dir and fileName, the copy continues from
        // the same partial file.
        FileDownloadTask clone = new FileDownloadTask(null, dir, fileName, listener, overwrite);
        clone.url = url;
        clone.overwrite = overwrite;
        clone.listener = listener;
        clone.source = source;
        clone.setCallback(callback);
        clone.setCallback(callback2);
        return clone;
    }

    public void setSource(ContentItem source) {
        this.source = source;
    }

    @Override
    protected void start2() {
        finished = false;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    int oldLength = 0;
                    if ( url != null ) {
                        connection = (HttpURLConnection) url.openConnection();
                        // An existing temp file is either resumed or discarded, depending on the
                        // file name.
                        if (tempFile.exists()) {
                            // Files whose name contains "book.zip" are never resumed: the partial
                            // file is deleted and the download starts from byte zero.
                            if (!fileName.contains("book.zip")) {
                                oldLength = (int) tempFile.length();

                                String sOldLength = Integer.toString(oldLength);
                                // For example, a 1500-byte partial file sends "Range:
                                // bytes=1500-", asking only for the remaining bytes.
                                connection.setRequestProperty("Range", "bytes=" + sOldLength + "-");
                            } else {
                                tempFile.delete();
                            }
                        }

                        int responseCode = -1;
                        responseCode = connection.getResponseCode();
                        // 200 carries the whole body, and 206 carries only the requested range.
                        if ( responseCode == 200 || responseCode == 206 ) {
                            input = connection.getInputStream();
                            if (innerListener != null) {
                                innerListener.onItemRemoved(connection.getContentLength());
                            }

                            // The file is appended only when a resume was requested and the server
                            // honoured it with 206. If the server answers 200 instead, the file is
                            // truncated and rewritten whole.
                            FileOutputStream output = new FileOutputStream(tempFile, oldLength > 0 && responseCode == 206);

                            AppUtils.copyStreamWithCipher(output, input, innerListener, overwrite, false);
                            connection.disconnect();
                            finished = true;
                            // If cleanup ran during the copy, nothing is posted and the task is
                            // marked unsuccessful.
                            if ( !isRequesting() ) {
                                success = false;
                                return;
                            }
                            Log.d("Dana.CheckDownload", "isscucess"+success);
                            postResult(Result.ofSuccess(tempFile, "success"));
                            if (callback2 != null) {
                                callback2.onFinished(FileDownloadTask.this);
                            }
                            return;

                        } else if (responseCode == HTTP_RANGE_NOT_SATISFIABLE) {
                            connection.disconnect();
                            if ( !isRequesting() ) {
                                success = false;
                                return;
                            }
                            finished = true;
                            postResult(Result.ofSuccess(tempFile, "oldtemp"));
                            Log.d("Dana.CheckDownload", "isscucess"+success);
                            if (callback2 != null) {
                                callback2.onFinished(FileDownloadTask.this);
                            }
                            return;
                        }else if(responseCode == 404)  {
                            connection.disconnect();
                            success = false;
                            Log.d("Dana.CheckDownload", "isscucess"+success);
                        }
                    }
                } catch (Exception e) {
                    // A failed book.zip download leaves no partial file behind, which matches the
                    // rule that such files are never resumed.
                    if (fileName.contains("book.zip")) {
                        tempFile.delete();
                    }
                    success = false;
                    finished = true;
                    Log.d("Dana.CheckDownload", "isscucess"+success);
                    Result<File> result = Result.ofError("Error Connection");
                    postResult(result);
                    if (callback2 != null) {
                        callback2.onFinished(FileDownloadTask.this);
                    }
                    e.printStackTrace();
                    return;
                }
                // Reached when url is null, after a 404, or for any status other than 200, 206 and
                // 416.
                success = false;
                Log.d("Dana.CheckDownload", "isscucess"+success);
                finished = true;
                Result<File> result = Result.ofError("Error Connection");
                postResult(result);
                if (callback2 != null) {
                    callback2.onFinished(FileDownloadTask.this);
                }
            }
        };
        // The Future is kept so cleanup can interrupt the worker thread.
        future = executor.submit(run);
    }

    public static void shutdownAll() {
        // shutdownNow interrupts every running download; the pool is replaced so later start2
        // calls can still submit work.
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(3);
    }

    @Override
    protected void cleanup() {
        Log.d("uuu.epub","Download Cancelling");
        // Repeat calls return early, so the stream and connection are torn down only once.
        if ( cancelled ) {
            return;
        }
        if ( isRequesting() ) {
            cancelled = true;
        }
        // Closing the stream and disconnecting run on an AsyncTask background thread. If the task
        // never connected, input is null; the resulting exception is caught and the temp file is
        // still deleted.
        new AsyncTask<HttpURLConnection, Void, Void>() {
            File file = tempFile;
            @Override
            protected Void doInBackground(HttpURLConnection... conns) {
                try {
                    input.close();
                    connection.disconnect();
                    Log.d("uuu.epub", "Download success disconnect");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("uuu.epub","Download failt disconnect");
                } finally {
                    // Deleting the partial file makes the next attempt start from byte zero rather
                    // than resume.
                    if ( file != null ) {
                        file.delete();
                    }
                }
                return null;
            }
        }.execute(connection);
        if ( future != null ) {
            Log.d("uuu.epub", "Download future not null");
            // cancel(true) interrupts the pool thread if the worker is still running.
            future.cancel(true);
            future = null;
        }
    }

    @Override
    protected void onFinished() {
        future = null;
    }

    public void setCallback(DownloadQueue.FinishCallback cb) {
        callback2 = cb;
    }

    public boolean isFinished() {
        return finished;
    }

    private File prepareTempFile() {
        // The temp folder is created inside dir when it is missing.
        File tempDir = new File(dir, "temp");
        if ( !tempDir.exists() ) {
            tempDir.mkdir();
        }

        File file = new File(tempDir, fileName);
        // A fileName such as "../x" resolves outside the temp folder. In that case url is cleared
        // and no temp file is returned, so start2 posts an error instead of writing.
        if ( !isWithin(tempDir, file) ) {
            url = null;
            return null;
        }
        return file;
    }

    private static boolean isWithin(File base, File file) {
        try {
            // The appended separator stops a sibling such as "temp2" from matching the prefix
            // "temp".
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }



}
