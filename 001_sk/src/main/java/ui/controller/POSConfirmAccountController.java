package ui.controller;

import general.ERPSingleton;

import helper.UserAccount;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

import view.standard.POSConfirmAccount;

/**
 * Asks for the password of a given user and records whether it was correct.
 */
public class POSConfirmAccountController extends Controller{
	static Logger logger = Logger.getLogger(POSConfirmAccountController.class.toString());
	/**
	 * Parent frame for showing warning messages 
	 */
	private JFrame parentFrame;

	private String userCode;
	private boolean confirmed = false;

	/**
	 * Create the dialog for this controller
	 * 
	 * @param frame Parent frame for showing warning messages 
	 */
	public POSConfirmAccountController(JFrame frame){
		super();
		this.parentFrame = frame;
		this.dialog = new POSConfirmAccount(this, frame);
	}

	/**
	 * Initialize dialog for new showing, set warning message and call superclass view method
	 * 
	 * @param userAccount account whose password is to be confirmed
	 * @param message warning message
	 * @return True - dialog is submitted<br>
	 * 		   False - dialog is canceled
	 */
	public boolean runDialog(UserAccount userAccount, String message){
		// userAccount must not be null, and only its user code is kept.
		this.userCode = userAccount.getUserCode();
		confirmed = false;
		canceled = true;
		getDialog().setMessage(message);
		getDialog().initDialog();
		getDialog().setVisible(true);
		if(isSubmitted()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void submitInvoke() {
		UserAccount account = new UserAccount();
		// The password is checked by logging in a new account with the POS number and the stored
		// user code.
		account.login(ERPSingleton.getPos().getPosNumber(), userCode, getDialog().getPassword());
		if(account.isLogged()){
			confirmed = true;
		}else{
			confirmed = false;
		}
		// This submits even when the password is wrong, so runDialog still returns true and
		// callers must check isConfirmed.
		super.submitInvoke();
	}

	/**
	 * Return typected dialog
	 * 
	 * @return typected dialog
	 */
	private POSConfirmAccount getDialog(){
		return (POSConfirmAccount)this.dialog;
	}

	public boolean isConfirmed(){
		return confirmed;
	}
}
