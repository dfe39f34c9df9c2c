/*
 * Drives a StartScreen window. showStartScreen sets the customer, copies the current task, task
 * number and task count from the shared ProcessStatus, and shows the window. The caller must call
 * refreshStatus after each status change because the screen is not updated by itself.
 */
package ui.controller;

import javax.swing.JFrame;

import sk.tallemex.common.ProcessStatus;

import view.StartScreen;

public class StartScreenController{

	private MainController mainController;
	private StartScreen frame;
	private ProcessStatus status;
	
	public StartScreenController(MainController mainController, JFrame owner, ProcessStatus status){
		this.frame = new StartScreen(this,owner);
		this.mainController = mainController;
		this.status = status;
	}
	
	public void hideStartScreen() {
		frame.dispose();
	}

	public void showStartScreen(String customer) {
		frame.setCustomer(customer);
		refreshStatus();
		frame.setVisible(true);
	}

	public void refreshStatus() {
		frame.setProgress(status.getCurrentTask(), status.getCurrentTaskNumber(), status.getMaxTasks());
	}

	public void setPosType(String posType) {
		frame.setPosType(posType);
	}

	public void setParams(String params) {
		frame.setParams(params);
	}

	public StartScreen getFrame() {
		return frame;
	}
}
