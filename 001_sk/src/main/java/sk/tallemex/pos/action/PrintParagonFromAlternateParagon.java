/*
 * Asks for an alternative paragon number and prints the matching bill. init switches the cash
 * controller into action mode, remembers the previous state and clears the input. state then
 * receives every key event: keys and digits build up the input, and a confirm code parses it,
 * looks up the bill id and asks the controller to print. Success, cancel and the error step each
 * return the controller to the remembered state. step, input and oldState are shared between
 * calls, so init must run before state.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Bill;

/**
 * Vytlaci paragon podla cisla alternativneho paragonu.
 */
public class PrintParagonFromAlternateParagon implements ActionController {
    /** Logger */
    protected static Logger logger = Logger.getLogger(PrintParagonFromAlternateParagon.class.toString());

    /** Zadavanie cisla alternativneho paragonu */
    final static int STEP_PARAGON_NUMBER = 0;
    /** Chyba pri nacitani neceho */
    final static int STEP_ERROR = 1;

    /** Aktualny krok */
    private int step = STEP_PARAGON_NUMBER;

    /** Vstupny text */
    private StringBuilder input = new StringBuilder();

    /** Titulky krokov akcie */
    private final static String[] TITLE = {
            Localization.getString("report.alternate_paragon.number")
    };

    /** Index vybraneho itemu v combo boxe */
    private int selectedIndex = 0;

    /** Referencia stavu kase */
    private CashController cashController;

    /** Hodnota stavu kase pred spustenim akcie */
    private int oldState = 0;

    /**
     * Only stores the controller. The action does nothing until init is called.
     */
    public PrintParagonFromAlternateParagon(CashController cashController) {
        this.cashController = cashController;
    }

    /**
     * Init akcie.
     */
    public void init(int oldState) {
        // Resetting the step lets a reused instance start at number entry even after an earlier
        // error.
        this.step = STEP_PARAGON_NUMBER;
        cashController.clearUserInput();
        this.oldState = oldState;
        // oldState is saved first, so the controller can later be returned to the state it had
        // before the action.
        cashController.setState(CashController.ACTION_CONTROLLER);
        cashController.setUserActionText(TITLE[step]);
        input.setLength(0);
        input.append("");
        cashController.displayText(input.toString(), 0);
    }

    /**
     * Akcia
     */
    public boolean state(int inputState, Object inputValue, Object inputValue2) {
        // Focus is requested again on every event, whatever the current step.
        ERPSingleton.getKeyboard().requestFocus();

        // Keyboard layer switches are consumed here and never reach the step logic, so they do not
        // end the error step either.
        if(cashController.changeKeyboardLayer(inputState, inputValue, inputValue2)) return true;

        // Nastav spravny krok
        switch (step) {
            // Every inner branch returns, so control never falls through into STEP_ERROR.
            case STEP_PARAGON_NUMBER: {
                // Zadavanie cisla alternativneho paragonu
                switch (inputState) {
                    case 10001:
                    case 10013:
                    case 10071: {
                        try {
                            // Empty input, or a value outside the long range, throws
                            // NumberFormatException and is reported as bad_format. For example,
                            // "0042" parses to 42. On failure the input is kept for editing.
                            long paragonNumber = Long.parseLong(input.toString());
                            Long billId = Bill.getBillIdFromAlternativeParagonNumber(paragonNumber);
                            // With no matching bill the step and the input stay unchanged, so the
                            // user can correct the number and confirm again.
                            if(billId == null) {
                                cashController.errorByKey("errorMessage.unknown_alternative_paragon");
                                return false;
                            }
                            // On success the input and the custom model are cleared before the
                            // previous state is restored.
                            if(cashController.printParagonFromAlternateParagon(billId)) {
                                cashController.clearUserInput();
                                cashController.getFrame().clearCustomModel();
                                cashController.setState(oldState);
                                return true;
                            } else {
                                // Nastav spravny krok
                                step = STEP_ERROR;
                                cashController.getFrame().clearCustomModel();
                                return false;
                            }
                        } catch(NumberFormatException e) {
                            cashController.errorByKey("errorMessage.bad_format");
                            return false;
                        } catch(Exception e) {
                            // A failing lookup or print is logged, not reported as bad_format.
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            cashController.errorByKey("errorMessage.operation_not_allowed");
                            return false;
                        }
                    }

                	// Cancel restores the previous state but, unlike the success and error paths,
                	// does not clear the custom model.
                	case 10006:
                	case 10072: {
                        cancel();
                        return true;
                    }

                    case 11100: {
                        // backspaceString returns a builder that replaces the field.
                        input = cashController.backspaceString(input, false, 0);
                        return true;
                    }

                    default: {
                        // A mapping from getKeyPressed takes precedence over number mapping. An
                        // event matching neither is rejected and leaves the input unchanged.
                        String ret = cashController.getKeyPressed(inputState, inputValue, inputValue2);
                        if(ret != null) {
                            input = cashController.appendString(input, ret, false, 0);
                            return true;
                        } else {
                            // Cisla
                            ret = cashController.getNumberPressed(inputState, inputValue, inputValue2);
                            if(ret != null) {
                                input = cashController.appendString(input, ret, false, 0);
                                return true;
                            } else {
                                cashController.errorByKey("errorMessage.operation_not_allowed");
                                return false;
                            }
                        }
                    }
                }
            }

            // Any event that arrives after a failed print clears everything and returns to the
            // previous state, reporting true.
            case STEP_ERROR: {
                // Chyba pri nacitani neceho.
                // Zapis chybu a presun sa do ciela
                cashController.clearUserInput();
                cashController.getFrame().clearCustomModel();
                cashController.setState(oldState);
                return true;
            }

            // Reached only if step holds a value other than the two constants.
            default: {
                cashController.errorByKey("errorMessage.operation_not_allowed");
                return false;
            }
        }
    }

    /**
     * Zrusi akciu
     */
    private void cancel() {
        // Only the input and the state are reset here. The custom model is left as it is.
        cashController.clearUserInput();
        cashController.setState(oldState);
    }
}
