/*
 * Defines an event that carries one keyboard action as an int code, together with two untyped
 * parameters and the object that raised it, and holds the table of int codes those actions are
 * drawn from. A producer builds one instance per action through the constructor. Readers get the
 * values back through getSource() and the three getters. The fields are private and only the
 * constructor assigns them, so an instance does not change after it is built. The codes fall into
 * separate numeric ranges: function keys from 10000, keypad and alphanumeric entry from 11000,
 * navigation from 12000, block bases from 20000 to 80000, further functions from 100001, and -1
 * for no key; nothing here checks that a given action is one of them.
 */
package sk.tallemex.pos.keyboard;

import java.util.EventObject;

/**
 * java.util.EventObject marks its source transient, so if an instance is serialized the source is
 * dropped while action, param1 and param2 are written, and that only succeeds when the parameter
 * objects are themselves serializable.
 */
public class KeyboardEvent extends EventObject
{
   /**
    * The hex literal 0xFFFFFFFF has every bit set and is the int -1, so it sits below every other
    * code in this class, all of which are positive; comparing against it is comparing against -1.
    */
   public final static int ACTION_NO_KEY     = 0xFFFFFFFF;

   /**
    * These limits share their names with the block bases declared further down. Each is at most
    * 200, far smaller than the 10000 gap between neighbouring bases, so an index within a limit
    * added to its base stays inside that block; for example 30000 + 200 = 30200, still below the
    * next base at 40000.
    */
   public final static int MAX_HARD_PLU            = 200;
   public final static int MAX_PACKAGE_LEVEL       = 100;
   public final static int MAX_DISCOUNT_LEVEL      = 100;
   public final static int MAX_MACRO_KEY           = 100;
   public final static int MAX_MEDIA_KEY           = 100;
   public final static int MAX_PRESET_TENDER       = 100;
   public final static int MAX_COMMODITY_MENU_KEY  = 200;


   // key codes from keyboard
   public final static int ACTION_NUM_0     = 11000;
   public final static int ACTION_NUM_1     = 11001;
   public final static int ACTION_NUM_2     = 11002;
   public final static int ACTION_NUM_3     = 11003;
   public final static int ACTION_NUM_4     = 11004;
   public final static int ACTION_NUM_5     = 11005;
   public final static int ACTION_NUM_6     = 11006;
   public final static int ACTION_NUM_7     = 11007;
   public final static int ACTION_NUM_8     = 11008;
   public final static int ACTION_NUM_9     = 11009;
   public final static int ACTION_NUM_10    = 11010;
   /**
    * Continues the keypad run straight after ACTION_NUM_10. Up to there ACTION_NUM_n equals 11000
    * + n for n from 0 to 10, so 7 maps to 11007, and the decimal point and divider take the next
    * two values.
    */
   public final static int ACTION_DECIMAL_POINT = 11011;
   public final static int ACTION_DIVIDER = 11012;
   /**
    * Backspace is set apart at 11100, leaving 11013 to 11099 unassigned between the keypad codes
    * and the alphabetic block.
    */
   public final static int ACTION_BACKSPACE = 11100;


   /**
    * Sits one below the first letter code, so ACTION_ALPHA_CODE_CAPITAL_A is this value plus 1.
    */
   public final static int ACTION_ALPHA_CODE = 11200;

   /**
    * Letters alternate capital and small. For the letter at zero-based position n in A to Z, the
    * capital is 11201 + 2n and the small form is 11202 + 2n. For example C is n = 2, giving 11205
    * for capital C and 11206 for small c, and Z ends the run at 11251 and 11252.
    */
   public final static int ACTION_ALPHA_CODE_CAPITAL_A = 11201;
   public final static int ACTION_ALPHA_CODE_SMALL_A = 11202;
   public final static int ACTION_ALPHA_CODE_CAPITAL_B = 11203;
   public final static int ACTION_ALPHA_CODE_SMALL_B = 11204;
   public final static int ACTION_ALPHA_CODE_CAPITAL_C = 11205;
   public final static int ACTION_ALPHA_CODE_SMALL_C = 11206;
   public final static int ACTION_ALPHA_CODE_CAPITAL_D = 11207;
   public final static int ACTION_ALPHA_CODE_SMALL_D = 11208;
   public final static int ACTION_ALPHA_CODE_CAPITAL_E = 11209;
   public final static int ACTION_ALPHA_CODE_SMALL_E = 11210;
   public final static int ACTION_ALPHA_CODE_CAPITAL_F = 11211;
   public final static int ACTION_ALPHA_CODE_SMALL_F = 11212;
   public final static int ACTION_ALPHA_CODE_CAPITAL_G = 11213;
   public final static int ACTION_ALPHA_CODE_SMALL_G = 11214;
   public final static int ACTION_ALPHA_CODE_CAPITAL_H = 11215;
   public final static int ACTION_ALPHA_CODE_SMALL_H = 11216;
   public final static int ACTION_ALPHA_CODE_CAPITAL_I = 11217;
   public final static int ACTION_ALPHA_CODE_SMALL_I = 11218;
   public final static int ACTION_ALPHA_CODE_CAPITAL_J = 11219;
   public final static int ACTION_ALPHA_CODE_SMALL_J = 11220;
   public final static int ACTION_ALPHA_CODE_CAPITAL_K = 11221;
   public final static int ACTION_ALPHA_CODE_SMALL_K = 11222;
   public final static int ACTION_ALPHA_CODE_CAPITAL_L = 11223;
   public final static int ACTION_ALPHA_CODE_SMALL_L = 11224;
   public final static int ACTION_ALPHA_CODE_CAPITAL_M = 11225;
   public final static int ACTION_ALPHA_CODE_SMALL_M = 11226;
   public final static int ACTION_ALPHA_CODE_CAPITAL_N = 11227;
   public final static int ACTION_ALPHA_CODE_SMALL_N = 11228;
   public final static int ACTION_ALPHA_CODE_CAPITAL_O = 11229;
   public final static int ACTION_ALPHA_CODE_SMALL_O = 11230;
   public final static int ACTION_ALPHA_CODE_CAPITAL_P = 11231;
   public final static int ACTION_ALPHA_CODE_SMALL_P = 11232;
   public final static int ACTION_ALPHA_CODE_CAPITAL_Q = 11233;
   public final static int ACTION_ALPHA_CODE_SMALL_Q = 11234;
   public final static int ACTION_ALPHA_CODE_CAPITAL_R = 11235;
   public final static int ACTION_ALPHA_CODE_SMALL_R = 11236;
   public final static int ACTION_ALPHA_CODE_CAPITAL_S = 11237;
   public final static int ACTION_ALPHA_CODE_SMALL_S = 11238;
   public final static int ACTION_ALPHA_CODE_CAPITAL_T = 11239;
   public final static int ACTION_ALPHA_CODE_SMALL_T = 11240;
   public final static int ACTION_ALPHA_CODE_CAPITAL_U = 11241;
   public final static int ACTION_ALPHA_CODE_SMALL_U = 11242;
   public final static int ACTION_ALPHA_CODE_CAPITAL_V = 11243;
   public final static int ACTION_ALPHA_CODE_SMALL_V = 11244;
   public final static int ACTION_ALPHA_CODE_CAPITAL_W = 11245;
   public final static int ACTION_ALPHA_CODE_SMALL_W = 11246;
   public final static int ACTION_ALPHA_CODE_CAPITAL_X = 11247;
   public final static int ACTION_ALPHA_CODE_SMALL_X = 11248;
   public final static int ACTION_ALPHA_CODE_CAPITAL_Y = 11249;
   public final static int ACTION_ALPHA_CODE_SMALL_Y = 11250;
   public final static int ACTION_ALPHA_CODE_CAPITAL_Z = 11251;
   public final static int ACTION_ALPHA_CODE_SMALL_Z = 11252;
   /**
    * Punctuation follows straight on from small z. It runs one code per character from 11253 up to
    * the right brace at 11268, and each trailing comment names the character.
    */
   public final static int ACTION_ALPHA_CODE_SEMICOLON = 11253;	// ;
   public final static int ACTION_ALPHA_CODE_COLON	= 11254;		// :
   public final static int ACTION_ALPHA_CODE_QUOTE 	= 11255;			// '
   public final static int ACTION_ALPHA_CODE_DOUBLEQUOTE  = 11256; //	"
   public final static int ACTION_ALPHA_CODE_BACKSLASH   = 11257; //	\
   public final static int ACTION_ALPHA_CODE_PIPE   = 11258; //	|
   public final static int ACTION_ALPHA_CODE_COMA   = 11259; //	,
   public final static int ACTION_ALPHA_CODE_LESS   = 11260; //	<
   public final static int ACTION_ALPHA_CODE_PERIOD = 11261; //	.
   public final static int ACTION_ALPHA_CODE_GRATER = 11262; //	>
   public final static int ACTION_ALPHA_CODE_SLASH  = 11263; //	/
   public final static int ACTION_ALPHA_CODE_QUTATION  = 11264; //	?
   public final static int ACTION_ALPHA_CODE_OPENBRACKET   = 11265; // [
   public final static int ACTION_ALPHA_CODE_BRACELEFT   = 	11266; // {
   public final static int ACTION_ALPHA_CODE_CLOSEBRACKET = 	11267; 	// ]
   public final static int ACTION_ALPHA_CODE_BRACERIGHT  = 	11268;  // }

   /**
    * Tab, caps, shift and space take the odd values 11269, 11271, 11273 and 11275, so the even
    * codes 11270, 11272, 11274 and 11276 between them are not assigned by any constant here.
    */
   public final static int ACTION_TAB            = 11269;
   public final static int ACTION_CAPS           = 11271;
   public final static int ACTION_SHIFT          = 11273;
   public final static int ACTION_ALPHA_CODE_SPACE  = 11275;	// ' '

   /// Numbers code upper row
   public final static int ACTION_NUMBER_CODE_0       = 11277;
   /**
    * Upper-row digits pair each number with a symbol on the next code: digit d is 11277 + 2d and
    * its symbol is 11278 + 2d. For example d = 3 gives 11283 for the digit and 11284 for the
    * number sign. The four symbols after digit 9 (underscore, minus, plus, equals) take 11297 to
    * 11300 with no digit partner.
    */
   public final static int ACTION_ALPHA_CODE_RIGHT_PARENTHESIS = 11278; // )
   public final static int ACTION_NUMBER_CODE_1       = 11279;
   public final static int ACTION_ALPHA_CODE_EXCLAMATION = 11280; // !
   public final static int ACTION_NUMBER_CODE_2       = 11281;
   public final static int ACTION_ALPHA_CODE_AT = 11282; // @
   public final static int ACTION_NUMBER_CODE_3       = 11283;
   public final static int ACTION_ALPHA_CODE_NUMBER_SIGN = 11284; // #
   public final static int ACTION_NUMBER_CODE_4       = 11285;
   public final static int ACTION_ALPHA_CODE_DOLLAR = 11286; // $
   public final static int ACTION_NUMBER_CODE_5       = 11287;
   public final static int ACTION_ALPHA_CODE_PERCENT = 11288; // %
   public final static int ACTION_NUMBER_CODE_6       = 11289;
   public final static int ACTION_ALPHA_CODE_CIRCUMFLEX   = 11290; // ^
   public final static int ACTION_NUMBER_CODE_7       = 11291;
   public final static int ACTION_ALPHA_CODE_AMPERSAND  = 11292; // &
   public final static int ACTION_NUMBER_CODE_8       = 11293;
   public final static int ACTION_ALPHA_CODE_MULTIPLY  = 11294; // *
   public final static int ACTION_NUMBER_CODE_9       = 11295;
   public final static int ACTION_ALPHA_CODE_LEFT_PARENTHESIS  = 11296; // (
   public final static int ACTION_ALPHA_CODE_UNDERSCORE  = 11297; // _
   public final static int ACTION_ALPHA_CODE_MINUS  = 11298; // -
   public final static int ACTION_ALPHA_CODE_PLUS  = 11299; // +
   public final static int ACTION_ALPHA_CODE_EQUALS = 11300; // =

   /// Arrows
   public final static int ACTION_KEY_UP    = 12000;	//	arrows
   public final static int ACTION_KEY_DOWN  = 12001;	//	arrows
   public final static int ACTION_KEY_LEFT  = 12002;	//	arrows
   public final static int ACTION_KEY_RIGHT = 12003;	//	arrows
   /**
    * The navigation block starts at 12000, above the highest alphanumeric code 11300. A range test
    * of 12000 to 12005 therefore covers exactly the four arrows and the two paging keys.
    */
   public final static int ACTION_PAGE_UP   = 12004;
   public final static int ACTION_PAGE_DOWN = 12005;


   /**
    * Function keys use the range 10000 to 10099 with one code per function and no gaps, which
    * keeps them below the keypad block starting at 11000.
    */
   public final static int ACTION_EXIT           = 10000;
   public final static int ACTION_PLU            = 10001;
   public final static int ACTION_EAN            = 10002;
   public final static int ACTION_MULTIPLY_AMOUNT= 10003;
   public final static int ACTION_REPEAT         = 10004;
   public final static int ACTION_RETURN_CONTAINER= 10005;
   public final static int ACTION_CLEAR_CURRENT_ITEM = 10006;
   public final static int ACTION_SELLING_PRICE     = 10007;
   public final static int ACTION_SUBTOTAL      = 10008;
   public final static int ACTION_COMMODITY_ABSOLUTE_DISCOUNT = 10009;
   public final static int ACTION_SUBTOTAL_ABSOLUTE_DISCOUNT = 10010;
   public final static int ACTION_SAVE_MACRO_KEY	= 10011;
   public final static int ACTION_MESSAGE        = 10012;
   public final static int ACTION_CASH_TTL       = 10013;
   public final static int ACTION_NO_SALE        = 10014;
   public final static int ACTION_NO_SALE_1      = 10015;
   public final static int ACTION_RECEIVED_ON_ACCOUNT = 10016;
   public final static int ACTION_PAID_OUT       = 10017;
   public final static int ACTION_SHOW_PRICE     = 10018;
   public final static int ACTION_STORE_RESTORE  = 10019;
   public final static int ACTION_TVOID          = 10020;
   public final static int ACTION_REFUND         = 10021;
   public final static int ACTION_VOID		      = 10022;
   public final static int ACTION_CORRECTION     = 10023;
   public final static int ACTION_ID             = 10024;
   public final static int ACTION_DESK           = 10025;
   public final static int ACTION_STORE_DESK     = 10026;
   public final static int ACTION_SPLIT_PARAGON  = 10027;
   public final static int ACTION_MODE          = 10028;
   public final static int ACTION_SALE_OR_TRAINING_MODE  = 10029;
   public final static int ACTION_PROGRAMMER_MODE = 10030;
   public final static int ACTION_TRAINING_MODE	 = 10031;
   /**
    * Report codes mostly come in runs of four ordered Z1, Z2, X1, X2. A run either directly
    * follows its selection code, as here with 10032 then 10033 to 10036, or stands alone, as the
    * assortment, category and order runs do.
    */
   public final static int ACTION_SELECT_REPORT_TELLER_MODE = 10032;
   public final static int ACTION_REPORT_TELLER_Z1 = 10033;
   public final static int ACTION_REPORT_TELLER_Z2 = 10034;
   public final static int ACTION_REPORT_TELLER_X1 = 10035;
   public final static int ACTION_REPORT_TELLER_X2 = 10036;
   public final static int ACTION_SELECT_REPORT_PLU_MODE = 10037;
   public final static int ACTION_REPORT_PLU_Z1 = 10038;
   public final static int ACTION_REPORT_PLU_Z2 = 10039;
   public final static int ACTION_REPORT_PLU_X1 = 10040;
   public final static int ACTION_REPORT_PLU_X2 = 10041;
   public final static int ACTION_REPORT_PLU_WITH_SELECTION = 10042;
   public final static int ACTION_REPORT_HOURS_STAT = 10043;
   public final static int ACTION_REPORT_ASSORTMENT_Z1 = 10044;
   public final static int ACTION_REPORT_ASSORTMENT_Z2 = 10045;
   public final static int ACTION_REPORT_ASSORTMENT_X1 = 10046;
   public final static int ACTION_REPORT_ASSORTMENT_X2 = 10047;
   public final static int ACTION_REPORT_CATEGORY_Z1 = 10048;
   public final static int ACTION_REPORT_CATEGORY_Z2 = 10049;
   public final static int ACTION_REPORT_CATEGORY_X1 = 10050;
   public final static int ACTION_REPORT_CATEGORY_X2 = 10051;
   public final static int ACTION_SELECT_REPORT_FINANCIAL_MODE     = 10052;
   public final static int ACTION_REPORT_FINANCIAL_Z1 = 10053;
   public final static int ACTION_REPORT_FINANCIAL_Z2 = 10054;
   public final static int ACTION_REPORT_FINANCIAL_X1 = 10055;
   public final static int ACTION_REPORT_FINANCIAL_X2 = 10056;
   public final static int ACTION_SELECT_REPORT_SHUFFLE_MODE = 10057;
   public final static int ACTION_REPORT_SHUFFLE_Z1 = 10058;
   public final static int ACTION_REPORT_SHUFFLE_Z2 = 10059;
   public final static int ACTION_REPORT_SHUFFLE_X1 = 10060;
   public final static int ACTION_REPORT_SHUFFLE_X2 = 10061;
   public final static int ACTION_REPORT_ORDER_Z1 = 10062;
   public final static int ACTION_REPORT_ORDER_Z2 = 10063;
   public final static int ACTION_REPORT_ORDER_X1 = 10064;
   public final static int ACTION_REPORT_ORDER_X2 = 10065;
   public final static int ACTION_REPORT_OPEN_PARAGON     = 10066;
   public final static int ACTION_REPORT     = 10067;
   public final static int ACTION_REPEATED_PRINT       = 10068;
   public final static int ACTION_PRINT_PRE_PARAGON    = 10069;
   public final static int ACTION_COMMODITY_ORDER      = 10070;
   public final static int ACTION_ENTER                = 10071;
   public final static int ACTION_ESCAPE               = 10072;
   public final static int ACTION_ELECTRONICAL_SCALE_0 = 10073;
   public final static int ACTION_SEARCH_COMMODITY     = 10074;
   public final static int ACTION_REPORT_PRICE_LIST_OF_CHANGED_ITEM = 10075;
   public final static int ACTION_PARAGON_PERSONIFICATION = 10076;
   public final static int ACTION_EXTERNAL_DATABANK = 10077;
   public final static int ACTION_HIDE_KEYBOARD     = 10078;
   public final static int ACTION_DOUBLE_ZERO = 10079;
   public final static int ACTION_SHOW_ASSORTMENT = 10080;
   public final static int ACTION_CUSTOMER_DISCOUNT = 10081;
   public final static int ACTION_PRINT_SHIPMENT_ORDER = 10082;
   public final static int ACTION_REPORT_FINANCIAL_YEARLY = 10083;
   public final static int ACTION_REPORT_FINANCIAL_COPY_1 = 10084;
   public final static int ACTION_REPORT_FINANCIAL_COPY_2 = 10085;
   public final static int ACTION_REPORT_CATEGORY_WITH_SELECTION = 10086;
   public final static int ACTION_REPORT_ASSORTMENT_WITH_SELECTION = 10087;
   public final static int ACTION_CONCATENATION_PARAGON  = 10088;
   public final static int ACTION_COIN_LIST        = 10089;
   public final static int ACTION_CONFIRM_NOTE     = 10090;
   public final static int ACTION_REPORT_FMN       = 10091;
   public final static int ACTION_REPORT_FMD       = 10092;
   public final static int ACTION_JOURNAL          = 10093;
   public final static int ACTION_DATA_EXCHANGE = 10094;
   public final static int ACTION_OPEN_DAY = 10095;
   public final static int ACTION_REPORT_PLU_BY_TELLER = 10096;
   public final static int ACTION_PRINT_ALTERNATE_PARAGON = 10097;
   public final static int ACTION_PRINT_PARAGON_FROM_ALTERNATE_PARAGON = 10098;
   public final static int ACTION_PRINT_PARAGON_FOR_DAY_FROM_ALTERNATE_PARAGON = 10099;

   /**
    * A second block of function codes starts at 100001 rather than 10100, which
    * ACTION_PRICE_LEVEL_0 already holds. It runs without gaps up to 100018 and lies above 80000 +
    * 200, the top of the highest block base with its limit.
    */
   public final static int ACTION_LOAD_DATA_FROM_PARAGON = 100001;
   public final static int ACTION_LOAD_DATA_FROM_PARAGON_AS_RETURNMENT = 100002;
   public final static int ACTION_EXECUTE_COMMAND_1 = 100003;
   public final static int ACTION_EXECUTE_COMMAND_2 = 100004;
   public final static int ACTION_EXECUTE_COMMAND_3 = 100005;
   public final static int ACTION_EXECUTE_COMMAND_4 = 100006;
   public final static int ACTION_EXECUTE_COMMAND_5 = 100007;
   public final static int ACTION_ELECTRONICAL_SCALE_1 = 100008;
   public final static int ACTION_REFUND_ASSET = 100009;
   public final static int ACTION_PRINTER_LINE_FEED = 100010;
   public final static int ACTION_RESTART_OS = 100011;
   public final static int ACTION_CUSTOMER_DISCOUNT_LOYALTY_BONUS = 100012;
   public final static int ACTION_REPORT_LOYALTY_BONUS  = 100013;
   public final static int ACTION_HAPPY_HOUR_DISCOUNT  = 100014;
   public final static int xACTION_CART_SELL            = 100015;
   public final static int ACTION_COMBINE_CART_SELL  = 100016;
   public final static int ACTION_REPORT_PLU_WITH_SELECTION_TO_FILE  = 100017;
   public final static int ACTION_REPORT_PLU_BY_CUSTOMER1  = 100018;


   /**
    * Price levels use 10100 + level for levels 0 to 5, so level 3 is 10103. The ELJ codes follow
    * at 10110 and 10111, leaving 10106 to 10109 unassigned.
    */
   public final static int ACTION_PRICE_LEVEL_0 = 10100;
   public final static int ACTION_PRICE_LEVEL_1 = 10101;
   public final static int ACTION_PRICE_LEVEL_2 = 10102;
   public final static int ACTION_PRICE_LEVEL_3 = 10103;
   public final static int ACTION_PRICE_LEVEL_4 = 10104;
   public final static int ACTION_PRICE_LEVEL_5 = 10105;


   public final static int ACTION_INIT_ELJ       = 10110;
   public final static int ACTION_CLOSE_ELJ      = 10111;

   ///// Keyboard layers
   public final static int ACTION_KEYBOARD_LAYER_0 = 10200;
   /**
    * Keyboard layers use 10200 + n for n from 0 to 9, so layer 4 is 10204.
    */
   public final static int ACTION_KEYBOARD_LAYER_1 = 10201;
   public final static int ACTION_KEYBOARD_LAYER_2 = 10202;
   public final static int ACTION_KEYBOARD_LAYER_3 = 10203;
   public final static int ACTION_KEYBOARD_LAYER_4 = 10204;
   public final static int ACTION_KEYBOARD_LAYER_5 = 10205;
   public final static int ACTION_KEYBOARD_LAYER_6 = 10206;
   public final static int ACTION_KEYBOARD_LAYER_7 = 10207;
   public final static int ACTION_KEYBOARD_LAYER_8 = 10208;
   public final static int ACTION_KEYBOARD_LAYER_9 = 10209;

   /**
    * Seven block bases, 10000 apart from 20000 to 80000. No single-key code in this class falls
    * between 20000 and 99999, so no named code can be mistaken for a value inside one of these
    * blocks. Integer division by 10000 recovers which base a value in that span is above; for
    * example 30150 / 10000 = 3, the hard PLU base.
    */
   public final static int ACTION_PACKAGE_LEVEL	   = 20000;
   public final static int ACTION_HARD_PLU		   = 30000;
   public final static int ACTION_DISCOUNT_LEVEL	  = 40000;
   public final static int ACTION_MACRO_KEY		   = 50000;
   public final static int ACTION_MEDIA_KEY		   = 60000;
   public final static int ACTION_PRESET_TENDER	   = 70000;
   public final static int ACTION_COMMODITY_MENU	 = 80000;


   /**
    * Holds the int exactly as passed to the constructor. It is not checked against the constants
    * above, so any int, including ACTION_NO_KEY, can be carried.
    */
   private int action;
   /**
    * Untyped extra values stored exactly as given with no null check. Either may be null, and a
    * reader must cast them to whatever type the creator of the event supplied.
    */
   private Object param1;
   private Object param2;


   /**
    * Calls the EventObject constructor first, so a null source makes it throw
    * IllegalArgumentException before action or the parameters are stored. The remaining three
    * arguments are assigned unchanged.
    */
   public KeyboardEvent(Object source, int action, Object param1, Object param2)
   {
      super(source);
      this.action = action;
      this.param1 = param1;
      this.param2 = param2;
   }


   /**
    * Each accessor returns the stored field itself. The parameters therefore come back as the same
    * object references the constructor received, and any change made through them is seen by every
    * holder of the event.
    */
   public int getAction(){ return this.action; }
   public Object getParam1(){ return this.param1; }
   public Object getParam2(){ return this.param2; }

}
