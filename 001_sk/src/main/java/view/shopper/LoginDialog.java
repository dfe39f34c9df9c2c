/*
 * Modal login dialog that builds a code from keystrokes and hands it to the controller. Each
 * printable key appends to codeString through setCode, which keeps the raw code, shows one
 * asterisk per character when privateLogin is set, and, when the setup runs without a PC display,
 * mirrors the shown text to the POS display. Enter passes the raw code to controller.login and
 * Escape calls cancelInvoke. On touch-screen setups an on-screen keyboard is added at the bottom,
 * and its Shift and Caps Lock state follow the physical keys.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Graphics;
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

public class LoginDialog extends JDialog {

	public static final int CODE = 1;
	
	private POSShopperLoginController controller;
	/**
	 * Holds the unmasked code; the code label may show only asterisks.
	 */
	private String codeString = "";
	private boolean privateLogin = true; 
	private JLabel codeLabel = new JLabel(Localization.getString("dialog.login.code")+": ", SwingConstants.RIGHT);
	private JLabel code = new JLabel();
	/**
	 * Stays null unless the setup is a touch screen, hence the null checks before each use.
	 */
	private KeyboardPanel keyboardPanel = null;

	public LoginDialog(POSShopperLoginController iController,boolean privateLogin) {
		setResizable(false);
		setTitle(Localization.getString("dialog.login.title"));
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
		
		add(p,BorderLayout.CENTER);
		
		if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
			keyboardPanel = new KeyboardPanel(this);
			add(keyboardPanel,BorderLayout.SOUTH);
		}
		
		addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Characters below a space are control keys such as Backspace, Enter and Escape;
				// they are handled in keyPressed and must not be added to the code.
				if (e.getKeyChar()>=' ') {
					setCode(codeString+e.getKeyChar());
				}
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				switch(e.getKeyCode()) {
				case KeyEvent.VK_SHIFT:
					if (keyboardPanel != null) keyboardPanel.setShiftKey(false);
					break;
				}
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode()) {
				case KeyEvent.VK_SHIFT:
					if (keyboardPanel != null) keyboardPanel.setShiftKey(true);
					break;
				case KeyEvent.VK_ESCAPE:
					controller.cancelInvoke();
					break;
				case KeyEvent.VK_ENTER:
					// The raw code is sent, never the asterisk mask.
					controller.login(codeString);
					break;
				case KeyEvent.VK_BACK_SPACE:
					// Backspace on an empty code does nothing instead of failing in substring.
					if (codeString.length() > 0) {
						setCode(codeString.substring(0,codeString.length()-1));
					}
					break;
				case KeyEvent.VK_CAPS_LOCK:
					// The real lock state is read from the toolkit rather than toggled, so the
					// on-screen keyboard cannot drift out of step with the physical key.
					if (keyboardPanel != null) keyboardPanel.setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
					break;
				}
			}
		});
		
		// The dialog is packed first so its size is known when it is centred.
		pack();
		WindowUtils.centerWindow(this);
	}

	public void setCode(String text) {
		codeString = text;
		if (privateLogin) {
			// The mask has one asterisk per character of the code.
			text = new String(new char[text.length()]).replace('\0', '*');
		}
		code.setText(text);
		
		if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() &&
				ERPSingleton.getPosDisplay()!=null) {
			// Locking the shared display keeps the clear and the print together, so no other
			// thread can write between them.
			synchronized (ERPSingleton.getPosDisplay()) {
				ERPSingleton.getPosDisplay().clearDisplay("");
				ERPSingleton.getPosDisplay().printDisplay("",
				Localization.getString("pos.display.login")+text);
			}
		}
	}

	
	/**
	 * Has no effect when there is no on-screen keyboard.
	 */
	public void setInitialState(boolean capsLock,boolean shift){
		if (keyboardPanel != null) {
			keyboardPanel.setCapsLock(capsLock);
			keyboardPanel.setShiftKey(shift);
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
}
