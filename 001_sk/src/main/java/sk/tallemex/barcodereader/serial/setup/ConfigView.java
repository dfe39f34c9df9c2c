package sk.tallemex.barcodereader.serial.setup;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import org.jdesktop.swingbinding.SwingBindings;

/**
 * The rfid reader's serial settings dialog for a ConfigBean whose port is a name from the ports
 * the system offers, chosen in a list.
 */
public class ConfigView extends sk.tallemex.rfidreader.serial.setup.ConfigView {

    public ConfigView(Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal);
        setTitle(Localization.getString("dialog.barcode_reader_setup.serial"));
    }

    /**
     * The same serial settings for another device, under that device's title.
     */
    public ConfigView(Frame parent, boolean modal, ConfigController controller, String title) {
        super(parent, modal);
        setTitle(title);
    }

    @Override
    protected JComponent createComPort() {
        JComboBox comboComPort = new JComboBox();
        // The ports the system offers, plus the configured one when it is not among them.
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.availablePorts}"), comboComPort));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.comPort}"), comboComPort, BeanProperty.create("selectedItem")));
        return comboComPort;
    }

    @Override
    protected Object getComPortValue() {
        return ((JComboBox) comPort).getSelectedItem();
    }
}
