/*
 * Downloads an image's bytes over HTTP on a small shared thread pool and reports them as a request
 * result. start2 submits a worker that may rewrite and decode the address, opens a connection, and
 * on a 200 reads the whole body while feeding the optional progress listener. The success result
 * is posted from MagazineManager's background handler and is followed by the finish listener
 * through postRunnable. The null-URL, non-200 and exception cases post an error result and notify
 * the listener directly from the worker. idle is false from start2 until the worker ends, and
 * future keeps the submission so cleanup can cancel it.
 */
package melnevex.lib.request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpStatus;

import melnevex.lib.AppUtils;
import melnevex.lib.MagazineManager;
import melnevex.lib.m.listener.ItemListener;

public class ImageDownloadTask extends BaseRequest<byte[]> {
    /**
     * Static, so all instances share it: at most three downloads run at once and further tasks
     * wait in the pool's queue.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private URL url;
    private boolean decodeUrl;
    private TaskFinishListener listener;

    private Future<?> future;
    private ItemListener progressListener;
    /**
     * Holds this so the anonymous Runnables can hand the task itself to the finish listener;
     * inside them a plain this would be the Runnable.
     */
    private ImageDownloadTask self;
    private boolean idle = true;

    public ImageDownloadTask(String imgUrl, boolean decodeUrl) {
        this(imgUrl, decodeUrl, null);
    }

    public ImageDownloadTask(String imgUrl, boolean decodeUrl, ItemListener progressListener) {
        this.decodeUrl = decodeUrl;
        try {
            // A malformed address is only logged and leaves url null, so the worker skips the
            // network and goes straight to the error result.
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        self = this;
        this.progressListener = progressListener;
    }

    @Override
    protected void start2() {
        idle = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    if (url != null) {
                        if (decodeUrl) {
                            String urlStr = URLDecoder
                                    .decode(url.getProtocol() + "://" + url.getHost() + url.getPath());
                            url = new URL(urlStr);
                        }
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Only status 200 counts as success; any other code disconnects and falls
                        // through to the error result below.
                        if (urlConnection.getResponseCode() == HttpStatus.SC_OK) {
                            InputStream is = urlConnection.getInputStream();
                            if (progressListener != null) {
                                // Gives the listener the declared body length before reading
                                // starts; HttpURLConnection reports -1 when the server sends no
                                // length.
                                progressListener.onItemRemoved(urlConnection.getContentLength());
                            }
                            data = AppUtils.readAllBytesWithProgress(is, progressListener);
                            is.close();
                            urlConnection.disconnect();
                            // Set before posting, so isIdle already reports true when the result
                            // and finish callbacks run.
                            idle = true;
                            final byte[] imageBytes = data;
                            // The result and the finish notification go to the background handler
                            // together, with postResult called before the listener is notified.
                            MagazineManager.getInstance().getBackgroundHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    postResult(Result.ofSuccess(imageBytes, "coversuccess"));
                                    if (listener != null) {
                                        postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onItemFinished(self);
                                            }
                                        });
                                    }
                                }
                            });
                            // Returns so the success path never reaches the error handling after
                            // the try block.
                            return;
                        }
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                idle = true;
                final Result result = Result.ofError("Error Connection");
                postResult(result);
                listener.onItemFinished(self);
            }
        };
        future = EXECUTOR.submit(runnable);
    }

    @Override
    protected void cleanup() {
        // cancel(true) interrupts the worker if it is still running; the reference is then
        // dropped.
        future.cancel(true);
        future = null;
    }

    @Override
    protected void onFinished() {
        future = null;
    }

    public void setListener(TaskFinishListener listener) {
        this.listener = listener;
    }

    public boolean isIdle() {
        return idle;
    }

}
