package melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper;

/**
 * One issue in a detail page's other-issues row, whatever list it came from. The cover and issue
 * code that the row also reads are null for a wrapper that does not give them.
 */
public interface IssueData {

    String getCode();

    String getHeadCode();

    String getTitle();

    String getDescription();

    String getLinkUrl();

    String getImageUrl();

    boolean isMatureContent();

    default String getCoverUrl() {
        return null;
    }

    default String getIssueCode() {
        return null;
    }
}
