package melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper;

/**
 * One issue in a detail page's other-issues row, whatever list it came from. The row shows the
 * cover from the image URL, and a tap opens the issue by its code.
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
        return getImageUrl();
    }

    default String getIssueCode() {
        return getCode();
    }
}
