/*
 * Collects a range of two whole numbers and a report variant on the keypad, then asks the cash
 * controller to print the interval report for those numbers. init switches the controller into
 * ACTION_CONTROLLER state and starts the dialog at its first step. Every later event passes
 * through state, which dispatches on the current step and then on the event code. The order is
 * fixed: lower number, upper number, then a two-row menu whose row index (0 detailed, 1
 * cumulative) is the variant passed to printIntervalReportFMN. Each way out restores the state
 * that init saved.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.model.MenuModel;

public class IntervalReportFMN implements ActionController {
	protected static Logger logger = Logger.getLogger(IntervalReportFMN.class.toString());
	final static int STEP_SET_NUMBER_FROM = 0;
	final static int STEP_SET_NUMBER_TO = 1;
	final static int STEP_TYPE = 2;
	/**
	 * STEP_ERROR is entered only when printing fails. It turns the next event into the exit.
	 */
	final static int STEP_ERROR = 3;
	private int step = STEP_SET_NUMBER_FROM;
	private StringBuilder input = new StringBuilder();
	/**
	 * Both bounds start at 0 and are not reset by init. Each is overwritten only by a successful
	 * parse.
	 */
	private int from = 0;
	private int to = 0;
	private static final String[] TITLE = {
		Localization.getString("report.interval.number.from"),
		Localization.getString("report.interval.number.to"),
		Localization.getString("report.interval.number.type")
		};
	/**
	 * A row's position is the variant number sent with the print request.
	 */
	Object[][] menu1 = {
			{Localization.getString("report.interval.number.type.detail")},
			{Localization.getString("report.interval.number.type.cumulative")}
	};
	/**
	 * Holds the menu row from the last event 56. It is kept across runs until a new 56 event
	 * arrives.
	 */
	private int selectedIndex = 0;
	private CashController cashController;
	private int oldState = 0;
	private MenuModel menu = new MenuModel(this);

	public IntervalReportFMN(CashController controller) {
		this.cashController = controller;
	}

	@Override
	public void init(int oldState) {
		// Resetting the step and the buffer lets one instance run the dialog repeatedly.
		step = STEP_SET_NUMBER_FROM;
		cashController.clearUserInput();
		this.oldState = oldState;
		cashController.setState(CashController.ACTION_CONTROLLER);
		cashController.setUserActionText(TITLE[step]);
		input.setLength(0);
		input.append("");
		cashController.displayText(input.toString(), 0);
	}

	@Override
	public boolean state(int type, Object param1, Object param2) {
		ERPSingleton.getKeyboard().requestFocus();
		// Keyboard-layer events are consumed first, so they are never taken as input.
		if (cashController.changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		String keyCode;
		switch (step) {
		case STEP_SET_NUMBER_FROM:
			switch (type) {
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				try {
					// Integer.parseInt turns "125" into 125. Empty text, or "3000000000", which is
					// beyond int range, throws. The error is shown and the step and buffer stay,
					// so the user can edit and retry.
					from = Integer.parseInt(input.toString());
				} catch (NumberFormatException e) {
					cashController.errorByKey("errorMessage.bad_format");
					return false;
				}
				// A valid lower bound clears the buffer and moves the prompt to the upper bound.
				step = STEP_SET_NUMBER_TO;
				cashController.setUserActionText(TITLE[step]);
				input.setLength(0);
				input.append("");
				cashController.displayText(input.toString(), 0);
				return true;
			case 10006: // f10
			// Code 10072 cancels only in the two number steps. In STEP_TYPE it hits the error
			// branch.
			case 10072:
				cancel();
				return true;
			case 11100: // mazem text
				input = cashController.backspaceString(input, false, 0);
				return true;

			default: // zadavam text
				// Input is tried as a key first and then as a digit. If neither matches, the event
				// is refused and the buffer stays unchanged.
				keyCode = cashController.getKeyPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 0);
					return true;
				}
				keyCode = cashController.getNumberPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 0);
					return true;
				}
				cashController.errorByKey("errorMessage.operation_not_allowed_for_interval_report");
				return false;
			}
		// Every inner branch above returns, so there is no fall-through between step cases.
		case STEP_SET_NUMBER_TO:
			switch (type) {
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				try {
					to = Integer.parseInt(input.toString());
				} catch (NumberFormatException e) {
					cashController.errorByKey("errorMessage.bad_format");
					return false;
				}
				step = STEP_TYPE;
				cashController.setUserActionText(TITLE[step]);
				input.setLength(0);
				input.append("");
				cashController.displayText(input.toString(), 0);
				// The menu appears only once it is set as the frame's custom model. Every exit
				// from STEP_TYPE clears that model.
				menu.setItems(menu1, new String[] { "" });
				cashController.getFrame().setCustomModel(menu);
				return true;
			case 10006: // f10
			case 10072:
				cancel();
				return true;
			case 11100: // mazem text
				input = cashController.backspaceString(input, false, 0);
				return true;

			default: // zadavam text
				keyCode = cashController.getKeyPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 0);
					return true;
				}
				keyCode = cashController.getNumberPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 0);
					return true;
				}
				cashController.errorByKey("errorMessage.operation_not_allowed_for_interval_report");
				return false;
			}
		case STEP_TYPE:
			switch (type) {
			case 56:
				// param1 holds the highlighted row as an Integer. It is stored for the next Enter.
				selectedIndex = ((Integer)param1).intValue();

				return true;
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				switch (selectedIndex) {
				case 0: //detailna
					// On success the dialog returns to the saved state at once. On failure the
					// menu is removed and step becomes STEP_ERROR, while the controller stays in
					// ACTION_CONTROLLER state until the next event.
					if (cashController.printIntervalReportFMN(from, to, 0)) {
						cashController.clearUserInput();
						cashController.getFrame().clearCustomModel();
						cashController.setState(oldState);
						return true;
					} else {
						step = STEP_ERROR;
						cashController.getFrame().clearCustomModel();
						return false;
					}
				case 1: //cumulativna
					if (cashController.printIntervalReportFMN(from, to, 1)) {
						cashController.clearUserInput();
						cashController.getFrame().clearCustomModel();
						cashController.setState(oldState);
						return true;
					} else {
						step = STEP_ERROR;
						cashController.getFrame().clearCustomModel();
						return false;
					}
				default:
					cashController.errorByKey("errorMessage.operation_not_allowed");
					return false;
				}
			case 10006: // f10
				cashController.clearUserInput();
				cashController.getFrame().clearCustomModel();
				cashController.setState(oldState);
				return true;
			case 12000:
			case 12001:
			case 12004:
			case 12005:
				// The frame handles these four codes itself while the menu is shown.
				cashController.getFrame().doKeyAction(type);
				return true;
			default:
				cashController.errorByKey("errorMessage.operation_not_allowed");
				return false;
			}
		// Any event that passes the keyboard-layer check completes the exit after a failed print.
		case STEP_ERROR:
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return true;
		default:
			break;
		}
		// Reached only if step holds a value outside 0 to 3.
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	}// state

	/**
	 * Does not clear the frame's custom model, because the number steps that call it never install
	 * one.
	 */
	private void cancel() {
		cashController.clearUserInput();
		cashController.setState(oldState);
	}
}
