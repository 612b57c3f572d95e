/*
 * Orders UserLibraryInfo entries either by purchase date, newest first, or by lower-cased name
 * grouped by the class of its first character. The mode starts as SORT_BY_DATE; SORT_BY_INDEX,
 * SORT_BY_AUTHOR and unknown values make every pair compare equal.
 */
package melnevex.lib.sort;

import java.util.Comparator;
import java.util.Date;

import melnevex.lib.ScreenUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class LibraryItemComparator implements Comparator {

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
    return compareLibraryInfos((UserLibraryInfo) o1, (UserLibraryInfo) o2);
  }

  public LibraryItemComparator() {

  }

  public int compareLibraryInfos(UserLibraryInfo issue1, UserLibraryInfo issue2) {
    if (sortMode == SORT_BY_DATE) {
      return compareByPurchaseDate(issue1, issue2);
    } else if (sortMode == SORT_BY_NAME) {
      return compareByName(issue1, issue2);
    } else if (sortMode == SORT_BY_INDEX) {
      // no ordering for this mode
    } else if (sortMode == SORT_BY_AUTHOR) {
      // no ordering for this mode
    }
    return 0;
  }

  public void setSortMode(int sortMode) {
    this.sortMode = sortMode;
  }

  /**
   * A lower class sorts first: names starting with a digit or other character (class 0) come
   * before those starting in 0x0E01–0x0E5B (class 1), which come before letters a–z (class 2).
   * Both names must be non-empty for charAt(0).
   */
  private int compareByName(UserLibraryInfo issue1, UserLibraryInfo issue2) {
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

  private int compareByPurchaseDate(UserLibraryInfo issue1, UserLibraryInfo issue2) {
    // Both dates are parsed from text in the day/month/year hour:minute:second pattern on every
    // comparison.
    Date d1 = ScreenUtils.parseDate(issue1.getPurchaseDate(), "dd/MM/yyyy HH:mm:ss");
    Date d2 = ScreenUtils.parseDate(issue2.getPurchaseDate(), "dd/MM/yyyy HH:mm:ss");
    int result = 0;

    if (d1 == null || d2 == null) {
      return 0;
    } else {
      // Reversed arguments put the later purchase first; a pair where either parsed date is null
      // compares equal.
      result = d2.compareTo(d1);
    }
    return result;
  }

  private final int classifyChar(char ch) {
    if (0x0E01 <= ch && ch <= 0x0E5B) {
      return KEY_A;
    } else if ((0x0041 <= ch && ch <= 0x005A) || 0x0061 <= ch && ch <= 0x007A) {
      return KEY_B;
    }
    return KEY_C;
  }

}
