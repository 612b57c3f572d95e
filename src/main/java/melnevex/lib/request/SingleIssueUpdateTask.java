/*
 * Checks one issue for a newer server revision and, if there is one, refreshes it in the held list
 * and the shop file. Only the first meta is compared with the first issue in result. When it is
 * newer, its info is fetched through accountApi and its cover downloaded in a one-task queue. The
 * cover callback saves the image and moves the issue to the front through the appendJson override.
 * The queue's completion listener writes issueJson encrypted to shop/<fileName>.txt and posts the
 * fetched issues as a success.
 */
package melnevex.lib.request;

import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleIssueUpdateTask extends MagazineIssuesLoader {

    /**
     * Base name of the shop file this task writes.
     */
    private String fileName;

    public SingleIssueUpdateTask(String shelfCode,
                                 String fileName, LoadResult<List<MagazineIssueInfo>> result,
                                 BaseRequest<List<MetaMagazineIssueInfo>> metaRequest,
                                 AccountApiClient accountApi) {
        super(shelfCode, result, metaRequest, accountApi);
        this.fileName = fileName;

    }

    @Override
    protected void start2() {
        metaRequest.setCallback(new RequestCallback<List<MetaMagazineIssueInfo>>() {
            @Override
            public void onResult(Result<List<MetaMagazineIssueInfo>> res) {
                if (res.isSuccess()) {
                    List<MetaMagazineIssueInfo> metas = res.getData();
                    if (metas.size() > 0) {
                        // Only the first meta is used; further entries are ignored.
                        MetaMagazineIssueInfo meta = metas.get(0);
                        if (isNewerRevision(meta)) {
                            List<String> update = new ArrayList<>();
                            update.add(meta.getBookCode());
                            fetchAndSaveIssue(update);
                        } else {
                            // Not newer: an unfinished result naming the book code, and no fetch.
                            Result result = new Result(null, "no update id:" + meta.getBookCode(), false);
                            postResult(result);
                        }
                    } else {
                        Result result = new Result(null, "no meta ", false);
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
     * True when the meta revision is strictly greater than the first held issue's, or when nothing
     * is held. Example: 5 against 4 gives true, 4 against 4 gives false.
     */
    private boolean isNewerRevision(MetaMagazineIssueInfo meta) {
        if (result.getValue().size() > 0) {
            MagazineIssueInfo first = result.getValue().get(0);
            return meta.getRevision() > first.getRevision();
        } else {
            return true;
        }
    }


    private void fetchAndSaveIssue(List<String> bookUpdate) {
        // The request comes from accountApi, not the AppSession client the other tasks use.
        BaseRequest<List<MagazineIssueInfo>> baseRequest = accountApi.getMagazineIssueInfos(bookUpdate);
        baseRequest.setCallback(new RequestCallback<List<MagazineIssueInfo>>() {
            @Override
            public void onResult(Result<List<MagazineIssueInfo>> res) {
                if (res.isSuccess()) {
                    final List<MagazineIssueInfo> issues = res.getData();
                    if (issues.size() > 0) {
                        // Only the first returned issue gets a cover download and a list update.
                        MagazineIssueInfo fetchBackIssue = issues.get(0);
                        List<ImageDownloadTask> tasks = new ArrayList<>();
                        tasks.add(downloadCover(fetchBackIssue));
                        TaskQueue taskQueue = new TaskQueue(tasks);
                        taskQueue.setListener(new QueueDoneListener() {
                            @Override
                            public void onComplete() {
                                JSONObject json = new JSONObject();
                                try {
                                    // The write result and any encoding or JSON error are only
                                    // logged, so the success below is posted even when the file
                                    // was not written.
                                    json.put("d", issueJson);
                                    String text = json.toString();
                                    writeShopFile(text.getBytes("UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                postResult(Result.ofSuccess(issues, "newData"));
                            }
                        });
                        taskQueue.start(context);
                    } else {
                        // An empty reply list and a failed reply post the same error result.
                        Message message = new Message();
                        message.obj = Result.ofError("Update Data Fail!!");
                        postResult((Result) message.obj);
                    }
                } else {
                    Message message = new Message();
                    message.obj = Result.ofError("Update Data Fail!!");
                    postResult((Result) message.obj);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        baseRequest.execute2(context);
    }

    /**
     * Writes to <primary app dir>/<user id>/shop/<fileName>.txt, making the user directory before
     * shop since mkdir creates one level; the content is AppUtils.encrypt output. Returns true
     * only when write and close both complete.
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
        File todayFile = new File(shopBookFile, fileName + ".txt");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(todayFile);
            try {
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
     * Builds the cover download task; its callback stores the image only on success but updates
     * the list either way, so a failed cover still moves the issue to the front.
     */
    private ImageDownloadTask downloadCover(final MagazineIssueInfo fetchBackIssue) {
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(fetchBackIssue.getCoverUrl(), true);
        imageDownloadTask.setCallback(new RequestCallback<byte[]>() {
            @Override
            public void onResult(Result<byte[]> res) {
                if (res.isSuccess()) {
                    saveCover(fetchBackIssue, res.getData());
                }
                List<MagazineIssueInfo> issues = new ArrayList<>();
                issues.add(fetchBackIssue);
                appendJson(issues);
                Message message = new Message();
                message.obj = Result.ofSuccess(issues, "newData");
            }

            @Override
            public void onCancelled() {

            }
        });
        return imageDownloadTask;
    }

    /**
     * Puts list.get(0) at the front of the list from result.getValue(), editing it in place. It
     * replaces the first entry when the issue codes match, inserts before it otherwise, and adds
     * it when the list is empty. Example: held [A, B] with update A' gives [A', B]; with C it
     * gives [C, A, B]. The whole held list, not the argument, goes to the base appendJson, and an
     * empty argument throws IndexOutOfBoundsException.
     */
    @Override
    public void appendJson(List<MagazineIssueInfo> list) {
        List<MagazineIssueInfo> issues = result.getValue();
        MagazineIssueInfo updateBook = list.get(0);
        if (issues.size() > 0) {
            MagazineIssueInfo original = issues.get(0);
            String updateCode = updateBook.getMagazineIssueCode();
            if (original.getMagazineIssueCode().equals(updateCode)) {
                issues.set(0, updateBook);
            } else {
                issues.add(0, updateBook);
            }
        } else {
            issues.add(updateBook);
        }
        super.appendJson(issues);
    }
}
