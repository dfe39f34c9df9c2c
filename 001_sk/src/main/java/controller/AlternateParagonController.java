/*
 * Runs the checkout steps without the fiscal module, replacing the frame caption, the shipment
 * order and the paragon finish of FmParagonController. Each document gets a number from a per-year
 * counter row in synchronization.document_number. Both document methods work on controller.bill in
 * the same order: set the user, announce the working-bill change, print through the order print
 * mode and optionally group items. They then open a transaction, read the counter, produce the
 * document and call finishSelling; only if that succeeds is the counter written and committed.
 * Unlike the base class, neither method locks the fiscal module object or asks whether it is
 * ready.
 */
package controller;

import general.ERPSingleton;

import helper.Bill;
import helper.FM;
import helper.PosSetup;
import helper.UserAccount;
import helper.print.ShipmentOrder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.event.Channel;

public class AlternateParagonController extends FmParagonController {


  public AlternateParagonController() {
    super();
  }


  @Override
  public String getFrameText() {
    // Wraps the localized label in star markers; the base class returns an empty caption, so this
    // text is what sets the alternate mode apart on screen.
    return new StringBuilder(" * * *  ").append(Localization.getString("main_frame.label.alternate_paragon")).append("  * * * ").toString();
  }


  @Override
  public boolean printShipmentOrder(CashController controller) {
    UserAccount account;
    try {
      // The login dialog below works on this clone and the bill's user is taken from it, while
      // finishSelling further down is still handed the controller's own account.
      account = controller.getUserAccount().clone();
      // ask for a login with sufficient rights, at most a few times
      checkAccount:
      if (!account.canFinishRegistrationWithoutPayment()) {
        // With rights never granted, the checks fail with the counter at 3, 2 and 1, each followed
        // by a dialog, and the fourth failed check finds 0 and returns false, so the dialog is
        // offered at most three times. Cancelling the dialog ends the loop and also returns false.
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
      controller.bill.setUser(account.getUser());
      // Only a bill that already has an id is announced through Synchronization, keyed by this POS
      // id.
      if (controller.bill.getId() != null) {
        Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), controller.bill.getId());
      }
      ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(controller.bill);
      long status = ERPSingleton.getFM().getOkStatus();

      if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
        controller.bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
      }
      StringBuilder receipt = new StringBuilder();
      Statement stmt = null;
      try {

        // alternate shipment order start
        stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        // The counter is read here but written only after finishSelling succeeds, inside this same
        // transaction; on failure the rollback leaves the stored number as it was, so the next
        // attempt gets the same number again.
        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        // The current year is the counter key, so the first shipment order of a new year finds no
        // row and starts again at 1.
        String sql = new StringBuilder("SELECT * FROM synchronization.document_number WHERE document_year=").append(date)
          .append(" AND document_id='SHPORD'").toString();
        ResultSet rs = stmt.executeQuery(sql);
        boolean newIssue = false;
        long shipmentOrderNumber;
        // The next number is the stored value plus one, e.g. a stored 41 gives 42; a missing row
        // gives 1 and sets newIssue so the later write is an INSERT instead of an UPDATE.
        if (rs.next()) {
          shipmentOrderNumber = rs.getInt("document_number") + 1;
        } else {
          newIssue = true;
          shipmentOrderNumber = 1;
        }
        rs.close();
        // The number is set on the bill before the print call, which receives the bill.
        controller.bill.setShipmentOrderNumber(shipmentOrderNumber);

        // finishSelling below runs whatever status printing returns.
        status = FM.printShipmentOrder(controller.bill, receipt);
        if (controller.finishSelling(controller.getUserAccount(), true, false, receipt)) {
          // A new bill for the POS customer is created before the counter is saved; the counter
          // write and the commit still use the statement opened above.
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
          // finishSelling refused, so the counter is not advanced and the method reports failure.
          ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
          return false;
        }
        // alternate shipment order end
      } catch (SQLException e) {
        // Database errors inside the numbering block are logged and shown as an error and the
        // method returns false; the finally block still closes the statement.
        CashController.logger.log(Level.SEVERE, "", e);
        controller.error(e.getMessage());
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


  @Override
  public boolean finishParagon(CashController controller) {
    UserAccount account;
    try {
      // Unlike printShipmentOrder, no rights check runs here; the current user goes onto the bill
      // directly.
      account = controller.getUserAccount().clone();
      controller.bill.setUser(account.getUser());
      if (controller.bill.getId() != null) {
        Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), controller.bill.getId());
      }
      ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(controller.bill);

      if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
    	controller.bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
      }
      StringBuilder receipt = new StringBuilder();
      Statement stmt = null;
      try {

        // alternate number paragon start
        stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        String sql = new StringBuilder("SELECT * FROM synchronization.document_number WHERE ")
          .append("document_year=").append(date)
          .append(" AND document_id='ALTPAR'").toString();

        ResultSet rs = stmt.executeQuery(sql);
        // Same per-year counter scheme as the shipment order, but under document_id 'ALTPAR', so
        // the two series count independently.
        boolean newIssue = false;
        long alternateParagonNumber;

        if (rs.next()) {
          alternateParagonNumber = rs.getInt("document_number") + 1;
        } else {
          newIssue = true;
          alternateParagonNumber = 1;
        }
        rs.close();

        // The stored paragon number is the 14-digit yyyyMMddHHmmss timestamp followed by the
        // counter padded to five characters: %5s right-aligns 7 as four spaces and 7, replace
        // turns that into 00007, and the joined digits are parsed as one long.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        long number = Long.parseLong(new StringBuilder(sdf.format(new Date(System.currentTimeMillis())))
          .append(String.format("%1$5s", new StringBuilder().append(alternateParagonNumber).toString()).replace(' ', '0')).toString());

        controller.bill.setAlternateParagonNumber(number);
        controller.bill.setAlternateParagon(true);

        String paragon = FM.generAlternateParagon(controller.bill);
        receipt.append(paragon);

        // Each line of the generated text becomes one DocumentItem, and the document goes through
        // the order print mode to the configured alternate paragon printer with the configured
        // copy count.
        String[] rows = paragon.toString().split("\n");
        Document doc = new Document();
        PosSetup pos = ERPSingleton.getPos();
        doc.setCreationTime(new Timestamp(System.currentTimeMillis()));

        doc.setCopyCount(ERPSingleton.getConfig().getAlternateParagonCopy());
        doc.setPos(pos);
        doc.setPrinterId(ERPSingleton.getConfig().getAlternateParagonPrinter());
        for (int i = 0; i < rows.length; i++) {
          doc.add(new DocumentItem(rows[i]));
        }
        ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(doc);

        // The receipt text is broadcast on Channel before finishSelling, so it is sent even when
        // finishing the sale then fails.
        Channel.text(receipt.toString());

        // The two boolean flags here are the reverse of those passed in printShipmentOrder.
        if (controller.finishSelling(controller.getUserAccount(), false, true, receipt)) {
          // An optional shipment order printout of the last paragon runs only when the POS enables
          // it and the operator confirms; an exception there is only logged and does not stop the
          // counter update.
          if (ERPSingleton.getPos().isPrintShipmentOrder() && controller.dialogYesNo(Localization.getString("main_frame.print_shipment_order"))) {
            try {
              Bill bill = controller.getLastParagon();
              ShipmentOrder.print(bill, 1, controller.frame);
            } catch (Exception e) {
              CashController.logger.log(Level.SEVERE, e.getMessage(), e);
            }
          }
          controller.createBill(ERPSingleton.getCompany(), ERPSingleton.getPos().getCustomer(), true);

          if (newIssue) {
            sql = new StringBuilder("INSERT INTO synchronization.document_number (document_year,")
              .append("document_number, document_id) ")
              .append(" VALUES (")
              .append(date).append(", ")
              .append(alternateParagonNumber).append(", 'ALTPAR')")
              .toString();
          } else {
            sql = new StringBuilder("UPDATE synchronization.document_number SET document_number=").append(alternateParagonNumber).append(" ")
              .append("WHERE document_year=").append(date)
              .append(" AND document_id='ALTPAR'").toString();
          }
          stmt.executeUpdate(sql);
          ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        } else {
          // finishSelling refused, so the ALTPAR counter stays unchanged and false is returned.
          ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
          return false;
        }
        // alternate paragon end
      } catch (SQLException e) {
        CashController.logger.log(Level.SEVERE, "", e);
        controller.error(e.getMessage());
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
