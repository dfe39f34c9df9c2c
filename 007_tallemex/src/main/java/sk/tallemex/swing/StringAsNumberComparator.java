package sk.tallemex.swing;

import java.util.Comparator;

public class StringAsNumberComparator implements Comparator {

  /**
   * Numeric strings compare by value, so "9" sorts before "10". Non-numeric strings compare
   * as text and sort after numeric ones.
   */
  public int compare(Object a, Object b) {

    Integer i1, i2;
    try {
      i1 = Integer.parseInt((String) a);
    } catch (Exception e) {
      try {
        Integer.parseInt((String) b);
        return 1;
      } catch (Exception e2) {
        return a.toString().compareTo(b.toString());
      }
    }
    try {
      i2 = Integer.parseInt((String) b);
    } catch (Exception e) {
      return -1;
    }

    return i1.compareTo(i2);
  }
}
