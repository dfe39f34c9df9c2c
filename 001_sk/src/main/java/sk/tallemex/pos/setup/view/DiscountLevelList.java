/*
 * Shows the shopper setup's discount levels, held in the config reached through ERPSingleton, in
 * an internal frame, and lets the user add, edit and delete them. The table model keeps no copy of
 * its own. It reads every cell live from that setup, so each change to the setup is followed by a
 * matching fire call. Add and edit fill a bean, hand it to a shared DiscountLevelDetail dialog,
 * and write the values back to the setup once it is submitted. Space marks rows in selectedIndex,
 * which drives the highlighting and lets Delete remove several rows. F5 and the following keys
 * open a search panel that filters by one column. Escape first hides that panel and only then
 * closes the frame through MainController.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.shopper.DiscountLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.PatternFilter;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Key bindings, toolbar, popup menu and status bar all share the same AbstractAction instances, so
 * enabling or renaming an action changes every place that uses it.
 */
public class DiscountLevelList extends JInternalFrame implements InternalFrameListener {
  
  /**
   * Headers are resolved once, when the class loads. The array's length of 3 also limits how many
   * F-key searches the loop in initComponent binds, and showSearchPanel indexes it with the chosen
   * column.
   */
  private static final String[] COLUMN_NAME = { Localization.getString("dialog.setup.discount_level_list.column_name.id"),
                                           Localization.getString("dialog.setup.discount_level_list.column_name.discount"),
                                           Localization.getString("dialog.setup.discount_level_list.column_name.discount_text")
                                         };
	public DiscountLevelList (MainController mainController) {
    super (Localization.getString("dialog.setup.discount_level_list.title"));
		setResizable(true);
    setIconifiable(true);
    setMaximizable(true);
		setClosable(true);		
		this.mainController = mainController;		
    // mainController must already be assigned and non-null here, because getFrame is called on it.
    // The one dialog created here is reused for every add and edit.
    detail = new DiscountLevelDetail(this.mainController.getFrame(), true);		
		setSize(300, 400);
    
    // Field initializers such as the actions and panels run before this constructor body, so
    // initComponent can already use them.
    initComponent();    
	} 
	
	protected void initComponent() {
    // The frame does not dispose itself. The title-bar close button reaches internalFrameClosing
    // through the listener added next, which passes the frame to MainController.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    addInternalFrameListener(this);
    
		/*--------------------------------------------------------------------*/    
    // pridana definicia klavesovej zlavy
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
    getActionMap().put("ADD", actionAdd);
    
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), "EDIT");
    getActionMap().put("EDIT", actionEdit);

    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
    getActionMap().put("REMOVE", actionRemove);
  
    // Space toggles the mark on the current row. actionSelect returns early while the search box
    // has focus.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
    getActionMap().put("SELECT", actionSelect);
  
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
    getActionMap().put("ESCAPE", actionEscape);
    
    /*--------------------------------------------------------------------*/
    table = new JXTable(new Object[][]{}, new Object[]{}) {
			// The table stretches to fill the viewport while its preferred height is smaller than
			// the parent's. Once it is taller, it keeps its own size and scrolls.
			public boolean getScrollableTracksViewportHeight(){
				if (getPreferredSize().height < getParent().getHeight())
					return true;
				else 
					return false;
			}
		
			// With AUTO_RESIZE_OFF, columns fill the viewport while they are narrower than it.
			// Once they are wider, a horizontal scroll is needed instead.
			public boolean getScrollableTracksViewportWidth(){
				if (getPreferredSize().width < getParent().getWidth())
					return true;
				else 
					return false;
			}	
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    //pridanie farebneho oznacenia vybranych riadkov tabulky z normalnu do inverznej farby
		table.setHighlighters( new CompoundHighlighter(new Highlighter[] {           				             		
  				new ConditionalHighlighter(Color.ORANGE, Color.RED, -1, -1){						
  					// adapter.row is a view row, and selectedIndex stores model rows. The
  					// conversion keeps a mark on the same discount level when filtering changes
  					// which rows are shown.
  					protected boolean test(ComponentAdapter adapter){														
  						if (selectedIndex.contains(table.convertRowIndexToModel(adapter.row))) 
                return true;
              else
                return false;
  					}						
  				}
  		}));
        
    setLayout(new BorderLayout());
    
    centralPanel.setLayout(new BorderLayout());
    centralPanel.add(new JScrollPane(table), BorderLayout.CENTER);
    centralPanel.add(searchPanel, BorderLayout.SOUTH);
    // The search panel starts hidden below the table, and showSearchPanel reveals it.
    searchPanel.setVisible(false);
		add(centralPanel, BorderLayout.CENTER);

    JButton button;

    button = new JButton(actionAdd);
    toolbar.add(button);
    
    button = new JButton(actionEdit);
    toolbar.add(button);
        
    button = new JButton(actionRemove);
    toolbar.add(button);    

    add(toolbar, BorderLayout.NORTH);
    
    /*--------------------------------------------------------------------*/
    JMenuItem menuItem;
    
    menuItem = new JMenuItem(actionAdd);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    contextMenu.add(menuItem);

    menuItem = new JMenuItem(actionEdit);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK));
    contextMenu.add(menuItem);

    menuItem = new JMenuItem(actionRemove);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    contextMenu.add(menuItem);

    contextMenu.addSeparator();

    menuItem = new JMenuItem(actionSelect);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
    contextMenu.add(menuItem);

    contextMenu.addSeparator();
    
    // Ctrl+F runs actionFind[0], the same action as F5, so it searches the first column.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
    getActionMap().put("find", actionFind[0]);
    menuItem = new JMenuItem(getActionMap().get("find"));
    menuItem.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
    contextMenu.add(menuItem);
    
    /*--------------------------------------------------------------------*/ 
    tableModel = new AbstractTableModel() {      
      
      // Must match the length of COLUMN_NAME, because getColumnName indexes that array.
      public int getColumnCount() {
        return 3;
      }

      public int getRowCount() { 
        // The count is read from the setup on every call, so rows added or removed there appear
        // once the matching fire event is sent.
        return ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount();
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 1 shows the stored amount negated, so a stored -10.0 appears as 10.0. A null text
        // is shown as an empty string. Any column outside 0 to 2 yields null.
        DiscountLevel discount = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(rowIndex);
        
        switch (columnIndex) {
          // id entity
          case 0: return discount.getDiscountIndex(); 
          // zlava
          case 1: return ( -1.0 * discount.getDiscountAmount()); 
          // text zlavy
          case 2: if (discount.getDiscountText() == null) return "";
                  else return discount.getDiscountText(); 
        }
        return null;
      }
      
      @Override
      public String getColumnName(int column) {
        return COLUMN_NAME[column];
      }
    };    
    table.setModel(tableModel);
    table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
    table.setComponentPopupMenu(contextMenu);

    /*--------------------------------------------------------------------*/    
    int[] keys = { KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
    StringBuilder statusBarText = new StringBuilder();
    // i stays below both COLUMN_NAME.length (3) and the 8 entries in keys. With three columns this
    // binds F5, F6 and F7 to actionFind[0..2]. The status bar then reads "F5-<id>, F6-<discount>,
    // F7-<text>", and three "   ... <name>" items follow the Ctrl+F entry in the popup.
    for (int i = 0; i < COLUMN_NAME.length && i <= 7; i++) {
      if (i > 0) statusBarText.append(", ");
      statusBarText.append("F"+(5+i)+"-"+COLUMN_NAME[i]);
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(keys[i], 0), "FIND_AT_COLUMN_"+i);
      getActionMap().put("FIND_AT_COLUMN_"+i, actionFind[i]);
      
      JMenuItem findMenuItem = new JMenuItem(actionFind[i]);
      findMenuItem.setText("   ... "+COLUMN_NAME[i]);
      findMenuItem.setAccelerator(KeyStroke.getKeyStroke(keys[i], 0));
      contextMenu.add(findMenuItem);      
    }
    statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
    add(statusbar, BorderLayout.SOUTH);
    
    /*--------------------------------------------------------------------*/ 
    // helper pre select
    org.jdesktop.layout.GroupLayout jPanel6Layout = new org.jdesktop.layout.GroupLayout(searchPanel);
    searchPanel.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
      jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel6Layout.createSequentialGroup()				
          .add(searchLabel)
          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
          .add(searchBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 123, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
          .add(searchLabelHelp)
          .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel6Layout.setVerticalGroup(
      jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(searchLabel)
          .add(searchBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(searchLabelHelp))
    );
    searchLabelHelp.setEnabled(false);
    
    searchBox.addActionListener(new ActionListener() {

      // Runs on Enter in the search box, and only once showSearchPanel has chosen a column. Empty
      // text removes all filters. Other text is used as a regular expression wrapped in ".*", and
      // flags 0 make it case-sensitive, so "5" keeps rows showing 5, 15 or 50. An invalid
      // expression such as "(" throws and is caught.
      public void actionPerformed(ActionEvent e) {
        if (searchSQLColumnIndex >= 0) {
          if (searchBox.getText().equals("")) {
            table.setFilters(null);
          }
          else {
            try {
              table.setFilters(new FilterPipeline(new Filter[] { new PatternFilter(".*"+searchBox.getText()+".*", 0, searchSQLColumnIndex) }));
            } catch (PatternSyntaxException ex) {
              // not a valid expression, the current filter stays applied
            }
          }
        }
      }
    });
	}
  
  /**
   * Refreshes the whole table from the setup and clears every mark, since the stored model indices
   * may no longer point at the same levels.
   */
  public void reload(String query) {
    tableModel.fireTableDataChanged();
    selectedIndex.clear();
  }
  
  /*------------------------------------------------------------------------*/ 
  
  protected void closeFrame() {
    // With no controller set, closing does nothing.
    if (mainController != null) 
      mainController.closeFrame(this);
  }  
  
  /*------------------------------------------------------------------------*/ 
  
  private int searchSQLColumnIndex = -1;
  
  /**
   * Setting the text does not fire an ActionEvent, so any filter already applied stays in place
   * until the user presses Enter.
   */
  protected void showSearchPanel(int column) {    
    searchSQLColumnIndex = column;
    searchLabel.setText(COLUMN_NAME[column]);
    searchBox.setText("");
    searchPanel.setVisible(true);    
    searchBox.requestFocusInWindow();    
  }
  
  /**
   * Escape works in two steps: the first press hides an open search panel and resets the column to
   * -1, and only a press with the panel hidden closes the frame.
   */
  protected void keyEscapePressed() {     
    if (searchPanel.isVisible()) {
      searchPanel.setVisible(false);
      searchSQLColumnIndex = -1;
    } else {
      closeFrame();
    }    
  }
  
  /**
   * Takes a model index and converts it to the view row before selecting it, because filtering can
   * make the two differ.
   */
  public void setRowSelected(int index) {
    int viewIndex = table.convertRowIndexToView(index);
    table.setRowSelectionInterval(viewIndex, viewIndex);
  }
  
  /**
   * Model indices of marked rows. actionSelect toggles them, the highlighter reads them,
   * actionRemove renumbers them after deletes, and reload clears them.
   */
  protected List <Integer> selectedIndex = new ArrayList<Integer>();
  protected AbstractTableModel tableModel;
  protected DiscountLevelList me = this;
  private JXTable table;
  private JToolBar toolbar = new JToolBar();
  private JXStatusBar statusbar = new JXStatusBar();
  private JPopupMenu contextMenu = new JPopupMenu();  
  private JPanel searchPanel = new JPanel();
  private JPanel centralPanel = new JPanel();
  private JLabel searchLabel = new JLabel();
  /**
   * Disabled at setup, so it renders greyed as a hint.
   */
  private JLabel searchLabelHelp = new JLabel("F1 - "+Localization.getString("dialog.setup.entity_list.helpe"));
  private JTextField searchBox = new JTextField(20);
  protected MainController mainController;

  /*======================================================================*
  *  AKCIE
  *======================================================================*/
  
  private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {

    public void actionPerformed(ActionEvent e) {
      if (addItem()) {
      }         
    }
  };
  
  private AbstractAction actionEdit = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {

    public void actionPerformed(ActionEvent e) {
      // Does nothing without a selected row. The view row is converted to a model index before
      // editItem reads the setup.
      if (table.getSelectedRow() >= 0) {
        if (editItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
        }                
      }
    }
  };

  private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {

    // When any row is marked, only the marked rows are offered for deletion and the current
    // selection is ignored.
    public void actionPerformed(ActionEvent e) {
      if (selectedIndex.size() != 0) {
        for (int i = 0; i < selectedIndex.size(); i++) {
          // Marked rows are offered one at a time, in the order of selectedIndex. After a
          // confirmed delete, that mark is dropped and i is stepped back, so the next mark is
          // taken from the same position.
          if (deleteItem(selectedIndex.get(i))){
            // Example: marks [2, 5, 3]. Deleting model row 2 shifts later rows up, so the marks
            // become [2, 4, 2], and removing position 0 leaves [4, 2]. i returns to 0, which
            // offers row 4, the level that was row 5. A declined delete keeps its mark, and i
            // moves on.
            for (int j = 0; j < selectedIndex.size(); j++)
              if (selectedIndex.get(j) > selectedIndex.get(i))
                selectedIndex.set(j, selectedIndex.get(j) - 1);
            selectedIndex.remove(i);
            // ak sa podarilo uspesne zmazanie, dekrementuje sa index
            i--;
          }
        }
      } else {
        // With no marks, only the selected row is offered, after conversion to its model index.
        if (table.getSelectedRow() >= 0) {       
          if (deleteItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
          }
        } 
      }         
    }
  };
  
  private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {
    
    public void actionPerformed(ActionEvent e) {
      if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) return;
      // index is an Integer, so selectedIndex.remove(index) removes that value rather than the
      // element at that position.
      Integer index = table.convertRowIndexToModel(table.getSelectedRow());
      if (selectedIndex.contains(index))
        // ak sa v liste index nachadza v liste indexov oznacenych riadkov
        selectedIndex.remove(index);
      else
        // ak sa nenachadza
        selectedIndex.add(index);      
      // update riadka
      tableModel.fireTableRowsUpdated(index , index);
      // Moving the selection down one row lets repeated Space presses mark consecutive rows. On
      // the last row the selection stays put.
      if (table.getRowCount() > table.getSelectedRow() + 1)
        table.setRowSelectionInterval(table.getSelectedRow() + 1, table.getSelectedRow() + 1);
    }
  };
  
  
  private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {

    public void actionPerformed(ActionEvent e) {
      keyEscapePressed();
    }
  }; 
  
  /**
   * Each action opens the search panel for a fixed column from 0 to 7. initComponent binds only
   * the first COLUMN_NAME.length of them, and index 0 is also bound to Ctrl+F.
   */
  private AbstractAction[] actionFind = {
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(0); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(1); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(2); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(3); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(4); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(5); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(6); } },
    new AbstractAction() { public void actionPerformed(ActionEvent e) { showSearchPanel(7); } }
  };
    
  /*======================================================================*
  *  HELPERS
  *======================================================================*/   
  
  protected boolean addItem() {
    
    // The new level gets the smallest positive id not in use. With ids {1, 2, 4} it gets 3, and
    // with no levels it gets 1. The loop ends at the first gap, so it always returns from its
    // first pass that finds a free id.
    sk.tallemex.pos.setup.bean.DiscountLevel discount = new sk.tallemex.pos.setup.bean.DiscountLevel();
    
    Set<Integer> ids = new HashSet<Integer>();
    for (int i = 0; i < ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount(); i++) {
      int id = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(i).getDiscountIndex();
      ids.add(id);
    }
    
    // prve volne id
    for (int i = 1; ; i++) {
      if (ids.contains(i) == false) {
        
        discount.setDiscountIndex(i);
        
        // The full set of used ids goes to the dialog. editItem, by contrast, leaves out the
        // level's own id.
        detail.setUsedIds(ids);
        detail.setDiscount(discount);
        
        // registerFocusKey and unregisterFocusKey wrap the dialog call, and isSubmitted is read as
        // soon as setVisible returns.
        ERPSingleton.registerFocusKey();
        detail.setVisible(true);
        ERPSingleton.unregisterFocusKey();
        
        if (detail.isSubmitted()) {
          // The bean's values are copied into a new setup DiscountLevel, with the amount stored
          // through setRealDiscountAmount.
          DiscountLevel origDiscount = new DiscountLevel();
          origDiscount.setRealDiscountAmount(discount.getDiscountAmount().doubleValue());
          origDiscount.setDiscountIndex(discount.getDiscountIndex());
          origDiscount.setDiscountText(discount.getText());          
          ERPSingleton.getConfig().getShopperSetup().addDiscountLevel(origDiscount);       
          
          // The code treats the added level as the last row. It fires the insert for count - 1 and
          // selects that row.
          int lastRow = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount();
          tableModel.fireTableRowsInserted(lastRow-1, lastRow-1);

          setRowSelected(lastRow-1);     
          return true;
        }               
        
        return false;
      }
    }
  }
  
  protected boolean editItem(int index) {

    sk.tallemex.pos.setup.bean.DiscountLevel discount = new sk.tallemex.pos.setup.bean.DiscountLevel();
    DiscountLevel origDiscount = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(index);

    // The bean is filled from the stored level, using the real amount. The dialog edits the bean,
    // and the stored level changes only if the dialog is submitted.
    discount.setDiscountAmount(new sk.tallemex.math.Number(origDiscount.getRealDiscountAmount()));
    discount.setDiscountIndex(origDiscount.getDiscountIndex());
    discount.setText(origDiscount.getDiscountText());
        
    // The level's own id is left out of the used set so that an edit can keep it.
    Set<Integer> ids = new HashSet<Integer>();
    for (int i = 0; i < ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount(); i++) {
      int id = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(i).getDiscountIndex();
      if (id != origDiscount.getDiscountIndex()) ids.add(id);
    }    
    
    detail.setUsedIds(ids);
    detail.setDiscount(discount);

    ERPSingleton.registerFocusKey();
    detail.setVisible(true);
    ERPSingleton.unregisterFocusKey();

    if (detail.isSubmitted()) {
      // The same object is removed and added back with the new values. The rows from the original
      // index to the end are then updated and the level is selected at its new, last position.
      ERPSingleton.getConfig().getShopperSetup().removeDiscountLevelAt(index);
      origDiscount.setRealDiscountAmount(discount.getDiscountAmount().doubleValue());
      origDiscount.setDiscountIndex(discount.getDiscountIndex());
      origDiscount.setDiscountText(discount.getText());
      ERPSingleton.getConfig().getShopperSetup().addDiscountLevel(origDiscount);
      
      // With 5 levels and row 1 edited, rows 1 to 4 are refreshed. This covers the levels that
      // moved up one place and the edited level now at row 4.
      int lastRow = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount() - 1;
      tableModel.fireTableRowsUpdated(index, lastRow);
      setRowSelected(lastRow);
      return true;
    } else {
      return false;
    }
  }
  
  protected boolean deleteItem(int index) {
    // The confirmation names the level as "<id> - <amount>", using getDiscountAmount as stored,
    // without the negation the table applies.
    String name = ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(index).getDiscountIndex() + " - " + 
                  ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(index).getDiscountAmount();
    
    // The localized message has "%name" replaced by that text. The level is removed only when the
    // user answers Yes.
    if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.discount_level_list.really_want_to_delete", new String[] { "%name" }, new String[] { name }), this) == JOptionPane.YES_OPTION) {
      ERPSingleton.getConfig().getShopperSetup().removeDiscountLevelAt(index);
      // Returns true after the delete, so actionRemove renumbers the remaining marks.
      tableModel.fireTableRowsDeleted(index, index);
      return true;
    } 
    return false;
  }
  
  /**
   * One dialog instance serves both addItem and editItem, which reset it each time through
   * setUsedIds and setDiscount.
   */
  private DiscountLevelDetail detail;
  
  /*======================================================================*
  *  Controller akcie na okne
  *======================================================================*/	
  
  public void internalFrameActivated(InternalFrameEvent e) { }

  public void internalFrameClosed(InternalFrameEvent e) { }

  /**
   * Because DO_NOTHING_ON_CLOSE is set, this is the path a title-bar close takes. The other
   * listener methods do nothing.
   */
  public void internalFrameClosing(InternalFrameEvent e) {
    closeFrame();
  }

  public void internalFrameDeactivated(InternalFrameEvent e) { }

  public void internalFrameDeiconified(InternalFrameEvent e) { }

  public void internalFrameIconified(InternalFrameEvent e) { }

  public void internalFrameOpened(InternalFrameEvent e) { }
}
