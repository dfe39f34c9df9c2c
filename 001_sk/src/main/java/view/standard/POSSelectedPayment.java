/*
 * Runs a modal payment dialog for a receipt: the user can enter a discount, picks a payment type,
 * types the amount paid, optionally chooses a dealer and a description, and then confirms or
 * cancels. Every edit is passed straight to the controller (discountChanged, amountChanged,
 * selectedItem), which computes the result and pushes it back through the public setters such as
 * setAdditional, setOverpayment and setPriceAfterDiscount. A one-second timer calls the
 * controller's refreshDisplay while the dialog is displayable. Two config flags decide whether the
 * discount rows and the dealer row take part in the absolute layout and the keyboard flow. Enter
 * steps through the fields and finally submits, Escape cancels, and F1–F12 can be bound to preset
 * descriptions.
 */
package view.standard;

import general.ERPSingleton;

import helper.Dealer;
import helper.PaymentType;
import helper.setup.standard.ParagonDescription;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

import localization.Localization;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSSelectedPaymentController;

public class POSSelectedPayment extends JDialog {
  
  /**
   * Receives every user action from this dialog; the dialog itself keeps no payment state beyond
   * what its widgets show.
   */
  private POSSelectedPaymentController controller;
  
  private JLabel discountLabel = new JLabel(Localization.getString("dialog.payment.paragon_discount")+": ", SwingConstants.RIGHT);
  /**
   * Starts at "0.00"; each change to its text, including one made through setDiscount, is reported
   * to the controller.
   */
  private JTextField discount = new JTextField("0.00");
  private JLabel priceAfterDiscountLabel = new JLabel(Localization.getString("dialog.payment.price_after_paragon_discount")+": ", SwingConstants.RIGHT);
  private JLabel priceAfterDiscount = new JLabel("", SwingConstants.RIGHT);
  
  private JComboBox               paymentType = new JComboBox();
  private JTextField              amount = new JTextField("0.00");
  private JLabel                  returnLabel = new JLabel("", SwingConstants.RIGHT);                     
  private JLabel                  returnAmount = new JLabel("", SwingConstants.RIGHT);
  /**
   * Stays hidden until setSecondaryCurrency gets a non-null currency, which also replaces the
   * "EUR" text of returnMena.
   */
  private JLabel                  returnAmountMena = new JLabel("0.00", SwingConstants.RIGHT);
  private JLabel                  returnMena = new JLabel("EUR", SwingConstants.LEFT);
  
  private JLabel                  descriptionLabel = new JLabel(Localization.getString("dialog.payment.paragon_description") + ": ", SwingConstants.RIGHT);
  private JComboBox               description = new JComboBox();
  
  private JLabel                  dealerLabel = new JLabel(Localization.getString("dialog.payment.paragon_dealer") + ": ", SwingConstants.RIGHT);
  private JComboBox               dealer = new JComboBox();
    
  private JButton                 buttonOk = new JButton(Localization.getString("dialog.payment.print_paragon_command"));
  private JButton                 buttonCancel = new JButton(Localization.getString("general.cancel"));
  
  /**
   * Holds the F-key strokes bound by addParagonDescription, so clearParagonDescriptions can unbind
   * exactly those strokes and nothing else in the root pane.
   */
  private List<KeyStroke> descriptionKey = new ArrayList<KeyStroke>();
 
  /**
   * Repeats every 1000 ms from the constructor until the dialog is disposed, and again whenever it
   * is made displayable once more. It is started only after the controller has
   * been assigned, so the first tick never sees a null controller.
   */
  private Timer timer = new Timer(1000, new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      controller.refreshDisplay();    
    }
  });
  
  
  
  public POSSelectedPayment(POSSelectedPaymentController cpController, JFrame parentFrame) {
    super(parentFrame, Localization.getString("dialog.cash_payment.title"), true);
    controller = cpController;
    
    // The isRunning check in addNotify keeps this early start from being repeated when the dialog
    // is first shown.
    timer.start(); 
    
    
    // These calls go to the content pane; the components get no position until init, so with the
    // null layout they stay at zero size unless init places them.
    add(priceAfterDiscount);
    add(priceAfterDiscountLabel);
    add(discountLabel);
    add(discount);

    // Selecting all text on focus lets a typed value replace the old one instead of being appended
    // to it.
    discount.addFocusListener(new java.awt.event.FocusListener() {
      public void focusGained(java.awt.event.FocusEvent e) {
        discount.selectAll();    
      }
      public void focusLost(java.awt.event.FocusEvent e) {
        }
      });
    
    discount.setHorizontalAlignment(SwingConstants.RIGHT);
    // setText on a non-empty field fires a remove and then an insert, so discountChanged can run
    // twice for one update and see the empty text in between.
    discount.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
        controller.discountChanged();    
      }
      public void insertUpdate(DocumentEvent e) {
        controller.discountChanged();    
      }
      public void changedUpdate(DocumentEvent e) {
        controller.discountChanged();    
      }
    });
    
    
    setFocusTraversalPolicy(new DefaultFocusTraversalPolicy(){
      @Override
      public Component getDefaultComponent(Container aContainer) {
        // Focus starts in the discount field only when that row is laid out; otherwise it starts
        // in the amount field.
        if (ERPSingleton.getConfig().getStandardSetup().isParagonDiscount()) 
          return discount;
        else return amount;
      }
    });
    paymentType.setRenderer(new DefaultListCellRenderer(){
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        PaymentType p = (PaymentType)value;
        // Shows each entry as name plus currency code in brackets, for example "Cash [EUR] ", and
        // assumes every item in the model is a PaymentType.
        return super.getListCellRendererComponent(list, p.getName() + " [" + p.getCurrency().getCurrencyCode() + "] ", index, isSelected, cellHasFocus);
      }
    });
    paymentType.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored. The controller is also notified when a selection is made
        // from code, for example when setPaymentTypes adds the first item to an emptied list.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          controller.selectedItem(e.getItem());
        }
      }
    });
    
    add(paymentType);
    // Enter is bound on the combo's editor itself, so it takes precedence over the root-pane Enter
    // binding and sends focus straight to the amount field.
    JComponent paymentTypeEditor = (JComponent) paymentType.getEditor().getEditorComponent();
    paymentTypeEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
    paymentTypeEditor.getActionMap().put("actionCR", new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        paymentType.hidePopup();
        amount.requestFocusInWindow();
      }
    });

    paymentTypeEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
    paymentTypeEditor.getActionMap().put("actionESC", new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        controller.cancelInvoke();
      }
    });

    AutoCompleteDecorator.decorate(paymentType);

    add(amount);
    amount.addFocusListener(new java.awt.event.FocusListener() {
        public void focusGained(java.awt.event.FocusEvent e) {
          amount.selectAll();    
        }
        public void focusLost(java.awt.event.FocusEvent e) {
          
        }
    });
    amount.setHorizontalAlignment(SwingConstants.RIGHT);
    // Uses the same pattern as the discount field: every edit, including one from setAmount, calls
    // amountChanged.
    amount.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
        public void removeUpdate(DocumentEvent e) {
          controller.amountChanged();    
        }
        public void insertUpdate(DocumentEvent e) {
          controller.amountChanged();    
        }
        public void changedUpdate(DocumentEvent e) {
          controller.amountChanged();    
        }
    });
    
    add(returnLabel);
    add(returnAmount);

    add(returnAmountMena);
    add(returnMena);
    
    
    add(descriptionLabel);
    // Being editable lets the user type free text as well as pick a preset.
    description.setEditable(true);
    add(description);

    JComponent descriptionEditor = (JComponent) description.getEditor().getEditorComponent();

    // Only the key is registered here; the action for "actionCR" is added in the branch below, and
    // in both branches Enter in this editor submits at once.
    descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
    descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
    descriptionEditor.getActionMap().put("actionESC", new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        controller.cancelInvoke();
      }
    });

    AutoCompleteDecorator.decorate(description);        

    // The dealer combo is added and wired only under this flag; without it, the dealer is never
    // placed in the layout and the root Enter handler never sends focus to it.
    if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
      add(dealerLabel);
      dealer.setEditable(false);
      add(dealer);
      dealer.setRenderer(new DefaultListCellRenderer(){
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // The "" placeholder that clearDealers inserts is drawn as an empty row.
          if (value instanceof Dealer) {
            Dealer dealer = (Dealer)value;
            return super.getListCellRendererComponent(list, dealer.getDealerCode() + " - " + dealer.getDealerName(), index, isSelected, cellHasFocus);
          } else {
            return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
          }
        }
      });
      AutoCompleteDecorator.decorate(dealer);        
      
      descriptionEditor.getActionMap().put("actionCR", new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          description.hidePopup();
          controller.submitInvoke();  
        }
      });  

      JComponent dealerEditor = (JComponent) dealer.getEditor().getEditorComponent();
      dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
      // Enter inside the dealer editor moves on to the description, matching the root-pane Enter
      // chain.
      dealerEditor.getActionMap().put("actionCR", new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
            dealer.hidePopup();
            description.requestFocusInWindow();
          }
        });
      dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
      dealerEditor.getActionMap().put("actionESC", new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          controller.cancelInvoke();
        }
      });

    } else {
      descriptionEditor.getActionMap().put("actionCR", new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          description.hidePopup();
          controller.submitInvoke();
        }
      });
    }
    
    
    setResizable(false);
    
    // With no layout manager, init must set the location and size of every component that should
    // show.
    getContentPane().setLayout(null);
    getContentPane().add(buttonOk);
    // setAction replaces the button text with the action's name, which is unset here, so the
    // caption is saved and restored afterwards.
    String title = buttonOk.getText();

    buttonOk.setAction(new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        controller.submitInvoke();
      }
    });
    buttonOk.setText(title);
    // Gives Alt+T for submit and Alt+C for cancel.
    buttonOk.setMnemonic(KeyEvent.VK_T);

    getContentPane().add(buttonCancel);
    title = buttonCancel.getText();
    buttonCancel.setAction(new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        controller.cancelInvoke();
      }
    });
    buttonCancel.setText(title);
    buttonCancel.setMnemonic(KeyEvent.VK_C);
    
    
    // Escape cancels from anywhere in the window; the combo editors carry their own Escape
    // bindings with the same effect.
    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
    this.getRootPane().getActionMap().put("actionESC", new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        controller.cancelInvoke();
      }
    });

    // This fires only when the focused component has no Enter binding of its own. It moves
    // discount, then amount, then dealer, then description, and any other focus owner, either
    // button included, submits.
    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
    this.getRootPane().getActionMap().put("actionCR", new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        if (discount.hasFocus()) {
          amount.requestFocusInWindow();
        } else if (amount.hasFocus()) {
          // A dealer fixed by setDealer disables the combo, so focus skips it and goes to the
          // description.
          if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() && dealer.isEnabled()) {
            dealer.requestFocusInWindow();
          } else {
            description.requestFocusInWindow();
          }
        } else if (dealer.hasFocus()) {
          description.requestFocusInWindow();
        } else {
          controller.submitInvoke();
        }
      }
     });
    
    // Runs last because it positions components that must already exist and have been added.
    init();
  }

  @Override
  public void addNotify() {
    // Restarts the timer when the dialog becomes displayable again after having been disposed.
    super.addNotify();
    if (!timer.isRunning()) timer.start();
  }

  @Override
  public void removeNotify() {
    // Stops the timer before the native resources are released, so no refreshDisplay calls are
    // made for a dialog that is not displayable.
    timer.stop();
    super.removeNotify();
  }
  
  
  /**
   * Places every component by absolute coordinates; x is the vertical offset that the optional
   * rows add to everything below them.
   */
  private void init() {
    int x = 0;
    if (ERPSingleton.getConfig().getStandardSetup().isParagonDiscount()) {
      discountLabel.setLocation(20, 20);
      discountLabel.setSize(150, 20);

      discount.setLocation(175, 20);
      discount.setSize(150, 20);

      priceAfterDiscountLabel.setLocation(20, 40);
      priceAfterDiscountLabel.setSize(150, 20);

      priceAfterDiscount.setLocation(175, 40);
      priceAfterDiscount.setSize(150, 20);
  
      // With the discount rows shown, the payment row moves from y=20 to y=60.
      x = 40;
    }
    
    paymentType.setLocation(20, x+20);
    paymentType.setSize(150, 20);
    
    amount.setLocation(175, x+20);
    amount.setSize(150, 20);

    // The label and the sum use large fonts (30 and 35 pt) so the amount still to pay or to return
    // stands out.
    returnLabel.setLocation(20, x+50);
    returnLabel.setSize(110, 40);
    returnLabel.setFont(returnLabel.getFont().deriveFont(30f));
    returnAmount.setLocation(130, x+50);
    returnAmount.setSize(195, 40);
    returnAmount.setFont(returnAmount.getFont().deriveFont(35f));
    
    returnAmountMena.setLocation(130, x+90);
    returnAmountMena.setSize(145, 20);
    returnAmountMena.setVisible(false);
    returnMena.setLocation(280, x+90);
    returnMena.setSize(45, 20);
    returnMena.setVisible(false);

    if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
      dealerLabel.setLocation(20, x+125);
      dealerLabel.setSize(100, 20);
  
      dealer.setLocation(125, x+125);
      dealer.setSize(200, 20);
      
      // Example with both optional rows shown: the dealer row sits at y=165, x becomes 60, the
      // description sits at y=185, the buttons at y=215 and the dialog height is 290. With neither
      // row shown the values are 125, 155 and 230.
      x+=20;
    }
    
    descriptionLabel.setLocation(20, x+125);
    descriptionLabel.setSize(100, 20);

    description.setLocation(125, x+125);
    description.setSize(200, 20);

    buttonOk.setLocation(60, x+155);
    buttonOk.setSize(new Dimension(100, 20));
    buttonCancel.setLocation(185, x+155);
    buttonCancel.setSize(new Dimension(100, 20));
    
    setSize(new Dimension(345, x+230));

    // A saved position is used only if it holds exactly two integers; otherwise the dialog is
    // centred.
    int[] position = ERPSingleton.getSetup().getIntArrayProperty("selected_payment.position", new int[0]);
    if (position.length == 2) {
      setLocation(position[0], position[1]);
      
    } else { 
      WindowUtils.centerWindow(this);
    }

    // Each move stores the new top-left corner as "x,y", so the next dialog opens where the user
    // left this one.
    this.addComponentListener(new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        Point p = e.getComponent().getLocation();
        ERPSingleton.getSetup().setProperty("selected_payment.position", p.x+","+p.y);
      }
    });
    
    
  }
  
  public void setAmount(String value) {
    amount.setText(value);
  }
  
  public String getAmount() {
    return amount.getText();
  }
  
  /**
   * Clears the list and refills it in order; the first item added to the empty combo becomes
   * selected, which notifies the controller through the item listener.
   */
  public void setPaymentTypes(List<PaymentType> types) {
    paymentType.removeAllItems();
    for (int i = 0; i < types.size(); i++) paymentType.addItem(types.get(i));
  }
  
  public void setPaymentType(PaymentType paymentType) {
    this.paymentType.setSelectedItem(paymentType);
  }
  
  /**
   * Shows the amount still missing in red, in both the main and the secondary currency.
   */
  public void setAdditional(String string, String secondary) {
    returnLabel.setVisible(true);
    returnLabel.setText(Localization.getString("dialog.cash_payment.addition"));
    returnLabel.setForeground(Color.RED);
    returnAmount.setText(string);
    returnAmount.setForeground(Color.RED);
    returnAmountMena.setText(secondary);
    returnAmountMena.setForeground(Color.RED);
    returnMena.setForeground(Color.RED);
  }
  
  /**
   * Shows the overpayment, the change to return, in blue, in both currencies.
   */
  public void setOverpayment(String string, String secondary) {
    returnLabel.setVisible(true);
    returnLabel.setText(Localization.getString("dialog.cash_payment.overpay"));
    returnLabel.setForeground(Color.BLUE);
    returnAmount.setText(string);
    returnAmount.setForeground(Color.BLUE);
    returnAmountMena.setText(secondary);
    returnAmountMena.setForeground(Color.BLUE);
    returnMena.setForeground(Color.BLUE);
  }

  /**
   * Hides the caption and shows zero in green. The visibility of the secondary-currency labels is
   * left to setSecondaryCurrency.
   */
  public void setNothingToPay() {
    returnLabel.setVisible(false);
    returnAmount.setText("0.00");
    returnAmount.setForeground(Color.GREEN);
    returnAmountMena.setText("0.00");
    returnAmountMena.setForeground(Color.GREEN);
    returnMena.setForeground(Color.GREEN);
  }

  
  /**
   * Only the colour of the amount text changes; the text stays as typed.
   */
  public void error(boolean error) {
    if (error) {
      amount.setForeground(Color.RED);
    } else {
      amount.setForeground(Color.BLACK);
    }
  }
  
  public void selectAmount() {
    amount.selectAll();
  }
  
  /**
   * Removes each stored F-key stroke from the root input map together with the action it points
   * to, then empties the list so a refill can bind the keys again.
   */
  public void clearParagonDescriptions() {
    description.removeAllItems();
    for (int i = 0; i < descriptionKey.size(); i++) {
      Object action = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(descriptionKey.get(i));
      this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(descriptionKey.get(i));
      this.getRootPane().getActionMap().remove(action);
    }
    descriptionKey.clear();
    // The empty first entry is the value that resetParagonDescription selects.
    description.addItem("");
  }
  
  /**
   * Adds the description to the combo and, when its key is F1–F12 in any letter case, binds that
   * key window-wide to select the description. For any other key text the description is listed
   * without a shortcut.
   */
  public void addParagonDescription(final ParagonDescription paragonDescription) {
    description.addItem(paragonDescription.getDescription());
    
    String key = paragonDescription.getKeyboard();
    final String desc = paragonDescription.getDescription();
    
    KeyStroke keyStroke = null;
    if (key.equalsIgnoreCase("F1")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    else if (key.equalsIgnoreCase("F2")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
    else if (key.equalsIgnoreCase("F3")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
    else if (key.equalsIgnoreCase("F4")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
    else if (key.equalsIgnoreCase("F5")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
    else if (key.equalsIgnoreCase("F6")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
    else if (key.equalsIgnoreCase("F7")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
    else if (key.equalsIgnoreCase("F8")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
    else if (key.equalsIgnoreCase("F9")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
    else if (key.equalsIgnoreCase("F10")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
    else if (key.equalsIgnoreCase("F11")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
    else if (key.equalsIgnoreCase("F12")) keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
    
    // Two descriptions with the same F-key both end up in descriptionKey, but the later binding
    // replaces the earlier one in the input map.
    if (keyStroke != null) {
      this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "description" + key);
      this.getRootPane().getActionMap().put("description" + key, new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          description.setSelectedItem(desc);
        }        
      });
      descriptionKey.add(keyStroke);
    }
    
  }

  public String getDescription() {
    // Returns "" after resetParagonDescription or clearParagonDescriptions.
    return (String)description.getSelectedItem();
  }
  
  public void resetParagonDescription() {
    description.setSelectedItem("");
  }

  /**
   * The "" entry serves as the "no dealer" choice, which getDealer reports as null.
   */
  public void clearDealers() {
    dealer.removeAllItems();
    dealer.addItem("");
  }
  
  public void addDealer(Dealer dealer) {
    this.dealer.addItem(dealer);
  }

  public void resetDealer() {
    dealer.setSelectedItem("");
    // Re-enables the combo, reversing a setDealer lock.
    dealer.setEnabled(true);
  }
  
  /**
   * Selects the dealer and locks the combo, so the user cannot change it and Enter skips it.
   */
  public void setDealer(Dealer dealer) {
    this.dealer.setSelectedItem(dealer);
    this.dealer.setEnabled(false);
  }

  /**
   * Preselects the dealer but leaves the combo enabled for the user to change.
   */
  public void setPotentialDealer(Dealer dealer) {
    this.dealer.setSelectedItem(dealer);
  }

  public Dealer getDealer() {
    Object dealer = this.dealer.getSelectedItem();
    // The placeholder and any other non-Dealer selection give null.
    if (dealer instanceof Dealer) {
      return (Dealer)dealer;
    } else {
      return null;
    }
    
  }
  
  public void setSecondaryCurrency(Currency euro) {
    // A null currency hides the secondary amount and its code; a non-null one shows both, with the
    // code taken from the currency.
    if (euro == null) {
      returnAmountMena.setVisible(false);
      returnMena.setVisible(false);
    } else {
      returnAmountMena.setVisible(true);
      returnMena.setText(euro.getCurrencyCode());
      returnMena.setVisible(true);
    }
  }
  
  public String getDiscount() {
    return discount.getText();
  }
  
  public void setDiscount(String value) {
    discount.setText(value);
  } 
  
  public void setPriceAfterDiscount(String value) {
    priceAfterDiscount.setText(value);
  }

  /**
   * Like error, this only recolours the discount text.
   */
  public void errorDiscount(boolean error) {
    if (error) {
      discount.setForeground(Color.RED);
    } else {
      discount.setForeground(Color.BLACK);
    }    
  }
}
