/*
 * Variant of PageListLoader for sample pages. It reads the encrypted samplepagelist.ob cache
 * instead of pagelist.ob and binds to its own PageDownloadTask, configured with "Sample" where the
 * parent uses "Libraries". setPages and release are overridden to act on this class's sampleTask.
 */
package melnevex.lib.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.utils.FileUtils;

public class SamplePageListLoader extends PageListLoader {


    private PageDownloadTask sampleTask;


    public SamplePageListLoader(IssueMetaStore src) {
        super(src);
    }

    @Override
    protected LoadResult<List<PageInfo>> createSource() {

        // Unlike the parent, there is no null check here, so source must be non-null when this
        // runs.
        File file = new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, source.getIssueCode().getIssueCode(), UserManager.getInstance().getSession().getAccount().getUserId()), "samplepagelist.ob");
        List<PageInfo> result = new ArrayList<>();
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = AppUtils.readAllBytes(in);
                in.close();
                // Decryption and parsing follow the parent's path; any exception leaves an empty
                // list.
                bytes = AppUtils.decrypt(bytes,true);
                String jsonText = new String(bytes,"UTF-8");
                PageListParser cp = new PageListParser();
                result = (List<PageInfo>) cp.listConverter().parse(jsonText);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException2 e) {
                Log.e("JsonConvertException", "convert json error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // no cached file yet
            result = new ArrayList<>();
        }

        return new LoadResult<>(result);
    }

    @Override
    public ProgressLoader<List<PageInfo>> bind(LoadResult<List<PageInfo>> result) {
        AccountApiClient client = AppSession.getInstance().getApiClient();
        // The first task created is reused by later binds.
        if (sampleTask != null) {
            return sampleTask;
        }
        sampleTask = new PageDownloadTask(result, source, client);
        sampleTask.setParams("Sample", "PAGE", 0, 0);
        return sampleTask;
    }

    @Override
    public void setPages(List<Integer> pageList) {
        if (sampleTask != null) {
            sampleTask.prioritizePages(pageList);
        }
    }

    @Override
    public void release() {
        if (sampleTask != null) {
            // The reference is kept after cancelling, so a later bind returns this same task
            // rather than a new one.
            sampleTask.cancel();
        }
    }

}
