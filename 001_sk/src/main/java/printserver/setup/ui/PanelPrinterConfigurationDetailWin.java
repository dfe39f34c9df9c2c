/*
 * Lets the user choose one of the printers the Java print service lookup finds on this machine,
 * preselected with the printer's stored name, and savePrinter writes the chosen name back to the
 * printer object.
 */
package printserver.setup.ui;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import printserver.setup.WinPrinter;

/**
 * Panel pre nastavenie konkretnej konfiguracie
 */
public class PanelPrinterConfigurationDetailWin extends PanelPrinterConfigurationDetail{
    
    /** Creates new form PanelPrinterConfigurationDetail */
    public PanelPrinterConfigurationDetailWin(WinPrinter s) {
        setup = s;
        initComponents();
    }
    
    /**
     * Inicializacia komponentov na paneli
     */
    private void initComponents(){
        // Null for both flavor and attributes asks for every installed print service rather than
        // only those supporting a given format.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            comboPrinters.addItem(services[i].getName());
        }
        
        setLayout(new MigLayout("", "[pref!][pref!][grow,fill]", "[pref!][grow,fill]"));
        add(new JLabel(Localization.getString("dialog.printserver_detail.parallel.field.port")));
        add(comboPrinters,"wrap");
        
        // A stored name matching no installed printer leaves the first found printer selected, or
        // none if no printer was found.
        comboPrinters.setSelectedItem(setup.getPrinterName());

    }
    
    /**
     * Ulozi udaje o konfiguracii
     */
    public void savePrinter(){
        setup.setPrinterName((String)comboPrinters.getSelectedItem());
    }
    
    private JComboBox comboPrinters = new JComboBox();
    private WinPrinter setup;
}
