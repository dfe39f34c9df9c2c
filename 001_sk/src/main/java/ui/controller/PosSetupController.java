/*
 * Edits the POS setup's number, name and DKP in a PosSetupDialog. The constructor records the
 * original field values. showLikeDialog fills the form and shows the dialog. OK copies the form
 * into the setup, then validates and saves it. Cancel writes the recorded values back.
 */
package ui.controller;

import helper.PosSetup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import view.PosSetupDialog;
import view.PosSetupPanel;

public class PosSetupController{

	static Logger logger = Logger.getLogger(PosSetupController.class.toString());
	
	private MainController mainController;
	private PosSetup pos;
	private PosSetup oldPos;
	/**
	 * These values are kept separately because oldPos is the same object as pos, so readForm
	 * changes it too.
	 */
	private Integer oldPosNumber;
	private String oldPosName;
	private String oldDkp;
	
	public PosSetupController(MainController mainController, PosSetup pos){
		this.mainController = mainController;
		this.pos = pos;
		this.oldPos = pos;
		this.oldPosNumber = pos.getPosNumber();
		this.oldPosName = pos.getPosName();
		this.oldDkp = pos.getDkp();
	}
	
	public void showLikeDialog(JFrame owner){
		PosSetupDialog f = new PosSetupDialog(this,owner);
		fillForm(f.getPosSetupPanel());
		WindowUtils.centerWindow(f);
		f.setVisible(true);
	}

	/**
	 * Any exception from parsing, validation or saving is shown as a message, and the dialog stays
	 * open for correction.
	 */
	public void okButtonInvoked(PosSetupDialog dialog){
		PosSetupPanel p = dialog.getPosSetupPanel();
		try{
			if (readForm(p)){
				pos.validate();
				pos.save();
				dialog.dispose();
			}
		}catch(Exception e){
			MsgUtils.error(e.getMessage());
		}
	}

	private boolean readForm(PosSetupPanel panel) throws Exception{
		try{
			// Text that is not an integer, such as "12a" or an empty field, is reported with the
			// localized message instead of the parser's message. In that case name and DKP are not
			// read.
			pos.setPosNumber(Integer.valueOf(panel.getPosNumber().getText()));
		}catch(Exception e){
			throw new Exception(Localization.getString("errorMessage.pos_setup.pos_number"));
		}
		pos.setPosName(panel.getPosName().getText());
		pos.setDkp(panel.getPosDkp().getText());

		return true;
	}

	private void fillForm(PosSetupPanel panel) {
		// A missing POS number is shown as an empty field.
		panel.getPosNumber().setText(pos.getPosNumber() == null ? "" : pos.getPosNumber().toString());
		panel.getPosName().setText(pos.getPosName());
		panel.getPosDkp().setText(pos.getDkp());
	}

	public void cancelButtonInvoked(PosSetupDialog dialog){
		pos = oldPos;
		// Restores values that readForm may have written during a failed OK, for example a name
		// set before validate rejected the setup.
		pos.setPosNumber(oldPosNumber);
		pos.setPosName(oldPosName);
		pos.setDkp(oldDkp);
		dialog.dispose();
	}

	public PosSetup getPosSetup() {
		return pos;
	}

}
