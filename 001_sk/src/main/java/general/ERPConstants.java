/*
 * Holds the program's shared constants: keys for configuration properties, numeric codes for
 * dialogs, actions, reports and commands, names of report templates and image files, and
 * identifiers for database types. There are no methods and no changing state; other code only
 * reads these fields. Every int and String field here is set from a literal or from other
 * constants, so Java treats it as a compile-time constant and copies its value into each class
 * that reads it. Because of that, changing a value only reaches classes that are recompiled. The
 * one non-constant field is a Color, which stays a shared object reference.
 */
package general;

import java.awt.Color;

/**
 * Every member is a public static final field read through the class name, and the class declares
 * no methods.
 */
public class ERPConstants {

    /**
     * A plain count of days with no unit conversion here, so any code that compares elapsed time
     * against it has to measure days itself.
     */
    public static final int DAYS_RUNNING_WITHOUT_KEY = 30;

    /**
     * Key strings for a property lookup: each value is the literal key text, and renaming a value
     * breaks any stored configuration that still uses the old key.
     */
    public static final String PROPERTY_REMOTE_DB_TYPE = "remote_db_type";
    public static final String PROPERTY_LOCAL_DB_HOST = "local_host";
    public static final String PROPERTY_LOCAL_DB_PORT = "local_port";
    public static final String PROPERTY_LOCAL_DB_USER = "local_user";
    public static final String PROPERTY_LOCAL_DB_PASSWORD = "local_password";
    public static final String PROPERTY_LOCAL_DB_NAME = "local_database";
    public static final String PROPERTY_COMPANY = "company_ico";
    public static final String PROPERTY_POS_NUMBER = "pos_number";
    public static final String PROPERTY_POS_AMOUNT_PRECISION = "pos_amount_precision";
    public static final String PROPERTY_LOCALIZATION = "localization";
    public static final String PROPERTY_PAYMENT_COUNT = "payment_count";
    public static final String PROPERTY_FM_TYPE = "fm_type";
    public static final String PROPERTY_POS_TYPE = "pos_type";


    /**
     * Dialog codes form a chain in which each value is the previous one plus one, running from 1
     * here to 17 at LOGOUT. Inserting an entry mid-chain shifts every later value up by one.
     */
    public static final int LOGIN_DIALOG = 1;
    public static final int CASH_DIALOG = LOGIN_DIALOG + 1;
    public static final int SELECT_UCTENKY_DIALOG = CASH_DIALOG + 1;
    public static final int SELECT_SKLAD_DIALOG = SELECT_UCTENKY_DIALOG + 1;
    public static final int SELECT_ODBERATEL = SELECT_SKLAD_DIALOG + 1;
    public static final int DISCOUNT_PER_COMMODITY = SELECT_ODBERATEL + 1;
    public static final int SELECT_TOVARY_CODE = DISCOUNT_PER_COMMODITY + 1;
    public static final int SELECT_TOVARY_NAME = SELECT_TOVARY_CODE + 1;
    public static final int PAYMENT_FOR_PARAGON = SELECT_TOVARY_NAME + 1;
    public static final int LIST_CASH = PAYMENT_FOR_PARAGON + 1;
    public static final int LIST_PARAGONS = LIST_CASH + 1;
    public static final int ERP_SETUP = LIST_PARAGONS + 1;
    public static final int FM_SETUP = ERP_SETUP + 1;
    public static final int DENNA_UZAVIERKA = FM_SETUP + 1;
    public static final int MESACNA_UZAVIERKA = DENNA_UZAVIERKA + 1;
    public static final int LOGIN = MESACNA_UZAVIERKA + 1;
    public static final int LOGOUT = LOGIN + 1;
    /**
     * The action codes restart at the fixed value 20, which leaves 18 and 19 unassigned between
     * LOGOUT (17) and here.
     */
    public static final int SELL_COMMODITY = 20;
    public static final int RETURN_COMMODITY = SELL_COMMODITY + 1;
    public static final int CANCELLATION_COMMODITY = RETURN_COMMODITY + 1;
    /**
     * Derived from RETURN_COMMODITY, not from CANCELLATION_COMMODITY: 21 + 3 = 24. Value 23 is
     * skipped, and this stays at 24 even if CANCELLATION_COMMODITY changes.
     */
    public static final int BOOKING_RECORDS = RETURN_COMMODITY + 3;

    /**
     * Gives 24 + 1 = 25, which sits just below the fixed RESERVATION_RECORDS value of 26.
     */
    public static final int RESERVATION_RECORDS_OLD = BOOKING_RECORDS + 1;

    /**
     * Pinned to the literal 26, so the chain that follows (NEW_CUSTOMER = 27, DEPOSIT = 28, ...)
     * does not move when the entries above change. Trace to the end: ENTERED_COMMODITY_CODE is 29,
     * BAR_CODE is 49, HELP is 51, and ACTION_PAY_SHIPPER is 63.
     */
    public static final int RESERVATION_RECORDS = 26;
    public static final int NEW_CUSTOMER = RESERVATION_RECORDS + 1;
    public static final int DEPOSIT = NEW_CUSTOMER + 1;
    public static final int ENTERED_COMMODITY_CODE = DEPOSIT + 1;
    public static final int ENTERED_EAN_CODE = ENTERED_COMMODITY_CODE + 1;
    public static final int ENTERED_COMMODITY_AMOUNT = ENTERED_EAN_CODE + 1;
    public static final int ENTERED_COMMODITY_SELLING_PRICE = ENTERED_COMMODITY_AMOUNT + 1;
    public static final int ENTERED_PARAGON_DISCOUNT = ENTERED_COMMODITY_SELLING_PRICE + 1;
    public static final int ENTERED_COMMODITY_DISCOUNT = ENTERED_PARAGON_DISCOUNT + 1;
    public static final int CHANGE_BILL = ENTERED_COMMODITY_DISCOUNT + 1;
    public static final int DISCOUNT_TYPE = CHANGE_BILL + 1;
    public static final int ENTERED_DIRECT_COMMODITY_DISCOUNT = DISCOUNT_TYPE + 1;
    public static final int ADD_ITEM_TO_BILL = ENTERED_DIRECT_COMMODITY_DISCOUNT + 1;
    public static final int ADD_DEPOSIT = ADD_ITEM_TO_BILL + 1;
    public static final int REMOVE_DEPOSIT = ADD_DEPOSIT + 1;
    public static final int COMMODITY_SELECTED = REMOVE_DEPOSIT + 1;
    public static final int SELECT_COMMODITY_CONDITION_CHANGED = COMMODITY_SELECTED + 1;
    public static final int SEARCH_COMMODITY_CONDITION_CHANGED = SELECT_COMMODITY_CONDITION_CHANGED + 1;
    public static final int REMOVE_ITEM_FROM_BILL = SEARCH_COMMODITY_CONDITION_CHANGED + 1;
    public static final int CHANGE_TELLER_FOR_PARAGON = REMOVE_ITEM_FROM_BILL + 1;
    public static final int CHANGE_COMMODITY_AMOUNT = CHANGE_TELLER_FOR_PARAGON + 1;
    public static final int RECALCULATE_MARGE_AND_RABATE = CHANGE_COMMODITY_AMOUNT + 1;
    public static final int CLEAR_PARAGON = RECALCULATE_MARGE_AND_RABATE + 1;
    public static final int BAR_CODE = CLEAR_PARAGON + 1;
    public static final int RFID = BAR_CODE + 1;
    public static final int HELP = RFID + 1;
    public static final int GROUP_ITEM = HELP + 1;
    public static final int CHANGE_SECONDARY_CURRENCY = GROUP_ITEM + 1;
    public static final int ITEM_SELECTED = CHANGE_SECONDARY_CURRENCY + 1;
    public static final int PAYMENTS_ITEM_SELECTED = ITEM_SELECTED + 1;
    public static final int MESSAGES_ITEM_SELECTED = PAYMENTS_ITEM_SELECTED + 1;
    public static final int MONEY_TO_DRAWER_ITEM_SELECTED = MESSAGES_ITEM_SELECTED + 1;
    public static final int FINANCNA_INVENTURA = MONEY_TO_DRAWER_ITEM_SELECTED + 1;
    public static final int PROGRAMMER_MODE_FINISHED = FINANCNA_INVENTURA + 1;
    public static final int ACTION_DISCOUNT_FOR_PARAGON_ITEMS = PROGRAMMER_MODE_FINISHED + 1;
    public static final int ACTION_CREATE_RESERVATION = ACTION_DISCOUNT_FOR_PARAGON_ITEMS + 1;
    public static final int SHOW_RESERVED_COMMODITY = ACTION_CREATE_RESERVATION + 1;
    public static final int ACTION_PAY_SHIPPER = SHOW_RESERVED_COMMODITY + 1;
    /**
     * A standalone literal, not part of the chain above it, even though it is declared right after
     * ACTION_PAY_SHIPPER.
     */
    public static final int DEFAULT_PAYMENT_COUNT = 3;

    public static final int HOW_MANY_TIMES_TO_TRY_LOGIN = 3;

    /**
     * A light yellow made from red 255, green 255 and blue 190. A java.awt.Color cannot be changed
     * once built, so this one shared instance serves every reader.
     */
    public final static Color COLOR_EDITABLE = new Color(255, 255, 190);

    /**
     * File names of compiled JasperReports templates. Only the bare names are given here, so where
     * they are loaded from depends on the code that opens them.
     */
    public static final String TEMPLATE_BILL_SHIPMENT = "moneyac_bill_shipment.jasper";
    public static final String TEMPLATE_BILL_SHIPMENT_V2 = "moneyac_bill_shipment_ver2.jasper";
    public static final String TEMPLATE_DAILY_CASH_SUMMARY = "moneyac_daily_cash.jasper";
    public static final String TEMPLATE_DAILY_CASH_SUMMARY_2 = "moneyac_daily_cash_2.jasper";
    public static final String TEMPLATE_LIST_OF_VOIDS = "moneyac_daily_list_of_voids.jasper";
    public static final String TEMPLATE_LIST_OF_ASSETS = "moneyac_daily_list_of_assets.jasper";
    public static final String TEMPLATE_LIST_OF_BROKERINGS = "moneyac_daily_list_of_brokerings.jasper";

    /**
     * Five payment type indices, 0 through 4. Each name carries its own value as its suffix.
     */
    public static final int PAYMENT_TYPE_0 = 0;
    public static final int PAYMENT_TYPE_1 = 1;
    public static final int PAYMENT_TYPE_2 = 2;
    public static final int PAYMENT_TYPE_3 = 3;
    public static final int PAYMENT_TYPE_4 = 4;

    /**
     * Financial closure identifiers use the pattern category, letter and copy number (Z1, Z2, X1,
     * X2), joined with underscores.
     */
    public static final String CLOSURE_FINANCIAL_Z1 = "FINANC_Z1";
    public static final String CLOSURE_FINANCIAL_Z2 = "FINANC_Z2";
    public static final String CLOSURE_FINANCIAL_X1 = "FINANC_X1";
    public static final String CLOSURE_FINANCIAL_X2 = "FINANC_X2";
    public static final String CLOSURE_FINANCIAL_COPY_1 = "FINANC_COPY_1";
    public static final String CLOSURE_FINANCIAL_COPY_2 = "FINANC_COPY_2";

    /**
     * These numbers are used below as text suffixes for the PLU closure strings.
     */
    public static final int CLOSURE_PLU_1 = 40;
    public static final int CLOSURE_PLU_2 = 41;

    /**
     * The string is joined from a letter and a number when the code is compiled: "Z" + 40 gives
     * "Z40", and the X2 entry gives "X41". Changing CLOSURE_PLU_1 or CLOSURE_PLU_2 changes these
     * strings too.
     */
    public static final String CLOSURE_PLU_Z1 = "Z" + CLOSURE_PLU_1;
    public static final String CLOSURE_PLU_Z2 = "Z" + CLOSURE_PLU_2;
    public static final String CLOSURE_PLU_X1 = "X" + CLOSURE_PLU_1;
    public static final String CLOSURE_PLU_X2 = "X" + CLOSURE_PLU_2;

    /**
     * Teller and shuffle closures use the underscore pattern of the financial ones, not the
     * letter-plus-number form of the PLU ones.
     */
    public static final String CLOSURE_TELLER_Z1 = "TELLER_Z1";
    public static final String CLOSURE_TELLER_Z2 = "TELLER_Z2";
    public static final String CLOSURE_TELLER_X1 = "TELLER_X1";
    public static final String CLOSURE_TELLER_X2 = "TELLER_X2";

    public static final String CLOSURE_SHUFFLE_Z1 = "SHUFFLE_Z1";
    public static final String CLOSURE_SHUFFLE_Z2 = "SHUFFLE_Z2";
    public static final String CLOSURE_SHUFFLE_X1 = "SHUFFLE_X1";
    public static final String CLOSURE_SHUFFLE_X2 = "SHUFFLE_X2";

    public static final String OPEN_PARAGON_REPORT = "OPEN_PARAGON";

    /**
     * Report codes are grouped by hundreds, one hundred per report family: 100 open paragon, 200
     * financial, 300 PLU, 400 teller, 500 shuffle, 800 other.
     */
    public static final int REPORT_OPEN_PARAGON = 100;

    /**
     * Within a family, an X report and its Z report differ by 10, and the first and second
     * variants differ by 1. For example X1 = 200, X2 = 201, Z1 = 210, Z2 = 211. The teller,
     * shuffle, assortment and category groups follow the same layout.
     */
    public static final int REPORT_FINANCIAL_X1 = 200;
    public static final int REPORT_FINANCIAL_X2 = 201;
    public static final int REPORT_FINANCIAL_Z1 = 210;
    public static final int REPORT_FINANCIAL_Z2 = 211;
    /**
     * These are declared between the Z and yearly codes, but by number they sit above COPY_2 (221)
     * and below JOURNAL (299).
     */
    public static final int REPORT_INTERVAL_FMC = 260;
    public static final int REPORT_INTERVAL_FMD = 261;
    public static final int REPORT_FINANCIAL_YEARLY = 212;
    public static final int REPORT_FINANCIAL_COPY_1 = 220;
    public static final int REPORT_FINANCIAL_COPY_2 = 221;
    public static final int REPORT_JOURNAL = 299;
    
    public static final int REPORT_PLU_X1 = 300;
    public static final int REPORT_PLU_X2 = 301;
    public static final int REPORT_PLU_Z1 = 310;
    public static final int REPORT_PLU_Z2 = 311;
    
    /**
     * The by-customer variants use consecutive codes 321 to 324 rather than the X/Z spacing of 10,
     * and 320 and 325 come on either side of them.
     */
    public static final int REPORT_PLU_X1_BY_CUSTOMER = 321;
    public static final int REPORT_PLU_X2_BY_CUSTOMER = 322;
    public static final int REPORT_PLU_Z1_BY_CUSTOMER = 323;
    public static final int REPORT_PLU_Z2_BY_CUSTOMER = 324;
    
    public static final int REPORT_PLU_WITH_SELECTION = 320;
    public static final int REPORT_PLU_BY_TELLER = 325;
    public static final int REPORT_PLU_BY_CUSTOMER1 = 326;
    public static final int REPORT_PLU_WITH_SELECTION_TO_FILE = 329;
    public static final int REPORT_HOURS_STAT = 330;
    /**
     * Chained from 330, this gives 331, 332, 333 and 334. That stays below REPORT_ASSORTMENT_X1 at
     * 340, but adding more than five entries to this chain would run into it.
     */
    public static final int REPORT_ORDER_PRINT_X1 = REPORT_HOURS_STAT + 1;
    public static final int REPORT_ORDER_PRINT_X2 = REPORT_ORDER_PRINT_X1 + 1;
    public static final int REPORT_ORDER_PRINT_Z1 = REPORT_ORDER_PRINT_X2 + 1;
    public static final int REPORT_ORDER_PRINT_Z2 = REPORT_ORDER_PRINT_Z1 + 1;
    
    public static final int REPORT_ASSORTMENT_X1 = 340;
    public static final int REPORT_ASSORTMENT_X2 = 341;
    public static final int REPORT_ASSORTMENT_Z1 = 350;
    public static final int REPORT_ASSORTMENT_Z2 = 351;
    public static final int REPORT_ASSORTMENT_WITH_SELECTION = 355;
    
    public static final int REPORT_CATEGORY_X1 = 360;
    public static final int REPORT_CATEGORY_X2 = 361;
    public static final int REPORT_CATEGORY_Z1 = 370;
    public static final int REPORT_CATEGORY_Z2 = 371;
    public static final int REPORT_CATEGORY_WITH_SELECTION = 375;
    
    public static final int REPORT_TELLER_X1 = 400;
    public static final int REPORT_TELLER_X2 = 401;
    public static final int REPORT_TELLER_Z1 = 410;
    public static final int REPORT_TELLER_Z2 = 411;

    public static final int REPORT_SHUFFLE_X1 = 500;
    public static final int REPORT_SHUFFLE_X2 = 501;
    public static final int REPORT_SHUFFLE_Z1 = 510;
    public static final int REPORT_SHUFFLE_Z2 = 511;

    public static final int REPORT_PRICE_LIST_OF_CHANGED_ITEM = 800;
    public static final int REPORT_LOYALTY_BONUS = 810;

    /**
     * Gives 1101, and the next line derives 1102 from it. DATA_EXCHANGE is a separate literal at
     * 1201.
     */
    public static final int PRINT_PRE_PARAGON = 1101;
    public static final int PRINT_ORDER_COMMODITY = PRINT_PRE_PARAGON + 1;
    public static final int DATA_EXCHANGE = 1201;


    /**
     * From here down the command codes are scattered literals. They are not derived from each
     * other, so each one can change on its own.
     */
    public static final int CONFIRM_NOTE = 111111;
    public static final int COIN_LIST = 999230;

    /**
     * Three related codes, 999100 to 999102, written as separate literals rather than as a chain.
     */
    public static final int PRINT_ALTERNATE_PARAGON = 999100;
    public static final int PRINT_PARAGON_FROM_ALTERNATE_PARAGON = 999101;
    public static final int PRINT_PARAGON_FOR_DAY_FROM_ALTERNATE_PARAGON = 999102;

    public static final int SAVE_PRE_PARAGON = 999109;

    public static final int LOAD_DATA_FROM_PARAGON = 999110;
    public static final int LOAD_DATA_FROM_PARAGON_AS_RETURNMENT = 999111;
    public static final int REFUND_ASSET = 999120;

    /**
     * Codes in the 888000 range. SET_TIME_TO_FM (888101) and SYNCHRO_FM_WITH_POS (888109) are not
     * consecutive.
     */
    public static final int CLOSE_ELJ = 888001;
    public static final int INIT_ELJ = 888002;
    public static final int SET_TIME_TO_FM = 888101;

    public static final int SYNCHRO_FM_WITH_POS = 888109;

    /**
     * Five numbered command slots with consecutive codes, 999991 to 999995. The last digit matches
     * the suffix of the name.
     */
    public static final int EXECUTE_COMMAND_1 = 999991;
    public static final int EXECUTE_COMMAND_2 = 999992;
    public static final int EXECUTE_COMMAND_3 = 999993;
    public static final int EXECUTE_COMMAND_4 = 999994;
    public static final int EXECUTE_COMMAND_5 = 999995;

    /**
     * The three highest six-digit codes, 999997 to 999999. Code 999996 is not used.
     */
    public static final int RESTART_APP = 999997;
    public static final int PROGRAMMER_MODE = 999998;
    public static final int EXIT_APP = 999999;

    /**
     * A nine-digit code, still well inside the int range, whose largest value is 2147483647.
     */
    public static final int LOAD_DATA_FROM_EXTERNAL_DATABANK = 999999999;

    /**
     * Relative paths under "img/". These are path strings only; how they are turned into resources
     * depends on the code that loads them.
     */
    public static final String COMMUNICATOR_ON_FILE_NAME = "img/CommunicatorOn.gif";
    public static final String COMMUNICATOR_WAIT_FILE_NAME = "img/CommunicatorWait.gif";
    public static final String COMMUNICATOR_OFF_FILE_NAME = "img/CommunicatorOff.gif";

    public static final String PRICE_LIST_ON_FILE_NAME = "img/CommodityOn.gif";
    public static final String PRICE_LIST_OFF_FILE_NAME = "img/CommodityOff.gif";

    public static final String IMAGE_UP_FILE_NAME = "img/key_up.png";
    public static final String IMAGE_DOWN_FILE_NAME = "img/key_down.png";
    public static final String IMAGE_PGUP_FILE_NAME = "img/page_up.png";
    public static final String IMAGE_PGDOWN_FILE_NAME = "img/page_down.png";
    public static final String IMAGE_ID_FILE_NAME = "img/id.png";
    public static final String IMAGE_EXIT_FILE_NAME = "img/exit.png";
    public static final String IMAGE_ONE_LEVEL_UP_FILE_NAME = "img/one_level_up.png";
    public static final String IMAGE_PREV_FILE_NAME = "img/prev.png";
    public static final String IMAGE_NEXT_FILE_NAME = "img/next.png";

    public static final String ICON_CUSTOMER_FIND = "img/customer_find.png";
    public static final String ICON_CUSTOMER_UNLOCK = "img/customer_unlock.png";
    public static final String ICON_CUSTOMER_NUMBER = "img/customer_number.png";

    public static final String IMAGE_RESTAURANT_PLANNER_ZOOM_IN_FILE_NAME = "img/zoom_in.png";
    public static final String IMAGE_RESTAURANT_PLANNER_ZOOM_OUT_FILE_NAME = "img/zoom_out.png";
    public static final String IMAGE_RESTAURANT_PLANNER_ZOOM_ACTUAL_FILE_NAME = "img/actual_zoom.png";
    public static final String IMAGE_RESTAURANT_PLANNER_MOVE_LEFT_FILE_NAME = "img/restaurant_table_editor_left.png";
    public static final String IMAGE_RESTAURANT_PLANNER_MOVE_RIGHT_FILE_NAME = "img/restaurant_table_editor_right.png";
    public static final String IMAGE_RESTAURANT_PLANNER_MOVE_UP_FILE_NAME = "img/restaurant_table_editor_up.png";
    public static final String IMAGE_RESTAURANT_PLANNER_MOVE_DOWN_FILE_NAME = "img/restaurant_table_editor_down.png";
    /**
     * Holds the same path string as IMAGE_EXIT_FILE_NAME, but the two are separate constants, so
     * editing one leaves the other pointing at "img/exit.png".
     */
    public static final String IMAGE_RESTAURANT_PLANNER_EXIT_FILE_NAME = "img/exit.png";

    /**
     * Database type identifiers start at 1, so 0 matches none of them. The three values are
     * consecutive and have no chain between them.
     */
    public static final int DB_DERBY = 1;
    public static final int DB_POSTGRE = 2;
    public static final int DB_H2 = 3;
}
