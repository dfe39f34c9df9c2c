package ui.controller;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.Action;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import view.shopper.SetNumberDialog;

/**
 *	Class for manage setting some number 
 */
public class POSSetNumberController extends Controller {

	static Logger logger = Logger.getLogger(POSSetNumberController.class.toString());

	// parent component
	private Component parentComponent;
	// value
	private Number value;
	// max and min 
	private Number min;
	private Number max;
	
	//********************************************************************************
	//
	// konstruktor for dialog
	// @param parent - parent dialog
	// 
	//********************************************************************************
	public POSSetNumberController(Dialog parent) {
		// No default button action.
		this(parent, null);
	}
	
	//********************************************************************************
	//
	// konstruktor
	// @param parent - parent dialog
	// @param action - default button action
	// 
	//********************************************************************************
	public POSSetNumberController(Dialog parent, Action action) {
		parentComponent = parent;
		dialog = new SetNumberDialog(this, parent);
	}
	
	//********************************************************************************
	//
	// konstruktor for frame
	// @param parent - parent frame
	// 
	//********************************************************************************
	public POSSetNumberController(Frame parent) {
		this(parent, null);
	}
	
	//********************************************************************************
	//
	// konstruktor
	// @param parent - parent frame
	// @param action - default button action
	// 
	//********************************************************************************
	public POSSetNumberController(Frame parent, Action action) {
		parentComponent = parent;
		dialog = new SetNumberDialog(this, parent);
	}
	//********************************************************************************
	//
	// run dialog with empty title and zero max, min and value
	// @return true if yes pressed
	// 
	//********************************************************************************
	@Override
	public boolean runDialog() {
		// With min and max both zero, only 0 passes the range check.
		return runDialog("", Number.ZERO, Number.ZERO, Number.ZERO);
	}

	//********************************************************************************
	//
	// run dialog for input max, min and value
	// @param title - text in the form of the dialog
	// @param max - max value
	// @param min - min value
	// @param value - preset value
	// @return true if yes pressed
	// 
	//********************************************************************************
	public boolean runDialog(String title, Number value, Number min, Number max) {
		// The preset is accepted without a range check, so submitting without typing returns it
		// unchanged. Typed text goes through setValue(String), which checks.
		setValue(value);
		this.min = min;
		this.max = max;
		// Each run starts as canceled, so closing without submit returns false.
		canceled = true;
		getDialog().setTitle(title);
		getDialog().setError(false);
		getDialog().setCode(value.toString());	
		getDialog().setOverwrite(true);
		// sized to the title and value of this run, and only here: packed a second time before it
		// is first shown, as by the dialog's constructor, X11 may keep the window at its first size
		getDialog().pack();
		WindowUtils.centerWindow(getDialog());
		getDialog().setVisible(true);

		// true if yes pressed
		if (this.isSubmitted())
			return true;
		
		return false;
	}


	//********************************************************************************
	//
	// get dialog 
	// 
	//********************************************************************************
	private SetNumberDialog getDialog() {
		return (SetNumberDialog) dialog;
	}


	//********************************************************************************
	//
	// set value
	// @param text
	// 
	//********************************************************************************
	public void setValue(String text) {
		try {
			value = new Number(text);
			// Both bounds are inclusive. With min 1 and max 10, 10 passes and 10.01 fails.
			if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
				// out of max and min
				value = null;
				getDialog().setError(true);
			}
			else					
				getDialog().setError(false);
		}
		catch (NumberFormatException e) {
			value = null;
			getDialog().setError(true);
		}
	}

	//********************************************************************************
	//
	// set value
	// @param value
	// 
	//********************************************************************************
	public void setValue(Number value) {
		this.value = value;
	}

	//********************************************************************************
	//
	// get value
	// @return value
	// 
	//********************************************************************************
	public Number getValue() {
		return value;
	}

	
	//********************************************************************************
	//
	// check is value correct
	// 
	//********************************************************************************
	@Override
	public void submitInvoke() {
		// Submission stays blocked until valid text is entered.
		if (value == null) {
			MsgUtils.error(Localization.getString("errorMessage.amount_bad_format"), getDialog());			
			return;
		}
		super.submitInvoke();
	}
}
