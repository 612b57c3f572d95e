/*
 * Keeps one current issue and decides, when another is opened, whether to reuse it, stop it and
 * start the new one, or open it offline. init must run before any open call, because the start
 * paths check the network using the context it stores. init also starts two HandlerThreads, whose
 * handlers are handed out to other code along with the caller's UI handler.
 */
package melnevex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import melnevex.lib.download.ContentItem;
import melnevex.lib.v3.utils.Utils;

public class MagazineManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but every other
     * field stays null until init or an open call sets it.
     */
    private static MagazineManager instance = new MagazineManager();
    private BaseIssue currentMagazine;
    private ContentItem sampleDownload;

    private MagazineManager() {

    }

    public static MagazineManager getInstance() {
        return instance;
    }

    public BaseIssue getCurrentMagazine() {
        return currentMagazine;
    }

    public void stopAll() {
        if(currentMagazine != null)
            currentMagazine.stopAllProcress();
    }

    public void openMagazine(BaseIssue issue) {
        openMagazine(issue, true);
    }

    /**
     * Starts the issue afresh when nothing is open, the open issue is stopped, or the formats
     * differ. Otherwise it compares issue codes. The same code only calls onOpenSameMagazine. A
     * different code first drops the old issue's progress listener and stops its processes, then
     * starts the new issue.
     */
    public void openMagazine(BaseIssue issue, boolean autoOpen) {
        if(currentMagazine == null || currentMagazine.isStopped() || issue.getFormat() != currentMagazine.getFormat()) {
            startMagazine(issue, autoOpen);
        }
        else {
            if (!currentMagazine.getInfo().getIssueCode().equals(issue.getInfo().getIssueCode()) || currentMagazine.getFormat() != issue.getFormat()) {
                currentMagazine.getInfo().clearProgressDownloadListener();
                currentMagazine.stopAllProcress();
                startMagazine(issue, autoOpen);
            }
            else {
                currentMagazine.onOpenSameMagazine();
            }
        }
    }

    private void replaceMagazine(BaseIssue issue) {
        if(currentMagazine != null && !currentMagazine.isStopped()) {
            if (currentMagazine.getInfo().getIssueCode().equals(issue.getInfo().getIssueCode())) {
                currentMagazine.onOpenSameMagazine();
            }
            else {
                currentMagazine.getInfo().clearProgressDownloadListener();
                currentMagazine.stopAllProcress();
                openMagazineNow(issue);
            }

        }
        else {
            openMagazineNow(issue);
        }

    }

    /**
     * currentMagazine is replaced before the network check, so the offline path also leaves the
     * new issue current. The ContentItem is built whether or not autoOpen is set, so a sample is
     * recorded even when the issue starts itself rather than going through DownloadQueue.
     */
    private void startMagazine(BaseIssue issue, boolean autoOpen) {
        currentMagazine = issue;
        currentMagazine.setAutoOpen(autoOpen);
        if(Utils.isNetworkConnected(context)) {
            ContentItem contentItem = new ContentItem(issue.getInfo().getIssueCode(), issue.getInfo().getContentType(), issue, issue.getFormat());
            if(autoOpen)
                DownloadQueue.getInstance().addToQueue(contentItem, true);
            else
                issue.start();

            if(issue.getInfo().isSample()) {
                // Only overwritten by a later sample and never cleared, so it can refer to an
                // issue that is no longer current.
                sampleDownload = contentItem;
            }
        }
        else {
            currentMagazine.openOffline();
        }
    }

    public ContentItem getSampleDownload() {
        return sampleDownload;
    }

    /**
     * Like startMagazine, but it always auto-opens and starts the issue directly, bypassing
     * DownloadQueue and the sample record.
     */
    private void openMagazineNow(BaseIssue issue) {
        currentMagazine = issue;
        currentMagazine.setAutoOpen(true);
        if(Utils.isNetworkConnected(context)) {
            issue.start();
        }
        else {
            currentMagazine.openOffline();
        }
    }

    private Context context;
    private Handler uiHandler;
    private HandlerThread pdfThread;
    private HandlerThread backgroundThread;
    private Handler pdfHandler;
    private Handler backgroundHandler;

    public void init(Context context, Handler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;

        // The background thread runs at the lowest priority while the pdf thread keeps the
        // default. Both threads are started before getLooper is called, so the loopers exist when
        // the handlers are built.
        pdfThread = new HandlerThread("pdfThread");
        backgroundThread = new HandlerThread("obBackgroundThread", Process.THREAD_PRIORITY_LOWEST);

        pdfThread.start();
        backgroundThread.start();

        pdfHandler = new Handler(pdfThread.getLooper());
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public Context getContext() {
        return context;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getPdfHandler() {
        return pdfHandler;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }
}
