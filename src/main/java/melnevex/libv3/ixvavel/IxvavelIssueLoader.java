/*
 * Gets one issue ready to read by making sure its lane index is on disk and its details are saved
 * alongside it. start uses the cached index when one exists and otherwise fetches the index
 * through the SpiceManager; a successful response writes the issue info first and then the cache.
 * openOffline and onOpenSameMagazine reuse this path, and openOffline never makes a request. Most
 * page, thumbnail and progress members of BaseIssue answer with null, zero, false or an empty
 * body.
 */
package melnevex.libv3.ixvavel;

import android.app.Activity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.BaseIssue;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.IxvavelRequestFactory;
import melnevex.lib.ookbeeme.service.i.lane.LaneItem;
import melnevex.lib.ookbeeme.service.i.lane.LaneListResponse;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.ReaderProgressListener;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.FileUtils;

/**
 * Loads a Ixvavel issue. The lane index is cached as predata.ob in the issue's Ixvavel
 * directory, and the issue info is written as information_issue.ob in the issue meta dir.
 */
public class IxvavelIssueLoader extends BaseIssue implements Serializable, ItemListener {

    private SpiceManager spiceManager;
    private Activity activity;

    private DetailIssueItem info;

    private String sessionKey;

    /**
     * The document is the issue whose code and content type drive every request and file path
     * below.
     */
    public IxvavelIssueLoader(final Activity activity, SpiceManager spiceManager, DetailIssueItem document){
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.info = document;

        // Sets the process-wide current Ixvavel factory, so every loader constructed replaces the
        // previous one.
        IxvavelRequestFactory.setmCurrentInstance(UserManager.getInstance().getRestClient().getLibraryService().getIxvavelFactory());
    }

    @Override
    public ContentFormat getFormat() {
        return ContentFormat.IXVAVEL;
    }

    @Override
    public DetailIssueItem getInfo() {
        return info;
    }

    @Override
    public void start() {
        // A cached index means only the issue info has to be written again
        LaneItem laneItem = loadCachedData();
        if(laneItem != null){
            saveIssueInfo();
            return;
        }

        // The index request is keyed by the signed-in user's id, the configured app code, and the
        // issue's code and content type.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().getIxvavelFactory().requestIxvavelIndex(
                UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                MelnevexConfig.getInstance().getAppcode(),
                info.getIssueCode(),
                info.getContentType());

        spiceManager.execute(request, new RequestListener<LaneListResponse>() {
            // A failure writes nothing, so the cache stays absent and the next start requests the
            // index again.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(LaneListResponse laneItem) {
                handleResponse(laneItem);
            }

            // The issue info is saved before the lane data is cached.
            public void handleResponse(LaneListResponse response) {
                saveIssueInfo();
                LaneItem laneItem = response.getData();
                savePredata(laneItem);
            }
        });
    }

    @Override
    public BaseIssue cloneSelf() {
        // Returns this instance rather than a copy, so callers share its state.
        return this;
    }

    private void saveIssueInfo(){
        // The path depends on the issue code and the storage user id, so both must be set before
        // this runs.
        File folderInfo = new File(FileUtils.getIssueMetaDir(ContentFormat.IXVAVEL, info.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "information_issue.ob");
        AppUtils.writeFileAtomic(folderInfo, info.parseToJson().toString().getBytes(), false, false);
    }

    /**
     * Reopening the same magazine runs start again, which takes the cached branch once the index
     * is on disk.
     */
    @Override
    public void onOpenSameMagazine() {
        start();
    }

    /**
     * Thumbnail, page and interactive queries return zero or null, because this loader keeps no
     * such data.
     */
    @Override
    public int getCounterThumbnailGened() {
        return 0;
    }

    @Override
    public List<PageInfo> getSourceListPageInfo() {
        return null;
    }

    @Override
    public PListInfo getPlist() {
        return null;
    }

    @Override
    public Map<Integer, PageInfo> getMapPageInfo() {
        return null;
    }

    @Override
    public int getCurentInteractiveSuccess() {
        return 0;
    }

    @Override
    public List<ThumbnailInfo> getListThumbnail() {
        return null;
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
    public int getInteractiveSize() {
        return 0;
    }

    @Override
    public void openOffline() {
        // Base offline handling runs first. The issue info is rewritten only when a cached index
        // exists, and no request is made.
        super.openOffline();
        LaneItem laneItem = loadCachedData();
        if(laneItem != null){
            saveIssueInfo();
        }
    }

    @Override
    public void setViewerDownloadListener(final ReaderProgressListener listener) {

    }

    public void stopLoading() {

    }

    @Override
    public boolean isCustomize() {
        return false;
    }

    @Override
    public void stopAllProcress() {

    }

    @Override
    public boolean isRequest() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    /**
     * Reads the whole cache file and decodes it with the platform default charset, the same
     * charset savePredata's getBytes uses. Returns null when the file does not exist.
     */
    private LaneItem loadCachedData(){
        File predataFile = getPredataFile();
        if(predataFile.exists()){
            byte[] content = FileUtils.readFile(predataFile);
            return new LaneItem(new String(content));
        }
        return null;
    }

    /**
     * There is one cache file per issue code, under that issue's Ixvavel directory.
     */
    private File getPredataFile(){
        File folder = LibraryFiles.getIxvavelDirectory(info.getIssueCode());
        return new File(folder, "predata.ob");
    }

    private void savePredata(LaneItem laneItem){
        FileUtils.writeFile(getPredataFile(), laneItem.toJson().toString().getBytes());
    }
}
