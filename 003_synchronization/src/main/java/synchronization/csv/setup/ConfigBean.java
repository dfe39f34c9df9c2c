package synchronization.csv.setup;

/**
 * The settings of csv_synchro.config: the uxkom ones, whose VAT codes the csv synchronizer
 * neither shows nor stores.
 */
public class ConfigBean extends synchronization.uxkom.setup.ConfigBean {
}
