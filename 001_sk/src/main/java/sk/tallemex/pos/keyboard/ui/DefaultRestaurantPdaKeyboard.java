/*
 * Builds an on-screen key layout made of a seven-button layer switch strip and six key panels
 * indexed 0 to 5: operations, numeric entry, alphanumeric typing, reports, service modes and a 5
 * by 6 commodity menu. init creates every key through the inherited key factories, giving each a
 * numeric key code, a label or icon, and a color. Each key is placed by one of the two makeButton
 * overloads, which set its preferred size and attach the owning keyboard's key listener. Every
 * GridBag layer reuses one GridBagConstraints object and switches gridwidth between 1 and
 * REMAINDER to close each row. The count methods report the shape of this layout, such as the 5 by
 * 6 menu and the four media keys.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import localization.Localization;

/**
 * The keyboard field used by makeButton is inherited rather than declared here; the constructor
 * hands its argument to the superclass.
 */
public class DefaultRestaurantPdaKeyboard extends Keyboard {

	/**
	 * Font size passed to every multiline key in this layout; simple, char and image keys are
	 * created without it.
	 */
	public static final float FONT_SIZE = 7.0f;
	private static final long serialVersionUID = 1L;

	/**
	 * Working reference to the panel being filled; init reassigns it for each section, so after
	 * init it points at the layer 5 commodity panel, and no other method in this class reads it.
	 */
	private JPanel panel;

	/**
	 * The only layout change here is zeroing the gaps, and only when the superclass left this
	 * container with a FlowLayout; any other layout manager is left as it is.
	 */
	public DefaultRestaurantPdaKeyboard(sk.tallemex.pos.keyboard.Keyboard keyboard) {
		super(keyboard);

		// With horizontal and vertical gaps at 0, components added directly to this container sit
		// flush, with no spacing between them.
		LayoutManager l = getLayout();
		if (l instanceof FlowLayout) {
			FlowLayout fl = (FlowLayout) l;
			fl.setHgap(0);
			fl.setVgap(0);
		}
	}

	/**
	 * Builds the whole layout in a fixed order: the switch strip, then layers 0 to 5, each
	 * registered with setKeyboardLayer before its keys are added, and finally the starting layer.
	 * Layers 0, 1, 3, 4 and 5 are grids of six cells per row with 40 by 37 keys, and layer 2 uses
	 * a wider grid with 24 by 24 keys.
	 */
	protected void init() {
		// GridLayout gives all seven cells the same size, so the 40 by 37 passed to makeButton
		// only feeds the strip's preferred size, 7 × 40 = 280 by 37 pixels plus insets.
		panel = new JPanel(new GridLayout(1, 7));
		setLayerSwitch(panel);
		// The seven switch keys use codes 10073 and 10200 to 10205 with LAYER_COLOR; nothing in
		// this class maps these codes to the layer indices used by setKeyboardLayer.
		makeButton(panel, createMultilineKey(10073, Localization.getString("key.layer.selling"), LAYER_COLOR, FONT_SIZE,
				false), 40, 37);
		makeButton(panel, createMultilineKey(10200, Localization.getString("key.layer.operation_1"), LAYER_COLOR,
				FONT_SIZE, false), 40, 37);
		makeButton(panel, createMultilineKey(10201, Localization.getString("key.layer.numeric"), LAYER_COLOR,
				FONT_SIZE, false), 40, 37);
		makeButton(panel, createMultilineKey(10202, Localization.getString("key.layer.alphanumeric"), LAYER_COLOR,
				FONT_SIZE, false), 40, 37);
		makeButton(panel, createMultilineKey(10203, Localization.getString("key.layer.report"), LAYER_COLOR,
				FONT_SIZE, false), 40, 37);
		makeButton(panel,
				createMultilineKey(10204, Localization.getString("key.layer.other"), LAYER_COLOR, FONT_SIZE, false), 40,
				37);
		makeButton(panel, createMultilineKey(10205, Localization.getString("key.layer.assortment"), LAYER_COLOR,
				FONT_SIZE, false), 40, 37);

		// Layer 0 has five rows of six cells. Each of the first four rows starts with a cursor
		// key, adds four operation keys at gridwidth 1 and ends with a blank at gridwidth
		// REMAINDER, which makes GridBagLayout start the next component on a new row.
		panel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		// The panel object passed here is the same one the following makeButton calls fill.
		setKeyboardLayer(0, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		// weighty 1 lets the rows share extra vertical space, and fill BOTH stretches each key
		// over its whole cell. weightx stays at its default 0, so extra width is not given to any
		// column and GridBagLayout keeps the grid centered horizontally.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		c.gridwidth = 1;
		// When the config flag is set, the key gets a localized text face; otherwise it gets an
		// image face. Both branches use code 12004 and CURSOR_COLOR, so only the appearance
		// depends on the flag. The up, down, page-down and ID keys below repeat this pattern.
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
			makeButton(panel, createMultilineKey(12004, Localization.getString("key.page_up"), CURSOR_COLOR, FONT_SIZE,
					false), gbLayout, c, 40, 37);
		else {
			ImageIcon image;
			try {
				// getResource returns null when the image is not on the classpath, and the
				// ImageIcon(URL) constructor then throws, which sends control to the catch block.
				URL url = getClass().getResource("/img/page_up.png");
				image = new ImageIcon(url);
			} catch (Exception e) {
				// After printing the stack trace, the fallback loads the same image by a path
				// relative to the process working directory, so a key is created on either path.
				e.printStackTrace();
				image = new ImageIcon("img/page_up.png");
			}
			makeButton(panel, createImageKey(12004, image, CURSOR_COLOR, false), gbLayout, c, 40, 37);
		}
		makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		// REMAINDER closes the row, and the blank NoKey fills its sixth cell so that every row of
		// this layer is six cells wide.
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Blank placeholders go through makeButton like real keys, so they get the same preferred
		// size and the same key listener.
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
			makeButton(panel, createMultilineKey(12000, Localization.getString("key.up"), CURSOR_COLOR, FONT_SIZE,
					false), gbLayout, c, 40, 37);
		else {
			ImageIcon image;
			try {
				URL url = getClass().getResource("/img/key_up.png");
				image = new ImageIcon(url);
			} catch (Exception e) {
				e.printStackTrace();
				image = new ImageIcon("img/key_up.png");
			}
			makeButton(panel, createImageKey(12000, image, CURSOR_COLOR, false), gbLayout, c, 40, 37);
		}
		makeButton(panel, createMultilineKey(10071, Localization.getString("key.paragon_personification"),
				OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10010, Localization.getString("key.subtotal_absolute_discount"),
				OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10009, Localization.getString("key.commodity_absolute_discount"),
				OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
			makeButton(panel, createMultilineKey(12001, Localization.getString("key.down"), CURSOR_COLOR, FONT_SIZE,
					false), gbLayout, c, 40, 37);
		else {
			ImageIcon image;
			try {
				URL url = getClass().getResource("/img/key_down.png");
				image = new ImageIcon(url);
			} catch (Exception e) {
				e.printStackTrace();
				image = new ImageIcon("img/key_down.png");
			}
			makeButton(panel, createImageKey(12001, image, CURSOR_COLOR, false), gbLayout, c, 40, 37);
		}
		makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10025, Localization.getString("key.desk"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10026, Localization.getString("key.store_desk"), OTHER_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10027, Localization.getString("key.split_paragon"), OTHER_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
			makeButton(panel, createMultilineKey(12005, Localization.getString("key.page_down"), CURSOR_COLOR,
					FONT_SIZE, false), gbLayout, c, 40, 37);
		else {
			ImageIcon image;
			try {
				URL url = getClass().getResource("/img/page_down.png");
				image = new ImageIcon(url);
			} catch (Exception e) {
				e.printStackTrace();
				image = new ImageIcon("img/page_down.png");
			}
			makeButton(panel, createImageKey(12005, image, CURSOR_COLOR, false), gbLayout, c, 40, 37);
		}
		// The ID key uses code 10024 whichever face is chosen, and its text face is the literal
		// "ID" rather than a localized string.
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
			makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		else {
			ImageIcon image;
			try {
				URL url = getClass().getResource("/img/id.png");
				image = new ImageIcon(url);
			} catch (Exception e) {
				e.printStackTrace();
				image = new ImageIcon("img/id.png");
			}
			makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false), gbLayout, c, 40, 37);
		}
		makeButton(panel, createMultilineKey(10065, Localization.getString("key.print_pre_paragon"),
				OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10069, Localization.getString("key.search_commodity"),
				OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10064, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR,FONT_SIZE,false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		// The last row of layer 0 leaves columns 0 to 2 blank and places keys in columns 3 to 5.
		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		// "No Sale" is a literal label and is not looked up through Localization.
		makeButton(panel, createMultilineKey(10014, "No Sale", OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10063, Localization.getString("key.report"), MESSAGE_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Code 40001 with the literal label %1 is the only DISCOUNT_COLOR key in init, which
		// matches the value returned by getDiscountKeyCount.
		makeButton(panel, createMultilineKey(40001, "%1", DISCOUNT_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		// Layer 1 is for numeric entry. c is a fresh GridBagConstraints, so nothing set for layer
		// 0 carries over, including the gridwidth left at REMAINDER.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(1, panel);
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		c.gridwidth = 1;
		// Column 0 is blank on every row of this layer. The digits fill columns 1 to 3, column 4
		// holds operation keys, and column 5 holds the media keys.
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Media keys 60003, 60002 and 60001 run downward in the last column. Together with the
		// cash key they are the four MEDIA_COLOR keys, which matches getMediaKeyCount.
		makeButton(panel, createMultilineKey(60003, "Media4", MEDIA_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11007, "7", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11008, "8", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11009, "9", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10004, Localization.getString("key.repeat"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11004, "4", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11005, "5", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11006, "6", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11001, "1", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11002, "2", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createSimpleKey(11003, "3", NUMBER_COLOR), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, FONT_SIZE,
				false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// gridheight REMAINDER makes this key the last one in its column, so it stretches from row
		// 3 through row 4, the row created by the next five keys. Its label is a literal, not a
		// localized string.
		c.gridheight = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10013, "Hotovosť", MEDIA_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		c.gridheight = 1;
		// The bottom-row keys are pinned with explicit gridx 0 to 4 and gridy 4, the fifth row,
		// after rows 0 to 3 were placed relatively. gridwidth and gridheight are reset to 1 first
		// so that these keys do not inherit REMAINDER from the tall key.
		c.gridx = 0;
		c.gridy = 4;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridx = 1;
		makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c, 40, 37);
		c.gridx = 2;
		makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c, 40, 37);
		c.gridx = 3;
		makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridx = 4;
		makeButton(panel, createMultilineKey(10002, "EAN", OTHER_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;

		// Layer 2 is a ten-column grid of 24 by 24 keys arranged like a QWERTY keyboard. init
		// selects it as the starting layer at the end.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(2, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		// Each of the top row's four special keys is two cells wide, so together they cover
		// columns 0 to 7, and BS takes the rest of the row at REMAINDER.
		c.gridwidth = 2;
		// Esc is built with 10006, the same code as the CLR key on layer 1, and BS below uses
		// 11100, the same code as the backspace key on layer 1.
		makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);

		c.gridwidth = 1;
		// Each char key takes two codes and two labels, and in every call the first label is the
		// unshifted character and the second the shifted one. For digits the unshifted code is the
		// lower one (1 is 11279, ! is 11280), but for letters it is the higher one (q is 11234, Q
		// is 11233), so the order cannot be inferred from the code values.
		makeButton(panel, createCharKey(11279, 11280, "1", "!", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11281, 11282, "2", "@", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11283, 11284, "3", "#", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11285, 11286, "4", "$", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11287, 11288, "5", "%", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11289, 11290, "6", "^", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11291, 11292, "7", "&", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11293, 11294, "8", "*", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11295, 11296, "9", "(", CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c, 24, 24);

		c.gridwidth = 1;
		makeButton(panel, createCharKey(11234, 11233, "q", "Q", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11246, 11245, "w", "W", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11210, 11209, "e", "E", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11236, 11235, "r", "R", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11240, 11239, "t", "T", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11250, 11249, "y", "Y", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11242, 11241, "u", "U", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11218, 11217, "i", "I", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11230, 11229, "o", "O", CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createCharKey(11232, 11231, "p", "P", CHARACTER_COLOR), gbLayout, c, 24, 24);

		c.gridwidth = 1;
		makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// En uses the four-argument createSimpleKey overload with false and closes the home row at
		// ten cells.
		makeButton(panel, createSimpleKey(10066, "En", false, OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);

		c.gridwidth = 1;
		makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c, 24, 24);
		// Comma and period follow the digit pattern: the unshifted code comes first and is the
		// lower one, for example 11259 for "," and 11260 for "<".
		makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c, 24, 24);
		makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);
		// The space bar spans six cells after three blank cells, and blanks fill the rest of the
		// row.
		c.gridwidth = 6;
		makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c, 24, 24);
		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 24, 24);

		// Layer 3 holds report keys. Rows 0 and 1 use JOURNAL_X_COLOR for the X1 and X2 variants,
		// and rows 2 and 3 use JOURNAL_Z_COLOR for Z1 and Z2. Each of these rows lists the same
		// six report kinds in the same column order: financial, PLU, shuffle, teller, category and
		// assortment.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(3, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR,
				FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		// The fifth row holds three JOURNAL_X_COLOR report keys in columns 1, 4 and 5, with blank
		// cells at columns 0, 2 and 3.
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10042, Localization.getString("key.report.plu.with_selection"),JOURNAL_X_COLOR,FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(10062, Localization.getString("key.report.open_paragon.X1"),JOURNAL_X_COLOR,FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR,FONT_SIZE, false), gbLayout, c, 40, 37);

		// Layer 4 is a six-by-five grid that is blank except in the last column. That column holds
		// the programmer-mode key in row 0, the training-or-sale key in row 2 and the exit key in
		// row 4.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(4, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		makeButton(panel, new NoKey(), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		// Layer 5 holds thirty commodity-menu keys with empty labels, in five rows of six,
		// matching getMenuHeight and getMenuWidth. The key at row r and column k has code 80000 +
		// 6r + k, so row 2, column 3 gives 80015.
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout();
		panel.setLayout(gbLayout);
		setKeyboardLayer(5, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(80000, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80001, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80002, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80003, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80004, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(80005, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(80006, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80007, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80008, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80009, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80010, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(80011, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(80012, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80013, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80014, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80015, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80016, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(80017, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(80018, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80019, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80020, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80021, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80022, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(80023, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		c.gridwidth = 1;
		makeButton(panel, createMultilineKey(80024, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80025, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80026, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80027, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		makeButton(panel, createMultilineKey(80028, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(panel, createMultilineKey(80029, "", COMMODITY_MENU_COLOR, FONT_SIZE, false), gbLayout, c, 40, 37);

		// Selects index 2, which init filled with the alphanumeric panel, as the starting layer;
		// this call runs after every layer has been registered.
		setLayer(2);
	}

	/**
	 * Five, the number of rows of commodity-menu keys that init builds on layer 5.
	 */
	public int getMenuHeight() {
		return 5;
	}

	/**
	 * Six, the number of commodity-menu keys in each row of layer 5, giving 5 × 6 = 30 keys with
	 * codes 80000 to 80029.
	 */
	public int getMenuWidth() {
		return 6;
	}

	/**
	 * Zero; init creates no key counted by this method.
	 */
	public int getHardPluCount() {
		return 0;
	}

	/**
	 * Zero; init creates no preset tender key.
	 */
	public int getPresetTenderCount() {
		return 0;
	}

	/**
	 * Four: the cash key and the Media2 to Media4 keys, which are the only MEDIA_COLOR keys built
	 * in init.
	 */
	public int getMediaKeyCount() {
		return 4;
	}

	/**
	 * One: the %1 key on layer 0 is the only DISCOUNT_COLOR key.
	 */
	public int getDiscountKeyCount() {
		return 1;
	}

	/**
	 * Key width as a share of the screen width, one sixteenth.
	 */
	@Override
	public double getRatioX() {
		// On a screen 1024 pixels wide this gives 1024 × 0.0625 = 64 pixels.
		return 0.0625;
	}

	/**
	 * Key height as a share of the screen height, one twelfth.
	 */
	@Override
	public double getRatioY() {
		// 0.0833 is one twelfth rounded to four places; on a screen 768 pixels tall it gives 768 ×
		// 0.0833 ≈ 63.97 pixels.
		return 0.0833;
	}

	/**
	 * This overload is used only for the layer switch strip, whose GridLayout takes no
	 * constraints, so keys land in cells in the order of the calls.
	 */
	protected void makeButton(JPanel panel, JComponent key, int width, int height) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Double d1 = ((Double) 0.0625);
		Double d2 = ((Double) 0.0833);

		key.setPreferredSize(new Dimension(width, height));

		// Every key gets the same listener, blanks included, so key events reach it whichever key
		// holds focus.
		key.addKeyListener(keyboard.getKeyListener());
		panel.add(key);
	}

	/**
	 * This GridBag variant is used for every layer panel; the caller sets position and span in c
	 * before each call.
	 */
	protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c, int width,
			int height) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Double d1 = ((Double) 0.0625);
		Double d2 = ((Double) 0.0833);

		key.setPreferredSize(new Dimension(width, height));
		// setConstraints stores a copy of c, so init can keep changing the shared constraints
		// object for later keys without moving this one. The plain panel.add below passes no
		// constraints, so this stored copy is what GridBagLayout uses for the key.
		gridbag.setConstraints(key, c);
		key.addKeyListener(keyboard.getKeyListener());
		// Keys are added in call order, which is also the order that GridBagLayout's relative
		// placement follows when filling rows.
		panel.add(key);
	}
}
