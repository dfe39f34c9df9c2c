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

import sk.tallemex.pos.setup.controller.DbMaintenanceController;

/**
 * Shows the progress of the database maintenance that the controller runs on its own thread.
 * Start runs it, Stop asks it to end after the current table; the dialog cannot be closed while it
 * runs.
 */
public class DbMaintenanceDetail extends JDialog implements ActionListener {

    public DbMaintenanceDetail(java.awt.Frame parent, boolean modal, DbMaintenanceController controller) {
        super(parent, Localization.getString("dialog.setup.main_frame.menu.tools.db_maintenance"), modal);
        this.controller = controller;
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
            txtLog.setText("");
            btnStart.setEnabled(false);
            btnClose.setEnabled(false);
            btnStop.setEnabled(true);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            controller.runDbMaintenance();
        } else if (e.getSource() == btnStop) {
            btnStop.setEnabled(false);
            controller.stopDbMaintenance();
        } else {
            dispose();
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
     * Called by the controller when the run has ended, however it ended.
     */
    public void dbMaintenanceFinished() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                btnStart.setEnabled(true);
                btnClose.setEnabled(true);
                btnStop.setEnabled(false);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            }
        });
    }

    private DbMaintenanceController controller;
    private JTextArea txtLog = new JTextArea();
    private JButton btnStart = new JButton(Localization.getString("general.run"));
    private JButton btnStop = new JButton(Localization.getString("dialog.setup.db_maintenance.stop"));
    private JButton btnClose = new JButton(Localization.getString("general.close"));
}
