/*
 * Work that ProgressBar runs on a background thread, reporting through the listener.
 */
package sk.tallemex.fm;

public interface ProgressBarTask {

  public void startTask(ProgressBarTaskListener listener);

}
