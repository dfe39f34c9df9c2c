/*
 * Shows restaurant tables as large buttons, each holding a grid with a new-paragon button plus one
 * button per existing paragon showing subtable, total, user and customer. runDialog reads tables
 * from the local restaurant hash, or from the Pegas communication server when one is set, and
 * prebuilds the static buttons the renderer returns. The inner editor rebuilds a clickable copy of
 * a row, and its handlers store the chosen table or bill and call submitInvoke. Callers then read
 * getTable and getParagon: a table with a null paragon means a new bill on that table.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.shopper.SelectionDialog;

/**
 * Handle restaurant tables selection.
 */
public class ERPSelectRestaurantTableController extends Controller implements MutableListModel, ListCellRenderer {

    /**
     * Receives the errors thrown while fetching a paragon owned by another POS in the editor's
     * click handler.
     */
    static Logger logger = Logger.getLogger(ERPSelectRestaurantTableController.class.toString());

    /**
     * Supplies the interactive component for a list row. Because isCellEditable returns true for
     * every index, the row being used is replaced by this freshly built button. Its inner buttons
     * carry the click handlers that the prebuilt renderer buttons lack.
     */
    private class RestaurantTableEditor extends AbstractCellEditor implements ListCellEditor {

        @Override
        public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
            TableDefinition table = (TableDefinition) value;
            String tableNumber = table.getTableNumber();
            // Yellow marks a table with no paragons and red marks the selected row; the loop below
            // turns an unselected table green once it has at least one paragon.
            ColorizedButton button;
            if (isSelected) {
                button = new ColorizedButton(Color.RED);
                button.setBackground(Color.RED);
            } else {
                button = new ColorizedButton(Color.YELLOW);
                button.setBackground(Color.YELLOW);
            }
            button.setFocusable(false);

            // Every mouse event on the outer button cancels editing, so the row falls back to the
            // renderer instead of staying in edit mode; only the inner buttons make a selection.
            button.addMouseListener(new MouseListener() {

                @Override
                public void mousePressed(MouseEvent e) {
                    fireEditingCanceled();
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

            // Editor buttons are wider than the 175x130 renderer buttons built in runDialog, so a
            // row grows while it is being edited.
            button.setPreferredSize(new Dimension(233, 100));
            button.setLayout(new BorderLayout());
            JLabel lblTable = new JLabel();
            // The trailing <br> keeps the label two lines high even when the table has no
            // description.
            if (table.getTableDescription() == null) {
                lblTable.setText("<html>" + table.getTableNumber() + "<br>");
            } else {
                lblTable.setText("<html>" + table.getTableNumber() + "<br>" + table.getTableDescription());
            }
            button.add(lblTable, BorderLayout.CENTER);

            JPanel paragonPanel = new JPanel();
            paragonPanel.setOpaque(false);

            // With no communication server the paragons are read by index from the local
            // restaurant hash; the else branch gets them as an array from the server instead.
            if (ERPSingleton.getPegasCommunicationServer() == null) {
                int paragonCount = ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber());
                // Uses three fixed rows, and the column count is the ceiling of (paragons + 1
                // new-paragon button) / 3. For example, 4 paragons give (4 + 2 + 1) / 3 = 2
                // columns, which is 6 cells for 5 buttons, and 0 paragons give 1 column.
                paragonPanel.setLayout(new GridLayout(3, (paragonCount + 2 + 1) / 3));
                // The new-paragon button takes the table colour before any green is applied, so it
                // stays yellow, or red when the row is selected.
                ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                paragon.addMouseListener(new MouseAdapter() {

                    public void mousePressed(MouseEvent e) {
                        fireEditingCanceled();
                        // tableNumber was captured when this editor component was built, so the
                        // click refers to this row even if the list selection has moved.
                        newParagon(tableNumber);
                    }
                });

                paragonPanel.add(paragon);

                for (int i = 0; i < paragonCount; i++) {
                    // Only the first paragon triggers the switch to green, and a selected row
                    // keeps its red.
                    if ((i == 0) && (isSelected == false)) {
                        button.setBackGroundColor(Color.GREEN);
                        button.setBackground(Color.GREEN);
                    }

                    final ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(table.getTableNumber(), i);
                    String txt = info.getUserId() + "";

                    Color color = button.getBackGroundColor();

                    // A paragon owned by another POS is shown gray, and ownership is compared
                    // against the POS number here. One whose bill is already open is shown blue.
                    // Any other paragon takes the table colour.
                    if ((info.getOwnerPos() != null) && (!info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))) {
                        color = Color.GRAY;
                    } else {
                        if (ERPSingleton.getRestaurantHash().isBillOpened(info.getId())) {
                            color = Color.BLUE;
                        }
                    }
                    String txt1;
                    // equals is called on getCustomer, so it must not be null; the customer line
                    // is added only when it is non-empty.
                    if (info.getCustomer().equals("")) {
                        txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId();
                    } else {
                        txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId() + "<br>" + info.getCustomer();
                    }

                    paragon = new ColorizedButton(txt1, color);
                    paragon.setFocusable(false);
                    paragon.addMouseListener(new MouseAdapter() {

                        public void mousePressed(MouseEvent e) {
                            fireEditingCanceled();

                            System.out.println("Info id:" + info.getId());
                            System.out.println("Info ownerPos:" + info.getOwnerPos());
                            System.out.println("" + (info.getOwnerPos() != null
                                    && info.getOwnerPos().intValue() == ERPSingleton.getPos().getId().intValue()));

                            // Decides which bill to open. A paragon without an id becomes a new
                            // WorkingBill, and one with no owner or owned by this POS is loaded by
                            // id. One owned by another POS, compared here by POS id, is fetched
                            // from that POS through the restaurant hash.
                            WorkingBill b = null;
                            if (info.getId() == null) {
                                System.out.println("x01");
                                b = new WorkingBill();
                            } else {
                                System.out.println("x02");
                                if ((info.getOwnerPos() != null) && (info.getOwnerPos().intValue() != ERPSingleton.getPos().getId().intValue())) {
                                    if (ERPSingleton.getRestaurantHash() == null) {
                                        System.out.println("x04");
                                        b = new WorkingBill(info.getId());
                                    } else {
                                        System.out.println("x05");
                                        try {
                                            b = ERPSingleton.getRestaurantHash().getRemoteParagon(info);
                                            // A null remote result is handled as if that POS were
                                            // gone: all its paragons are dropped and nothing is
                                            // selected, so the dialog stays open.
                                            if (b == null) {
                                                System.out.println("Remove all paragons for POS " + info.getOwnerPos());
                                                ERPSingleton.getRestaurantHash().shutdownPos(info.getOwnerPos());
                                            }
                                        } catch (Exception e1) {
                                            controller.error(e1.getMessage());
                                            logger.log(Level.SEVERE, e1.getMessage(), e1);
                                            b = null;
                                        }
                                    }
                                } else {
                                    System.out.println("x03");
                                    b = new WorkingBill(info.getId());
                                }
                            }
                            // Only a non-null bill reaches paragonSelected, which takes the table
                            // from the bill and submits.
                            if (b != null) {
                                paragonSelected(b);
                            }
                        }
                    });
                    paragonPanel.add(paragon);
                }
            } else {
                // Server mode fetches this table's paragons once each time the editor component is
                // built, so counts and texts reflect the server at that moment.
                ParagonInfo[] paragons = ERPSingleton.getPegasCommunicationServer().getParagonsInfo(table.getTableNumber());
                int paragonCount = paragons.length;
                paragonPanel.setLayout(new GridLayout(3, (paragonCount + 2 + 1) / 3));
                ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                paragon.addMouseListener(new MouseAdapter() {

                    public void mousePressed(MouseEvent e) {
                        fireEditingCanceled();
                        newParagon(tableNumber);
                    }
                });

                paragonPanel.add(paragon);

                for (int i = 0; i < paragonCount; i++) {
                    if ((i == 0) && (isSelected == false)) {
                        button.setBackGroundColor(Color.GREEN);
                        button.setBackground(Color.GREEN);
                    }

                    final ParagonInfo info = paragons[i];
                    String txt = info.getUserId() + "";

                    Color color = button.getBackGroundColor();

                    if ((info.getOwnerPos() != null) && (!info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))) {
                        color = Color.GRAY;
                    } else {
                        if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(info.getId())) {
                            color = Color.BLUE;
                        }
                    }
                    String txt1;
                    if (info.getCustomer().equals("")) {
                        txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId();
                    } else {
                        txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId() + "<br>" + info.getCustomer();
                    }

                    paragon = new ColorizedButton(txt1, color);
                    paragon.setFocusable(false);
                    paragon.addMouseListener(new MouseAdapter() {

                        @Override
                        public void mousePressed(MouseEvent e) {
                            fireEditingCanceled();

                            System.out.println("Info id:" + info.getId());
                            System.out.println("Info ownerPos:" + info.getOwnerPos());
                            System.out.println("" + (info.getOwnerPos() != null
                                    && info.getOwnerPos().intValue() == ERPSingleton.getPos().getId().intValue()));

                            // Unlike the local branch, ownership is not checked here: any paragon
                            // with an id is loaded by id and submitted.
                            WorkingBill b = null;
                            if (info.getId() == null) {
                                System.out.println("x01");
                                b = new WorkingBill();
                            } else {
                                System.out.println("x02");
                                b = new WorkingBill(info.getId());
                            }
                            paragonSelected(b);
                        }
                    });
                    paragonPanel.add(paragon);
                }
            }

            // Places the paragon grid to the east of the label, on the right side of the table
            // button.
            button.add(paragonPanel, BorderLayout.EAST);
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            // Editing produces no value. Selection is delivered through paragonSelected and
            // newParagon instead, and setValueAt ignores its argument anyway.
            return null;
        }
    }

    /**
     * Set by newParagon, paragonSelected or submitInvoke; it is an empty string when the selected
     * list index maps to no table.
     */
    private String selectedTable = null;
    /**
     * Non-null only when an existing paragon was clicked; otherwise callers get only the table.
     */
    private WorkingBill selectedParagon = null;
    /**
     * Filled in runDialog. In server mode it is replaced by the server's list and then also backs
     * getElementAt, getSize and submitInvoke.
     */
    private List<TableDefinition> tables = new ArrayList<TableDefinition>();
    /**
     * Holds the prebuilt renderer buttons keyed by table, so lookups depend on TableDefinition
     * equality and hashing; a missing key renders as an empty label.
     */
    private Map<TableDefinition, ColorizedButton> graphicItems = new HashMap<TableDefinition, ColorizedButton>();
    private CashController controller;
    private JFrame frame;

    /**
     * Constructor.
     *
     * @param frame main parent frame
     * @param controller of the dialog
     */
    public ERPSelectRestaurantTableController(JFrame frame, CashController controller) {
        super();
        this.controller = controller;
        this.frame = frame;
        // The controller passes itself as the list model and the renderer, and adds a new
        // RestaurantTableEditor for editing rows.
        dialog = new SelectionDialog(frame, this, this, this, new RestaurantTableEditor(), true);
    }

    @Override
    public boolean runDialog() {
        // Each run starts as canceled and with no selection, so closing the dialog leaves getTable
        // and getParagon null for this run instead of keeping a previous run's values.
        canceled = true;
        selectedParagon = null;
        selectedTable = null;
        tables.clear();
        graphicItems.clear();
        // Without a restaurant setup nothing is built, and the renderer returns empty labels for
        // any rows the model reports.
        if (ERPSingleton.getConfig().getRestaurantSetup() != null) {
            if (ERPSingleton.getPegasCommunicationServer() == null) {
                // Stops at the first null table, so tables and graphicItems can hold fewer entries
                // than getAllTableCount while getSize still reports the full count.
                for (int i = 0; i < ERPSingleton.getRestaurantHash().getAllTableCount(); i++) {
                    TableDefinition table = ERPSingleton.getRestaurantHash().getAllTableAt(i);
                    if (table == null) {
                        break;
                    }
                    tables.add(table);
                    // Renderer buttons carry no listeners, so clicks reach the paragons only
                    // through the editor.
                    ColorizedButton button = new ColorizedButton(Color.YELLOW);
                    button.setBackground(Color.YELLOW);

                    button.setPreferredSize(new Dimension(175, 130));
                    button.setLayout(new BorderLayout());
                    JLabel lblTable = new JLabel();
                    if (table.getTableDescription() == null) {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>");
                    } else {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>" + table.getTableDescription());
                    }
                    lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD, 15));
                    button.add(lblTable, BorderLayout.CENTER);

                    JPanel paragonPanel = new JPanel();
                    paragonPanel.setOpaque(false);
                    // Uses the same sizing as the editor: three rows and (paragon count + 3) / 3
                    // columns by integer division.
                    paragonPanel.setLayout(new GridLayout(3, (ERPSingleton.getRestaurantHash()
                            .getParagonCount(table.getTableNumber()) + 2 + 1) / 3));
                    ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                    paragonPanel.add(paragon);

                    for (int j = 0; j < ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber()); j++) {
                        // The table turns green once it has a paragon; the new-paragon button has
                        // already taken the yellow.
                        if (j == 0) {
                            button.setBackGroundColor(Color.GREEN);
                            button.setBackground(Color.GREEN);
                        }

                        ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(table.getTableNumber(), j);
                        String txt = info.getUserId() + "";

                        Color color = button.getBackGroundColor();
                        // Applies the same colour rules as the editor: gray for another POS's
                        // paragon, blue for a bill already opened, and otherwise the table colour.
                        if ((info.getOwnerPos() != null)
                                && (!info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))) {
                            color = Color.GRAY;
                        } else {
                            if (ERPSingleton.getRestaurantHash().isBillOpened(info.getId())) {
                                color = Color.BLUE;
                            }
                        }

                        String txt1;
                        if (info.getCustomer().equals("")) {
                            txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId();
                        } else {
                            txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId() + "<br>" + info.getCustomer();
                        }
                        paragon = new ColorizedButton(txt1, color);
                        paragonPanel.add(paragon);
                    }

                    button.add(paragonPanel, BorderLayout.EAST);
                    graphicItems.put(table, button);
                }
            } else {
                // The server's list replaces tables, and in this mode getElementAt and getSize
                // read from it, so row values match the keys in graphicItems.
                tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
                for (int i = 0; i < tables.size(); i++) {
                    TableDefinition table = tables.get(i);
                    ColorizedButton button = new ColorizedButton(Color.YELLOW);
                    button.setBackground(Color.YELLOW);

                    button.setPreferredSize(new Dimension(175, 130));
                    button.setLayout(new BorderLayout());
                    JLabel lblTable = new JLabel();
                    if (table.getTableDescription() == null) {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>");
                    } else {
                        lblTable.setText("<html>" + table.getTableNumber() + "<br>" + table.getTableDescription());
                    }
                    lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD, 15));
                    button.add(lblTable, BorderLayout.CENTER);

                    JPanel paragonPanel = new JPanel();
                    paragonPanel.setOpaque(false);

                    ParagonInfo[] paragons = ERPSingleton.getPegasCommunicationServer().getParagonsInfo(table.getTableNumber());

                    paragonPanel.setLayout(new GridLayout(3, (paragons.length + 2 + 1) / 3));
                    ColorizedButton paragon = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), button.getBackGroundColor());
                    paragonPanel.add(paragon);

                    for (int j = 0; j < paragons.length; j++) {
                        if (j == 0) {
                            button.setBackGroundColor(Color.GREEN);
                            button.setBackground(Color.GREEN);
                        }

                        ParagonInfo info = paragons[j];
                        String txt = info.getUserId() + "";

                        Color color = button.getBackGroundColor();
                        if ((info.getOwnerPos() != null)
                                && (!info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))) {
                            color = Color.GRAY;
                        } else {
                            if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(info.getId())) {
                                color = Color.BLUE;
                            }
                        }

                        String txt1;
                        if (info.getCustomer().equals("")) {
                            txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId();
                        } else {
                            txt1 = (info.getSubTable() + " - " + info.getTotalPrice().toString(2)) + "<br>" + info.getUserId() + "<br>" + info.getCustomer();
                        }
                        paragon = new ColorizedButton(txt1, color);
                        paragonPanel.add(paragon);
                    }

                    button.add(paragonPanel, BorderLayout.EAST);
                    graphicItems.put(table, button);
                }
            }
        }
        // Control returns here once the dialog is no longer visible, and the result is taken from
        // isSubmitted.
        getDialog().setVisible(true);

        if (isSubmitted()) {
            return true;
        }

        return false;
    }

    private SelectionDialog getDialog() {
        // dialog is the inherited field, which the constructor always sets to a SelectionDialog.
        return (SelectionDialog) dialog;
    }

    /**
     * Handles two kinds of submit. A click has already set the table or paragon. A plain confirm
     * of a list row must first have its selected index resolved to a table number.
     */
    public void submitInvoke() {
        if (getParagon() == null) {
            if (getTable() == null) {
                int index = getDialog().getSelectedItemIndex();
                // With no row selected it beeps, shows an error and returns without calling super,
                // so the dialog stays open.
                if (index < 0) {
                    controller.beep(1);
                    MsgUtils.error(Localization.getString("dialog.select_subtable.msg.must_select_table"), dialog);
                    return;
                } else {
                    TableDefinition t;
                    // Resolves the index the same way getElementAt does, so the number matches the
                    // row shown.
                    if (ERPSingleton.getPegasCommunicationServer() == null) {
                        t = ERPSingleton.getRestaurantHash().getAllTableAt(index);
                    } else {
                        t = tables.get(index);
                    }
                    if (t == null) {
                        // An index without a table yields an empty string, which is still
                        // non-null, so the submit goes through.
                        selectedTable = "";
                    } else {
                        selectedTable = t.getTableNumber() + "";
                    }
                }
            }
        }
        super.submitInvoke();
    }

    /**
     * Get selected paragon.
     *
     * @return the selected paragon
     */
    public WorkingBill getParagon() {
        return selectedParagon;
    }

    /**
     * Get selected table.
     *
     * @return the selected table
     */
    public String getTable() {
        return selectedTable;
    }

    /**
     * Handle working bill selection.
     *
     * @param paragon the working bill
     */
    private void paragonSelected(WorkingBill paragon) {
        // The table comes from the bill itself, not from the list row.
        this.selectedTable = paragon.getTable();
        this.selectedParagon = paragon;
        submitInvoke();
    }

    /**
     * Handle new working bill creation.
     *
     * @param tableNumber table number
     */
    private void newParagon(String tableNumber) {
        // A null paragon with a set table tells callers to create a new bill on that table.
        this.selectedTable = tableNumber;
        this.selectedParagon = null;
        submitInvoke();
    }

    @Override
    public boolean isCellEditable(int index) {
        // Every row is editable, so the list hands interaction to RestaurantTableEditor.
        return true;
    }

    @Override
    public void setValueAt(Object obj, int index) {
    }

    /**
     * Listeners are not stored, so this model never sends change events.
     */
    @Override
    public void addListDataListener(ListDataListener list) {
    }

    @Override
    public Object getElementAt(int index) {
        // Local mode reads directly from the restaurant hash instead of from tables, so an index
        // past the point where runDialog stopped can map to null.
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
    public void removeListDataListener(ListDataListener arg0) {
    }

    /**
     * @see ListCellRenderer#getListCellRendererComponent(JList, Object, int,
     * boolean, boolean)
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The value comes from getElementAt, so in local mode it can be null. Both a null value
        // and a table without a prebuilt button get an empty label.
        TableDefinition table = (TableDefinition) value;
        ColorizedButton button = graphicItems.get(table);
        if (button == null) {
            return new JLabel();
        }
        // A selected row is shown by turning its prebuilt button red. Otherwise BackGroundColor is
        // reset from getBackground, which still holds the yellow or green set in runDialog, so an
        // earlier red is undone.
        if (isSelected) {
            button.setBackGroundColor(Color.RED);
        } else {
            button.setBackGroundColor(button.getBackground());
        }
        return button;
    }
}
