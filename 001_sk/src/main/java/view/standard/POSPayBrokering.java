/*
 * Modal dialog for adding a brokering item: it offers a combo of brokering setups read from the
 * global config, a free-text field, a price field and an Add button. Add passes the selected
 * setup's id and name, with the typed text and price, to controller.addItem. It hides the dialog
 * only when that call returns true, so a rejected entry keeps the input on screen.
 * setDefaultValues clears the fields and selects the first setup.
 */
package view.standard;

import general.ERPSingleton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSPayBrokeringController;

public class POSPayBrokering extends JDialog {

  private POSPayBrokeringController controller;

  /**
   * Reads the config list on every call and stores no copies, so size and elements always follow
   * the current config. The type parameter named BrokeringSetup shadows the class, which is why
   * the fully qualified name is used.
   */
  private class TypeModel<BrokeringSetup> extends DefaultComboBoxModel {

    @Override
    public int getSize() {
      return ERPSingleton.getConfig().getStandardSetup().getBrokeringSetup().size();
    }

    @Override
    public helper.setup.standard.BrokeringSetup getElementAt(int index) {
      return ERPSingleton.getConfig().getStandardSetup().getBrokeringSetup().get(index);
    }
  }
  private JComboBox comboType = new JComboBox(new TypeModel());
  private JTextField txtText = new JTextField();
  private JLabel lblPrice = new JLabel(Localization.getString("dialog.pay_brokering.price") + ": ", JLabel.RIGHT);
  private JTextField txtPrice = new JTextField();
  private JButton btnAdd; 

  public POSPayBrokering(POSPayBrokeringController cpController, JFrame parentFrame) {
    super(parentFrame, Localization.getString("dialog.pay_brokering.title"), true);

    controller = cpController;

    setResizable(false);    
    // The combo, label, price and button keep their preferred width, and the second column (the
    // text field) grows to fill the rest of the 660 px.
    getContentPane().setLayout(new MigLayout("", // Layout Constraints 
        "[pref!][grow,fill][pref!][pref!][pref!]",
        "[pref!]"   // Row constraints
        )); 

    btnAdd = new JButton(new AbstractAction(Localization.getString("dialog.pay_brokering.add")) {

      public void actionPerformed(ActionEvent e) {
        // Without a selection, Add does nothing and the controller is not called.
        if (comboType.getSelectedItem() == null) {
          return;
        }
        helper.setup.standard.BrokeringSetup bs = (helper.setup.standard.BrokeringSetup) comboType.getSelectedItem();
        if (controller.addItem(bs.getId(), bs.getName(), txtText.getText(), txtPrice.getText())) {
          setVisible(false);
        }
      }
    });
    comboType.setRenderer(new TypeRenderer());

    init();
  }

  private void init() {
    setSize(new Dimension(660, 70));
    WindowUtils.centerWindow(this);

    add(comboType);    
    add(txtText);
    add(lblPrice);
    // The price field is fixed at 100 px as min, preferred and max.
    add(txtPrice, "width 100:100:100");
    add(btnAdd);
  }

  public void setDefaultValues() {    
    txtText.setText("");
    txtPrice.setText("");
    // Needs at least one brokering setup in the config; with an empty list, index 0 is out of
    // range and JComboBox throws IllegalArgumentException.
    comboType.setSelectedIndex(0);
  }

  private class TypeRenderer extends BasicComboBoxRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
      String text = "";
      if (value instanceof helper.setup.standard.BrokeringSetup) {
        helper.setup.standard.BrokeringSetup bs = (helper.setup.standard.BrokeringSetup) value;
        // A setup with id 3 and name "Cash" shows as "3-Cash". Any other value, including null,
        // renders as empty text.
        text = bs.getId() + "-" + bs.getName();
      }
      return super.getListCellRendererComponent(list, text,
        index, isSelected, cellHasFocus);
    }
  }
}
