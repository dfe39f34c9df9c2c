/*
 * Moves bill items between a source and a destination working bill so one paragon can be split,
 * then assigns the destination to a table. Commands arrive as '|'-separated strings whose first
 * field picks the direction. A single-item move carries along a discount item that directly
 * follows it, splitting that discount when only part of the amount moves. Every move ends by
 * recalculating totals, subtotals and discounts on both bills. Failures return false and leave a
 * message in error for getLastError; cancel reloads the source and submit binds the destination to
 * a table.
 */
package sk.tallemex.pos.terminal;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.setup.restaurant.TableDefinition;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.math.Number;

public class SplitParagonController {
  protected static Logger logger = Logger.getLogger(SplitParagonController.class.toString());
  private WorkingBill source;
  private WorkingBill destination;
  /**
   * Holds the message of the most recent failure; no success path resets it, so after a later
   * successful call getLastError still returns the old message.
   */
  private String error = "";

  public SplitParagonController(WorkingBill source, WorkingBill destination) {
    this.source = source;
    this.destination = destination;
  }

  public boolean moveItem(String data) {
    // The '|' separators become NUL characters and are split on, so "1|2|3" gives side "1", index
    // 2 and amount 3; a command with fewer than three fields throws
    // ArrayIndexOutOfBoundsException.
    String[] d = data.replace('|', '\0').split("\0");
    int index = Integer.parseInt(d[1]);
    Number amount = new Number(d[2]);
    WorkingBill bill = d[0].equals("1") ? source : destination;
    // An index outside the chosen bill yields null, which fails every instanceof check below, so
    // the move method reports its error and returns false instead of throwing.
    WorkingBillItem item = (index >= 0 && index < bill.getItemCount()) ? bill.getAt(index) : null;
    // Only commodity items are range-checked; other item types pass through here and are rejected
    // inside the move method.
    if (item instanceof WorkingBillCommodityItem && !isAmountInRange(amount, item.getRealAmount())) {
      error = "Neplatne mnozstvo";
      return false;
    }
    // Side "1" moves from source to destination; any other value moves back from destination to
    // source.
    if (d[0].equals("1")) {
      return moveToDestination(item, amount);
    } else {
      return moveToSource(item, amount);
    }
  }

  /**
   * Accepts the whole amount, or a part strictly between zero and the total on the total's side of
   * zero: with total 5, amounts 2 and 5 pass while 0 and 6 fail; with total -3, -1 passes and 1
   * fails.
   */
  private boolean isAmountInRange(Number n, Number total) {
    if (n.compareTo(total) == 0) {
      return true;
    }
    if (total.compareTo(Number.ZERO) >= 0) {
      return n.compareTo(Number.ZERO) > 0 && n.compareTo(total) < 0;
    }
    return n.compareTo(Number.ZERO) < 0 && n.compareTo(total) > 0;
  }

  /**
   * Only the direction field is read, and any further fields are ignored.
   */
  public boolean moveAllItems(String data) {
    String[] d = data.replace('|', '\0').split("\0");
    if (d[0].equals("1")) {
      return moveAllToDestination();
    } else {
      return moveAllToSource();
    }
  }

  public boolean moveAllToDestination() {
    // Clones are added first and the source is emptied afterwards, so the loop index stays valid
    // while iterating.
    for (int index = 0; index < source.getItemCount(); index++) {
      WorkingBillItem item = source.getAt(index);
      destination.add((WorkingBillItem)item.clone());
    }
    source.removeAll();
    source.calculateTotalPrice();
    source.recalculateSubtotalsAndDiscountItems();
    destination.calculateTotalPrice();
    destination.recalculateSubtotalsAndDiscountItems();
    return true;
  }

  public boolean moveAllToSource() {
    // Mirror of moveAllToDestination with the two bills swapped.
    for (int index = 0; index < destination.getItemCount(); index++) {
      WorkingBillItem item = destination.getAt(index);
      source.add((WorkingBillItem) item.clone());
    }
    destination.removeAll();
    source.calculateTotalPrice();
    source.recalculateSubtotalsAndDiscountItems();
    destination.calculateTotalPrice();
    destination.recalculateSubtotalsAndDiscountItems();
    return true;
  }

  public String getLastError() {
    return error;
  }

  /**
   * Moving the full real amount relocates the item object itself, while a smaller amount reduces
   * the original and adds a clone holding n.
   */
  private boolean moveToDestination(WorkingBillItem item, Number n) {
    if (item instanceof WorkingBillCommodityItem) {
      if (item instanceof WorkingBillCommodityItem) {
        int index = source.getItemIndex(item);
        WorkingBillDiscountItem discountItem = null;
        // A discount item directly after the commodity item travels with it; the bounds check
        // keeps the last item from looking past the end of the bill.
        if (index < source.getItemCount() - 1) {
          if (source.getAt(index + 1) instanceof WorkingBillDiscountItem) {
            discountItem = (WorkingBillDiscountItem) source.getAt(index + 1);
          } else {
            discountItem = null;
          }
        }
        if (n.compareTo(item.getRealAmount()) == 0) {
          source.removeAt(index);
          destination.add(item);
          if (discountItem != null) {
            // Removing at the same index again is correct because the first removal shifted the
            // discount item down into that slot.
            source.removeAt(index);
            destination.add(discountItem);
          }
        } else {
          if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;
            Number totalAmount = wItem.getAmount();
            // For example, amount 4 moving 1 leaves 3 on the source; the clone is taken after the
            // reduction and then set to 1 for the destination.
            wItem.setAmount(totalAmount.subtract(n));
            WorkingBillCommodityItem nItem = (WorkingBillCommodityItem) wItem.clone();
            nItem.setAmount(n);
            destination.add(nItem);

            if (discountItem != null) {
              WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) discountItem.clone();
              // The cloned discount is pointed at the new clone, so each bill's discount refers to
              // its own commodity item.
              dItem.setDiscountedItem(nItem);
              Number discount = discountItem.getRelativeDiscount();
              // When the relative discount is zero, the discount's unit price is split by amount:
              // price 10, total 4 and remaining 3 give 7.5 to the source. The destination gets the
              // difference, 2.5, so both parts sum to 10 despite rounding.
              if (discount.compareTo(Number.ZERO) == 0) {
                Number price = discountItem.getUnitPriceWithVat();
                Number sourcePrice = price.divide(totalAmount).multiply(wItem.getAmount()).round(ERPSingleton.getConfig().getUnitPricePrecision());
                discountItem.setUnitPriceWithVat(sourcePrice);
                dItem.setUnitPriceWithVat(price.subtract(sourcePrice));
              } else {
                // A relative discount is copied unchanged and recalculated against the clone's
                // smaller amount.
                dItem.setRelativeDiscount(discount);
                dItem.recalculate();
              }
              discountItem.recalculate();
              dItem.recalculate();
              destination.add(dItem);
            }
          }
        }
        // Both bills are recalculated after every successful move, whether full or partial.
        source.calculateTotalPrice();
        source.recalculateSubtotalsAndDiscountItems();
        destination.calculateTotalPrice();
        destination.recalculateSubtotalsAndDiscountItems();
      }
    } else {
      error = "Iba tovarove polozky";
      return false;
    }
    return true;
  }

  /**
   * Mirror of moveToDestination with the bills' roles swapped; the same discount pairing and
   * splitting rules apply.
   */
  private boolean moveToSource(WorkingBillItem item, Number n) {
    if (item instanceof WorkingBillCommodityItem) {
      if (item instanceof WorkingBillCommodityItem) {
        int index = destination.getItemIndex(item);
        WorkingBillDiscountItem discountItem = null;
        if (index < destination.getItemCount() - 1) {
          if (destination.getAt(index + 1) instanceof WorkingBillDiscountItem) {
            discountItem = (WorkingBillDiscountItem) destination.getAt(index + 1);
          } else {
            discountItem = null;
          }
        }
        if (n.compareTo(item.getRealAmount()) == 0) {
          destination.removeAt(index);
          source.add(item);
          if (discountItem != null) {
            destination.removeAt(index);
            source.add(discountItem);
          }
        } else {
          if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;
            Number totalAmount = wItem.getAmount();
            wItem.setAmount(totalAmount.subtract(n));
            WorkingBillCommodityItem nItem = (WorkingBillCommodityItem) wItem.clone();
            nItem.setAmount(n);
            source.add(nItem);

            if (discountItem != null) {
              WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) discountItem.clone();
              dItem.setDiscountedItem(nItem);
              Number discount = discountItem.getRelativeDiscount();
              if (discount.compareTo(Number.ZERO) == 0) {
                Number price = discountItem.getUnitPriceWithVat();
                Number sourcePrice = price.divide(totalAmount).multiply(wItem.getAmount()).round(ERPSingleton.getConfig().getUnitPricePrecision());
                discountItem.setUnitPriceWithVat(sourcePrice);
                dItem.setUnitPriceWithVat(price.subtract(sourcePrice));
              } else {
                dItem.setRelativeDiscount(discount);
                dItem.recalculate();
              }
              discountItem.recalculate();
              dItem.recalculate();
              source.add(dItem);
            }
          }
        }
        destination.calculateTotalPrice();
        destination.recalculateSubtotalsAndDiscountItems();
        source.calculateTotalPrice();
        source.recalculateSubtotalsAndDiscountItems();
      }
    } else {
      error = "Iba tovarove polozky";
      return false;
    }
    return true;
  }

  public WorkingBill getSource() {
    return source;
  }

  public WorkingBill getDestination() {
    return destination;
  }

  public boolean cancel() {
    try {
      // Only the source is reloaded; the destination bill is left as it is, and any exception's
      // message becomes the error.
      source.refresh();
    } catch (Exception ex) {
      error = ex.getMessage();
      return false;
    }
    return true;
  }

  public boolean submit(String data) {
    String[] d = data.replace('|', '\0').split("\0");
    // The first field is parsed as a Number and reduced to its integer value, so the lookup
    // compares a plain integer string against each table number.
    Number tableNumber = new Number(d[0]);
    String table = tableNumber.intValue()+"";
    // Without a communication server, tables come from the local restaurant setup; otherwise the
    // server's table list is searched with the same matching and assignment.
    if (ERPSingleton.getPegasCommunicationServer() == null) {
      for (int i = 0; i < ERPSingleton.getRestaurantHash().getAllTableCount(); i++) {
        TableDefinition tableDefinition = ERPSingleton.getRestaurantHash().getAllTableAt(i);
        if (tableDefinition != null && table.equals(tableDefinition.getTableNumber())) {
          try {
            destination.setTable(table+"");
            // The sub-table id is generated from the current time after setTable, so
            // destination.getTable() already returns the chosen table.
            destination.setSubTable(WorkingBill.generSubDesk(new java.util.Date(System.currentTimeMillis()), destination.getTable()));
          } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            error = ex.getMessage();
            return false;
          }
          return true;
        }
      }
    } else {
      List<TableDefinition> tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
      for (int i = 0; i < tables.size(); i++) {
        TableDefinition tableDefinition = tables.get(i);
        if (tableDefinition != null && table.equals(tableDefinition.getTableNumber())) {
          try {
            destination.setTable(table+"");
            destination.setSubTable(WorkingBill.generSubDesk(new java.util.Date(System.currentTimeMillis()), destination.getTable()));
          } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            error = ex.getMessage();
            return false;
          }
          return true;
        }
      }
    }
    // Reached only when no table number matched, including when the table list is empty.
    error = Localization.getString("errorMessage.table_not_exist");
    return false;
  }
}
