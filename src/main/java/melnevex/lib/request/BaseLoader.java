/*
 * Base for loaders of a LoadResult: getSource hands back whatever createSource builds, bind
 * returns null here, and onIssuesLoaded is an empty hook.
 */
package melnevex.lib.request;

import melnevex.lib.data.MagazineIssueInfo;

public abstract class BaseLoader<T> {


    public LoadResult<T> getSource() {
        return createSource();
    }

    public ProgressLoader<T> bind(LoadResult<T> source) {
        return null;
    }

    protected abstract LoadResult<T> createSource();

    public void onIssuesLoaded(MagazineIssueInfo[] magazineIssues) {
        //for override
    }

}
