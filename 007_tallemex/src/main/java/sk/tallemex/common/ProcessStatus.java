/*
 * Holds the progress of a multi-step process: the description and number of the current task out
 * of maxTasks. Values are only stored and returned, and nothing checks that the task number stays
 * within maxTasks.
 */
package sk.tallemex.common;

public class ProcessStatus {
	private String currentTask="";
	private int currentTaskNumber = 0;
	private int maxTasks = 0;
	
	public ProcessStatus(int maxTasks) {
		this.maxTasks = maxTasks;
	}
	
	public String getCurrentTask() {
		return currentTask;
	}
	public void setCurrentTask(String currentTask) {
		this.currentTask = currentTask;
	}
	public int getCurrentTaskNumber() {
		return currentTaskNumber;
	}
	public void setCurrentTaskNumber(int currentTaskNumber) {
		this.currentTaskNumber = currentTaskNumber;
	}
	public int getMaxTasks() {
		return maxTasks;
	}
	public void setMaxTasks(int maxTasks) {
		this.maxTasks = maxTasks;
	}
	/**
	 * Updates the number and the description in one call, for example (2, "Import") once step 1 of
	 * 5 is done.
	 */
	public void setCurrentTask(int currentTaskNumber, String currentTask) {
		this.currentTaskNumber = currentTaskNumber;
		this.currentTask = currentTask;
	}
}
