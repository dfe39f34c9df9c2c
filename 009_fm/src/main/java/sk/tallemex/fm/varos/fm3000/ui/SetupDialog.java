package sk.tallemex.fm.varos.fm3000.ui;

import java.awt.Component;
import java.awt.Container;

/**
 * The FT4000 setup dialog without the display type and the electronic journal, which the FM3000
 * has not: the same port, baud rate, wait time, USB and VAT fields in the same places.
 */
public class SetupDialog extends sk.tallemex.fm.varos.ft4000.ui.SetupDialog {

    public SetupDialog(final SetupController controller) {
        super(controller);
        // The display type and journal rows, labels included, are the ones at y 100 and below.
        Container panel = elj.getParent();
        for (Component component : panel.getComponents()) {
            if (component.getY() >= 100) {
                panel.remove(component);
            }
        }
    }
}
