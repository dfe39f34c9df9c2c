/*
 * Drives a sale through the fiscal module (FM): printShipmentOrder prints a numbered shipment
 * order, and finishParagon opens, closes and copies a fiscal paragon. Both work on controller.bill
 * and end with finishSelling and a fresh bill from createBill. Each method holds the lock of the
 * ERPSingleton.getFM() object for its whole run and first checks FM.isFMReady(). Steps are chained
 * through a long status that isFmOk tests after each FM call, and a non-OK status is logged and
 * shown through controller.error. AlternateParagonController overrides all three methods to run
 * without the module.
 */
package controller;

import general.ERPSingleton;

import helper.Bill;
import helper.FM;
import helper.UserAccount;
import helper.print.ShipmentOrder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.WorkingBill;
import sk.tallemex.pos.event.Channel;

public class FmParagonController {


  public FmParagonController() {
    super();
  }


  /**
   * An empty caption; the subclass supplies a visible one.
   */
  public String getFrameText() {
    return "";
  }


  public boolean printShipmentOrder(CashController controller) {
    // Both methods lock this same object, so two calls cannot interleave their module commands.
    synchronized (ERPSingleton.getFM()) {
      UserAccount account;
      try {
        account = controller.getUserAccount().clone();
        // ask for a login with sufficient rights, at most a few times
        checkAccount:
        if (!account.canFinishRegistrationWithoutPayment()) {
          // At most three login dialogs are offered: the fourth failed check sees the counter at 0
          // and returns false, and a cancelled dialog ends the loop and also returns false.
          int loginCounter = 3;
          do {
            if (account.canFinishRegistrationWithoutPayment()) {
              break checkAccount;
            } else {
        	  controller.error(Localization.getString("errorMessage.cannot_finish_registration_without_payment"));
              if (loginCounter <= 0) {
                return false;
              }
              loginCounter--;
            }
          } while (controller.runLoginDialog(account));
          return false;
        }
        if (FM.isFMReady()) {
          controller.bill.setUser(account.getUser());
          if (controller.bill.getId() != null) {
            Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), controller.bill.getId());
          }
          ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(controller.bill);
          // The status from the module's own readiness query gates the whole numbering block; if
          // it is not OK the block is skipped and the check further down shows its error message.
          long status = ERPSingleton.getFM().isFMReady();
          if (ERPSingleton.getFM().isFmOk(status)) {
            if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
              controller.bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
            }
            StringBuilder receipt = new StringBuilder();
            Statement stmt = null;
            try {

              // shipment order start
              stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
              // The counter is read now but written only after a good print and a successful
              // finishSelling, inside this transaction; every other path rolls back, so a failed
              // attempt does not use up a number.
              ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
              String date = sdf.format(new Date(System.currentTimeMillis()));
              String sql = new StringBuilder("SELECT * FROM synchronization.document_number WHERE document_year=").append(date).append(" AND document_id='SHPORD'")
                .toString();
              ResultSet rs = stmt.executeQuery(sql);
              boolean newIssue = false;
              long shipmentOrderNumber;
              // The next number is the stored value plus one, e.g. 41 gives 42; with no row for
              // this year it is 1 and newIssue turns the later write into an INSERT.
              if (rs.next()) {
                shipmentOrderNumber = rs.getInt("document_number") + 1;
              } else {
                newIssue = true;
                shipmentOrderNumber = 1;
              }
              rs.close();
              controller.bill.setShipmentOrderNumber(shipmentOrderNumber);

              // Status now holds the print result, which replaces the readiness status for the
              // check after the block.
              status = FM.printShipmentOrder(controller.bill, receipt);
              // A failed print rolls the counter's transaction back and is reported by the check below.
              if (ERPSingleton.getFM().isFmOk(status)) {
                if (controller.finishSelling(controller.getUserAccount(), true, false, receipt)) {
                  // A new bill is created before the counter write; the write and the commit still
                  // use the statement opened above.
                  controller.createBill(ERPSingleton.getCompany(), ERPSingleton.getPos().getCustomer(), true);

                  if (newIssue) {
                    sql = new StringBuilder("INSERT INTO synchronization.document_number (document_year,")
                      .append("document_number, document_id) ")
                      .append(" VALUES (")
                      .append(date).append(", ")
                      .append(shipmentOrderNumber).append(", 'SHPORD')")
                      .toString();
                  } else {
                    sql = new StringBuilder("UPDATE synchronization.document_number SET document_number=").append(shipmentOrderNumber).append(" ")
                      .append("WHERE document_year=").append(date)
                      .append(" AND document_id='SHPORD'").toString();
                  }
                  stmt.executeUpdate(sql);
                  ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                } else {
                  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                  return false;
                }
              } else {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
              }
              // shipment order end
            } catch (SQLException e) {
              CashController.logger.log(Level.SEVERE, "", e);
              controller.error(e.getMessage());
              // A rollback is tried only when the statement exists; a failure in createStatement
              // leaves nothing to undo.
              if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
              }
              return false;
            } finally {
              if (stmt != null) {
                try {
                  stmt.close();
                } catch (SQLException e) {
                  CashController.logger.log(Level.SEVERE, "", e);
                }
              }
            }
          }
          // Status here comes either from the readiness query or from the print, and both kinds of
          // failure end in this branch.
          if (!ERPSingleton.getFM().isFmOk(status)) {
            CashController.logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
            controller.error(ERPSingleton.getFM().getErrorMessage(status));
            return false;
          }
        } else {
          // The order is not printed, so the method reports failure.
          controller.error(FM.getFMStatus());
          return false;
        }
        // Reached only when the FM status stayed OK.
        Channel.printShipper(controller.bill);
        return true;
      } catch (SQLException e) {
        e.printStackTrace();
        controller.error(e.getMessage());
        CashController.logger.log(Level.SEVERE, "", e);
      } catch (Exception e) {
        e.printStackTrace();
        CashController.logger.log(Level.SEVERE, "", e);
        controller.info(e.getMessage());
      }
      return false;
    }
  }


  public boolean finishParagon(CashController controller) {
    synchronized (ERPSingleton.getFM()) {
      UserAccount account;
      try {
        account = controller.getUserAccount().clone();
        if (FM.isFMReady()) {
          // The internal sequence is drawn only once per bill, so a bill that already has one
          // keeps it when the method runs again.
          if (controller.bill.getInternalSequence() == null) {
            controller.bill.setInternalSequence(WorkingBill.getNextSequencerId("record_working.internal_sequence"));
          }
          controller.bill.setUser(account.getUser());
          if (controller.bill.getId() != null) {
            Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), controller.bill.getId());
          }
          ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(controller.bill);
          // The paragon is opened only when the selling day opening returns OK.
          long status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos(), ERPSingleton.getConfig().getStandardSetup().getAddToShuffleWithOpenDay());
          if (ERPSingleton.getFM().isFmOk(status)) {
            if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
              controller.bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
            }
            // If opening or closing the paragon fails, cancelParagon is called with the module's
            // error text.
            status = FM.openParagon(ERPSingleton.getPos().isTrainingMode(), 1, controller.bill);
            if (ERPSingleton.getFM().isFmOk(status)) {
              StringBuilder receipt = new StringBuilder();
              status = FM.closeParagon(controller.bill, receipt);

              // The receipt is broadcast before the close status is checked, so it is sent even
              // after a failed close.
              Channel.text(receipt.toString());

              if (ERPSingleton.getFM().isFmOk(status)) {
                // A paragon copy is printed only after a successful close and before the sale is
                // finished.
                FM.paragonCopy(controller.bill);
                if (controller.finishSelling(controller.getUserAccount(), receipt)) {
                  if (ERPSingleton.getPos().isPrintShipmentOrder() && controller.dialogYesNo(Localization.getString("main_frame.print_shipment_order"))) {
                    try {
                      Bill bill = controller.getLastParagon();
                      ShipmentOrder.print(bill, 1, controller.frame);
                    } catch (Exception e) {
                      CashController.logger.log(Level.SEVERE, e.getMessage(), e);
                      e.printStackTrace();
                    }
                  }
                  controller.createBill(ERPSingleton.getCompany(), ERPSingleton.getPos().getCustomer(), true);
                }
              } else {
                FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
              }
            } else {
              FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
            }
          }
          // The result depends only on the final FM status: with OK it returns true even when
          // finishSelling returned false and no new bill was created. A failed day opening reaches
          // this point without cancelParagon, since no paragon was opened.
          if (!ERPSingleton.getFM().isFmOk(status)) {
            CashController.logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status));
            controller.error(ERPSingleton.getFM().getErrorMessage(status));
            return false;
          } else {
            return true;
          }
        } else {
          // The module is not ready, so its status text is shown and control falls through to
          // return false.
          controller.error(FM.getFMStatus());
        }
      } catch (SQLException e) {
        // SQL failures are shown as errors and other exceptions only as info messages; both end in
        // false.
        e.printStackTrace();
        controller.error(e.getMessage());
        CashController.logger.log(Level.SEVERE, "", e);
      } catch (Exception e) {
        e.printStackTrace();
        CashController.logger.log(Level.SEVERE, "", e);
        controller.info(e.getMessage());
      }
      return false;
    }
  }
}
