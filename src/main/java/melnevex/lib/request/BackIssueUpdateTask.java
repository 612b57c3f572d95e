/*
 * Refreshes the back-issue shop list from server metadata and saves it to an encrypted shop file.
 * The meta callback runs syncWithServer and reports what is left in issueByCode as deleted. It
 * then splits the changed codes into pages of 24 and fetches them one after another. For each
 * page, the whole issues list is sorted and re-serialised, listeners are notified, pending images
 * are downloaded and the file is rewritten before the next page starts. The pages list,
 * pendingRequest and currentDownloader are shared between these callbacks and cleanup.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.sort.MagazineIssueComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackIssueUpdateTask extends MagazineIssuesLoader {

    /**
     * Download queue of the page in flight; while it is set, cleanup stops it and also saves the
     * current JSON.
     */
    private TaskQueue currentDownloader;

    /**
     * Code pages still to fetch; the head is the page in progress and is removed after its file
     * save.
     */
    private List<List<String>> pages = new ArrayList<>();
    private BaseRequest<List<MagazineIssueInfo>> pendingRequest;

    private String shelfCode3;


    public BackIssueUpdateTask(String shelfCode,
                               LoadResult<List<MagazineIssueInfo>> result,
                               BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,
                               AccountApiClient accountApi, String shelfCode3) {
        super(shelfCode, result, metaRequest, accountApi);
        this.shelfCode3 = shelfCode3;
        this.storageType = 0;

    }

    @Override
    protected void start2() {
        metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
            @Override
            public void onResult(final Result<List<MetaMagazineIssueInfo>> res) {
                if (res.isSuccess()) {
                    List<MetaMagazineIssueInfo> metas = res.getData();
                    if (metas.size() > 0) {
                        // syncWithServer returns the codes to refetch; the entries it leaves in
                        // issueByCode become the list reported with Delete.
                        List<String> bookUpdate = syncWithServer(metas, result.getValue());
                        List<MagazineIssueInfo> deletedList = new ArrayList<>(issueByCode.values());
                        appendJson(deletedList);
                        notifyUpdate(deletedList, ItemList.Action.Delete);
                        if (bookUpdate.size() != 0) {
                            splitIntoPages(bookUpdate);
                            // Only the first page is requested here; each later page is started
                            // when the previous one completes.
                            fetchBackIssues(pages.get(0), metas);
                        } else {
                            // No changed codes: an unfinished result with null data ends the task,
                            // after deletions were already reported.
                            Result result = new Result(null, "no backIssueUpdate", false);
                            postResult(result);
                        }
                    } else {
                        Result result = new Result(null, "no Data", false);
                        postResult(result);
                    }
                } else {
                    Result result = new Result(null, res.getMessage(), false);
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
     * Fetches one page of codes, then chains to the new head of pages until none are left; metas
     * is only handed on to the next call.
     */
    private void fetchBackIssues(final List<String> codes, final List<MetaMagazineIssueInfo> metas) {
        pendingRequest = AppSession.getInstance().getApiClient().getMagazineIssueInfos(codes);
        pendingRequest.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {

            @Override
            public void onResult(final Result<List<MagazineIssueInfo>> res) {
                if (res.isSuccess()) {
                    List<MagazineIssueInfo> fetchBackIssues = res.getData();
                    applyMeta(fetchBackIssues);
                    MagazineIssueComparator comparator = new MagazineIssueComparator();
                    comparator.setSortMode(1);
                    // Sorts the accumulated issues list, not only this page, using comparator mode
                    // 1.
                    Collections.sort(issues, comparator);
                    List<ImageDownloadTask> tasks = getPendingDownloads();
                    // issueJson is reset and rebuilt from all issues, so each save writes the full
                    // list instead of adding this page to earlier JSON.
                    issueJson = new JSONArray();
                    appendJson(issues);
                    notifyUpdate(issues, ItemList.Action.UpDateResult);
                    if (tasks.size() > 0) {
                        currentDownloader = new TaskQueue(tasks);
                        currentDownloader.setListener(new QueueDoneListener() {
                            @Override
                            public void onComplete() {
                                saveBackIssueJson();
                                //fetch loop
                                pages.remove(codes);
                                if (!pages.isEmpty()) {
                                    fetchBackIssues(pages.get(0), metas);
                                } else {
                                    // Finished result with null data, posted once no pages remain.
                                    Result result = new Result(null, "request backissue finish", true);
                                    postResult(result);
                                }
                            }
                        });
                        currentDownloader.start(context);
                    } else {
                        saveBackIssueJson();
                        pages.remove(codes);
                        if (!pages.isEmpty()) {
                            fetchBackIssues(pages.get(0), metas);
                        } else {
                            Result result = new Result(null, "request backissue finish", true);
                            postResult(result);
                        }
                    }
                } else {
                    // A failed page stops the chain; it and the later pages stay in pages.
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
     * Ceiling division into pages of 24 codes, each a subList view of bookUpdate. Example: 50
     * codes give 50/24 = 2 plus 1 for the remainder, so [0,24), [24,48), [48,50). Because pages
     * are views, bookUpdate must not be structurally changed while they are used.
     */
    private void splitIntoPages(List<String> bookUpdate) {
        int count = bookUpdate.size();
        boolean hasMod = count % 24 != 0;
        int pageAmount = count / 24;
        if (hasMod) {
            pageAmount++;
        }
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
     * Wraps issueJson as {"d": [...]} and writes it; encoding, JSON and
     * ConcurrentModificationException errors are printed and swallowed, and the write result is
     * ignored, so a failed save never stops the page loop.
     */
    private void saveBackIssueJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("d", issueJson);
            writeShopFile(json.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        }
    }

    /**
     * Writes to <primary app dir>/<user id>/shop/<shelfCode3>.txt, replacing earlier content; the
     * user directory is made before shop because mkdir creates one level only. Returns true only
     * when write and close both complete.
     */
    private boolean writeShopFile(byte[] bytes) {
        File magazineFile = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId());
        if (!magazineFile.isDirectory() || !magazineFile.exists()) {
            magazineFile.mkdir();
        }
        File shopBookFile = new File(magazineFile, "shop");
        if (!shopBookFile.isDirectory() || !shopBookFile.exists()) {
            shopBookFile.mkdir();
        }
        File shop = new File(shopBookFile, shelfCode3 + ".txt");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(shop);
            try {
                // The file holds AppUtils.encrypt output, not plain JSON.
                os.write(AppUtils.encrypt(bytes, true));
                os.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Stops downloads and saves the current issueJson if a page was downloading, then cancels the
     * meta and page requests before the base cleanup.
     */
    @Override
    protected void cleanup() {
        if (currentDownloader != null) {
            currentDownloader.stopAll();
            saveBackIssueJson();
        }
        metaRequest.cancel();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        super.cleanup();
    }
}
