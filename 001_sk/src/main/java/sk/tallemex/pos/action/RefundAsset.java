/*
 * Adds a refund line with a typed name and price to the current working bill in two steps. init
 * puts the controller into action mode, remembers the prior state and starts text entry. In the
 * text step, state collects the item text; on confirm it stores the text and starts fresh input
 * for the price. Confirming the price calls finish, which checks the bill, marks it as a refund
 * asset, builds a WorkingBillRefundAssetItem, adds it and restores the prior state. Cancel at
 * either step returns to the prior state without touching the bill.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillRefundAssetItem;

import java.util.logging.Logger;

import localization.Localization;

/**
 * Prida do uctu polozku vratenia so zadanym textom a cenou.
 */
public class RefundAsset implements ActionController {
    /** Logger */
    protected static Logger logger = Logger.getLogger(RefundAsset.class.toString());

    /** Krok zadavanie textu */
    final static int STEP_TEXT = 0;
    /** Krok zadavanie ceny */
    final static int STEP_PRICE = 1;
    /** Chyba pri nacitani neceho */
    final static int STEP_ERROR = 2;

    /** Aktualny krok */
    private int step = STEP_TEXT;

    /** Vstupny text */
    private StringBuilder input = new StringBuilder();

    /** Zadany text polozky */
    private String text;

    /** Titulky krokov akcie */
    private final static String[] TITLE = {
        Localization.getString("refund_asset.text"), Localization.getString("refund_asset.price")
    };

    /** Index vybraneho itemu v combo boxe */
    private int selectedIndex = 0;

	/** Referencia stavu kase */
	private CashController cashController;

	/** Hodnota stavu kase pred spustenim akcie */
	private int oldState = 0;

	/** Vratenie */
	private boolean returnment = false;

    public RefundAsset(CashController cashController, boolean returnment) {
        this.cashController = cashController;
        this.returnment = returnment;
    }

    /**
     * Init akcie.
     */
    public void init(int oldState) {
        // The step is always reset to text entry, so a reused instance never resumes at price
        // entry.
        this.step = STEP_TEXT;
        cashController.clearUserInput();
        this.oldState = oldState;
        // oldState is stored before the switch, so cancel and finish can return to it.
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
        ERPSingleton.getKeyboard().requestFocus();

        // Keyboard layer switches are consumed before any step logic runs.
        if(cashController.changeKeyboardLayer(inputState, inputValue, inputValue2)) return true;

        // Nastav spravny krok
        switch (step) {
            // Text entry accepts both mapped keys and digits, unlike price entry.
            case STEP_TEXT: {
                switch (inputState) {
                    case 10001:
                    case 10013:
                    case 10071: {
                        // Presun sa na krok zadania ceny
                        this.step = STEP_PRICE;
                        // The prompt changes to the price title before the text is captured and
                        // the input is cleared.
                        cashController.setUserActionText(TITLE[this.step]);
                        // The text is captured before the buffer is reset. No check is made here,
                        // so empty input becomes an empty item name.
                        this.text = input.toString();
                        // Price entry starts from an empty buffer. The saved text lives on only in
                        // the text field.
                        input.setLength(0);
                        input.append("");
                        cashController.displayText(input.toString(), 0);
                        return true;
                    }

                	case 10006:
                	case 10072: {
                        // Cancelling in the text step discards the typed text and leaves the bill
                        // untouched.
                        cancel();
                        return true;
                    }

                    case 11100: {
                        input = cashController.backspaceString(input, false, 0);
                        return true;
                    }

                    default: {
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

            // Each inner branch returns, so control never falls through into STEP_ERROR.
            case STEP_PRICE: {
                // Zadavanie ceny
                switch(inputState) {
                    // The saved text and the raw price string go to finish, where all parsing and
                    // checks happen. If finish returns false, the step stays at price entry.
                    case 10001:
                    case 10013:
                    case 10071: {
                        // Pridaj polozku
                        return finish(this.text, this.input.toString());
                    }

                    // A dot is appended without checking for an earlier one. A malformed price is
                    // therefore reported only when finish parses it.
                    case 11011: {
                        // Pridaj desatinnu bodku
                        input = cashController.appendString(input, ".", false, 0);
                        return true;
                    }

                	case 10006:
                	case 10072: {
                        cancel();
                        return true;
                    }

                    case 11100: {
                        input = cashController.backspaceString(input, false, 0);
                        return true;
                    }

                    default: {
                        // Only getNumberPressed is consulted in this step, so letter keys are
                        // rejected with operation_not_allowed.
                        String ret = cashController.getNumberPressed(inputState, inputValue, inputValue2);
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

            // Any event in this step clears the input and the custom model and returns to the
            // prior state.
            case STEP_ERROR: {
                // Chyba pri nacitani neceho.
                // Zapis chybu a presun sa do ciela
                cashController.clearUserInput();
                cashController.getFrame().clearCustomModel();
                cashController.setState(oldState);
                return true;
            }

            // Reached only for a step value outside the three constants.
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
        // The bill, the text field and the custom model are left as they are. Only the input and
        // the state are reset.
        cashController.clearUserInput();
        cashController.setState(oldState);
    }

    /**
     * Prida polozku vratenia do uctu
     */
    private boolean finish(String text, String input) {
        try {
			// Everything from reading the bill to billChanged runs inside one try, so any
			// exception ends in the catch below.
			WorkingBill wBill = cashController.getBill();
			
			// Skontroluj, ci je paragon vratenie
			if(!wBill.isRefundAsset() && wBill.getItemCount() > 0) {
				// Paragon uz obsahuje ine polozky
				cashController.errorByKey("errorMessage.paragon_not_refund_asset");
				// Reached when the bill is not yet a refund asset and already holds items, for
				// example three sale lines. Returning false keeps price entry active, so the user
				// can cancel. An empty bill, or one already flagged, passes.
				return false;
			}

			// Nastav priznak refund
			wBill.setRefundAsset(true);

            // Vytvor bill item so zadanym textom a sumou
            WorkingBillRefundAssetItem item = new WorkingBillRefundAssetItem();
            // The item gets a localized prefix followed by a colon, and the name the user typed.
            item.setMessagePrefix(Localization.getString("refund_asset.paragon.text") + ":");
            item.setItemName(text);
            // The price is parsed from the raw input only here. An exception from this parse is
            // reported as bad_format by the catch.
            item.setUnitPriceWithVat(new sk.tallemex.math.Number(input));
            wBill.add(item);

            // Uvolni vstupy, naplneny model
            cashController.clearUserInput();
            // Input and custom model are cleared and the state restored before the bill change is
            // reported.
            cashController.getFrame().clearCustomModel();

            // Prepni sa do ciela
            cashController.setState(oldState);
			//evidencia zmeny v ucte
            cashController.billChanged(2);

            return true;
        } catch (Exception e) {
            // Any exception, not only a format error, is reported as bad_format. The step stays at
            // price entry.
            e.printStackTrace();
            cashController.errorByKey("errorMessage.bad_format");
            return false;
        }
    }
}
