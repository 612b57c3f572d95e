/*
 * Refreshes the user's library from server metadata and writes it to an encrypted library.ob file.
 * The meta callback runs syncWithServer, notifies a Delete of downloadPlanner's pending items,
 * sizes progress from the changed codes and requests their issue infos. The reply gets meta
 * applied, image downloads queued and listeners notified. Once downloads end, the reply is written
 * to file and a finished result carrying the task's issues is posted. pageCount and pageIndex
 * drive progress; downloader and pendingRequest are kept for cleanup.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryUpdateTask extends MagazineIssuesLoader {


    /**
     * Download queue for the fetched issues; cleanup stops it if set.
     */
    private TaskQueue downloader;
    private List<List<String>> pages = new ArrayList<>();
    private BaseRequest<List<MagazineIssueInfo>> pendingRequest;
    /**
     * Number of 24-code pages, used as the progress denominator.
     */
    private int pageCount;
    /**
     * Requests made so far; reset in splitIntoPages and incremented before each request.
     */
    private int pageIndex;

    public LibraryUpdateTask(String shelfCode,
                             LoadResult<List<MagazineIssueInfo>> result,
                             BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,
                             AccountApiClient accountApi) {
        super(shelfCode, result, metaRequest, accountApi);
        this.storageType = 0;

    }

    @Override
    protected void start2() {
        metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
            @Override
            public void onResult(final Result<List<MetaMagazineIssueInfo>> res) {
                Result result;
                if (res.isSuccess()) {
                    List<MetaMagazineIssueInfo> metas = res.getData();
                    System.out.println("metasize = " + metas.size());
                    if (metas.size() > 0) {
                        List<String> bookUpdate = syncWithServer(metas, LibraryUpdateTask.this.result.getValue());
                        notifyUpdate(downloadPlanner.getPending(), ItemList.Action.Delete);
                        if (bookUpdate.size() != 0) {
                            splitIntoPages(bookUpdate);
                            fetchLibraryIssues(bookUpdate);
                        } else {
                            // No changed codes: an unfinished result with null data ends the task.
                            result = new Result(null, "no update", false);
                            postResult(result);
                        }
                    } else {
                        result = new Result(null, "no meta", false);
                        postResult(result);
                    }
                } else {
                    result = new Result(null, res.getMessage(), false);
                    postResult(result);
                }

            }

            @Override
            public void onCancelled() {

            }
        });
        super.start2();
    }


    /**
     * Reports pageIndex of pageCount and an integer percentage. Example: 1 of 3 gives 1*100/3 =
     * 33, passed on as 33.0. pageCount must be at least 1, which holds because this runs only
     * after splitIntoPages got a non-empty list.
     */
    private void updateProgress(int progress) {
        reportProgress(progress, pageCount);
        reportPercent(progress * 100 / pageCount);
    }


    /**
     * Ceiling split into pages of 24 that also sets pageCount and resets pageIndex to 0, so the
     * first request reports 1. Example: 24 codes give one page, 25 give two.
     */
    private void splitIntoPages(List<String> bookUpdate) {
        int pageAmount;
        int count = bookUpdate.size();
        boolean hasMod = count % 24 != 0;
        pageAmount = count / 24;
        if (hasMod) {
            pageAmount++;
        }
        pageCount = pageAmount;
        pageIndex = 0;
        int start = 0;
        for (int i = 0; i < pageAmount; i++) {
            int end = start + 24;
            if (end > count) {
                end = count;
            }
            pages.add(bookUpdate.subList(start, end));
            start = end;
        }

    }

    /**
     * Requests infos for the codes given, then downloads their images and saves them.
     */
    private void fetchLibraryIssues(final List<String> codes) {
        pageIndex++;
        updateProgress(pageIndex);
        pendingRequest = AppSession.getInstance().getApiClient().getMagazineIssueInfos(codes);
        pendingRequest.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {

            @Override
            public void onResult(final Result<List<MagazineIssueInfo>> res) {
                if (res.isSuccess()) {
                    final List<MagazineIssueInfo> issues = res.getData();
                    applyMeta(issues);
                    // Downloads are collected from this reply only.
                    List<ImageDownloadTask> tasks = collectDownloads(issues);
                    notifyUpdate(issues, ItemList.Action.UpDateResult);
                    if (tasks.size() > 0) {
                        downloader = new TaskQueue(tasks);
                        downloader.setListener(new QueueDoneListener() {
                            @Override
                            public void onComplete() {
                                // The file receives only this reply's issues and is overwritten
                                // each time.
                                writeLibraryFile(issues);
                                // The result carries the task's own issues field, not the fetched
                                // list.
                                Result result = new Result(LibraryUpdateTask.this.issues, "library request finished", true);
                                postResult(result);
                            }
                        });
                        downloader.start(context);
                    } else {
                        writeLibraryFile(issues);
                        Result result = new Result(LibraryUpdateTask.this.issues, "library request finished", true);
                        postResult(result);
                    }
                } else {
                    // A failed reply is posted as is, and nothing is written.
                    postResult(res);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        pendingRequest.execute2(context);
    }


    /**
     * Writes to <primary app dir>/<user id>/library.ob, creating the user directory first if
     * needed. Any I/O or JSON error is printed and swallowed, so callers post success either way.
     */
    private void writeLibraryFile(List<MagazineIssueInfo> issues) {
        File libraryDir = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId());
        if (!libraryDir.isDirectory() || !libraryDir.exists()) {
            libraryDir.mkdir();
        }
        File libraryFile = new File(libraryDir, "library.ob");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(libraryFile);
            try {
                // The issues passed in are written as {"d":[...]}, encrypted.
                JSONArray issueArray = new JSONArray();
                for (MagazineIssueInfo issue : issues) {
                    issueArray.put(issue.parseToJson());
                }
                fos.write(AppUtils.encrypt(new JSONObject().put("d", issueArray).toString().getBytes("UTF-8"), true));
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }


    /**
     * Clears pages, stops downloads, cancels the meta request only while it runs, and cancels and
     * drops the pending request before the base cleanup.
     */
    @Override
    protected void cleanup() {
        pages.clear();
        if (downloader != null) {
            downloader.stopAll();
        }
        if (metaRequest.isRequesting()) {
            metaRequest.cancel();
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        super.cleanup();
    }

    /**
     * Drops the pending request reference so a later cleanup does not cancel a finished request.
     */
    @Override
    protected void onFinished() {
        pendingRequest = null;
        super.onFinished();
    }

}
