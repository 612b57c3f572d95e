/*
 * Orders GroupMagazineIssueInfo groups by the first entry of each group's list. By date, the
 * newest year and month come first; by name, the upper-cased names are grouped by the class of
 * their first character. The mode starts as SORT_BY_DATE and is changed with setSortMode; any
 * other mode value makes every pair compare equal.
 */
package melnevex.lib.sort;

import java.util.Comparator;

import melnevex.lib.data.GroupMagazineIssueInfo;

public class GroupIssueComparator implements Comparator {

  private static final int KEY_NAME = 0;
  private static final int KEY_DATE = 1;
  private static final int KEY_OTHER = 2;
  public static final int SORT_BY_NAME = 0;
  public static final int SORT_BY_DATE = 1;

  private int sortMode = SORT_BY_DATE;

  @Override
  public int compare(Object o1, Object o2) {
    return compareGroups((GroupMagazineIssueInfo) o1, (GroupMagazineIssueInfo) o2);
  }

  public GroupIssueComparator() {

  }

  public int compareGroups(GroupMagazineIssueInfo issue1, GroupMagazineIssueInfo issue2) {
    if (sortMode == SORT_BY_DATE) {
      return compareByDate(issue1, issue2);
    } else if (sortMode == SORT_BY_NAME) {
      return compareByName(issue1, issue2);
    }
    return 0;
  }

  public void setSortMode(int sortMode) {
    this.sortMode = sortMode;
  }

  /**
   * Needs a non-empty list and a non-empty name, since get(0) and charAt(0) are called without
   * checks. A higher class sorts first: a name starting with a digit (class 2) comes before one
   * starting with A (class 1), and both come before names starting in 0x0E01–0x0E5B (class 0).
   * Within a class, names compare by String.compareTo after upper-casing.
   */
  private int compareByName(GroupMagazineIssueInfo issue1, GroupMagazineIssueInfo issue2) {
    String name1 = issue1.getListInfo().get(0).getMagazineName().toUpperCase();
    String name2 = issue2.getListInfo().get(0).getMagazineName().toUpperCase();
    int result = 0;
    char ch1 = name1.charAt(0);
    char ch2 = name2.charAt(0);
    int c1 = classifyChar(ch1);
    int c2 = classifyChar(ch2);
    if (c1 == c2) {
      result = name1.compareTo(name2);
    } else {
      result = (c1 > c2) ? -1 : 1;
    }
    return result;
  }

  private int compareByDate(GroupMagazineIssueInfo issue1, GroupMagazineIssueInfo issue2) {
    int result = 0;
    int issue1Year = issue1.getListInfo().get(0).getIssueDate().getYear();
    int issue2Year = issue2.getListInfo().get(0).getIssueDate().getYear();
    int issue1Month = issue1.getListInfo().get(0).getIssueDate().getMonth();
    int issue2Month = issue2.getListInfo().get(0).getIssueDate().getMonth();
    // Only year and month are compared, so two issues in the same month compare equal whatever
    // their day.
    if ((issue1Year > issue2Year)
        || ((issue1Year == issue2Year) && (issue1Month > issue2Month))) {
      result = -1;
    } else if ((issue1Year < issue2Year)
        || ((issue1Year == issue2Year) && (issue1Month < issue2Month))) {
      result = 1;
    } else {
      result = 0;
    }
    return result;
  }

  private final int classifyChar(char ch) {
    if (0x0E01 <= ch && ch <= 0x0E5B) {
      return KEY_NAME;
    } else if ((0x0041 <= ch && ch <= 0x005A) || 0x0061 <= ch && ch <= 0x007A) {
      return KEY_DATE;
    }
    return KEY_OTHER;
  }

}
