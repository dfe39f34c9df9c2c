/*
 * Builds a touch-screen key grid for a point-of-sale keyboard: a one-row strip of ten cells for
 * switching layers, and four GridBagLayout panels registered as layers 0 to 3. Each layer has five
 * rows of 19 cells. Each key is made from a numeric code, a label or icon, and a colour constant.
 * Empty cells are filled with NoKey placeholders. A configuration flag chooses icon or text faces
 * for the cursor, ID and exit keys, and the type of ERPSingleton.getFM() decides which report and
 * day keys appear. Every key passes through makeButton, which sizes it from the screen size and
 * the ratio getters. init finishes by selecting layer 0.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;

/**
 * The key counts and size ratios below are constants that have to agree with the layout built in
 * init. The 19 columns per row match getRatioX, the HardPlu keys match getHardPluCount, the
 * MEDIA_COLOR keys match getMediaKeyCount, and the percent keys match getDiscountKeyCount. Adding
 * or removing keys of those kinds means changing the matching getter as well.
 */
public class DefaultShopperKeyboard extends Keyboard {
	private static final long serialVersionUID = 1;
	/**
	 * A scratch reference that init points at each panel in turn: the switch strip, then layers 0
	 * to 3. Only init uses it, so after init it holds the layer 3 panel.
	 */
	private JPanel panel;

	/**
	 * The wrapped keyboard object goes to the superclass. makeButton later reads
	 * keyboard.getKeyListener() through the inherited keyboard field, so that field must be set
	 * before any key is made.
	 */
	public DefaultShopperKeyboard(
			sk.tallemex.pos.keyboard.Keyboard keyboard) {
		super(keyboard);
	}

	/**
	 * Fills the layer-switch strip and the four layers, in that order, then shows layer 0. Within
	 * each GridBag layer, keys flow left to right in the order of the makeButton calls. A key
	 * whose constraints have gridwidth REMAINDER closes its row. So inserting or dropping a single
	 * call shifts every later key in that row, and can shift the rows below it.
	 */
	@Override
	protected void init() {
		// The strip is registered before it is filled. This works because setLayerSwitch gets the
		// same JPanel object that the following calls add keys to. GridLayout(1, 10) gives ten
		// equal cells in one row, so exactly ten makeButton calls follow.
		panel = new JPanel(new GridLayout(1, 10));
		setLayerSwitch(panel);
		// The four switch keys use codes 10200 to 10203 and are listed in the same order as the
		// layers registered below at indices 0 to 3: selling, alphanumeric, report, other. Their
		// labels come from the localization bundle.
		makeButton(panel, createMultilineKey(10200, Localization.getString("key.layer.selling"), LAYER_COLOR, true));
		makeButton(panel, createMultilineKey(10201, Localization.getString("key.layer.alphanumeric"), LAYER_COLOR, true));
		makeButton(panel, createMultilineKey(10202, Localization.getString("key.layer.report"), LAYER_COLOR, true));
		makeButton(panel, createMultilineKey(10203, Localization.getString("key.layer.other"), LAYER_COLOR, true));
		// Six NoKey placeholders fill the remaining cells so that the four real switch keys stay
		// at the left with the same width as a ten-key row. Removing them would make GridLayout
		// stretch the four keys across the whole strip.
		makeButton(panel, new NoKey());
		makeButton(panel, new NoKey());
		makeButton(panel, new NoKey());
		makeButton(panel, new NoKey());
		makeButton(panel, new NoKey());
		makeButton(panel, new NoKey());

		GridBagConstraints c;
		GridBagLayout gbLayout;
		// Layer 0, the selling layer, gets a fresh panel, layout and constraints object. It is
		// registered at index 0 before its keys are added, like the strip.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(0, panel);
		// These defaults apply to every key placed with c until they are changed. weighty 1.0 lets
		// the rows share any extra height, and fill BOTH makes each key fill its cell. weightx
		// stays at its default of 0, so columns keep their preferred width and GridBagLayout
		// centres the grid horizontally when the panel is wider.
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		// When the configuration asks for no icons, the key gets a localized text face. Otherwise
		// it gets an image face. Both branches use the same code (10024 here), so the flag changes
		// only how the key looks. The same pattern repeats for page up, up, down, page down and
		// exit.
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
		  makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    // getResource looks the image up on the classpath and returns null if it is absent.
		    // ImageIcon's URL constructor throws on a null URL, and the catch below turns that
		    // into the fallback.
		    java.net.URL url = this.getClass().getResource("/img/id.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    // The fallback treats the same name as a file path relative to the process working
		    // directory. ImageIcon's file-name constructor does not throw for a missing file, so
		    // the key is still created, just without a visible picture.
		    image = new ImageIcon("img/id.png");
		  }
		  makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false), gbLayout, c);
		}
		// The forty HardPlu keys use codes 30001 to 30040, with HardPlu n at code 30000 + n. For
		// example, HardPlu8 is 30008 and HardPlu33 is 30033. Eight of them fill columns 1 to 8 of
		// each of the five rows, and getHardPluCount returns 40 to match.
		makeButton(panel, createMultilineKey(30001, "HardPlu1", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30002, "HardPlu2", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30003, "HardPlu3", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30004, "HardPlu4", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30005, "HardPlu5", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30006, "HardPlu6", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30007, "HardPlu7", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30008, "HardPlu8", HARDPLU_COLOR, false), gbLayout, c);
		// The three discount keys take codes 40001 to 40003 and are the only DISCOUNT_COLOR keys,
		// which is the count that getDiscountKeyCount reports.
		makeButton(panel, createMultilineKey(40001, "%1", DISCOUNT_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(40002, "%2", DISCOUNT_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(40003, "%3", DISCOUNT_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(60003, "Media4", MEDIA_COLOR, true), gbLayout, c);
		// X, / and backspace sit in columns 15 to 17 of the top row, above the numeric pad that
		// the following rows build in the same columns. The alphanumeric layer repeats these keys
		// with the same codes in the same columns.
		makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR), gbLayout, c);
		// Setting gridwidth to REMAINDER makes CLR the last cell of this row. The row now holds 19
		// cells: ID, eight HardPlu keys, three discount keys, correction, message, Media4, X, /
		// and backspace, then CLR.
		c.gridwidth=GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);
		// gridwidth is set back to 1 at once. Otherwise the next key would also take the rest of a
		// row and sit alone on the second line.
		c.gridwidth = 1;
		// Page up starts the second row in column 0. This column holds the cursor keys (page up,
		// up, down and page down) in rows 1 to 4.
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
		  makeButton(panel, createMultilineKey(12004, Localization.getString("key.page_up"), CURSOR_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    java.net.URL url = this.getClass().getResource("/img/page_up.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    image = new ImageIcon("img/page_up.png");
		  }
		  makeButton(panel, createImageKey(12004, image, CURSOR_COLOR, false), gbLayout, c);
		}
		makeButton(panel, createMultilineKey(30009, "HardPlu9", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30010, "HardPlu10", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30011, "HardPlu11", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30012, "HardPlu12", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30013, "HardPlu13", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30014, "HardPlu14", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30015, "HardPlu15", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30016, "HardPlu16", HARDPLU_COLOR, false), gbLayout, c);
		// The price-level labels join the localized text with a literal digit, so the number is
		// not translated. Codes 10100 and 10101 select levels 1 and 2.
		makeButton(panel, createMultilineKey(10100, Localization.getString("key.price_level") + " 1", PRICE_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10101, Localization.getString("key.price_level") + " 2", PRICE_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10067, Localization.getString("key.report"), MESSAGE_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, true), gbLayout, c);
		// Media3 (60002) and the two media keys in the next rows (Media2 at 60001 and Media4 at
		// 60003) all occupy column 14. In the fourth row the cash key at 10013 takes that column,
		// giving the four MEDIA_COLOR keys counted by getMediaKeyCount.
		makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
		makeButton(panel, createSimpleKey(11007, "7", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11008, "8", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11009, "9", (NUMBER_COLOR)), gbLayout, c);
		// Repeat closes the second row at column 18. The numeric pad 7, 8, 9 sits in columns 15 to
		// 17 just before it.
		c.gridwidth=GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10004, Localization.getString("key.repeat"), OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = 1;
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
		  makeButton(panel, createMultilineKey(12000, Localization.getString("key.up"), CURSOR_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    java.net.URL url = this.getClass().getResource("/img/key_up.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    image = new ImageIcon("img/key_up.png");
		  }
		  makeButton(panel, createImageKey(12000, image, CURSOR_COLOR, false), gbLayout, c);
		}
		makeButton(panel, createMultilineKey(30017, "HardPlu17", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30018, "HardPlu18", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30019, "HardPlu19", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30020, "HardPlu20", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30021, "HardPlu21", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30022, "HardPlu22", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30023, "HardPlu23", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30024, "HardPlu24", HARDPLU_COLOR, false), gbLayout, c);
		// The third row has five operation keys in columns 9 to 13: commodity order, shipment
		// print, scale, received on account and paid out. They are followed by Media2, the 4-5-6
		// pad row, and return container.
		makeButton(panel, createMultilineKey(10070, Localization.getString("key.commodity_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10073, Localization.getString("key.electronical_scale"), PACKAGE_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);
		makeButton(panel, createSimpleKey(11004, "4", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11005, "5", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11006, "6", (NUMBER_COLOR)), gbLayout, c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = 1;
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
		  makeButton(panel, createMultilineKey(12001, Localization.getString("key.down"), CURSOR_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    java.net.URL url = this.getClass().getResource("/img/key_down.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    image = new ImageIcon("img/key_down.png");
		  }
		  makeButton(panel, createImageKey(12001, image, CURSOR_COLOR, false), gbLayout, c);
		}
		makeButton(panel, createMultilineKey(30025, "HardPlu25", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30026, "HardPlu26", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30027, "HardPlu27", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30028, "HardPlu28", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30029, "HardPlu29", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30030, "HardPlu30", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30031, "HardPlu31", HARDPLU_COLOR, false), gbLayout, c);
		makeButton(panel, createMultilineKey(30032, "HardPlu32", HARDPLU_COLOR, false), gbLayout, c);
		// The fourth row's five operation keys fill columns 9 to 13, so the cash key below lands
		// in column 14.
		makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10019, Localization.getString("key.store_restore"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10018, Localization.getString("key.show_price"), OTHER_OPERATION_COLOR, true), gbLayout, c);

		makeButton(panel, createMultilineKey(10014, Localization.getString("key.no_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		// gridheight REMAINDER makes the cash key (code 10013, MEDIA_COLOR) span from this row
		// down to the last row. Its cell stays occupied in row 4, column 14, which the explicit
		// placement below has to skip.
		c.gridheight=GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10013, "Hotovos\u0165", MEDIA_COLOR, false), gbLayout, c);
		// gridheight is set back to 1 so that the digits and the price key after the cash key take
		// a single row.
		c.gridheight = 1;
		// The digits 1, 2, 3 fall in columns 15 to 17 and price in column 18. This row is not
		// closed with REMAINDER, so a later key placed by relative position would continue in the
		// same row at column 19 rather than start row 4.
		makeButton(panel, createSimpleKey(11001, "1", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11002, "2", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11003, "3", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridwidth = 1;
		c.gridheight = 1;

		// last row is placed by explicit grid positions
		c.gridx=0;
		// Because the row above was never closed, the last row is placed with fixed coordinates,
		// row 4 starting at column 0. The gridy value of 4 stays in c for every key until the
		// layer ends, and only gridx changes between calls.
		c.gridy=4;
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
		  makeButton(panel, createMultilineKey(12005, Localization.getString("key.page_down"), CURSOR_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    java.net.URL url = this.getClass().getResource("/img/page_down.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    image = new ImageIcon("img/page_down.png");
		  }
		  makeButton(panel, createImageKey(12005, image, CURSOR_COLOR, false), gbLayout, c);
		}
		// Each HardPlu key in this row takes the next column, so HardPlu33 to HardPlu40 fill
		// columns 1 to 8 under the keys of the rows above.
		c.gridx=1;
		makeButton(panel, createMultilineKey(30033, "HardPlu33", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=2;
		makeButton(panel, createMultilineKey(30034, "HardPlu34", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=3;
		makeButton(panel, createMultilineKey(30035, "HardPlu35", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=4;
		makeButton(panel, createMultilineKey(30036, "HardPlu36", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=5;
		makeButton(panel, createMultilineKey(30037, "HardPlu37", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=6;
		makeButton(panel, createMultilineKey(30038, "HardPlu38", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=7;
		makeButton(panel, createMultilineKey(30039, "HardPlu39", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=8;
		makeButton(panel, createMultilineKey(30040, "HardPlu40", HARDPLU_COLOR, false), gbLayout, c);
		c.gridx=9;
		makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx=10;
		makeButton(panel, createMultilineKey(10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx=11;
		makeButton(panel, createMultilineKey(10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx=12;
		makeButton(panel, createMultilineKey(10010, Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx=13;
		makeButton(panel, createMultilineKey(10009, Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR, true), gbLayout, c);

		// Column 14 is skipped because the cash key placed two blocks up still covers row 4 there.
		// The 0 key, the decimal point, PLU and EAN then fill columns 15 to 18 under the 1-2-3 row
		// and price.
		c.gridx=15;
		makeButton(panel, createSimpleKey(11000, "0", (NUMBER_COLOR)), gbLayout, c);
		c.gridx=16;
		makeButton(panel, createSimpleKey(11011, ".", (NUMBER_OPERATION_COLOR)), gbLayout, c);
		c.gridx=17;
		// PLU (10001) and EAN (10002) end layer 0 in columns 17 and 18. The alphanumeric layer
		// repeats them with the same codes in the same two columns of its last row.
		makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
		c.gridx=18;
		makeButton(panel, createMultilineKey(10002, "EAN", OTHER_COLOR, true), gbLayout, c);

		c.gridwidth=GridBagConstraints.REMAINDER;

		// Layer 1, the alphanumeric layer, starts with a new constraints object. This drops the
		// gridx of 18 and gridy of 4 left over from layer 0, so its keys flow by relative position
		// again.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(1, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// Esc is created with code 10006, the same code as the CLR key at the end of this row.
		// Both send one code from two places.
		makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
		// Each character key passes the unshifted code and label first and the shifted ones
		// second. Digit d uses 11277 + 2d with its symbol one higher. For example, 1 is 11279 with
		// ! at 11280, and 0 is 11277 with ) at 11278.
		makeButton(panel, createCharKey(11279, 11280, "1", "!", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11281, 11282, "2", "@", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11283, 11284, "3", "#", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11285, 11286, "4", "$", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11287, 11288, "5", "%", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11289, 11290, "6", "^", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11291, 11292, "7", "&", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11293, 11294, "8", "*", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11295, 11296, "9", "(", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c);
		// For these two keys the unshifted character has the higher code: - is 11298 against _ at
		// 11297, and = is 11300 against + at 11299. This differs from the digits, where the symbol
		// takes the higher code.
		makeButton(panel, createCharKey(11298, 11297, "-", "_", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11300, 11299, "=", "+", CHARACTER_COLOR), gbLayout, c);
		// BS uses code 11100, the same as the localized backspace key three cells later. So this
		// layer has two keys that send the backspace code.
		makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c);
		// This blank is column 14. It keeps the X, /, backspace and CLR keys in columns 15 to 18,
		// exactly under their places on layer 0.
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);
		// Tab spans two columns. Together with ten letters, two brackets, a blank, three digits
		// and repeat, the row again adds up to 19 cells.
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		// Letter codes follow alphabetical order. For the letter at alphabet index n (A is 0), the
		// capital uses 11201 + 2n and the small letter 11202 + 2n. For example, Q has index 16, so
		// Q is 11233 and q is 11234, as passed here.
		makeButton(panel, createCharKey(11234, 11233, "q", "Q", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11246, 11245, "w", "W", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11210, 11209, "e", "E", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11236, 11235, "r", "R", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11240, 11239, "t", "T", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11250, 11249, "y", "Y", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11242, 11241, "u", "U", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11218, 11217, "i", "I", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11230, 11229, "o", "O", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11232, 11231, "p", "P", CHARACTER_COLOR), gbLayout, c);
		// The bracket keys pass their unshifted code first, and it is the lower one: [ is 11265
		// and { is 11266.
		makeButton(panel, createCharKey(11265, 11266, "[", "{", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11267, 11268, "]", "}", CHARACTER_COLOR), gbLayout, c);
		// This blank again fills column 14 between the letter block and the 7-8-9 pad.
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createSimpleKey(11007, "7", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11008, "8", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11009, "9", (NUMBER_COLOR)), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10004, Localization.getString("key.repeat"), OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;
		// Caps, like Tab and Shift, is two columns wide. This pushes the home row one column right
		// compared with the single-width Esc above.
		makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c);
		// The three punctuation keys finish columns 11 to 13. They pair ; with :, ' with ", and a
		// backslash with |, each with the lower code unshifted.
		makeButton(panel, createCharKey(11253, 11254, ";", ":", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11255, 11256, "'", "\"", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11257, 11258, "\\", "|", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createSimpleKey(11004, "4", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11005, "5", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11006, "6", (NUMBER_COLOR)), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR, true), gbLayout, c);
		// Shift opens the fourth row with width 2. Seven letters, three punctuation keys, a
		// two-wide Enter, a blank, three digits and price make 19 cells.
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c);
		// The comma, period and slash keys give < > ? when shifted. Their codes run 11259 to 11264
		// in pairs.
		makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createCharKey(11263, 11264, "/", "?", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 2;
		// Enter uses the createSimpleKey overload that takes an extra boolean before the colour,
		// and it is two columns wide so the blank and the 1-2-3 pad stay in columns 14 to 17.
		makeButton(panel, createSimpleKey(10071,"Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createSimpleKey(11001, "1", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11002, "2", (NUMBER_COLOR)), gbLayout, c);
		makeButton(panel, createSimpleKey(11003, "3", (NUMBER_COLOR)), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// The last row counts 3 blanks, a six-wide space bar, 6 blanks, and 0, decimal point, PLU
		// and EAN. That is 19 cells, with the space bar over columns 3 to 8.
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// The space key's label is a single space, and it uses code 11275.
		c.gridwidth = 6;
		makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// These four keys take the same codes as the last row of layer 0 and fall in the same
		// columns 15 to 18.
		makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10002, "EAN", OTHER_COLOR, true), gbLayout, c);

		// Layer 2, the report layer, again starts from fresh constraints so that nothing set on
		// layer 1 carries over.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(2, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// The first six cells depend on the object returned by ERPSingleton.getFM(). If it is an
		// FMInterface289, the row has X1, Z1, two blanks and two interval reports. Otherwise it
		// has X1, X2, Z1, Z2 and two blanks. Both branches add six cells, so the journal key stays
		// in column 7.
		if(ERPSingleton.getFM() instanceof FMInterface289) {
      makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
      makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
      makeButton(panel, new NoKey(), gbLayout, c);
      makeButton(panel, new NoKey(), gbLayout, c);
      makeButton(panel, createMultilineKey(10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR, true), gbLayout, c);
      makeButton(panel, createMultilineKey(10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR, true), gbLayout, c);
		} else {
  		makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
  		makeButton(panel, createMultilineKey(10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
  		makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
  		makeButton(panel, createMultilineKey(10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
      makeButton(panel, new NoKey(), gbLayout, c);
      makeButton(panel, new NoKey(), gbLayout, c);
		}
    // After the six cells from the branch come a blank, the journal key, ten blanks and one
    // closing cell, which gives 19.
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, createMultilineKey(10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // The closing cell of row 0 is the confirm-note key only when getFM() returns an
    // FMInterface289. Otherwise it is a blank, so the row width does not change.
    c.gridwidth = GridBagConstraints.REMAINDER;
    if(ERPSingleton.getFM() instanceof FMInterface289) {
      makeButton(panel, createMultilineKey(10090, Localization.getString("key.confirm_note"), OTHER_COLOR, true), gbLayout, c);
    } else {
      makeButton(panel, new NoKey(), gbLayout, c);
    }

		// These resets repeat values c already holds after the REMAINDER key, except gridwidth.
		// The essential one is gridwidth 1, which restarts normal single-cell placement.
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// Report keys come in X and Z variants: X variants use JOURNAL_X_COLOR and Z variants
		// JOURNAL_Z_COLOR. Each family has codes two apart. For example, PLU X1 is 10040 while PLU
		// Z1 is 10038.
		makeButton(panel, createMultilineKey(10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createMultilineKey(10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, createMultilineKey(10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// Row 1 closes here after 19 cells: four PLU reports, a blank, three selection reports, a
		// blank, four assortment, four category and two blanks.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// The shuffle reports follow the same X/Z ordering as the PLU reports, codes 10058 to
		// 10061.
		makeButton(panel, createMultilineKey(10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// The coin-list key (10089) sits in column 5. Twelve blanks and a closing blank fill the
		// rest of the row.
		makeButton(panel, createMultilineKey(10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// The teller reports occupy columns 0 to 3, and fifteen blanks complete row 3.
		makeButton(panel, createMultilineKey(10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, createMultilineKey(10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// Row 4 holds the open-paragon report in column 0, sixteen blanks, then Esc and Enter in
		// columns 17 and 18.
		makeButton(panel, createMultilineKey(10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// Esc and Enter use the same codes as on the alphanumeric layer, 10006 and 10071, so the
		// report layer can cancel or confirm without switching layers.
		makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);

		// Layer 3, the other layer, gets its own panel and constraints like the previous layers.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(3, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// Here Esc and Enter sit in columns 0 and 1, the opposite end of the row from the report
		// layer.
		makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Programmer mode (10030) closes row 0 at column 18, after sixteen blanks.
		makeButton(panel, createMultilineKey(10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// The LF key uses the six-digit code 100010 with a text label. It is the only real key in
		// row 2 apart from training-or-sale in column 18.
		makeButton(panel, createSimpleKey(100010, "LF", OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The training-or-sale switch (10029) closes row 2, and the next row holds only blanks.
		makeButton(panel, createMultilineKey(10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		// The open-day key in column 0 appears only when getFM() returns an FMInterface289.
		// Otherwise a blank holds the cell so that the later columns do not move.
		if(ERPSingleton.getFM() instanceof FMInterface289) {
  		makeButton(panel, createMultilineKey(10095, Localization.getString("key.open_day"), OTHER_COLOR, true), gbLayout, c);
		} else {
		  makeButton(panel, new NoKey(), gbLayout, c);
		}
		makeButton(panel, new NoKey(), gbLayout, c);
	    // Refund asset (100009) in column 2 follows the same rule as open day. Both depend on the
	    // same instanceof check, so they always appear or disappear together.
	    if(ERPSingleton.getFM() instanceof FMInterface289) {
	      makeButton(panel, createMultilineKey(100009, Localization.getString("key.refund_asset"), OTHER_COLOR, true), gbLayout, c);
	    } else {
	      makeButton(panel, new NoKey(), gbLayout, c);
	    }
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		makeButton(panel, new NoKey(), gbLayout, c);
		// The exit key closes the last row at column 18, after fifteen blanks from column 3.
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Exit keeps code 10000 for both the text and the icon face, with the same
		// classpath-then-file fallback as the other icon keys.
		if(ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
  		makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR, true), gbLayout, c);
		} else {
		  ImageIcon image;
		  try {
		    java.net.URL url = this.getClass().getResource("/img/exit.png");
		    image = new ImageIcon(url);
		  } catch(Exception ex) {
		    image = new ImageIcon("img/exit.png");
		  }
		  makeButton(panel, createImageKey(10000, image, OTHER_OPERATION_COLOR, false), gbLayout, c);
		}
		// Layer 0 is selected only after all four layers are registered, so the selling layer is
		// what shows first.
		setLayer(0);
	}

  /**
   * Both menu dimensions are zero for this layout, so no menu area is reserved next to the keys.
   */
  @Override
  public int getMenuHeight() {
    return 0;
  }

  @Override
  public int getMenuWidth() {
    return 0;
  }

  /**
   * Four matches the MEDIA_COLOR keys built on layer 0: Media2, Media3, Media4 and the cash key at
   * 10013.
   */
  @Override
  public int getMediaKeyCount() {
    return 4;
  }

  /**
   * Forty matches the HardPlu keys on layer 0, codes 30001 to 30040. Eight are placed in each of
   * the five rows.
   */
  @Override
  public int getHardPluCount() {
    return 40;
  }

  /**
   * This overload serves the GridLayout switch strip, so no constraints are set. GridLayout gives
   * all ten cells equal size, and the preferred size set here only affects the strip's overall
   * preferred size.
   */
  protected void makeButton(JPanel panel, JComponent key) {
    // The screen size is read again on every call. The size therefore follows the screen at the
    // time init runs, not any later change.
    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // The preferred size is the screen size times the ratios, truncated to an int. On a 1920x1080
    // screen, the width is (int)(0.05263157894 * 1920) = 101 and the height is (int)(0.0833 *
    // 1080) = 89. Nineteen columns then need 1919 pixels.
    key.setPreferredSize(
        new java.awt.Dimension(
            (int)(getRatioX()*screenSize.width), (int)(getRatioY()*screenSize.height)));
    // Every key gets the listener returned by the wrapped keyboard, so keyboard events on a
    // focused button reach that listener.
    key.addKeyListener(keyboard.getKeyListener());
    panel.add(key);
  }

  /**
   * This overload is used for all GridBag layers. It sizes the key the same way as the strip
   * overload, then records its constraints before adding it.
   */
  protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c) {
    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    key.setPreferredSize(
        new java.awt.Dimension(
            (int)(getRatioX()*screenSize.width), (int)(getRatioY()*screenSize.height)));
    // GridBagLayout.setConstraints stores a copy of c. That is why init can keep changing the same
    // constraints object for the next key without moving keys already placed.
    gridbag.setConstraints(key, c);
    key.addKeyListener(keyboard.getKeyListener());
    panel.add(key);
  }

  @Override
  public int getPresetTenderCount() {
    return 1;
  }

  /**
   * Three matches the %1, %2 and %3 keys (codes 40001 to 40003) on layer 0.
   */
  @Override
  public int getDiscountKeyCount() {
    return 3;
  }  

  /**
   * This ratio is just over 1/19, so 19 single-width keys, the column count of every layer, span
   * about the full screen width.
   */
  @Override
  public double getRatioX() {
    return 0.05263157894;
  }

  /**
   * This ratio is just under 1/12 of the screen height per key row, so the five layer rows use
   * about 5/12 of the height.
   */
  @Override
  public double getRatioY() {
    return 0.0833;
  }
}
