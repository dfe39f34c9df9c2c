package sk.tallemex.pos.paymentterminal;

public class SellingReturnValue extends ReturnValue{

	private String terminalId = "";
	private String authorizationCode = "";
	private String cardNumber = "";
	private boolean manuallyCardNumberAdded = true;
	private int validToMonth = 0;
	private int validToYear = 0;
	
	public static SellingReturnValue createErrorState(String errorMessage){
		SellingReturnValue value = new SellingReturnValue();
		value.errorMessage = errorMessage;
		value.ready = false;
		
		return value;
	}
	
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
