/*
 * Collects a date range and a report variant on the keypad, then asks the cash controller to print
 * the interval report for that range. init switches the controller into ACTION_CONTROLLER state
 * and starts the dialog at its first step. From then on each input event arrives through state,
 * which dispatches first on the current step and then on the event code. The steps run in a fixed
 * order: start date, end date, then a two-row menu where row 0 is the detailed variant and row 1
 * the cumulative one. Each way out of the dialog restores the state that init saved.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.model.MenuModel;

public class IntervalReportFMD implements ActionController {
	protected static Logger logger = Logger.getLogger(IntervalReportFMD.class.toString());
	/**
	 * STEP_ERROR is set only after a failed print. It makes the next event close the dialog.
	 */
	final static int STEP_SET_DATE_FROM = 0;
	final static int STEP_SET_DATE_TO = 1;
	final static int STEP_TYPE = 2;
	final static int STEP_ERROR = 3;
	private int step = STEP_SET_DATE_FROM;
	private StringBuilder input = new StringBuilder();
	/**
	 * Both dates start at the creation time. A date is replaced only when the typed text parses,
	 * and init does not reset either one.
	 */
	private Date from = new Date(System.currentTimeMillis());
	private Date to = new Date(System.currentTimeMillis());
	/**
	 * Input is eight digits: day, month, then a four-digit year. The parser is not lenient, so an
	 * out-of-range day such as 32 fails instead of rolling into the next month.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
	/**
	 * The prompts are indexed by step, so STEP_ERROR (3) has no title and is never passed to
	 * setUserActionText.
	 */
	private static final String[] TITLE = {
		Localization.getString("report.interval.date.from"),
		Localization.getString("report.interval.date.to"),
		Localization.getString("report.interval.date.type")
		};
	/**
	 * A row's position is the variant number passed to printIntervalReportFMD.
	 */
	Object[][] menu1 = {
			{Localization.getString("report.interval.date.type.detail")},
			{Localization.getString("report.interval.date.type.cumulative")}
	};
	/**
	 * Holds the menu row last reported by event 56. init does not reset it, so a new run keeps the
	 * previous row until another 56 event arrives.
	 */
	private int selectedIndex = 0;
	private CashController cashController;
	private int oldState = 0;
	private MenuModel menu = new MenuModel(this);

	public IntervalReportFMD(CashController controller) {
		this.cashController = controller;
		// With leniency off, an impossible date makes parse throw. For example, "29022023" fails
		// because 2023 has no 29 February.
		sdf.setLenient(false);
	}

	@Override
	public void init(int oldState) {
		// Resetting the step and clearing the buffer lets the same instance serve another report
		// run.
		step = STEP_SET_DATE_FROM;
		cashController.clearUserInput();
		this.oldState = oldState;
		cashController.setState(CashController.ACTION_CONTROLLER);
		cashController.setUserActionText(TITLE[step]);
		input.setLength(0);
		input.append("");
		cashController.displayText(input.toString(), 1);
	}

	@Override
	public boolean state(int type, Object param1, Object param2) {
		// Keyboard-layer events are consumed before any step logic, so they never count as typed
		// text and never raise an error.
		ERPSingleton.getKeyboard().requestFocus();
		if (cashController.changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		String keyCode;
		switch (step) {
		case STEP_SET_DATE_FROM:
			switch (type) {
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				// For example, "15032024" parses to 15 March 2024. Empty text throws; the step and
				// the typed text then stay as they are, so the user can correct the text and
				// confirm again.
				try {
					from = sdf.parse(input.toString());
				} catch (Exception e) {
					cashController.errorByKey("errorMessage.bad_format");
					return false;
				}
				// A valid start date clears the buffer and switches the prompt to the end date.
				step = STEP_SET_DATE_TO;
				cashController.setUserActionText(TITLE[step]);
				input.setLength(0);
				input.append("");
				cashController.displayText(input.toString(), 1);
				return true;
			// In both date steps, F10 and code 10072 leave the dialog. In the type step only F10
			// does, and 10072 falls to the error branch there.
			case 10006: // f10
			case 10072:
				cancel();
				return true;
			case 11100: // mazem text
				input = cashController.backspaceString(input, false, 1);
				return true;

			default: // zadavam text
				// Input is tried first as a key and then as a digit. Anything that yields neither
				// is refused, and the buffer is left unchanged.
				keyCode = cashController.getKeyPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 1);
					return true;
				}
				keyCode = cashController.getNumberPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 1);
					return true;
				}
				cashController.errorByKey("errorMessage.operation_not_allowed_for_interval_report");
				return false;
			}
		// Every branch of the inner switch above returns, so control never falls from one step
		// case into the next.
		case STEP_SET_DATE_TO:
			switch (type) {
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				try {
					to = sdf.parse(input.toString());
				} catch (Exception e) {
					cashController.errorByKey("errorMessage.bad_format");
					return false;
				}
				step = STEP_TYPE;
				cashController.setUserActionText(TITLE[step]);
				input.setLength(0);
				input.append("");
				cashController.displayText(input.toString(), 0);
				// Installing the menu as the frame's custom model makes the two report-type rows
				// appear. Each exit from STEP_TYPE clears that model again.
				menu.setItems(menu1, new String[] { "" });
				cashController.getFrame().setCustomModel(menu);
				return true;
			case 10006: // f10
			case 10072:
				cancel();
				return true;
			case 11100: // mazem text
				input = cashController.backspaceString(input, false, 1);
				return true;

			default: // zadavam text
				keyCode = cashController.getKeyPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 1);
					return true;
				}
				keyCode = cashController.getNumberPressed(type, param1, param2);
				if (keyCode != null) {
					input = cashController.appendString(input, keyCode, false, 1);
					return true;
				}
				cashController.errorByKey("errorMessage.operation_not_allowed_for_interval_report");
				return false;
			}
		case STEP_TYPE:
			switch (type) {
			case 56:
				// param1 carries the highlighted row as an Integer. The row is only stored here;
				// Enter acts on it.
				selectedIndex = ((Integer)param1).intValue();

				return true;
			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				// Row 0 prints the detailed report and row 1 the cumulative one. Any other index
				// is refused without leaving the step.
				switch (selectedIndex) {
				case 0: //detailna
					// On success the input is cleared and the saved state is restored at once. On
					// failure only the menu is removed, the state stays ACTION_CONTROLLER, and
					// STEP_ERROR finishes the exit on the next event.
					if (cashController.printIntervalReportFMD(from, to, 0)) {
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
					if (cashController.printIntervalReportFMD(from, to, 1)) {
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
		// Whatever its code, any event that passes the keyboard-layer check finishes the shutdown
		// left open by a failed print.
		case STEP_ERROR:
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return true;
		default:
			break;
		}
		// Reached only for a step value outside 0 to 3.
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	}// state

	/**
	 * Unlike the type-step exit, this does not clear the frame's custom model, because that model
	 * is installed only once STEP_TYPE begins.
	 */
	private void cancel() {
		cashController.clearUserInput();
		cashController.setState(oldState);
	}
}
