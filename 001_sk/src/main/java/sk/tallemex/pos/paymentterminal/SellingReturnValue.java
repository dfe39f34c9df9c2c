/*
 * Describes the outcome of a card sale, with terminal id, authorization code, card number and
 * type, whether the number was typed in by hand, and the expiry month and year. Three create
 * overloads build a ready value, each wider one calling a narrower one and then adding fields.
 * createErrorState builds a not-ready value with a message.
 */
package sk.tallemex.pos.paymentterminal;

public class SellingReturnValue extends ReturnValue{

	private String terminalId = "";
	private String authorizationCode = "";
	private String cardNumber = "";
	private String cardType = "";
	/**
	 * Defaults to true, and an error-state value keeps that default.
	 */
	private boolean manuallyCardNumberAdded = true;
	private int validToMonth = 0;
	private int validToYear = 0;
	
	public static SellingReturnValue createErrorState(String errorMessage){
		SellingReturnValue value = new SellingReturnValue();
		value.errorMessage = errorMessage;
		value.ready = false;
		
		return value;
	}
	
	/**
	 * cardType stays empty when this overload is used.
	 */
	public static SellingReturnValue create(String terminalId, String authorizationCode, String cardNumber,boolean manuallyCardNumberAdded, int validToMonth, int validToYear){
		SellingReturnValue value = new SellingReturnValue();
		value.errorMessage = "";
		value.ready = true;
		value.authorizationCode = authorizationCode;
		value.cardNumber = cardNumber;
		value.manuallyCardNumberAdded = manuallyCardNumberAdded;
		value.terminalId = terminalId;
		value.validToMonth = validToMonth;
		value.validToYear = validToYear;
	
		return value;
	}

	public static SellingReturnValue create(String terminalId, String authorizationCode, String cardNumber, String cardType, boolean manuallyCardNumberAdded, int validToMonth, int validToYear){
		// Delegates to the six-argument create, then fills in the card type.
		SellingReturnValue value = create(terminalId, authorizationCode, cardNumber, manuallyCardNumberAdded, validToMonth, validToYear);
		value.cardType = cardType;
		return value;
	}

	/**
	 * The expiry as the terminal sends it, YYMM (e.g. "2512" is December 2025); one that cannot
	 * be read leaves month and year 0.
	 */
	public static SellingReturnValue create(String terminalId, String authorizationCode, String cardNumber, String cardType, boolean manuallyCardNumberAdded, String cardExpiration){
		int validToMonth = 0;
		int validToYear = 0;
		try {
			// For "2512", characters 0–1 give year 25 and characters 2–3 give month 12; the year
			// stays two digits.
			validToYear = Integer.parseInt(cardExpiration.substring(0, 2));
			validToMonth = Integer.parseInt(cardExpiration.substring(2, 4));
		} catch (Exception e) {
			// A null, short or non-numeric string lands here; if only the month failed, the year
			// was already parsed, so both are reset.
			validToMonth = 0;
			validToYear = 0;
		}
		return create(terminalId, authorizationCode, cardNumber, cardType, manuallyCardNumberAdded, validToMonth, validToYear);
	}

	public String getCardType() {
		return cardType;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public boolean isManuallyCardNumberAdded() {
		return manuallyCardNumberAdded;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public int getValidToMonth() {
		return validToMonth;
	}

	public int getValidToYear() {
		return validToYear;
	}
	
	
}
