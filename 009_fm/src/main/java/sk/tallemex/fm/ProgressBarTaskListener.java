/*
 * Callbacks a ProgressBarTask uses to update text and values and to finish.
 */
package sk.tallemex.fm;

public interface ProgressBarTaskListener {

  public void progressChanged(String txt, int minVal, int maxVal, int val);
  public void progressChanged(String txt);
  public void progressEnded();
}
