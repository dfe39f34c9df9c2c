/*
 * Edits one user and the roles granted to that user through the shared entity detail dialog, which
 * reads and writes through the EntityDetailModel methods here. runDialog stores the user, the
 * user's role list and the full role list, then shows the dialog. The master field is the user's
 * name, page 0 holds five user fields in one column, and page 1 lays every role out as a checkbox
 * over three columns. Every edit goes straight onto the passed objects, and nothing here restores
 * them when the dialog is not submitted.
 */
package ui.controller;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.ui.Controller;

import ui.model.EntityDetailModel;

import view.shopper.EntityDetailDialog;

public class POSUserDetailController extends Controller implements EntityDetailModel{

	static Logger logger = Logger.getLogger(POSUserDetailController.class.toString());

	private Users user;
	/**
	 * This is the caller's list itself, not a copy, so ticking and unticking roles on page 1 adds
	 * to and removes from it in place.
	 */
	private List<UserRole> userRoles;
	/**
	 * Source of the role checkboxes; its order fixes which role sits in which column and row.
	 */
	private List<UserRole> allRoles;

	public POSUserDetailController(JFrame frame) {
		dialog = new EntityDetailDialog(frame , this, this);
	}

	public POSUserDetailController(JDialog dialog){
		this.dialog = new EntityDetailDialog(dialog, this, this);
	}

	public boolean runDialog(Users user, List<UserRole> userRoles,List<UserRole> roles) {
		this.user = user;
		this.userRoles = userRoles;
		this.allRoles = roles;
		// Resets the inherited flag to cancelled before each showing and always opens on page 0.
		canceled = true;
		getDialog().setPage(0);
		getDialog().setVisible(true);
		if(isSubmitted()) return true;
		else return false;
	}

	/** 
	 * Metoda getDialog
	 * Metoda vracia instanciu dialogového okna daneho kontroleru
	 * @return instancia dialogu kontroleru
	 */
	private EntityDetailDialog getDialog() {
		return (EntityDetailDialog) dialog;
	}

	@Override
	public void submitInvoke() {
		super.submitInvoke();
	}

	public String getMasterTitleAt(int index) {
		switch(index){
		case 0:return Localization.getString("dialog.user_detail.name");
		}
		return null;
	}

	public Object getMasterElementAt(int index) {
		switch(index){
		case 0: return user.getName();
		}
		return null;
	}

	public int getMasterSize() {
		return 1;
	}

	public void setMasterValueAt(Object value,int index) {
		switch(index){
		case 0: user.setName((String) value);break;
		}
	}

	public int getPagesCount() {
		return 2;
	}

	/**
	 * Page 0 ignores the column and labels the five user fields; page 1 names the role at the
	 * column's offset.
	 */
	public String getTitleAt(int page,int row, int column) {
		switch(page){
		case 0:
			switch(row){
			case 0:return Localization.getString("dialog.active_user");
			case 1:return Localization.getString("dialog.user_detail.user_code");
			case 2:return Localization.getString("dialog.user_detail.name_for_paragon");
			case 3:return Localization.getString("dialog.user_detail.login_code");
			case 4:return Localization.getString("dialog.user_detail.rfid_login_code");
			}
			break;
		case 1:
			switch(column){
			case 0:return allRoles.get(row).getName();
			// A cell maps to the role at row plus the sizes of the earlier columns; with 8 roles,
			// column 2 row 1 is index 1 + 3 + 3 = 7.
			case 1:return allRoles.get(row+getSize(page, 0)).getName();
			case 2:return allRoles.get(row+getSize(page, 0)+getSize(page, 1)).getName();
			}
			break;
		}
		return null;
	}

	public Object getElementAt(int page, int row, int column) {
		switch(page){
		case 0:
			switch(row){
			case 0:return user.isActive();
			case 1:return user.getUserCode();
			case 2:return user.getNameForParagon();
			case 3:return user.getLoginCode();
			case 4:return user.getRfidLoginCode();
			}
			break;
		case 1:
			switch(column){
			// A role shows as ticked when the user's list contains it.
			case 0:return userRoles.contains(allRoles.get(row))?true:false;
			case 1:return userRoles.contains(allRoles.get(row+getSize(page, 0)))?true:false;
			case 2:return userRoles.contains(allRoles.get(row+getSize(page, 0)+getSize(page, 1)))?true:false;
			}
			break;
		}
		return null;
	}

	/**
	 * Returns 5 for page 0 and 3 for page 1 or any other page.
	 */
	public int getSize(int page) {
		switch(page){
		case 0:return 5;
		case 1:return 3;
		}
		return 3;
	}

	public void setValueAt(int page, Object value, int row, int column) {
		switch(page){
		case 0:
			switch(row){
			case 0: user.setActive( (Boolean) value);break;
			case 1: user.setUserCode((String) value);break;
			case 2: user.setNameForParagon((String) value);break;
			case 3: user.setLoginCode((String) value);break;
			case 4: user.setRfidLoginCode((String) value);break;
			}
			break;
		case 1:
			boolean checked = (Boolean) value;
			// Ticking adds the role only when it is absent and unticking removes it only when
			// present, so this method never adds a duplicate to the list.
			if(checked){
				switch(column){
				case 0: if(!userRoles.contains(allRoles.get(row))) userRoles.add(allRoles.get(row));break;
				case 1: if(!userRoles.contains(allRoles.get(row+getSize(page, 0)))) userRoles.add(allRoles.get(row+getSize(page, 0)));break;
				case 2: if(!userRoles.contains(allRoles.get(row+getSize(page, 0)+getSize(page, 1)))) userRoles.add(allRoles.get(row+getSize(page, 0)+getSize(page, 1)));break;
				}
			}
			else{
				switch(column){
				case 0: if(userRoles.contains(allRoles.get(row))) userRoles.remove(allRoles.get(row));break;
				case 1:if(userRoles.contains(allRoles.get(row+getSize(page, 0)))) userRoles.remove(allRoles.get(row+getSize(page, 0)));break;
				case 2:if(userRoles.contains(allRoles.get(row+getSize(page, 0)+getSize(page, 1)))) userRoles.remove(allRoles.get(row+getSize(page, 0)+getSize(page, 1)));break;
				}
			}
			break;
		}
	}

	/**
	 * Page 0 is a single column of fields and page 1 has three role columns; any other page has
	 * none.
	 */
	public int getCols(int page) {
		switch(page){
		case 0: return 1;
		case 1: return 3;
		}
		return 0;
	}
	public int getSize(int page, int col) {
		switch(page){
		case 0:return 5;
		case 1:
			// Each of the first two columns gets (n + 3) / 3 rows, as far as the roles reach, and
			// the third takes the rest; with 8 roles that is 3, 3 and 2, so column 1 row 0 shows
			// role 3; with 1 role it is 1, 0 and 0.
			int size = (allRoles.size() + 3) / 3;		
			switch(col){
			case 0:return Math.min(size, allRoles.size());
			case 1:return Math.max(0, Math.min(size, allRoles.size() - size));
			case 2:return Math.max(0, allRoles.size() - 2*size);
			}
			break;
		}
		return 0;
	}

}
