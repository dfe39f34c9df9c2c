/*
 * Shared constants for the low-level protocol with the fiscal memory device: command function
 * codes, system variable addresses, mode and format selectors, framing control characters and
 * result codes. Positive result codes are the ones the device reports, while host-side failures
 * for serial, port and file problems use values from -10000 downward, so the two ranges never
 * overlap. No state or behaviour lives here. Every member is a compile-time constant that callers
 * inline, so changing a value requires recompiling the classes that use it.
 */
package sk.solnevik.fm.pegas06;

public class LowLevelFMConstant{
	
	/* system */
	public static final short NUMBER_OF_COMMUNICATION_TO_ERROR = 3;
	
	/* function codes */
	public static final int FUNCTION_CODE_PARAGON_BEGIN = 0x20;
	public static final int FUNCTION_CODE_PARAGON_END = 0x22;
	public static final int FUNCTION_CODE_ITEM_SALE = 0x24;
	public static final int FUNCTION_CODE_ITEM_VOID = 0x25;
	public static final int FUNCTION_CODE_ITEM_DISCOUNT = 0x26;
	public static final int FUNCTION_CODE_SUBTOTAL = 0x27;
	public static final int FUNCTION_CODE_ITEM_RETURN = 0x28;
	public static final int FUNCTION_CODE_DAY_BEGIN = 0x29;
	public static final int FUNCTION_CODE_REPEAT_PARAGON = 0x2a;
	public static final int FUNCTION_CODE_DESTROY_PARAGON = 0x2b;
	public static final int FUNCTION_CODE_SUBTOTAL_DISCOUNT = 0x2c;
	public static final int FUNCTION_CODE_PAYMENT = 0x30;
	public static final int FUNCTION_CODE_PRINT_ANNOUNCEMENT = 0x31;
	public static final int FUNCTION_CODE_PRINT_ANNOUNCEMENT_NF = 0x32;
	public static final int FUNCTION_CODE_PRINT_REPORT = 0x50;
	public static final int FUNCTION_CODE_PRINT_JOURNAL = 0x51;
	public static final int FUNCTION_CODE_PRINT_YEARLY_CLOSURE = 0x52;
	public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_D = 0x57;
	public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_N = 0x58;
	public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_SN = 0x59;
	public static final int FUNCTION_CODE_GET_VARIABLE = 0x92;
	public static final int FUNCTION_CODE_GET_LAST_PARAGON = 0x93;
	/**
	 * Each GET_STRUCT_JOURNAL code is its PRINT_STRUCT_JOURNAL counterpart plus 0x40, for example
	 * 0x57 + 0x40 = 0x97.
	 */
	public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_D = 0x97;
	public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_N = 0x98;
	public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_SN = 0x99;
	public static final int FUNCTION_CODE_GET_JOURNAL = 0x9f;
	public static final int FUNCTION_FISCALISATION = 0xb0;
	public static final int FUNCTION_SET_EURO_EXCHANGE_RATE = 0xb2;
	public static final int FUNCTION_SET_DIC = 0xb9;
	public static final int FUNCTION_SET_ICO = 0xba;
	public static final int FUNCTION_SET_PAYMENT_TYPE = 0xbb;
	public static final int FUNCTION_SET_HEADER = 0xbc;
	public static final int FUNCTION_SET_PARAMETER = 0xbd;
	public static final int FUNCTION_SET_VAT = 0xbe;
	public static final int FUNCTION_SET_DATETIME = 0xbf;
	public static final int FUNCTION_SET_ADDITIONAL_HEADER = 0xc1;
	public static final int FUNCTION_SET_ADDITIONAL_FOOTER = 0xc2;
	public static final int FUNCTION_CODE_PRELINE = 0xc3;
	public static final int FUNCTION_CODE_POSTLINE = 0xc4;
	public static final int FUNCTION_CODE_PRINT_DISPLAY = 0xc5;
	public static final int FUNCTION_CODE_CLEAR_DISPLAY = 0xc6;
	public static final int FUNCTION_CODE_ESC_SEQUENCE = 0xc7;
	public static final int FUNCTION_LOAD_GHMMC = 0xd0;
	public static final int FUNCTION_LOAD_GHNV = 0xd1;
	public static final int FUNCTION_LOAD_GHMMC1 = 0xd2;
	
	/* system variables addresses */
	public static final String VARIABLE_GRAND_TOTAL = "011";
	/**
	 * The tax addresses share a pattern: the middle digit picks the register (2 local, 3 Z1, 4 Z2)
	 * and the last digit picks the tax letter A to E, so tax C in Z2 is "143".
	 */
	public static final String VARIABLE_TAX_A_LOCAL = "121";
	public static final String VARIABLE_TAX_B_LOCAL = "122";
	public static final String VARIABLE_TAX_C_LOCAL = "123";
	public static final String VARIABLE_TAX_D_LOCAL = "124";
	public static final String VARIABLE_TAX_E_LOCAL = "125";
	public static final String VARIABLE_TAX_A_Z1 = "131";
	public static final String VARIABLE_TAX_B_Z1 = "132";
	public static final String VARIABLE_TAX_C_Z1 = "133";
	public static final String VARIABLE_TAX_D_Z1 = "134";
	public static final String VARIABLE_TAX_E_Z1 = "135";
	public static final String VARIABLE_TAX_A_Z2 = "141";
	public static final String VARIABLE_TAX_B_Z2 = "142";
	public static final String VARIABLE_TAX_C_Z2 = "143";
	public static final String VARIABLE_TAX_D_Z2 = "144";
	public static final String VARIABLE_TAX_E_Z2 = "145";
	public static final String VARIABLE_EURO_EXCHANGE_RATE = "151";
	/**
	 * The discount and negative operation addresses follow the same pattern, with a last digit of
	 * 1, 2 or 3 selecting local, Z1 or Z2.
	 */
	public static final String VARIABLE_RELATIVE_DISCOUNT_LOCAL = "191";
	public static final String VARIABLE_RELATIVE_DISCOUNT_Z1 = "192";
	public static final String VARIABLE_RELATIVE_DISCOUNT_Z2 = "193";
	public static final String VARIABLE_ABSOLUTE_DISCOUNT_LOCAL = "1A1";
	public static final String VARIABLE_ABSOLUTE_DISCOUNT_Z1 = "1A2";
	public static final String VARIABLE_ABSOLUTE_DISCOUNT_Z2 = "1A3";
	public static final String VARIABLE_NEGATIVE_OPERATION_LOCAL = "1B1";
	public static final String VARIABLE_NEGATIVE_OPERATIIN_Z1 = "1B2";
	public static final String VARIABLE_NEGATIVE_OPERATION_Z2 = "1B3";
	public static final String VARIABLE_SUB_TOTAL = "211";
	public static final String VARIABLE_FINANCIAL_REPORT_NUMBER = "E11";
	public static final String VARIABLE_PARAGON_NUMBER = "E21";
	public static final String VARIABLE_FM_INFO = "E31";
	public static final String VARIABLE_DATE = "E51";
	public static final String VARIABLE_STATUS = "F11";
	
	/* modes */
	public static final int TRAINING_MODE = 0;
	public static final int FISCAL_SALE = 1; 
	
	/* data format */
	public static final int WITH_VAT = 0;
	public static final int WITHOUT_VAT = 1;
	public static final int INTERNAL_DOCUMENT = 2;
	public static final int INTERNAL_DOCUMENT_SHORT = 3;
	
	/* announcement print mode */
	public static final int BY_ROW = 0;
	public static final int BY_BLOCK = 1;
	
	/* paragon type */
	public static final int POSITIVE_PARAGON = 0;
	public static final int NEGATIVE_PARAGON = 1;
	
	/* subtotal mode */
	public static final int SUBTOTAL_WITH_VAT = 0;
	public static final int SUBTOTAL_WITHOUT_VAT = 2;
	
	/* discount type */
	public static final int DISCOUNT_TYPE_ABSOLUTE_DISCOUNT = 0;
	public static final int DISCOUNT_TYPE_ABSOLUTE_ADDITION = 1;
	public static final int DISCOUNT_TYPE_RELATIVE_DISCOUNT = 2;
	public static final int DISCOUNT_TYPE_RELATIVE_ADDITION = 3;
	
	/* Fiscal Memory variables */
	public static final int END_OF_WORD = 0;
	public static final int END_OF_TEXT = 3;
	public static final int END_OF_TRANSMISSION = 4;
	public static final int ACKNOWLEDGE_CHARACTER = 6;
	public static final int NEGATIVE_ACKNOWLEDGE_CHARACTER = 21;
	public static final int END_OF_TRANSMISSION_BLOCK = 23;
	public static final int CONTROL_PREFIX = 28;
	public static final int START_OF_TRANSMISSION_BLOCK = 58;
	/**
	 * A negative sentinel that cannot equal any of the byte-sized character codes above.
	 */
	public static final int SERIAL_PORT_ERROR = -10000;
	
	/* lower level FM errors */
	public static final int FM_OK = 0x00;
	public static final int FM_ERROR_04 = 0x04;
	public static final int FM_ERROR_20 = 0x20;
	public static final int FM_ERROR_21 = 0x21;
	public static final int FM_ERROR_22 = 0x22;
	public static final int FM_ERROR_23 = 0x23;
	public static final int FM_ERROR_24 = 0x24;
	public static final int FM_ERROR_25 = 0x25;
	public static final int FM_ERROR_26 = 0x26;
	public static final int FM_ERROR_27 = 0x27;
	public static final int FM_ERROR_28 = 0x28;
	public static final int FM_ERROR_29 = 0x29;
	public static final int FM_ERROR_2a = 0x2a;
	public static final int FM_ERROR_30 = 0x30;
	public static final int FM_ERROR_31 = 0x31;
	public static final int FM_ERROR_32 = 0x32;
	public static final int FM_ERROR_33 = 0x33;
	public static final int FM_ERROR_34 = 0x34;
	public static final int FM_ERROR_40 = 0x40;
	
	/* lower level errors */
	public static final int FM_UNSPECIFIED_ERROR = -10001;
	public static final int FM_ASYNC_ERROR = -10002;
	public static final int FM_IO_ERROR = -10003;
	public static final int FM_SYSTEM_INTERRUPTED_ERROR = -10004;
	public static final int FM_COM_PORT_IN_USE_ERROR = -10100;
	public static final int FM_COM_PORT_NOT_EXIST_ERROR = -10101;
	public static final int FM_UNSUPPORTED_COMM_OPERATION = -10102;
	public static final int FM_COM_PORT_NOT_READY = -10103;
	public static final int FM_BAD_LOGO_FORMAT = -10104;
	public static final int FM_NOT_CONNECTED = -10105;
	
	/* file access errors */
	public static final int FILE_NOT_FOUND = -10200;
	public static final int FILE_IO_ERROR = -10201;
}
