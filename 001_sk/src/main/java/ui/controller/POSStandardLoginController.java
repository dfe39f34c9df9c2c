package ui.controller;

import general.ERPSingleton;

import helper.UserAccount;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.utils.MsgUtils;

import view.ERPNewPassword;
import view.standard.ERPLogin;

/**
 * Kontroler pre standardnu aplikaciu, pre prihlasenie pouzivatelov (predavaca/pokladnicky) do systemu
 */
public class POSStandardLoginController extends POSLoginController {

	static Logger logger = Logger.getLogger(POSStandardLoginController.class.toString());

	private ERPNewPassword newPasswordDialog;
	private UserAccount userAccount;
	private String lastSelectedReferent = null;

	//********************************************************************************
	//
	// konstruktor
	// 
	//********************************************************************************
	public POSStandardLoginController() {
		dialog = new ERPLogin(this);
	}

	//********************************************************************************
	//
	// spusti prihlasovanie
	// @param userAccount
	// @param focusOnPassword - nepouziva sa, focus je vzdy na hesle
	// 
	//********************************************************************************
	public boolean runLoginDialog(UserAccount userAccount, boolean focusOnPassword) {
		this.userAccount = userAccount;
		canceled = true;
		
		 try {
			// nacitame vsetkich aktivnych userov
			List<Users> referents = sk.tallemex.pos.data.db.controller.Users.GetAllActive(ERPSingleton.getPos().getPosNumber());

			getDialog().setReferents(referents);
			
			// Preselects the user from the last successful login.
			if (lastSelectedReferent != null)
				getDialog().setActualReferent(lastSelectedReferent);
			
			getDialog().setPassword("");
			getDialog().setFocus(ERPLogin.USER_NAME, true);
			getDialog().setVisible(true);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			// If the users cannot be loaded, the run is canceled.
			cancelInvoke();
		}

		// vrati true pokial sa nestlacilo cancel
		if (this.isSubmitted()) {
			// Remembered only on a successful login.
			lastSelectedReferent = getDialog().getActualReferent();
			return true;
		}

		return false;
	}


	//********************************************************************************
	//
	// button new password - kontrola ci je to iste v oboch polickach
	// 
	//********************************************************************************
	public void newPasswordOkInvoke () {
		try {
			String newPassword = newPasswordDialog.getField(ERPNewPassword.PASSWORD);

			// Empty passwords and mismatched confirmations are rejected.
			if (!newPassword.equals(newPasswordDialog.getField(ERPNewPassword.CONFIRM_PASSWORD)) || newPassword.length() <= 0)
				throw new Exception(Localization.getString("errorMessage.login.password_and_confirm_not_same") );

			// ak je ok, tak nastavime aj toto a pokusame sa prihlasit
			userAccount.setNewPassword(getDialog().getPassword(), newPassword);

			newPasswordDialog.dispose();
		}
		catch (Exception e) {
			MsgUtils.warning(e.getMessage(), dialog);
			// The password dialog stays open with focus on the first field for another try.
			newPasswordDialog.setFocus(ERPNewPassword.PASSWORD);
		}
	}

	//********************************************************************************
	//
	// button new password - sa zrusi
	// 
	//********************************************************************************
	public void newPasswordCancelInvoke () {
		newPasswordDialog.dispose();
	}

	//********************************************************************************
	//
	// get dialog 
	// 
	//********************************************************************************
	private ERPLogin getDialog() {
		return (ERPLogin) dialog;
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
		try {
			userAccount.login(ERPSingleton.getPos().getPosNumber(), user, password);

			// pokial user nie je aktivny, tak mu nedovolime prihlasit sa
			if (!userAccount.isActive())
				throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
			
			// pokial treba zmenit heslo, nastavi sa flag, pokial mu nedovolime
			// v standarde dialogom
			if (userAccount.isNeedToChangePassword()) {
				newPasswordDialog = new ERPNewPassword(this, getDialog());
				newPasswordDialog.setVisible(true);
				
				// pozneme znova overit ci sa zmenilo heslo
				if (userAccount.isNeedToChangePassword())
					throw new Exception(Localization.getString("errorMessage.login.need_to_change_password"));
			}

			// ak je ok, tak akceptujme prihlasenie
			submitInvoke();
		}
		catch (Exception e) {
			logger.log(Level.INFO, e.getMessage());
			MsgUtils.info(e.getMessage(), dialog);
			// Logs out after any failure, so an inactive user or one who still needs a new
			// password does not stay logged in.
			userAccount.logout();
		}
	}

	//********************************************************************************
	//
	// login with code
	// @param password
	// 
	//********************************************************************************
	@Override
	public void login(String password) {
		System.out.println("not implemented");
	}

}
