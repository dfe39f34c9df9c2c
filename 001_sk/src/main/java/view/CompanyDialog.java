/*
 * Wraps a CompanyPanel in a fixed-size modal dialog with OK and Cancel buttons, both of which hand
 * the dialog itself to the controller, which can reach the entered fields through getCompanyPanel.
 */
package view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import localization.Localization;

import ui.controller.CompanyController;

public class CompanyDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private CompanyController controller;
	private CompanyPanel companyPanel;
	/**
	 * Holds this so the anonymous button actions, built during field initialization, can pass the
	 * dialog to the controller.
	 */
	private CompanyDialog dialog = this;
	private JButton ok = new JButton(new AbstractAction(Localization.getString("general.ok")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
			controller.okButtonInvoked(dialog);
		}
	});
	private JButton cancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
			controller.cancelButtonInvoked(dialog);
		}
	});

	public CompanyDialog(CompanyController controller, JFrame owner) {
		super(owner, Localization.getString("dialog.company_setup.title"),true);
		this.controller = controller;
		init();
	}

	private void init() {
		// Null layout: CompanyPanel places itself at 10,10 with a 500x240 size, and the buttons
		// sit below it at y 260.
		setLayout(null);
		setSize(530,330);
		setResizable(false);
		companyPanel = new CompanyPanel(controller);
		add(companyPanel);

		ok.setLocation(180,260);
		ok.setSize(80,20);
		add(ok);
		cancel.setLocation(300,260);
		cancel.setSize(80,20);
		add(cancel);
	}

	public CompanyPanel getCompanyPanel() {
		return companyPanel;
	}

}
