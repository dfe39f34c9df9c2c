/*
 * A modal Swing dialog that edits the loyalty bonus settings held in a Setup and decides which
 * payment type uses user credit. The caller calls setSetup to load the values into the widgets and
 * fill the payment list, shows the dialog, then reads isSubmitted. OK or F2 sets submitted, writes
 * the widgets back through saveData and hides the dialog. Cancel or closing the window asks for
 * confirmation and then hides it with submitted false, leaving the setup untouched. enableFields
 * keeps the widgets' enabled states in step with the enabled checkbox and the chosen bonus type.
 */
package sk.tallemex.pos.setup.view;

import helper.PaymentType;
import helper.setup.Setup;
import helper.setup.shopper.LoyaltyBonus;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.utils.MsgUtils;

public class LoyaltyBonusSetup extends JDialog implements ActionListener {

	public LoyaltyBonusSetup(Frame parent, boolean modal,
			sk.tallemex.pos.setup.controller.LoyaltyBonusSetup controller) {
		super(parent, modal);
		// Field initializers run before this body, so every widget already exists when
		// initComponents lays them out.
		initComponents();

		this.controller = controller;
	}

	private void initComponents() {
		setTitle(Localization.getString("dialog.setup.loyalty_bonus.title"));
		setSize(650, 400);

		// The first column holds the labels and the third grows. The eighth row, which holds the
		// additional text area, is the one that stretches vertically.
		setLayout(new MigLayout(
				"",
				"[pref!][pref!][grow,fill]",
				"[pref!][pref!][pref!][pref!][pref!][pref!][pref!][grow,fill]"
						+ "[pref!][pref!]"));

		add(new JLabel(Localization.getString("dialog.setup.loyalty_bonus.enabled")));
		add(chkEnabled, "wrap");

		// Toggling the master checkbox recomputes which fields can be edited.
		chkEnabled.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				enableFields();

			}
		});

		// points per euro
		add(new JLabel(Localization.getString("dialog.setup.loyalty_bonus.change_from_points")));
		JPanel panel = new JPanel(new MigLayout("",
				"[pref!][pref!][pref!][grow,fill]", "[grow,fill]"));
		add(panel, "grow, wrap");

		panel.add(spinPoints);

		panel.add(new JLabel(Localization.getString("dialog.setup.loyalty_bonus.change_to_euros")));
		panel.add(spinEuros);

		// bonus type
		add(new JLabel(Localization.getString("dialog.setup.loyalty_bonus.bonus_type")));
		panel = new JPanel(new MigLayout("",
				"[pref!][pref!][grow,fill]", "[grow,fill]"));
		add(panel, "grow, wrap");

		panel.add(comboBonusType);

		// A change of bonus type must enable or disable the payment combo, so the enabled states
		// are recomputed.
		comboBonusType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				enableFields();

			}
		});
		// The bonus type combo holds plain Integers, so this maps each to a localized label; a
		// value matching neither constant falls through to the default rendering.
		comboBonusType.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				if (value != null && value instanceof Integer) {
					switch ((Integer) value) {

					case LoyaltyBonus.LOYALTY_BONUS_TYPE_PAYMENT:
						return super
								.getListCellRendererComponent(
										list,
										Localization
												.getString("dialog.setup.loyalty_bonus.bonus_type.payment"),
										index, isSelected, cellHasFocus);
					case LoyaltyBonus.LOYALTY_BONUS_TYPE_DISCOUNT:
						return super
								.getListCellRendererComponent(
										list,
										Localization
												.getString("dialog.setup.loyalty_bonus.bonus_type.discount"),
										index, isSelected, cellHasFocus);

					}
				}

				return super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
			}

		});

		panel.add(comboPayment);

		comboPayment.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				// A payment is shown as its name followed by its currency code in brackets.
				if (value instanceof PaymentType) {
					PaymentType payment = (PaymentType) value;
					return super.getListCellRendererComponent(list,
							payment.getName() + " ["
									+ payment.getCurrency().getCurrencyCode()
									+ "]", index, isSelected, cellHasFocus);
				}
				return super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
			}

		});

		// precision
		add(new JLabel(Localization.getString("dialog.setup.loyalty_bonus.bonus_precision")));
		panel = new JPanel(new MigLayout("", "[pref!][grow,fill]", "[grow,fill]"));
		add(panel, "grow, wrap");

		panel.add(comboPrecision);

		// Finish shipment order if the user has credit to pay whole order
		{
			JLabel lbl = new JLabel(Localization.getString("dialog.setup.loyalty_bonus.finish_shipment_order_with_user_credit"));
			add(lbl);
			add(chkShipmentOrderWithUserCredit, "wrap");
		}

		// print used user points
		add(new JLabel(
				Localization.getString("dialog.setup.loyalty_bonus.print_loyalty_bonus")));
		add(chkPrintBonus, "wrap");

		// print missed user points
		add(new JLabel(
				Localization.getString("dialog.setup.loyalty_bonus.print_missed_points")));
		add(chkPrintMissed, "wrap");

		// additional text
		add(new JLabel(
				Localization.getString("dialog.setup.loyalty_bonus.additional_text")));
		add( new JScrollPane(txtAdditionalText), "grow, span 10, wrap");
		add(new JLabel(""), "wrap");

		add(new JSeparator(), "grow, span 12, wrap");

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		panel = new JPanel(new MigLayout("", "[pref!][pref!][grow,fill]", "[grow,fill]"));
		add(panel, "grow, wrap");
		add(new JLabel(""));
		panel.add(btnOk, "span, split, align right");
		panel.add(btnCancel, "wrap push");

		// F2 works anywhere in the window and takes the same path as OK, setting submitted before
		// saving.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");

		getRootPane().getActionMap().put("actionF2", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				submitted = true;
				saveData();
				setVisible(false);
			}
		});

		// Closing is handled manually so the window close button goes through the same
		// confirmation as Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
	}

	/**
	 * If the user answers NO, the dialog stays open. Otherwise it hides without calling saveData,
	 * so the setup keeps its old values.
	 */
	private void formWindowClosing(WindowEvent evt) {
		if (MsgUtils
				.showYesNoDialog(
						Localization
								.getString("dialog.general_setup.data_changed_really_can_exit"),
						this) == MsgUtils.NO)
			return;

		submitted = false;

		setVisible(false);
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public List<PaymentType> getPayments() {
		return payments;
	}

	/**
	 * Every field follows the master checkbox. The payment combo is further limited to the payment
	 * bonus type, so it is editable only when both conditions hold.
	 */
	private void enableFields() {

		boolean enable = chkEnabled.isSelected();

		spinPoints.setEnabled(enable);
		spinEuros.setEnabled(enable);

		comboPrecision.setEnabled(enable);
		
		comboBonusType.setEnabled(enable);
		comboPayment.setEnabled(enable);
		if (enable) {
			// only the payment bonus type uses a payment
			switch (comboBonusType.getSelectedIndex()) {
			// Index 0 is the first item of comboBonusType, the Integer 0.
			case 0:
				comboPayment.setEnabled(true);
				break;
			default:
				comboPayment.setEnabled(false);
				break;
			}
		}

		chkShipmentOrderWithUserCredit.setEnabled(enable);
		
		chkPrintMissed.setEnabled(enable);
		chkPrintBonus.setEnabled(enable);

		txtAdditionalText.setEnabled(enable);
	}

	/**
	 * Requires setSetup to have run first. It writes straight into the LoyaltyBonus object owned
	 * by the setup, so the changes apply to that shared object and not to a copy.
	 */
	private void saveData() {
		LoyaltyBonus bonus = setup.getShopperSetup().getLoyaltyBonus();

		bonus.setEnabled(chkEnabled.isSelected());

		// The spinner models are built from ints, so their values come back as Integer and the
		// casts hold.
		bonus.setEuros( (Integer) spinEuros.getValue());

		// Type and precision are stored as the selected index, which equals the item value because
		// the combo items are 0, 1, ... in order.
		bonus.setLoyaltyBonusType(comboBonusType.getSelectedIndex());

		bonus.setPoints( (Integer) spinPoints.getValue());

		bonus.setPrintLoyaltyBonus(chkPrintBonus.isSelected());
		bonus.setPrintMissedPoints(chkPrintMissed.isSelected());

		bonus.setLoyaltyBonusPrecision(comboPrecision.getSelectedIndex());
		bonus.setAdditionalTextInfo(txtAdditionalText.getText());
		
		setup.setShipmentOrderWithUserCredit(chkShipmentOrderWithUserCredit.isSelected());

		// The payment flagged at load time loses its flag first. The combo's current item gets the
		// flag only for the payment bonus type, so with the discount type the loaded payment ends
		// up unflagged.
		if (selectedPayment != null) {
			selectedPayment.setUseUserCredit(false);
		}
		Object item = comboPayment.getSelectedItem();

		if (bonus.getLoyaltyBonusType() == LoyaltyBonus.LOYALTY_BONUS_TYPE_PAYMENT
				&& item instanceof PaymentType) {
			PaymentType payment = (PaymentType) item;

			payment.setUseUserCredit(true);
		}

	}

	/**
	 * payments must not be null. The loop picks the last payment already flagged to use user
	 * credit, or the first payment if none is flagged. For example, A(no), B(yes), C(no) selects
	 * B, while A(no), B(no) selects A. An empty list adds no items.
	 */
	public void setSetup(Setup setup, List<PaymentType> payments) {
		this.setup = setup;
		this.payments = payments;

		comboPayment.removeAllItems();
		for (int i = 0; i < payments.size(); i++) {
			PaymentType payment = payments.get(i);
			comboPayment.addItem(payment);

			if (i == 0 || payment.isUseUserCredit()) {
				selectedPayment = payment;
			}
		}
		comboPayment.setSelectedItem(selectedPayment);

		// The payment list is filled before the bonus type is restored. The type change fires the
		// combo's listener, which reads the payment combo.
		LoyaltyBonus bonus = setup.getShopperSetup().getLoyaltyBonus();

		chkEnabled.setSelected(bonus.isEnabled());

		spinPoints.setValue( (int) bonus.getPoints());
		spinEuros.setValue( (int) bonus.getEuros());

		// JComboBox throws IllegalArgumentException for an index outside -1..1 here, so the stored
		// type must be 0 or 1.
		comboBonusType.setSelectedIndex(bonus.getLoyaltyBonusType());

		chkPrintMissed.setSelected(bonus.isPrintMissedPoints());
		chkPrintBonus.setSelected(bonus.isPrintLoyaltyBonus());

		chkShipmentOrderWithUserCredit.setSelected(setup.isShipmentOrderWithUserCredit());

		txtAdditionalText.setText(bonus.getAdditionalTextInfo());

		// The items are 0, 1 and 2, so the index equals the stored precision.
		comboPrecision.setSelectedIndex(bonus.getLoyaltyBonusPrecision());


		// This runs after all values are loaded so the enabled states match the loaded checkbox
		// and bonus type.
		enableFields();

	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// If saveData throws, the error is shown and the dialog stays open. submitted is already
		// true, and any fields written before the failure stay changed.
		if (arg0.getSource() == btnOk) {

			try {
				submitted = true;

				saveData();

				setVisible(false);

			} catch (Exception e) {
				MsgUtils.error(e.getMessage());
			}

		} else if (arg0.getSource() == btnCancel) {
			// Cancel asks the same question as closing the window. A NO answer keeps the dialog
			// open.
			if (MsgUtils
					.showYesNoDialog(
							Localization
									.getString("dialog.general_setup.data_changed_really_can_exit"),
							this) == MsgUtils.NO)
				return;

			submitted = false;

			setVisible(false);
		}
	}

	@SuppressWarnings("unused")
	private sk.tallemex.pos.setup.controller.LoyaltyBonusSetup controller;
	private Setup setup = null;
	private List<PaymentType> payments = null;
	/**
	 * The payment flagged when the setup was loaded. saveData clears its flag before setting the
	 * new one.
	 */
	private PaymentType selectedPayment = null;
	/**
	 * Set true only by OK or F2, and reset to false by Cancel or close once the user confirms.
	 */
	private boolean submitted = false;
	private JButton btnOk = new JButton(Localization.getString("general.ok"));
	private JButton btnCancel = new JButton(
			Localization.getString("general.cancel"));
	private JCheckBox chkEnabled = new JCheckBox();
	/**
	 * Both spinners start at 1 and step by 1 up to Integer.MAX_VALUE, so zero or a negative rate
	 * cannot be typed in through the arrows.
	 */
	private JSpinner spinPoints = new JSpinner(new SpinnerNumberModel(1, 1,
			Integer.MAX_VALUE, 1));
	private JSpinner spinEuros = new JSpinner(new SpinnerNumberModel(1, 1,
			Integer.MAX_VALUE, 1));

	private JCheckBox chkShipmentOrderWithUserCredit = new JCheckBox();

	private JCheckBox chkPrintMissed = new JCheckBox();
	private JCheckBox chkPrintBonus = new JCheckBox();
	private JComboBox comboPrecision = new JComboBox(new Integer[] { 0, 1, 2 });
	private JComboBox comboBonusType = new JComboBox(new Integer[] { 0, 1 });
	private JComboBox comboPayment = new JComboBox();
	private JTextArea txtAdditionalText = new JTextArea();
}
