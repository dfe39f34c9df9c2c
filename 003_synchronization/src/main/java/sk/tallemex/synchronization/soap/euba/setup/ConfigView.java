/*
 * Builds the soap.euba settings dialog on the csv dialog base: the title comes from a localization
 * key, and six fields are bound by property name to the bean passed to setBean. addCsvFields is
 * not called, so none of the csv fields appear here.
 */
package sk.tallemex.synchronization.soap.euba.setup;

/**
 * Dialog for the settings of the soap.euba synchronizer.
 */
public class ConfigView extends synchronization.csv.setup.ConfigView {

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal, "dialog.synchronization.soap_euba");
        addTextField("dialog.synchronization.soap_euba.http_username", "httpUsername");
        // The password sits in a JPasswordField bound through its "text" property, which is what
        // addTextField binds, so it reads and writes the bean like the other fields but shows
        // masked characters.
        addField("dialog.synchronization.soap_euba.http_password", "httpPassword", new javax.swing.JPasswordField(25), "text");
        addTextField("dialog.synchronization.soap_euba.receiver_id", "receiverId");
        addTextField("dialog.synchronization.soap_euba.sender_id", "senderId");
        addTextField("dialog.synchronization.soap_euba.report_dir", "reportDir");
        // The time is bound as free text, and nothing in the dialog checks the "HH:mm" form.
        addTextField("dialog.synchronization.soap_euba.time_to_download_plu", "timeToDownloadPLU");
    }
}
