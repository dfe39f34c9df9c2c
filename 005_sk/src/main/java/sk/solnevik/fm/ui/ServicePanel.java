/*
 * Swing panel that sends free-typed commands to the fiscal module through FMUtil and shows a log
 * of the outcome. The constructor puts a device-number spinner and the Execute button above a
 * vertical split of the editable command area and the read-only result area. It then registers the
 * panel itself as the button's listener, so each click runs actionPerformed over the whole command
 * text.
 */
package sk.solnevik.fm.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import sk.solnevik.fm.pegas06.FMUtil;
import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * Runs FMUtil commands ("Action:arg1,arg2,...", one a line) on the fiscal module and shows each
 * answer, or the error code, below.
 */
public class ServicePanel extends JPanel implements ActionListener
{
	private FMUtil util;

	private JTextArea txtCommands = new JTextArea(10, 40);
	private JTextArea txtResult = new JTextArea(10, 40);
	/**
	 * Device number 0-255, starting at 1; the one value is passed to every executeCommand call of
	 * a run.
	 */
	private JSpinner spinDeviceNumber = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private JButton btnExecute = new JButton("Execute");

	public ServicePanel(FMUtil util)
	{
		this.util = util;
		setLayout(new BorderLayout());

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Device number:"));
		top.add(spinDeviceNumber);
		top.add(btnExecute);
		add(top, BorderLayout.NORTH);

		txtResult.setEditable(false);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(txtCommands), new JScrollPane(txtResult)),
				BorderLayout.CENTER);

		btnExecute.addActionListener(this);
	}

	/**
	 * Blank lines are skipped; the first failing command stops the run.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int deviceNumber = (Integer) spinDeviceNumber.getValue();
		String[] commands = txtCommands.getText().split("\n");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i].trim().equals(""))
				continue;
			try
			{
				String answer = util.executeCommand(commands[i].trim(), deviceNumber);
				// Each result line starts with a code and a slash: 0 on success, the module's
				// error code, or -1000 for any other exception. E.g. a command failing with code 5
				// logs "5/" plus the command, and the run ends there.
				result.append("0/" + commands[i] + "\n");
				if (answer != null && !answer.equals(""))
					result.append(answer + "\n");
			}
			catch (Pegas06FMException ex)
			{
				result.append(ex.getErrorCode() + "/" + commands[i] + "\n");
				break;
			}
			catch (Exception ex)
			{
				result.append("-1000/" + commands[i] + " " + ex.getMessage() + "\n");
				break;
			}
		}
		// The result area is replaced, not appended to, so it holds only the latest run.
		txtResult.setText(result.toString());
	}
}
