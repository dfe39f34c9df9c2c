/*
 * Small modal dialog for entering one refund line as a free text and a price. The Add button
 * passes both fields' raw text to the controller's addItem; the dialog hides only when that
 * returns true, otherwise it stays open so the input can be corrected. setDefaultValues empties
 * both fields.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSRefundAssetsController;

@SuppressWarnings("serial")
public class POSRefundAssets extends JDialog {

	private POSRefundAssetsController controller;

	private JLabel lblText = new JLabel(Localization
			.getString("dialog.refund_assets.text")
			+ ": ", JLabel.RIGHT);
	private JTextField txtText = new JTextField();
	
	private JLabel lblPrice = new JLabel(Localization
			.getString("dialog.refund_assets.price")
			+ ": ", JLabel.RIGHT);
	private JTextField txtPrice = new JTextField();

	private JButton btnAdd;

	public POSRefundAssets(POSRefundAssetsController cpController,
			JFrame parentFrame) {
		super(parentFrame, Localization.getString("dialog.refund_assets.title"), true);

		controller = cpController;

		setResizable(false);
		// Five columns: text label, a growing text field, price label, price field and button.
		getContentPane().setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!][pref!]", "[pref!]"));

		btnAdd = new JButton(new AbstractAction(Localization
				.getString("dialog.refund_assets.add")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Checking and converting the price is left to the controller; a false result
				// keeps the dialog open with the entered values.
				if (controller.addItem(txtText.getText(), txtPrice.getText() )) {				
					setVisible(false);
				}
			}
		});

		init();
	}

	private void init() {
		setSize(new Dimension(660, 70));
		WindowUtils.centerWindow(this);
		add(lblText);
		add(txtText);
		add(lblPrice);
		// Fixed 100-pixel width (min, preferred and max) keeps the price field from growing.
		add(txtPrice, "width 100:100:100");
		add(btnAdd);				

	
	}
	
	/**
	 * Clears both fields so the dialog starts empty when shown again.
	 */
	public void setDefaultValues() {
		txtText.setText("");
		txtPrice.setText("");
	}
}
