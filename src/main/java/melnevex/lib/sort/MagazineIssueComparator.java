/*
 * Orders MagazineIssueInfo entries in one of four modes chosen by setSortMode: issue date newest
 * first (the starting mode), lower-cased magazine name, ascending sort index, or author. Name and
 * author modes group strings by the class of the first character before comparing text. Any other
 * mode value makes every pair compare equal.
 */
package melnevex.lib.sort;

import java.util.Comparator;
import java.util.Date;

import melnevex.lib.data.MagazineIssueInfo;

public class MagazineIssueComparator implements Comparator {

  private static final int KEY_A = 1;
  private static final int KEY_B = 2;
  private static final int KEY_C = 0;
  public static final int SORT_BY_NAME = 0;
  public static final int SORT_BY_DATE = 1;
  public static final int SORT_BY_INDEX = 2;
  public static final int SORT_BY_AUTHOR = 3;

  private int sortMode = SORT_BY_DATE;

  @Override
  public int compare(Object o1, Object o2) {
    return compareIssues((MagazineIssueInfo) o1, (MagazineIssueInfo) o2);
  }

  public MagazineIssueComparator() {

  }

  public int compareIssues(MagazineIssueInfo issue1, MagazineIssueInfo issue2) {
    if (sortMode == SORT_BY_DATE) {
      return compareByDate(issue1, issue2);
    } else if (sortMode == SORT_BY_NAME) {
      return compareByName(issue1, issue2);
    } else if (sortMode == SORT_BY_INDEX) {
      return compareBySortIndex(issue1, issue2);
    } else if (sortMode == SORT_BY_AUTHOR) {
      return compareByAuthor(issue1, issue2);
    }
    return 0;
  }

  public void setSortMode(int sortMode) {
    this.sortMode = sortMode;
  }

  private int compareBySortIndex(MagazineIssueInfo issue1, MagazineIssueInfo issue2) {
    int index1 = issue1.getSortIndex();
    int index2 = issue2.getSortIndex();
    int result = 0;
    // Explicit comparisons avoid the overflow that index1 - index2 could give for large indexes of
    // opposite sign.
    if (index1 < index2) {
      result = -1;
    } else if (index1 > index2) {
      result = 1;
    }

    return result;
  }

  /**
   * A lower class sorts first: a name starting with a digit (class 0) precedes one in
   * 0x0E01–0x0E5B (class 1), which precedes one starting with a letter (class 2). Names must be
   * non-empty for charAt(0).
   */
  private int compareByName(MagazineIssueInfo issue1, MagazineIssueInfo issue2) {
    String name1 = issue1.getMagazineName().toLowerCase();
    String name2 = issue2.getMagazineName().toLowerCase();
    int result = 0;
    char ch1 = name1.charAt(0);
    char ch2 = name2.charAt(0);
    int c1 = classifyChar(ch1);
    int c2 = classifyChar(ch2);
    if (c1 == c2) {
      result = name1.compareTo(name2);
    } else {
      result = (c1 < c2) ? -1 : 1;
    }
    return result;
  }

  /**
   * Authors are compared without case folding, so within the letter class "Zed" sorts before
   * "adam"; both authors must be non-null for length().
   */
  private int compareByAuthor(MagazineIssueInfo issue1, MagazineIssueInfo issue2) {
    String name1 = issue1.getAuthor();
    String name2 = issue2.getAuthor();
    int result = 0;
    // An empty author always sorts first; two empty authors compare equal.
    if (name1.length() == 0) {
      return name2.length() == 0 ? 0 : -1;
    }
    if (name2.length() == 0) {
      return 1;
    }
    char ch1 = name1.charAt(0);
    char ch2 = name2.charAt(0);
    int c1 = classifyChar(ch1);
    int c2 = classifyChar(ch2);
    if (c1 == c2) {
      result = name1.compareTo(name2);
    } else {
      result = (c1 < c2) ? -1 : 1;
    }
    return result;
  }

  private int compareByDate(MagazineIssueInfo issue1, MagazineIssueInfo issue2) {
    Date d1 = issue1.getIssueDate();
    Date d2 = issue2.getIssueDate();
    int result = 0;

    // A missing date sorts after all dated issues; two missing dates compare equal.
    if (d1 == null || d2 == null) {
      if (d1 == d2) {
        return 0;
      }
      return (d1 == null) ? 1 : -1;
    } else {
      // Reversed arguments make the later date sort first.
      result = d2.compareTo(d1);
    }
    return result;
  }

  /**
   * Shared by the name and author modes; the KEY_ values set the order, with other characters at 0
   * and letters last at 2.
   */
  private final int classifyChar(char ch) {
    if (0x0E01 <= ch && ch <= 0x0E5B) {
      return KEY_A;
    } else if ((0x0041 <= ch && ch <= 0x005A) || 0x0061 <= ch && ch <= 0x007A) {
      return KEY_B;
    }
    return KEY_C;
  }

}
