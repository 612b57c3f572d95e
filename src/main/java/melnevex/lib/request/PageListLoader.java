/*
 * Supplies an issue's page list by first reading an encrypted pagelist.ob cache from the current
 * user's PDF meta directory, then binding that list to a single PageDownloadTask. bind reuses the
 * task once created. setPages forwards page priorities to that task, and release cancels and drops
 * it, so the next bind builds a fresh one.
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

public class PageListLoader extends BaseLoader<List<PageInfo>> {

    public IssueMetaStore source;
    private PageDownloadTask task;

    public PageListLoader(IssueMetaStore src) {
        source = src;
    }

    public String getIssueCode2() {
        return source.getIssueCode().getIssueCode();
    }

    @Override
    protected LoadResult<List<PageInfo>> createSource() {
        // A null source yields an empty list without touching the file system.
        if (source == null) {
            return new LoadResult<>(new ArrayList<PageInfo>());
        }
        File file = new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, source.getIssueCode().getIssueCode(), UserManager.getInstance().getSession().getAccount().getUserId()), "pagelist.ob");
        List<PageInfo> result = new ArrayList<>();
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = AppUtils.readAllBytes(in);
                // An unreadable cache produces an empty list.
                if (bytes == null) {
                    System.out.println(" cannot read cache");
                    return new LoadResult<>(result);

                }
                in.close();
                // The bytes are decrypted before being decoded as UTF-8 and parsed by the list
                // converter. Any exception leaves result as the empty list, so a corrupt cache
                // looks the same as no cache.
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
        // Repeated binds return the same task, so every caller shares one download.
        if (task != null) {
            return task;
        }
        if(source == null)
        {
            // task is still null at this point, so a null source binds to null.
            return task;
        }
        task = new PageDownloadTask(result, source, client);
        task.setParams("Libraries", "PAGE", 0, 0);
        return task;
    }

    /**
     * Does nothing until bind has created the task.
     */
    public void setPages(List<Integer> pageList) {
        if (task != null) {
            task.prioritizePages(pageList);
        }
    }

    public void release() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }



}
