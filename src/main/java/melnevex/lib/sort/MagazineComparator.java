/*
 * Orders MagazineInfo entries by ascending sort index, which is the starting mode, or, for any
 * other mode value, by name grouped by the class of its first character.
 */
package melnevex.lib.sort;

import java.util.Comparator;

import melnevex.lib.data.MagazineInfo;

public class MagazineComparator implements Comparator {

  private static final int KEY_A = 0;
  private static final int KEY_B = 1;
  private static final int KEY_C = 2;
  public static int SORT_BY_NAME = 1;
  public static int SORT_BY_INDEX = 0;

  private int sortMode = SORT_BY_INDEX;

  @Override
  public int compare(Object o1, Object o2) {
    return compareMagazines((MagazineInfo) o1, (MagazineInfo) o2);
  }

  public MagazineComparator() {

  }

  public int compareMagazines(MagazineInfo issue1, MagazineInfo issue2) {
    if (sortMode == SORT_BY_INDEX) {
      return compareBySortIndex(issue1, issue2);
    }
    return compareByName(issue1, issue2);
  }

  private int compareByName(MagazineInfo issue1, MagazineInfo issue2) {
    String name1 = issue1.getMagazineName();
    String name2 = issue2.getMagazineName();
    int result = 0;
    // Names are not case-folded. A lower class sorts first, so names starting in 0x0E01–0x0E5B
    // (class 0) precede letters (class 1), then others (class 2); within a class String.compareTo
    // puts "Zoo" before "apple".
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

  private int compareBySortIndex(MagazineInfo issue1, MagazineInfo issue2) {
    int index1 = issue1.getSortIndex();
    int index2 = issue2.getSortIndex();
    int result = 0;
    // Explicit comparisons rather than subtraction keep the result correct for indexes far apart,
    // where index1 - index2 could overflow.
    if (index1 < index2) {
      result = -1;
    } else if (index1 > index2) {
      result = 1;
    }

    return result;
  }

  public void setSortMode(int sortIndex) {
    sortMode = sortIndex;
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
