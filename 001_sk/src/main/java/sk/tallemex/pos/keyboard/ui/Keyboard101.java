/*
 * Builds two on-screen key layers for a point-of-sale keyboard and reports fixed sizing values for
 * them. init creates a 5x4 numeric panel as layer 0 and a 5-row function panel as layer 1,
 * registers both with setKeyboardLayer, and only then fills them key by key. Every key is made by
 * createSimpleKey from a numeric action id, a label and a color constant. Both panels use
 * GridLayout, which fills row by row from the top left, so the add order alone decides each key's
 * cell. The overridden getters return constants: 3 for discount keys and 0 for every other count,
 * menu size and ratio.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class Keyboard101 extends Keyboard {

	private static final long serialVersionUID = 1L;
	private JPanel numPanel;
	private JPanel otherPanel;

	public Keyboard101(sk.tallemex.pos.keyboard.Keyboard keyboard) {
		super(keyboard);
	}

	@Override
	protected void init() {
		numPanel = new JPanel();
		// Twenty cells, filled exactly by the twenty keys added at the end of init, four per row.
		numPanel.setLayout(new GridLayout(5, 4));
		// The panel is handed to layer 0 while still empty. Its keys are added later through
		// numPanel, which still refers to the registered object.
		setKeyboardLayer(0, numPanel);

		otherPanel = new JPanel();
		// GridLayout with a nonzero row count ignores the column count and uses ceil(keys / 5)
		// columns. The 70 keys added here fill 14 columns exactly. One more key would give 15
		// columns and shift every row.
		otherPanel.setLayout(new GridLayout(5, 14));
		// Layer 1 is registered before any keys exist. The function keys below are added to it in
		// reading order.
		setKeyboardLayer(1, otherPanel);

		// other panel, filled row by row
		otherPanel.add(createSimpleKey(30001, "HardPlu1", HARDPLU_COLOR));
		// Rows 1 to 4 of this layer each start with seven HardPlu keys, numbered upward from
		// 30001. Category and operation keys follow them. The last column is kept for PgUp, Up,
		// Down, PgDown and EXIT.
		otherPanel.add(createSimpleKey(30002, "HardPlu2", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30003, "HardPlu3", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30004, "HardPlu4", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30005, "HardPlu5", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30006, "HardPlu6", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30007, "HardPlu7", HARDPLU_COLOR));
		// Three discount keys with ids 40001 to 40003, the count reported by getDiscountKeyCount.
		otherPanel.add(createSimpleKey(40001, "%1", DISCOUNT_COLOR));
		otherPanel.add(createSimpleKey(40002, "%2", DISCOUNT_COLOR));
		otherPanel.add(createSimpleKey(40003, "%3", DISCOUNT_COLOR));
		otherPanel.add(createSimpleKey(10023, "CORRECTION", OTHER_COLOR));
		otherPanel.add(createSimpleKey(50002, "MACRO2", MACRO_KEY_COLOR));
		otherPanel.add(createSimpleKey(10011, "CREATE MACRO", MACRO_KEY_COLOR));
		otherPanel.add(createSimpleKey(12004, "PgUp", CURSOR_COLOR));

		// Row 2: HardPlu 8 to 14 continue the numbering, followed by the three price levels 10101
		// to 10103.
		otherPanel.add(createSimpleKey(30008, "HardPlu8", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30009, "HardPlu9", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30010, "HardPlu10", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30011, "HardPlu11", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30012, "HardPlu12", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30013, "HardPlu13", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30014, "HardPlu14", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(10101, "PRICE 1", PRICE_COLOR));
		otherPanel.add(createSimpleKey(10102, "PRICE 2", PRICE_COLOR));
		otherPanel.add(createSimpleKey(10103, "PRICE 3", PRICE_COLOR));
		otherPanel.add(createSimpleKey(10022, "STORNO", OTHER_COLOR));
		otherPanel.add(createSimpleKey(10021, "REFUND", OTHER_COLOR));
		otherPanel.add(createSimpleKey(60002, "Media2", MEDIA_COLOR));
		otherPanel.add(createSimpleKey(12000, "Up", CURSOR_COLOR));

		// Row 3 continues with HardPlu 15 to 21 and the package keys 20001 to 20003.
		otherPanel.add(createSimpleKey(30015, "HardPlu15", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30016, "HardPlu16", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30017, "HardPlu17", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30018, "HardPlu18", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30019, "HardPlu19", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30020, "HardPlu20", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30021, "HardPlu21", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(20001, "PACK 1", PACKAGE_COLOR));
		otherPanel.add(createSimpleKey(20002, "PACK 2", PACKAGE_COLOR));
		otherPanel.add(createSimpleKey(20003, "PACK 3", PACKAGE_COLOR));
		otherPanel.add(createSimpleKey(10016, "Vklad R/A", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10017, "V\u00fdber P/O", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(60001, "Media1", MEDIA_COLOR));
		otherPanel.add(createSimpleKey(12001, "Down", CURSOR_COLOR));

		// Row 4 has seven HardPlu keys, then seven operation, message and media keys, ending with
		// PgDown in the last column.
		otherPanel.add(createSimpleKey(30022, "HardPlu22", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30023, "HardPlu23", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30024, "HardPlu24", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30025, "HardPlu25", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30026, "HardPlu26", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30027, "HardPlu27", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30028, "HardPlu28", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(10020, "T.Void", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10019, "Store / Restore", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10018, "Show price", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10014, "No Sale", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10012, "Message", MESSAGE_COLOR));
		otherPanel.add(createSimpleKey(10013, "Hotovos\u0165", MEDIA_COLOR));
		otherPanel.add(createSimpleKey(12005, "PgDown", CURSOR_COLOR));

		// EXIT takes the bottom-right cell.
		otherPanel.add(createSimpleKey(30029, "HardPlu29", HARDPLU_COLOR));
		// Row 5 holds only four HardPlu keys (29 to 32), so Split, Desk and ID fill columns 5 to 7
		// and the row still counts 14 keys.
		otherPanel.add(createSimpleKey(30030, "HardPlu30", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30031, "HardPlu31", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(30032, "HardPlu32", HARDPLU_COLOR));
		otherPanel.add(createSimpleKey(10027, "Split", OTHER_COLOR));
		otherPanel.add(createSimpleKey(10025, "Desk", OTHER_COLOR));
		otherPanel.add(createSimpleKey(10024, "ID", OTHER_COLOR));
		otherPanel.add(createSimpleKey(70001, "Tender1", PRESET_TENDER_COLOR));
		otherPanel.add(createSimpleKey(70002, "Tender2", PRESET_TENDER_COLOR));
		otherPanel.add(createSimpleKey(70003, "Tender3", PRESET_TENDER_COLOR));
		otherPanel.add(createSimpleKey(10008, "SubTotal", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10010, "SubTotal (-)", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10009, "Polozka (-)", OTHER_OPERATION_COLOR));
		otherPanel.add(createSimpleKey(10000, "EXIT", OTHER_OPERATION_COLOR));

		// num panel
		// row1
		numPanel.add(createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR));
		// Row 1 of the numeric panel: multiply, divide, backspace and clear.
		numPanel.add(createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR));
		numPanel.add(createSimpleKey(11100, "BACKSPACE", OTHER_OPERATION_COLOR));
		numPanel.add(createSimpleKey(10006, "CLR", OTHER_COLOR));

		// row2
		numPanel.add(createSimpleKey(11007, "7", NUMBER_COLOR));
		// Digit ids are 11000 plus the digit, so "8" maps to 11008 and "0" below maps to 11000.
		numPanel.add(createSimpleKey(11008, "8", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11009, "9", NUMBER_COLOR));
		numPanel.add(createSimpleKey(10004, "REPEAT", OTHER_COLOR));

		// row3
		numPanel.add(createSimpleKey(11004, "4", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11005, "5", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11006, "6", NUMBER_COLOR));
		numPanel.add(createSimpleKey(10005, "RETURN CONTAINER", OTHER_COLOR));

		// row4
		numPanel.add(createSimpleKey(11001, "1", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11002, "2", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11003, "3", NUMBER_COLOR));
		numPanel.add(createSimpleKey(10007, "PRICE", OTHER_COLOR));

		// row5
		numPanel.add(createSimpleKey(11000, "0", NUMBER_COLOR));
		numPanel.add(createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR));
		// Keys 19 and 20 complete the fifth row and fill the 5x4 grid. GridLayout keeps the five
		// rows, so any further key would add a fifth column.
		numPanel.add(createSimpleKey(10001, "PLU", OTHER_COLOR));
		numPanel.add(createSimpleKey(10002, "EAN", OTHER_COLOR));
	}

	@Override
	public int getHardPluCount() {
		return 0;
	}

	@Override
	public int getMediaKeyCount() {
		return 0;
	}

	@Override
	public int getMenuHeight() {
		return 0;
	}

	@Override
	public int getMenuWidth() {
		return 0;
	}

	@Override
	public int getPresetTenderCount() {
		return 0;
	}

	@Override
	public int getDiscountKeyCount() {
		// Matches the three discount keys placed in row 1 of layer 1.
		return 3;
	}

	@Override
	public double getRatioX() {
		return 0;
	}

	@Override
	public double getRatioY() {
		return 0;
	}
}
