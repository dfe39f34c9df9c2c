package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import localization.Localization;

/**
 * Vytlac tlacovu zostavu loyalty bonusov (zakaznikov).
 */
public class ReportLoyaltyBonus implements ActionController {
    /** Logger */
    protected static Logger logger = Logger.getLogger(ReportLoyaltyBonus.class.toString());

    /** Krok zadavanie od datumu */
    final static int STEP_DATE_FROM = 0;
    /** Krok zadavanie do datumu */
    final static int STEP_DATE_TO = 1;
    /** Chyba pri nacitani neceho */
    final static int STEP_ERROR = 2;

    /** Aktualny krok */
    private int step = STEP_DATE_FROM;

    /** Vstupny text */
    private StringBuilder input = new StringBuilder();

    /** Datum od-do */
    private Date dateFrom, dateTo;

    /** Titulky krokov akcie */
    private final static String[] TITLE = {
        Localization.getString("report.loyalty_bonus.date_from"),
        Localization.getString("report.loyalty_bonus.date_to"),
    };

    /** Index vybraneho itemu v combo boxe */
    private int selectedIndex = 0;

	/** Referencia stavu kase */
	private CashController cashController;

	/** Hodnota stavu kase pred spustenim akcie */
	private int oldState = 0;
	
	/** Format datumu */
	private SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

    public ReportLoyaltyBonus(CashController cashController) {
        this.cashController = cashController;
        sdf.setLenient(false);
    }

    /**
     * Init akcie.
     */
    public void init(int oldState) {
        this.step = STEP_DATE_FROM;
        cashController.clearUserInput();
        this.oldState = oldState;
        // The previous state is saved first so every exit can restore it. The final argument 1
        // passed to displayText, appendString and backspaceString is the same throughout this
        // action and must stay matched.
        cashController.setState(CashController.ACTION_CONTROLLER);
        cashController.setUserActionText(TITLE[step]);
        input.setLength(0);
        input.append("");
        cashController.displayText(input.toString(), 1);
    }

    /**
     * Akcia
     */
    public boolean state(int inputState, Object inputValue, Object inputValue2) {
        ERPSingleton.getKeyboard().requestFocus();

        if(cashController.changeKeyboardLayer(inputState, inputValue, inputValue2)) return true;

        // Nastav spravny krok
        switch (step) {
			case STEP_DATE_FROM: {
                // Zadavanie datumu od
                switch (inputState) {
                    case 10001:
                    case 10013:
                    case 10071: {
						// Nastav datum od
						try {
							// ddMMyyyy expects a two-digit day, a two-digit month and a four-digit
							// year with no separators. The formatter is not lenient, so an
							// out-of-range day such as 32 fails instead of rolling into the next
							// month.
							this.dateFrom = sdf.parse(input.toString());
						} catch(Exception e) {
							// The step stays at STEP_DATE_FROM so the date can be typed again.
							cashController.errorByKey("errorMessage.bad_format");
							return false;
						} 
	
						// The step advances only after dateFrom has parsed, so the second step
						// always has a start date.
						this.step = STEP_DATE_TO;
						cashController.setUserActionText(TITLE[this.step]);
						input.setLength(0);
						input.append("");
						cashController.displayText(input.toString(), 1);
	                    return true;
                    }

                	case 10006:
                	case 10072: {
                        cancel();
                        return true;
                    }

					case 11100: {
						input = cashController.backspaceString(input, false, 1);
						return true;
					}

					default: {
						String ret = cashController.getKeyPressed(inputState, inputValue, inputValue2);
						if(ret != null) {
                            input = cashController.appendString(input, ret, false, 1);
						    return true;
						} else {
						    // Cisla
                            ret = cashController.getNumberPressed(inputState, inputValue, inputValue2);
                            if(ret != null) {
                                input = cashController.appendString(input, ret, false, 1);
                                return true;
                            } else {
                                cashController.errorByKey("errorMessage.operation_not_allowed");
                                return false;
                            }
                        }
					}
                }
            }

			case STEP_DATE_TO: {
				// Zadavanie datumu do
				switch (inputState) {
					case 10001:
					case 10013:
					case 10071: {
						// Nastav datum do
						try {
							// This date uses the same format and leniency as the start date and is
							// passed on as entered.
							this.dateTo = sdf.parse(input.toString());
						} catch(Exception e) {
							cashController.errorByKey("errorMessage.bad_format");
							return false;
						}
						
						// Vytlac zostavu
						try {
							// Both dates are set at this point, because this step is reached only
							// after dateFrom parsed.
							if(cashController.reportLoyaltyBonus(this.dateFrom, this.dateTo)) {
								cashController.clearUserInput();
								cashController.getFrame().clearCustomModel();
								cashController.setState(oldState);
								return true;
							} else {
								// Chyba pri nacitani neceho.
								// Zapis chybu a presun sa do ciela
								step = STEP_ERROR;
								// After a false result, the next input of any kind leaves through
								// STEP_ERROR.
								cashController.getFrame().clearCustomModel();
								return false;
							}	
						} catch(Exception e) {
							// Exceptions show their own message rather than bad_format, then take
							// the same error path.
							cashController.error(e.getMessage());
							// Chyba pri nacitani neceho.
							// Zapis chybu a presun sa do ciela
							step = STEP_ERROR;
							cashController.getFrame().clearCustomModel();
							return false;
						}
					}

					// Cancel leaves dateFrom set, but a new run must parse it again before it
					// reaches this step.
					case 10006:
					case 10072: {
						cancel();
						return true;
					}

					case 11100: {
						input = cashController.backspaceString(input, false, 1);
						return true;
					}

					default: {
						String ret = cashController.getKeyPressed(inputState, inputValue, inputValue2);
						if(ret != null) {
                            input = cashController.appendString(input, ret, false, 1);
							return true;
						} else {
						    // Cisla
                            ret = cashController.getNumberPressed(inputState, inputValue, inputValue2);
                            if(ret != null) {
                                input = cashController.appendString(input, ret, false, 1);
                                return true;
                            } else {
                                cashController.errorByKey("errorMessage.operation_not_allowed");
                                return false;
                            }
                        }
					}
				}
			}

			// This step handles only the input after a failed report, then restores the saved
			// state.
			case STEP_ERROR: {
				// Chyba pri nacitani neceho.
				// Zapis chybu a presun sa do ciela
				cashController.clearUserInput();
				cashController.getFrame().clearCustomModel();
				cashController.setState(oldState);
				return true;
			}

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
        cashController.clearUserInput();
        cashController.setState(oldState);
    }
}
