/*
 * Lets the user edit the camera settings in a dialog and, on submit, stores the edited camera in
 * the global config. runDialog gives the dialog the configured camera when it is a CameraCWatch
 * and a new CameraCWatch otherwise. submitInvoke then writes the dialog's camera back before the
 * base submit handling.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.CameraCWatch;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class CameraSetup extends Controller
{
	static Logger logger = Logger.getLogger(CameraSetup.class.toString());
	
	/**
	 * Constructs CameraSetup object.
	 * 
	 * @param parent a parent frame
	 */
	public CameraSetup(JFrame parent)
	{
		super();
		this.dialog = new sk.tallemex.pos.setup.view.CameraSetup(parent, true, this);
	}
	
	/**
	 * @see sk.tallemex.ui.Controller#runDialog()
	 */
	public boolean runDialog()
	{
		canceled = true;
		CameraCWatch camera;
		// A null camera or one of another type fails instanceof, so the dialog always gets a
		// CameraCWatch; the config itself changes only in submitInvoke.
		if (ERPSingleton.getConfig().getCamera() instanceof CameraCWatch)
			camera = (CameraCWatch)ERPSingleton.getConfig().getCamera();
		else
			camera = new CameraCWatch();
		
		getDialog().setSetup(camera);
		// The submitted check below relies on setVisible returning only after the dialog has been
		// closed.
		dialog.setVisible(true);
		if (getDialog().isSubmitted())
			submitInvoke();
		else
			cancelInvoke();
		return isSubmitted();
	}
	
	/**
	 * @see sk.tallemex.ui.Controller#submitInvoke()
	 */
	public void submitInvoke()
	{
		ERPSingleton.getConfig().setCamera(getDialog().getCamera());
		super.submitInvoke();
	}
	
	/**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public sk.tallemex.pos.setup.view.CameraSetup getDialog()
	{
		return (sk.tallemex.pos.setup.view.CameraSetup)dialog;
	}
}
