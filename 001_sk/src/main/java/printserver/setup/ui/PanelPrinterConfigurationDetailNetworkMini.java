/*
 * Edits the address of a network printer: the constructor keeps the given printer object and fills
 * one text field from its stored address, and savePrinter copies the field text back to that same
 * object, so edits reach the object only when savePrinter is called.
 */
package printserver.setup.ui;

import javax.swing.JLabel;
import javax.swing.JTextField;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import printserver.setup.NetworkMiniPrinter;

/**
 * Panel pre nastavenie konkretnej konfiguracie
 */
public class PanelPrinterConfigurationDetailNetworkMini extends PanelPrinterConfigurationDetail{
    
    /** Creates new form PanelPrinterConfigurationDetail */
    public PanelPrinterConfigurationDetailNetworkMini(NetworkMiniPrinter s) {
        setup = s;
        initComponents();
    }

    /**
     * Inicializacia komponentov na paneli
     */
    private void initComponents(){
        setLayout(new MigLayout("", "[pref!][pref!][grow,fill]", "[pref!][grow,fill]"));
        add(new JLabel(Localization.getString("dialog.printserver_detail.network_mini.field.address")));
        add(txtIpAddress,"width 100::,wrap");
        
        txtIpAddress.setText(setup.getPrinterAddress());
    }
    
    /**
     * Ulozi udaje o konfiguracii
     */
    public void savePrinter(){
        // The text is stored exactly as typed, so a cleared field stores an empty string.
        setup.setPrinterNameAddress(txtIpAddress.getText());
    }
    
    private JTextField txtIpAddress = new JTextField();
    private NetworkMiniPrinter setup;
}
