/*
 * Adapts an other-issue model to IssueData, using the model's book code as the issue code. The
 * head code is always null, so code that groups issues by head code must handle null. Title,
 * description, link, image and mature flag pass straight through to the model.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper;

import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public class OtherIssueWrapper implements IssueData {
    private DetailOtherIssueInfo info;

    public OtherIssueWrapper(DetailOtherIssueInfo info) {
        this.info = info;
    }

    @Override
    public String getCode() {
        return info.getBookCode();
    }

    @Override
    public String getHeadCode() {
        return null;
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
