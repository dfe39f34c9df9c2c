package synchronization.uxkom.setup;

/**
 * Dialog for the settings of the uxkom synchronizer: the csv fields and the five VAT codes.
 */
public class ConfigView extends synchronization.csv.setup.ConfigView {

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal, "dialog.synchronization.uxkom");
        addCsvFields();
        addTextField("dialog.synchronization.uxkom.vat_a", "vatA");
        addTextField("dialog.synchronization.uxkom.vat_b", "vatB");
        addTextField("dialog.synchronization.uxkom.vat_c", "vatC");
        addTextField("dialog.synchronization.uxkom.vat_d", "vatD");
        addTextField("dialog.synchronization.uxkom.vat_e", "vatE");
    }
}
