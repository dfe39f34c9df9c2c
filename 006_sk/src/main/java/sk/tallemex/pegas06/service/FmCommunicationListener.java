/*
 * Counts blocks read and written and, when a progress listener is set, reports the message
 * followed by [written/read] after each step. For example, with message "Reading " after 3 writes
 * and 7 reads it shows "Reading [3/7]".
 */
package sk.tallemex.pegas06.service;

import sk.solnevik.fm.pegas06.LowLevelCommunicationListener;

/**
 * Notifies about communication progress
 */
public class FmCommunicationListener implements LowLevelCommunicationListener {

	private int blockNumberReaded = 0;
    private int blockNumberWrited = 0;
    /**
     * Optional; while it is null the counters still advance, but nothing is reported.
     */
    private ProgressBarTaskListener progressBarTaskListener = null;
    private String message = "";
    
    /**
     * Overwrites both counters without notifying the progress listener; later increments continue
     * from these values.
     */
    @Override
	public void setBlockNumber(int blockNumberReaded, int blockNumberWrited) {
        this.blockNumberReaded = blockNumberReaded;
        this.blockNumberWrited = blockNumberWrited;
    }
    
    public void setProgressBarTaskListener(ProgressBarTaskListener progressBarTaskListener) {
        this.progressBarTaskListener = progressBarTaskListener;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    @Override
	public void nextBlockReaded() {
        blockNumberReaded++;
        if (progressBarTaskListener!=null)
            progressBarTaskListener.progressChanged(message+"["+blockNumberWrited+"/"+blockNumberReaded+"]");
    }
    
    @Override
	public void nextBlockWrited() {
        blockNumberWrited++;
        if (progressBarTaskListener!=null)
            progressBarTaskListener.progressChanged(message+"["+blockNumberWrited+"/"+blockNumberReaded+"]");
    }
}
