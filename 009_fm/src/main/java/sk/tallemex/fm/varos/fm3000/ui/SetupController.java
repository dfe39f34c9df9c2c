/*
 * Loads the stored port, baud rate, wait time, USB flag and VAT rates into a modal setup dialog,
 * shows it, and writes the edited values back only when the dialog's OK handler calls save and
 * validation passes. runDialog blocks in setVisible(true) until the dialog is hidden, then
 * disposes it and returns the submited flag that only a successful save sets. synchroDate sends
 * the PC's current time to the device through the FMInterface given to the constructor.
 */
package sk.tallemex.fm.varos.fm3000.ui;

import java.util.Date;

import sk.tallemex.fm.varos.fm3000.FMInterface;
import sk.tallemex.fm.varos.fm3000.SerialDriver;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

public class SetupController implements sk.tallemex.fm.varos.ft4000.ui.SetupDialogController {
	private Properties setup;
	/**
	 * Created in the field initializer, so the dialog exists before the constructor body runs,
	 * with this controller as the target of its OK and date buttons.
	 */
	private SetupDialog dialog = new SetupDialog(this);
	private boolean submited = false;
	private FMInterface fmInterface;
	public SetupController(Properties setup, FMInterface fmInterface){
		this.setup = setup;
		this.fmInterface = fmInterface;
	}

	public boolean runDialog() {
		// Reset on every run so that a cancelled dialog returns false even after an earlier
		// successful save.
		submited = false;
		dialog.setPorts(SerialDriver.getAvailableCommPorts());
		dialog.setBaudRates(new Integer[] {9600,57600});
		dialog.setPort(setup.getProperty("CommunicationPort", FMInterface.DEFAULT_COMM_PORT));
		dialog.setBaudRate(new Integer(setup.getIntProperty("BaudRate", 9600)));
		dialog.setWaitTime(new Integer(setup.getIntProperty("WaitBeforeNextCommand", 300)));
		dialog.setUsb(setup.getBooleanProperty("UsbFm", false));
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
		// Empty fields are skipped here and later stored as empty. For a non-empty field, later
		// duplicates are checked before it is parsed, so 10, 20, 10 fails at index 0 as a
		// duplicate, while 1x fails as not a number.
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
		for(int i = 0; i < FMInterface.VAT.length; i++) {
			setup.setProperty(FMInterface.VAT[i], vat[i] + "");
		}
		setup.setProperty("CommunicationPort", dialog.getPort());
		setup.setProperty("BaudRate", dialog.getBaudRate() + "");
		setup.setProperty("WaitBeforeNextCommand", dialog.getWaitTime() + "");
		setup.setProperty("UsbFm", dialog.getUsb() + "");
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
