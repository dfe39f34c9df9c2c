package view.shopper;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import localization.Localization;

import sk.tallemex.pos.paymentterminal.PaymentTerminalException;
import sk.tallemex.pos.paymentterminal.SellingReturnValue;
import sk.tallemex.utils.WindowUtils;

/**
 * Modal undecorated dialog that blocks the caller while a terminal sale runs on a worker thread.
 */
public class PaymentTerminalCommunicationDialog extends JDialog implements Runnable {

	public PaymentTerminalCommunicationDialog(JFrame parent) {
		// true makes the dialog modal, so setVisible(true) blocks.
		super(parent,true);
		init();
	}
	
	public void init() {
		setAlwaysOnTop(true);
		setResizable(false);
		setLayout(null);
		// Must run before the dialog is first displayed, because setUndecorated throws once it is
		// displayable.
		setUndecorated(true);
		getRootPane().setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// 380 wide: the 100-wide button at x=140 leaves 140 on each side. info spans y 10–200, and
		// the button starts at 210.
		setSize(380, 300);
		WindowUtils.centerWindow(this);
		button = new JButton(new AbstractAction(Localization.getString("dialog.payment_terminal.cancel")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only asks the terminal to cancel; the dialog closes when selling returns in run.
				ERPSingleton.getPaymentTerminal().cancel();
			}
		});
		button.setSize(100, 80);
		button.setLocation(140, 210);
		add(button);
		info.setSize(360, 190);
		info.setLocation(10, 10);
		info.setForeground(Color.RED);
		info.setFont(info.getFont().deriveFont(30f));
		add(info);
	}
	
	public void runDialog(String vs,sk.tallemex.math.Number amount) {
		this.vs = vs;
		this.amount = amount;
		// Reset the results so values from an earlier sale are not read.
		errorMessage = "";
		succesfully = false;
		returnInfo = null;
		// The worker starts first, because modal setVisible(true) blocks until run hides the
		// dialog. After that the caller reads the results.
		Thread thread = new Thread(this);
		worker = thread;
		returned = false;
		thread.start();
		setVisible(true);
		returned = true;
	}

	@Override
	public void run() {
		try {
			returnInfo = ERPSingleton.getPaymentTerminal().selling(amount,vs.toString());
			// a terminal may report a refused sale in its return value instead of an exception
			errorMessage = returnInfo.getErrorMessage();
			succesfully = returnInfo.isReady();
		} catch (PaymentTerminalException e) {
			errorMessage = ERPSingleton.getPaymentTerminal().getErrorMessage(e);
			succesfully = false;
		}
		// Hiding the dialog releases the blocked setVisible call in runDialog. A hide that comes
		// before the modal wait has begun is lost, so it is repeated until runDialog is back; a
		// worker of an earlier sale stops at once, so it never hides the dialog of the next one.
		while (!returned && worker == Thread.currentThread()) {
			setVisible(false);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isSuccesfully() {
		return succesfully;
	}

	public void setSuccesfully(boolean succesfully) {
		this.succesfully = succesfully;
	}

	public SellingReturnValue getReturnInfo() {
		return returnInfo;
	}

	public void setReturnInfo(SellingReturnValue returnInfo) {
		this.returnInfo = returnInfo;
	}

	/**
	 * Field initializers run before the constructor body, so info exists when init uses it. init
	 * replaces this button.
	 */
	JLabel info = new JLabel("<html><center>"+Localization.getString("dialog.payment_terminal.commucation_in_progress")+"</center></html>");
	JButton button = new JButton("Zruš");
	private String vs;
	private sk.tallemex.math.Number amount;
	private String errorMessage;
	private boolean succesfully = false;
	private volatile boolean returned;
	private volatile Thread worker;
	private SellingReturnValue returnInfo;

}
