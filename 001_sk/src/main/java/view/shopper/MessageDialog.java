/*
 * Modal dialog for typing a free-text message, echoed in a read-only text field. One key listener,
 * attached to both the field and the dialog, appends printable keys through setCode, removes the
 * last character on Backspace, calls the controller's submitInvoke on Enter and cancelInvoke on
 * Escape. messageString and the field always hold the same text, and getMessage returns it. On
 * touch-screen setups an on-screen keyboard is added whose Shift and Caps Lock follow the physical
 * keys.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.KeyboardPanel;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSMessageController;

public class MessageDialog extends JDialog {

	public static final int CODE = 1;
	
	private POSMessageController controller;
	private String messageString = "";
	private JTextField message = new JTextField();
	private KeyboardPanel keyboardPanel = null;

	public MessageDialog(JFrame parentFrame ,POSMessageController iController) {
		super(parentFrame);
		setResizable(false);
		setTitle(Localization.getString("dialog.message.title"));
		setModal(true);
		setAlwaysOnTop(true);
		controller = iController;
		
		setLayout(new BorderLayout());
		
		KeyListener keyListener = new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Control characters are skipped here because Enter, Escape and Backspace are
				// handled in keyPressed.
				if (e.getKeyChar()>=' ') {
					setCode(messageString+e.getKeyChar());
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
					controller.submitInvoke();
					break;
				case KeyEvent.VK_BACK_SPACE:
					// Guards against Backspace on an empty message, which would make substring
					// fail.
					if (messageString.length() > 0) {
						setCode(messageString.substring(0,messageString.length()-1));
					}
					break;
				case KeyEvent.VK_CAPS_LOCK:
					if (keyboardPanel != null) keyboardPanel.setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
					break;
				}
			}
		};
		
		JPanel p = new JPanel(new BorderLayout());

		message.setFont(message.getFont().deriveFont(30f));
		// The field is not editable, so its text changes only through setCode and stays equal to
		// messageString.
		message.setEditable(false);
		message.addKeyListener(keyListener);
		p.add(message);
		
		add(p,BorderLayout.CENTER);
		
		// keyboardPanel stays null otherwise, which is why every use of it is checked.
		if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
			keyboardPanel = new KeyboardPanel(this);
			add(keyboardPanel,BorderLayout.SOUTH);
		}
		
		// The same listener is added to the dialog as well, so keys are caught whether the field
		// or the dialog has focus.
		addKeyListener(keyListener);
		
		pack();
		WindowUtils.centerWindow(this);
	}

	public void setCode(String text) {
		messageString = text;
		message.setText(text);
	}

	
	public void setInitialState(boolean capsLock,boolean shift){
		if (keyboardPanel != null) {
			keyboardPanel.setCapsLock(capsLock);
			keyboardPanel.setShiftKey(shift);
		}
	}
	
	public String getMessage() {
		return messageString;
	}

}
