package sk.tallemex.pos.keyboard.setup;

import general.ERPSingleton;

import java.awt.Color;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

/**
 * Builds the default restaurant keyboard layout on a 15 x 15 grid. The colour constants below
 * alias the DefaultShopperKeyboard palette, so these layouts share its colours.
 */
public class Keyboard {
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
   * Creates an empty 15 x 15 restaurant keyboard and fills the switch panel and layers 0 to 3.
   * Every coordinate here stays within 0..14 on both axes, including the two keys that span
   * several cells. Keys are placed as (section, column, row, action id, label, colour).
   */
  public static Keyboard openDefaultRestaurant_15_15() {
    Keyboard kbd = Keyboard.createNewRestaurant_15_15();
    // The switch panel keys stay visible across layers. Their labels follow the content built into
    // layers 0 to 3 below (selling, alphanumeric, report, other), so keep the two in step if a
    // layer is moved.
    KeyboardSection sec1 = kbd.getSwitchPanelLayer().getSection(0);
    setActionKey(sec1, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 4, 0, 10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR);
    setActionKey(sec1, 5, 0, 10024, "ID", OTHER_COLOR);
    
    // commodity menu keys: 15 x 10 grid, action ids 80000-80149 row by row
    KeyboardSection sec0 = kbd.getLayer(0).getSection(0);
    // Action id = 80000 + 15 * row + column. For example, column 3, row 2 gives 80033. Adding
    // columns or rows changes every id after the first row.
    setActionKey(sec0, 0, 0, 80000, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 0, 80001, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 0, 80002, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 0, 80003, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 0, 80004, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 0, 80005, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 0, 80006, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 0, 80007, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 0, 80008, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 0, 80009, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 0, 80010, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 0, 80011, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 0, 80012, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 0, 80013, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 0, 80014, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 1, 80015, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 1, 80016, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 1, 80017, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 1, 80018, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 1, 80019, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 1, 80020, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 1, 80021, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 1, 80022, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 1, 80023, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 1, 80024, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 1, 80025, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 1, 80026, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 1, 80027, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 1, 80028, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 1, 80029, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 2, 80030, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 2, 80031, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 2, 80032, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 2, 80033, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 2, 80034, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 2, 80035, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 2, 80036, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 2, 80037, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 2, 80038, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 2, 80039, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 2, 80040, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 2, 80041, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 2, 80042, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 2, 80043, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 2, 80044, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 3, 80045, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 3, 80046, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 3, 80047, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 3, 80048, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 3, 80049, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 3, 80050, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 3, 80051, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 3, 80052, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 3, 80053, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 3, 80054, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 3, 80055, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 3, 80056, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 3, 80057, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 3, 80058, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 3, 80059, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 4, 80060, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 4, 80061, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 4, 80062, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 4, 80063, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 4, 80064, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 4, 80065, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 4, 80066, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 4, 80067, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 4, 80068, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 4, 80069, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 4, 80070, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 4, 80071, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 4, 80072, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 4, 80073, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 4, 80074, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 5, 80075, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 5, 80076, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 5, 80077, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 5, 80078, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 5, 80079, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 5, 80080, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 5, 80081, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 5, 80082, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 5, 80083, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 5, 80084, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 5, 80085, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 5, 80086, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 5, 80087, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 5, 80088, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 5, 80089, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 6, 80090, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 6, 80091, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 6, 80092, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 6, 80093, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 6, 80094, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 6, 80095, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 6, 80096, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 6, 80097, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 6, 80098, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 6, 80099, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 6, 80100, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 6, 80101, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 6, 80102, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 6, 80103, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 6, 80104, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 7, 80105, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 7, 80106, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 7, 80107, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 7, 80108, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 7, 80109, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 7, 80110, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 7, 80111, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 7, 80112, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 7, 80113, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 7, 80114, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 7, 80115, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 7, 80116, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 7, 80117, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 7, 80118, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 7, 80119, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 8, 80120, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 8, 80121, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 8, 80122, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 8, 80123, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 8, 80124, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 8, 80125, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 8, 80126, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 8, 80127, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 8, 80128, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 8, 80129, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 8, 80130, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 8, 80131, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 8, 80132, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 8, 80133, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 8, 80134, "", COMMODITY_MENU_COLOR);
    
    setActionKey(sec0, 0, 9, 80135, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 1, 9, 80136, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 2, 9, 80137, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 3, 9, 80138, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 4, 9, 80139, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 5, 9, 80140, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 6, 9, 80141, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 7, 9, 80142, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 8, 9, 80143, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 9, 9, 80144, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 10, 9, 80145, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 11, 9, 80146, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 12, 9, 80147, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 13, 9, 80148, "", COMMODITY_MENU_COLOR);
    setActionKey(sec0, 14, 9, 80149, "", COMMODITY_MENU_COLOR);
    
    
    // Rows 10 to 14 of the selling layer use only columns 4 to 13, below the commodity grid.
    // Cursor ids are 12000 up, 12001 down, 12004 page up and 12005 page down.
    setActionKey(sec0, 4, 10, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
    setActionKey(sec0, 5, 10, 10021, Localization.getString("key.refund"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 6, 10, 10023, Localization.getString("key.correction"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 7, 10, 10022, Localization.getString("key.void"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 8, 10, 10020, Localization.getString("key.total_void"), DefaultShopperKeyboard.OTHER_COLOR);
    // Keypad ids are 11000 + digit (7 -> 11007, 0 -> 11000), with 11011 for "." and 11012 for "/".
    setActionKey(sec0, 9, 10, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 10, 10, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 11, 10, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 12, 10, 10006, "CLR", OTHER_COLOR);
    // A key labelled MediaN uses id 60000 + N - 1, so Media4 -> 60003 and Media2 -> 60001.
    setActionKey(sec0, 13, 10, 60003, "Media4", MEDIA_COLOR);
    
    setActionKey(sec0, 4, 11, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
    setActionKey(sec0, 5, 11, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 6, 11, 10067, Localization.getString("key.report"), MESSAGE_COLOR);
    setActionKey(sec0, 7, 11, 10010, Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 8, 11, 10009, Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 9, 11, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 10, 11, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 11, 11, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 12, 11, 10004, Localization.getString("key.repeat"), OTHER_COLOR);
    setActionKey(sec0, 13, 11, 60002, "Media3", MEDIA_COLOR);
    
    setActionKey(sec0, 4, 12, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
    setActionKey(sec0, 5, 12, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
    setActionKey(sec0, 6, 12, 10025, Localization.getString("key.desk"), OTHER_COLOR);
    setActionKey(sec0, 7, 12, 10026, Localization.getString("key.store_desk"), OTHER_COLOR);
    setActionKey(sec0, 8, 12, 10027, Localization.getString("key.split_paragon"), OTHER_COLOR);
    setActionKey(sec0, 9, 12, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 10, 12, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 11, 12, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 12, 12, 10005, Localization.getString("key.return_container"), OTHER_COLOR);
    setActionKey(sec0, 13, 12, 60001, "Media2", MEDIA_COLOR);
    
    setActionKey(sec0, 4, 13, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);
    setActionKey(sec0, 5, 13, 10069, Localization.getString("key.print_pre_paragon"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 6, 13, 10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 7, 13, 10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 8, 13, 10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 9, 13, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 10, 13, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 11, 13, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 12, 13, 10007, Localization.getString("key.price"), OTHER_COLOR);
    // The two extra arguments make this key one column wide and two rows tall, covering column 13
    // of rows 13 and 14. Row 14 leaves column 13 empty for this reason. Placing another key there
    // would overlap it.
    setActionKey(sec0, 13, 13, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);
    
    
    // The discount keys %1 to %3 map to 40001 to 40003.
    setActionKey(sec0, 4, 14, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 5, 14, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 6, 14, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 7, 14, 10014, "No Sale", OTHER_OPERATION_COLOR);
    setActionKey(sec0, 8, 14, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 9, 14, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 10, 14, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 11, 14, 10001, "PLU", OTHER_COLOR);
    setActionKey(sec0, 12, 14, 10002, "EAN", OTHER_COLOR);
    
    // Alphanumeric layer. Keys start at column 5, and columns 0 to 4 are left empty.
    sec0 = kbd.getLayer(1).getSection(0);
    
    // Esc reuses 10006, the id of the CLR key on layer 0, and BS reuses 11100, the backspace id.
    // Enter is 10071 on every layer that has it.
    setActionKey(sec0, 5, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 6, 0, 11273, "Shift", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 7, 0, 11271, "Caps", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 8, 0, 11269, "Tab", OTHER_CHARACTER_COLOR);
    
    setActionKey(sec0, 14, 0, 11100, "BS", OTHER_CHARACTER_COLOR);
    
    // Each character key carries an unshifted and a shifted id and label. Digit d uses 11277 + 2 *
    // d, with its shifted symbol one higher: 1 -> 11279 / "!" 11280, and 0 -> 11277 / ")" 11278.
    // Because of this, "0" sits after "9" in column 14 but has the lowest id.
    setCharKey(sec0, 5, 1, 11279, 11280, "1", "!", CHARACTER_COLOR);
    setCharKey(sec0, 6, 1, 11281, 11282, "2", "@", CHARACTER_COLOR);
    setCharKey(sec0, 7, 1, 11283, 11284, "3", "#", CHARACTER_COLOR);
    setCharKey(sec0, 8, 1, 11285, 11286, "4", "$", CHARACTER_COLOR);
    setCharKey(sec0, 9, 1, 11287, 11288, "5", "%", CHARACTER_COLOR);
    setCharKey(sec0, 10, 1, 11289, 11290, "6", "^", CHARACTER_COLOR);
    setCharKey(sec0, 11, 1, 11291, 11292, "7", "&", CHARACTER_COLOR);
    setCharKey(sec0, 12, 1, 11293, 11294, "8", "*", CHARACTER_COLOR);
    setCharKey(sec0, 13, 1, 11295, 11296, "9", "(", CHARACTER_COLOR);
    setCharKey(sec0, 14, 1, 11277, 11278, "0", ")", CHARACTER_COLOR);
    
    // Letter ids run alphabetically in steps of two from A = 11201 to Z = 11251. The lowercase id
    // is the uppercase id + 1, so q is 11234 and Q is 11233. Note that the lowercase id is passed
    // first.
    setCharKey(sec0, 5, 2, 11234, 11233, "q", "Q", CHARACTER_COLOR);
    setCharKey(sec0, 6, 2, 11246, 11245, "w", "W", CHARACTER_COLOR);
    setCharKey(sec0, 7, 2, 11210, 11209, "e", "E", CHARACTER_COLOR);
    setCharKey(sec0, 8, 2, 11236, 11235, "r", "R", CHARACTER_COLOR);
    setCharKey(sec0, 9, 2, 11240, 11239, "t", "T", CHARACTER_COLOR);
    setCharKey(sec0, 10, 2, 11250, 11249, "y", "Y", CHARACTER_COLOR);
    setCharKey(sec0, 11, 2, 11242, 11241, "u", "U", CHARACTER_COLOR);
    setCharKey(sec0, 12, 2, 11218, 11217, "i", "I", CHARACTER_COLOR);
    setCharKey(sec0, 13, 2, 11230, 11229, "o", "O", CHARACTER_COLOR);
    setCharKey(sec0, 14, 2, 11232, 11231, "p", "P", CHARACTER_COLOR);
    
    setCharKey(sec0, 5, 3, 11202, 11201, "a", "A", CHARACTER_COLOR);
    setCharKey(sec0, 6, 3, 11238, 11237, "s", "S", CHARACTER_COLOR);
    setCharKey(sec0, 7, 3, 11208, 11207, "d", "D", CHARACTER_COLOR);
    setCharKey(sec0, 8, 3, 11212, 11211, "f", "F", CHARACTER_COLOR);
    setCharKey(sec0, 9, 3, 11214, 11213, "g", "G", CHARACTER_COLOR);
    setCharKey(sec0, 10, 3, 11216, 11215, "h", "H", CHARACTER_COLOR);
    setCharKey(sec0, 11, 3, 11220, 11219, "j", "J", CHARACTER_COLOR);
    setCharKey(sec0, 12, 3, 11222, 11221, "k", "K", CHARACTER_COLOR);
    setCharKey(sec0, 13, 3, 11224, 11223, "l", "L", CHARACTER_COLOR);
    setActionKey(sec0, 14, 3, 10071, "Enter", OTHER_CHARACTER_COLOR);
    
    setCharKey(sec0, 5, 4, 11252, 11251, "z", "Z", CHARACTER_COLOR);
    setCharKey(sec0, 6, 4, 11248, 11247, "x", "X", CHARACTER_COLOR);
    setCharKey(sec0, 7, 4, 11206, 11205, "c", "C", CHARACTER_COLOR);
    setCharKey(sec0, 8, 4, 11244, 11243, "v", "V", CHARACTER_COLOR);
    setCharKey(sec0, 9, 4, 11204, 11203, "b", "B", CHARACTER_COLOR);
    setCharKey(sec0, 10, 4, 11228, 11227, "n", "N", CHARACTER_COLOR);
    setCharKey(sec0, 11, 4, 11226, 11225, "m", "M", CHARACTER_COLOR);
    setCharKey(sec0, 12, 4, 11259, 11260, ",", "<", CHARACTER_COLOR);
    setCharKey(sec0, 13, 4, 11261, 11262, ".", ">", CHARACTER_COLOR);
    
    // The space bar is six columns wide and one row tall, starting at column 8 of row 5. It covers
    // columns 8 to 13.
    setActionKey(sec0, 8, 5, 6, 1, 11275, " ", OTHER_CHARACTER_COLOR);
    
    
    // The report layer. Within each report group, Z1 = base, Z2 = base + 1, X1 = base + 2 and X2 =
    // base + 3. For example, PLU uses 10038 to 10041 and category uses 10048 to 10051. Z keys use
    // JOURNAL_Z_COLOR, and X keys use JOURNAL_X_COLOR.
    sec0 = kbd.getLayer(2).getSection(0);
    // The financial row depends on the fiscal module type. With FMInterface289 there is only X1/Z1
    // (Z1 in column 1), plus interval reports and note confirmation. Otherwise the row holds X1,
    // X2, Z1 and Z2 in columns 0 to 3, with Z1 in column 2. Columns 4, 5 and 9 are left free in
    // the second case, so the journal key at column 7 fits both layouts.
    if (ERPSingleton.getFM() instanceof FMInterface289) {
    	setActionKey(sec0, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
    	setActionKey(sec0, 1, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
    	setActionKey(sec0, 4, 0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
    	setActionKey(sec0, 5, 0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
    	setActionKey(sec0, 9, 0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
    } else {
    	setActionKey(sec0, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
    	setActionKey(sec0, 1, 0, 10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
    	setActionKey(sec0, 2, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
    	setActionKey(sec0, 3, 0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
    }
    setActionKey(sec0, 7, 0, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);
    

    // The grouped rows keep the same column order: X1, X2, Z1, Z2 in columns 0 to 3. Extra reports
    // of a group go in columns 5 and up.
    setActionKey(sec0, 0, 1, 10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 1, 10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 5, 1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
    setActionKey(sec0, 6, 1, 10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR);
    setActionKey(sec0, 7, 1, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);
    

    setActionKey(sec0, 0, 2, 10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 2, 10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 2, 10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 2, 10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 5, 2, 10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR);
    
    setActionKey(sec0, 0, 3, 10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 3, 10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 3, 10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 3, 10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);
    
    setActionKey(sec0, 0, 4, 10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR);
    
    setActionKey(sec0, 0, 5, 10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 5, 10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 5, 10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 5, 10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);
    
    // Category reports share row 5 with assortment, shifted to columns 4 to 7, so both groups fit
    // in one row.
    setActionKey(sec0, 4, 5, 10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 5, 5, 10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 6, 5, 10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 7, 5, 10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);
    
    setActionKey(sec0, 0, 6, 10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 6, 10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 6, 10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 6, 10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);
    
    // In this layer Esc and Enter sit in the bottom-right corner. Layer 3 places them top-left
    // instead.
    setActionKey(sec0, 13, 14, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 14, 10071, "Enter", OTHER_CHARACTER_COLOR);
    
    
    // The other layer. Only the corners, rows 0, 6 and 14, are filled.
    sec0 = kbd.getLayer(3).getSection(0);
    setActionKey(sec0, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);

    setActionKey(sec0, 0, 6, 100010, "LF", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 6, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);
    // The same fiscal module check as for the report layer. The open-day and refund-asset keys
    // exist only for FMInterface289, and column 0 and column 2 of row 14 stay empty otherwise.
    if (ERPSingleton.getFM() instanceof FMInterface289) {
    	setActionKey(sec0, 0, 14, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
    	setActionKey(sec0, 2, 14, 100009, Localization.getString("key.refund_asset"), OTHER_COLOR);
    }
    // The exit key is always present in the bottom-right corner, whatever fiscal module type is in
    // use.
    setActionKey(sec0, 14, 14, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);
    
    return kbd;
  }
    
}
