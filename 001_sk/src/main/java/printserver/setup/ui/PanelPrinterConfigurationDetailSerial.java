/*
 * Edits the serial link of a printer: the port combo is filled with the serial ports the comm-port
 * library reports, while baud rate, data bits, stop bits and parity come from fixed lists. Each
 * combo is preselected from the printer object kept by the constructor, and savePrinter copies all
 * five choices back to that object in one call.
 */
package printserver.setup.ui;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import printserver.setup.SerialPrinter;

/**
 * Panel pre nastavenie konkretnej konfiguracie
 */
public class PanelPrinterConfigurationDetailSerial extends PanelPrinterConfigurationDetail{
    
    /** Creates new form PanelPrinterConfigurationDetail */
    public PanelPrinterConfigurationDetailSerial(SerialPrinter s) {
        setup = s;
        initComponents();
    }
    
    /**
     * Inicializacia komponentov na paneli
     */
    private void initComponents(){
        Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();

        // Only serial ports are listed; other port types match no case of the switch and are
        // skipped.
        while (thePorts.hasMoreElements()) {
            CommPortIdentifier com = (CommPortIdentifier) thePorts.nextElement();
            switch (com.getPortType()) {
            case CommPortIdentifier.PORT_SERIAL:
                comboPort.addItem(com.getName());
                break;
            }
        }
        
        // Three columns and six rows: each setting puts a label in the first column and its combo
        // in the second, with wrap starting the next row, and the last row takes the remaining
        // height.
        setLayout(new MigLayout("", "[pref!][pref!][grow,fill]", "[pref!][pref!][pref!][pref!][pref!][grow,fill]"));
        add(new JLabel(Localization.getString("dialog.printserver_detail.serial.field.port")));
        add(comboPort,"wrap");
        
        comboPort.setSelectedItem(setup.getComPort());
        
        add(new JLabel(Localization.getString("dialog.printserver_detail.serial.field.communication_speed")));
        add(comboBaudRate,"wrap");
        // Each fixed-list combo starts on its first item, so a stored value that equals no listed
        // item (a baud rate of 300, say) leaves 1200 selected, and saving would then store 1200.
        comboBaudRate.setSelectedItem(setup.getBaudRate());
        
        add(new JLabel(Localization.getString("dialog.printserver_detail.serial.field.databits")));
        add(comboDataBits,"wrap");
        comboDataBits.setSelectedItem(setup.getDataBits());
        
        add(new JLabel(Localization.getString("dialog.printserver_detail.serial.field.stopbits")));
        add(comboStopBits,"wrap");
        comboStopBits.setSelectedItem(setup.getStopBit());
        
        add(new JLabel(Localization.getString("dialog.printserver_detail.serial.field.parity")));
        add(comboParity,"wrap");
        comboParity.setSelectedItem(setup.getParity());
    }
    
    /**
     * Ulozi udaje o konfiguracii
     */
    public void savePrinter(){
        setup.setComPort((String)comboPort.getSelectedItem());
        // The casts match the element types of the fixed lists: Integer for baud rate and data
        // bits, Float for stop bits and String for parity and port.
        setup.setBaudRate((Integer)comboBaudRate.getSelectedItem());
        setup.setDataBits((Integer)comboDataBits.getSelectedItem());
        setup.setStopBit((Float)comboStopBits.getSelectedItem());
        setup.setParity((String)comboParity.getSelectedItem());
    }
    
    private JComboBox comboPort = new JComboBox();
    private JComboBox comboBaudRate = new JComboBox(new Integer[]{1200,2400,4800,9600,19200,38400,57600,115200});
    private JComboBox comboParity = new JComboBox(new String[]{"odd","even","mark","space","none"});
    /**
     * The 1.5 value is why these items are Float rather than Integer.
     */
    private JComboBox comboStopBits = new JComboBox(new Float[]{1f,1.5f,2f});
    private JComboBox comboDataBits = new JComboBox(new Integer[]{7,8});
    private SerialPrinter setup;
}
