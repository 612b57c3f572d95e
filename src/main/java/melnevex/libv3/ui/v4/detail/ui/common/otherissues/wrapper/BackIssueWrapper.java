/*
 * Adapts a back-issue model to IssueData. Code and head code come from the model, and the model's
 * name serves as both title and description. The link is always empty and mature content is always
 * false, whatever the model holds.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper;

import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueInfo;

public class BackIssueWrapper implements IssueData {
    private DetailBackIssueInfo info;

    public BackIssueWrapper(DetailBackIssueInfo backIssue) {
        this.info = backIssue;
    }

    @Override
    public String getCode() {
        return info.getCode();
    }

    @Override
    public String getHeadCode() {
        return info.get_HeadCode();
    }

    @Override
    public String getTitle() {
        return info.getName();
    }

    @Override
    public String getDescription() {
        return info.getName();
    }

    @Override
    public String getImageUrl() {
        return info.getCoverImageUrl();
    }

    @Override
    public String getLinkUrl() {
        return "";
    }

    @Override
    public boolean isMatureContent() {
        return false;
    }
}
