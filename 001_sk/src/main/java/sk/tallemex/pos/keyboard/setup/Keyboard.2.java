package sk.tallemex.pos.keyboard.setup;

import general.ERPSingleton;

import java.awt.Color;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

public class Keyboard
{
	/**
	 * These aliases share DefaultShopperKeyboard's colors, so changing a color there also
	 * recolours this layout. Colors used only a few times are referenced from
	 * DefaultShopperKeyboard directly below.
	 */
	private static final Color CHARACTER_COLOR = DefaultShopperKeyboard.CHARACTER_COLOR;
	private static final Color OTHER_CHARACTER_COLOR = DefaultShopperKeyboard.OTHER_CHARACTER_COLOR;
	private static final Color JOURNAL_X_COLOR = DefaultShopperKeyboard.JOURNAL_X_COLOR;
	private static final Color JOURNAL_Z_COLOR = DefaultShopperKeyboard.JOURNAL_Z_COLOR;
	private static final Color OTHER_COLOR = DefaultShopperKeyboard.OTHER_COLOR;
	private static final Color OTHER_OPERATION_COLOR = DefaultShopperKeyboard.OTHER_OPERATION_COLOR;
	private static final Color MEDIA_COLOR = DefaultShopperKeyboard.MEDIA_COLOR;
	private static final Color MESSAGE_COLOR = DefaultShopperKeyboard.MESSAGE_COLOR;

	// Builds the default shopper keyboard: the layer switch panel, then the selling,
	// alphanumeric, report and other layers.
	public static Keyboard openDefaultShopper()
	{
		Keyboard keyboard = Keyboard.createNewShopper();

		// The four switch keys are listed in the same order as layers 0 to 3 are filled below
		// (selling, alphanumeric, report, other). Keep the two orders together when reordering.
		KeyboardSection section = keyboard.getSwitchPanelLayer().getSection(0);			
		setActionKey(section, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
		
		// Selling layer. Columns 1 to 8 hold hard PLU keys, column 14 holds the media keys, and
		// columns 15 to 17 hold the digit pad.
		section = keyboard.getLayer(0).getSection(0);
		setActionKey(section, 0, 0, 10024, "ID", OTHER_COLOR);
		// The hard PLU grid follows one rule: column c (1 to 8) in row r gets code 30000 + 8r + c
		// and label HardPlu(8r + c). For example, row 2 column 3 gives 30019 "HardPlu19", and row
		// 4 column 8 gives the last key, 30040 "HardPlu40".
		setActionKey(section, 1, 0, 30001, "HardPlu1", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 0, 30002, "HardPlu2", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 0, 30003, "HardPlu3", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 0, 30004, "HardPlu4", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 0, 30005, "HardPlu5", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 0, 30006, "HardPlu6", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 0, 30007, "HardPlu7", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 0, 30008, "HardPlu8", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 9, 0, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 10, 0, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 11, 0, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 12, 0, 10023, Localization.getString("key.correction"), OTHER_COLOR);
		setActionKey(section, 13, 0, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
		// Media keys run downward from Media4 (60003) in row 0 to Media2 (60001) in row 2. The
		// cash key below them uses a separate code, 10013.
		setActionKey(section, 14, 0, 60003, "Media4", MEDIA_COLOR);
		setActionKey(section, 15, 0, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 16, 0, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 0, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
		setActionKey(section, 18, 0, 10006, "CLR", OTHER_COLOR);
		
		setActionKey(section, 0, 1, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
		setActionKey(section, 1, 1, 30009, "HardPlu9", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 1, 30010, "HardPlu10", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 1, 30011, "HardPlu11", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 1, 30012, "HardPlu12", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 1, 30013, "HardPlu13", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 1, 30014, "HardPlu14", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 1, 30015, "HardPlu15", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 1, 30016, "HardPlu16", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 9, 1, 10100, "PRICE 1", DefaultShopperKeyboard.PRICE_COLOR);
		setActionKey(section, 10, 1, 10101, "PRICE 2", DefaultShopperKeyboard.PRICE_COLOR);
		setActionKey(section, 11, 1, 10067, Localization.getString("key.report"), MESSAGE_COLOR);
		setActionKey(section, 12, 1, 10022, Localization.getString("key.void"), OTHER_COLOR);
		setActionKey(section, 13, 1, 10021, Localization.getString("key.refund"), OTHER_COLOR);
		setActionKey(section, 14, 1, 60002, "Media3", MEDIA_COLOR);
		setActionKey(section, 15, 1, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 1, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 1, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 1, 10004, Localization.getString("key.repeat"), OTHER_COLOR);
		
		setActionKey(section, 0, 2, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
		setActionKey(section, 1, 2, 30017, "HardPlu17", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 2, 30018, "HardPlu18", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 2, 30019, "HardPlu19", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 2, 30020, "HardPlu20", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 2, 30021, "HardPlu21", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 2, 30022, "HardPlu22", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 2, 30023, "HardPlu23", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 2, 30024, "HardPlu24", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 9, 2, 20001, "PACK 1", DefaultShopperKeyboard.PACKAGE_COLOR);
		setActionKey(section, 10, 2, 20002, "PACK 2", DefaultShopperKeyboard.PACKAGE_COLOR);
		setActionKey(section, 11, 2, 10073, Localization.getString("key.electronical_scale"), DefaultShopperKeyboard.PACKAGE_COLOR);
		setActionKey(section, 11, 2, 100008, Localization.getString("key.electronical_scale") + "2", DefaultShopperKeyboard.PACKAGE_COLOR);
		setActionKey(section, 12, 2, 10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR);
		setActionKey(section, 13, 2, 10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR);
		setActionKey(section, 14, 2, 60001, "Media2", MEDIA_COLOR);
		setActionKey(section, 15, 2, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 2, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 2, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 2, 10005, Localization.getString("key.return_container"), OTHER_COLOR);
		
		setActionKey(section, 0, 3, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
		setActionKey(section, 1, 3, 30025, "HardPlu25", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 3, 30026, "HardPlu26", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 3, 30027, "HardPlu27", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 3, 30028, "HardPlu28", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 3, 30029, "HardPlu29", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 3, 30030, "HardPlu30", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 3, 30031, "HardPlu31", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 3, 30032, "HardPlu32", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 9, 3, 10020, Localization.getString("key.total_void"), OTHER_OPERATION_COLOR);
		setActionKey(section, 10, 3, 10019, "Store / Restore", OTHER_OPERATION_COLOR);
		setActionKey(section, 11, 3, 10018, "Show price", OTHER_OPERATION_COLOR);
		setActionKey(section, 12, 3, 10014, "No Sale", OTHER_OPERATION_COLOR);
		setActionKey(section, 13, 3, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
		// This overload takes a width and height in cells after column and row. This key is 1 wide
		// and 2 tall, so it also covers column 14 of row 4. That is why row 4 places nothing in
		// column 14.
		setActionKey(section, 14, 3, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);
		setActionKey(section, 15, 3, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 3, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 3, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 3, 10007, Localization.getString("key.price"), OTHER_COLOR);
		
		setActionKey(section, 0, 4, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);
		setActionKey(section, 1, 4, 30033, "HardPlu33", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 4, 30034, "HardPlu34", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 4, 30035, "HardPlu35", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 4, 30036, "HardPlu36", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 4, 30037, "HardPlu37", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 4, 30038, "HardPlu38", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 4, 30039, "HardPlu39", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 4, 30040, "HardPlu40", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 9, 4, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
		setActionKey(section, 10, 4, 10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR);
		setActionKey(section, 11, 4, 10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR);
		setActionKey(section, 12, 4, 10010, Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR);
		setActionKey(section, 13, 4, 10009, Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR);
		setActionKey(section, 15, 4, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 4, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 4, 10001, "PLU", OTHER_COLOR);
		setActionKey(section, 18, 4, 10002, "EAN", OTHER_COLOR);


		
		// Alphanumeric layer. Columns 0 to 13 form a typewriter layout, and columns 15 to 18
		// repeat the selling layer's digit pad with the same codes, so numbers stay reachable
		// while typing.
		section = keyboard.getLayer(1).getSection(0);
		
		// Esc sends the same code, 10006, as CLR in column 18. BS in column 13 and the backspace
		// key in column 17 also share code 11100. The labels differ but the action is the same.
		setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
		// setCharKey takes the unshifted code and label first, then the shifted ones. Swapping the
		// pairs swaps what Shift produces. Codes are not consecutive by column; for "0" the pair
		// is 11277/11278, below the 11279 used by "1".
		setCharKey(section, 1, 0, 11279, 11280, "1", "!", CHARACTER_COLOR);
		setCharKey(section, 2, 0, 11281, 11282, "2", "@", CHARACTER_COLOR);
		setCharKey(section, 3, 0, 11283, 11284, "3", "#", CHARACTER_COLOR);		
		setCharKey(section, 4, 0, 11285, 11286, "4", "$", CHARACTER_COLOR);
		setCharKey(section, 5, 0, 11287, 11288, "5", "%", CHARACTER_COLOR);
		setCharKey(section, 6, 0, 11289, 11290, "6", "^", CHARACTER_COLOR);
		setCharKey(section, 7, 0, 11291, 11292, "7", "&", CHARACTER_COLOR);
		setCharKey(section, 8, 0, 11293, 11294, "8", "*", CHARACTER_COLOR);
		setCharKey(section, 9, 0, 11295, 11296, "9", "(", CHARACTER_COLOR);
		setCharKey(section, 10, 0, 11277, 11278, "0", ")", CHARACTER_COLOR);
		setCharKey(section, 11, 0, 11298, 11297, "-", "_", CHARACTER_COLOR);
		setCharKey(section, 12, 0, 11300, 11299, "=", "+", CHARACTER_COLOR);
		setActionKey(section, 13, 0, 11100, "BS", OTHER_CHARACTER_COLOR);
		setActionKey(section, 15, 0, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 16, 0, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 0, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
		setActionKey(section, 18, 0, 10006, "CLR", OTHER_COLOR);
		
		// Tab, Caps and Shift are 2 cells wide, so each row's first character key starts at column
		// 2.
		setActionKey(section, 0, 1, 2, 1, 11269, "Tab", OTHER_CHARACTER_COLOR);
		setCharKey(section, 2, 1, 11234, 11233, "q", "Q", CHARACTER_COLOR);
		setCharKey(section, 3, 1, 11246, 11245, "w", "W", CHARACTER_COLOR);
		setCharKey(section, 4, 1, 11210, 11209, "e", "E", CHARACTER_COLOR);
		setCharKey(section, 5, 1, 11236, 11235, "r", "R", CHARACTER_COLOR);
		setCharKey(section, 6, 1, 11240, 11239, "t", "T", CHARACTER_COLOR);
		setCharKey(section, 7, 1, 11250, 11249, "y", "Y", CHARACTER_COLOR);
		setCharKey(section, 8, 1, 11242, 11241, "u", "U", CHARACTER_COLOR);
		setCharKey(section, 9, 1, 11218, 11217, "i", "I", CHARACTER_COLOR);
		setCharKey(section, 10, 1, 11230, 11229, "o", "O", CHARACTER_COLOR);
		setCharKey(section, 11, 1, 11232, 11231, "p", "P", CHARACTER_COLOR);
		setCharKey(section, 12, 1, 11265, 11266, "[", "{", CHARACTER_COLOR);
		setCharKey(section, 13, 1, 11267, 11268, "]", "}", CHARACTER_COLOR);
		setActionKey(section, 15, 1, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 1, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 1, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 1, 10004, Localization.getString("key.repeat"), OTHER_COLOR);
		
		setActionKey(section, 0, 2, 2, 1, 11271, "Caps", OTHER_CHARACTER_COLOR);
		setCharKey(section, 2, 2, 11202, 11201, "a", "A", CHARACTER_COLOR);
		setCharKey(section, 3, 2, 11238, 11237, "s", "S", CHARACTER_COLOR);
		setCharKey(section, 4, 2, 11208, 11207, "d", "D", CHARACTER_COLOR);
		setCharKey(section, 5, 2, 11212, 11211, "f", "F", CHARACTER_COLOR);
		setCharKey(section, 6, 2, 11214, 11213, "g", "G", CHARACTER_COLOR);
		setCharKey(section, 7, 2, 11216, 11215, "h", "H", CHARACTER_COLOR);
		setCharKey(section, 8, 2, 11220, 11219, "j", "J", CHARACTER_COLOR);
		setCharKey(section, 9, 2, 11222, 11221, "k", "K", CHARACTER_COLOR);
		setCharKey(section, 10, 2, 11224, 11223, "l", "L", CHARACTER_COLOR);
		setCharKey(section, 11, 2, 11253, 11254, ";", ":", CHARACTER_COLOR);
		setCharKey(section, 12, 2, 11255, 11256, "'", "\"", CHARACTER_COLOR);
		setCharKey(section, 13, 2, 11257, 11258, "\\", "|", CHARACTER_COLOR);
		setActionKey(section, 15, 2, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 2, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 2, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 2, 10005, Localization.getString("key.return_container"), OTHER_COLOR);
		
		setActionKey(section, 0, 3, 2, 1, 11273, "Shift", OTHER_CHARACTER_COLOR);
		setCharKey(section, 2, 3, 11252, 11251, "z", "Z", CHARACTER_COLOR);
		setCharKey(section, 3, 3, 11248, 11247, "x", "X", CHARACTER_COLOR);
		setCharKey(section, 4, 3, 11206, 11205, "c", "C", CHARACTER_COLOR);
		setCharKey(section, 5, 3, 11244, 11243, "v", "V", CHARACTER_COLOR);
		setCharKey(section, 6, 3, 11204, 11203, "b", "B", CHARACTER_COLOR);
		setCharKey(section, 7, 3, 11228, 11227, "n", "N", CHARACTER_COLOR);
		setCharKey(section, 8, 3, 11226, 11225, "m", "M", CHARACTER_COLOR);		
		setCharKey(section, 9, 3, 11259, 11260, ",", "<", CHARACTER_COLOR);
		setCharKey(section, 10, 3, 11261, 11262, ".", ">", CHARACTER_COLOR);
		setCharKey(section, 11, 3, 11263, 11264, "/", "?", CHARACTER_COLOR);
		// Enter is 2 wide and covers columns 12 and 13 of this row, which is why those columns get
		// no other key.
		setActionKey(section, 12, 3, 2, 1, 10071, "Enter", OTHER_CHARACTER_COLOR);
		setActionKey(section, 15, 3, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 3, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 3, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 3, 10007, Localization.getString("key.price"), OTHER_COLOR);
		
		// The space bar starts at column 3 and is 6 wide, covering columns 3 to 8 of the bottom
		// row.
		setActionKey(section, 3, 4, 6, 1, 11275, " ", OTHER_CHARACTER_COLOR);
		setActionKey(section, 15, 4, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 4, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 4, 10001, "PLU", OTHER_COLOR);
		setActionKey(section, 18, 4, 10002, "EAN", OTHER_COLOR);
		

		// Report layer. X reports use JOURNAL_X_COLOR and Z reports use JOURNAL_Z_COLOR. In each
		// four-key group the Z1 code is the X1 code minus 2, and each Z2 code is its X2 code minus
		// 2. For example, the PLU group is X1 10040, X2 10041, Z1 10038, Z2 10039.
		section = keyboard.getLayer(2).getSection(0);
		// The fiscal module type is checked once, while the keyboard is built. With FMInterface289
		// there are no X2/Z2 financial keys, so Z1 moves to column 1. Interval reports and note
		// confirmation are added instead.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 4, 0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
			setActionKey(section, 5, 0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
			setActionKey(section, 18, 0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
		}
		else
		{
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
			setActionKey(section, 2, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 3, 0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
		}
		// The journal key is placed after the branch because column 7 of row 0 is free in both
		// variants.
		setActionKey(section, 7, 0, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);
		
		
		setActionKey(section, 0, 1, 10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 1, 10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
		
		setActionKey(section, 5, 1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
		setActionKey(section, 6, 1, 10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR);
		setActionKey(section, 7, 1, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);
		
		
		setActionKey(section, 9, 1, 10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 10, 1, 10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 11, 1, 10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 12, 1, 10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);
		
		setActionKey(section, 13, 1, 10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 14, 1, 10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 15, 1, 10048, Localization.getString("key.report.category.Z1") , JOURNAL_Z_COLOR);
		setActionKey(section, 16, 1, 10049, Localization.getString("key.report.category.Z2") , JOURNAL_Z_COLOR);
		
		setActionKey(section, 0, 2, 10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 2, 10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 2, 10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 2, 10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR);
		
		setActionKey(section, 5, 2, 10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR);
		
		setActionKey(section, 0, 3, 10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 3, 10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR);
		
		
		setActionKey(section, 2, 3, 10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 3, 10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);

		setActionKey(section, 0, 4, 10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR);
		
		// Esc and Enter reuse codes 10006 and 10071 from the other layers. Here they sit at the
		// bottom right, while on the last layer they sit at the top left.
		setActionKey(section, 17, 4, 10006, "Esc", OTHER_CHARACTER_COLOR);
		setActionKey(section, 18, 4, 10071, "Enter", OTHER_CHARACTER_COLOR);
		
		// Other layer. This layer places no keys in rows 1 and 3.
		section = keyboard.getLayer(3).getSection(0);		
		setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
		setActionKey(section, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
		setActionKey(section, 0, 2, 100010, "LF", OTHER_CHARACTER_COLOR);

		setActionKey(section, 18, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);
		setActionKey(section, 18, 2, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);
		// Opening a day and refunding are offered only with FMInterface289. Without it, columns 0
		// and 2 of row 4 stay empty.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			setActionKey(section, 0, 4, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
			setActionKey(section, 2, 4, 100009, Localization.getString("key.refund_asset"), OTHER_COLOR);
		}
		// Exit is placed unconditionally, so this layer always offers a way out.
		setActionKey(section, 18, 4, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);

		return keyboard;
	}
}
