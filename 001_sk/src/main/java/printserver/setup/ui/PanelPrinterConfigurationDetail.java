package printserver.setup.ui;

import javax.swing.JPanel;

/**
 * Abstrakcna panel pre nastavenie konkretneho typu konfiguracie
 */
public abstract class PanelPrinterConfigurationDetail extends JPanel{
    
    /**
     * zapise udaje o konfiguracii z panelu do objektu PrinteSetup
     */
    public abstract void savePrinter();
}
