/*
 * Lays out a titled form of company details with absolute positions: identification and address
 * fields in a left column, and currency, bank and contact fields in a right column. The owning
 * controller fills and reads the fields through the getters and setCurrencies. This panel calls
 * back into it on three events: leaving the registration number field, the actionCR action on that
 * field, and the remote synchronisation button, each passing the current registration number text
 * and the panel itself. The synchronisation button is enabled only when the synchroniser both
 * supports company synchronisation and is connected, checked once while the panel is built.
 */
package view;

import general.ERPSingleton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.swing.TextField;
import sk.tallemex.utils.WindowUtils;

import ui.controller.CompanyController;

/** Panel pre zadavanie údajov o firme.
 */
public class CompanyPanel extends JPanel {


    private static final long serialVersionUID = 1L;

    /** Controller, ktorý tento panel obsluhuje. */
	private CompanyController controller;

    /** Odkaz na tento objekt. Pouziva sa v listeneroch. */
	private CompanyPanel panel = this;

	/** Nazov firmy. */
	private TextField companyName = new TextField(30);

	/** Prvy riadok adresy. */
	private TextField address1 = new TextField(50);

	/** Druhy riadok adresy. */
	private TextField address2 = new TextField(50);

	/** Identifikacne cislo firmy. */
	private TextField ico = new TextField(20);

	/** Mesto sidla firmy. */
	private TextField city = new TextField(50);

	/** Postove smerovacie cislo sidla firmy. */
	private TextField postalCode = new TextField(50);

	/** Stat, v ktorom firma sidli. */
	private TextField country = new TextField(50);

	/** Nazov banky, kde ma firma svoj ucet. */
	private TextField bankName = new TextField(50);

	/** Cislo bankoveho uctu firmy. */
	private TextField accountNumber = new TextField(50);

	/** Medzinarodne cislo bankoveho uctu. */
	private TextField iban = new TextField(50);

	/** Predvolená mena firmy. */
	private JComboBox defaultCurrency = new JComboBox(new DefaultComboBoxModel());

	/** Telefon firmy. */
	private TextField telephone = new TextField(50);

	/** Fax firmy. */
	private TextField fax = new TextField(50);

	/** Danove identifikacne cislo firmy. */
	private TextField dic = new TextField(50);

	/** IC DPH firmy. */
	private TextField icdph = new TextField(50);

	/** Tlacidlo synchronizovat udaje o firme podla ICO. */
	private JButton synchronize = new JButton(new AbstractAction(Localization.getString("dialog.company_setup.remote_synchro"))
	{
		public void actionPerformed(ActionEvent e)
		{
			// Sends the registration number exactly as currently typed, with no checks here,
			// together with this panel, whose fields the controller can reach through the getters.
			controller.synchronize(ico.getText(), panel);
		}
	});

	/** Konstruktor panelu na vstup informácií o firme.
	 *
	 * @param controller
	 * {@link #controller}
	 */
	public CompanyPanel(CompanyController controller) {
		this.controller = controller;
		init();

	}

	/** Inicializácia komponentov. */
	private void init() {
		// Absolute positioning; the panel also places and sizes itself at 10,10 and 500x240, which
		// the null-layout CompanyDialog relies on.
		setLayout(null);
		setBorder(BorderFactory.createTitledBorder(' ' + Localization.getString("dialog.company_setup.panel") + ' '));
		setLocation(10,10);
		setSize(500,240);
		JLabel label;
		// Each label is built with a mnemonic character and the field it belongs to; labels sit at
		// x 20 and their fields start at x 90 on the same row.
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.reg_number") + ": ",
                20,20,70,20,
                JLabel.RIGHT,
                ico,'I');
		add(label);
		ico.setLocation(90,20);
		ico.setSize(100,20);
		// The action is registered under the key actionCR only in the action map; it runs when an
		// input map entry of this TextField points a keystroke at that key.
		ico.getActionMap().put("actionCR",
				new AbstractAction() {
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent e) {
						controller.icoUpdated(ico.getText(),panel);

					}
		});
		// Leaving the field also reports the number, so triggering actionCR and then moving focus
		// away calls icoUpdated twice with the same text; the controller must tolerate repeated
		// calls.
		ico.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				controller.icoUpdated(ico.getText(),panel);
				super.focusLost(e);
			}
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
			}

		});


		add(ico);

		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.tax_reg_number") + ": ",
                20,40,70,20,
                JLabel.RIGHT,
                dic,'D');
		add(label);
		dic.setLocation(90,40);
		dic.setSize(100,20);
		add(dic);

		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.tax_reg_number_1") + ": ",
                20,60,70,20,
                JLabel.RIGHT,
                icdph,'H');
		add(label);
		icdph.setLocation(90,60);
		icdph.setSize(100,20);
		add(icdph);


		// The name and address block starts at y 100, leaving a gap under the three tax
		// identifiers; address2 has no label of its own and continues the address directly below
		// address1.
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.name") + ": ",
                20,100,70,20,
                JLabel.RIGHT,
                companyName,'N');
		add(label);
		companyName.setLocation(90,100);
		companyName.setSize(150,20);
		add(companyName);

		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.address") + ": ",
                20,120,70,20,
                JLabel.RIGHT,
                address1,'A');
		add(label);
		address1.setLocation(90,120);
		address1.setSize(150,20);
		add(address1);
		address2.setLocation(90,140);
		address2.setSize(150,20);
		add(address2);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.city") + ": ",
                20,160,70,20,
                JLabel.RIGHT,
                city,'M');
		add(label);
		city.setLocation(90,160);
		city.setSize(100,20);
		add(city);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.postal_code") + ": ",
                20,180,70,20,
                JLabel.RIGHT,
                postalCode,'P');
		add(label);
		postalCode.setLocation(90,180);
		postalCode.setSize(50,20);
		add(postalCode);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.country") + ": ",
                20,200,70,20,
                JLabel.RIGHT,
                country,'\u0160');
		add(label);
		country.setLocation(90,200);
		country.setSize(100,20);
		add(country);

		// Evaluated once at construction; a later change in connection state neither enables nor
		// disables the button.
		if (ERPSingleton.getSynchronizer().canSynchronizeCompany() && ERPSingleton.getSynchronizer().isConnected()) synchronize.setEnabled(true);
		else synchronize.setEnabled(false);
		synchronize.setLocation(320,20);
		synchronize.setSize(150,20);
		add(synchronize);
		// The right column begins at x 320, with the synchronise button on the first row and the
		// default currency on the third.
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.default_currency") + ": ",
                230,60,90,20,
                JLabel.RIGHT,
                defaultCurrency,'c');
		add(label);
		defaultCurrency.setLocation(320,60);
		defaultCurrency.setSize(150,20);
		// The combo box holds Currency objects, and each is displayed as its code and name joined
		// by a dash.
		defaultCurrency.setRenderer(new DefaultListCellRenderer() {

	        private static final long serialVersionUID = 1L;

	        public Component getListCellRendererComponent(
	                                                JList list, Object value,
	                                                int index, boolean isSelected,
	                                                boolean cellHasFocus) {
	            Currency currency;
	            try {
	                // Any failure, such as a null value when nothing is selected or an item that
	                // is not a Currency, is shown as an empty cell instead of propagating out of
	                // painting.
	                currency = (Currency)value;
	            	String text = new String(currency.getCurrencyCode() + " - " + currency.getCurrencyName());
	            	return super.getListCellRendererComponent(
	            			list, text,
	            			index, isSelected,
	            			cellHasFocus);
				} catch (Exception e) {
	            	return super.getListCellRendererComponent(
	            			list, "",
	            			index, isSelected,
	            			cellHasFocus);
				}
	        }
		});
		add(defaultCurrency);
		// Bank details, then phone and fax, are stacked down the right column in rows aligned with
		// the left column.
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.account_number") + ": ",
                250,100,70,20,
                JLabel.RIGHT,
                accountNumber,'U');
		add(label);
		accountNumber.setLocation(320,100);
		accountNumber.setSize(150,20);
		add(accountNumber);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.bank") + ": ",
                250,120,70,20,
                JLabel.RIGHT,
                bankName,'B');
		add(label);
		bankName.setLocation(320,120);
		bankName.setSize(150,20);
		add(bankName);

		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.iban") + ": ",
                250,140,70,20,
                JLabel.RIGHT,
                iban,'N');
		add(label);
		iban.setLocation(320,140);
		iban.setSize(150,20);
		add(iban);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.telephone") + ": ",
                250,180,70,20,
                JLabel.RIGHT,
                telephone,'T');
		add(label);
		telephone.setLocation(320,180);
		telephone.setSize(100,20);
		add(telephone);
		label = WindowUtils.createLabel(Localization.getString("dialog.company_setup.fax") + ": ",
                250,200,70,20,
                JLabel.RIGHT,
                fax,'F');
		add(label);
		fax.setLocation(320,200);
		fax.setSize(100,20);
		add(fax);


	}

	public TextField getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Setters only replace the field reference; the component added to the panel in init stays on
	 * screen, while the getters return the new object.
	 */
	public void setAccountNumber(TextField accountNumber) {
		this.accountNumber = accountNumber;
	}

	public TextField getAddress1() {
		return address1;
	}

	public void setAddress1(TextField address1) {
		this.address1 = address1;
	}

	public TextField getAddress2() {
		return address2;
	}

	public void setAddress2(TextField address2) {
		this.address2 = address2;
	}

	public TextField getBankName() {
		return bankName;
	}

	public void setBankName(TextField bankName) {
		this.bankName = bankName;
	}

	public TextField getCity() {
		return city;
	}

	public void setCity(TextField city) {
		this.city = city;
	}

	public CompanyController getController() {
		return controller;
	}

	public void setController(CompanyController controller) {
		this.controller = controller;
	}

	public TextField getCountry() {
		return country;
	}

	public JComboBox getDefaultCurrency() {
		return defaultCurrency;
	}

	public TextField getFax() {
		return fax;
	}

	public TextField getIban() {
		return iban;
	}

	public TextField getIcdph() {
		return icdph;
	}

	public TextField getIco() {
		return ico;
	}

	public TextField getCompanyName() {
		return companyName;
	}

	public TextField getPostalCode() {
		return postalCode;
	}

	public TextField getTelephone() {
		return telephone;
	}

	public TextField getDic() {
		return dic;
	}

	/**
	 * Refills the combo box in list order; adding the first element to an empty model selects it,
	 * so with selected null the first currency stays selected. A non-null selected takes effect
	 * only if it equals an element of the list, because a non-editable JComboBox ignores items it
	 * does not contain.
	 */
	public void setCurrencies(List<Currency> currencies, Currency selected) {
		DefaultComboBoxModel modelCurrency = (DefaultComboBoxModel)defaultCurrency.getModel();
		modelCurrency.removeAllElements();
		for (int i=0;i<currencies.size();i++) modelCurrency.addElement(currencies.get(i));
		if (selected != null) this.defaultCurrency.setSelectedItem(selected);
	}
}
