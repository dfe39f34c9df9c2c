/*
 * Modal-capable Swing dialog that edits two settings of a ConfigBean: a lookup directory path and
 * a loop wait number. The caller passes a bean through setBean, which copies its values into the
 * text field and spinner. OK writes the edited values back into that same bean, sets the submitted
 * flag and hides the dialog. Cancel asks for confirmation first and, unless the answer is 1, also
 * writes the values back but leaves submitted false, so callers tell the outcomes apart with
 * isSubmitted once the dialog is hidden.
 */
package sk.tallemex.pos.camarero;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

public class ConfigDialog extends JDialog implements WindowListener, ActionListener
{
	/**
	 * Bean being edited. It is set by setBean and updated in place, so it must be set before OK,
	 * Cancel or window closing runs.
	 */
	private ConfigBean bean;
	private ConfigController configController;
	/**
	 * Starts false and becomes true only on OK.
	 */
	private boolean submitted = false;

	private JTextField    txtPath = new JTextField();
	private JSpinner      spinWaitSequence = new JSpinner();
	private JButton       btnPath = new JButton("...");
	private JButton       btnOk = new JButton(Localization.getString("general.ok"));
	private JButton       btnCancel = new JButton(Localization.getString("general.cancel"));

	public ConfigDialog(JFrame parent, boolean modal, ConfigController configController)
	{
		super(parent, modal);
		this.configController = configController;

		initComponents();
	}


	private void initComponents()
	{
		this.setSize(500, 200);
		// Centering runs after setSize, so the centered position uses the 500 by 200 size.
		WindowUtils.centerWindow(this);

		// Four columns: labels, a second fixed column, a growing third column that takes extra
		// width, and a fourth for the browse button. The third row grows vertically to absorb
		// spare height.
		this.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!]", "[pref!][pref!][grow,fill][pref!][pref!]"));

		// Paths
		this.add(new JLabel(Localization.getString("dialog.camarero_setup.path")));
		// Spanning two cells lets the path field reach into the growing column, leaving the last
		// column for the browse button.
		this.add(txtPath, "grow, span 2");
		btnPath.addActionListener(this);
		this.add(btnPath, "wrap");
		// Wait sequence
		this.add(new JLabel(Localization.getString("dialog.camarero_setup.wait_sequence")));
		// Long bounds keep the spinner value a Long, which the casts in the OK and Cancel paths
		// rely on. The editor steps by 1 between 0 and 99999.
		spinWaitSequence.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf(99999), Long.valueOf(1)));
		this.add(spinWaitSequence, "width 100:100:100, wrap");
		// Empty label fills the growing row, so the separator and buttons stay at the bottom.
		this.add(new JLabel(""), "wrap");

		this.add(new JSeparator(SwingConstants.HORIZONTAL), "span 4, grow, wrap");

		btnOk.addActionListener(this);
		// "span, split" puts OK and Cancel together in one cell across the row, aligned right.
		this.add(btnOk, "span, split, align right");
		btnCancel.addActionListener(this);
		this.add(btnCancel, "wrap push");
	}

	public void setBean(ConfigBean bean)
	{
		this.bean = bean;
		txtPath.setText(bean.getLookupDirectory());
		spinWaitSequence.setValue(bean.getLoopWait());
	}

	public ConfigBean getBean()
	{
		return bean;
	}

	public boolean isSubmitted()
	{
		return submitted;
	}

	public void windowActivated(WindowEvent event)
	{
	}

	public void windowClosed(WindowEvent event)
	{
	}

	/**
	 * A confirmation result of 1 returns early and keeps the dialog open. Any other result stores
	 * the edits, leaves submitted false and hides the dialog.
	 */
	public void windowClosing(WindowEvent event)
	{
		if (MsgUtils.showYesNoDialog(Localization.getString("dialog.camarero_setup.data_changed_really_can_exit"), 
				this) == 1) return;
		bean.setLookupDirectory(txtPath.getText());
	    bean.setLoopWait(((Long) spinWaitSequence.getValue()).longValue());
		submitted = false;
		this.setVisible(false);
	}

	public void windowDeactivated(WindowEvent event)
	{
	}

	public void windowDeiconified(WindowEvent event)
	{
	}

	public void windowIconified(WindowEvent event)
	{
	}

	public void windowOpened(WindowEvent event)
	{
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == btnPath)
		{
			// Browse lookup directory
			JFileChooser fc = new JFileChooser();
			// Starts the chooser at the path currently typed in the field.
			fc.setSelectedFile(new File(txtPath.getText()));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			// The field changes only when a directory is approved; cancelling the chooser keeps
			// the old text.
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) txtPath.setText(fc.getSelectedFile().getAbsolutePath());
		}
		else
		if (event.getSource() == btnOk)
		{
			bean.setLookupDirectory(txtPath.getText());
		    bean.setLoopWait(((Long) spinWaitSequence.getValue()).longValue());
			submitted = true;
			// Hiding rather than disposing lets a modal caller's setVisible(true) return and then
			// read getBean and isSubmitted.
			this.setVisible(false);
		}
		else
		if (event.getSource() == btnCancel)
		{
			// Same confirmation as window closing: result 1 keeps the dialog open. Otherwise the
			// edits are still stored, but submitted stays false.
			if (MsgUtils.showYesNoDialog(Localization.getString("dialog.camarero_setup.data_changed_really_can_exit"),
					this) == 1) return;
			bean.setLookupDirectory(txtPath.getText());
		    bean.setLoopWait(((Long) spinWaitSequence.getValue()).longValue());
			submitted = false;
			this.setVisible(false);
		}
	}
}
