/*
 * Builds the ftp.csv settings dialog. The public constructor only supplies the title key, and the
 * protected one adds the fields, so a subclass gets the same fields under its own title. The csv
 * fields are listed here one by one instead of through addCsvFields. This leaves out the local
 * offline and copy report folders and the user credit box; the bean derives the report folders
 * from the temp directory.
 */
package synchronization.ftp.csv.setup;

/**
 * Dialog for the settings of the ftp.csv synchronizer: the local folders and the FTP server.
 */
public class ConfigView extends synchronization.csv.setup.ConfigView {

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        this(parent, modal, "dialog.synchronization.ftp_csv");
    }

    /**
     * Also used by the navajo dialog, which shows the same fields.
     */
    protected ConfigView(java.awt.Frame parent, boolean modal, String titleKey) {
        super(parent, modal, titleKey);
        addTextField("dialog.synchronization.csv.command_directory", "commandDirectory");
        addTextField("dialog.synchronization.csv.temporary_directory", "tempDirectory");
        addCheckBox("dialog.synchronization.csv.use_load_price_level", "useLoadPriceLevel");
        addTextField("dialog.synchronization.csv.load_price_level", "loadPriceLevel");
        addCheckBox("dialog.synchronization.csv.gener_paragon_plu_report", "generParagonPluReport");
        addTextField("dialog.synchronization.ftp.server", "ftpServer");
        addTextField("dialog.synchronization.ftp.user", "ftpUser");
        // A masked field, bound through "text" like the plain text fields.
        addField("dialog.synchronization.ftp.password", "ftpPassword", new javax.swing.JPasswordField(25), "text");
        addTextField("dialog.synchronization.ftp.working_dir", "ftpWorkingDir");
        addTextField("dialog.synchronization.ftp.offline_report_dir", "ftpOfflineReportDir");
        addTextField("dialog.synchronization.ftp.copy_report_dir", "ftpCopyReportDir");
        // Both waits are long properties of the bean, edited in text fields.
        addTextField("dialog.synchronization.ftp.wait_time_after_succesfull_test", "waitTimeAfterSuccesfullTest");
        addTextField("dialog.synchronization.ftp.wait_time_after_not_succesfull_test", "waitTimeAfterNotSuccesfullTest");
    }
}
