package sk.tallemex.swing;

import java.util.Comparator;

public class StringAsNumberComparator implements Comparator {

  /**
   * Numeric strings compare by value, so "9" sorts before "10". A non-numeric first argument
   * compares as text.
   */
  public int compare(Object a, Object b) {

    Integer i1, i2;
    try {
      i1 = Integer.parseInt((String) a);
    } catch (Exception e) {
      return a.toString().compareTo(b.toString());
    }
    try {
      i2 = Integer.parseInt((String) b);
    } catch (Exception e) {
      return -1;
    }

    return i1.compareTo(i2);
  }
}
