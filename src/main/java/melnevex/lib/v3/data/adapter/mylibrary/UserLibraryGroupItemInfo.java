/*
 * Groups a user's library entries under one name for a two-cover display. The list of
 * UserLibraryInfo is the source of both cover URLs, while the issue count is stored on its own and
 * is not derived from the list size.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import java.util.List;

public class UserLibraryGroupItemInfo {

    private String groupName;
    private String leftCoverUrl;
    private String rightCoverUrl;
    private int issuesCount;
    private List<UserLibraryInfo> userLibraryInfos;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<UserLibraryInfo> getUserLibraryInfos() {
        return userLibraryInfos;
    }

    public void setUserLibraryInfos(List<UserLibraryInfo> userLibraryInfos) {
        this.userLibraryInfos = userLibraryInfos;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }

    public String getLeftCoverUrl() {
        // Recomputes from the list on each call and overwrites any value set through
        // setLeftCoverUrl; the list must be set first. For an empty list the result is "".
        if (userLibraryInfos.size() > 0){
            leftCoverUrl = userLibraryInfos.get(0).getCoverUrl();
        } else {
            leftCoverUrl = "";
        }
        return leftCoverUrl;
    }

    public void setLeftCoverUrl(String leftCoverUrl) {
        this.leftCoverUrl = leftCoverUrl;
    }

    public String getRightCoverUrl() {
        // Uses the second entry, so a group with one entry gets "" on the right while its left
        // cover is the first entry's URL.
        if (userLibraryInfos.size() > 1){
            rightCoverUrl = userLibraryInfos.get(1).getCoverUrl();
        } else {
            rightCoverUrl = "";
        }
        return rightCoverUrl;
    }

    public void setRightCoverUrl(String rightCoverUrl) {
        this.rightCoverUrl = rightCoverUrl;
    }
}
