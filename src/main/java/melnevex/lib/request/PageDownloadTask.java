/*
 * Downloads the page files and interactive widget assets of one issue, then saves an encrypted
 * JSON list of the pages. start2 takes the page list from resultHandler when it already holds
 * pages, or fetches it through requestFactory. filterMissingPages picks the pages whose file or
 * widget assets are absent, and downloadPages turns them into FileListDownloader requests run by a
 * ParallelDownloader. Listener fields shared by those downloaders move the
 * downloadedPages/totalPages counters in ProgressRegistry and patch page file paths as files
 * arrive. setParams must run before start2, because pageListType and serverUrl feed the requests
 * and the saved file name.
 */
package melnevex.lib.request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.DownloadQueue;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.interactive.FileSelectListener;
import melnevex.lib.v3.utils.BaseLibraryUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page counters are doubles so that they can be passed straight to the ProgressRegistry tracker
 * and divided into a percentage. A page that has widgets adds one extra unit to both counters.
 */
public class PageDownloadTask extends ProgressLoader<List<PageInfo>> {

    /**
     * Passed with DEFAULT_TYPE to buildAssetRequest for every widget asset request built in
     * collectWidgetFiles.
     */
    private static final String INTERACTIVE_TYPE = "INTERACTIVE";
    private static final String DEFAULT_TYPE = "DEFUALT";

    //Request
    private AccountApiClient requestFactory;
    /**
     * Stays null until the runnable posted by downloadPages runs, so prioritizePages and cleanup
     * see no queue before then.
     */
    private ParallelDownloader downloadQueue;
    /**
     * Kept so that cleanup can cancel the page list fetch while it is still in flight.
     */
    private BaseRequest<List<PageInfo>> pageCall;

    //Data Model
    private List<PageInfo> pages;
    /**
     * Sent to getBookPages, and compared with "Sample" in saveDownloadList to choose the output
     * file name, so it must be non-null once pages are saved.
     */
    private String pageListType;
    private String serverUrl;
    private int requestType;
    private int requestFlags;
    private IssueItem issueInfo;
    /**
     * Supplies the issue item and the PListInfo that describes each page's widgets. The
     * constructor reads the issue from it straight away, so it must not be null.
     */
    private IssueMetaStore pageSource;

    //Save Download File
    private JSONArray pageJsonArray;
    /**
     * Makes saveDownloadList run at most once, because both queue completion and cleanup may call
     * it.
     */
    private boolean pagesSaved;

    //Progress
    private double totalPages;
    /**
     * Set from the missing-page count, then raised by each page file that already exists, each
     * file delivered to widgetListener, each pageCallback result and each widget page that needs
     * no download.
     */
    private double downloadedPages;

    //Interactive
    private int interactiveCount;
    /**
     * Raised once for each widget asset that is already on disk and once for each interactive
     * downloader that finishes, whether it failed or not. It is compared against interactiveCount
     * by callers of the getters.
     */
    private int interactiveDone;

    //Config
    private boolean useCache;
    /**
     * Starts null. checkPageWidgets sets it, and collectWidgetFiles appends to it. downloadPages
     * shows it when a widget check fails while useCache is on.
     */
    private String errorMessage;
    private ItemListener fileListener;
    private LoadResult<List<PageInfo>> resultHandler;
    private DownloadQueue.DownloadCompleteListener interactiveListener;
    private ContentItem progressTracker;

    private Handler handler = new Handler();

    /**
     * The cache flag is read once here, so a later change to the storage setting does not affect a
     * running task. The tracker key is built from the issue code and the PDF format, so every
     * ProgressRegistry update below targets the same tracker.
     */
    public PageDownloadTask(LoadResult<List<PageInfo>> resultHandler, IssueMetaStore pageSource, AccountApiClient requestFactory) {
        pageJsonArray = new JSONArray();
        this.pageSource = pageSource;
        this.requestFactory = requestFactory;
        useCache = AppSession.getInstance().getStorage().isUseCache();
        issueInfo = this.pageSource.getIssueCode();
        this.resultHandler = resultHandler;
        progressTracker = new ContentItem(issueInfo.getIssueCode(), ContentFormat.PDF);
    }

    public void setInteractiveListener(DownloadQueue.DownloadCompleteListener listener){
        this.interactiveListener = listener;
    }

    public int getInteractiveCount(){
        return interactiveCount;
    }

    public int getInteractiveDone(){
        return interactiveDone;
    }

    public void setFileListener(ItemListener listener) {
         fileListener = listener;
    }

    /**
     * Stores the list type, server base URL and two request values. Only pageListType and
     * serverUrl are read by this class's own code.
     */
    public void setParams(String pageListType, String serverUrl, int requestType, int requestFlags) {
        this.pageListType = pageListType;
        this.serverUrl = serverUrl;
        this.requestType = requestType;
        this.requestFlags = requestFlags;
    }

    @Override
    protected void start2() {

        super.start2();

        // An empty value means no page list is known yet, so it is fetched from the server.
        // Otherwise the held list is reused, and network access is only needed for the pages that
        // are missing.
        if (resultHandler.getValue().size() == 0) {
            pageCall = requestFactory.getBookPages(pageSource.getIssueCode().getIssueCode(), pageListType);
            pageCall.setCallback(new RequestCallback<List<PageInfo>>() {
                public void onResult(Result<List<PageInfo>> result) {
                    if (result.isSuccess()) {
                        pages = result.getData();
                        // The first progress maximum is the page count. checkPageWidgets later
                        // adds one for each page with widgets.
                        totalPages = (double) pages.size();
                        ProgressRegistry.getInstance().getTracker(progressTracker).setMax(totalPages);
                        notifyUpdate(pages, ItemList.Action.Add);
                        List<PageInfo> missingPages = filterMissingPages(pages);
                        // Pages not reported missing count as already done. For example, 10 pages
                        // with 4 missing start the tracker at 6 of 10.
                        downloadedPages = totalPages - (double) missingPages.size();
                        ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
                        // Called even when nothing is missing. downloadPages then builds an empty
                        // queue and posts a successful result at once.
                        downloadPages(pages, missingPages);
                    } else {
                        postResult(result);
                    }
                }

                public void onCancelled() {

                }
            });
            pageCall.execute2(context);
        } else {
            pages = resultHandler.getValue();
            // Runs before the totals are computed, so the paths checked by filterMissingPages
            // already point into the issue directory.
            copyIssueFiles();
            totalPages = (double) pages.size();
            ProgressRegistry.getInstance().getTracker(progressTracker).setMax(totalPages);
            notifyUpdate(pages, ItemList.Action.Add);

            // Without a network the task posts a failed "work offline" result, and the held pages
            // are left as they are.
            if (StorageManager.isNetworkAvailable(context, false)) {
                List<PageInfo> missingPages = filterMissingPages(pages);
                downloadedPages = totalPages - (double) missingPages.size();
                ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
                if (missingPages.size() > 0) {
                    downloadPages(pages, missingPages);
                } else {
                    // This branch posts success without calling saveDownloadList, unlike the
                    // completion paths inside downloadPages.
                    postResult(new Result<List<PageInfo>>(null, "requestPage finish", true));
                    if (interactiveListener!=null){
                        interactiveListener.onDownloadComplete();
                    }
                }
            } else {
                postResult(new Result<List<PageInfo>>(null, "work offline", false));
            }
        }
    }

    /**
     * Uses the parent directory of the first page's file as the source. When it differs from the
     * issue directory, that whole directory is copied in, and each page's path is rewritten to the
     * same file name under the issue directory. Callers reach this only with a non-empty list, so
     * get(0) has an element.
     */
    private void copyIssueFiles() {
        String filePath = pages.get(0).getFilePath();
        if (filePath == null) {
            return;
        } else {
            File path = new File(filePath);
            File pagesDir = getIssueDir();
            String pagesPath = pagesDir.getPath();
            File pageDir = path.getParentFile();
            String path1 = pageDir.getPath();
            boolean isSamePath = path1.equals(pagesPath);
            if (isSamePath) {
                return;
            } else {
                try {
                    FileUtils.copyDirectory(pageDir, pagesDir);
                    for (PageInfo page : pages) {
                        String filePather = page.getFilePath();
                        // The first page with a null path stops the rewriting, so the pages after
                        // it keep their old paths.
                        if (filePather == null) {
                            return;
                        }
                        File file = new File(filePather);
                        page.setFilePath(new File(pagesDir, file.getName()).getPath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A page at list position i counts as missing when its path is null, its file is absent, the
     * plist has no entry at position i, or any widget asset is missing. Widgets are looked up by
     * list position here, while checkPageWidgets looks them up by source page index.
     */
    private List<PageInfo> filterMissingPages(List<PageInfo> pages) {
        int pageCount = pages.size();
        List<PageInfo> list = new ArrayList<PageInfo>();
        for (int i = 0; i < pageCount; i++) {
            PageInfo pageInfo = pages.get(i);
            String positionInDir = pageInfo.getFilePath();

            if (positionInDir == null) {
                PageInfo pageInDir = pages.get(i);
                list.add(pageInDir);
            } else {
                File localPageFile = new File(positionInDir);
                PListInfo plistInfo = pageSource.getPListInfo();
                // When the plist is missing and a page has a path, the whole method returns an
                // empty list, dropping pages already collected. Nothing is then reported missing.
                if (plistInfo == null) {
                    return new ArrayList<>();
                }
                if (!localPageFile.exists()) {
                    PageInfo pageInfox = pages.get(i);
                    list.add(pageInfox);
                } else {
                    boolean hasAllWidgets = true;
                    PageFullInfo page = plistInfo.getPage(i);
                    PageFullInfo page2 = plistInfo.getPage(i);
                    if (page2 != null) {
                        // Stops at the first widget with an absent asset, so each page is added to
                        // the list at most once.
                        for (WidgetInfo widget : page.getListWidget()) {
                            hasAllWidgets = verifyWidgetFiles(widget, pageInfo, localPageFile);
                            if (!hasAllWidgets) {
                                PageInfo pageInfox = pages.get(i);
                                list.add(pageInfox);
                                break;
                            }
                        }
                    } else {
                        PageInfo pageInfox = pages.get(i);
                        list.add(pageInfox);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Receives onStart from every interactive downloader through downloadListener.
     */
    private FileListDownloader.Listener finishListener;

    public void setFinishListener(FileListDownloader.Listener listener) {
         finishListener = listener;
    }

    /**
     * Expects the plist to be loaded. The local file for each page is always looked up as
     * issueDir/page_<sourcePageIndex>.ob, whatever path the page held before.
     */
    private void downloadPages(List<PageInfo> allpageList, List<PageInfo> downloadSubList) {
        final List<FileListDownloader> downloadQueue = new ArrayList<>();
        File issueDir = getIssueDir();

        int pageCount = downloadSubList.size();
        List<String> pageList = new ArrayList<>();
        FileListDownloader mainCall = null;

        for (int i = 0; i < pageCount; i++) {

            PageInfo page = downloadSubList.get(i);

            int id = page.getSourcePageIndex();

            // For example, source page index 7 maps to page_7.ob in the issue directory.
            File pageFile = new File(issueDir, "page_" + page.getSourcePageIndex() + ".ob");
            List<JSONObject> interactiveWidgets = new ArrayList<>();
            // A page whose file exists is counted as downloaded now. Only its widget assets may
            // still need requests.
            if (pageFile.exists()) {
                downloadedPages += 1.0;
                ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
                page.setFilePath(pageFile.getPath());
                boolean completeWidget = checkPageWidgets(interactiveWidgets, pageFile, id);
                // With useCache on, a failed widget check ends the method at once: no queue is
                // started and no result is posted.
                if (!completeWidget && useCache) {
                    showError(errorMessage);
                    return;
                }
                if (interactiveWidgets.size() > 0) {
                    FileListDownloader downloader = createRequest(id, pageFile, interactiveWidgets);
                    downloader.setCallback(pageCallback);
                    downloader.setCompletionListener(downloadListener);
                    downloadQueue.add(downloader);
                }
            } else {
                // Source page 0 gets its own single-file request, which also reports items to
                // fileListener. Every other missing page is batched into pageList for one shared
                // request.
                if (page.getSourcePageIndex() == 0) {
                    List<String> list = new ArrayList<>();
                    // request id used for the first page
                    int coverId = 8898;
                    list.add("0");
                    JSONObject request = buildPlistJson(list, "PDF", coverId);
                    List<JSONObject> requestList = new ArrayList<>();
                    requestList.add(request);
                    mainCall = createRequest(coverId, issueDir, requestList);
                    mainCall.setSingleFile();
                    mainCall.setInfoStore(widgetListener);
                    mainCall.setCallback(finishCallback);
                    mainCall.setItemListener(fileListener);
                    mainCall.stop();
                } else {
                    pageList.add(Integer.toString(page.getSourcePageIndex()));
                }
                // The widget check runs on the missing page too. This adds its widget assets to
                // the queue and raises the progress totals before the page file itself arrives.
                boolean verifyWidget = checkPageWidgets(interactiveWidgets, pageFile, id);
                if (!verifyWidget && useCache) {
                    showError(errorMessage);
                    return;
                }
                if (interactiveWidgets.size() > 0) {
                    FileListDownloader downloader = createRequest(id, pageFile, interactiveWidgets);
                    downloader.setCallback(pageCallback);
                    downloader.setCompletionListener(downloadListener);
                    downloadQueue.add(downloader);
                }
            }
        }
        // The batch request for the other missing pages goes to the front of the queue, ahead of
        // the widget downloaders added in the loop.
        if (pageList.size() > 0) {
            // request id used for all remaining pages
            int fileId = 8899;
            JSONObject request = buildPlistJson(pageList, "PDF", fileId);
            List<JSONObject> requestList = new ArrayList<>();
            requestList.add(request);
            FileListDownloader mainCall2 = createRequest(fileId, issueDir, requestList);
            mainCall2.setSingleFile();
            mainCall2.setInfoStore(widgetListener);
            mainCall2.setCallback(finishCallback);
            downloadQueue.add(0, mainCall2);
        }
        // Added last at index 0, so the page 0 request runs first. For example, missing pages 0, 3
        // and 5 with no widgets give the queue [page 0 request, request for "3","5"].
        if (mainCall != null)
            downloadQueue.add(0, mainCall);
        if (downloadQueue.size() > 0) {
            // The queue is started from a posted runnable. If the task has stopped requesting by
            // then, the runnable returns and never starts it.
            postRunnable(new Runnable() {

                @Override
                public void run() {
                    if (!isRequesting()) {
                        return;
                    }
                    PageDownloadTask.this.downloadQueue = new ParallelDownloader(downloadQueue);
                    PageDownloadTask.this.downloadQueue.setListener(new QueueListener() {
                        @Override
                        public void onQueueEmpty() {
                            Log.d("JDoe.Download", "on finish All Request");
                            saveDownloadList();

                            Result<List<PageInfo>> fullresult = new Result<List<PageInfo>>(null, "requestPage finish",
                                    PageDownloadTask.this.downloadQueue.isSucceeded());
                            postResult(fullresult);
                            if (PageDownloadTask.this.downloadQueue.isSucceeded()){
                                if (interactiveListener!=null){
                                    interactiveListener.onDownloadComplete();
                                }
                            }
                        }
                    });
                    PageDownloadTask.this.downloadQueue.start(context);

                }
            });
        } else {
            // Nothing to download: the list is saved and success is reported straight away.
            saveDownloadList();
            Result<List<PageInfo>> fullresult = new Result<List<PageInfo>>(null, "requestPage finish", true);
            postResult(fullresult);
            if (interactiveListener!=null){
                interactiveListener.onDownloadComplete();
            }
        }
    }

    /**
     * Passes the file ids, format and request id through to requestFactory together with this
     * task's serverUrl.
     */
    private JSONObject buildPlistJson(List<String> ListInfoList, String pdf, int coverId) {
        return requestFactory.buildAssetRequest(ListInfoList, pdf, serverUrl, coverId);
    }

    /**
     * Every request is made under the issue code. The target directory is the issue directory for
     * page batches, and the page file for widget assets.
     */
    private FileListDownloader createRequest(int id, File issueDir, List<JSONObject> requestList) {
        BaseRequest<List<FileInfo>> assetCall = requestFactory.getAssetFiles(issueInfo.getIssueCode(), requestList);
        return new FileListDownloader(assetCall, issueDir, serverUrl, id);

    }

    /**
     * Shows a dialog when BaseLibraryUtils holds an activity, and otherwise falls back to a short
     * toast on the task's context.
     */
    private void showError(String errorMessage) {
        if (BaseLibraryUtils.FRAGMENT_ACTIVITY != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseLibraryUtils.FRAGMENT_ACTIVITY);
            builder.setTitle("Plist Error").setMessage(errorMessage).setNegativeButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shared by every interactive downloader. Each finish counts toward interactiveDone, even a
     * failed one.
     */
    private FileListDownloader.Listener downloadListener = new FileListDownloader.Listener() {

        @Override
        public void onFinished(boolean isFailed) {
            interactiveDone++;
        }

        @Override
        public void onStart() {
           if (finishListener!=null)
               finishListener.onStart();
        }
    };



    /**
     * Receives each page file delivered by the page batch requests. When the task is no longer
     * requesting, it cleans up instead of recording the file.
     */
    private FileSelectListener widgetListener = new FileSelectListener() {
        @Override
        public void onFileSelected(FileInfo file) {
            if (!isRequesting()) {
                cleanup();
                return;
            }

            downloadedPages += 1.0;
            ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
            // The file id is matched against the decimal source page index. For example, id "12"
            // updates the page with source index 12. With no match, an empty update is still sent.
            String selectPageNumber = file.getFileId();
            List<PageInfo> pageToSave = new ArrayList<>();
            for (PageInfo page : pages) {
                if (selectPageNumber.equals(Integer.toString(page.getSourcePageIndex()))) {
                    page.setFilePath(file.getFilePath());
                    pageToSave.add(page);
                    break;
                }
            }
            notifyUpdate(pageToSave, ItemList.Action.Update);
            reportPercent(getProgressPercent());
        }
    };

    /**
     * Counts one progress unit for each interactive downloader result, whether it succeeded or
     * not.
     */
    private RequestCallback<List<FileInfo>> pageCallback = new RequestCallback<List<FileInfo>>() {
        @Override
        public void onResult(Result<List<FileInfo>> result) {
            downloadedPages += 1.0;
            ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
            reportPercent(getProgressPercent());
        }

        @Override
        public void onCancelled() {

        }

    };

    /**
     * Only refreshes the reported percentage. The counters themselves are moved by widgetListener.
     */
    private RequestCallback<List<FileInfo>> finishCallback = new RequestCallback<List<FileInfo>>() {
        @Override
        public void onResult(Result<List<FileInfo>> result) {
            if (result.isSuccess()) {
                reportPercent(getProgressPercent());
            }
        }

        @Override
        public void onCancelled() {

        }
    };

    /**
     * For example, 6 done of 10 gives 60.0. Because the division is on doubles, a zero total
     * yields NaN or Infinity instead of throwing.
     */
    private double getProgressPercent() {
        return downloadedPages * 100.0 / totalPages;
    }

    /**
     * Serialises every page with its current file path under the key "d", then writes it encrypted
     * into the issue meta directory. It returns without writing when no page list was ever loaded.
     */
    private void saveDownloadList() {

        if (pages == null || pagesSaved) {
            return;
        }
        pagesSaved = true;

        // pageJsonArray is only appended to. The pagesSaved flag keeps it from collecting the
        // pages twice.
        appendPageJson(pages);

        JSONObject downloadList = new JSONObject();
        try {
            downloadList.put("d", pageJsonArray);

            byte[] jsonInBytes = downloadList.toString().getBytes("UTF-8");

            // The "Sample" list type writes samplepagelist.ob, and every other type writes
            // pagelist.ob, so sample and full page lists do not overwrite each other.
            if (pageListType.equals("Sample")) {
                writeBytesToFile(jsonInBytes, "samplepagelist.ob");
            } else {
                writeBytesToFile(jsonInBytes, "pagelist.ob");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void appendPageJson(List<PageInfo> pageList) {
        int count = pageList.size();
        for (int i = 0; i < count; i++) {
            PageInfo page = pageList.get(i);
            pageJsonArray.put(toJson(page));
        }
    }

    /**
     * Resolves the meta directory from the issue code and the logged-in user's id. It then writes
     * the bytes through AppUtils.encrypt, returning true only when the write and close succeed.
     */
    private boolean writeBytesToFile(byte[] jsonInBytes, String fileName) {
        File nomediaFile = melnevex.lib.v3.utils.FileUtils
                .getIssueMetaDir(ContentFormat.PDF, pageSource.getIssueCode()
                        .getIssueCode(), UserManager.getInstance().getSession()
                        .getAccount().getUserId());
        File ListXFile = new File(nomediaFile, fileName);
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(ListXFile);
            try {
                outputStream.write(AppUtils.encrypt(jsonInBytes, true));
                outputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private File getIssueDir() {
        return LibraryFiles.getPdfDirectory(pageSource.getIssueCode().getIssueCode());
    }

    /**
     * Writes the five page fields under fixed keys. A failure is logged, and the object is
     * returned with whatever keys it holds.
     */
    private JSONObject toJson(PageInfo page) {
        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("PresentationPageIndex", page.getPresentationPageIndex());
            pageJson.put("SourcePageIndex", page.getSourcePageIndex());
            pageJson.put("FilePath", page.getFilePath());
            pageJson.put("Revision", page.getRevision());
            pageJson.put("PageName", page.getPageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageJson;
    }


    /**
     * Checks that a widget's assets exist in the directory holding the page file, keyed by file
     * name and page index. ImageScrollWidget reports its own readiness after verifyWidget, and
     * widget types without a case count as complete.
     */
    private boolean verifyWidgetFiles(WidgetInfo widget, PageInfo page, File outDirFile) {
        int pageIndex = page.getSourcePageIndex();
        WidgetType type = widget.getWidgetType();
        switch (type) {
            case PopupVideoButton:
                PopupVideoButton videoWidget = (PopupVideoButton) widget;
                String id = videoWidget.getVideoFileName();
                if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), id, page.getSourcePageIndex())) {
                    return false;
                }
                break;
            case EmbeddedVideo:
                EmbeddedVideo videoWidget2 = (EmbeddedVideo) widget;
                String id2 = videoWidget2.getID();
                if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), id2, pageIndex)) {
                    return false;
                }
                break;
            case SlideshowButton:
                SlideshowButton slideshowWidget = (SlideshowButton) widget;
                List<String> imageFileNames = slideshowWidget.getImageFileNames();
                for (String fileId : imageFileNames) {
                    if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), fileId, pageIndex)) {
                        return false;
                    }
                }
                break;
            case AudioPlayer:
                AudioPlayer audioWidget = (AudioPlayer)widget;
                String id3 = audioWidget.getAudioFileName();
                if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), id3, pageIndex)) {
                    return false;
                }
                break;
            case ImageWidget:
                ImageWidget imgWidget = (ImageWidget) widget;
                String imgPath = imgWidget.getImageFileName();
                if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), imgPath, pageIndex)) {
                    return false;
                }
                break;
            case ImageScrollWidget:
                ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;
                scrollWidget.verifyWidget(page);
                if (!scrollWidget.isReady()) {
                    return false;
                }
                break;
            case ImageView360:
                ImageView360 imgView360Widget = (ImageView360) widget;
                List<String> listImgView360Widget = imgView360Widget.getListName();
                int imgViewSize = listImgView360Widget.size();
                // An empty 360 image list counts as complete.
                if (imgViewSize > 0) {
                    for (String fileId : listImgView360Widget) {
                            if (!AppUtils.hasDownloadedFile(outDirFile.getParentFile(), fileId, pageIndex)) {
                                return false;
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * For each widget, adds its expected assets to interactiveCount, counts assets already on disk
     * in interactiveDone, and adds request JSON for missing ones to interactiveWidgets.
     * Multi-image widgets put PNG files and other files in separate requests.
     */
    private void collectWidgetFiles(List<JSONObject> interactiveWidgets, File pageFileParent, int sourcePageIndex, List<WidgetInfo> widgetList) {
        for (WidgetInfo widget : widgetList) {
            WidgetType type = widget.getWidgetType();
            try {
                switch (type) {
                    case PopupVideoButton:
                        PopupVideoButton videoWidget = (PopupVideoButton) widget;
                        String id = videoWidget.getVideoFileName();
                        interactiveCount++;
                        if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), id, sourcePageIndex)) {
                            // The extension computed here is not read later in this case.
                            String ext = id.substring(id.lastIndexOf('.') + 1);
                            List<String> list = new ArrayList<>();
                            list.add(id);
                            interactiveWidgets.add(requestFactory.buildAssetRequest(list, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        } else {
                            interactiveDone++;
                        }
                        break;
                    case EmbeddedVideo:
                        EmbeddedVideo videoWidget2 = (EmbeddedVideo) widget;
                        String id2 = videoWidget2.getID();
                        interactiveCount++;
                        if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), id2, sourcePageIndex)) {
                            int mark = id2.lastIndexOf('.');
                            String ext = id2.substring(mark + 1);
                            String id3 = id2.substring(0, mark);
                            List<String> list = new ArrayList<>();
                            list.add(id2);
                            interactiveWidgets.add(requestFactory.buildAssetRequest(list, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        } else {
                            interactiveDone++;
                        }
                        break;
                    case SlideshowButton:
                        SlideshowButton slideshowWidget = (SlideshowButton) widget;
                        List<String> imageFileNames = slideshowWidget.getImageFileNames();
                        List<String> normalImages = new ArrayList<>();
                        List<String> pngImages = new ArrayList<>();
                        interactiveCount += imageFileNames.size();
                        for (String fileId : imageFileNames) {
                            if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), fileId, sourcePageIndex)) {
                                String ext = fileId.substring(fileId.lastIndexOf('.') + 1);
                                // The extension is compared in upper case, so .png and .PNG go to
                                // the same group.
                                if (ext.toUpperCase().equals("PNG")) {
                                    pngImages.add(fileId);
                                } else {
                                    normalImages.add(fileId);
                                }
                            } else {
                                interactiveDone++;
                            }
                        }
                        if (pngImages.size() > 0) {
                            interactiveWidgets.add(requestFactory.buildAssetRequest(pngImages, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        }
                        if (normalImages.size() > 0) {
                            interactiveWidgets.add(requestFactory.buildAssetRequest(normalImages, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        }
                        break;
                    case AudioPlayer:
                        AudioPlayer audioWidget = (AudioPlayer)widget;
                        String id3 = audioWidget.getAudioFileName();
                        interactiveCount++;
                        if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), id3, sourcePageIndex)) {
                            String ext = id3.substring(id3.lastIndexOf('.') + 1).toUpperCase();
                            List<String> list = new ArrayList<>();
                            list.add(id3);
                            interactiveWidgets.add(requestFactory.buildAssetRequest(list, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        } else {
                            interactiveDone++;
                        }
                        break;
                    case ImageWidget:
                        ImageWidget imgWidget = (ImageWidget) widget;
                        String imgPath = imgWidget.getImageFileName();
                        interactiveCount++;
                        if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), imgPath, sourcePageIndex)) {
                            String ext = imgPath.substring(imgPath.lastIndexOf('.') + 1).toUpperCase();


                            List<String> list = new ArrayList<>();
                            list.add(imgPath);
                            interactiveWidgets.add(requestFactory.buildAssetRequest(list, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        } else {
                            interactiveDone++;
                        }

                        break;
                    case ImageScrollWidget:
                        ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;
                        List<String> normalScrollImages = new ArrayList<>();
                        List<String> pngScrollImages = new ArrayList<>();
                        List<ImageWidget> listImgScrollWidget = scrollWidget.getListImageWidget();
                        for (ImageWidget imgScrollWidget : listImgScrollWidget) {

                            String pathScroll = imgScrollWidget.getImageFileName();
                            String typeScroll = pathScroll.substring(pathScroll.lastIndexOf('.') + 1).toUpperCase();
                            interactiveCount++;
                            if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), pathScroll, sourcePageIndex)) {
                                if (typeScroll.equals("PNG")) {
                                    pngScrollImages.add(pathScroll);
                                } else {
                                    normalScrollImages.add(pathScroll);
                                }
                            } else {
                                interactiveDone++;
                            }
                            // These checks sit inside the per-image loop, and the lists are never
                            // cleared. A request is built after each image from the lists as they
                            // stand. For example, two missing PNGs a and b give requests for [a],
                            // then for [a, b].
                            if (pngScrollImages.size() > 0) {
                                interactiveWidgets.add(requestFactory.buildAssetRequest(pngScrollImages, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                            }
                            if (normalScrollImages.size() > 0) {
                                interactiveWidgets.add(requestFactory.buildAssetRequest(normalScrollImages, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                            }

                            // Recurses into each image's sub-widgets and then into the scroll
                            // widget's own sub-widgets, adding to the same counters and request
                            // list.
                            collectWidgetFiles(interactiveWidgets, pageFileParent, sourcePageIndex, imgScrollWidget.getSubWidget());
                        }

                        collectWidgetFiles(interactiveWidgets, pageFileParent, sourcePageIndex, scrollWidget.getSubWidget());

                        break;
                    case ImageView360:
                        ImageView360 imgView360Widget = (ImageView360) widget;
                        List<String> listImgView360Widget = imgView360Widget.getListName();
                        int imgViewSize = listImgView360Widget.size();
                        List<String> normalImages360 = new ArrayList<>();
                        List<String> pngImages360 = new ArrayList<>();
                        interactiveCount += listImgView360Widget.size();
                        if (imgViewSize > 0) {
                            for (String fileId : listImgView360Widget) {
                                if (!AppUtils.hasDownloadedFile(pageFileParent.getParentFile(), fileId, sourcePageIndex)) {
                                    String ext = fileId.substring(fileId.lastIndexOf('.') + 1);
                                    if (ext.toUpperCase().equals("PNG")) {
                                        pngImages360.add(fileId);
                                    } else {
                                        normalImages360.add(fileId);
                                    }
                                } else {
                                    interactiveDone++;
                                }
                            }
                        }
                        if (pngImages360.size() > 0) {
                            interactiveWidgets.add(requestFactory.buildAssetRequest(pngImages360, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        }
                        if (normalImages360.size() > 0) {
                            interactiveWidgets.add(requestFactory.buildAssetRequest(normalImages360, DEFAULT_TYPE, INTERACTIVE_TYPE, sourcePageIndex));
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                // A widget that throws adds a message only when useCache is on. Otherwise it is
                // silently skipped.
                if (useCache) {
                    errorMessage = errorMessage + ("source " + sourcePageIndex + " error interactive " + widget.getWidgetType().name());
                }
            } finally {
                // Runs after every widget. Once errorMessage is set, a dialog appears for this
                // widget and for each one after it.
                if (errorMessage != null) {
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("error Plist ").setMessage(errorMessage).create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns false, with errorMessage set, when the plist or this source page's entry is missing.
     * Otherwise it returns true even if collectWidgetFiles hit errors.
     */
    private boolean checkPageWidgets(List<JSONObject> interactiveWidgets, File pageFileParent, int sourcePageIndex) {
        PListInfo responseList = pageSource.getPListInfo();
        if (responseList == null) {
            errorMessage = "plist is null";
            return false;
        }
        List<WidgetInfo> listWidget = null;
        try {
            listWidget = responseList.getPage(sourcePageIndex).getListWidget();
        } catch (NullPointerException ne) {
            Toast.makeText(context, " on page " + sourcePageIndex, Toast.LENGTH_SHORT).show();
            errorMessage = "error page " + sourcePageIndex;
            return false;
        }
        int widgetSize = listWidget.size();
        // A page with widgets adds one unit to the maximum. That unit is completed here at once
        // when no asset needs downloading, or later through pageCallback.
        if (widgetSize > 0) {
            totalPages += 1.0;
            ProgressRegistry.getInstance().getTracker(progressTracker).setMax(totalPages);
            collectWidgetFiles(interactiveWidgets, pageFileParent, sourcePageIndex, listWidget);
            if (interactiveWidgets.size() <= 0) {
                downloadedPages += 1.0;
                ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(downloadedPages);
            }
        }
        return true;
    }

    /**
     * Does nothing until the queue has been created by the runnable posted in downloadPages.
     */
    public void prioritizePages(List<Integer> pageIndexes) {
        if (downloadQueue != null){
            downloadQueue.prioritize(pageIndexes);
        }
    }

    /**
     * Stops the download queue or the page list call, and saves whatever paths are known.
     * saveDownloadList writes at most once, so calling it from both branches is harmless. The
     * callback is cleared before super.cleanup runs.
     */
    @Override
    protected void cleanup() {
        if (downloadQueue != null) {
            downloadQueue.stop();
            saveDownloadList();
        }
        if (pageCall != null) {
            pageCall.cancel();
            saveDownloadList();
        }
        setCallback(null);
        super.cleanup();
    }

    @Override
    public void requestStop() {
        super.requestStop();
    }
}
