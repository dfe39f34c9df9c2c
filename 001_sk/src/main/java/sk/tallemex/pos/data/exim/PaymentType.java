/*
 * Holds only constants: sixteen comma-separated column names for the payment type table, its
 * schema-qualified name, and ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class PaymentType {

	final static public String COLUMN = "ID,NAME,CURRENCY_ID,ACTIVE,CAN_RETURN_CASH,DELETED,OVERPAY,SMALLEST_COIN,NUMBER_OF_PARAGON_COPY,FM_ID,MEDIA_KEY_INDEX,USE_PAYMENT_TERMINAL,OPEN_DRAWER_NUMBER,TICKET_RESTAURANT,MINIMAL_PAYMENT,USE_USER_CREDIT";
	final static public String TABLE = "USER_CODES.PAYMENT_TYPE";
	final static public boolean ADD_POS_ID = true;
}
