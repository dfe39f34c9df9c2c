/*
 * Lets the user pick a parallel port for a printer: the combo is filled with the port names
 * reported by the comm-port library, preselected with the printer's stored port, and savePrinter
 * writes the choice back to the printer object.
 */
package printserver.setup.ui;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import printserver.setup.ParallelPrinter;

/**
 * Panel pre nastavenie konkretnej konfiguracie
 */
public class PanelPrinterConfigurationDetailParallel extends PanelPrinterConfigurationDetail{
    
    /** Creates new form PanelPrinterConfigurationDetail */
    public PanelPrinterConfigurationDetailParallel(ParallelPrinter s) {
        setup = s;
        initComponents();
    }
    
    /**
     * Inicializacia komponentov na paneli
     */
    private void initComponents(){
        Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();

        // Only parallel ports are listed; serial and other port types match no case of the switch
        // and are skipped.
        while (thePorts.hasMoreElements()) {
            CommPortIdentifier com = (CommPortIdentifier) thePorts.nextElement();
            switch (com.getPortType()) {
            case CommPortIdentifier.PORT_PARALLEL:
                comboPort.addItem(com.getName());
                break;
            }
        }
        
        setLayout(new MigLayout("", "[pref!][pref!][grow,fill]", "[pref!][grow,fill]"));
        add(new JLabel(Localization.getString("dialog.printserver_detail.parallel.field.port")));
        add(comboPort,"wrap");
        
        // A stored port that isn't among the listed names leaves the first found port selected, or
        // nothing when no parallel port exists.
        comboPort.setSelectedItem(setup.getLpt());

    }
    
    /**
     * Ulozi udaje o konfiguracii
     */
    public void savePrinter(){
        // With no ports listed the selection is null, so null is stored.
        setup.setLpt((String)comboPort.getSelectedItem());
    }
    
    private JComboBox comboPort = new JComboBox();
    private ParallelPrinter setup;
}
