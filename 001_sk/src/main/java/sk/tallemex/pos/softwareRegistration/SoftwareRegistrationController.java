/*
 * Runs the modal activation-code dialog and applies what the user enters. Before the dialog is
 * shown, it fills in the license's hardware id and splits the stored activation code on "-" into
 * four fields. On submit it joins the fields back together, puts the result on the license and
 * checks it. A valid code that differs from the old one raises the POS paragon id limit before the
 * license is saved; an invalid code only produces a localized warning.
 */
package sk.tallemex.pos.softwareRegistration;

import general.ERPSingleton;

import java.sql.SQLException;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

public class SoftwareRegistrationController extends Controller {

	public SoftwareRegistrationController(JFrame parentFrame) {
		dialog = new SoftwareRegistrationDialog(this, parentFrame, true);
		WindowUtils.centerWindow(dialog);
	}

	public SoftwareRegistrationDialog getDialog() {
		return (SoftwareRegistrationDialog) dialog;
	}

	@Override
	public boolean runDialog() {
		// The controller starts out canceled, and only a successful submitInvoke changes the
		// result returned below.
		canceled = true;

		getDialog().setProcessorId(ERPSingleton.getLicense().getHardwareId());

		String aCode = ERPSingleton.getLicense().getActivationCode();
		// All four fields are cleared first, so a stored code with fewer than four segments leaves
		// the remaining fields empty.
		getDialog().setActivationCode("");
		getDialog().setActivationCode1("");
		getDialog().setActivationCode2("");
		getDialog().setActivationCode3("");

		// For example, "AB-CD" fills only the first two fields, and any segment after the fourth
		// is ignored.
		String p[] = aCode.split("-");
		for (int i = 0; i < p.length; i++) {
			switch (i) {
				case 0:
					getDialog().setActivationCode(p[i]);
					break;
				case 1:
					getDialog().setActivationCode1(p[i]);
					break;
				case 2:
					getDialog().setActivationCode2(p[i]);
					break;
				case 3:
					getDialog().setActivationCode3(p[i]);
					break;
			}
		}

		getDialog().setVisible(true);
		if (isSubmitted()) {
			return true;
		} else
			return false;
	}

	@Override
	public void submitInvoke() {
		String oldActivationCode = ERPSingleton.getLicense().getActivationCode();
		// Empty fields still get their separator, so "AB", "CD" and two empty fields become
		// "AB-CD--".
		String newActivationCode = getDialog().getActivationCode() + "-"
				+ getDialog().getActivationCode1() + "-"
				+ getDialog().getActivationCode2() + "-"
				+ getDialog().getActivationCode3();
		// The license holds the new code before validation, but it is saved only if isValid
		// accepts it.
		ERPSingleton.getLicense().setActivationCode(newActivationCode);

		if (ERPSingleton.getLicense().isValid()) {
			try {
				long paragonIdLimit = ERPSingleton.getPos().getParagonIdLimit();
				if (!oldActivationCode.equals(newActivationCode)) {
					// Changing the code moves the limit to the last bill sequencer value plus
					// 1000; for example, last id 4200 gives a limit of 5200.
					paragonIdLimit = DbController.getLastSequencerId("record.bill_id") + 1000;
					ERPSingleton.getPos().setParagonIdLimit(paragonIdLimit);
					ERPSingleton.getPos().save();
				}
				ERPSingleton.getLicense().save();
				// The parent submit runs only after both saves succeed, so an SQLException leaves
				// the dialog unsubmitted.
				super.submitInvoke();
			} catch (SQLException ex) {
			}
		} else {
			MsgUtils.warning(Localization.getString("license.activation_code_not_valid"));
		}

	}
}
