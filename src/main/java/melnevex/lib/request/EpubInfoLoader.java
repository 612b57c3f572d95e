/*
 * Loads cached EPUB metadata for one issue from the current user's EPUB meta directory and binds
 * that cached result to a new EpubLoader, together with the issue and the session's API client.
 * createSource returns a LoadResult only when both epInfo.ob and the issue's base/book.ob exist,
 * and null otherwise. isSameIssue lets callers compare loaders by issue code.
 */
package melnevex.lib.request;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.utils.FileUtils;

public class EpubInfoLoader extends BaseLoader<EpubInfo>{

    private IssueItem issue;

    public EpubInfoLoader(IssueItem issue) {
        this.issue = issue;
    }

    public  boolean isSameIssue(IssueItem comIssue){
        if(comIssue.getIssueCode().equals(this.issue.getIssueCode())){
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected LoadResult<EpubInfo> createSource() {
        File metaDir = FileUtils.getIssueMetaDir(ContentFormat.Epub, issue.getIssueCode(), AppSession.getInstance().getStorage().getUserId());
        File file = new File(metaDir, "epInfo.ob");
        if (file.exists()) {
            File issueDir = AppUtils.getIssueDirectoryOf(issue);
            File chk = new File(issueDir,"base/book.ob");
            // A metadata file without the extracted book file is treated as having no cache.
            if(!chk.exists()){
                return null;
            }

            byte[] bytes = AppUtils.readFile(file,false);
            String data = new String(bytes);
            EpubInfo epubInfo = new EpubInfo(data);
            return new LoadResult<>(epubInfo);
        }

        return null;
    }

    @Override
    public ProgressLoader<EpubInfo> bind(LoadResult<EpubInfo> result) {
        return new EpubLoader(result, issue , AppSession.getInstance().getApiClient());
    }

}
