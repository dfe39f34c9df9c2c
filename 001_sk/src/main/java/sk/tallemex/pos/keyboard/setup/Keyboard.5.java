package sk.tallemex.pos.keyboard.setup;

import general.ERPSingleton;

import java.awt.Color;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

/**
 * Layout definition for the POS keyboard. The colour constants below alias the
 * DefaultShopperKeyboard colours, so these keys match the shopper keyboard palette.
 */
public class Keyboard {

    /**
     * These are the same Color objects as the DefaultShopperKeyboard fields. Calls below mix the
     * aliases and the direct DefaultShopperKeyboard.X form, and both give the same colour.
     */
    private static final Color CHARACTER_COLOR             = DefaultShopperKeyboard.CHARACTER_COLOR;
    private static final Color OTHER_CHARACTER_COLOR       = DefaultShopperKeyboard.OTHER_CHARACTER_COLOR;
    private static final Color JOURNAL_X_COLOR             = DefaultShopperKeyboard.JOURNAL_X_COLOR;
    private static final Color JOURNAL_Z_COLOR             = DefaultShopperKeyboard.JOURNAL_Z_COLOR;
    private static final Color OTHER_COLOR                 = DefaultShopperKeyboard.OTHER_COLOR;
    private static final Color OTHER_OPERATION_COLOR       = DefaultShopperKeyboard.OTHER_OPERATION_COLOR;
    private static final Color MEDIA_COLOR                 = DefaultShopperKeyboard.MEDIA_COLOR;
    private static final Color MESSAGE_COLOR               = DefaultShopperKeyboard.MESSAGE_COLOR;
    private static final Color COMMODITY_MENU_COLOR        = DefaultShopperKeyboard.COMMODITY_MENU_COLOR;

    /**
     * Builds the default restaurant layout: the switch panel plus layers 0 to 4, each filled in
     * its section 0. Positions are given as (column, row). Columns run 0 to 6 and rows 0 to 8
     * throughout.
     */
    public static Keyboard openDefaultRestaurant_11_9(){
      Keyboard k = Keyboard.createNewRestaurant_11_9();

      // LAYER: SWITCH PANEL
      KeyboardSection section = k.getSwitchPanelLayer().getSection(0);
      // The switch panel gets two key rows, because the keys below use rows 0 and 1.
      section.setHeightInKeys(2);
      // The layer keys 10200 to 10204 follow the same order as the layers filled below: selling is
      // getLayer(0), alphanumeric 1, report 2, other 3, and assortment is getLayer(4), the
      // commodity menu.
      setActionKey(section, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 0, 1, 10204, Localization.getString("key.layer.assortment"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 1, 1, 10025, Localization.getString("key.desk"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 1, 10026, Localization.getString("key.store_desk"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 3, 1, 10027, Localization.getString("key.split_paragon"), DefaultShopperKeyboard.OTHER_COLOR);

      // LAYER: SELLING

      // HardPlu PANEL
      section = k.getLayer(0).getSection(0);
      // PLU keys are numbered row by row, seven per row: code = 30000 + row * 7 + column + 1. For
      // example, (3, 2) gives 2 * 7 + 3 + 1 = 18, so code 30018 and label "HardPlu18".
      setActionKey(section, 0, 0, 30001, "HardPlu1", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 1, 0, 30002, "HardPlu2", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 2, 0, 30003, "HardPlu3", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 3, 0, 30004, "HardPlu4", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 4, 0, 30005, "HardPlu5", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 5, 0, 30006, "HardPlu6", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 6, 0, 30007, "HardPlu7", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 0, 1, 30008, "HardPlu8", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 1, 1, 30009, "HardPlu9", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 2, 1, 30010, "HardPlu10", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 3, 1, 30011, "HardPlu11", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 4, 1, 30012, "HardPlu12", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 5, 1, 30013, "HardPlu13", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 6, 1, 30014, "HardPlu14", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 0, 2, 30015, "HardPlu15", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 1, 2, 30016, "HardPlu16", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 2, 2, 30017, "HardPlu17", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 3, 2, 30018, "HardPlu18", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 4, 2, 30019, "HardPlu19", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 5, 2, 30020, "HardPlu20", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 6, 2, 30021, "HardPlu21", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 0, 3, 30022, "HardPlu22", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 1, 3, 30023, "HardPlu23", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 2, 3, 30024, "HardPlu24", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 3, 3, 30025, "HardPlu25", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 4, 3, 30026, "HardPlu26", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 5, 3, 30027, "HardPlu27", DefaultShopperKeyboard.HARDPLU_COLOR);
      setActionKey(section, 6, 3, 30028, "HardPlu28", DefaultShopperKeyboard.HARDPLU_COLOR);


      // NUMERIC KEYS
      setActionKey(section, 0, 4, 10024, "ID", DefaultShopperKeyboard.OTHER_COLOR);
      // Rows 4 to 8 continue in the same section as the PLU keys in rows 0 to 3, so they must not
      // reuse those rows.
      setActionKey(section, 1, 4, 10020, Localization.getString("key.total_void"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 4, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
      setActionKey(section, 3, 4, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
      setActionKey(section, 4, 4, 10001, "PLU", DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 5, 4, 10074, Localization.getString("key.search_commodity"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      // Code 10006 is also used for "Esc" on the alphanumeric, report and other layers. Only the
      // label differs.
      setActionKey(section, 6, 4, 10006, "CLR", DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 0, 5, 10016, Localization.getString("key.received_on_account"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 1, 5, 10021, Localization.getString("key.refund"), DefaultShopperKeyboard.OTHER_COLOR);
      // Digit keys use 11000 + digit ("7" is 11007, "0" is 11000). The "." key is 11011 and "/" is
      // 11012.
      setActionKey(section, 2, 5, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 3, 5, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 4, 5, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 5, 5, 10007, Localization.getString("key.price"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 6, 5, 10067, Localization.getString("key.report"), DefaultShopperKeyboard.MESSAGE_COLOR);
      setActionKey(section, 0, 6, 10017, Localization.getString("key.paid_out"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 1, 6, 10023, Localization.getString("key.correction"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 6, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 3, 6, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 4, 6, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 5, 6, 10076, Localization.getString("key.paragon_personification"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 6, 6, 10082, Localization.getString("key.print_shipment_order"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 0, 7, 10068, Localization.getString("key.repeated_print"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 1, 7, 10022, Localization.getString("key.void"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 7, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 3, 7, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 4, 7, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
      // The media codes go with the labels exactly as written: 60002 is "Media3" and 60001 is
      // "Media2". Keep each pair together when moving keys.
      setActionKey(section, 5, 7, 60002, "Media3", DefaultShopperKeyboard.MEDIA_COLOR);
      setActionKey(section, 6, 7, 60001, "Media2", DefaultShopperKeyboard.MEDIA_COLOR);
      setActionKey(section, 0, 8, 10012, Localization.getString("key.message"), DefaultShopperKeyboard.MESSAGE_COLOR);
      setActionKey(section, 1, 8, 10005, Localization.getString("key.return_container"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 8, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
      setActionKey(section, 3, 8, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
      setActionKey(section, 4, 8, 10008, Localization.getString("key.subtotal"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 5, 8, 2, 1,10013, "Hotovos\u0165", DefaultShopperKeyboard.MEDIA_COLOR);


      // LAYER: ALPHANUMERIC

      section = k.getLayer(1).getSection(0);
      // special control keys
      setActionKey(section, 0, 0, 10006, "Esc", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 1, 0, 11269, "Tab", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 2, 0, 11273, "Shift", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 3, 0, 11271, "Caps", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 0, 11100, "BS", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);

      // numbers
      setCharKey(section, 0, 1, 11279, 11280, "1", "!", DefaultShopperKeyboard.CHARACTER_COLOR);
      setCharKey(section, 1, 1, 11281, 11282, "2", "@", CHARACTER_COLOR);
      setCharKey(section, 2, 1, 11283, 11284, "3", "#", CHARACTER_COLOR);
      setCharKey(section, 3, 1, 11285, 11286, "4", "$", CHARACTER_COLOR);
      setCharKey(section, 4, 1, 11287, 11288, "5", "%", CHARACTER_COLOR);
      // The code order is reversed for this pair: "-" is 11298 and "_" is 11297. The same holds
      // for "=" (11300) and "+" (11299).
      setCharKey(section, 5, 1, 11298, 11297, "-", "_", CHARACTER_COLOR);
      setCharKey(section, 6, 1, 11300, 11299, "=", "+", CHARACTER_COLOR);
      setCharKey(section, 0, 2, 11289, 11290, "6", "^", CHARACTER_COLOR);
      setCharKey(section, 1, 2, 11291, 11292, "7", "&", CHARACTER_COLOR);
      setCharKey(section, 2, 2, 11293, 11294, "8", "*", CHARACTER_COLOR);
      setCharKey(section, 3, 2, 11295, 11296, "9", "(", CHARACTER_COLOR);
      setCharKey(section, 4, 2, 11277, 11278, "0", ")", CHARACTER_COLOR);
      setCharKey(section, 5, 2, 11265, 11266, "[", "{", CHARACTER_COLOR);
      setCharKey(section, 6, 2, 11267, 11268, "]", "}", CHARACTER_COLOR);

      // letters
      setCharKey(section, 0, 3, 11202, 11201, "a", "A", CHARACTER_COLOR);
      // For letters, the lowercase code is one above the uppercase code, for example "b" 11204 and
      // "B" 11203.
      setCharKey(section, 1, 3, 11204, 11203, "b", "B", CHARACTER_COLOR);
      setCharKey(section, 2, 3, 11206, 11205, "c", "C", CHARACTER_COLOR);
      setCharKey(section, 3, 3, 11208, 11207, "d", "D", CHARACTER_COLOR);
      setCharKey(section, 4, 3, 11210, 11209, "e", "E", CHARACTER_COLOR);
      setCharKey(section, 5, 3, 11212, 11211, "f", "F", CHARACTER_COLOR);
      setCharKey(section, 6, 3, 11214, 11213, "g", "G", CHARACTER_COLOR);
      setCharKey(section, 0, 4, 11216, 11215, "h", "H", CHARACTER_COLOR);
      setCharKey(section, 1, 4, 11218, 11217, "i", "I", CHARACTER_COLOR);
      setCharKey(section, 2, 4, 11220, 11219, "j", "J", CHARACTER_COLOR);
      setCharKey(section, 3, 4, 11222, 11221, "k", "K", CHARACTER_COLOR);
      setCharKey(section, 4, 4, 11224, 11223, "l", "L", CHARACTER_COLOR);
      setCharKey(section, 5, 4, 11226, 11225, "m", "M", CHARACTER_COLOR);
      setCharKey(section, 6, 4, 11228, 11227, "n", "N", CHARACTER_COLOR);

      setCharKey(section, 0, 5, 11230, 11229, "o", "O", CHARACTER_COLOR);
      setCharKey(section, 1, 5, 11232, 11231, "p", "P", CHARACTER_COLOR);
      setCharKey(section, 2, 5, 11234, 11233, "q", "Q", CHARACTER_COLOR);
      setCharKey(section, 3, 5, 11236, 11235, "r", "R", CHARACTER_COLOR);
      setCharKey(section, 4, 5, 11238, 11237, "s", "S", CHARACTER_COLOR);
      setCharKey(section, 5, 5, 11240, 11239, "t", "T", CHARACTER_COLOR);
      setCharKey(section, 6, 5, 11242, 11241, "u", "U", CHARACTER_COLOR);
      setCharKey(section, 0, 6, 11244, 11243, "v", "V", CHARACTER_COLOR);
      setCharKey(section, 1, 6, 11246, 11245, "w", "W", CHARACTER_COLOR);
      setCharKey(section, 2, 6, 11248, 11247, "x", "X", CHARACTER_COLOR);
      setCharKey(section, 3, 6, 11250, 11249, "y", "Y", CHARACTER_COLOR);
      setCharKey(section, 4, 6, 11252, 11251, "z", "Z", CHARACTER_COLOR);

      // Enter is 2 wide, covering columns 5 and 6 of row 6 after "z" in column 4. The space key
      // below spans all seven columns (0 to 6) of row 8.
      setActionKey(section, 5, 6, 2, 1, 10071, "Enter", OTHER_CHARACTER_COLOR);

      // special characters
      setCharKey(section, 0, 7, 11253, 11254, ";", ":", CHARACTER_COLOR);
      setCharKey(section, 1, 7, 11255, 11256, "'", "\"", CHARACTER_COLOR);
      setCharKey(section, 2, 7, 11257, 11258, "\\", "|", CHARACTER_COLOR);
      setCharKey(section, 3, 7, 11259, 11260, ",", "<", CHARACTER_COLOR);
      setCharKey(section, 4, 7, 11261, 11262, ".", ">", CHARACTER_COLOR);
      setCharKey(section, 5, 7, 11263, 11264, "/", "?", CHARACTER_COLOR);

      // space
      setActionKey(section, 0, 8, 7, 1, 11275, " ", OTHER_CHARACTER_COLOR);

      //LAYER: REPORT

      section = k.getLayer(2).getSection(0);

      // With an FMInterface289 the financial row has only X1 and Z1. Z1 (10053) sits in column 1
      // instead of column 2, column 2 stays empty, and the interval reports take columns 3 and 4.
      // The report codes themselves do not change between the branches.
      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 0, 0,  10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
        setActionKey(section, 1, 0,  10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3, 0,  10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
        setActionKey(section, 4, 0,  10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
      }else{
        // Each Z code is two below its X code: X1 10055 pairs with Z1 10053, and X2 10056 with Z2
        // 10054.
        setActionKey(section, 0, 0,  10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
        setActionKey(section, 1, 0,  10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
        setActionKey(section, 2, 0,  10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3, 0,  10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
      }

      // This is a separate getFM() check from the one above. Column 6 of row 0 is filled only for
      // an FMInterface289.
      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 6, 0,  10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
      }

      // Rows 1 to 7 follow the same X1, X2, Z1, Z2 order in columns 0 to 3. X keys use
      // JOURNAL_X_COLOR and Z keys JOURNAL_Z_COLOR. Here too the X code is two above the Z code,
      // for example 10040 and 10038.
      setActionKey(section, 0, 1,  10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 1,  10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 1,  10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 1,  10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
      setActionKey(section, 5, 1,  10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
      setActionKey(section, 6, 1,  10096, Localization.getString("key.report.plu.for_teller"), DefaultShopperKeyboard.JOURNAL_X_COLOR);

      setActionKey(section, 0, 2,  10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 2,  10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 2,  10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 2,  10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR);
      setActionKey(section, 5, 2,  10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR);

      setActionKey(section, 0, 3,  10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 3,  10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 3,  10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 3,  10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);

      setActionKey(section, 0, 4,  10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 5, 4,  10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);

      setActionKey(section, 0, 5,  10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 5,  10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 5,  10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 5,  10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);
      setActionKey(section, 5, 5,  10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);

      setActionKey(section, 0, 6,  10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 6,  10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 6,  10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 6,  10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);

      setActionKey(section, 0, 7,  10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 7,  10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 7,  10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 7,  10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);

      // Esc and Enter reuse codes 10006 and 10071, the same codes as on the alphanumeric and other
      // layers.
      setActionKey(section, 5, 7,  10006, "Esc", OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 7,  10071, "Enter", OTHER_CHARACTER_COLOR);


      // LAYER: OTHER
      section = k.getLayer(3).getSection(0);
      setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
      setActionKey(section, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);

      setActionKey(section, 0, 2, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 0, 3, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 0, 4, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 2, 4, 100010, "LF", OTHER_CHARACTER_COLOR);

      setActionKey(section, 6, 4, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);

      setActionKey(section, 0, 5, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);

      // Only with an FMInterface289 are columns 0 and 2 of row 8 filled. Otherwise this code
      // places nothing in those cells.
      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 0, 8, 10095, Localization.getString("key.open_day"), DefaultShopperKeyboard.OTHER_COLOR);
        setActionKey(section, 2, 8, 100009, Localization.getString("key.refund_asset"), DefaultShopperKeyboard.OTHER_COLOR);
      }

      setActionKey(section, 4, 8, 10014, "No Sale", DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 6, 8, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);


      // LAYER: COMMODITY MENU
      section = k.getLayer(4).getSection(0);
      // Rows 0 to 7 are numbered row by row: code = 80000 + row * 7 + column. For example, (4, 3)
      // gives 80000 + 21 + 4 = 80025. All labels are empty strings.
      setActionKey(section, 0, 0, 80000, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 0, 80001, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 0, 80002, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 0, 80003, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 0, 80004, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 0, 80005, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 0, 80006, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 1, 80007, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 1, 80008, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 1, 80009, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 1, 80010, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 1, 80011, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 1, 80012, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 1, 80013, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 2, 80014, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 2, 80015, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 2, 80016, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 2, 80017, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 2, 80018, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 2, 80019, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 2, 80020, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 3, 80021, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 3, 80022, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 3, 80023, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 3, 80024, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 3, 80025, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 3, 80026, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 3, 80027, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 4, 80028, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 4, 80029, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 4, 80030, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 4, 80031, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 4, 80032, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 4, 80033, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 4, 80034, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 5, 80035, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 5, 80036, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 5, 80037, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 5, 80038, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 5, 80039, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 5, 80040, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 5, 80041, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 6, 80042, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 6, 80043, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 6, 80044, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 6, 80045, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 6, 80046, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 6, 80047, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 6, 80048, "", COMMODITY_MENU_COLOR);

      setActionKey(section, 0, 7, 80049, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 1, 7, 80050, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 2, 7, 80051, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 3, 7, 80052, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 4, 7, 80053, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 5, 7, 80054, "", COMMODITY_MENU_COLOR);
      setActionKey(section, 6, 7, 80055, "", COMMODITY_MENU_COLOR);


      setActionKey(section, 0, 8, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
      setActionKey(section, 1, 8, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
      setActionKey(section, 2, 8, 10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR);
      setActionKey(section, 3, 8, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
      setActionKey(section, 4, 8, 60002, "Media3", MEDIA_COLOR);
      setActionKey(section, 5, 8, 60001, "Media2", MEDIA_COLOR);
      setActionKey(section, 6, 8, 10013, "Hotovos\u0165", MEDIA_COLOR);

      return k;
    }
}
