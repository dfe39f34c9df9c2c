package sk.tallemex.pos.setup.view;

import localization.Localization;

import sk.tallemex.pos.setup.controller.DbMaintenanceController;

/**
 * Shows the progress of the database maintenance that the controller runs on its own thread.
 * Start runs it, Stop asks it to end after the current table; the dialog cannot be closed while it
 * runs.
 */
public class DbMaintenanceDetail extends RunProgressDetail {

    public DbMaintenanceDetail(java.awt.Frame parent, boolean modal, DbMaintenanceController controller) {
        super(parent, Localization.getString("dialog.setup.main_frame.menu.tools.db_maintenance"), modal);
        this.controller = controller;
    }

    protected void startRun() {
        started(false);
        controller.runDbMaintenance();
    }

    protected void stopRun() {
        controller.stopDbMaintenance();
    }

    /**
     * Called by the controller when the run has ended, however it ended.
     */
    public void dbMaintenanceFinished() {
        finished();
    }

    private DbMaintenanceController controller;
}
