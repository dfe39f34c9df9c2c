/*
 * Modal, always-on-top entry dialog that shows a prompt next to a typed value and reports each
 * change of the value to its controller. Key presses on the dialog edit the value through setCode,
 * which keeps the stored string, the shown text and the controller in step. Enter and Escape pass
 * submit and cancel to the controller. On a touch screen, a numeric keypad panel is added below
 * the value.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.KeyboardNumpadPanel;

import ui.controller.POSSetNumberController;

// ----------------------------------------------------------------------------

public class SetNumberDialog extends JDialog { 
	
	public final static int CODE = 1;

	private POSSetNumberController controller;

	/**
	 * When true, the next typed character replaces the whole value instead of being appended;
	 * backspace, F12 and that replacement all clear it.
	 */
	private boolean overwrite = false;

	/**
	 * Mirror of the shown value, used for appending and trimming; only setCode changes it.
	 */
	private String codeString = "";

	private JLabel codeLabel = new JLabel(" ", JLabel.RIGHT);
	private JLabel code = new JLabel("", JLabel.RIGHT);
	private KeyboardNumpadPanel keyboardPanel = null;

	// ........................................................................

	public SetNumberDialog(final POSSetNumberController iController, Frame parent) {
		super(parent);
		init(iController);
	}

	public SetNumberDialog(final POSSetNumberController iController, Dialog parent) {
		super(parent);
		init(iController);
	}
	
	// ........................................................................
	private void init(final POSSetNumberController iController) { 
		setResizable(false);
		setTitle(Localization.getString("dialog.SetNumberController.title"));

		setModal(true);
		setAlwaysOnTop(true);
		controller = iController;

		setLayout(new BorderLayout());
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Color.WHITE);

		codeLabel.setFocusable(false);
		codeLabel.setFont(codeLabel.getFont().deriveFont(30F));
		p.add(codeLabel, BorderLayout.WEST);

		code.setFont(code.getFont().deriveFont(30F));
		p.add(code, BorderLayout.CENTER);

		add(p, BorderLayout.CENTER);
		
		// The keypad is added only when the shopper setup reports a touch screen.
		if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
			keyboardPanel = new sk.tallemex.pos.keyboard.ui.KeyboardNumpadPanel(this);
			add(keyboardPanel, BorderLayout.SOUTH);
		}
		
		addKeyListener(new KeyListener() {

			// ............................................................
			@Override
			public void keyPressed(final KeyEvent e) {
				 
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					controller.submitInvoke();
					break;
				case KeyEvent.VK_BACK_SPACE:
					// The empty check keeps substring from getting an end index of -1; "123"
					// becomes "12".
					if (codeString.length() > 0) {
						overwrite = false;
						setCode(codeString.substring(0, codeString.length() - 1));
					}
					break;
				case KeyEvent.VK_ESCAPE:
					controller.cancelInvoke();
					break; 				 
					
				case KeyEvent.VK_F12:	
					// F12 empties the value, and setCode also tells the controller it is now
					// empty.
					overwrite = false;
					setCode("");
					break;
				}
			}

			// ............................................................
			@Override
			public void keyReleased(final KeyEvent e) { 
			}

			// ............................................................
			@Override
			public void keyTyped(final KeyEvent e) {
				// Characters below space, such as backspace, Enter and Escape, are skipped because
				// keyPressed handles those keys. Any printable character is accepted, not only
				// digits. With value "12" and overwrite set, typing '5' gives "5"; without
				// overwrite it gives "125".
				if (e.getKeyChar() >= ' ') { 		
					if(overwrite)
					{
						setCode(""+e.getKeyChar());
						overwrite=false;
					}
					else
						setCode(codeString + e.getKeyChar());
				}
			}

		});
	}

	// ........................................................................

	/**
	 * The title is also the prompt beside the value.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		// The prompt label gets the title plus a trailing space as separator from the value.
		codeLabel.setText(title + " ");
	}

	public void setCode(final String text) {
		codeString = text;
		code.setText(text);
		// Every change goes to the controller, including the empty string.
		controller.setValue(text); 
	}
	public void setOverwrite(boolean overwrite)
	{
		this.overwrite=overwrite;
	}
	
	public void setError(boolean error)
	{
		// Only the colour changes; the value text stays as it is.
		if (error)
			code.setForeground(Color.RED);
		else
			code.setForeground(Color.BLACK);
	}
	

	// ........................................................................

}
// ----------------------------------------------------------------------------
