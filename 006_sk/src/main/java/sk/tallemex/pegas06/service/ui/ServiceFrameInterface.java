/*
 * Declares the single operation of a service frame: recomputing which controls are enabled.
 */
package sk.tallemex.pegas06.service.ui;

public interface ServiceFrameInterface {

	public void enableFields();
	
}
