/*
 * A modal dialog for entering a time interval as two 12-digit strings: the day, month, year, hour
 * and minute, typed with no separators. Keystrokes go to the "from" field until Enter accepts a
 * valid start time, then to the "to" field. Each edit calls setFrom or setTo, which reformat the
 * raw text, try to parse it and colour the field black or red. Enter on the "to" field closes the
 * dialog only when the end time is later than the start time. Callers then read isSubmitted and
 * the two dates.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.KeyboardPanel;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSTimeIntervalController;

public class TimeIntervalDialog extends JDialog {
	public static final int CODE = 1;

	private POSTimeIntervalController controller;

	/**
	 * Starts true, so the dialog reports not submitted unless Enter accepts a valid interval.
	 */
	private boolean canceled = true;
	/**
	 * Selects which field receives typed characters, Backspace and Enter; change it only through
	 * setWriteFrom so the highlight stays in step.
	 */
	private boolean writeFrom = true;
	/**
	 * Raw typed characters without separators; the labels show the formatted form.
	 */
	private String fromString = "";
	private String toString = "";
	private JLabel fromLabel = new JLabel(Localization.messages.getString("dialog.time_interval.from") + ": ", SwingConstants.RIGHT);
	private JLabel from = new JLabel();
	private JLabel toLabel = new JLabel(Localization.messages.getString("dialog.time_interval.to") + ": ", SwingConstants.RIGHT);
	private JLabel to = new JLabel();
	private KeyboardPanel keyboardPanel = null;
	/**
	 * Shared by setFrom and setTo; the pattern needs all twelve raw characters to be present.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private Date dateFrom;
	private Date dateTo;

	public TimeIntervalDialog(Dialog parent, POSTimeIntervalController iController) {
		super(parent, true);
		constructDialog(iController);
	}

	public TimeIntervalDialog(Frame parent, POSTimeIntervalController iController) {
		super(parent, true);
		constructDialog(iController);
	}

	private void constructDialog (POSTimeIntervalController iController) {
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over, so such input stays red and its date stays null.
		sdf.setLenient(false);
		// These backgrounds appear only while a label is opaque, which setWriteFrom uses to
		// highlight the active field.
		fromLabel.setBackground(Color.yellow);
		from.setBackground(Color.yellow);
		toLabel.setBackground(Color.yellow);
		to.setBackground(Color.yellow);

		setResizable(false);
		setTitle(Localization.messages.getString("dialog.time_interval.title"));
		setModal(true);
		setAlwaysOnTop(true);
		controller = iController;
		setLayout(new BorderLayout());
		
		JPanel p = new JPanel(new GridLayout(2,2));
		fromLabel.setFocusable(false);
		fromLabel.setFont(fromLabel.getFont().deriveFont(30f));
		p.add(fromLabel);
		from.setFont(from.getFont().deriveFont(30f));
		p.add(from);
		toLabel.setFocusable(false);
		toLabel.setFont(toLabel.getFont().deriveFont(30f));
		p.add(toLabel);
		to.setFont(to.getFont().deriveFont(30f));
		p.add(to);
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
						canceled = true;
						setVisible(false);
						return;
					case KeyEvent.VK_BACK_SPACE:
						if(writeFrom) {
							if(fromString.length()>0) {
								setFrom(fromString.substring(0, fromString.length()-1));
							}
						} else {
							if(toString.length()>0) {
								setTo(toString.substring(0, toString.length()-1));
							} else {
								setWriteFrom(true);
							}
						}
						return;
					case KeyEvent.VK_SHIFT:
					if(keyboardPanel!=null)
						keyboardPanel.setShiftKey(true);
						return;
					case KeyEvent.VK_ENTER:
						if(writeFrom) {
							if(dateFrom!=null) {
								setWriteFrom(false);
							} else {
								error();
							}
						} else {
							if(writeFrom==false) {
								// The end must be strictly later than the start; an unparsable or
								// equal end time only beeps.
								if(dateTo!=null && dateTo.compareTo(dateFrom)>0) {
									canceled = false;
									setVisible(false);
									return;
								} else {
									error();
								}
							}
						}
						return;
					case KeyEvent.VK_CAPS_LOCK:
						if(keyboardPanel!=null)
							keyboardPanel.setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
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
				// Control characters are skipped here because Backspace, Enter and Escape are
				// handled in keyPressed.
				if(e.getKeyChar() < 32){
					return ;
				} 
				if(writeFrom) {
					// Twelve characters fill the pattern exactly, so any further key only beeps.
					if(fromString.length()>=12) {
						error();
					} else {
						setFrom(fromString+e.getKeyChar());
					}
				} else {
					if(toString.length()>=12) {
						error();
					} else {
						setTo(toString+e.getKeyChar());
					}
				}
			}
		});
		pack();
		WindowUtils.centerWindow(this);
	}
	
	/**
	 * Stores the raw text and shows its formatted form; on a parse failure the stored date becomes
	 * null, which blocks Enter from advancing.
	 */
	public void setFrom(String text) {
		String tString = convertTimeFormat(text);
		fromString = text;
		from.setText(tString);
		try {
			dateFrom = sdf.parse(tString);
			from.setForeground(Color.BLACK);
		} catch (Exception e) {
			dateFrom = null;
			from.setForeground(Color.RED);
		}
	}
	
	public void setTo(String text) {
		String tString = convertTimeFormat(text);
		toString = text;
		to.setText(tString);
		try {
			dateTo = sdf.parse(tString);
			to.setForeground(Color.BLACK);
		} catch (Exception e) {
			dateTo = null;
			to.setForeground(Color.RED);
		}
		
	}

	private String convertTimeFormat(String text){
		// Padding with twelve spaces lets partial input be sliced without index errors; for
		// example "ab" becomes "ab.  .     :  ", which fails to parse and shows red.
		text += "            "; // mame 8 datum + 4 cas - spolu 12 znakov
		// Characters 0–1, 2–3 and 4–7 become the date parts and 8–9 and 10–11 the time, matching
		// the sdf pattern.
		return text.substring(0, 2) + "." + text.substring(2, 4) + "." + text.substring(4, 8) + " " + text.substring(8, 10) + ":" + text.substring(10, 12);
	}
	
	public void setInitialState(boolean capsLock, boolean shift) {
		if(keyboardPanel!=null) {	
			keyboardPanel.setCapsLock(capsLock);
			keyboardPanel.setShiftKey(shift);
		}
	}
	
	public boolean isSubmitted() {
		return !canceled;
	}
	
	/**
	 * Highlights and activates the "from" field; call it before showing the dialog, since nothing
	 * is highlighted until the first call.
	 */
	public void initDialog() {
		setWriteFrom(true);
	}
	
	private void setWriteFrom(boolean value) {
		if(value) {
			fromLabel.setOpaque(true);
			toLabel.setOpaque(false);
			from.setOpaque(true);
			to.setOpaque(false);
		} else {
			fromLabel.setOpaque(false);
			toLabel.setOpaque(true);
			from.setOpaque(false);
			to.setOpaque(true);
		}
		fromLabel.repaint();
		toLabel.repaint();
		from.repaint();
		to.repaint();
		writeFrom = value;
	}
	
	private void error() {
		MsgUtils.beep();
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

}
