/*
 * Abstract base for login controllers: subclasses implement login with a user name and password or
 * with a password alone, and have userAccount available.
 */
package ui.controller;

import helper.UserAccount;

import java.util.logging.Logger;

import sk.tallemex.ui.Controller;

public abstract class POSLoginController extends Controller {
	static Logger logger = Logger.getLogger(POSLoginController.class.toString());
	protected UserAccount userAccount;

	abstract public void login(String user, String password);
	abstract public void login(String password);
}
