/*
 * Copies a removable drive, picked from those the CardReader reports, into a .bin file. The dialog
 * is also the reader's CardReaderStateListener: the copy runs on a new thread, and the reader's
 * startCopy, copyState, endCopy, errorCopy and interrupted callbacks lock or unlock the inputs and
 * move the progress bar. setCardReader must be called before the dialog is shown. The drive list,
 * the window close handler and the copy all use that reader, and the modal setVisible call blocks
 * its caller.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.cardreader.CardReader;
import sk.tallemex.pegas06.cardreader.CardReaderStateListener;
import sk.tallemex.pegas06.cardreader.DriveInfo;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.MsgUtils;

public class CopySDCardDialog extends JDialog implements WindowListener,ActionListener,CardReaderStateListener {

	private JLabel lblDrive = new JLabel(Localization.getString("service.dialog.copy_sd_card.drive")+":");
	private JLabel lblPath = new JLabel(Localization.getString("service.dialog.copy_sd_card.path")+":");
	private JComboBox comboDrive = new JComboBox();
	private JButton btnRefresh = new JButton(Localization.getString("service.dialog.copy_sd_card.refresh"));
	private JTextField txtPath = new JTextField();
	private JButton btnPath = new JButton("...");
	private JProgressBar progressCopy = new JProgressBar();
	private JButton btnCopy = new JButton(Localization.getString("service.dialog.copy_sd_card.copy"));

	/**
	 * Null until setCardReader runs; refresh, windowClosing and the copy thread all call methods
	 * on it.
	 */
	private CardReader reader;

	public CopySDCardDialog(JDialog parent) {
		super(parent,true);

		//dlzka x sirka
		int w = 600;
		int h = 150;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	public CopySDCardDialog(JFrame parent) {
		super(parent,true);

		//dlzka x sirka
		int w = 600;
		int h = 150;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	private void initComponents() {
		addWindowListener(this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLayout(new MigLayout("","[pref!][pref!][grow,fill][pref!]","[pref!][pref!][pref!]"));

		setResizable(false);

		add(lblDrive);
		add(comboDrive);
		add(btnRefresh,"skip 1, grow, wrap");
		btnRefresh.addActionListener(this);

		add(lblPath);
		add(txtPath,"span 2, grow");
		add(btnPath, "grow, wrap");
		btnPath.addActionListener(this);

		add(progressCopy, "skip 1,span 2, grow");
		progressCopy.setString("");
		progressCopy.setStringPainted(true);

		add(btnCopy, "grow");
		btnCopy.addActionListener(this);
	}

	/**
	 * Stores the reader and fills the drive list at once, so the combo box is ready before the
	 * dialog opens.
	 */
	public void setCardReader(CardReader reader) {
		this.reader = reader;
		refresh();
	}

	/**
	 * Rebuilds the combo box from scratch. An empty array leaves it empty, and the copy button
	 * then stops at the must-select-drive error.
	 */
	private void refresh() {
		DriveInfo[] drives = reader.getRemovableDevices();
		comboDrive.removeAllItems();
		for(int i = 0; i < drives.length; i++) {
	    	comboDrive.addItem(drives[i]);
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Runs when the user closes the window, before DISPOSE_ON_CLOSE disposes it, and asks the
		// reader to stop.
		reader.stop();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Total size from startCopy, used for the percentage and for the "position/total" text.
	 */
	private long sizeInBytes = 0;

	/**
	 * Resets the bar to a 0 to 100 scale and disables every input, so the drive and path cannot
	 * change while the copy runs.
	 */
	@Override
	public void startCopy(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
		progressCopy.setMinimum(0);
		progressCopy.setMaximum(100);
		progressCopy.setValue(0);

		comboDrive.setEnabled(false);
		txtPath.setEnabled(false);
		btnRefresh.setEnabled(false);
		btnPath.setEnabled(false);
		btnCopy.setEnabled(false);

		loop = 0;
	}

	/**
	 * Counts copyState calls since the last startCopy.
	 */
	private long loop = 0;

	@Override
	public void copyState(long position) {
		loop++;

		// Redraws only on every tenth call. Both values are turned into double so the division is
		// not integer division: position 5242880 of 10485760 gives 50 and the text
		// "5242880/10485760". A total of 0 gives NaN or Infinity, which the int cast turns into 0
		// or Integer.MAX_VALUE.
		if(loop % 10 == 0) {
			double done = position;
			double total = sizeInBytes;
			progressCopy.setValue((int)(done/total*100));
			progressCopy.setString(position+"/"+sizeInBytes);
		}

	}

	/**
	 * Set when a copy starts and set back to null by endCopy and errorCopy.
	 */
	private Thread thread = null;

	@Override
	public void endCopy() {
		comboDrive.setEnabled(true);
		txtPath.setEnabled(true);
		btnRefresh.setEnabled(true);
		btnPath.setEnabled(true);
		btnCopy.setEnabled(true);
		
		// Shows the full size as done, whatever position was reported last.
		progressCopy.setString(sizeInBytes+"/"+sizeInBytes);
		progressCopy.setValue(100);

		MsgUtils.info(Localization.getString("service.dialog.copy_sd_card.info.copy_ok"),this);
		
		thread = null;
	}

	/**
	 * Turns the inputs back on but leaves the bar at its last value; the exception message goes on
	 * a second line of the info box.
	 */
	@Override
	public void errorCopy(Exception e) {
		comboDrive.setEnabled(true);
		txtPath.setEnabled(true);
		btnRefresh.setEnabled(true);
		btnPath.setEnabled(true);
		btnCopy.setEnabled(true);

		MsgUtils.info(Localization.getString("service.dialog.copy_sd_card.error.copy")+"\n"+e.getMessage(),this);
		thread = null;
	}

	@Override
	public void interrupted() {
		// Only shows a message; it does not turn the inputs back on or clear thread.
		MsgUtils.info(Localization.getString("service.dialog.copy_sd_card.error.interrupted"),this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnPath) {
			JFileChooser chooser = new JFileChooser();

	        //vycisti vsetky nastavene fileters
			FileFilter[] filters = chooser.getChoosableFileFilters();
	        // Removes the default filters, including the accept-all one, so only the .bin filter
	        // is offered.
	        for(int i = 0; i < filters.length; i++) {
	        	chooser.removeChoosableFileFilter(filters[i]);
	        }

	        chooser.addChoosableFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					if(f.isDirectory()) return true;
					// endsWith is case-sensitive, so a file named DUMP.BIN is not listed.
					if(f.isFile() && f.getName().endsWith(".bin")) return true;
					return false;
				}

				@Override
				public String getDescription() {
					return "*.bin";
				}
	        });

	        //nastavenie ze moze vybrat iba jeden subor
	        chooser.setMultiSelectionEnabled(false);

	        // A save dialog is used because the target file may not exist yet.
	        int returnVal = chooser.showSaveDialog(this);

	        //ak nebol zruseny
	        if(returnVal == JFileChooser.APPROVE_OPTION) {

	        	String filename = chooser.getSelectedFile().getAbsolutePath();
	        	// A chosen name "dump" becomes "dump.bin"; a name that already ends in .bin is
	        	// kept as it is.
	        	if(!filename.endsWith(".bin")) {
	        		filename += ".bin";
	        	}

	        	txtPath.setText(filename);
	        }
		} else if(e.getSource() == btnRefresh) {
			refresh();
		} else if(e.getSource() == btnCopy) {
			String path = txtPath.getText();

			// A path of only spaces is rejected too, but the untrimmed text is what is used after
			// this.
			if(path.trim().equals("")) {
				MsgUtils.error(Localization.getString("error.must_select_path"),this);
				return;
			}

			final File f = new File(path);
			File parent = f.getParentFile();

			// A bare file name has no parent and skips this check. mkdirs creates every missing
			// level and returns false if it fails.
			if(parent != null && !parent.exists()) {
				int ok = MsgUtils.showYesNoDialog(Localization.getString("service.dialog.copy_sd_card.dir_not_exist_create_now"), this);
				if(ok == JOptionPane.YES_OPTION) {
					boolean created = parent.mkdirs();
					if(!created) {
						MsgUtils.error(Localization.getString("error.cannot_create_dir"),this);
						return;
					}
				} else {
					return;
				}
			}

			//ak subor existuje, bude sa prepisovat
			if(f.exists()) {
				int ok = MsgUtils.showYesNoDialog(Localization.getString("service.dialog.copy_sd_card.file_exist"), this);
				// Only an explicit No stops here; any other answer, such as closing the prompt,
				// lets the copy overwrite the file.
				if(ok == JOptionPane.NO_OPTION) {
					return;
				}
			}

			// The drive is checked last, so the path prompts, and any folder creation, come first.
			if(comboDrive.getSelectedIndex() == -1) {
				MsgUtils.error(Localization.getString("service.dialog.copy_sd_card.error.must_select_drive"),this);
				return;
			}

			// The copy runs off the event thread so the dialog can keep redrawing. The drive is
			// read from the combo box when the thread runs, not when the button is clicked.
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					reader.copy((DriveInfo)comboDrive.getSelectedItem(), f, CopySDCardDialog.this);
				}

			});

			thread.start();
		}
	}
}
