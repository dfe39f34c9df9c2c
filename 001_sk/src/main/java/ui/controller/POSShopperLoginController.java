package ui.controller;

import general.ERPSingleton;

import helper.UserAccount;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.utils.MsgUtils;

import view.shopper.LoginDialog;

/**
 * Kontroler pre shoppera, pre prihlasenie pouzivatelov (predavaca/pokladnicky) do systemu
 */
public class POSShopperLoginController extends POSLoginController {

	static Logger logger = Logger.getLogger(POSShopperLoginController.class.toString());

	private UserAccount userAccount;

	//********************************************************************************
	//
	// konstruktor
	// 
	//********************************************************************************
	public POSShopperLoginController() {
		// The private-login setting from the shopper config is fixed when the dialog is built.
		dialog = new LoginDialog(this, ERPSingleton.getConfig().getShopperSetup().isPrivateLogin());
	}

	//********************************************************************************
	//
	// spusti prihlasovanie
	// @param userAccount
	// @param focusOnPassword - focus bude nastavor na heslo
	// 
	//********************************************************************************
	public boolean runLoginDialog(UserAccount userAccount, boolean focusOnPassword) {
		// The caller's account object is logged in in place, so the caller sees the result through
		// it.
		this.userAccount = userAccount;
		canceled = true;

		getDialog().setCode("");
		// The dialog starts with the current Caps Lock state.
		getDialog().setInitialState(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK), false);

		// refresh display
		if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
			synchronized (ERPSingleton.getPosDisplay()) {
				ERPSingleton.getPosDisplay().clearDisplay("");
				ERPSingleton.getPosDisplay().printDisplay("", Localization.getString("pos.display.login"));
			}
		}

		getDialog().setVisible(true);

		// vrati true pokial sa nestlacilo cancel
		if (this.isSubmitted())
			return true;

		return false;
	}


	//********************************************************************************
	//
	// get dialog 
	// 
	//********************************************************************************
	private LoginDialog getDialog() {
		return (LoginDialog) dialog;
	}

	//********************************************************************************
	//
	// login with user name and password
	// @param User name
	// @param password
	// 
	//********************************************************************************
	@Override
	public void login(String user, String password) {
		System.out.println("not implemented");
	}

	//********************************************************************************
	//
	// login with code
	// @param code
	// 
	//********************************************************************************
	@Override
	public void login(String loginCode) {
		try {
			// Any exception, including an inactive user, ends in the handler below.
			userAccount.loginByCode(ERPSingleton.getPos(), loginCode);

			// pokial user nie je aktivny, tak mu nedovolime prihlasit sa
			if (!userAccount.isActive())
				throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
			
			// ok accept login
			submitInvoke();
		}
		catch (Exception e) {
			logger.log(Level.INFO, e.getMessage(), e);
			MsgUtils.info(e.getMessage(), dialog);
			// Logs out after any failure, so a user whose code matched but is inactive does not
			// stay logged in.
			userAccount.logout();
		}
	}

	//********************************************************************************
	//
	// login with bar code (from bar code reder)
	// @param code
	// 
	//********************************************************************************
	public void loginFromReader(String code) {
		// Scanned codes follow the same path as typed ones.
		login(code);
	}

	//********************************************************************************
	//
	// login with RFID code (from RFID reder)
	// @param code
	// 
	//********************************************************************************
	public void loginFromRFID(String rfidCode) {
		try {
			// Same checks and failure handling as login by code.
			userAccount.loginByRfid(ERPSingleton.getPos(), rfidCode);

			// pokial user nie je aktivny, tak mu nedovolime prihlasit sa
			if (!userAccount.isActive())
				throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
			
			// ok accept login
			submitInvoke();
		}
		catch (Exception e) {
			logger.log(Level.INFO, e.getMessage(), e);
			MsgUtils.info(e.getMessage(), dialog);
			userAccount.logout();
		}
	}

}
