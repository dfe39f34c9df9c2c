/*
 * Reads an original receipt serial number, typed on the keypad or scanned, and copies that
 * receipt's customer and items onto the current working bill. init must run first. It saves the
 * caller's state, switches the controller to ACTION_CONTROLLER and empties the buffer. state then
 * receives every input event and edits the shared input buffer until a submit key or a scan calls
 * finish. With returnment set, only sold commodity lines are copied, each as a return line;
 * otherwise every line keeps its type.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.BillItem;
import helper.WorkingBill;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;

import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.pos.data.db.controller.Bill;

public class LoadDataFromParagon implements ActionController {

    protected static Logger logger = Logger.getLogger(LoadDataFromParagon.class.toString());

    static final int STEP_PARAGON_NUMBER = 0;
    static final int STEP_ERROR = 1;

    private int step = STEP_PARAGON_NUMBER;

    /**
     * Serial number typed so far; appendString and backspaceString return the buffer to keep, so
     * the field is reassigned after each edit.
     */
    private StringBuilder input = new StringBuilder();
    /**
     * init indexes this with step, which is always STEP_PARAGON_NUMBER at that point.
     */
    private static final String[] TITLE = {Localization.getString("report.original_paragon.number")};
    private int selectedIndex = 0;
    private CashController cashController;
    /**
     * State restored on finish, cancel or the error step; saved by init.
     */
    private int oldState = 0;
    private boolean returnment = false;

    public LoadDataFromParagon(CashController cashController, boolean returnment) {
        this.cashController = cashController;
        this.returnment = returnment;
    }

    public void init(int oldState) {
        step = STEP_PARAGON_NUMBER;
        cashController.clearUserInput();
        this.oldState = oldState;
        cashController.setState(CashController.ACTION_CONTROLLER);

        cashController.setUserActionText(TITLE[step]);
        input.setLength(0);
        input.append("");
        cashController.displayText(input.toString(), 0);
    }

    /**
     * Returns true when the event was consumed and false after reporting an error. Keyboard layer
     * switches are checked first; in the number step, special codes come next, then character
     * keys, then number keys, and anything else is rejected.
     */
    public boolean state(int type, Object event, Object detail) {
        // set focus
        ERPSingleton.getKeyboard().requestFocus();
        if (cashController.changeKeyboardLayer(type, event, detail)) {
            return true;
        }

        String keyCode = null;
        switch (step) {
            case STEP_PARAGON_NUMBER:
                switch (type) {
                    // A scan discards whatever was typed and submits the scanned code at once.
                    case 49: // bar code scanner
                        BarCodeEvent b = (BarCodeEvent) event;
                        String barCode = b.getBarCode();
                        cashController.clearUserInput();
                        input.setLength(0);
                        input.append(barCode);
                        return finish(input.toString());
                    // These codes submit the buffer exactly as typed.
                    case 10001:
                    case 10013:
                    case 10071:
                        return finish(input.toString());
                    case 10006:
                    case 10072:
                        cancel();
                        return true;
                    case 11100: // BackSpace
                        input = cashController.backspaceString(input, false, 0);
                        return true;
                }
                keyCode = cashController.getKeyPressed(type, event, detail);
                if (keyCode != null) {
                    input = cashController.appendString(input, keyCode, false, 0);
                    return true;
                }

                keyCode = cashController.getNumberPressed(type, event, detail);
                if (keyCode != null) {
                    input = cashController.appendString(input, keyCode, false, 0);
                    return true;
                }

                cashController.errorByKey("errorMessage.operation_not_allowed");

                return false;
            // Any event in this step clears the screen and returns to the saved state.
            case STEP_ERROR:
                cashController.clearUserInput();
                cashController.getFrame().clearCustomModel();
                cashController.setState(oldState);
                return true;
            default:
                cashController.errorByKey("errorMessage.operation_not_allowed");
                return false;
        }
    }

    private void cancel() {
        cashController.clearUserInput();
        cashController.setState(oldState);
    }

    /**
     * Returns false with an error shown when the serial matches no bill, when the loaded bill
     * reports isNew, or when any exception is thrown (reported as a bad format). Lines added
     * before an exception stay on the working bill.
     */
    private boolean finish(String paragonSN) {
        try {
            Long paragonID = Bill.getBillIdFromSN(paragonSN);
            if (paragonID == null) {
                cashController.errorByKey("errorMessage.unknown_original_paragon");
                return false;
            }

            helper.Bill bill = new helper.Bill(paragonID);
            if (bill.isNew()) {
                cashController.errorByKey("errorMessage.unknown_original_paragon");
                return false;
            }
            WorkingBill wBill = cashController.getBill();
            // The original's customer replaces whatever customer the working bill already had.
            wBill.setCustomer(bill.getCustomer());

            for (int i = 0; i < bill.getItemCount(); i++) {
                BillItem bi = bill.getAt(i);
                if (returnment) {
                    if (bi.getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL)) {
                        WorkingBillItem wi = bi.createWorkingBillItem(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_RETURN,
                                sk.tallemex.math.Number.ONE);
                        // A discount line is tied to whatever item is last on the working bill at
                        // this moment. Copying in the original order therefore attaches each
                        // discount to the line added just before it.
                        if (wi instanceof WorkingBillDiscountItem) {
                            ((WorkingBillDiscountItem) wi).setDiscountedItem(wBill.getAt(wBill.getItemCount() - 1));
                        }
                        wBill.add(wi);
                    }
                } else {
                    WorkingBillItem wi = bi.createWorkingBillItem(bi.getActionType(), sk.tallemex.math.Number.ONE);
                    if (wi instanceof WorkingBillDiscountItem) {
                        ((WorkingBillDiscountItem) wi).setDiscountedItem(wBill.getAt(wBill.getItemCount() - 1));
                    }
                    wBill.add(wi);
                }
            }
            // Input and the frame's custom model are cleared before the saved state is restored
            // and the change is announced.
            cashController.clearUserInput();
            cashController.getFrame().clearCustomModel();
            cashController.setState(oldState);
            cashController.billChanged(2);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            cashController.errorByKey("errorMessage.bad_format");
            return false;
        }
    }
}
