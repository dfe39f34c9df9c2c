/*
 * Builds a modal Swing settings window with absolute positioning: a communication panel on the
 * left, a VAT panel with one text field per FMInterface.VAT entry on the right, and OK, Cancel and
 * date buttons along the bottom. A controller fills the widgets through the setters and calls
 * setVisible(true), which blocks because the dialog is modal. It then reads the widgets back
 * through the getters inside its save method. OK hides the window only when the controller's save
 * returns true, so rejected input keeps the dialog open. Cancel and Escape hide it without saving,
 * and the date button calls the controller's synchroDate without closing it.
 */
package sk.tallemex.fm.varos.ft4000.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import sk.tallemex.fm.varos.fm3000.FMInterface;
import sk.tallemex.utils.WindowUtils;

public class SetupDialog {
    private final SetupDialogController controller;
    private JDialog dialog = new JDialog();
    private JComboBox port = new JComboBox();
    private JComboBox baudRate = new JComboBox();
    private JSpinner waitTime = new JSpinner();
    private JCheckBox usb = new JCheckBox();
    protected JComboBox comboDisplay = new JComboBox(); 
    protected JCheckBox elj = new JCheckBox();
    /**
     * Holds one text field per VAT entry; the constructor fills the array before any layout uses
     * it. Every VAT accessor indexes into it, so an index outside the array throws.
     */
    private JTextField[] dph = new JTextField[FMInterface.VAT.length];
    

    public SetupDialog(final SetupDialogController controller) {
        this.controller = controller;
        for(int i = 0; i < dph.length; i++){
            dph[i] = new JTextField();
        }
        
        // Modal, so that setVisible(true) in the controller does not return until the dialog is
        // hidden.
        dialog.setModal(true);
        // With no layout manager each component needs an explicit location and size; the label
        // column ends at x 200, where the widgets begin, with one row every 20 pixels.
        dialog.setLayout(null);
        dialog.setTitle(FMInterface.messages.getString("dialog.setup.title"));
        dialog.setSize(560, 240);
        WindowUtils.centerWindow(dialog);
        JPanel panel = new JPanel(null);
        panel.setBorder(BorderFactory.createTitledBorder(FMInterface.messages.getString("dialog.setup.communication_panel")));
        panel.setLocation(10, 10);
        panel.setSize(320, 170);
        dialog.add(panel);

        JLabel label = new JLabel(FMInterface.messages.getString("dialog.setup.comm_port") + ": ");
        label.setLocation(20, 20);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);

        port.setLocation(200, 20);
        port.setSize(100, 20);
        panel.add(port);

        label = new JLabel(FMInterface.messages.getString("dialog.setup.baud_rate") + ": ");
        label.setLocation(20, 40);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);

        baudRate.setLocation(200, 40);
        baudRate.setSize(100, 20);
        panel.add(baudRate);
        
        label = new JLabel(FMInterface.messages.getString("dialog.setup.wait_time") + ": ");
        label.setLocation(20, 60);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);
        
        waitTime.setLocation(200, 60);
        waitTime.setSize(50, 20);
        panel.add(waitTime);
        
        label = new JLabel(FMInterface.messages.getString("dialog.setup.is_usb") + ": ");
        label.setLocation(20, 80);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);
        
        usb.setLocation(200, 80);
        usb.setSize(50, 20);
        panel.add(usb);
        
        label = new JLabel(FMInterface.messages.getString("dialog.setup.display_type") + ": ");
        label.setLocation(20, 100);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);
        
        comboDisplay.setLocation(200, 100);
        comboDisplay.setSize(100, 20);
        panel.add(comboDisplay);
        
        label = new JLabel(FMInterface.messages.getString("dialog.setup.elj") + ": ");
        label.setLocation(20, 120);
        label.setSize(180, 20);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(label);
        
        elj.setLocation(200, 120);
        elj.setSize(50, 20);
        panel.add(elj);
        
        // Three entries whose positions 0, 1 and 2 are the display type the controller stores, so
        // the stored value is an index, not text.
        comboDisplay.removeAllItems();
        comboDisplay.addItem(FMInterface.messages.getString("dialog.setup.display_type.type_0"));
        comboDisplay.addItem(FMInterface.messages.getString("dialog.setup.display_type.type_1"));
        comboDisplay.addItem(FMInterface.messages.getString("dialog.setup.display_type.type_2"));
        

        panel = new JPanel(null);
        panel.setBorder(BorderFactory.createTitledBorder(FMInterface.messages.getString("dialog.setup.vat_panel")));
        panel.setLocation(350, 10);
        panel.setSize(190, 170);
        dialog.add(panel);
        
        for(int i = 0; i < dph.length; i++) {
        	label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setText(FMInterface.messages.getString("dialog.setup.vat_" + (i + 1)) + ": ");
            // Rows step 20 pixels from y 20, so the third rate (i = 2) sits at y 60 inside a panel
            // 170 pixels high.
            label.setLocation(20, 20 + i * 20);
            label.setSize(100, 20);
        	panel.add(label);
        	
        	dph[i].setSize(50, 20);
            dph[i].setLocation(120, 20 + i * 20);
            dph[i].setHorizontalAlignment(SwingConstants.RIGHT);
        	panel.add(dph[i]);       	
        }
        
        JButton ok = new JButton(new AbstractAction(FMInterface.messages.getString("general.ok")) {
            public void actionPerformed(ActionEvent e) {
                // On failure save shows its own error and focuses the bad field, so the dialog
                // simply stays visible.
                if (controller.save()) { 
                    setVisible(false);
                }
            }
        });
        ok.setLocation(20, 180);
        ok.setSize(80, 20);
        dialog.add(ok);
        // As the default button, OK is also triggered by Enter.
        dialog.getRootPane().setDefaultButton(ok);

        JButton cancel = new JButton(new AbstractAction(FMInterface.messages.getString("general.cancel")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        cancel.setLocation(110, 180);
        cancel.setSize(80, 20);
        dialog.add(cancel);
        
        JButton dateSynchro = new JButton(new AbstractAction(FMInterface.messages.getString("general.date_synchro")) {
            public void actionPerformed(ActionEvent e) {
                controller.synchroDate();
            }
        });
        dateSynchro.setLocation(200, 180);
        dateSynchro.setSize(100, 20);
        dialog.add(dateSynchro); 

        // Bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so Escape closes the dialog
        // whichever child has focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        dialog.getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });        
    }

    public void setPort(String port) {
        // On this non-editable combo, a name that is not among the listed ports leaves the
        // selection unchanged.
        this.port.setSelectedItem(port);
    }

    public String getPort() {
        return (String) port.getSelectedItem();
    }

    public void setPorts(String[] ports) {
        // Items are appended after any already present.
        for (int i = 0; i < ports.length; i++) {
            port.addItem(ports[i]);
        }
    }

    public void setBaudRate(Integer baudRate) {
        // Selection matches by equals, so an Integer 9600 selects the listed 9600 entry.
        this.baudRate.setSelectedItem(baudRate);
    }

    public Integer getBaudRate() {
        return (Integer) baudRate.getSelectedItem();
    }

    public void setBaudRates(Integer[] rates) {
        for (int i = 0; i < rates.length; i++) {
            this.baudRate.addItem(rates[i]);
        }
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime.setValue(waitTime);
    }
    
    public Integer getWaitTime() {
        // The spinner uses the default number model, so its value is an Integer unless setWaitTime
        // stored another type.
        return (Integer)this.waitTime.getValue();
    }

	public void setUsb(boolean isUsb) {
		this.usb.setSelected(isUsb);
	}

	public boolean getUsb() {
		return this.usb.isSelected();
	}
	
	public void setElj(boolean elj) {
		this.elj.setSelected(elj);
	}
	
	public boolean isElj() {
		return this.elj.isSelected();
	}	
	
    public void setDisplayType(int displayType) {
        // Accepts -1 to 2 for the three items; any other index makes the combo box throw
        // IllegalArgumentException.
        this.comboDisplay.setSelectedIndex(displayType);
    }
    
    public int getDisplayType() {
    	// Returns -1 when nothing is selected.
    	return this.comboDisplay.getSelectedIndex();
    }

	public void setVisible(boolean visible) {
            dialog.setVisible(visible);
	}

	/**
	 * Releases the window's native resources; the controller calls this after the modal show
	 * returns.
	 */
	public void disposeDialog() {
		dialog.dispose();
	}

	public void setVATFocus(final int i) {
		// Only requests focus; whether the field gets it depends on the window being shown and
		// focusable.
		dph[i].requestFocusInWindow();
	}

	public void setVat(int i, String vat) {
		dph[i].setText(vat);
	}

	public String getVat(int i) {
		return dph[i].getText();
	}    
}
