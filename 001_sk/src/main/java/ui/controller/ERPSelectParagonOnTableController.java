/*
 * Lets the user pick one of a restaurant table's open bills, or a new empty one, from a dialog of
 * large buttons, and hands the choice back as a WorkingBill. runDialog clears the previous result,
 * fills the shared paragons list and builds one button per entry in graphicItems, then shows the
 * SelectionDialog. That dialog uses this class as its list model and renderer, and uses BillEditor
 * as its cell editor. submitInvoke turns the selected index into selectedInfo and selectedParagon,
 * which the getters return afterwards.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.WorkingBill;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import view.shopper.SelectionDialog;

public class ERPSelectParagonOnTableController  extends Controller implements MutableListModel, ListCellRenderer  {
    static Logger logger = Logger.getLogger(ERPSelectParagonOnTableController.class.toString());
    
    /**
     * Stays null until submitInvoke resolves a selection, and is reset by each runDialog, so the
     * getters only reflect the latest run.
     */
    private WorkingBill selectedParagon = null;
    private ParagonInfo selectedInfo = null;
    /**
     * Row order of the dialog list; submitInvoke maps the dialog's selected index straight into
     * this list.
     */
    private List<ParagonInfo> paragons = new ArrayList<ParagonInfo>();
    /**
     * Renderer and editor both look a row's button up here by its ParagonInfo, so each entry added
     * to paragons in runDialog also gets a button.
     */
    private Map<ParagonInfo,ColorizedButton> graphicItems = new HashMap<ParagonInfo, ColorizedButton>();
    /**
     * Buttons that already carry the mouse listener; the editor can be asked for the same button
     * many times, and without this check each request would add one more listener.
     */
    private Set<ColorizedButton> wiredButtons = new HashSet<ColorizedButton>();
    private CashController controller;
    
    public ERPSelectParagonOnTableController(JFrame frame,CashController controller) {
        this.controller = controller;
        this.dialog = new SelectionDialog(frame,this,this,this,new BillEditor(),false);
    }
    
    /**
     * ignoreId drops the bill with that id from the list; canNew puts a new-bill entry first.
     * Returns true only if the dialog was submitted.
     */
    public boolean runDialog(String tableNumber, boolean canNew, Long ignoreId) {
        
        // Everything from the previous run is discarded first, so an old selection or button can
        // never be returned or rendered.
        this.canceled = true;
        this.selectedParagon = null;
        this.selectedInfo = null;
        paragons.clear();
        graphicItems.clear();
        wiredButtons.clear();
        ColorizedButton button = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"),Color.YELLOW);
        button.setPreferredSize(new Dimension(100,100));
        if (canNew ) {
            // The null id marks this entry as the new bill; submitInvoke creates an empty
            // WorkingBill for it.
            ParagonInfo info = new ParagonInfo(null, ERPSingleton.getPos().getPosNumber(), new StringBuilder().append(tableNumber).toString(), null,sk.tallemex.math.Number.ZERO,null,"",new java.sql.Timestamp(System.currentTimeMillis()));
            graphicItems.put(info,button);
            paragons.add(info);
        }
        
        for (int i = 0;i<ERPSingleton.getRestaurantHash().getParagonCount(tableNumber);i++) {
            ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(tableNumber, i);
            // A row is kept unless both ids are non-null and equal, e.g. ignoreId 42 removes only
            // the bill with id 42.
            if (info.getId() == null || ignoreId == null || !info.getId().equals(ignoreId)) {
                paragons.add(info);
                // Shown when the bill has no user id, the user is not found or has no name.
                String userName = "???";
                sk.tallemex.pos.data.dao.Users user = info.getUserId() == null ? null : sk.tallemex.pos.data.dao.Users.open(info.getUserId());
                if (user != null && user.getName() != null) {
                    userName = user.getName();
                }
                String txt;
                // The customer is appended only when it differs from the POS's own customer name,
                // giving e.g. "2 - 15.00<br><user> (<customer>)"; otherwise the line ends with the
                // user name.
                if (info.getCustomer() != null && !info.getCustomer().equals(ERPSingleton.getPos().getCustomer().getName())) {
                 txt  = new StringBuilder().append(info.getSubTable()).append(" - ").append(info.getTotalPrice().toString(2)).append("<br>").append(userName).append(" (").append(info.getCustomer()).append(")").toString();
                } else {
                 txt  = new StringBuilder().append(info.getSubTable()).append(" - ").append(info.getTotalPrice().toString(2)).append("<br>").append(userName).toString(); 
                }
                button = new ColorizedButton(txt,Color.YELLOW);
                button.setPreferredSize(new Dimension(100,100));
                graphicItems.put(info,button);
            }
        }
        
        
        getDialog().setSize(300, 500);
        WindowUtils.centerWindow(getDialog());
        getDialog().setVisible(true); 
       
        if (isSubmitted()) {
            return true;
        } else {
            return false;
        }
    }

    private SelectionDialog getDialog() {
        return (SelectionDialog) dialog;
    }

    
    @Override
    public void submitInvoke() {
        // A bill already resolved in this run is kept; selection is only resolved while none is
        // chosen.
        if (this.getParagon() == null) {
            int index = getDialog().getSelectedItemIndex();
            // With no row selected the method beeps, shows an error and returns before
            // super.submitInvoke, so the dialog is not submitted.
            if (index < 0) {
                    controller.beep(1);
                    MsgUtils.error(Localization.getString("dialog.select_subtable.msg.must_select_table"),dialog);
                    return;
            } else {
                selectedInfo = paragons.get(index);
                if (paragons.get(index).getId() == null) {
                    selectedParagon = new WorkingBill();
                } else {
                    
                    // A bill owned by another POS is fetched through the restaurant hash; if that
                    // fetch throws, the error is reported and selectedParagon stays null, yet the
                    // submit below still runs.
                    if (paragons.get(index).getOwnerPos() != null && paragons.get(index).getOwnerPos().intValue() != ERPSingleton.getPos().getId().intValue() ) {
                        if (ERPSingleton.getRestaurantHash() == null) {
                            selectedParagon = new WorkingBill(paragons.get(index).getId());
                        } else {
                            try {
                                selectedParagon = ERPSingleton.getRestaurantHash().getRemoteParagon(paragons.get(index));
                            } catch (Exception e1) {
                                controller.error(e1.getMessage());
                                logger.log(Level.SEVERE,e1.getMessage(),e1);
                                selectedParagon = null;
                            }
                        }
                        
                    } else {
                        selectedParagon = new WorkingBill(paragons.get(index).getId());
                        // the caller opens the chosen bill itself (RestaurantHash.getParagon): the claim is released
                        selectedParagon.close();
                    }
                }
            }
        }
                
        // Reached for a new, remote or local bill, including a failed remote fetch.
        super.submitInvoke();
    }
    public WorkingBill getParagon() {
        return selectedParagon;
    }
    
    public ParagonInfo getParagonInfo() {
        return selectedInfo;
    }

    /**
     * Null when nothing was resolved, e.g. after a cancel or a failed remote fetch.
     */
    public Long getParagonId() {
        if (selectedParagon == null) {
            return null;
        }
        return selectedParagon.getId();
    }
   
    /**
     * Every row must be editable so that the editor's button, not the plain rendered one, receives
     * the mouse press that submits.
     */
    @Override
    public boolean isCellEditable(int row) {
        return true;
    }

    /**
     * The list's contents are only set by runDialog, so edits and list listeners are ignored.
     */
    @Override
    public void setValueAt(Object value, int row) {
    }

    @Override
    public void addListDataListener(ListDataListener l) {
    }

    @Override
    public Object getElementAt(int index) {
        return paragons.get(index);
    }

    @Override
    public int getSize() {
        return paragons.size();
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
    }
    @Override
    public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The same button object serves as renderer and editor, so the color set here also shows
        // while editing: red for the selected row, yellow otherwise.
        ColorizedButton button = graphicItems.get(value);
        
        if (isSelected) {
            button.setBackGroundColor(Color.RED);
        } else {
            button.setBackGroundColor(Color.YELLOW);
        }

        return button;
    }
    /**
     * Returns the row's button as a live component so that pressing it submits the dialog
     * directly.
     */
    private class BillEditor extends AbstractCellEditor implements ListCellEditor {
      
        @Override
        public Component getListCellEditorComponent(JList list, Object value,
                boolean isSelected, int index) {

            ColorizedButton button = graphicItems.get(value);
                
            if (isSelected) {
                button.setBackGroundColor(Color.RED);
            } else {
                button.setBackGroundColor(Color.YELLOW);
            }
            button.setFocusable (false);
            // Set.add returns false for a button already wired, so each button gets exactly one
            // listener per run.
            if (wiredButtons.add(button)) button.addMouseListener(new MouseListener() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // Editing is cancelled before submitting so the list does not keep the button
                    // as an open editor; the other events below only cancel editing.
                    fireEditingCanceled();
                    submitInvoke();
                    
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    fireEditingCanceled();
                    
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    fireEditingCanceled();
                    
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    fireEditingCanceled();
                   
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    fireEditingCanceled();
                    
                }
                
            });
            
            return button;

        }

        @Override
        public Object getCellEditorValue() { 
            // No value is ever written back, matching the empty setValueAt.
            return null;
        }

    }
}
