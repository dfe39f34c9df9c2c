/*
 * Builds one large button per restaurant table and passes the list to a SelectionDialog, then
 * reports whether the user submitted a choice. Each table button holds a bold label with the table
 * number and description, plus a side panel with a "new paragon" button and one button per
 * existing paragon. Data comes from the local restaurant hash when no Pegas communication server
 * is set, and from the server otherwise; this check is repeated in each method, so they agree only
 * while that setting stays the same. A click stores the chosen table and paragon in the selection
 * fields and calls submitInvoke, and an RFID read can pick a paragon directly and hide the frame.
 * The class also implements the list model and cell renderer over the same tables, and the
 * renderer returns the prebuilt buttons from graphicItems.
 */
package sk.tallemex.pos.restaurant.controller;

import general.ERPSingleton;

import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.view.SelectionDialog;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.utils.MsgUtils;

public class RestaurantTableSelectionController1 extends AbstractRestaurantTableSelectionController implements MutableListModel, ListCellRenderer {
    @SuppressWarnings("unused")
    static Logger logger = Logger.getLogger(RestaurantTableSelectionController1.class.toString());

    /**
     * Table number as text, or null while nothing is chosen; set by paragonSelected, newParagon or
     * the index fallback in submitInvoke.
     */
    private String selectedTable = null;
    /**
     * Null together with a set selectedTable means a new paragon was requested for that table.
     */
    private ParagonInfo selectedParagonInfo = null;
    /**
     * In server mode runDialog replaces this list with the server's, and getElementAt, getSize and
     * submitInvoke index into it, so its order must match the buttons' tableIndex values.
     */
    private List<TableDefinition> tables = new ArrayList<>();
    /**
     * Lets the renderer find the prebuilt button for the table value it is given.
     */
    private Map<TableDefinition, ColorizedButton> graphicItems = new HashMap<>();
    /**
     * Button order follows table order, so a button's position equals the tableIndex it passes to
     * selectTable.
     */
    private List<ColorizedButton> graphicTables = new ArrayList<>();
    private JFrame frame;

    public RestaurantTableSelectionController1(JFrame frame) {
        this.frame = frame;
        // dialog is the inherited field; getDialog casts it back to SelectionDialog, which holds
        // because it is always assigned here.
        dialog = new SelectionDialog(frame, this);
    }
    
    /**
     * Uses the card code where runDialog passes a table number, with 1 as the second argument, and
     * leaves selectedTable untouched.
     */
    public void rfidReaded(RFIDEvent event) {
        MsgUtils.beep(50000, 100);
        MsgUtils.beep(50000, 100);
        if (ERPSingleton.getPegasCommunicationServer() == null) {
            selectedParagonInfo = ERPSingleton.getRestaurantHash().getParagonInfo(event.getCode(), 1);
        } else {
            selectedParagonInfo = ERPSingleton.getPegasCommunicationServer().getParagonInfo(event.getCode(), 1);
        }

        
        // Marks the run as not canceled and hides the owning frame, without going through
        // submitInvoke.
        canceled = false;
        frame.setVisible(false);
    }
    
    @Override
    public boolean runDialog() {
        // Clears the previous run's choice and components so buttons from an earlier run are not
        // shown again.
        canceled = true;
        selectedParagonInfo = null;
        selectedTable = null;
        tables.clear();
        graphicTables.clear();
        graphicItems.clear();
        // Without a restaurant setup nothing is built and the dialog is shown an empty list.
        if (ERPSingleton.getConfig().getRestaurantSetup() != null) {
            if (ERPSingleton.getPegasCommunicationServer() == null) {
                // The loop stops at the first null table, so later tables get no button, while the
                // indices of earlier ones still match their positions.
                for (int i = 0; i < ERPSingleton.getRestaurantHash().getAllTableCount(); i++) {
                    final TableDefinition table = ERPSingleton.getRestaurantHash().getAllTableAt(i);
                    if (table == null) {
                        break;
                    }
                    tables.add(table);
                    // Copied into a final local so the action can capture it.
                    final int tableIndex = i;
                    ColorizedButton button = new ColorizedButton(Color.YELLOW);
                    // setAction copies the action's name into the button text, and this action has
                    // none, so the text is saved here and restored afterwards.
                    String bTitle = button.getText();
                    button.setAction(new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            getDialog().selectTable(tableIndex);
                        }
                    });
                    button.setText(bTitle);
                    button.setBackground(Color.YELLOW);
                    button.setLayout(new BorderLayout());

                    final JLabel lblTable = new JLabel();
                    if (table.getTableDescription() == null) {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>");
                    } else {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>" + table.getTableDescription());
                    }
                    lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD, 15));
                    button.add(lblTable, BorderLayout.CENTER);

                    JPanel paragonPanel = new JPanel();
                    paragonPanel.setOpaque(false);
                    // Three rows with ceil((n+1)/3) columns for n paragons plus the new-paragon
                    // button; for example 4 paragons give (4+2+1)/3 = 2 columns, or 6 cells for 5
                    // buttons, and 0 paragons give 1 column.
                    paragonPanel.setLayout(new GridLayout(3, (ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber()) + 2 + 1) / 3));
                    

                    //paragony daneho tiketu
                    ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                    paragonPanel.add(paragon);
                    bTitle = paragon.getText();
                    paragon.setAction(new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            newParagon(table.getTableNumber());
                        }
                    });
                    paragon.setText(bTitle);

                    // The paragon count is queried again on each pass and also feeds the grid size
                    // above.
                    for (int j = 0; j < ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber()); j++) {
                        // Any table with at least one paragon turns green, and that green then
                        // becomes the default colour of its paragon buttons below.
                        if (j == 0) {
                            button.setBackGroundColor(Color.GREEN);
                            button.setBackground(Color.GREEN);
                        }
                        final ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(table.getTableNumber(), j);

                        // Falls back to "???" when the paragon's user id has no entry in the
                        // user-name map.
                        String userName = ERPSingleton.getUserNames().get(info.getUserId());
                        if (userName == null) {
                            userName = "???";
                        }

                        //gray when owned by another POS, blue when the bill is opened
                        Color color = button.getBackGroundColor();
                        if (info.getOwnerPos() != null && !info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber())) {
                            color = Color.GRAY;
                        } else if (ERPSingleton.getRestaurantHash().isBillOpened(info.getId())) {
                            color = Color.BLUE;
                        }
                        String txt;
                        // A customer equal to "" leaves out the third line; any other customer is
                        // appended after the user name.
                        if (info.getCustomer().equals("")) {
                            txt = info.getSubTable() + " - " + info.getTotalPrice().toString(2) + "<br>" + userName;
                        } else {
                            txt = info.getSubTable() + " - " + info.getTotalPrice().toString(2) + "<br>" + userName + "<br>" + info.getCustomer();
                        }
                        paragon = new ColorizedButton(txt, color);
                        bTitle = paragon.getText();
                        // Captures this iteration's info, so each button submits its own paragon.
                        paragon.setAction(new AbstractAction() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                System.out.println("Info id:" + info.getId());
                                System.out.println("Info ownerPos:" + info.getOwnerPos());
                                // Passes the table stored in the paragon, not the table number of
                                // the loop.
                                paragonSelected(info.getTable(), info);
                            }
                        });
                        paragon.setText(bTitle);
                        paragonPanel.add(paragon);
                    }
                    button.add(paragonPanel, BorderLayout.EAST);
                    graphicTables.add(button);
                    graphicItems.put(table, button);
                }
            } else {
                // The server's table list becomes the list used for later index lookups.
                tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
                for (int i = 0; i < tables.size(); i++) {
                    final TableDefinition table = tables.get(i);
                    // As in local mode, a null entry ends button building for the rest of the
                    // list.
                    if (table == null) {
                        break;
                    }
                    final int tableIndex = i;
                    ColorizedButton button = new ColorizedButton(Color.YELLOW);
                    String bTitle = button.getText();
                    button.setAction(new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            getDialog().selectTable(tableIndex);
                        }
                    });
                    button.setText(bTitle);
                    button.setBackground(Color.YELLOW);
                    button.setLayout(new BorderLayout());

                    final JLabel lblTable = new JLabel();
                    if (table.getTableDescription() == null) {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>");
                    } else {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>" + table.getTableDescription());
                    }
                    lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD, 15));
                    button.add(lblTable, BorderLayout.CENTER);

//znacky so subtable

                    JPanel paragonPanel = new JPanel();
                    paragonPanel.setOpaque(false);

                    // Fetched once per table and used for both the grid size and the buttons, so
                    // they cannot disagree within one table.
                    final ParagonInfo[] paragons = ERPSingleton.getPegasCommunicationServer().getParagonsInfo(table.getTableNumber());
                    // Same column formula as in local mode: ceil((paragons+1)/3).
                    paragonPanel.setLayout(new GridLayout(3, (paragons.length + 2 + 1) / 3));
                    ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                    paragonPanel.add(paragon);
                    bTitle = paragon.getText();
                    paragon.setAction(new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            newParagon(table.getTableNumber());
                        }
                    });
                    paragon.setText(bTitle);

                    for (int j = 0; j < paragons.length; j++) {
                        if (j == 0) {
                            button.setBackGroundColor(Color.GREEN);
                            button.setBackground(Color.GREEN);
                        }
                        final ParagonInfo info = paragons[j];

                        String userName = ERPSingleton.getUserNames().get(info.getUserId());
                        if (userName == null) {
                            userName = "???";
                        }

                        //gray when owned by another POS, blue when the paragon is opened
                        Color color = button.getBackGroundColor();
                        if (info.getOwnerPos() != null && !info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber())) {
                            color = Color.GRAY;
                        } else if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(info.getId())) {
                            color = Color.BLUE;
                        }
                        String txt;
                        if (info.getCustomer().equals("")) {
                            txt = info.getSubTable() + " - " + info.getTotalPrice().toString(2) + "<br>" + userName;
                        } else {
                            txt = info.getSubTable() + " - " + info.getTotalPrice().toString(2) + "<br>" + userName + "<br>" + info.getCustomer();
                        }
                        paragon = new ColorizedButton(txt, color);
                        bTitle = paragon.getText();
                        paragon.setAction(new AbstractAction() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                System.out.println("Info id:" + info.getId());
                                System.out.println("Info ownerPos:" + info.getOwnerPos());
                                paragonSelected(info.getTable(), info);
                            }
                        });
                        paragon.setText(bTitle);
                        paragonPanel.add(paragon);
                    }
                    button.add(paragonPanel, BorderLayout.EAST);
                    graphicTables.add(button);
                    graphicItems.put(table, button);
                }
            }
        }
        // The result is read right after showTables returns, from whatever submission happened
        // while the dialog was shown.
        getDialog().showTables(graphicTables);
        if (isSubmitted()) {
            return true;
        }
        return false;
    }

    private SelectionDialog getDialog() {
        return (SelectionDialog) dialog;
    }

    @Override
    public void submitInvoke() {
        // Runs only when no button has set a selection yet; it then falls back to the table
        // highlighted in the dialog's list.
        if (getParagonInfo() == null && getTable() == null) {
            int index = getDialog().getSelectedItemIndex();
            // A negative index means no table is highlighted, so the user gets an error and
            // super.submitInvoke is skipped.
            if (index < 0) {
                MsgUtils.error(Localization.getString("dialog.select_subtable.msg.must_select_table"), dialog);
                return;
            }
            TableDefinition tableDefinition;
            if (ERPSingleton.getPegasCommunicationServer() == null) {
                // Reads the same source that runDialog used, as long as the server setting did not
                // change in between.
                tableDefinition = ERPSingleton.getRestaurantHash().getAllTableAt(index);
            } else {
                tableDefinition = tables.get(index);
            }
            // A null table leaves selectedTable null and clears the paragon, so both getters
            // return null.
            if (tableDefinition == null) {
                selectedParagonInfo = null;
            } else {
                selectedTable = "" + tableDefinition.getTableNumber();
            }
        }
        // Reached on every path except the error return above.
        super.submitInvoke();
    }

    @Override
    public ParagonInfo getParagonInfo() {
        return selectedParagonInfo;
    }

    @Override
    public String getTable() {
        return selectedTable;
    }

    /**
     * Sets both fields before submitting, so getTable and getParagonInfo already report this
     * paragon while submitInvoke runs.
     */
    private void paragonSelected(String table, ParagonInfo paragonInfo) {
        selectedTable = table;
        selectedParagonInfo = paragonInfo;
        submitInvoke();
    }

    /**
     * The null paragon marks a new paragon for the given table.
     */
    private void newParagon(String tableNumber) {
        selectedTable = tableNumber;
        selectedParagonInfo = null;
        submitInvoke();
    }

    @Override
    public boolean isCellEditable(int index) {
        return true;
    }

    /**
     * Edits are ignored, even though isCellEditable reports every cell as editable.
     */
    @Override
    public void setValueAt(Object value, int index) {
    }

    /**
     * Listeners are not stored, so views are never told about changes; the content changes only
     * when runDialog builds new buttons.
     */
    @Override
    public void addListDataListener(ListDataListener l) {
    }

    @Override
    public Object getElementAt(int index) {
        // Picks the same data source as runDialog, so indices line up with graphicTables.
        if (ERPSingleton.getPegasCommunicationServer() == null) {
            return ERPSingleton.getRestaurantHash().getAllTableAt(index);
        } else {
            return tables.get(index);
        }
    }

    @Override
    public int getSize() {
        if (ERPSingleton.getPegasCommunicationServer() == null) {
            return ERPSingleton.getRestaurantHash().getAllTableCount();
        } else {
            return tables.size();
        }
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // Returns the prebuilt button instead of a fresh component, so the same button instance is
        // used for each repaint of that table.
        TableDefinition table = (TableDefinition) value;
        ColorizedButton button = graphicItems.get(table);
        // Red marks the selected row; otherwise the colour is reset from the Swing background,
        // which was set to yellow or green, so a table that was red goes back to its real colour
        // once it is deselected.
        if (isSelected) {
            button.setBackGroundColor(Color.RED);
        } else {
            button.setBackGroundColor(button.getBackground());
        }
        return button;
    }
}
