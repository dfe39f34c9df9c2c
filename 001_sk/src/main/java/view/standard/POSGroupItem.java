/*
 * Modal dialog for gathering bill items into named groups. The left table lists candidate items
 * with a check box per row. The right side lists existing groups under a group-name field with
 * group and ungroup buttons, and OK and Cancel sit below. Every button and the Escape key only
 * forward to the controller; the view holds the two lists the controller passes in and exposes the
 * typed name, the check marks and the selected group. Both table models read those lists live, so
 * each setter fires a data-changed event to make its table re-query the rows.
 */
package view.standard;

import helper.WorkingBillGroupItem;

import holder.WorkingBillCommodityItemForGroup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSGroupItemController;

@SuppressWarnings("serial")
public class POSGroupItem extends JDialog
{
	/**
	 * Rows of the right-hand table; while it is null, that table reports zero rows.
	 */
	private List<WorkingBillGroupItem> groupItems;
	/**
	 * Rows of the left-hand table; the check box column writes into these item objects through
	 * setUseIt, so the controller reads the user's choices from the same list it passed to
	 * setItems.
	 */
	private List<WorkingBillCommodityItemForGroup> items;
    private POSGroupItemController controller;
    /**
     * Each button action only delegates to the controller, which the constructor assigns before
     * the dialog can be shown or clicked.
     */
    private JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok"))
    {
        public void actionPerformed(ActionEvent e)
        {
            controller.submitInvoke();
        }
    });
    private JButton buttonCancel = new JButton(new AbstractAction(Localization.getString("general.cancel"))
    {
        public void actionPerformed(ActionEvent e)
        {
            controller.cancelInvoke();
        }
    });

	private JButton group = new JButton(new AbstractAction(Localization.getString("dialog.group_item.group"))
    {
        public void actionPerformed(ActionEvent e)
        {
            controller.group();
        }
    });

	private JButton ungroup = new JButton(new AbstractAction(Localization.getString("dialog.group_item.ungroup"))
    {
        public void actionPerformed(ActionEvent e)
        {
            controller.ungroup();
        }
    });
    
    private JLabel nameLabel = new JLabel(Localization.getString("dialog.group_item.group_name") + ": ", JLabel.RIGHT);
    private JTextField name = new JTextField("");
    
    private JXTable itemList;
    private JXTable groupedItemList;
	/**
	 * Header texts for the left table. The leading blank entry heads the check box column. The
	 * array length fixes that model's column count, so it must stay in step with the cases in
	 * getColumnClass and getValueAt.
	 */
	private  static final String[] COLUMN_NAMES_FOR_ITEMS = new String[]
	        {
			" ",
	        Localization.getString("paragon_record.column.commodity_code"), 
	        Localization.getString("paragon_record.column.commodity_name"), 
	        Localization.getString("paragon_record.column.commodity_amount"), 
	        Localization.getString("paragon_record.column.commodity_price_together"),
	        Localization.getString("paragon_record.column.warehouse_code")};

	private  static final String[] COLUMN_NAMES_FOR_GROUP_ITEMS = new String[]
	        {
	        Localization.getString("paragon_record.column.commodity_name"), 
	        Localization.getString("paragon_record.column.commodity_price_together")};
    
    /**
     * Konstruktor.
     */
    public POSGroupItem(POSGroupItemController giController, JFrame parentFrame)
    {
        super(parentFrame, Localization.getString("dialog.group_item.title"), true);
        controller = giController;

        // Binds Escape anywhere in the focused dialog to the same cancel path as the Cancel
        // button.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction(){
			public void actionPerformed(ActionEvent e)
			{
				controller.cancelInvoke();
			}});

        setResizable(false);
        WindowUtils.setMaximumSize(this);
        
        // The table is first built with empty data and these headers, then its model is replaced
        // just below; from then on the custom model supplies both headers and rows.
        this.itemList = new JXTable(new Object[][]{}, COLUMN_NAMES_FOR_ITEMS);
        itemList.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Number columns (amount and total) are shown with two decimals, although the totals are
        // fetched by passing 3 to the price methods below.
        itemList.setDefaultRenderer(Number.class, new NumberTableRenderer(2));
        
        itemList.setModel(new AbstractTableModel() {
        	// Declaring column 0 as Boolean makes the table draw and edit it as a check box;
        	// columns 3 and 4 as Number select the two-decimal renderer set above.
        	@Override
            public Class<?> getColumnClass(int columnIndex)
        	{
				switch (columnIndex)
				{
					case 0:
						return Boolean.class;
					case 1:
						return String.class;
					case 2:
						return String.class;
					case 3:
						return Number.class;
					case 4:
						return Number.class;
					case 5:
						return String.class;
					default:
						return super.getColumnClass(columnIndex);
				}
	        }
        	
            @Override
            public String getColumnName(int column)
            {
                return COLUMN_NAMES_FOR_ITEMS[column];
            }

            // Only the check box column can be edited; all item data stays read-only.
            public boolean isCellEditable(int rowIndex, int columnIndex) 
            {
            	if (columnIndex == 0)
            		return true;
            	return false;
            }
            
            // A check box toggle is stored on the item itself and returns at once. Any other
            // column, or a null item, falls through to AbstractTableModel.setValueAt, which does
            // nothing.
            public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
            	if (columnIndex == 0)
            	{
            		WorkingBillCommodityItemForGroup item = items.get(rowIndex);
                	if (item != null)
                	{
            			item.setUseIt((Boolean)aValue);
            			return;
                		
            		}
            	}
            	super.setValueAt(aValue, rowIndex, columnIndex);
            }

			public int getColumnCount()
			{
				return COLUMN_NAMES_FOR_ITEMS.length;
			}

			// Reports zero rows while no list has been set, so the table can be painted before
			// setItems is called.
			public int getRowCount()
			{
				if (items == null)
					return 0;
				return items.size();
			}

			// Maps each column to one property of the wrapped bill item, in the order of
			// COLUMN_NAMES_FOR_ITEMS; an index outside 0..5 yields null.
			public Object getValueAt(int rowIndex, int columnIndex)
			{
				WorkingBillCommodityItemForGroup item = items.get(rowIndex);
				if (item == null)
					return null;
				switch (columnIndex)
				{
					case 0:
						return item.isUseIt();
					case 1:
						return item.getItem().getCommodityCode();
					case 2:
						return item.getItem().getCommodityName();
					case 3:
						return item.getItem().getRealAmount();
					case 4:
						return item.getItem().getRealTotalPriceWithVat(3);
					case 5:
						return item.getItem().getCommodity().getWarehouseCode();
					default:
						return null;
				}
			}

        });
        
        // Unlike the item table, this one starts empty and gets its headers only from the model
        // set below.
        this.groupedItemList = new JXTable();
        groupedItemList.setDefaultRenderer(Number.class, new NumberTableRenderer(2));

        groupedItemList.setModel(new AbstractTableModel() {
        	@Override
            public Class<?> getColumnClass(int columnIndex)
        	{
				switch (columnIndex)
				{
					case 0:
						return String.class;
					case 1:
						return Number.class;
					default:
						return super.getColumnClass(columnIndex);
				}
	        }
        	
            @Override
            public String getColumnName(int column)
            {
                return COLUMN_NAMES_FOR_GROUP_ITEMS[column];
            }

			public int getColumnCount()
			{
				return COLUMN_NAMES_FOR_GROUP_ITEMS.length;
			}

			public int getRowCount()
			{
				if (groupItems == null)
					return 0;
				return groupItems.size();
			}

			public Object getValueAt(int rowIndex, int columnIndex)
			{
				WorkingBillGroupItem item = groupItems.get(rowIndex);
				if (item == null)
					return null;
				switch (columnIndex)
				{
					case 0:
						return item.getItemName();
					case 1:
						// The group total comes from getTotalPriceWithVat(3, false) and is
						// displayed by the two-decimal renderer.
						return item.getTotalPriceWithVat(3, false);
					default:
						return null;
				}
			}

        });
        
        
        // Right half layout: the group table in the centre, the name field with group and ungroup
        // buttons stacked in a 2x1 grid above it, and OK and Cancel side by side below.
        JScrollPane scrollPane = new JScrollPane(groupedItemList);
        
		JPanel rPanel = new JPanel(new BorderLayout());
		rPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(nameLabel,BorderLayout.WEST);
		panel.add(name, BorderLayout.CENTER);
		JPanel panel1 = new JPanel(new GridLayout(2,1));
		panel1.add(group);
		panel1.add(ungroup);
		panel.add(panel1,BorderLayout.EAST);
		rPanel.add(panel, BorderLayout.NORTH);

        // The panel variable is reused for the OK/Cancel row; the name panel is already attached
        // to rPanel, so reassigning the variable does not remove it.
        panel = new JPanel(new GridLayout(1,2));
        panel.add(buttonOk);
        panel.add(buttonCancel);
		rPanel.add(panel, BorderLayout.SOUTH);
		
        scrollPane = new JScrollPane(itemList);
        // Items go on the left and groups on the right, with the divider requested at half the
        // width.
        JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, rPanel);
        sp.setDividerLocation(0.5);
        
        add(sp);

    }

    /**
     * Nastavi seznam itemov pro view.
     */
    public void setGroupItems(List<WorkingBillGroupItem> groupItems)
    {
    	// Keeps the list reference itself, then tells the group table to re-read every row.
    	this.groupItems = groupItems;
    	((AbstractTableModel) groupedItemList.getModel()).fireTableDataChanged();        
    }

    public void setItems(List<WorkingBillCommodityItemForGroup> items)
    {
    	// Same pattern for the left table; the check boxes shown come from the new items' isUseIt
    	// values.
    	this.items = items;
    	((AbstractTableModel) itemList.getModel()).fireTableDataChanged();        
    }

    public String getGroupName()
    {
    	return name.getText();       
    }

    public void setGroupName(String groupName)
    {
    	name.setText(groupName);       
    }

    /**
     * Returns the group under the table selection, or null if nothing is selected. The view row is
     * converted to a model row so the right entry is picked even if the JXTable has been sorted.
     * Example: if sorting shows model row 2 at view row 0, selecting the top row returns
     * groupItems.get(2).
     */
    public WorkingBillGroupItem getSelectedGroup() {
		int selectedRow = groupedItemList.getSelectedRow();
		if (selectedRow < 0)
			return null;
		return this.groupItems.get(groupedItemList.convertRowIndexToModel(selectedRow));
	}
    
}
