/*
 * A modal dialog that collects a login code from the keyboard or an on-screen keyboard and hands
 * it to the controller. Typed characters go through setCode, which may mask the shown text and
 * mirror it to the POS display. Enter sends the raw code to the controller's login, and Escape
 * calls its cancelInvoke; the dialog does not close itself.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.KeyboardPanel;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSShopperLoginController;

public class xLoginDialog extends JDialog {
	public static final int CODE = 1;

	private POSShopperLoginController controller;

	private String codeString = "";
	/**
	 * When true, the label and the POS display show asterisks instead of the code.
	 */
	private boolean privateLogin = true;
	private JLabel codeLabel = new JLabel(Localization.messages.getString("dialog.login.code") + ": ", SwingConstants.RIGHT);
	private JLabel code = new JLabel();
	private KeyboardPanel keyboardPanel = null;

	public xLoginDialog(POSShopperLoginController iController, boolean privateLogin) {
		super();
		setResizable(false);
		setTitle(Localization.messages.getString("dialog.login.title"));
		setModal(true);
		setAlwaysOnTop(true);
		controller = iController;
		this.privateLogin = privateLogin;
		setLayout(new BorderLayout());
		
		JPanel p = new JPanel(new GridLayout());
		codeLabel.setFocusable(false);
		codeLabel.setFont(codeLabel.getFont().deriveFont(30f));
		p.add(codeLabel);
		code.setFont(code.getFont().deriveFont(30f));
		p.add(code);
		add(p, BorderLayout.CENTER);
		
		// klavesnica
		if(ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
			keyboardPanel = new KeyboardPanel(this);
			add(keyboardPanel , BorderLayout.SOUTH );
		}

		addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						// Closing is left to the controller; this handler does not hide the dialog
						// itself.
						controller.cancelInvoke();
						return;
					case KeyEvent.VK_BACK_SPACE:
						if(codeString.length()>0) {
							setCode(codeString.substring(0, codeString.length()-1));
						}
						return;
					case KeyEvent.VK_CAPS_LOCK:
						if(keyboardPanel!=null)
							keyboardPanel.setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
						break;
					case KeyEvent.VK_SHIFT:
						if(keyboardPanel!=null)
							keyboardPanel.setShiftKey(true);
						break;
					case KeyEvent.VK_ENTER:
						// The unmasked codeString is passed even when the label shows asterisks.
						controller.login(codeString);
				}
			}
			@Override
			public void keyReleased(KeyEvent e) {
				switch(e.getKeyCode()) {
					case KeyEvent.VK_SHIFT:
						if(keyboardPanel!=null)
							keyboardPanel.setShiftKey(false);
				}
			}
			@Override
			public void keyTyped(KeyEvent e) {
				// Control characters are skipped because Backspace, Enter and Escape are handled
				// in keyPressed.
				if(e.getKeyChar() < 32){
					return ;
				} 
				setCode(codeString+e.getKeyChar());
			}
		});
		pack();
		WindowUtils.centerWindow(this);
	}
	
	public void setCode(String text) {
		// The raw code is kept before masking, so later edits and login use the real characters.
		codeString = text;
		if(privateLogin) {
			// A char array of length n holds n '\0' characters, and replacing them yields n
			// asterisks; for example "1234" becomes "****".
			text = new String(new char[text.length()]).replace('\0', '*');
		}
		code.setText(text);
		// The parameter now holds the masked text, so the customer display shows asterisks too
		// when privateLogin is set.
		if(ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay()!=null){
			ERPSingleton.getPosDisplay().clearDisplay("");
			String print = Localization.getString("pos.display.login") + text;  
			ERPSingleton.getPosDisplay().printDisplay("", print);
		}
	}

	/**
	 * Syncs the on-screen keyboard with the physical Caps Lock and Shift state; it does nothing
	 * without a touch screen.
	 */
	public void setInitialState(boolean capsLock, boolean shift) {
		if(keyboardPanel!=null) {	
			keyboardPanel.setCapsLock(capsLock);
			keyboardPanel.setShiftKey(shift);
		}
	}
	
}
