/*
 * Lists currencies in a table and lets the user add, edit and delete them through one shared
 * CurrencyDetail dialog. The ids returned by getTableColumnId are keys into columnDefinition,
 * which initColumnsDefinition fills and the three column lookups read for title, SQL column and
 * type. Adding and editing both show the detail dialog with focus-key handling around it and save
 * the Currency only when the dialog was submitted. They then reload that single row from the
 * database controller into sqlModel. Deleting asks for confirmation and removes the record by its
 * id.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

public class CurrencyList extends EntityList {
    
    public CurrencyList(final MainController mainController) {
        super(Localization.getString("dialog.setup.currency_list.title"), mainController); //$NON-NLS-1$
        this.setSize(400, 400);        
    }
    
    @Override
    protected Class<?> getTableColumnClass(final Object columnId) {
        // Looks the id up in columnDefinition; an id that initColumnsDefinition did not put there
        // has no entry, so the lookup yields null.
        return columnDefinition.get(columnId).getColumnDataType();
    }
    
    @Override
    protected Object[] getTableColumnId() {
        // This order sets the column order, and each id must be a key that initColumnsDefinition
        // puts into columnDefinition.
        return new Object[] {"CODE", "NAME", "SMALLEST_COIN", "EXCHANGE_RATE" }; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
    }
    
    @Override
    protected String getTableColumnTitle(final Object columnId) {
        return columnDefinition.get(columnId).getTitle();
    }
    
    @Override
    protected String getTableColumnSQLName(final Object columnId) {
        return columnDefinition.get(columnId).getSqlName();
    }
    
    @Override
    protected void initColumnsDefinition() {
        // Each entry pairs a localized title with the SQL column the row query returns and the
        // Java type the table uses: code and name are text, smallest coin and exchange rate are
        // Double.
        columnDefinition.put("CODE", new ColumnDefinition(Localization.getString("dialog.setup.currency_list.column.code"), "currency_code", String.class)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.currency_list.column.name"), "currency_name", String.class)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        columnDefinition.put("SMALLEST_COIN", new ColumnDefinition(Localization.getString("dialog.setup.currency_list.column.smallest_coin"), "smallest_coin", Double.class)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        columnDefinition.put("EXCHANGE_RATE", new ColumnDefinition(Localization.getString("dialog.setup.currency_list.column.exchange_rate"), "exchange_rate", Double.class)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$      
    }
        
    @Override
    protected boolean addItem() {
      // The new currency is bound to the current POS before the dialog edits it, so the saved
      // record and the reloaded row both use that POS id.
      final Currency currency = new Currency();
      currency.setPosId(ERPSingleton.getPos().getId());
      detail.setCurrency(currency);
      // Focus-key handling is registered only while the detail dialog is shown and is released as
      // soon as setVisible returns.
      ERPSingleton.registerFocusKey();
      detail.setVisible(true);    
      ERPSingleton.unregisterFocusKey();  
      // A cancelled dialog saves nothing and returns false; a failed save also returns false after
      // showing its error.
      if (detail.isSubmitted()) {
          try {
              currency.save();
          } catch (SQLException e) {
              MsgUtils.error(e.getMessage(), this);
              return false;
          }
          // The row is queried again by POS id and new currency id rather than built from the
          // object, then appended, so the last index is selected: with 5 rows after the insert,
          // row 4.
          sqlModel.insert(sk.tallemex.pos.data.db.controller.Currency.getQueryRow(ERPSingleton.getPos().getId(), currency.getId()));          
          setRowSelected(sqlModel.getRowCount() - 1);
          return true;
      }
      return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
      // The confirmation replaces %name with code and name, for example EUR - Euro.
      final String name = (String) sqlModel.getValueAt(row, "currency_code") + " - " + (String) sqlModel.getValueAt(row, "currency_name"); //$NON-SQL-1$ $NON-SQL-2$
      final int result = MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.currency_list.really_want_to_delete", //$NON-SQL-1$
          new String[] {"%name"}, //$NON-SQL-1$
          new String[] {name}), this);
      if (result == JOptionPane.YES_OPTION) {
        final Long id = (Long) sqlModel.getValueAt(row, "id"); //$NON-SQL-1$
        try {
            // Only the database record is deleted here; unlike addItem and editItem, this method
            // does not change sqlModel.
            sk.tallemex.pos.data.db.controller.Currency.delete(id);
        } catch (SQLException e) {            
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
      }
      return false;
    }

    @Override
    protected boolean editItem(final int row) {
        final Long id = (Long) sqlModel.getValueAt(row, "id"); //$NON-SQL-1$
        final Currency currency = Currency.open(id);
        // A null or still-new currency from open is treated as nothing to edit, and false is
        // returned.
        if ((currency != null) && (!currency.isNew())) {
          detail.setCurrency(currency);
          ERPSingleton.registerFocusKey();
          detail.setVisible(true);
          ERPSingleton.unregisterFocusKey();
          if (detail.isSubmitted()) {
              try {
                  currency.save();
              } catch (final SQLException e) {
                  MsgUtils.error(e.getMessage(), this);
                  return false;
              }
              // The edited row is replaced in place with a freshly queried row and stays selected
              // at the same index.
              sqlModel.update(row, sk.tallemex.pos.data.db.controller.Currency.getQueryRow(ERPSingleton.getPos().getId(), currency.getId()));              
              setRowSelected(row);
              return true;
          }
          return false;
        }
        return false;        
    }     
 
    /**
     * Created once and shared by addItem and editItem; as a field initializer it runs only after
     * the EntityList constructor has returned.
     */
    private CurrencyDetail detail = new CurrencyDetail(mainController.getFrame(), true);

}
