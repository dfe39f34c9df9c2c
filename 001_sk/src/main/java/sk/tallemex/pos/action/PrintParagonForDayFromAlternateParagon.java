/*
 * Reads a date typed as ddMMyyyy and prints the alternative paragons stored for that day through
 * the cash controller. init clears input and puts the controller into ACTION_CONTROLLER. state()
 * then collects keys into input, and on confirm it parses the date, fetches ids with
 * Bill.getAlternativeParagonIds and passes them to printParagonFromAlternateParagon. A failed
 * print moves to STEP_ERROR, where the next event not taken as a keyboard layer change returns to
 * oldState.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Bill;

public class PrintParagonForDayFromAlternateParagon implements ActionController {

    protected static Logger logger = Logger
	    .getLogger(PrintParagonForDayFromAlternateParagon.class.toString());
    final static int STEP_PARAGON_DATE = 0;
    final static int STEP_ERROR = 1;
    private int step = STEP_PARAGON_DATE;
    private StringBuilder input = new StringBuilder();
    private static final String[] TITLE = new String[] { Localization
	    .getString("report.alternate_paragon.date") };
    // selected index
    private int selectedIndex = 0;
    private CashController cashController;
    // this is state which will be at end of this dialog
    private int oldState = 0;
    // simple date format
    private SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

    public PrintParagonForDayFromAlternateParagon(CashController controller) {
	cashController = controller;
	// Non-lenient parsing rejects impossible values such as day 31 in month 02, instead of rolling
	// them over into the next month.
	sdf.setLenient(false);
    }

    public void init(int oldState) {
	// clear data form user input
	step = STEP_PARAGON_DATE;
	cashController.clearUserInput();
	// set state
	this.oldState = oldState;
	cashController.setState(CashController.ACTION_CONTROLLER);
	cashController.setUserActionText(TITLE[step]);
	input.setLength(0);
	input.append("");
	cashController.displayText(input.toString(), 1);
    }

    public boolean state(int type, Object param1, Object param2) {
	// grab focus
	ERPSingleton.getKeyboard().requestFocus();
	// change keyboard layer
	if (cashController.changeKeyboardLayer(type, param1, param2)) {
	    return true;
	}
	// based on step
	switch (step) {
	case STEP_PARAGON_DATE:
	    switch (type) {
	    case 10001:
	    case 10013:
	    case 10071:
		// A ParseException reports a bad format and keeps the typed text so it can be corrected;
		// any other exception is logged and reported as not allowed.
		try {
		    java.sql.Date date = new java.sql.Date(sdf.parse(
				    input.toString()).getTime());
		    List<Long> paragonIds = Bill.getAlternativeParagonIds(date);
		    if ( paragonIds == null || paragonIds.size() == 0) {
			cashController.errorByKey("errorMessage.no_alternative_paragon_for_date");
			return false;
		    } else {
			if (cashController.printParagonFromAlternateParagon(paragonIds)) {
			    cashController.clearUserInput();
			    cashController.getFrame().clearCustomModel();
			    cashController.setState(oldState);
			    return true;
			} else {
			    // Instead of closing at once, the dialog waits in STEP_ERROR, so the next event
			    // ends it.
			    step = STEP_ERROR;
			    cashController.getFrame().clearCustomModel();
			    return false;
			}
		    }
		} catch (ParseException e) {
		    cashController.errorByKey("errorMessage.bad_format");
		    return false;
		} catch (Exception e) {
		    logger.log(Level.SEVERE, "Printing alternative paragons for day failed", e);
		    cashController.errorByKey("errorMessage.operation_not_allowed");
		    return false;
		}
	    case 10006:
	    case 10072:
		cancel();
		return true;
	    case 11100:
		// Type 11100 hands input to backspaceString. Other types are tried first as a key and then
		// as a number, and the text found is appended to input.
		input = cashController.backspaceString(input, false, 1);
		return true;
	    default:
		String keyCode;
		if ((keyCode = cashController.getKeyPressed(type, param1, param2)) != null) {
		    input = cashController.appendString(input, keyCode, false, 1);
		} else if ((keyCode = cashController.getNumberPressed(type,
			param1, param2)) != null) {
		    input = cashController.appendString(input, keyCode, false, 1);
		} else {
		    cashController
			    .errorByKey("errorMessage.operation_not_allowed");
		    return false;
		}
		return true;
	    }
	case STEP_ERROR:
	    cashController.clearUserInput();
	    cashController.getFrame().clearCustomModel();
	    cashController.setState(oldState);
	    return true;
	}
	// unknown step
	cashController.errorByKey("errorMessage.operation_not_allowed");
	return false;
    }

    /**
     * Returns to oldState on a cancel event after clearing user input.
     */
    private void cancel() {
	cashController.clearUserInput();
	cashController.setState(oldState);
    }
}
