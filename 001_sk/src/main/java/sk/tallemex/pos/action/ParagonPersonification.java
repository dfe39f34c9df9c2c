/*
 * Lets the cashier type a name and three address lines for the bill's customer, one field at a
 * time, or identify the customer by a bar code or RFID scan instead. The constructor prefills the
 * four fields from the bill's customer unless it is absent or is the POS default. init then opens
 * the first field and switches to ACTION_CONTROLLER mode. state routes each event, and input holds
 * the text of field[currentField] until a move writes it back. Confirming on the last field stores
 * a new business partner built from all four fields; confirming an empty first field restores the
 * default customer.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.WorkingBill;

import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.MsgUtils;

public class ParagonPersonification implements ActionController {

    protected static Logger logger = Logger.getLogger(ParagonPersonification.class.toString());
    /**
     * Prompts indexed by currentField, in the same order as field.
     */
    private static final String[] TITLE = {Localization.getString("dialog.personification.name"), Localization.getString("dialog.personification.address1"), Localization.getString("dialog.personification.address2"), Localization.getString("dialog.personification.city")};

    private WorkingBill bill;

    private CashController cashController;
    private int oldState = 0;
    /**
     * Working copy of name, address 1, address 2 and city. A slot is updated only when its field
     * is left, so the text being edited lives in input.
     */
    private String[] field = new String[4];
    private int currentField = 0;
    private StringBuilder input = new StringBuilder();

    public ParagonPersonification(CashController cashController, WorkingBill bb) {
        this.cashController = cashController;

        bill = bb;
        // A missing customer and the POS default both start with blank fields, so the default's
        // data is never offered for editing.
        if (bill.getCustomer() == null || bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
            field[0] = "";
            field[1] = "";
            field[2] = "";
            field[3] = "";

        } else {
            // Null values become empty strings because StringBuilder.append would otherwise insert
            // the text "null" into the field.
            if (bill.getCustomer().getName() == null) {
                field[0] = "";
            } else {
                field[0] = bill.getCustomer().getName();
            }

            if (bill.getCustomer().getAddress1() == null) {
                field[1] = "";
            } else {
                field[1] = bill.getCustomer().getAddress1();
            }

            if (bill.getCustomer().getAddress2() == null) {
                field[2] = "";
            } else {
                field[2] = bill.getCustomer().getAddress2();
            }

            if (bill.getCustomer().getCity() == null) {
                field[3] = "";
            } else {
                field[3] = bill.getCustomer().getCity();
            }

        }

    }

    /**
     * Always restarts at the first field but reuses field as this instance left it, so edits from
     * an earlier cancelled session reappear.
     */
    public void init(int oldState) {

        ERPSingleton.getKeyboard().requestFocus();
        cashController.clearUserInput();
        currentField = 0;

        input.setLength(0);
        input.append(field[currentField]);

        cashController.setUserActionText(TITLE[currentField]);
        cashController.displayText(input.toString(), 0);
        this.oldState = oldState;
        cashController.setState(CashController.ACTION_CONTROLLER);
    }

    /**
     * Returns true when the event was handled, and false when a scan is not accepted or an
     * unsupported key has been reported as an error.
     */
    public boolean state(int type, Object event, Object detail) {

        ERPSingleton.getKeyboard().requestFocus();
        if (cashController.changeKeyboardLayer(type, event, detail)) {
            return true;
        }
        String keyCode = null;
        switch (type) {
            case 49: // bar code scanner
                BarCodeEvent b = (BarCodeEvent) event;
                String barCode = b.getBarCode();
                // On success cancel only leaves the screen; the typed fields are discarded and the
                // bill's customer is not touched here.
                if (cashController.personification(barCode)) {
                    cancel();
                    return true;
                } else {
                    return false;
                }
            case 50: // RFID scanner
                RFIDEvent r = (RFIDEvent) event;
                String rfid = r.getCode();
                if (cashController.personification(rfid)) {
                    // Beeps twice to confirm an accepted RFID card.
                    MsgUtils.beep(50000, 100);
                    MsgUtils.beep(50000, 100);
                    cancel();
                    return true;
                } else {
                    return false;
                }
            case 10006:
            case 10072:
                cancel();
                return true;
            case 10001:
            case 10071:
                // Confirm has three outcomes. With field 0 empty, delete runs. On field 3, exit
                // saves all four fields. On fields 0 to 2 with text, the next field opens.
                if (currentField == 0 && input.length() == 0) {
                    delete();
                } else if (currentField == field.length - 1) {
                    exit();
                } else {
                    moveNextField();
                }
                return true;

            case 11100: // BackSpace
                input = cashController.backspaceString(input, false, 0);
                return true;
            case 12000: // previous field
                if (currentField > 0) {
                    movePrevField();
                }
                return true;
            case 12001: // next field
                // Forward navigation leaves the name field only when it has text and never passes
                // the last field, so only confirm can finish.
                if (currentField == 0 && input.length() > 0) {
                    moveNextField();
                } else if (currentField > 0 && currentField < field.length - 1) {
                    moveNextField();
                }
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

        cashController.errorByKey("errorMessage.operation_not_allowed_for_personification_input_state");
        return false;

    }

    /**
     * Leaves the bill's customer as it was.
     */
    private void cancel() {
        cashController.clearUserInput();
        cashController.setState(oldState);
    }

    /**
     * The field being edited is stored first because only moves write input back. The partner is
     * always a new object, so any field left empty is saved as an empty string rather than kept
     * from the old customer.
     */
    private void exit() {
        cashController.clearUserInput();
        field[currentField] = input.toString();
        BussinessPartner bp = new BussinessPartner();
        bp.setName(field[0]);
        bp.setAddress1(field[1]);
        bp.setAddress2(field[2]);
        bp.setCity(field[3]);
        bill.setCustomer(bp);
        cashController.setState(oldState);
        // Both change notifications are sent in the same order as in delete.
        cashController.billChanged(16);
        cashController.billChanged(1);
    }

    private void delete() {
        cashController.clearUserInput();
        // Puts the POS default customer back on the bill, which is also the state the constructor
        // treats as unpersonified.
        bill.setCustomer(ERPSingleton.getPos().getCustomer());
        cashController.setState(oldState);
        cashController.billChanged(16);
        cashController.billChanged(1);
    }

    /**
     * Callers keep the index in range: movePrevField runs only when currentField > 0, and
     * moveNextField only below the last index, so TITLE and field are never indexed out of bounds.
     */
    private void movePrevField() {
        field[currentField] = input.toString();
        currentField--;
        input.setLength(0);
        input.append(field[currentField]);
        cashController.setUserActionText(TITLE[currentField]);
        cashController.displayText(input.toString(), 0);
    }

    private void moveNextField() {
        field[currentField] = input.toString();
        currentField++;
        input.setLength(0);
        input.append(field[currentField]);
        cashController.setUserActionText(TITLE[currentField]);
        cashController.displayText(input.toString(), 0);
    }
}
