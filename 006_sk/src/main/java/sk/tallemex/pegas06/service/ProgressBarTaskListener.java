package sk.tallemex.pegas06.service;

/**
 * progressBar listener
 */
public interface ProgressBarTaskListener {
    /**
     * set progress bar min,max,value and text
     * @param txt
     * @param minVal
     * @param maxVal
     * @param val
     */
    public void progressChanged(String txt, int minVal, int maxVal, int val);
    /**
     * set progress bar text
     * @param txt
     */
    public void progressChanged(String txt);
    /**
     * inform that the task ended
     */
    public void progressEnded();
}
