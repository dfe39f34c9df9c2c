package sk.tallemex.ui;

import javax.swing.JDialog;

import sk.tallemex.utils.MsgUtils;

/**
 * Definuje z akej paneli ju ma ovladat a jeho znicenie ukoncuye ovladanie +
 * vrati canceled, ci bol sub,anull, dialog a podobne.
 * 
 */
public class Controller {

	protected JDialog dialog;

	/**
	 * canceled hovori o tom ako dopadlo formular, ci sa submitol a canceled.
	 */
	protected boolean canceled = true;

	/**
	 * Najma to, ze zniku formular a nastavi canceled to true, pre buduce
	 * pouzitie.
	 * 
	 * 
	 */
	public void cancelInvoke() {
		canceled = true;
		dialog.dispose();
	}

	/**
	 * Vola sa v pripade stisnutie submit na formulari a nastavi
	 * canceled=false. Pre buduce zisti, nwz.: flexibilny inputform.:)
	 * 
	 */
	public void submitInvoke() {
		canceled = false;
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * Vrai dialogovy ovladac ako zrusene.
	 * 
	 * 
	 * @return
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Vrati to ze to ci je dialog submitnuty, teda ci skoncil inaksie ako
	 * zrusenim.
	 * 
	 * 
	 * @return
	 */
	public boolean isSubmitted() {
		return !canceled;
	}

	/**
	 * Spusti paneu ako dialog.
	 * 
	 * 
	 * @return
	 */
	public boolean runDialog() {

		canceled = true;

		if (isSubmitted()) {
			return true;
		}
		return false;

	}

	protected void error(String message) {

		sk.tallemex.utils.MsgUtils.beep();

		MsgUtils.error(message, dialog);
	}

	protected void warning(String message) {

		sk.tallemex.utils.MsgUtils.beep();

		MsgUtils.warning(message, dialog);
	}

	protected void info(String message) {

		sk.tallemex.utils.MsgUtils.beep();

		MsgUtils.info(message, dialog);
	}

}
