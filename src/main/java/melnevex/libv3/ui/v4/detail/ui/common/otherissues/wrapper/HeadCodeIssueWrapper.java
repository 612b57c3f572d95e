/*
 * Adapts an other-issue model to IssueData by passing every getter straight to the same-named
 * model getter. It differs from OtherIssueWrapper, which takes the same model but reads the code
 * from getBookCode and gives no head code.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper;

import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public class HeadCodeIssueWrapper implements IssueData {
    private DetailOtherIssueInfo info;

    public HeadCodeIssueWrapper(DetailOtherIssueInfo info) {
        this.info = info;
    }

    @Override
    public String getCode() {
        return info.getCode();
    }


    @Override
    public String getHeadCode() {
        return info.getHeadCode();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getLinkUrl() {
        return info.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return info.getImageUrl();
    }

    @Override
    public boolean isMatureContent() {
        return info.isMatureContent();
    }
}
