/*
 * Runs the same load, show and save cycle as the fm3000 setup controller, with the ft4000
 * FMInterface and serial port list, and also handles the electronic journal flag and the display
 * type. runDialog fills the SetupDialog from the properties, blocks while the modal dialog is
 * shown, and returns whether save succeeded. save validates every VAT field before writing any
 * property.
 */
package sk.tallemex.fm.varos.ft4000.ui;

import java.util.Date;

import sk.tallemex.fm.varos.ft4000.FMInterface;
import sk.tallemex.fm.varos.ft4000.SerialDriver;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

public class SetupController implements SetupDialogController {
	private Properties setup;
	private SetupDialog dialog = new SetupDialog(this);
	private boolean submited = false;
	private FMInterface fmInterface;
	public SetupController(Properties setup, FMInterface fmInterface){
		this.setup = setup;
		this.fmInterface = fmInterface;
	}

	public boolean runDialog() {
		submited = false;
		dialog.setPorts(SerialDriver.getAvailableCommPorts());
		dialog.setBaudRates(new Integer[] {9600,57600});
		dialog.setPort(setup.getProperty("CommunicationPort", FMInterface.DEFAULT_COMM_PORT));
		dialog.setBaudRate(new Integer(setup.getIntProperty("BaudRate", 9600)));
		dialog.setWaitTime(new Integer(setup.getIntProperty("WaitBeforeNextCommand", 300)));
		dialog.setUsb(setup.getBooleanProperty("UsbFm", false));
		// The journal flag defaults to on when the key is missing.
		dialog.setElj(setup.getBooleanProperty("ElectronicalJournal", true));
		// A missing DisplayType defaults to index 0, the first display entry.
		dialog.setDisplayType(setup.getIntProperty("DisplayType", 0));
		for(int i = 0; i < FMInterface.VAT.length; i++) {
			dialog.setVat(i, setup.getProperty(FMInterface.VAT[i], FMInterface.DEFAULT_VAT[i]));
		}
		dialog.setVisible(true);
		dialog.disposeDialog();
		return submited;
	}

	/**
	 * Save property
	 * 
	 * @return true if all property is saved successfully 
	 */
	public boolean save() {
		String[] vat = new String[FMInterface.VAT.length];
		for(int i = 0; i < vat.length; i++) {
			vat[i] = dialog.getVat(i).trim();
		}
		// For 20, 10, 20 the check at index 0 finds index 2 equal and fails as a duplicate before
		// any parsing.
		for(int i = 0; i< vat.length; i++){
			try {
				if(!vat[i].equals("")){
					for(int j = i + 1; j< vat.length; j++){
						if((!vat[j].equals(""))&&(vat[i].equals(vat[j])))
							throw new Exception(FMInterface.messages.getString("errorMessage.setup.same_vat"));
					}
					Integer.valueOf(vat[i]);
				}
			} catch (NumberFormatException e) {
				MsgUtils.error(FMInterface.messages.getString("errorMessage.setup.vat_not_number"));
				dialog.setVATFocus(i);
				return false;
			} catch (Exception e) {
				MsgUtils.error(e.getMessage());
				dialog.setVATFocus(i);
				return false;
			}
		}
		// Reached only when every VAT field passed, so a failed save leaves all properties
		// unchanged.
		for(int i = 0; i < FMInterface.VAT.length; i++) {
			setup.setProperty(FMInterface.VAT[i], vat[i] + "");
		}
		setup.setProperty("CommunicationPort", dialog.getPort());
		setup.setProperty("BaudRate", dialog.getBaudRate() + "");
		setup.setProperty("WaitBeforeNextCommand", dialog.getWaitTime() + "");
		setup.setProperty("UsbFm", dialog.getUsb() + "");
		setup.setProperty("ElectronicalJournal", dialog.isElj() + "");
		setup.setProperty("DisplayType", dialog.getDisplayType() + "");
		submited = true;
		return true;
	}
	
	public void synchroDate() {
		try {
			fmInterface.setDate(new Date(System.currentTimeMillis()));
			MsgUtils.info("OK");
		} catch (Exception e) {
			MsgUtils.error(e.getMessage());
		}
	}	
}
