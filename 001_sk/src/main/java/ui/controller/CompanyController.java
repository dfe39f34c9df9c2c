/*
 * Edits one Company record in a dialog. showLikeDialog copies the company's fields into the panel.
 * The OK button copies them back, validates, saves and keeps the saved instance, while cancel
 * falls back to the instance given at construction. When the typed ICO belongs to an existing
 * company, icoUpdated can switch to that company. synchronize pushes the current company through
 * the ERP synchronizer and refreshes the panel.
 */
package ui.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import view.CompanyDialog;
import view.CompanyPanel;

public class CompanyController {
	static Logger logger = Logger.getLogger(CompanyController.class.toString());
	
	private MainController mainController;
	private Company company;
	/**
	 * The reference held at construction, which cancelButtonInvoked restores.
	 */
	private Company oldCompany;
	private List<Currency> currencies;

	public CompanyController(MainController mainController, Company company) {
		this.mainController = mainController;
		this.company = company;
		this.oldCompany = company;
		
		// Without a POS the currency list is empty. On an SQL error the error is logged and
		// currencies stays null.
		try {
			if (ERPSingleton.getPos() != null) {
				currencies = sk.tallemex.pos.data.db.controller.Currency.getCurrencies(ERPSingleton.getPos().getPosNumber());
			} else {
				currencies = new ArrayList<Currency>();
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}

	public void showLikeDialog(JFrame owner) {
		CompanyDialog f = new CompanyDialog(this, owner);
		fillForm(f.getCompanyPanel());
		WindowUtils.centerWindow(f);
		f.setVisible(true);
	}

	public void okButtonInvoked(CompanyDialog dialog) {
		CompanyPanel p = dialog.getCompanyPanel();
		readForm(p);
		
		try {
			// If validate or save throws, the message is shown and the dialog stays open. The
			// company keeps the form values that were read in, so the user can correct them. save
			// returns the instance that is kept from then on.
			this.company.validate();
			this.company = this.company.save();
			
			dialog.dispose();
		} catch (Exception e) {
			MsgUtils.error(e.getMessage());
		}
	}

	/**
	 * Overwrites all fourteen fields of the current company with the panel text, including empty
	 * strings.
	 */
	private void readForm(CompanyPanel panel) {
		company.setIco (panel.getIco().getText());
		company.setDic (panel.getDic().getText());
		company.setIcdph (panel.getIcdph().getText());
		company.setName (panel.getCompanyName().getText());
		company.setAddress1(panel.getAddress1().getText());
		company.setAddress2(panel.getAddress2().getText());
		company.setCity (panel.getCity().getText());
		company.setPostalCode (panel.getPostalCode().getText());
		company.setCountry (panel.getCountry().getText());
		company.setAccountNumber (panel.getAccountNumber().getText());
		company.setBankName (panel.getBankName().getText());
		company.setIban (panel.getIban().getText());
		company.setTelephone (panel.getTelephone().getText());
		company.setFax (panel.getFax().getText());
	}

	private void fillForm(CompanyPanel panel) {
		panel.getIco().setText (company.getIco());
		panel.getDic().setText (company.getDic());
		panel.getIcdph().setText (company.getIcdph());
		panel.getCompanyName().setText (company.getName());
		panel.getAddress1().setText (company.getAddress1());
		panel.getAddress2().setText (company.getAddress2());
		panel.getCity().setText (company.getCity());
		panel.getPostalCode().setText (company.getPostalCode());
		panel.getCountry().setText (company.getCountry());
		panel.getAccountNumber().setText (company.getAccountNumber());
		panel.getBankName().setText (company.getBankName());
		panel.getIban().setText (company.getIban());
		panel.getTelephone().setText (company.getTelephone());
		panel.getFax().setText (company.getFax());
	}

	public void cancelButtonInvoked(CompanyDialog dialog) {
		company = oldCompany;
		dialog.dispose();
	}

	/**
	 * Runs only when the typed ICO differs from the current one. If a company with that ICO
	 * already exists and the user confirms, it becomes the current company and the panel is
	 * refilled. If no company has that ICO, the ICO is just set on the current company. In every
	 * case, the opened company is closed unless it became the current one.
	 */
	public void icoUpdated(String ico, CompanyPanel panel) {
		if (!company.getIco().equals(ico)) {
			Company nCompany = Company.open(ico);
			
			if (!nCompany.isNew()) {
				// showConfirmDialog offers Yes, No and Cancel. OK_OPTION has the same value as
				// YES_OPTION, so Yes accepts.
				if (JOptionPane.showConfirmDialog(panel, "Firma s IČOm '" + ico + "' už existuje. \n Chcete ju otvoriť?") == JOptionPane.OK_OPTION) {
					company = nCompany;
					fillForm(panel);
				}				
			} else {
				company.setIco(ico);
			}
			
			if (nCompany != company) {
				nCompany.close();
			}
			nCompany = null;
		}
	}

	public Company getCompany() {
		return company;
	}

	/**
	 * Works on the current company. A null panel skips the refill, and any failure is shown as an
	 * error message instead of being thrown.
	 */
	public void synchronize(String ico, CompanyPanel panel) {
		try {
			ERPSingleton.getSynchronizer().synchronizeCompany(ERPSingleton.getPos(), this.getCompany());
			
			if (panel != null) {
				fillForm(panel);
			}
		} catch (Exception exc) {
			MsgUtils.error(exc.getMessage());
		}
	}
}
