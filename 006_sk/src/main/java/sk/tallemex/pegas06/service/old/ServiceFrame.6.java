package sk.tallemex.pegas06.service.old;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import org.jdesktop.beansbinding.BindingGroup;

public class ServiceFrame extends javax.swing.JFrame {

	/**
	 * Sets up the controls for the 06 protocol. It offers four sale types, a training or fiscal
	 * day, and four daily report variants.
	 */
	public void initVersion06(ServiceBean serviceBean) {
		// In this list the index equals the leading code: index 2 is "2 - interný doklad".
		comboSaleType.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad",
				"3 - interný doklad zjednodušený" }));
		
		comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - Tréning", "1 - Fiškálny predaj" }));
		// Selects index 1, "1 - Fiškálny predaj", so opening a day defaults to fiscal sales and
		// training must be chosen on purpose.
		comboOpenDay.setSelectedIndex(1);
		
		chbManualDisplay.setEnabled(serviceBean.isAdminEnabled06());
		btnYearlyMessage.setEnabled(serviceBean.isAdminEnabled06());

		btnPrintELJ.setEnabled(serviceBean.isEnabled06());
		
		comboMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		btnMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		
		comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[] {
				"X - priebežná", "Z - s nulovaním", "X - priebežná plná", "Z - s nulovaním plná" }));
	}

	/**
	 * Sets up the controls for the 08 protocol. It has two more sale types, one day-opening mode
	 * and only the plain X and Z daily reports.
	 */
	public void initVersion08(ServiceBean serviceBean) {
		comboSaleType.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad",
				"3 - interný doklad zjednodušený", "4 - tréningový doklad", "5 - vklad/výber" }));
		
		// Here the index no longer equals the leading code: index 0 holds code 1. Anything that
		// reads the selection has to take the code from the label or allow for the shift.
		comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[] {
				"1 - Fiškálny predaj" }));
		comboOpenDay.setSelectedIndex(0);
		
		chbManualDisplay.setEnabled(serviceBean.isAdminEnabled06());
		btnYearlyMessage.setEnabled(serviceBean.isAdminEnabled06());

		btnPrintELJ.setEnabled(serviceBean.isEnabled06());
		
		comboMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		btnMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		
		comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[] {
				"X - priebežná", "Z - s nulovaním" }));
	}

	/**
	 * Exposes serviceBean's payment list to the payment table. Each row is one ServicePayment, and
	 * the columns are code, minimum coin and overpay.
	 */
	private class PaymentTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// While no bean is set the table shows zero rows. JTable then never asks for cell
			// values, so the other methods can use serviceBean unchecked.
			if (serviceBean == null) {
				return 0;
			} else {
				return serviceBean.getPayments().size();
			}
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return "Platidlo";
			case 1:
				return "Min. minca";
			case 2:
				return "Preplatenie";
			default:
				return "";
			}
		}

		/**
		 * These classes pick JTable's default renderer and editor: numbers for columns 0 and 1,
		 * and a checkbox for column 2. The casts in setValueAt depend on them.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Integer.class;
			case 1:
				return Float.class;
			case 2:
				return Boolean.class;
			default:
				return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The payment code is never editable. Minimum coin and overpay are editable only when
			// the bean reports admin rights.
			if (serviceBean.isAdminEnabled()) {
				switch (columnIndex) {
				case 0:
					return false;
				case 1:
					return true;
				case 2:
					return true;
				default:
					break;
				}
			}
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// JTable asks only for rows below getRowCount, so get(rowIndex) stays in range as long
			// as the list does not shrink without the table being told.
			ServicePayment payment = serviceBean.getPayments().get(rowIndex);
			switch (columnIndex) {
			case 0:
				return payment.getPaymentCode();
			case 1:
				return payment.getMinCoin();
			case 2:
				return payment.isOverpay();
			default:
				return "";
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// aValue comes from the default editor for getColumnClass, so it is a Float for column
			// 1 and a Boolean for column 2. Changing a column class without changing the cast here
			// throws ClassCastException.
			ServicePayment payment = serviceBean.getPayments().get(rowIndex);
			switch (columnIndex) {
			case 0:
				payment.setPaymentCode((Integer) aValue);
				break;
			case 1:
				payment.setMinCoin((Float) aValue);
				break;
			case 2:
				payment.setOverpay((Boolean) aValue);
				break;
			default:
			}
		}

	}

	/**
	 * Validates a VAT rate field. It accepts empty text or an integer of at most two characters,
	 * and marks bad input red.
	 */
	private class Vat_validator implements KeyListener {
		/**
		 * When verify returns false, Swing keeps focus in the field, so an invalid rate has to be
		 * corrected before leaving it.
		 */
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};

		public Vat_validator(JComponent component) {
			component.setInputVerifier(inputVerifier);
			component.addKeyListener(this);
		}

		private boolean validate(javax.swing.JComponent component) {
			String text = ((JTextField) component).getText();

			try {
				// Empty text counts as valid and leaves the colour as it is.
				if (text.equals("")) {
					return true;
				}
				Integer.parseInt(text);
				component.setForeground(Color.BLACK);
				// The number has parsed, so it is shown black first and turned red again only if
				// it is too long. "21" passes, "100" fails, and "2a" fails in parseInt.
				if (text.length() <= 2) {
					return true;
				} else {
					component.setForeground(Color.RED);
					return false;
				}
			} catch (NumberFormatException e) {
				component.setForeground(Color.RED);
				return false;
			}
		}

		/**
		 * Key events fire on press, type and release. Press and type arrive before the text
		 * changes, so release is the event that colours the field by its final text.
		 */
		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}

	/**
	 * Accepts empty text or exactly length characters that are each a digit. With length 10,
	 * "0123456789" passes and "012345678" fails.
	 */
	private class NumberStringValidator implements KeyListener {
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};
		private int length;

		public NumberStringValidator(JComponent component, int length) {
			this.length = length;
			component.setInputVerifier(inputVerifier);
			component.addKeyListener(this);
		}

		private boolean validate(javax.swing.JComponent component) {
			String text = ((JTextField) component).getText();

			try {
				if (text.equals("")) {
					return true;
				}
				if (text.length() != length) {
					component.setForeground(Color.RED);
					return false;
				}
				for (int i = 0; i < text.length(); i++) {
					// Parsing one character at a time rejects signs: "-" alone throws, whereas
					// parseInt on the whole text would accept "-123".
					Integer.parseInt(String.valueOf(text.charAt(i)));
					// Setting the colour on each pass has the same effect as setting it once. A
					// failing character jumps to the catch, which sets red instead.
					component.setForeground(Color.BLACK);
				}
				return true;
			} catch (NumberFormatException e) {
				component.setForeground(Color.RED);
				return false;
			}
		}

		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}

	/**
	 * Validates txtDIC against the VAT payer checkbox. It always binds to that field, whatever
	 * field is passed elsewhere.
	 */
	private class Dic_icdph_validator implements KeyListener {
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};

		public Dic_icdph_validator() {
			txtDIC.setInputVerifier(inputVerifier);
			txtDIC.addKeyListener(this);
		}

		private boolean validate(javax.swing.JComponent component) {
			JTextField dic = (JTextField) component;

			// non-payers: 10 digits; payers: two-letter country prefix and 10 digits
			if (chbNeplatcaDPH.isSelected()) {
				// Non-payer form: exactly ten digits, for example "1234567890".
				if (Pattern.matches("\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d",
						dic.getText())) {
					component.setForeground(Color.BLACK);

					return true;
				} else {
					component.setForeground(Color.RED);

					return false;
				}
			} else {
				// Payer form: two uppercase ASCII letters then ten digits, for example
				// "AB1234567890". Lowercase letters are rejected.
				if (Pattern.matches("[A-Z][A-Z]\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d",
						dic.getText())) {
					component.setForeground(Color.BLACK);

					return true;
				} else {
					component.setForeground(Color.RED);

					return false;
				}
			}
		}

		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}

	/**
	 * Stays null until a bean is assigned. The payment table shows no rows until then.
	 */
	private ServiceBean serviceBean;
	private javax.swing.JButton btnMonthlyMessage;
	private javax.swing.JButton btnPrintELJ;
	private javax.swing.JButton btnServiceMessage;
	private javax.swing.JButton btnTime;
    private javax.swing.JButton btnVatA;
    private javax.swing.JButton btnVatB;
    private javax.swing.JButton btnVatC;
    private javax.swing.JButton btnVatD;
    private javax.swing.JButton btnVatE;
    private javax.swing.JButton btnYearlyMessage;
	private javax.swing.JCheckBox chbControlSubtotal;
    private javax.swing.JCheckBox chbEuro;
    private javax.swing.JCheckBox chbManualDisplay;
	private javax.swing.JCheckBox chbNeplatcaDPH;
    private javax.swing.JCheckBox chbNoCut;
	private javax.swing.JCheckBox chbPrintBarCode;
	private javax.swing.JCheckBox chbSafeMode;
    private javax.swing.JComboBox comboClearDisplayType;
    private javax.swing.JComboBox comboCommunicationType;
    private javax.swing.JComboBox comboDailyMessage;
    private javax.swing.JComboBox comboDocumentType;
    private javax.swing.JComboBox comboFreeEsc;
    private javax.swing.JComboBox comboGetVariable;
	private javax.swing.JComboBox comboGraphicFooter;
	private javax.swing.JComboBox comboGraphicHeader;
	private javax.swing.JComboBox comboMonthlyMessage;
    private javax.swing.JComboBox comboOpenDay;
    private javax.swing.JComboBox comboParagonType;
    private javax.swing.JComboBox comboPrintDisplayType;
    private javax.swing.JComboBox comboPrintELJ;
    private javax.swing.JComboBox comboRecapitulation;
    private javax.swing.JComboBox comboSaleType;
	private org.jdesktop.swingx.JXDatePicker dateFrom;
	private org.jdesktop.swingx.JXDatePicker dateTo;
    private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JMenu jMenu1;
	private javax.swing.JMenu jMenu2;
	private javax.swing.JMenuBar jMenuBar2;
    private javax.swing.JMenuItem jMenuConnectToFM;
    private javax.swing.JMenuItem jMenuDisconnectFromFM;
    private javax.swing.JMenuItem jMenuFindFM;
    private javax.swing.JMenuItem jMenuInstallProfile;
	private javax.swing.JMenuItem jMenuItem1;
	private javax.swing.JMenuItem jMenuItem2;
	private javax.swing.JMenuItem jMenuItem3;
	private javax.swing.JMenuItem jMenuLoadFromFM;
    private javax.swing.JMenuItem jMenuLogin;
    private javax.swing.JMenuItem jMenuLogout;
    private javax.swing.JMenuItem jMenuOpenProfile;
    private javax.swing.JMenuItem jMenuSaveProfile;
    private javax.swing.JMenuItem jMenuSaveProfileAs;
    private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel10;
	private javax.swing.JPanel jPanel11;
	private javax.swing.JPanel jPanel12;
	private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
	private javax.swing.JPanel jPanel15;
	private javax.swing.JPanel jPanel16;
	private javax.swing.JPanel jPanel17;
	private javax.swing.JPanel jPanel18;
	private javax.swing.JPanel jPanel19;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel20;
	private javax.swing.JPanel jPanel21;
	private javax.swing.JPanel jPanel22;
	private javax.swing.JPanel jPanel23;
	private javax.swing.JPanel jPanel24;
	private javax.swing.JPanel jPanel25;
	private javax.swing.JPanel jPanel26;
	private javax.swing.JPanel jPanel27;
	private javax.swing.JPanel jPanel28;
	private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JSeparator jSeparator4;
	private javax.swing.JSeparator jSeparator5;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JLabel lbDocumentType;
	private javax.swing.JLabel lblCommunicationType;
	private javax.swing.JLabel lblControlCRC;
	private javax.swing.JLabel lblDIC;
    private javax.swing.JLabel lblDKP;
	private javax.swing.JLabel lblDailyMessage;
	private javax.swing.JLabel lblDateFrom;
	private javax.swing.JLabel lblDateFrom1;
	private javax.swing.JLabel lblDateFrom2;
	private javax.swing.JLabel lblDateTo;
	private javax.swing.JLabel lblDateTo1;
	private javax.swing.JLabel lblDeviceState;
	private javax.swing.JLabel lblDisplayType;
	private javax.swing.JLabel lblDisplayType1;
	private javax.swing.JLabel lblDoubleSize;
	private javax.swing.JLabel lblESC;
	private javax.swing.JLabel lblESC1;
	private javax.swing.JLabel lblESC2;
    private javax.swing.JLabel lblEuro;
	private javax.swing.JLabel lblFmVersion;
	private javax.swing.JLabel lblGetLastParagon;
	private javax.swing.JLabel lblGetVariable;
	private javax.swing.JLabel lblGraphicFooter;
	private javax.swing.JLabel lblGraphicHeader;
	private javax.swing.JLabel lblHeader;
	private javax.swing.JLabel lblICO;
    private javax.swing.JLabel lblLogo1;
	private javax.swing.JLabel lblLogo2;
	private javax.swing.JLabel lblLogo3;
	private javax.swing.JLabel lblLogo4;
    private javax.swing.JLabel lblLogo5;
	private javax.swing.JLabel lblLogo6;
    private javax.swing.JLabel lblMode;
	private javax.swing.JLabel lblMonthlyMessage;
	private javax.swing.JLabel lblOpenDay;
	private javax.swing.JLabel lblParagon;
    private javax.swing.JLabel lblParagonType;
    private javax.swing.JLabel lblPrintELJ;
    private javax.swing.JLabel lblRecapitulation;
    private javax.swing.JLabel lblSN;
    private javax.swing.JLabel lblSaleType;
    private javax.swing.JLabel lblSaveELJ;
	private javax.swing.JLabel lblServiceMessage;
	private javax.swing.JLabel lblServiceMessage1;
	private javax.swing.JLabel lblText;
	private javax.swing.JLabel lblTime;
    private javax.swing.JLabel lblVatA;
    private javax.swing.JLabel lblVatB;
    private javax.swing.JLabel lblVatC;
    private javax.swing.JLabel lblVatD;
    private javax.swing.JLabel lblVatE;
    private javax.swing.JLabel lblVersion;
    private javax.swing.JLabel lblWorking;
    private javax.swing.JLabel lblYearlyMessage;
	private javax.swing.JSpinner paragonFrom;
	private javax.swing.JSpinner paragonTo;
    private javax.swing.JScrollPane scrollPayment;
	private javax.swing.JSpinner spinControlCRC;
	private javax.swing.JSpinner spinLogoLeftSpacing1;
	private javax.swing.JSpinner spinLogoLeftSpacing2;
	private javax.swing.JSpinner spinLogoLeftSpacing3;
    private javax.swing.JSpinner spinLogoLeftSpacing4;
	private javax.swing.JSpinner spinLogoLeftSpacing5;
    private javax.swing.JSpinner spinLogoLeftSpacing6;
    private javax.swing.JTable tablePayment;
    private javax.swing.JTextArea txtAdditionalFooter;
    private javax.swing.JTextArea txtAdditionalHeader;
	private javax.swing.JTextField txtClearDisplayEsc;
	private javax.swing.JTextField txtDIC;
	private javax.swing.JTextField txtDKP;
	private javax.swing.JTextField txtDoubleSize;
    private javax.swing.JTextField txtEuro;
	private javax.swing.JTextArea txtGetLastParagon;
	private javax.swing.JTextArea txtGetVariable;
	private javax.swing.JTextField txtHeader1;
	private javax.swing.JTextField txtHeader2;
	private javax.swing.JTextField txtHeader3;
	private javax.swing.JTextField txtICO;
	private javax.swing.JTextField txtLogo1;
	private javax.swing.JTextField txtLogo2;
	private javax.swing.JTextField txtLogo3;
	private javax.swing.JTextField txtLogo4;
    private javax.swing.JTextField txtLogo5;
	private javax.swing.JTextField txtLogo6;
	private javax.swing.JTextArea txtParagon;
	private javax.swing.JTextArea txtParagonData;
	private javax.swing.JFormattedTextField txtParagonSN;
	private javax.swing.JTextField txtPrintDisplay;
    private javax.swing.JTextField txtPrintDisplayEsc;
    private javax.swing.JTextField txtSN;
    private javax.swing.JTextField txtSaveELJ;
    private javax.swing.JPanel txtText;
	private javax.swing.JPanel txtText1;
	private javax.swing.JPanel txtText2;
	private javax.swing.JTextField txtVatA;
	private javax.swing.JTextField txtVatB;
	private javax.swing.JTextField txtVatC;
	private javax.swing.JTextField txtVatD;
	private javax.swing.JTextField txtVatE;
	private BindingGroup bindingGroup;
}
