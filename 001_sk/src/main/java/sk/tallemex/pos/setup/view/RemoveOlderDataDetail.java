package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pos.setup.controller.RemoveOlderDataController;

/**
 * Asks for the date before which bills, closures and journals are removed, and shows the progress
 * of the removal that the controller runs on its own thread. Stop rolls the removal back. The
 * dialog stays closable: the controller reports no end when the user declines its confirmation.
 */
public class RemoveOlderDataDetail extends JDialog implements ActionListener {

    public RemoveOlderDataDetail(java.awt.Frame parent, boolean modal, RemoveOlderDataController controller) {
        super(parent, Localization.getString("dialog.setup.main_frame.menu.tools.remove_older_data"), modal);
        this.controller = controller;
        txtLog.setEditable(false);
        JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datePanel.add(new JLabel(Localization.getString("dialog.setup.remove_older_data.older_than")));
        date.setFormats(new String[] { "dd.MM.yyyy" });
        date.setDate(new java.util.Date(System.currentTimeMillis()));
        datePanel.add(date);
        getContentPane().add(datePanel, BorderLayout.NORTH);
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
            if (date.getDate() == null) {
                return;
            }
            txtLog.setText("");
            btnStart.setEnabled(false);
            btnStop.setEnabled(true);
            controller.runRemoveOlderData();
        } else if (e.getSource() == btnStop) {
            btnStop.setEnabled(false);
            controller.stopRemoveOlderData();
        } else {
            dispose();
        }
    }

    public java.util.Date getDate() {
        return date.getDate();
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
    public void removeOlderDataFinished() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                btnStart.setEnabled(true);
                btnClose.setEnabled(true);
                btnStop.setEnabled(false);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            }
        });
    }

    private RemoveOlderDataController controller;
    private JXDatePicker date = new JXDatePicker();
    private JTextArea txtLog = new JTextArea();
    private JButton btnStart = new JButton(Localization.getString("general.run"));
    private JButton btnStop = new JButton(Localization.getString("dialog.setup.db_maintenance.stop"));
    private JButton btnClose = new JButton(Localization.getString("general.close"));
}
