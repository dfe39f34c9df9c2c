package sk.tallemex.pos.keyboard.setup;

import general.ERPSingleton;

import java.awt.Color;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

public class Keyboard {
    /**
     * These are aliases of the DefaultShopperKeyboard colours, so keys set up here match the
     * default keyboard. Change the colours there rather than here.
     */
    private static final Color CHARACTER_COLOR = DefaultShopperKeyboard.CHARACTER_COLOR;
    private static final Color OTHER_CHARACTER_COLOR = DefaultShopperKeyboard.OTHER_CHARACTER_COLOR;
    private static final Color JOURNAL_X_COLOR = DefaultShopperKeyboard.JOURNAL_X_COLOR;
    private static final Color JOURNAL_Z_COLOR = DefaultShopperKeyboard.JOURNAL_Z_COLOR;
    private static final Color OTHER_COLOR = DefaultShopperKeyboard.OTHER_COLOR;
    private static final Color OTHER_OPERATION_COLOR = DefaultShopperKeyboard.OTHER_OPERATION_COLOR;
    private static final Color MEDIA_COLOR = DefaultShopperKeyboard.MEDIA_COLOR;
    private static final Color MESSAGE_COLOR = DefaultShopperKeyboard.MESSAGE_COLOR;
    private static final Color COMMODITY_MENU_COLOR = DefaultShopperKeyboard.COMMODITY_MENU_COLOR;

    /**
     * Builds the default restaurant keyboard from a switch panel and four layers. Each one is
     * filled only in section 0, on a grid of columns 0 to 9 and rows 0 to 11. Every call starts
     * from createNewRestaurant(), and the report and other layers depend on the FM type at call
     * time.
     */
    public static Keyboard openDefaultRestaurant() {

        Keyboard keyboard;
        KeyboardLayer layer;
        KeyboardSection section;

        keyboard = Keyboard.createNewRestaurant();

        layer = keyboard.getSwitchPanelLayer();
        section = layer.getSection(0);
        // Codes 10200 to 10203 are labelled in the same order as layers 0 to 3 filled below:
        // selling, alphanumeric, report and other. Keep these in step if a layer is moved.
        setActionKey(section, 0, 0 , 10200, Localization.getString("key.layer.selling"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 1, 0 , 10201, Localization.getString("key.layer.alphanumeric"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 2, 0 , 10202, Localization.getString("key.layer.report"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 3, 0 , 10203, Localization.getString("key.layer.other"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 4, 0 , 10074, Localization.getString("key.search_commodity"),OTHER_OPERATION_COLOR);

        setActionKey(section, 5, 0 , 10024, "ID",OTHER_COLOR);

        layer = keyboard.getLayer(0);
        section = layer.getSection(0);


        // commodity menu buttons
        for (int i=0; i < 10; i++) {
            // There are seven rows of ten commodity menu keys, rows 0 to 6. The code is 80000 +
            // 10*row + column, so row 3, column 4 is 80034. Labels are left empty here.
            setActionKey(section, i, 0, 80000 + i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 1, 80010 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 2, 80020 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 3, 80030 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 4, 80040 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 5, 80050 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 6, 80060 +i, "", COMMODITY_MENU_COLOR);
        }

        // first row of actions
        setActionKey(section, 0, 7, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 7, 10021, Localization.getString("key.refund"), OTHER_COLOR);
        setActionKey(section, 2, 7, 10023, Localization.getString("key.correction"), OTHER_COLOR);
        setActionKey(section, 3, 7, 10022, Localization.getString("key.void"), OTHER_COLOR);
        setActionKey(section, 4, 7, 10020, Localization.getString("key.total_void"), OTHER_COLOR);
        setActionKey(section, 5, 7, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        setActionKey(section, 6, 7, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        // 11100 is also the BS key on the alphanumeric layer.
        setActionKey(section, 7, 7, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
        // CLR uses 10006, the same code as the Esc keys on the other layers.
        setActionKey(section, 8, 7, 10006, "CLR", OTHER_COLOR);
        setActionKey(section, 9, 7, 60003, "Media4", MEDIA_COLOR);

        // second row of actions
        setActionKey(section, 0, 8, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 8, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
        setActionKey(section, 2, 8, 10067, Localization.getString("key.report"), MESSAGE_COLOR);
        setActionKey(section, 3, 8, 10010, Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 8, 10009, Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 8, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 8, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 8, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 8, 10004, Localization.getString("key.repeat"), OTHER_COLOR);
        setActionKey(section, 9, 8, 60002, "Media3", MEDIA_COLOR);

        // thrid row of actions
        setActionKey(section, 0, 9, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 9, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
        setActionKey(section, 2, 9, 10025, Localization.getString("key.desk"), OTHER_COLOR);
        setActionKey(section, 3, 9, 10026, Localization.getString("key.store_desk"), OTHER_COLOR);
        setActionKey(section, 4, 9, 10027, Localization.getString("key.split_paragon"), OTHER_COLOR);
        setActionKey(section, 5, 9, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 9, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 9, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 9, 10005, Localization.getString("key.return_container"), OTHER_COLOR);
        setActionKey(section, 9, 9, 60001, "Media2", MEDIA_COLOR);

        // fourth row of actions
        setActionKey(section, 0, 10, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 10, 10069, Localization.getString("key.print_pre_paragon"), OTHER_OPERATION_COLOR);
        setActionKey(section, 2, 10, 10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR);
        setActionKey(section, 3, 10, 10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 10, 10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 10, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 10, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 10, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 10, 10007, Localization.getString("key.price"), OTHER_COLOR);
        // The overload with the extra 1, 2 gives this key one column and two rows, so it also
        // covers column 9 of row 11. That is why the fifth row below stops at column 8.
        setActionKey(section, 9, 10, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);

        // fifth row of actions
        setActionKey(section, 0, 11, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 1, 11, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 2, 11, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 3, 11, 10014, "No Sale", OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 11, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 11, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 11, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        setActionKey(section, 7, 11, 10001, "PLU", OTHER_COLOR);
            setActionKey(section, 8, 11, 10002, "EAN", OTHER_COLOR);


        // ALPHA_NUMERIC layer
        layer = keyboard.getLayer(1);
        section = layer.getSection(0);

        // Columns 4 to 8 of row 0 stay empty, and BS goes to column 9.
        setActionKey(section, 0,  0, 10006,        "Esc",  OTHER_CHARACTER_COLOR);
        setActionKey(section, 1,  0, 11273,      "Shift",OTHER_CHARACTER_COLOR);
        setActionKey(section, 2,  0, 11271,  "Caps",OTHER_CHARACTER_COLOR);
        setActionKey(section, 3,  0, 11269,        "Tab",  OTHER_CHARACTER_COLOR);
        setActionKey(section, 9, 0,  11100,  "BS",   OTHER_CHARACTER_COLOR);

        // For digits the order is reversed: the plain character takes the lower code and its
        // shifted symbol the next one, for example "1" 11279 and "!" 11280.
        setCharKey(section,   0,  1,   11279,       11280,     "1","!",CHARACTER_COLOR);
        setCharKey(section,   1,  1,   11281,       11282,            "2","@",CHARACTER_COLOR);
        setCharKey(section,   2,  1,   11283,     11284,            "3","#",CHARACTER_COLOR);
        setCharKey(section,   3,  1,   11285,     11286,            "4","$",CHARACTER_COLOR);
        setCharKey(section,   4,  1,   11287,     11288,        "5","%",CHARACTER_COLOR);
        setCharKey(section,   5,  1,   11289,      11290,     "6","^",CHARACTER_COLOR);
        setCharKey(section,   6,  1,   11291,    11292,        "7","&",CHARACTER_COLOR);
        setCharKey(section,   7,  1,   11293,    11294,              "8","*",CHARACTER_COLOR);
        setCharKey(section,   8,  1,   11295,     11296,   "9","(",CHARACTER_COLOR);
        // "0" uses 11277 and 11278, below "1", yet it sits in the last column to follow the usual
        // digit row.
        setCharKey(section,   9,  1,   11277,     11278,   "0",")",CHARACTER_COLOR);

        // For letters the capital is the second code and lies one below the plain code, for
        // example "q" 11234 and "Q" 11233. The second code and label pair is always the shifted
        // form.
        setCharKey(section,   0,  2,   11234,     11233,    "q", "Q",CHARACTER_COLOR);
        setCharKey(section,   1,  2,   11246,     11245,    "w", "W",CHARACTER_COLOR);
        setCharKey(section,   2,  2,   11210,     11209,    "e", "E",CHARACTER_COLOR);
        setCharKey(section,   3,  2,   11236,     11235,    "r", "R",CHARACTER_COLOR);
        setCharKey(section,   4,  2,   11240,     11239,    "t", "T",CHARACTER_COLOR);
        setCharKey(section,   5,  2,   11250,     11249,    "y", "Y",CHARACTER_COLOR);
        setCharKey(section,   6,  2,   11242,     11241,    "u", "U",CHARACTER_COLOR);
        setCharKey(section,   7,  2,   11218,     11217,    "i", "I",CHARACTER_COLOR);
        setCharKey(section,   8,  2,   11230,     11229,    "o", "O",CHARACTER_COLOR);
        setCharKey(section,   9,  2,   11232,     11231,    "p", "P",CHARACTER_COLOR);

        setCharKey(section,   0,  3,   11202,     11201,    "a","A",CHARACTER_COLOR);
        setCharKey(section,   1,  3,   11238,     11237,    "s","S",CHARACTER_COLOR);
        setCharKey(section,   2,  3,   11208,     11207,    "d","D",CHARACTER_COLOR);
        setCharKey(section,   3,  3,   11212,     11211,    "f","F",CHARACTER_COLOR);
        setCharKey(section,   4,  3,   11214,     11213,    "g","G",CHARACTER_COLOR);
        setCharKey(section,   5,  3,   11216,     11215,    "h","H",CHARACTER_COLOR);
        setCharKey(section,   6,  3,   11220,     11219,    "j","J",CHARACTER_COLOR);
        setCharKey(section,   7,  3,   11222,     11221,    "k","K",CHARACTER_COLOR);
        setCharKey(section,   8,  3,   11224,     11223,    "l","L",CHARACTER_COLOR);
        // Enter takes the last column of row 3 instead of a character, and row 4 leaves column 9
        // free.
        setActionKey(section, 9,  3,   10071,      "Enter",  OTHER_CHARACTER_COLOR);

        setCharKey(section,   0,  4,   11252,     11251,    "z", "Z",CHARACTER_COLOR);
        setCharKey(section,   1,  4,   11248,     11247,    "x", "X",CHARACTER_COLOR);
        setCharKey(section,   2,  4,   11206,     11205,    "c", "C",CHARACTER_COLOR);
        setCharKey(section,   3,  4,   11244,     11243,    "v", "V",CHARACTER_COLOR);
        setCharKey(section,   4,  4,   11204,     11203,    "b", "B",CHARACTER_COLOR);
        setCharKey(section,   5,  4,   11228,     11227,    "n", "N",CHARACTER_COLOR);
        setCharKey(section,   6,  4,   11226,     11225,    "m", "M",CHARACTER_COLOR);
        setCharKey(section,   7,  4,   11259,          11260,          ",", "<",CHARACTER_COLOR);
        setCharKey(section,   8,  4,   11261,        11262,        ".", ">",CHARACTER_COLOR);

        // This is the same overload. The space bar spans six columns and one row, so it fills
        // columns 3 to 8 of row 5.
        setActionKey(section, 3,  5,  6, 1, 11275,          " ",     OTHER_CHARACTER_COLOR);


        // REPORT layer
        layer = keyboard.getLayer(2);
        section = layer.getSection(0);



        // The branch depends on the type of ERPSingleton.getFM() when this method runs. With
        // FMInterface289 only the X1 and Z1 financial keys appear, at columns 0 and 1, and columns
        // 2 and 3 of row 0 stay empty. Otherwise the X2 and Z2 keys fill them. Column 7 is set
        // after the branch, so both variants keep the journal key there.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            setActionKey(section, 0,  0, 10055, Localization.getString("key.report.financial.X1"),  JOURNAL_X_COLOR);
            setActionKey(section, 1,  0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
            setActionKey(section, 4,  0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
            setActionKey(section, 5,  0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
            setActionKey(section, 9,  0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
        } else {
            setActionKey(section, 0,  0, 10055, Localization.getString("key.report.financial.X1"),  JOURNAL_X_COLOR);
            setActionKey(section, 1,  0, 10056, Localization.getString("key.report.financial.X2"),  JOURNAL_X_COLOR);
            setActionKey(section, 2,  0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
            setActionKey(section, 3,  0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
        }

        setActionKey(section, 7,  0, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);

        // Each report group numbers X1, X2, Z1 and Z2 as n+2, n+3, n and n+1. Here n is 10038, so
        // X1 is 10040 and Z1 is 10038. Z keys take JOURNAL_Z_COLOR and X keys take
        // JOURNAL_X_COLOR.
        setActionKey(section, 0,  1, 10040, Localization.getString("key.report.plu.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  1, 10041, Localization.getString("key.report.plu.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
        setActionKey(section, 5,  1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
        setActionKey(section, 6,  1, 10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR);

        setActionKey(section, 7,  1, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);

        setActionKey(section, 0,  2, 10060, Localization.getString("key.report.shuffle.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  2, 10061, Localization.getString("key.report.shuffle.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  2, 10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  2, 10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 5,  2, 10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR);
        
        setActionKey(section, 0,  3, 10035, Localization.getString("key.report.teller.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  3, 10036, Localization.getString("key.report.teller.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  3, 10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  3, 10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 0,  4, 10066, Localization.getString("key.report.open_paragon.X1"),  JOURNAL_X_COLOR);

        setActionKey(section, 0,  5, 10046, Localization.getString("key.report.assortment.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  5, 10047, Localization.getString("key.report.assortment.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  5, 10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  5, 10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 4,  5, 10050, Localization.getString("key.report.category.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 5,  5, 10051, Localization.getString("key.report.category.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 6,  5, 10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 7,  5, 10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 0,  6, 10064, Localization.getString("key.report.order.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  6, 10065, Localization.getString("key.report.order.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  6, 10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  6, 10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);

        // Esc and Enter take the last two columns of row 11, the bottom right of the report layer.
        setActionKey(section, 8,11, 10006,      "Esc",  OTHER_CHARACTER_COLOR);
        setActionKey(section, 9,11, 10071,    "Enter",  OTHER_CHARACTER_COLOR);


        // OTHER layer
        layer = keyboard.getLayer(3);
        section = layer.getSection(0);


        setActionKey(section, 0,  0, 10006,      "Esc",  OTHER_CHARACTER_COLOR);  // ESC
        setActionKey(section, 1,  0, 10071,    "Enter",  OTHER_CHARACTER_COLOR);  // Enter

        setActionKey(section, 9, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);
        setActionKey(section, 0, 0, 100010, "LF", OTHER_CHARACTER_COLOR);
        setActionKey(section, 9, 6, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);

        // This is the same type check as on the report layer. These two keys exist only for
        // FMInterface289, while the exit key at column 9 is placed in either case.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            setActionKey(section, 0, 11, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
            setActionKey(section, 2, 11, 100009, Localization.getString("key.refund_asset") ,OTHER_COLOR);
        }
        setActionKey(section, 9, 11, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);

        return keyboard;
    }
}
