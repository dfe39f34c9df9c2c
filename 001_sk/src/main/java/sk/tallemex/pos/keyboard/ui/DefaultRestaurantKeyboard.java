/*
 * Builds an on-screen keyboard of sales, cursor, digit, character and report keys as Swing
 * components: a one-row strip of six keys, then four layers numbered 0 to 3 (selling,
 * alphanumeric, report, other), each a JPanel with its own GridBagLayout. All construction happens
 * in one pass of init, which reuses the panel field and, per layer, one GridBagConstraints object
 * whose gridwidth is switched between 1 and REMAINDER to close each row of ten cells. Every key
 * passes through one of the two makeButton overloads, which size it from the screen size and the
 * getRatioX/getRatioY fractions and attach the keyboard's key listener. A configuration flag
 * chooses text or icons for cursor, ID and exit keys, and the runtime type of ERPSingleton.getFM()
 * decides some report and other-layer keys. The count getters report figures that match what init
 * builds, such as the 7 by 10 commodity menu and the three discount keys.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;

/**
 * Every layer grid is ten columns wide and twelve rows tall; rows with fewer real keys are padded
 * with NoKey placeholders, so each row still adds up to exactly ten cells and each layer keeps the
 * same shape as the selling layer.
 */
public class DefaultRestaurantKeyboard extends Keyboard {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the panel that init is currently filling; it is reassigned for the strip and for each
     * of the four layers, so once init returns it refers to the last one built, layer 3.
     */
    private JPanel panel;

    /**
     * Instantiates a new default restaurant keyboard.
     * 
     * @param keyboard the keyboard
     */
    public DefaultRestaurantKeyboard(sk.tallemex.pos.keyboard.Keyboard keyboard) {
        // Only hands the keyboard to the superclass; no key or panel is created here, all of that
        // is done in init.
        super(keyboard);
    }

    /**
     * Builds the strip first, then layers 0 to 3 in order, registering each panel with
     * setKeyboardLayer before filling it, and selects layer 0 at the end. Inside a layer the order
     * of makeButton calls is the layout itself, because keys are placed relative to the one
     * before: moving a call moves the key, and dropping or adding a cell shifts every later key of
     * that row and can push keys into the wrong row.
     */
    @Override
    protected void init() {
        // With the row count fixed at 1, GridLayout places all components in a single row of equal
        // cells, so the six keys below share the strip width evenly and a seventh key would simply
        // make seven narrower cells.
        panel = new JPanel(new GridLayout(1, 6));

        // The strip is registered before any key is added; the makeButton calls that follow add to
        // this same JPanel instance.
        setLayerSwitch(panel);

        // The four layer keys 10200 to 10203 come in the same order as the layer indices 0 to 3
        // given to setKeyboardLayer below: selling, alphanumeric, report, other.
        makeButton(panel, createMultilineKey(10200,
                Localization.getString("key.layer.selling"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10201,
                Localization.getString("key.layer.alphanumeric"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10202,
                Localization.getString("key.layer.report"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10203,
                Localization.getString("key.layer.other"), LAYER_COLOR, true));
        // Search-commodity key 10074 is the fifth strip cell; the sixth, the ID key, is built by
        // the branch below.
        makeButton(panel, createMultilineKey(10074,
                Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR, true));

        // This flag picks a text label or a picture for the ID key; the same test is repeated for
        // page up, up, down, page down and exit, so all of those keys switch between text and icon
        // together.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, true));
        }
        else {
            ImageIcon image;
            try {
                // getResource looks the image up on the class path; if that lookup or the icon
                // built from its URL throws, as with a null URL when the file is absent from the
                // class path, the catch retries with a path relative to the working directory.
                URL url = getClass().getResource("/img/id.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                // Building an ImageIcon from a file name does not throw when the file is missing,
                // so this fallback always yields an icon object even if it shows no picture.
                image = new ImageIcon("img/id.png");
            }

            // Both branches create key code 10024, so the flag changes only how the key looks, not
            // what it sends.
            makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false));
        }

        // Selling keyboard
        panel = new JPanel();

        // One constraints object serves every key of this layer; that works because
        // GridBagLayout.setConstraints stores a copy, so changing gridwidth or gridheight after a
        // call leaves keys already placed untouched.
        GridBagConstraints c = new GridBagConstraints();

        GridBagLayout gbLayout = new GridBagLayout();

        panel.setLayout(gbLayout);

        // Layer 0 is registered empty; the keys are added afterwards to the same panel object.
        setKeyboardLayer(0, panel);

        c.gridheight = 1;
        // fill BOTH with weighty 1.0 lets rows share spare panel height and buttons grow to fill
        // their cells; weightx stays 0, so columns keep their preferred width and GridBagLayout
        // centres the grid horizontally when the panel is wider.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // row 1
        makeButton(panel, createMultilineKey(80000,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        // Seven rows of ten blank-labelled commodity menu keys, codes 80000 to 80069, form the 7
        // by 10 menu that getMenuHeight and getMenuWidth report; code = 80000 + 10 × row + column,
        // so row 3, column 4 (both from zero) is 80034.
        makeButton(panel, createMultilineKey(80001,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80002,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80003,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80004,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80005,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80006,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80007,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80008,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        // REMAINDER makes the tenth key the last cell of its row, so the next key starts again at
        // column 0 of a new row; the reset to 1 right after matters, as otherwise every following
        // key would take a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80009,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 2
        makeButton(panel, createMultilineKey(80010,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80011,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80012,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80013,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80014,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80015,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80016,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80017,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80018,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80019,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 3
        makeButton(panel, createMultilineKey(80020,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80021,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80022,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80023,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80024,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80025,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80026,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80027,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80028,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80029,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 4
        makeButton(panel, createMultilineKey(80030,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80031,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80032,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80033,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80034,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80035,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80036,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80037,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80038,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80039,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 5
        makeButton(panel, createMultilineKey(80040,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80041,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80042,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80043,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80044,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80045,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80046,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80047,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80048,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80049,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 6
        makeButton(panel, createMultilineKey(80050,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80051,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80052,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80053,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80054,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80055,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80056,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80057,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80058,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80059,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        // row 7
        makeButton(panel, createMultilineKey(80060,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80061,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80062,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80063,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80064,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80065,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80066,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80067,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80068,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80069,
                "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        // After menu rows 0 to 6, rows 7 to 10 hold function, cursor, digit and media keys in the
        // same ten-column pattern, and row 11 is placed with explicit coordinates further down.
        c.gridwidth = 1;

        // Column 0 of rows 7 to 10 holds the cursor keys page up 12004, up 12000, down 12001 and
        // page down 12005, each text or icon by the same flag as the ID key.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12004, Localization.getString("key.page_up"),
                    CURSOR_COLOR, true), gbLayout, c);
        }
        else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/page_up.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                image = new ImageIcon("img/page_up.png");
            }

            makeButton(panel, createImageKey(12004, image, CURSOR_COLOR, false), gbLayout, c);
        }

        // Columns 1 to 4 of row 7 hold refund 10021, correction 10023, void 10022 and total void
        // 10020; the codes are not in column order, so the position of a key cannot be derived
        // from its code.
        makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_COLOR, true), gbLayout, c);

        // X and / sit at columns 5 and 6 of row 7, above the digit pad: 7-8-9, 4-5-6 and 1-2-3
        // fill columns 5 to 7 of rows 8 to 10, with 0 and the decimal point at columns 5 and 6 of
        // row 11.
        makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
        // Backspace 11100 is the same code the alphanumeric layer uses for its BS key, so both
        // layers send the same code for deleting a character.
        makeButton(panel, createMultilineKey(11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        // CLR uses code 10006, the code labelled Esc on the other three layers.
        makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // Column 9 from row 7 down holds Media4 60003, Media3 60002, Media2 60001 and the tall key
        // 10013; these are the four MEDIA_COLOR keys, matching the 4 returned by getMediaKeyCount.
        makeButton(panel, createMultilineKey(60003, "Media4", MEDIA_COLOR, false), gbLayout, c);
        // Reset straight away so the next key, in column 0 of row 8, is a single cell and not a
        // whole row.
        c.gridwidth = 1;

        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12000, Localization.getString("key.up"), CURSOR_COLOR, true),
                    gbLayout, c);
        }
        else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/key_up.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                image = new ImageIcon("img/key_up.png");
            }

            makeButton(panel, createImageKey(12000, image, CURSOR_COLOR, false), gbLayout, c);
        }

        // Row 8 columns 1 to 4: paragon personification, report, subtotal absolute discount and
        // commodity absolute discount.
        makeButton(panel, createMultilineKey(10076,
                Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10067, Localization.getString("key.report"), MESSAGE_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10010,
                Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10009,
                Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR, true), gbLayout, c);

        // Digit keys use code 11000 plus the digit, so 7 is 11007 and 0 (placed later) is 11000;
        // the decimal point and slash continue this range with 11011 and 11012.
        makeButton(panel, createSimpleKey(11007, "7", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11008, "8", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11009, "9", NUMBER_COLOR), gbLayout, c);
        // Repeat 10004 sits at column 8, right of the digit pad, with Media3 closing the row at
        // column 9.
        makeButton(panel, createMultilineKey(10004, Localization.getString("key.repeat"), OTHER_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12001, Localization.getString("key.down"), CURSOR_COLOR, true),
                    gbLayout, c);
        }
        else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/key_down.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                image = new ImageIcon("img/key_down.png");
            }

            makeButton(panel, createImageKey(12001, image, CURSOR_COLOR, false), gbLayout, c);
        }

        // Row 9 columns 1 to 4: message, desk, store desk and split paragon, all multiline keys.
        makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10025, Localization.getString("key.desk"), OTHER_COLOR, true),
                gbLayout, c);
        makeButton(panel, createMultilineKey(10026, Localization.getString("key.store_desk"), OTHER_COLOR, true),
                gbLayout, c);
        makeButton(panel, createMultilineKey(10027, Localization.getString("key.split_paragon"), OTHER_COLOR, true),
                gbLayout, c);

        makeButton(panel, createSimpleKey(11004, "4", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11005, "5", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11006, "6", NUMBER_COLOR), gbLayout, c);
        // Return-container 10005 takes column 8 of row 9, again between the digit pad and the
        // media column.
        makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = 1;

        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12005, Localization.getString("key.page_down"), CURSOR_COLOR,
                    true), gbLayout, c);
        }
        else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/page_down.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                image = new ImageIcon("img/page_down.png");
            }

            makeButton(panel, createImageKey(12005, image, CURSOR_COLOR, false), gbLayout, c);
        }

        // Row 10 columns 1 to 4: pre-paragon print, repeated print, received on account and paid
        // out.
        makeButton(panel, createMultilineKey(10069, Localization.getString("key.print_pre_paragon"), OTHER_OPERATION_COLOR, true),
                gbLayout, c);
        makeButton(panel, createMultilineKey(10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR, true),
                gbLayout, c);
        makeButton(panel, createMultilineKey(10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR, true),
                gbLayout, c);
        makeButton(panel, createMultilineKey(10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR, true), gbLayout, c);

        makeButton(panel, createSimpleKey(11001, "1", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11002, "2", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11003, "3", NUMBER_COLOR), gbLayout, c);
        // Price 10007 at column 8; the next key takes column 9 and spans down to the bottom.
        makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // With both spans REMAINDER, key 10013 is the last cell of row 10 and of column 9, so it
        // stretches down through row 11 and fills the column-9 cell beside the final row; both
        // spans are reset to 1 before the final row.
        c.gridheight = GridBagConstraints.REMAINDER;
        // This label is a fixed literal with a Unicode escape instead of a Localization lookup, so
        // it does not change with the language setting.
        makeButton(panel, createMultilineKey(10013, "Hotovos\u0165", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = 1;
        c.gridheight = 1;

        // predefined discount key
        c.gridx = 0;
        // Row 11 is placed by explicit coordinates: gridy 11 is the row below rows 0 to 10, and
        // gridx runs from 0 to 8, leaving column 9 to the tall key above.
        c.gridy = 11;
        // Three discount keys, codes 40001 to 40003, matching the 3 returned by
        // getDiscountKeyCount.
        makeButton(panel, createMultilineKey(40001, "%1", DISCOUNT_COLOR, true), gbLayout, c); // discount #1 key
        // Once gridx holds a number, GridBagLayout no longer advances it, so it must be stepped by
        // hand for every key; missing a step would stack two keys in one cell.
        c.gridx = 1;
        makeButton(panel, createMultilineKey(40002, "%2", DISCOUNT_COLOR, true), gbLayout, c); // discount #2 key
        c.gridx = 2;
        makeButton(panel, createMultilineKey(40003, "%3", DISCOUNT_COLOR, true), gbLayout, c); // discount #3 key
        // end of predefined discount key

        c.gridx = 3;

        // No-sale 10014 at column 3 and subtotal 10008 at column 4 fill the gap between the
        // discount keys and the digit 0.
        makeButton(panel, createMultilineKey(10014, Localization.getString("key.no_sale"),
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridx = 4;
        makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR,
                true), gbLayout, c);
        c.gridx = 5;
        // 0 lands at column 5, directly under 1 and in line with the other digits.
        makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c);
        c.gridx = 6;
        makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c);
        c.gridx = 7;
        // PLU 10001 and EAN 10002 take columns 7 and 8, the last cells of the row.
        makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
        c.gridx = 8;
        makeButton(panel, createMultilineKey(10002, "EAN", OTHER_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;

        // Alphanumeric keyboard

        panel = new JPanel();
        // A fresh constraints object and layout per layer keep the explicit gridx 8 and gridy 11
        // left on the old object from leaking into this layer's relative placement.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();

        panel.setLayout(gbLayout);

        // Layer 1 is registered empty like layer 0 and filled below.
        setKeyboardLayer(1, panel);

        c.gridwidth = 1;
        c.gridheight = 1;
        // Same stretching rules as layer 0: rows share spare height, columns keep their preferred
        // width.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // row 1
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        // Row 0: Esc, Shift, Caps and Tab, five NoKey blanks, then BS closing the row at column 9.
        makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c);
        // A NoKey still goes through makeButton, so it takes the same preferred size and counts as
        // a cell, which keeps BS at column 9.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;

        // row 2
        makeButton(panel, createCharKey(11279, 11280, "1", "!", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11281, 11282, "2", "@", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11283, 11284, "3", "#", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11285, 11286, "4", "$", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11287, 11288, "5", "%", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11289, 11290, "6", "^", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11291, 11292, "7", "&", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11293, 11294, "8", "*", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11295, 11296, "9", "(", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // 0 closes the digit row though its codes 11277 and 11278 sit just below those of 1, so
        // code order does not follow key order.
        makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;

        // row 3
        makeButton(panel, createCharKey(11234, 11233, "q", "Q", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11246, 11245, "w", "W", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11210, 11209, "e", "E", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11236, 11235, "r", "R", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11240, 11239, "t", "T", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11250, 11249, "y", "Y", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11242, 11241, "u", "U", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11218, 11217, "i", "I", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11230, 11229, "o", "O", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11232, 11231, "p", "P", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;

        // row 4
        makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c);
        // Letter codes follow the alphabet: the capital is 11201 + 2 × position and the lower case
        // one above it, so a gives 11202 and 11201, and l (position 11) gives 11224 and 11223.
        makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // row 4 end
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);

        c.gridwidth = 1;

        // row 5
        makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c);
        // Comma and period carry < and > as shifted characters, with codes 11259/11260 and
        // 11261/11262 in plain-then-shifted order like the digits.
        makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // row 5 end
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 6
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        // The space key spans six columns: two blanks, six-wide space, one blank and a closing
        // blank give 2 + 6 + 1 + 1 = 10 cells, the same width as every other row; gridwidth goes
        // back to 1 right after it.
        c.gridwidth = 6;
        makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 7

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

        // row 8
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

        // row 9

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

        // row 10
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

        // row 11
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

        // row 12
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
        // row 12 end

        // JOURNAL REPORT KEYBOARD

        panel = new JPanel();
        // New constraints and layout for layer 2, so no span or coordinate from layer 1 carries
        // over.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();

        panel.setLayout(gbLayout);

        // Layer 2 is registered empty and filled below.
        setKeyboardLayer(2, panel);

        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // row1 : financial
        if (ERPSingleton.getFM() instanceof FMInterface289) {

            // Row 0 depends on the type returned by ERPSingleton.getFM(): an FMInterface289 gets
            // X1, Z1, two blanks and the interval-by-number and interval-by-day reports; any other
            // gets X1, X2, Z1, Z2 and two blanks. Both branches add exactly six cells, so the keys
            // that follow land in columns 6 to 9 either way.
            makeButton(panel, createMultilineKey(10055,
                    Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10053,
                    Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);

            makeButton(panel, createMultilineKey(10091,
                    Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10092,
                    Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR, true), gbLayout, c);

        }
        else {
            makeButton(panel, createMultilineKey(10055,
                    Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10056,
                    Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10053,
                    Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10054,
                    Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // Columns 6 to 8 are the same for both branches: a blank, the journal report 10093,
        // another blank.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, createMultilineKey(10093,
                Localization.getString("key.report.journal"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        // gridwidth is set before the branch, so whichever cell the branch adds closes row 0 at
        // column 9.
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            // The confirm-note key 10090 exists only when getFM() returns an FMInterface289;
            // otherwise the cell stays a blank.
            makeButton(panel, createMultilineKey(10090,
                    Localization.getString("key.confirm_note"), OTHER_COLOR, true), gbLayout, c);
        }
        else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        c.gridwidth = 1;

        // row 2 PLU
        makeButton(panel, createMultilineKey(10040,
                Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // Report keys come in X and Z pairs coloured JOURNAL_X_COLOR and JOURNAL_Z_COLOR; in every
        // group on this layer the two Z codes are the lower pair, for example PLU Z1 10038, Z2
        // 10039, X1 10040, X2 10041.
        makeButton(panel, createMultilineKey(10041,
                Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10038,
                Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10039,
                Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        // Columns 5 to 7 of the PLU row hold PLU with selection 10042, PLU for teller 10096 and
        // the hours statistic 10043, with blanks at columns 8 and 9.
        makeButton(panel, createMultilineKey(10042,
                Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10096,
                Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10043,
                Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 3 shuffle

        makeButton(panel, createMultilineKey(10060,
                Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // Shuffle row: X1 10060, X2 10061, Z1 10058, Z2 10059 in columns 0 to 3, then a blank at
        // column 4.
        makeButton(panel, createMultilineKey(10061,
                Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10058,
                Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10059,
                Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        // The coin list 10089 takes column 5, and four blanks fill columns 6 to 9.
        makeButton(panel, createMultilineKey(10089,
                Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 4 teller

        makeButton(panel, createMultilineKey(10035,
                Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // Teller row: the four teller reports in columns 0 to 3, then six blanks to complete ten
        // cells.
        makeButton(panel, createMultilineKey(10036,
                Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10033,
                Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10034,
                Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 5 open bill

        makeButton(panel, createMultilineKey(10066,
                Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // The open-paragon row has only the X1 report 10066 at column 0, followed by nine blanks.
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

        // row 6 assortment and category

        makeButton(panel, createMultilineKey(10046,
                Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // Assortment reports fill columns 0 to 3 and category reports 4 to 7, with blanks at
        // columns 8 and 9.
        makeButton(panel, createMultilineKey(10047,
                Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10044,
                Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10045,
                Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10050,
                Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10051,
                Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10048,
                Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10049,
                Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);

        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;
        // row 7 order

        makeButton(panel, createMultilineKey(10064,
                Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
        // Order row: order X1, X2, Z1, Z2 in columns 0 to 3 and six blanks.
        makeButton(panel, createMultilineKey(10065,
                Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10062,
                Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10063,
                Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;

        // row 8
        makeButton(panel, new NoKey(), gbLayout, c);
        // Rows 7 to 10 are blank, padding the layer to twelve rows.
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

        // row 9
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

        // row 10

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

        // row 11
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

        // row 12
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        // The last row puts Esc 10006 and Enter 10071 in columns 8 and 9 after eight blanks; Enter
        // carries the REMAINDER span that ends the row.
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);

        // Other keyboard
        panel = new JPanel();
        // New constraints and layout for layer 3, again so nothing carries over from the report
        // layer.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();

        panel.setLayout(gbLayout);

        // Layer 3 is registered empty and filled below.
        setKeyboardLayer(3, panel);

        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // row 1

        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        // Row 0: Esc and Enter at columns 0 and 1, seven blanks, and the programmer-mode key 10030
        // closing the row at column 9.
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(10030,
                Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = 1;

        // row 2
        makeButton(panel, new NoKey(), gbLayout, c);
        // Rows 1 to 5 are blank rows of ten cells each.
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

        // row 3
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

        // row 4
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

        // row 5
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

        // row 6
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

        // row 7
        makeButton(panel, createSimpleKey(100010, "LF", OTHER_CHARACTER_COLOR), gbLayout, c);
        // This row begins with LF, code 100010, at column 0; eight blanks follow and the
        // training-or-sale key 10029 closes it at column 9.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(10029,
                Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = 1;

        // row 8
        makeButton(panel, new NoKey(), gbLayout, c);
        // Rows 7 to 10 are blank, so the grid reaches the twelve rows of the other layers.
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

        // row 9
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

        // row 10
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

        // row 11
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

        // row 12
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            // Column 0 of the last row is the open-day key 10095 only when getFM() returns an
            // FMInterface289, and a blank otherwise.
            makeButton(panel, createMultilineKey(10095,
                    Localization.getString("key.open_day"), OTHER_COLOR, true), gbLayout, c);
        }
        else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // Column 1 is always a blank.
        makeButton(panel, new NoKey(), gbLayout, c);
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            // Column 2 is the refund-asset key 100009 only for FMInterface289, and a blank
            // otherwise, so the row keeps its cell count in both cases.
            makeButton(panel, createMultilineKey(100009,
                    Localization.getString("key.refund_asset"), OTHER_COLOR, true), gbLayout, c);
        }
        else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // Six blanks fill columns 3 to 8, so the exit key lands in column 9: 1 + 1 + 1 + 6 + 1 =
        // 10 cells.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;

        // Exit 10000 follows the same text-or-icon flag as the other action keys; gridwidth was
        // set to REMAINDER before this branch, so both forms close the row.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        }
        else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/exit.png");
                image = new ImageIcon(url);
            }
            catch (Exception e) {
                image = new ImageIcon("img/exit.png");
            }

            // Both forms send code 10000, so only the look of the exit key depends on the flag.
            makeButton(panel, createImageKey(10000, image, OTHER_OPERATION_COLOR, false), gbLayout, c);
        }

        // Runs last, after all four layers are registered and filled, and selects layer 0, the
        // selling layer, as the starting one.
        setLayer(0);
    }

    /**
     * Seven, the number of commodity menu rows 80000 to 80069 built in layer 0; keep it in step
     * with those rows.
     */
    @Override
    public int getMenuHeight() {
        return 7;
    }

    /**
     * Ten, the number of commodity menu keys per row in layer 0 and the cell width of every layer.
     */
    @Override
    public int getMenuWidth() {
        return 10;
    }

    /**
     * Four, matching the MEDIA_COLOR keys 60001, 60002, 60003 and 10013 in column 9 of layer 0.
     */
    @Override
    public int getMediaKeyCount() {
        return 4;
    }

    /**
     * Sizes the key to getRatioX × screen width by getRatioY × screen height, truncated to int: on
     * a 1920 × 1080 screen that is 120 × 89 (1080 × 0.0833 = 89.964). The size comes from the
     * screen, not the panel, and it is only a preferred size; in the shown code this overload is
     * used only for the strip, where GridLayout then fixes the real cell size.
     */
    protected void makeButton(JPanel panel, JComponent key) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width), (int) (getRatioY() * screenSize.height)));
        // Every key gets the listener from keyboard, so key events reach the same handler
        // whichever button holds the focus.
        key.addKeyListener(keyboard.getKeyListener());
        panel.add(key);
    }

    /**
     * Same sizing and listener as the two-argument form, plus setConstraints before add:
     * GridBagLayout stores a copy of c at that moment, so the caller may change c for the next
     * key, and panel.add without a constraints argument uses the copy already stored. Every cell
     * of the four layers, NoKey placeholders included, goes through here.
     */
    protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width), (int) (getRatioY() * screenSize.height)));
        gridbag.setConstraints(key, c);
        key.addKeyListener(keyboard.getKeyListener());
        panel.add(key);
    }

    /**
     * Returns 0: none of the layers is declared to hold hard PLU keys, though the PLU function key
     * 10001 sits in the last row of layer 0.
     */
    @Override
    public int getHardPluCount() {
        return 0;
    }

    /**
     * Returns 0: no preset tender keys are declared for this layout; the media keys are counted
     * separately by getMediaKeyCount.
     */
    @Override
    public int getPresetTenderCount() {
        return 0;
    }

    /**
     * Three, the discount keys 40001 to 40003 placed at columns 0 to 2 of row 11 in layer 0.
     */
    @Override
    public int getDiscountKeyCount() {
        return 3;
    }

    /**
     * Each key prefers 1/16 of the screen width, for example 1920 / 16 = 120 pixels; ten columns
     * then prefer 10/16 of the width, 1200 of 1920 pixels.
     */
    @Override
    public double getRatioX() {
        return 1 / 16d;
    }

    /**
     * Each key prefers 0.0833 of the screen height; twelve rows then prefer 12 × 0.0833 = 0.9996
     * of it, for example 12 × 89 = 1068 pixels on a 1080-pixel screen, before the strip is
     * counted.
     */
    @Override
    public double getRatioY() {
        return 0.0833;
    }

}
