package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import localization.Localization;

/**
 * Shows the progress of a run that the controller does on its own thread: Start runs it, Stop asks
 * it to end, Close closes the dialog.
 */
public abstract class RunProgressDetail extends JDialog implements ActionListener {

    protected RunProgressDetail(java.awt.Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        txtLog.setEditable(false);
        getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnStart);
        buttons.add(btnStop);
        buttons.add(btnClose);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        btnStart.addActionListener(this);
        btnStop.addActionListener(this);
        btnClose.addActionListener(this);
        btnStop.setEnabled(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(500, 400);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnStart) {
            startRun();
        } else if (e.getSource() == btnStop) {
            btnStop.setEnabled(false);
            stopRun();
        } else {
            dispose();
        }
    }

    /** Start was pressed: calls started and has the controller run. */
    protected abstract void startRun();

    /** Stop was pressed: asks the controller to end the run. */
    protected abstract void stopRun();

    /**
     * Clears the log and switches the buttons to a running state; a run that is not closable also
     * keeps the dialog from being closed until it has finished.
     */
    protected void started(boolean closable) {
        txtLog.setText("");
        btnStart.setEnabled(false);
        btnStop.setEnabled(true);
        if (!closable) {
            btnClose.setEnabled(false);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * May be called from the maintenance thread.
     */
    public void addText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                txtLog.append(text);
            }
        });
    }

    /**
     * Called when the run has ended, however it ended.
     */
    protected void finished() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                btnStart.setEnabled(true);
                btnClose.setEnabled(true);
                btnStop.setEnabled(false);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            }
        });
    }

    private JTextArea txtLog = new JTextArea();
    private JButton btnStart = new JButton(Localization.getString("general.run"));
    private JButton btnStop = new JButton(Localization.getString("dialog.setup.db_maintenance.stop"));
    private JButton btnClose = new JButton(Localization.getString("general.close"));
}
