package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pos.setup.controller.RemoveOlderDataController;

/**
 * Asks for the date before which bills, closures and journals are removed, and shows the progress
 * of the removal that the controller runs on its own thread. Stop rolls the removal back. The
 * dialog stays closable: the controller reports no end when the user declines its confirmation.
 */
public class RemoveOlderDataDetail extends RunProgressDetail {

    public RemoveOlderDataDetail(java.awt.Frame parent, boolean modal, RemoveOlderDataController controller) {
        super(parent, Localization.getString("dialog.setup.main_frame.menu.tools.remove_older_data"), modal);
        this.controller = controller;
        JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datePanel.add(new JLabel(Localization.getString("dialog.setup.remove_older_data.older_than")));
        date.setFormats(new String[] { "dd.MM.yyyy" });
        date.setDate(new java.util.Date(System.currentTimeMillis()));
        datePanel.add(date);
        getContentPane().add(datePanel, BorderLayout.NORTH);
    }

    protected void startRun() {
        if (date.getDate() == null) {
            return;
        }
        started(true);
        controller.runRemoveOlderData();
    }

    protected void stopRun() {
        controller.stopRemoveOlderData();
    }

    public java.util.Date getDate() {
        return date.getDate();
    }

    /**
     * Called by the controller when the run has ended, however it ended.
     */
    public void removeOlderDataFinished() {
        finished();
    }

    private RemoveOlderDataController controller;
    private JXDatePicker date = new JXDatePicker();
}
