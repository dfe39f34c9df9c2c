package sk.tallemex.pegas06.service.ui;

import java.awt.Component;

import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;

/**
 * Interface to UI for Pegas FM service window.
 * 
 */
public interface ServiceWindow {

	/**
	 * Set new port.
	 */
	public void setPort(String port);
	
	/**
	 * Enables/Disables UI components.
	 */
	public void enableFields();

	/**
	 * Reset data in all UI components.
	 */
	public void refreshData();

	/**
	 * Does all actions for firmware installation.
	 */
	public void installFm(ServiceBean bean, ProgressBarTaskListener monitor);

	/**
	 * Reloads all status in UI.
	 */
	public void refreshStatus(ServiceBean serviceBean);

	
	/**
	 * Sets the visibility of the window.
	 *
	 */
	public void setVisible(boolean visible);
	
	/**
	 * Returns the component of the window.
	 *
	 */
	public Component getComponent();
	
}
