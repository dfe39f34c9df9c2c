package sk.tallemex.pegas06.service;

/**
 * Task run while a progress bar is shown
 */
public interface ProgressBarTask {
    /**
     * starts the task, progress is reported to the listener
     * @param progressBarTaskListener
     */
    public void startTask(ProgressBarTaskListener progressBarTaskListener);
}
