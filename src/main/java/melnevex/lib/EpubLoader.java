/*
 * Loads one EPUB issue and hands it to a reader activity, moving through check, download,
 * extraction and open. start() asks BaseLibraryUtils to confirm. checkEpubState then looks at the
 * saved EpubInfo and does one of three things: it starts a download, posts extractAndOpen, or
 * posts a task that reads the stored book and calls openReader. openOffline takes that last path
 * without downloading. Extraction runs unzipEpub, convertToBook and writeResources in that order,
 * so each later step finds bookoi.ob, book.ob and the source folder on disk. These steps share the
 * stopped and opened flags, the parsed book, the manifest and the SMIL map, and the EpubDataSource
 * getters serve them back to the reader.
 */
package melnevex.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.epub.EpubManifest;
import melnevex.lib.epub.ReaderInfo;
import melnevex.lib.epub.TrackInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.EpubInfoLoader;
import melnevex.lib.request.ItemList;
import melnevex.lib.request.ItemUpdater;
import melnevex.lib.request.LoadResult;
import melnevex.lib.request.Result;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.config.StorageManager;
import melnevex.lib.widget.CallbackRunnable;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.listener.EpubDataSource;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.ReaderProgressListener;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class EpubLoader extends BaseIssue implements ItemListener, EpubDataSource {
    /**
     * Parsed book, set by the extract and open paths and read by the reader through getBook. It is
     * null when reading or conversion failed.
     */
    public Book book;
    /**
     * These names are files or folders inside the issue's base or source folders. package.opf is
     * written by writeResources and read back on every open.
     */
    private static final String PACKAGE_OPF_FILE_NAME = "package.opf";
    private static final String BOOKOI_FILE_NAME = "bookoi.ob";
    private static final String FIX_LAYOUT_FILE_NAME = "fix_layout.ob";
    private static final String IBOOK_DIR_NAME = "ibook";
    /**
     * Coarse progress of this loader: Downloading in startDownload, Extracting in extractAndOpen,
     * and back to Blank in stopAllProcress.
     */
    public ExtractState extractionState = ExtractState.Blank;
    private ReaderInfo readerInfo;
    private EpubInfoPacker infoPacker;
    private Context context;
    private DetailIssueItem issueInfo;
    private Handler handler;
    private melnevex.lib.request.EpubLoader request;

    private CallbackRunnable openTask;
    private CallbackRunnable extractTask;
    private ViewerDownloadListener listener;
    /**
     * Media overlay tracks keyed by resource href and filled by parseSmil. Parsing the same SMIL
     * file again replaces its entry.
     */
    private Map<String, List<TrackInfo>> smilMap = new HashMap<>();
    /**
     * Starts empty and is replaced once package.opf has been parsed into JSON. A parse error
     * leaves the previous manifest in place.
     */
    private EpubManifest bookInfo = new EpubManifest();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this loader. It is used to re-queue the issue after a failed extraction.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set just before a reader activity is started. onOpenSameMagazine reopens only when it is
     * true.
     */
    private boolean opened;

    @Override
    public DetailIssueItem getInfo() {
        return issueInfo;
    }

    @Override
    public boolean isRequest() {
        // Reports a download in progress only while a request object exists. The request is
        // dropped in onResult and in stopAllProcress.
        if (request == null) {
            return false;
        } else {
            return request.isRequesting();
        }
    }
    /**
     * Checked at each hand-off (the confirmation callback, the download result and openReader) so
     * that work already posted ends early. Nothing in this class clears it, so a stopped loader
     * stays stopped.
     */
    private boolean stopped;

    @Override
    public boolean isStopped() {
        return stopped;
    }

    public EpubLoader(Context context, DetailIssueItem issueInfo, ViewerDownloadListener listener) {
        super();
        this.context = context;
        this.issueInfo = issueInfo;
        this.listener = listener;
    }


    @Override
    public void stopAllProcress() {
        // Setting stopped does not remove tasks already posted to the handler. Those tasks return
        // at their own stopped checks.
        setState(DownloadState.Stopped);
        stopped = true;

        if (request != null) {
            request.cancel();
            request = null;
        }

        opened = false;
        extractionState = ExtractState.Blank;
    }

    @Override
    public void onOpenSameMagazine() {
        // Reopens with isJustStart true, so openReader does not ask the download queue to process
        // again.
        if (opened) openReader(infoPacker, book, true);
    }

    @Override
    public void start() {
        // A second start would run the confirmation and the download twice over the same fields,
        // so it is refused.
        if (isStart) throw new IllegalStateException("Don't start this object many time time");
        isStart = true;

        setState(DownloadState.Prepare);
        // The flow continues only from these callbacks. Cancel drops the issue from the download
        // queue, onTrue proceeds to checkEpubState, and onFalse stops and re-queues all downloads.
        BaseLibraryUtils.getInstance().checkBeforeOpen(getInfo(), new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                if (listener != null) listener.onFinish();
                BaseLibraryUtils.removeFromDownloadQueue(getInfo().getIssueCode());
                return;
            }

            @Override
            public void onTrue() {
                // The loader may have been stopped while the confirmation was showing.
                if (stopped) return;

                setState(DownloadState.CheckStore);

                // The handler must be set before checkEpubState runs, because that method posts
                // the extract or open task to it.
                EpubLoader.this.handler = MagazineManager.getInstance().getPdfHandler();

                EpubLoader.this.infoPacker = new EpubInfoPacker(issueInfo);
                checkEpubState();
            }

            @Override
            public void onFalse() {
                setState(DownloadState.CheckStore);

                DownloadQueue.getInstance().stopAndRequeueAll();

                if (listener != null) listener.onFinish();
            }
        });
    }


    // Copies the issue's EPUB files from the shared storage folder when that copy holds more data.
    private void copyDownloadedFiles(IssueItem issueItem) {

        // Returns early when the issue folder already has an epub subfolder or when
        // BaseLibraryUtils reports the info incomplete. Only otherwise is a copy attempted.
        File dir = LibraryFiles.getIssueDirectoryOf(issueItem);

        if ((new File(dir, "epub")).exists())
        {
            return;
        }
        else if (! BaseLibraryUtils.getInstance().isCompleteInfo(issueItem, null))
        {
            return;
        }

        // The dialog cannot be cancelled, so the user waits for the copy. It is dismissed whether
        // or not the copy succeeds.
        ProgressDialog progress = ProgressDialog.show(this.context, "", this.context.getResources().getString(R.string.copying_files));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        File destEpubDir = LibraryFiles.getEpubDirectory(issueItem.getIssueCode());
        // Example: magazine M1 with issue I7 gives the source folder obbooks/epub/M1/I7 under the
        // primary storage directory.
        File sourceEpubDir = new File(StorageManager.getPrimaryDir(), "obbooks/epub/" + issueItem.getMagazineCode() + "/" + issueItem.getIssueCode());
        try {
            long destSize = BaseLibraryUtils.getInstance().folderSize(destEpubDir);
            long sourceSize = BaseLibraryUtils.getInstance().folderSize(sourceEpubDir);
            // Copies only when the source is larger. With 0 bytes at the destination and 12 MB at
            // the source the whole folder is copied; with equal sizes nothing is.
            if (destSize < sourceSize) FileUtils.copyDirectory(sourceEpubDir, destEpubDir);
        } catch (Exception e) {}


        progress.dismiss();
    }


    @Override
    public void openOffline() {

        super.openOffline();

        // Marks the loader as started, so a later start() call throws just as it would after a
        // normal start.
        isStart = true;
        handler = MagazineManager.getInstance().getPdfHandler();

        infoPacker = new EpubInfoPacker(issueInfo);

        // Runs on the calling thread before the open task is posted, so the task sees any copied
        // files.
        copyDownloadedFiles(issueInfo);


        Runnable openRunnable =  new Runnable() {
            @Override
            public void run() {
                // A null result means there is no saved info, and the code falls through to the
                // failure alert below.
                LoadResult<EpubInfo> result = AppSession.getInstance().getStorage().getEpubInfoLoader(infoPacker.getMagazineIssueInfo()).getSource();


                if (result != null) {
                    EpubInfo info = result.getValue();
                    infoPacker.setEpubInfo(info);

                    // Only a completed download is opened. An incomplete one also falls through to
                    // the alert.
                    if (info.isComplete()) {

                        // readEpubBook also runs applyTitles, which parses the SMIL files from the
                        // source folder.
                        book = readEpubBook(infoPacker);

                        File packageOpfFile = new File(infoPacker.getSourceDir(), PACKAGE_OPF_FILE_NAME);

                        // Without package.opf the extracted copy cannot be used. The metadata
                        // folder and the book folder are removed, and the task returns without
                        // showing anything.
                        if (! packageOpfFile.exists()) {

                            File parent = melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId(), true);
                            parent.delete();
                            try {
                                FileUtils.deleteDirectory(infoPacker.getDir());
                            } catch (Exception ignored) {

                            }

                            return;
                        }

                        // package.opf is read back through AppUtils.readFileDecrypted and
                        // converted to JSON with org.json XML before the manifest is built.
                        byte[] data = AppUtils.readFileDecrypted(packageOpfFile, true, false);
                        final String convertedXml = new String(data);

                        JSONObject xmlJSONObj = null;
                        try {
                            xmlJSONObj = XML.toJSONObject(convertedXml);
                            bookInfo = new EpubManifest(xmlJSONObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Parses SMIL again after readEpubBook already did. The map keys are
                        // hrefs, so the same files overwrite their earlier entries.
                        if (book != null) {
                            for (Resource resource : book.getResources().getAll()) {
                                if (resource.getHref().contains("smil"))
                                    parseSmil(resource, infoPacker);
                            }
                        }

                        // A null book means book.ob could not be read or parsed. The listener is
                        // finished and a toast is shown instead of opening.
                        if (book == null) {
                            if (listener != null) listener.onFinish();
                            Toast.makeText(context, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Activity choice: EPUBActivity by default. When the issue flag tested
                        // below is set, the first alternate activity is used if fix_layout.ob
                        // exists or the info is paginated, and EPUBUseListSpanActivity otherwise.
                        File fixLayoutFile = new File(infoPacker.getBaseDir(), FIX_LAYOUT_FILE_NAME);
                        Intent intent = new Intent(context, EPUBActivity.class);
                        if (issueInfo.isDisney()) {
                            if (fixLayoutFile.exists() || info.isPaginate()){
                                intent = new Intent(context, DisneyActivity.class);
                            } else {
                                intent = new Intent(context, EPUBUseListSpanActivity.class);
                            }
                        }
                        // targetFolder is the book folder; writeResources put the source subfolder
                        // inside it.
                        intent.putExtra("targetFolder", infoPacker.getDir().getPath());
                        intent.putExtra("isJuststart", true);
                        opened = true;
                        context.startActivity(intent);
                        notifyIfOffline();
                        return;
                    }
                }

                notifyIfOffline();
                // Reached when there is no saved info or the saved info is not complete.
                DialogHelper.showAlertDialog(context, false, "Open Fail", "This book not ready to open offline mode", "Done", null, true, true, null, null);
            }
        };

        handler.post(openRunnable);
    }

    private void notifyIfOffline() {
        if (!Utils.isNetworkConnected(context) && listener != null) listener.onFinish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemSelected(int position) {
        // Integer division by 1000 scales the position: 45000 sets cover size 45, and 999 sets 0.
        // Content size is then set to the cover percent.
        issueInfo.setCurrentCoverSize(position / 1000);
        issueInfo.setCurrentContentSize(issueInfo.getCurrentCoverPercent());
    }

    @Override
    public void onItemRemoved(int position) {
        // Uses the same scaling as onItemSelected. The content maximum is fixed at 100, so content
        // size works as a percentage.
        issueInfo.setMaxCoverSize(position / 1000);
        issueInfo.setMaxContentSize(100);
    }

    @Override
    public ContentFormat getFormat() {
        return ContentFormat.Epub;
    }

    @Override
    public BaseIssue cloneSelf() {
        // The copy shares context, issue, listener, packer and book, and takes opened, the
        // auto-open setting and the viewer listener. Its stopped flag, request, SMIL map and
        // manifest start fresh.
        EpubLoader clone = new EpubLoader(context, issueInfo, listener);
        clone.opened = opened;
        clone.infoPacker = infoPacker;
        clone.book = book;
        clone.setAutoOpen(isAutoOpen());
        clone.mOpenVIewerListener = mOpenVIewerListener;
        return clone;
    }

    @Deprecated
    public boolean isBlank() {
        return extractionState == ExtractState.Blank;
    }

    private void checkEpubState() {

        // The saved result decides the branch. With no result or an incomplete one the issue is
        // downloaded; if it is complete but not extracted it is extracted; if it is extracted it
        // is opened directly.
        EpubInfoLoader request = AppSession.getInstance().getStorage().getEpubInfoLoader(infoPacker.getMagazineIssueInfo());
        LoadResult<EpubInfo> result = request.getSource();

        if (result == null) {
            startDownload(request);
        } else {

            EpubInfo info = result.getValue();
            infoPacker.setEpubInfo(info);

            if (!info.isComplete()) {
                startDownload(request);
            } else {
                Log.d("epub", "isExtracted = " + info.isExtracted());
                if (!info.isExtracted()) {
                    // Extraction is posted to the handler because it unzips the archive and writes
                    // every resource.
                    extractTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            extractAndOpen(infoPacker);
                        }
                    };
                    handler.post(extractTask);
                } else {
                    openTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            // This open path mirrors openOffline, except that a null book is
                            // handled inside openReader rather than here.
                            book = readEpubBook(infoPacker);

                            File packageOpfFile = new File(infoPacker.getSourceDir(), PACKAGE_OPF_FILE_NAME);

                            if (! packageOpfFile.exists()) {
                                File parent = melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId(), true);
                                parent.delete();
                                try {
                                    FileUtils.deleteDirectory(infoPacker.getDir());
                                } catch (Exception ignored) {

                                }

                                return;
                            }

                            byte[] data = AppUtils.readFileDecrypted(packageOpfFile, true, false);
                            final String convertedXml = new String(data);

                            JSONObject xmlJSONObj = null;
                            try {
                                xmlJSONObj = XML.toJSONObject(convertedXml);
                                bookInfo = new EpubManifest(xmlJSONObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // isJustStart false lets openReader ask the download queue to
                            // continue.
                            openReader(infoPacker, book, false);
                        }
                    };
                    handler.post(openTask);
                }

            }
        }
    }

    /**
     * book.ob holds the EPUB that convertToBook re-wrote through a cipher. It is read back through
     * a BouncyCastle CipherInputStream and epublib's EpubReader. Any failure returns null, which
     * callers treat as a broken file.
     */
    private Book readEpubBook(EpubInfoPacker packer) {

        EpubInfo epubInfo = packer.getEpubInfo();
        File epubFile = new File(epubInfo.getFilePath());
        File file = new File(packer.getBaseDir(), "book.ob");
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            org.bouncycastle.crypto.io.CipherInputStream inputStream = new org.bouncycastle.crypto.io.CipherInputStream(fileInputStream, AppUtils.createDecryptCipher(false));

            Book book = (new EpubReader()).readEpub(inputStream);

            // Titles and SMIL tracks are applied on every read, because the resource titles exist
            // only in the in-memory Book.
            applyTitles(book, packer);

            return book;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unzips first. On success it parses the plain bookoi.ob, stores it enciphered as book.ob,
     * deletes the plain copy and returns the parsed book. Any failure returns null.
     */
    private Book convertToBook(EpubInfoPacker packer) {
        EpubInfo epubInfo = packer.getEpubInfo();
        File epubFile = new File(epubInfo.getFilePath());

        boolean isUnzipSuccess = unzipEpub(epubFile, packer);

        if (isUnzipSuccess) {
            File bookoiFile = new File(packer.getBaseDir(), BOOKOI_FILE_NAME);
            File file = new File(packer.getBaseDir(), "book.ob");
            try {
                FileInputStream fileInputStream = new FileInputStream(bookoiFile);

                Book book = (new EpubReader()).readEpub(fileInputStream);

                // The parser consumed the first stream, so a fresh stream is opened for the copy.
                fileInputStream = new FileInputStream(bookoiFile);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                AppUtils.copyStreamWithCipher(fileOutputStream, fileInputStream, null, true, false);

                // After this only the enciphered book.ob remains, which is what readEpubBook
                // expects on later opens.
                bookoiFile.delete();
                return book;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Cuts at the last dot: a/b.c.html gives a/b.c. A name without a dot is returned unchanged.
     */
    private String stripExtension(String src) {

        if (src.contains("."))
            return src.substring( 0, src.lastIndexOf(".") );
        else
            return src;
    }


    /**
     * SMIL parsing reads from the source folder, so this must run after writeResources has written
     * it.
     */
    private void applyTitles(Book book, EpubInfoPacker packer) {

        for (Resource resource : book.getResources().getAll()) {
            if (resource.getHref().contains("smil"))
                parseSmil(resource, infoPacker);
        }

        // Page titles are set only for issues with the same flag that selects the alternate
        // activities; other books keep their own titles.
        if (!issueInfo.isDisney()) return;


        List<SpineReference> spines = book.getSpine().getSpineReferences();
        List<TOCReference> tables = book.getTableOfContents().getTocReferences();
        int spineCount = spines.size();
        int tableCount = tables.size();
        int i = 0;
        // The counter is 1-based, so the third spine item with no TOC entry is titled "page 3".
        for (SpineReference spine : spines) {
            i++;
            String title = findTocTitle(spine.getResourceId(), tables);

            if (title == null) title = "page " + i;

            Resource resource = spine.getResource();
            resource.setTitle(title);
        }
    }


    /**
     * Searches the given list in order and returns the title of the first entry whose resource id
     * matches. Nested TOC children are not searched. A null list or no match gives null.
     */
    private String findTocTitle(String id, List<TOCReference> tableList) {

        if (tableList == null)
            return null;
        for (TOCReference reference : tableList) {
            if (reference.getResourceId() != null && reference.getResourceId().equals(id))
                return reference.getTitle();
        }
        return null;
    }


    @Override
    public Book getBook() {
        return book;
    }


    @Override
    public ReaderInfo getContentProvider() {
        return readerInfo;
    }


    /**
     * Returns the live map, so entries added by later parsing are visible to the reader.
     */
    @Override
    public Map<String, List<TrackInfo>> getChapterMap() {
        return smilMap;
    }


    @Override
    public EpubInfoPacker getPacker() {
        return infoPacker;
    }


    /**
     * Holds an empty manifest until package.opf has been parsed.
     */
    @Override
    public EpubManifest getStore() {
        return bookInfo;
    }



    /**
     * Writes the issue metadata, then either stops there when auto-open is off or starts the
     * chosen reader activity. isJustStart true marks a reopen, in which case the download queue is
     * not asked to continue.
     */
    private void openReader(EpubInfoPacker packer, Book book, boolean isJustStart) {

        // Finished is set before the stopped check, so a stopped loader still reports Finished.
        setState(DownloadState.Finished);

        if (stopped) {
            return;
        }

        if (listener != null) {
            listener.onInfoLoaded(getInfo(), ContentFormat.Epub);
        }

        // information_issue.ob is written on every call, even when auto-open is off, so the issue
        // info is stored as soon as the book is ready.
        File issueMetaData = new File(melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, packer.getMagazineIssueInfo().getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "information_issue.ob");
        AppUtils.writeFileAtomic(issueMetaData, packer.getMagazineIssueInfo().parseToJson().toString().getBytes(), false, false);

        if (!isAutoOpen()) {
            if (!isJustStart) {
                DownloadQueue.getInstance().scheduleProcessing();
            }
            return;
        }

        // stopped is checked again between steps because stopAllProcress can run while this method
        // proceeds.
        if (stopped) {
            return;
        }

        // The book is stored only when the reader is about to open; the path without auto-open
        // returns before this line.
        this.book = book;

        if (book == null) {
            Toast.makeText(context, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
            return;
        }

        File fixLayoutFile = new File(packer.getBaseDir(), FIX_LAYOUT_FILE_NAME);

        Intent intent = new Intent(context, EPUBActivity.class);
        if (issueInfo.isDisney()) {
            if (fixLayoutFile.exists() || packer.getEpubInfo().isPaginate()){
                intent = new Intent(context, DisneyActivity.class);
            } else {
                intent = new Intent(context, EPUBUseListSpanActivity.class);
            }

        }

        intent.putExtra("targetFolder", packer.getDir().getPath());
        intent.putExtra("isJuststart", true);

        if (stopped) {
            return;
        }

        // Cover and content are both marked downloaded just before launch.
        issueInfo.setIsDownloadedCover(true);
        issueInfo.setIsDownloadedContent(true);


        opened = true;

        if (context != null)
            context.startActivity(intent);

        if (mOpenVIewerListener != null)
            mOpenVIewerListener.onViewerOpened(issueInfo);


        if (!isJustStart) {
            DownloadQueue.getInstance().scheduleProcessing();
        }

    }


    /**
     * Extracts the downloaded EPUB, writes its resources and opens the reader.
     * On failure the extracted book and its saved info are deleted and the issue is queued again.
     */
    private void extractAndOpen(EpubInfoPacker packer) {

        // The states change first, so extraction is reported while the unzip runs.
        extractionState = ExtractState.Extracting;
        setState(DownloadState.Extract_EPUB);

        // convertToBook leaves book.ob written and bookoi.ob deleted. A null result goes straight
        // to the cleanup at the end.
        book = convertToBook(packer);

        try {
            if (book != null) {
                // A false return from writeResources ends in the cleanup and re-queue, as does any
                // exception below.
                if (writeResources(packer, book)) {
                    File packageOpfFile = new File(infoPacker.getSourceDir(), PACKAGE_OPF_FILE_NAME);

                    if (! packageOpfFile.exists()) {

                        File parent = melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId(), true);
                        parent.delete();
                        try {
                            FileUtils.deleteDirectory(infoPacker.getDir());
                        } catch (Exception ignored) {

                        }

                        // Returns without re-queuing, unlike the failure path at the end.
                        return;
                    }

                    byte[] data = AppUtils.readFileDecrypted(packageOpfFile, true, false);
                    final String convertedXml = new String(data);

                    JSONObject xmlJSONObj = null;
                    try {
                        xmlJSONObj = XML.toJSONObject(convertedXml);
                        bookInfo = new EpubManifest(xmlJSONObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // Runs here, after writeResources, because SMIL parsing reads from the written
                    // source folder.
                    applyTitles(book, packer);
                    EpubInfo epubInfo = packer.getEpubInfo();
                    // With no info in the packer nothing is saved or opened, and the method
                    // returns without the cleanup.
                    if (epubInfo != null) {
                        new File(packer.getBaseDir(), "book.zip").delete();
                        // Any metadata property whose local name contains rendition:layout marks
                        // the book as paginated. The property's value is not checked.
                        Set<QName> properties = book.getMetadata().getOtherProperties().keySet();
                        boolean isFixLayout = false;
                        for (QName name : properties) {
                            if (name.getLocalPart().contains("rendition:layout"))
                                isFixLayout = true;
                        }

                        if (isFixLayout) epubInfo.setPageginate();

                        // Marking the info extracted and complete and then saving it lets the next
                        // checkEpubState take the direct open branch.
                        epubInfo.extracted();
                        epubInfo.complete();
                        saveEpubInfo(packer);
                        openReader(packer, book, false);
                    }
                    return;
                }
            }
        } catch (Exception e) {e.printStackTrace();}

        // On this failure path book.ob and the saved epInfo.ob are deleted before the issue is
        // queued again.
        new File(packer.getBaseDir(), "book.ob").delete();
        new File(melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, packer.getMagazineIssueInfo().getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "epInfo.ob").delete();

        // The issue is enqueued through mainHandler, so the queue is touched on the Looper the
        // loader was built on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadQueue.getInstance().enqueueItem(new ContentItem(getInfo().getIssueCode(), getInfo().getContentType(), EpubLoader.this, ContentFormat.Epub), true);
            }
        });

    }


    /**
     * epInfo.ob in the issue metadata folder holds the info as JSON, written through
     * AppUtils.writeEncryptedFile. extractAndOpen deletes the same file on failure.
     */
    private void saveEpubInfo(EpubInfoPacker packer) {

        String epInfoContent = packer.getEpubInfo().parseToJson().toString();
        AppUtils.writeEncryptedFile(new File(melnevex.lib.v3.utils.FileUtils.getIssueMetaDir(ContentFormat.Epub, packer.getMagazineIssueInfo().getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "epInfo.ob"), epInfoContent.getBytes(), false);
    }


    private boolean unzipEpub(File epubFile, EpubInfoPacker packer) {

        EpubInfo epubInfo = packer.getEpubInfo();
        // The archive password comes from AppUtils.decryptWithKey, using two stored values of the
        // info and StorageManager.folderName.
        String password = AppUtils.decryptWithKey(epubInfo.getPP(), epubInfo.getPS(), StorageManager.folderName);

        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(epubFile);

            // The password is applied only when the archive reports that it is encrypted.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }

            File destinationDir = packer.getBaseDir();
            if (!destinationDir.exists()) {
                destinationDir.mkdir();
            }
            // The outer archive is expected to contain book.epub, and it is extracted into the
            // base folder.
            zipFile.extractAll(destinationDir.getPath());

            // The inner book.epub is unpacked to a temporary folder to look for an iBooks layout file
            File epubDir = new File(destinationDir, "book.epub");
            net.lingala.zip4j.core.ZipFile zip2 = new net.lingala.zip4j.core.ZipFile(epubDir);
            File dir = new File(epubDir.getParentFile(), "tcheck");
            dir.mkdir();
            zip2.extractAll(dir.getPath());

            File targetFile = null;
            // Any META-INF entry whose name contains ibook is taken, with the last one listed
            // winning. Its copy as fix_layout.ob later steers the activity choice.
            for (File f : (new File(dir, "META-INF")).listFiles()) {
                if (f.getName().contains(IBOOK_DIR_NAME)) targetFile = f;
            }

            if (targetFile != null) {
                FileUtils.copyFile(targetFile, new File(destinationDir, FIX_LAYOUT_FILE_NAME));
            }

            dir.delete();
            // book.epub is renamed to bookoi.ob, which convertToBook reads next.
            epubDir.renameTo(new File(destinationDir, BOOKOI_FILE_NAME));

            return true;
        } catch (net.lingala.zip4j.exception.ZipException zipException) {
            zipException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The state is set before the stopped check, so a stopped loader still reports Downloading.
     */
    private void startDownload(final EpubInfoLoader loader) {
        extractionState = ExtractState.Downloading;
        setState(DownloadState.LoadPage);

        if (stopped) {
            return;
        }

        // bind returns the download request, which is kept so that isRequest and stopAllProcress
        // can reach it.
        request = (melnevex.lib.request.EpubLoader) loader.bind(loader.getSource());
        request.setCallback(new ItemUpdater<EpubInfo>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(Result<EpubInfo> result) {
                if (stopped) return;

                // On success the new info replaces the packer's, and extraction is posted to the
                // handler just as in checkEpubState.
                if (result.isSuccess()) {
                    issueInfo.setIsDownloadedCover(true);
                    infoPacker.setEpubInfo(result.getData());
                    extractTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            extractAndOpen(infoPacker);

                            // onRefresh is posted to the UI thread only when the context is an
                            // Activity. It is empty in this class.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefresh();
                                    }
                                });
                            }
                        }
                    };
                    handler.post(extractTask);
                } else {

                    Toast.makeText(context ,result.getMessage() , Toast.LENGTH_LONG).show();

                    setState(DownloadState.Failed);

                    // A failed download puts the issue back in the download queue.
                    DownloadQueue.getInstance().enqueueItem(new ContentItem(getInfo().getIssueCode(), getInfo().getContentType(), EpubLoader.this, ContentFormat.Epub), true);

                }

                // Cleared for both outcomes, so isRequest returns false once a result arrives.
                request = null;
            }

            @Override
            public void update(EpubInfo result, ItemList.Action action) {

            }

            @Override
            public void setZoom(double zoom) {

            }
            @Override
            public void setViewSize(int width, int height) {
            }
        });
        request.setStorage(this);
        request.setCompleteListener(new DownloadQueue.DownloadCompleteListener() {

            @Override
            public void onDownloadStopped() {
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadComplete() {
                // The download is recorded as complete in preferences, and the listener is told
                // the info has loaded.
                SharedPreferenceUtils.setDownloadComplete(context, issueInfo.getIssueCode(), ContentFormat.Epub, true);
                if (listener != null)
                    listener.onInfoLoaded(EpubLoader.this.issueInfo, ContentFormat.Epub);
            }


        });

        request.execute2(context);
    }

    /**
     * Writes package.opf, then every resource of the book under dir/source, updating content
     * progress as it goes. It returns false at the first resource that fails and keeps whatever
     * was already written.
     */
    private boolean writeResources(EpubInfoPacker packer, Book book) {
        File dir = packer.getDir();
        if (!dir.exists()) {
            dir.mkdir();
        }

        File target = new File(dir, "source");
        if (!target.exists()) {
            target.mkdir();
        }


        try {
            // If writing the OPF fails the whole extraction fails, since every open needs
            // package.opf.
            if (!AppUtils.writeFileAtomic(new File(target, PACKAGE_OPF_FILE_NAME), book.getOpfResource().getData(), false, false)) return false;
        } catch (IOException e) {
            e.printStackTrace();
        }


        int spineSize = book.getResources().size();
        Collection<Resource> spines = book.getResources().getAll();
        List<TOCReference> tables = book.getTableOfContents().getTocReferences();
        // Progress divides by the resource count: with 40 resources, after the tenth write the
        // content size is 10 * 100 / 40 = 25.
        int tableSize = spines.size();
        int i = 0;
        issueInfo.setMaxContentSize(100);
        for (Resource spine : spines) {


            String path = spine.getHref();
            File parentCheck = new File(path);
            // Set when the href's parent does not exist as a path relative to the process. In that
            // case the target's parent folders are created before writing.
            boolean haondle = false;
            if (parentCheck.getParentFile() == null || !parentCheck.getParentFile().exists()) {
                haondle = true;
            }

            if (path == null) {
                return false;
            } else {
                boolean encrypt = false;
                // HTML pages are stored with an .ob extension and written with encryption set, so
                // a.xhtml becomes a.ob.
                if (ScreenUtils.hasExtension(path, "html") || ScreenUtils.hasExtension(path, "htm") || ScreenUtils.hasExtension(path, "xhtml")) {
                    path = ScreenUtils.replaceExtension(path, "ob");
                    encrypt = true;
                } else if (path.contains(".css")) {
                    i++;
                    issueInfo.setCurrentContentSize(i * 100 / tableSize);
                } else if (path.contains("smil")) {
                    packer.getEpubInfo().setMediaOverlay();
                }

                try {
                    // The href is appended to the source folder and then checked, so a path such
                    // as ../x cannot land outside that folder.
                    Uri url = Uri.fromFile(target).buildUpon().appendPath(path).build();
                    File targetFile = new File(url.getPath());

                    if (!isInsideDirectory(target, targetFile)) {
                        return false;
                    }

                    if (haondle) targetFile.getParentFile().mkdirs();

                    if (!AppUtils.writeFileAtomic(targetFile, spine.getData(), encrypt, false)) {
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println("error write file ");
                    return false;
                }


            }

            i++;
            issueInfo.setCurrentContentSize(i * 100 / tableSize);
        }

        issueInfo.setIsDownloadedContent(true);
        return true;
    }

    /**
     * Compares canonical paths, adding a trailing separator to the base. A base of /d/source
     * accepts /d/source/a.ob but rejects /d/source2/a.ob and /d/x reached through a .. segment.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }


    /**
     * Reads the SMIL file already written under source, converts it to JSON and collects one
     * TrackInfo per par element of the body. The list is stored under the resource href, and a
     * file with no par entries adds nothing.
     */
    private void parseSmil(Resource resource, EpubInfoPacker packer) {
        File dir = packer.getDir();
        File target = new File(dir, "source");
        File smilFile = new File(target, resource.getHref());
        List<TrackInfo> trackList = new ArrayList<>();

        byte[] data = AppUtils.readFileDecrypted(smilFile, true, false);
        String convertedXml = new String(data);

        try {
            JSONObject smilJsonObject = XML.toJSONObject(convertedXml);
            JSONObject body = smilJsonObject.getJSONObject("smil").getJSONObject("body");

            // org.json gives a JSONObject for a single par element and a JSONArray for repeated
            // ones, so both shapes are handled.
            JSONObject pars = body.optJSONObject("par");
            if (pars == null) {
                JSONArray parArray = body.getJSONArray("par");
                for (int i = 0; i < parArray.length(); i++) {
                    trackList.add(parseSmilPar(parArray.getJSONObject(i)));
                }
            } else {
                trackList.add(parseSmilPar(pars));
            }

            if (!trackList.isEmpty()) smilMap.put(resource.getHref(), trackList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Takes the par id, the text element's src, and the audio element's src and clip times. A
     * missing audio element throws JSONException, which ends parsing of that SMIL file in
     * parseSmil.
     */
    private TrackInfo parseSmilPar(JSONObject par) throws JSONException {

        String parId = par.optString("id");

        String textSrc = par.optJSONObject("text").optString("src");

        JSONObject audio = par.getJSONObject("audio");

        String clipBegin = audio.optString("clipBegin");
        String clipEnd = audio.optString("clipEnd");
        String audioSrc = audio.optString("src");

        return new TrackInfo(parId, textSrc, clipBegin, clipEnd, audioSrc);
    }


    /**
     * The remaining data-source answers are empty for this loader: null lists, maps and plist,
     * false for customization and zero counts.
     */
    @Override
    public List<ThumbnailInfo> getListThumbnail() {
        return null;
    }

    @Override
    public List<PageInfo> getSourceListPageInfo() {
        return null;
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
    public boolean isCustomize() {
        return false;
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
    public int getCounterThumbnailGened() {
        return 0;
    }

    @Override
    public boolean willStopOnExit() {
        return true;
    }

    @Override
    public void setViewerDownloadListener(ReaderProgressListener listener) {

    }

    /**
     * Of these values, only Blank, Downloading and Extracting are assigned in this class.
     */
    public enum ExtractState {
        Blank,
        Downloading,
        Extracting,
        Complete;
    }

}
