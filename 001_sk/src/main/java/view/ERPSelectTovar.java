/*
 * Modal dialog for choosing a commodity that turns the code and name text fields and two
 * checkboxes into a live filter over a table. Every edit or toggle calls conditionChanged, which
 * passes all four conditions to the controller's runSelectQuery; the controller is then expected
 * to call reload with a query string that the table model runs. Enter, a double click or OK pass
 * the selected row's item to controller.itemSelected. Components are placed absolutely by init on
 * each resize or show. Window size, column widths and hidden columns are read from the shared
 * setup and written back as they change.
 */
package view;

import general.ERPSingleton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;
import mySwing.table.SQLTableModel_old;

import sk.tallemex.swing.Table;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectTovarController;

/** Dialog pre vyber tovaru
 */
public class ERPSelectTovar extends JDialog implements ComponentListener
{
   /** Konstanty pre nastavenie hodnoty ine ako zoznam tovarov */
   public static final int COMMODITY_CODE      = 1;
   public static final int COMMODITY_NAME      = 2;
   public static final int ONLY_ACTION_PACK    = 3;
   public static final int ONLY_NO_ZERO_AMOUNT = 4;

   /**
    * Passed to the table as its fixed columns, given as model column indexes.
    */
   private static final int[] FIXED_COLUMNS = { 0, 2, 4, 6, 7 };
   /**
    * Default widths for the eight columns, used when the setup holds no saved sizes.
    */
   private static final int[] COLUMN_SIZES = new int[] { 100, 100, 100, 100, 100, 100, 100, 100 };

   private ERPSelectTovarController controller;

   private JLabel        goodCodeLabel   = new JLabel(Localization.getString("dialog.select_commodity.commodity_code") + ":", JTextField.RIGHT);
   private JTextField    goodCode        = new JTextField();
   private JLabel        goodNameLabel   = new JLabel(Localization.getString("dialog.select_commodity.commodity_name") + ":", JTextField.RIGHT);
   private JTextField    goodName        = new JTextField();

   private JScrollPane   goodScrollPane;
   private Table         goodTable;

   private JCheckBox     onlyActionPack    = new JCheckBox(Localization.getString("dialog.select_commodity.only_action_pack"));
   private JCheckBox     onlyNoZeroAmount  = new JCheckBox(Localization.getString("dialog.select_commodity.only_no_zero_amount"));

   private JButton       buttonOk        = new JButton(Localization.getString("general.ok"));
   private JButton       buttonCancel    = new JButton(Localization.getString("general.cancel"));

   /**
    * Component that the focus policy hands out as first and default; stays null, meaning goodCode,
    * until setFocus sets it.
    */
   private JComponent startFocus;

   private String[] columnNames = { Localization.getString("dialog.select_commodity.column.warehouse_code"),
                                    Localization.getString("dialog.select_commodity.column.warehouse_name"),
                                    Localization.getString("dialog.select_commodity.column.commodity_code"),
                                    Localization.getString("dialog.select_commodity.column.commodity_name"),
                                    Localization.getString("dialog.select_commodity.column.stock_amount"),
                                    Localization.getString("dialog.select_commodity.column.commodity_unit"),
                                    Localization.getString("dialog.select_commodity.column.selling_price"),
                                    Localization.getString("dialog.select_commodity.column.commodity_batch") };

   private Object[][] data = { };

   /** Konstruktor pre novy dialog pre vyber tovaru
    * @param selectController objekt kontroleru pre vyber tovaru
    * @param ancestor objekt nadradeneho okna dialogu
    */
   public ERPSelectTovar(ERPSelectTovarController selectController, JFrame ancestor)
   {
      super(ancestor, Localization.getString("dialog.select_commodity.title"), true);
      // Custom focus order: Tab cycles only between goodCode and goodName, and OK leads to Cancel
      // and Cancel back to goodCode; the checkboxes and the table never get focus this way, and
      // any other component moves on to goodCode.
      setFocusTraversalPolicy(new FocusTraversalPolicy()
      {
         public Component getComponentAfter(Container aContainer, Component aComponent) {
            if (aComponent.equals(goodCode))
               return goodName;
            else if (aComponent.equals(goodName))
               return goodCode;
            else if (aComponent.equals(buttonOk))
               return buttonCancel;
            else if (aComponent.equals(buttonCancel))
               return goodCode;
            else
               return goodCode;
         }

         // Mirror of the forward order, except that backwards from OK goes to goodName.
         public Component getComponentBefore(Container aContainer, Component aComponent) {
            if (aComponent.equals(goodName))
               return goodCode;
            else if (aComponent.equals(goodCode))
               return goodName;
            else if (aComponent.equals(buttonCancel))
               return buttonOk;
            else if (aComponent.equals(buttonOk))
               return goodName;
            else
               return goodCode;
         }

         public Component getFirstComponent(Container aContainer) {
            if (startFocus == null)
               return goodCode;
            else
               return startFocus;
         }

         public Component getLastComponent(Container aContainer) {
            return goodName;
         }

         public Component getDefaultComponent(Container aContainer) {
            if (startFocus == null)
               return goodCode;
            else
               return startFocus;
         }
      });

      // Builds synthetic key presses and sends them to the table, so arrow and page keys typed in
      // a text field move the table selection while the caret stays in the filter field.
      AbstractAction  keyUp = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            goodTable.dispatchEvent(new KeyEvent(goodTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
         }
      };
      AbstractAction  keyDown = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            goodTable.dispatchEvent(new KeyEvent(goodTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
         }
      };
      AbstractAction  pageUp = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            goodTable.dispatchEvent(new KeyEvent(goodTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
         }
      };
      AbstractAction  pageDown = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            goodTable.dispatchEvent(new KeyEvent(goodTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
         }
      };


      controller = selectController;

      // A null layout means nothing appears in place until init sets bounds, which is why the
      // dialog listens to its own resize and show events.
      getContentPane().setLayout(null);
      addComponentListener(this);

      // ...........................................................

      goodCodeLabel.setLabelFor(goodCode);
      goodCodeLabel.setDisplayedMnemonic('K');
      getContentPane().add(goodCodeLabel);

      // Each insert, removal or attribute change reruns the query, so every single keystroke makes
      // one controller call.
      goodCode.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e) {
            conditionChanged();
         }

         public void removeUpdate(DocumentEvent e) {
            conditionChanged();
         }

         public void changedUpdate(DocumentEvent e) {
            conditionChanged();
         }
      });
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these bindings fire while the field itself has
      // focus, which takes the keys over from the text field.
      goodCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionKD");
      goodCode.getActionMap().put("actionKD", keyDown);
      goodCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
      goodCode.getActionMap().put("actionKU", keyUp);
      goodCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "actionPU");
      goodCode.getActionMap().put("actionPU", pageUp);
      goodCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "actionPD");
      goodCode.getActionMap().put("actionPD", pageDown);
      getContentPane().add(goodCode);

      onlyActionPack.addActionListener(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            conditionChanged();
         }
      });
      // JDialog.add forwards to the content pane, so this lands in the same container as the other
      // components.
      add(onlyActionPack);

      // ...........................................................

      goodNameLabel.setLabelFor(goodName);
      goodNameLabel.setDisplayedMnemonic('N');
      getContentPane().add(goodNameLabel);
      goodName.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            conditionChanged();
         }

         public void removeUpdate(DocumentEvent e) {
            conditionChanged();
         }

         public void changedUpdate(DocumentEvent e) {
            conditionChanged();
         }
      });
      goodName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionKD");
      goodName.getActionMap().put("actionKD", keyDown);
      goodName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
      goodName.getActionMap().put("actionKU", keyUp);
      goodName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "actionPU");
      goodName.getActionMap().put("actionPU", pageUp);
      goodName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "actionPD");
      goodName.getActionMap().put("actionPD", pageDown);
      getContentPane().add(goodName);

      onlyNoZeroAmount.addActionListener(new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            conditionChanged();
         }
      });
      add(onlyNoZeroAmount);

      // ...........................................................

      goodTable = new Table(data, columnNames);
      // Window-wide Enter picks the selected row; with no selection (row -1) it does nothing.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
      getRootPane().getActionMap().put("actionCR", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            if (goodTable.getSelectedRow() >= 0) {
               // Looks up the item by the selected view row in the model's item list, so the table
               // view and the model list must share the same row order.
               Object[] item = ((SQLTableModel_old)goodTable.getModel()).getItems().get(goodTable.getSelectedRow());
               controller.itemSelected(item); }
         }
      });
      // Only a double click selects; a single click just moves the table selection.
      goodTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               if (goodTable.getSelectedRow() >= 0) {
                  Object[] item = ((SQLTableModel_old)goodTable.getModel()).getItems().get(goodTable.getSelectedRow());
                  controller.itemSelected(item);
               } }
         }
      });
      goodTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
      // JTable binds Enter to moving to the next row while it has focus, so the same select action
      // is bound on the table too, letting Enter act the same whether focus is in a field or in
      // the table.
      goodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
      goodTable.getActionMap().put("actionCR", getRootPane().getActionMap().get("actionCR"));

      goodTable.setFixedColumns(FIXED_COLUMNS);
      goodTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
      goodTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // The anonymous model fixes the column count at the eight localized names, whatever the
      // query returns, and opens on the shared JDBC connection.
      goodTable.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {
         public String getColumnName(int column) { return columnNames[column].toString(); }
         public int getColumnCount()             { return columnNames.length; }
      });
      int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty("dialog.select_commodity.column_size", COLUMN_SIZES);
      goodTable.setPreferredColumnSize(colSizes);
      int[] colHidden = ERPSingleton.getSetup().getIntArrayProperty("dialog.select_commodity.column_hidden", new int[0]);
      goodTable.hideColumns(colHidden);
      // Keeps the setup in sync with the user's column layout: adding or removing a column
      // rewrites the hidden list, and resizing rewrites the widths.
      goodTable.getColumnModel().addColumnModelListener(new TableColumnModelListener()
      {
         public void columnAdded(TableColumnModelEvent e)
         {
            // Builds a comma-separated list of model indexes the table reports as not visible,
            // e.g. "1,5" when columns 1 and 5 are hidden, and an empty string when none are.
            JTableHeader header = goodTable.getTableHeader();
            TableModel tableModel = header.getTable().getModel();
            TableColumnModel columnModel = header.getTable().getColumnModel();

            StringBuilder colHidden = new StringBuilder();
            for(int i=0, hidden=0; i<tableModel.getColumnCount(); i++)
            {
               if (!goodTable.isVisibleColumn(columnModel, i))
               {
                  if (colHidden.length() != 0)
                     colHidden.append(",");
                  colHidden.append(i);

                  hidden++;
               }
            }
            ERPSingleton.getSetup().setProperty("dialog.select_commodity.column_hidden", colHidden.toString());
         }

         public void columnRemoved(TableColumnModelEvent e)
         {
            // Same rebuild as columnAdded, so the stored list is right whichever way a column's
            // visibility changed.
            JTableHeader header = goodTable.getTableHeader();
            TableModel tableModel = header.getTable().getModel();
            TableColumnModel columnModel = header.getTable().getColumnModel();

            StringBuilder colHidden = new StringBuilder();
            for(int i=0, hidden=0; i<tableModel.getColumnCount(); i++)
            {
               if (!goodTable.isVisibleColumn(columnModel, i))
               {
                  if (colHidden.length() != 0)
                     colHidden.append(",");
                  colHidden.append(i);

                  hidden++;
               }
            }
            ERPSingleton.getSetup().setProperty("dialog.select_commodity.column_hidden", colHidden.toString());
         }

         public void columnMoved(TableColumnModelEvent e) { }

         public void columnMarginChanged(ChangeEvent e)
         {
            JTableHeader header = goodTable.getTableHeader();
            TableModel tableModel = header.getTable().getModel();
            TableColumnModel columnModel = header.getTable().getColumnModel();

            // Writes one slot per model column, leaving a hidden column's slot empty; i - hidden
            // maps a model index to its place among the visible columns. With eight columns and
            // column 1 hidden the result looks like "100,,100,100,100,100,100,100".
            StringBuilder colSizes = new StringBuilder();
            for(int i=0, hidden=0; i<tableModel.getColumnCount(); i++)
            {
               if (i != 0)
                  colSizes.append(",");
               if (goodTable.isVisibleColumn(columnModel, i))
                  colSizes.append(columnModel.getColumn(i - hidden).getWidth());
               else
                  hidden++;
            }
            ERPSingleton.getSetup().setProperty("dialog.select_commodity.column_size", colSizes.toString());
         }

         public void columnSelectionChanged(ListSelectionEvent e) { }
      });

      goodScrollPane = new JScrollPane(goodTable);
      getContentPane().add(goodScrollPane);

      // ...........................................................

	   getContentPane().add(buttonOk);
      // setAction takes the button text from the action, and this unnamed action has none, so the
      // localized text is saved here and put back after the call.
      String title = buttonOk.getText();
      buttonOk.setAction(new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            if (goodTable.getSelectedRow() >= 0)
            {
               Object[] item = ((SQLTableModel_old)goodTable.getModel()).getItems().get(goodTable.getSelectedRow());
               controller.itemSelected(item);
            }
         }
      });
      buttonOk.setText(title);
      buttonOk.setMnemonic('o');
      // Also makes OK the default button, so Enter reaches it through the root pane.
      getRootPane().setDefaultButton(buttonOk);

	   getContentPane().add(buttonCancel);
      title = buttonCancel.getText();
      buttonCancel.setAction(new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Cancel leaves closing to the controller, while Escape below disposes the dialog
            // directly without telling it.
            controller.exitDialog();
         }
      });
      buttonCancel.setText(title);
      buttonCancel.setMnemonic('c');
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
      getRootPane().getActionMap().put("actionESC", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            closeDialog(); }
      });

      // ...........................................................

      try
      {
         // The fallback covers a missing or unreadable setting and a stored array with fewer than
         // two values, which throws when indexed.
         int[] frameSize = ERPSingleton.getSetup().getIntArrayProperty("dialog.select_commodity.frame_size", new int[] {600, 400});
         setSize(new Dimension(frameSize[0], frameSize[1]));
      }
      catch(Exception ex)
      {
         setSize(new Dimension(600, 400));
      }

      WindowUtils.centerWindow(this);
   }

   // ---------------------------------------------------------------

   /** Nastavi a zmeni polohu Komponent v dialogu podla aktualnej velkosti dialogu
    * 
    *  Metoda zisti aktualnu velkost dialogu a ulozi ju do nastaveni.
    *  Potom nastavi vsetky komponenty dialogu na nastavene miesto.
    */
   private void init()
   {
      // Stores the current size on every call, so the next dialog opens at the last size.
      Dimension size = this.getSize();
      ERPSingleton.getSetup().setProperty("dialog.select_commodity.frame_size", size.width + "," + size.height);

      goodCodeLabel.setLocation(5, 5);
      goodCodeLabel.setSize(new Dimension(100, 20));
      goodCode.setLocation(105, 5);
      goodCode.setSize(new Dimension(150, 20));

      onlyActionPack.setLocation(300, 5);
      onlyActionPack.setSize(150, 20);

      goodNameLabel.setLocation(5, 30);
      goodNameLabel.setSize(new Dimension(100, 20));
      goodName.setLocation(105, 30);
      goodName.setSize(new Dimension(150, 20));
      onlyNoZeroAmount.setLocation(300, 30);
      onlyNoZeroAmount.setSize(150, 20);

      goodScrollPane.setLocation(5, 55);
      // The table fills the width minus 20 and the height minus 130; at 600x400 that is 580x270,
      // starting at y 55 under the two filter rows.
      goodScrollPane.setSize(new Dimension((int)size.getWidth() - 20, (int)size.getHeight() - 130));

      // Tlacidla
      buttonOk.setLocation(((int)size.getWidth() / 2) - 10 - 125, ((int)size.getHeight() - 80 + 15));
      // The buttons sit 20 px apart around the horizontal centre at height minus 65; at 600x400 OK
      // is at x 165 and Cancel at x 310, both at y 335.
      buttonOk.setSize(new Dimension(125, 20));
      buttonCancel.setLocation(((int)size.getWidth() / 2) + 10, ((int)size.getHeight() - 80 + 15));
      buttonCancel.setSize(new Dimension(125, 20));
   }

   /** Zatvori otvoreny dialog
    * 
    */
   private void closeDialog()
   {
      dispose();
   }

   // ---------------------------------------------------------------

   public void componentResized(ComponentEvent e)
   {
      // Lays the components out again for the new size and saves that size.
      init();
   }

   public void componentMoved(ComponentEvent e)
   {
   }

   public void componentShown(ComponentEvent e)
   {
      // Lays the components out when the dialog first appears, since the null layout gives them no
      // bounds before that.
      init();
   }

   public void componentHidden(ComponentEvent e)
   {
   }

   // ---------------------------------------------------------------

   public void conditionChanged()
   {
      // Sends the current text of both fields and both checkbox states on every change, so the
      // controller always gets the full filter rather than only the part that changed.
      controller.runSelectQuery(goodCode.getText(), goodName.getText(), onlyActionPack.isSelected(), onlyNoZeroAmount.isSelected());
   }

   public void setField(int fieldId, Object value)
   {
      // Setting field text fires the document listener and reruns the query. setSelected on a
      // checkbox fires no ActionEvent, so a checkbox set here does not rerun it. A value of the
      // wrong type throws ClassCastException, and an unknown id does nothing.
      switch(fieldId)
      {
         case COMMODITY_CODE:
            goodCode.setText((String)value);
            break;
         case COMMODITY_NAME:
            goodName.setText((String)value);
            break;
         case ONLY_ACTION_PACK:
            onlyActionPack.setSelected(((Boolean)value).booleanValue());
            break;
         case ONLY_NO_ZERO_AMOUNT:
            onlyNoZeroAmount.setSelected(((Boolean)value).booleanValue());
            break;
      }
   }

   public void setFocus(int fieldId)
   {
      // Besides asking for focus now, stores the field in startFocus so the focus policy offers it
      // as first and default component; any other id is ignored.
      switch(fieldId)
      {
         case COMMODITY_CODE:
         {
            startFocus = goodCode;
            goodCode.requestFocusInWindow();
            break;
         }
         case COMMODITY_NAME:
         {
            startFocus = goodName;
            goodName.requestFocusInWindow();
            break;
         }
      }
   }

   /** Znovu sa vykona databazovy dotaz na aktualne vyhladanie
    * 
    * @param param String s databazovym dotazom
    */
   public void reload(String param)
   {
      ((SQLTableModel_old)goodTable.getModel()).setQuery(param);
      ((SQLTableModel_old)goodTable.getModel()).reload();
   }
}
