/*
 * Builds a default on-screen keyboard for the point of sale out of a strip of eight
 * layer-selection keys and five switchable key layers, all assembled in one pass of init. Each
 * layer is a fresh JPanel under a GridBagLayout, filled in row order with seven cells per row: a
 * shared GridBagConstraints is mutated between keys, and the last cell of each row is marked with
 * gridwidth REMAINDER. Every key goes through makeButton, which sizes it from the screen size
 * times getRatioX/getRatioY and attaches the parent keyboard's key listener. Some keys change with
 * configuration (text label or icon) or with whether ERPSingleton.getFM() returns an
 * FMInterface289. The count getters return figures that match the layout built here, such as 28
 * HardPlu keys and a 7 by 8 block of menu keys.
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
 * Predvolena klavesnica verej cast pokladna.
 */
public class DefaultShopperKeyboard_11_9 extends Keyboard {

    private static final long serialVersionUID = 1L;
    /**
     * Scratch reference that init reassigns once for each panel it builds, first the
     * layer-selection strip and then layers 0 to 4. After init it refers to the last panel built,
     * the layer 4 panel.
     */
    private JPanel panel;

    /**
     * Vytvori klavesnicu.
     *
     * @param keyboard
     *            odkaz na matku
     */
    public DefaultShopperKeyboard_11_9(sk.tallemex.pos.keyboard.Keyboard keyboard) {
    	// The parameter type is written fully qualified because the superclass is also named
    	// Keyboard, in this ui package. The parent object passed here is distinct from that
    	// superclass, and makeButton later reaches its key listener through the keyboard field.
    	super(keyboard);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init() {
        // A GridLayout of 2 rows by 4 columns is filled exactly by the eight keys added below,
        // placed left to right and then top to bottom. With the row count fixed, a ninth key would
        // make GridLayout widen the grid to 5 columns.
        panel = new JPanel(new GridLayout(2, 4));
        // The panel is registered as the layer switch before any key is added to it. Because it is
        // a live container, keys added afterwards still appear in it.
        setLayerSwitch(panel);

        // riadok - zlozka klaves
        makeButton(panel, createMultilineKey(10200, Localization.getString("key.layer.selling"), LAYER_COLOR, true));
        // Together with the key above, codes 10200 to 10204 carry the key.layer.* labels selling,
        // alphanumeric, report, other and assortment. This is the same order in which layers 0 to
        // 4 are built below.
        makeButton(panel, createMultilineKey(10201, Localization.getString("key.layer.alphanumeric"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10202, Localization.getString("key.layer.report"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10203, Localization.getString("key.layer.other"), LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10204, Localization.getString("key.layer.assortment"), LAYER_COLOR, true));
        // Only key in the class drawn with DISCOUNT_COLOR, matching the 1 returned by
        // getDiscountKeyCount. Its label is the literal "%1" rather than a localized string.
        makeButton(panel, createMultilineKey(40001, "%1", DISCOUNT_COLOR, true));
        makeButton(panel, createMultilineKey(10019, Localization.getString("key.store_restore"), OTHER_OPERATION_COLOR, true));
        // The eighth key completes the 2 by 4 strip. These keys use the two-argument makeButton
        // because GridLayout needs no constraints.
        makeButton(panel, createMultilineKey(10073, Localization.getString("key.electronical_scale"), PACKAGE_COLOR, true));

        //2. riadok HardPlu 1-28
        // 1 radok ---------------------------------------------------------------------------------------------------------------------
        panel = new JPanel();
        // A single constraints object serves every key of this layer. Because setConstraints
        // stores its own copy, changing c after a call only affects the keys added later.
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gbLayout = new GridBagLayout();
        // The layout is kept in a variable as well as set on the panel because makeButton must
        // call setConstraints on this same GridBagLayout instance.
        panel.setLayout(gbLayout);
        // Layer 0 holds the HardPlu block, the numeric pad and the sale functions.
        setKeyboardLayer(0, panel);

        // riadok 1
        c.gridheight = 1;
        // A weighty of 1 on every key makes each occupied row take an equal share of any extra
        // height. weightx is left at 0, so extra width is not spread over the columns and
        // GridBagLayout centres the grid horizontally.
        c.weighty = 1.;
        // With fill BOTH, each key stretches to cover its whole cell instead of staying at its
        // preferred size in the middle of the cell.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // 1 riadok rception keyboard -----------------------------------------------------------------------------------------
        {
            // Four rows of seven HardPlu keys follow, with codes 30001 to 30028 and the label
            // number always equal to the code minus 30000. For example, HardPlu15 is 30015. The
            // total of 28 is what getHardPluCount returns.
            makeButton(panel, createMultilineKey(30001, "HardPlu1", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30002, "HardPlu2", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30003, "HardPlu3", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30004, "HardPlu4", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30005, "HardPlu5", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30006, "HardPlu6", HARDPLU_COLOR, false), gbLayout, c);
            // REMAINDER makes the seventh key the last one in its row, so the next key added
            // starts a new row at column 0.
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createMultilineKey(30007, "HardPlu7", HARDPLU_COLOR, false), gbLayout, c);
        }

        // riadok 2
        {
            // c still holds REMAINDER from the previous row, so it must be reset. Without this
            // reset every key in the row would close a row of its own, and the block would
            // collapse into a single column.
            c.gridwidth = 1;

            makeButton(panel, createMultilineKey(30008, "HardPlu8", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30009, "HardPlu9", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30010, "HardPlu10", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30011, "HardPlu11", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30012, "HardPlu12", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30013, "HardPlu13", HARDPLU_COLOR, false), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createMultilineKey(30014, "HardPlu14", HARDPLU_COLOR, false), gbLayout, c);
        }

        // riadok 3
        {
            c.gridwidth = 1;

            makeButton(panel, createMultilineKey(30015, "HardPlu15", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30016, "HardPlu16", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30017, "HardPlu17", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30018, "HardPlu18", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30019, "HardPlu19", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30020, "HardPlu20", HARDPLU_COLOR, false), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createMultilineKey(30021, "HardPlu21", HARDPLU_COLOR, false), gbLayout, c);
        }
        // riadok 4
        {
            c.gridwidth = 1;

            makeButton(panel, createMultilineKey(30022, "HardPlu22", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30023, "HardPlu23", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30024, "HardPlu24", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30025, "HardPlu25", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30026, "HardPlu26", HARDPLU_COLOR, false), gbLayout, c);
            makeButton(panel, createMultilineKey(30027, "HardPlu27", HARDPLU_COLOR, false), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createMultilineKey(30028, "HardPlu28", HARDPLU_COLOR, false), gbLayout, c);
        }
        // Four mixed rows follow the HardPlu block. The digit keys occupy columns 2 to 4 and use
        // code 11000 plus the digit: 7, 8, 9 are 11007 to 11009 and 0 is 11000.
        c.gridwidth = 1;
        // The key keeps code 10024 in both branches, so the configuration flag changes only
        // whether the key shows the text "ID" or an image.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                // getResource looks the image up on the classpath and returns null if it is
                // absent. ImageIcon(URL) then throws on the null location, so the catch retries
                // with the same file as a path relative to the working directory.
                URL url = getClass().getResource("/img/id.png");
                image = new ImageIcon(url);
            } catch (Exception ex) {
                // The filename constructor does not throw for a missing file. If the image is
                // found in neither place, the key is still created, with an icon that holds no
                // image data.
                image = new ImageIcon("img/id.png");
            }
            makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false), gbLayout, c);
        }
        makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_COLOR, true), gbLayout, c);
        // The multiply and divide keys share NUMBER_OPERATION_COLOR with the decimal point key
        // further down, which sets them apart from the NUMBER_COLOR digit keys.
        makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // CLR closes the first function row. Code 10006 is used again for the Esc keys on layers
        // 1, 2 and 3.
        makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);

        // From here each row follows the same pattern: two function keys, three digits, one
        // function key, and a REMAINDER key in column 6.
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createSimpleKey(11007, "7", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11008, "8", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11009, "9", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The only MESSAGE_COLOR key on this row. It ends the 7-8-9 row.
        makeButton(panel, createMultilineKey(10067, Localization.getString("key.report"), MESSAGE_COLOR, true), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createSimpleKey(11004, "4", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11005, "5", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11006, "6", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Ends the 4-5-6 row. The same code and label appear again on the bottom row of layer 4.
        makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createSimpleKey(11001, "1", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11002, "2", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11003, "3", NUMBER_COLOR), gbLayout, c);
        // The two media keys are placed Media3 first, then Media2 as the row end. Their codes,
        // 60002 and 60001, follow the labels, not the left-to-right order.
        makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);

        // The last row switches to absolute placement. Relative placement has filled rows 0 to 7,
        // and gridy 9 leaves row 8 without any component. An empty row gets zero height and zero
        // weight, so no visible gap appears.
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        // gridy stays at 9 for the rest of this row, while gridx is set before each key to name
        // its column explicitly.
        c.gridy = 9;
        makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
        c.gridx = 1;
        makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR, true), gbLayout, c);
        c.gridx = 2;
        makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c);
        c.gridx = 3;
        // The decimal point key, code 11011, sits next to 0 in column 3, directly under the 1-2-3
        // digits.
        makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c);
        c.gridx = 4;
        makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        // With gridx 5 and gridwidth REMAINDER, the last key spans from column 5 to the end of the
        // seven-column grid. The bottom row therefore has six keys but covers all seven columns.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 5;
        // The third MEDIA_COLOR key, after 60002 and 60001, which gives the 3 returned by
        // getMediaKeyCount. Its label is a literal with a Unicode escape rather than a localized
        // string.
        makeButton(panel, createMultilineKey(10013, "Hotovos\u0165", MEDIA_COLOR, false), gbLayout, c);

        // klasicka alfanumaericka klavesnica -------------------------------------------------------------------------------------------
        panel = new JPanel();
        // New constraints are created for this layer, so the absolute gridx, gridy and REMAINDER
        // values left over from layer 0 cannot leak into it.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        // Layer 1 is an alphanumeric layout: digits and symbols, then the letters a to z, then
        // punctuation and a space bar.
        setKeyboardLayer(1, panel);

        // 1. radok
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        // Esc reuses code 10006, the same code as the CLR key on layer 0.
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c);
        // NoKey fills the empty cells, so the row still has seven cells and BS stays in column 6,
        // aligned with the other rows.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c);

        // 2. riadok
        {
            c.gridwidth = 1;
            // Each character key carries two codes and two labels, given in the same order as the
            // labels. For example, "1" and "!" get 11279 and 11280. The digits 1 to 5 are on this
            // row and 6 to 0 on the next, each paired with its usual shifted symbol.
            makeButton(panel, createCharKey(11279, 11280, "1", "!", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11281, 11282, "2", "@", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11283, 11284, "3", "#", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11285, 11286, "4", "$", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11287, 11288, "5", "%", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11298, 11297, "-", "_", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createCharKey(11300, 11299, "=", "+", CHARACTER_COLOR), gbLayout, c);
        }

        // 3. riadok
        {
            c.gridwidth = 1;
            makeButton(panel, createCharKey(11289, 11290, "6", "^", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11291, 11292, "7", "&", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11293, 11294, "8", "*", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11295, 11296, "9", "(", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11265, 11266, "[", "{", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createCharKey(11267, 11268, "]", "}", CHARACTER_COLOR), gbLayout, c);
        }

        // 4. riadok
        {
            c.gridwidth = 1;
            // For letters, the lowercase code comes first and is even, and the uppercase code is
            // one less. Each letter steps by 2 from a (11202/11201). For example, g = 11202 + 2×6
            // = 11214, with G at 11213.
            makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11210, 11209, "e", "E", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c);
        }

        // 5. riadok
        {
            c.gridwidth = 1;

            makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11218, 11217, "i", "I", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c);
        }

        // 6. riadok
        {
            c.gridwidth = 1;
            makeButton(panel, createCharKey(11230, 11229, "o", "O", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11232, 11231, "p", "P", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11234, 11233, "q", "Q", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11236, 11235, "r", "R", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11240, 11239, "t", "T", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, createCharKey(11242, 11241, "u", "U", CHARACTER_COLOR), gbLayout, c);
        }
        // 7. riadok
        {
            c.gridwidth = 1;
            makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11246, 11245, "w", "W", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11250, 11249, "y", "Y", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            // Only five letters, v to z, come before Enter. Enter is placed in column 5 with
            // REMAINDER, so it spans columns 5 and 6.
            makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
        }
        // 8. riadok
        {
            c.gridwidth = 1;
            // The punctuation row pairs each key with its shifted form, with codes rising from
            // 11253 in steps of one per label.
            makeButton(panel, createCharKey(11253, 11254, ";", ":", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11255, 11256, "'", "\"", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11257, 11258, "\\", "|", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c);
            makeButton(panel, createCharKey(11263, 11264, "/", "?", CHARACTER_COLOR), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            // A closing NoKey keeps this row at seven cells, like the rows above.
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        // 9. riadok
        {
            c.gridwidth = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            // Starting at column 0 with REMAINDER, the space key spans all seven columns of the
            // last row.
            makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c);
        }

        // 3. riadok zostavy ------------------------------------------------------------------------------------------------------------------------------------------------
        {
            // Layer 2 holds report keys. On most rows the X1, X2, Z1 and Z2 variants take columns
            // 0 to 3, and each Z code is two below its X code. For example, the PLU reports use X1
            // 10040 and Z1 10038.
            panel = new JPanel();
            c = new GridBagConstraints();
            gbLayout = new GridBagLayout();
            panel.setLayout(gbLayout);
            // As in every layer, the constraints and the layout are new, so no settings carry over
            // from layer 1.
            setKeyboardLayer(2, panel);

            // riadok 1 
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weighty = 1.;
            c.fill = GridBagConstraints.BOTH;

            c.gridwidth = 1;
            // The first row depends on the type of ERPSingleton.getFM(). With FMInterface289 it
            // shows X1, Z1 and the number and day interval reports; otherwise it shows X1, X2, Z1
            // and Z2. Both branches add exactly six keys, so the REMAINDER key below still lands
            // in column 6.
            if (ERPSingleton.getFM() instanceof FMInterface289) {
                makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                // The interval reports use codes 10091 and 10092, which appear only in this
                // FMInterface289 branch.
                makeButton(panel, createMultilineKey(10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
            } else {
                makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
            }
            c.gridwidth = GridBagConstraints.REMAINDER;
            // The getFM check runs again for the row-end key. Both branches add one key, keeping
            // the row at seven cells.
            if (ERPSingleton.getFM() instanceof FMInterface289) {
                // key.confirm_note with code 10090 exists only when the FM object is an
                // FMInterface289; otherwise the cell is a NoKey.
                makeButton(panel, createMultilineKey(10090, Localization.getString("key.confirm_note"), OTHER_COLOR, true), gbLayout, c);
            } else {
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            // riadok 2
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, createMultilineKey(10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR, true), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                // Per-teller PLU report with code 10096, the last key of the PLU row.
                makeButton(panel, createMultilineKey(10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR, true), gbLayout, c);
            }

            // riadok 3
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                // Code 10089 sits in column 5, the column used on other rows for the extra report
                // of each group.
                makeButton(panel, createMultilineKey(10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR, true), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            // riadok 4
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                // The teller row has only the four X/Z keys; the three NoKey cells keep its width
                // at seven.
                makeButton(panel, new NoKey(), gbLayout, c);
            }
            // riadok 5
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                // key.report.journal sits in column 5, like the other extra report keys.
                makeButton(panel, createMultilineKey(10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR, true), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            // riadok 6
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, createMultilineKey(10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR, true), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            // riadok 7
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            // riadok 8
            {
                c.gridwidth = 1;
                makeButton(panel, createMultilineKey(10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, createMultilineKey(10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                // Esc (10006) and Enter (10071) are repeated here, so this layer has the same
                // confirm and cancel codes as layers 1 and 3.
                makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
            }
            // riadok 9
            {
                // An all-empty ninth row keeps the report layer at nine rows, the same count as
                // each other layer here. With weighty 1, the real rows therefore get the same
                // height share.
                c.gridwidth = 1;
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                makeButton(panel, new NoKey(), gbLayout, c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                makeButton(panel, new NoKey(), gbLayout, c);
            }
        }

        //----------------------------------------------------------------------
        panel = new JPanel();
        // Layer 3 gathers the remaining operations: mode keys, cursor and page keys in column 0,
        // and day, refund, no-sale and exit keys on the bottom row.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        setKeyboardLayer(3, panel);

        // 1. riadok
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        // Enter is created with the four-argument createSimpleKey, as it is on every layer where
        // it appears.
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // key.programmer_mode with code 10030 ends the first row in column 6.
        makeButton(panel, createMultilineKey(10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR, true), gbLayout, c);

        // 2. riadok
        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        // 3. riadok
        {
            c.gridwidth = 1;
            // The cursor keys fill column 0 of rows 3 to 6, in the order page up (12004), up
            // (12000), down (12001) and page down (12005). Each key shows text or an icon under
            // the same configuration flag as the ID key, and its code does not change.
            if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
                makeButton(panel, createMultilineKey(12004, Localization.getString("key.page_up"), CURSOR_COLOR, true), gbLayout, c);
            } else {
                ImageIcon image;
                try {
                    // The same classpath-then-file fallback as for the ID icon: a missing resource
                    // gives a null URL, and the catch loads the relative file instead.
                    URL url = getClass().getResource("/img/page_up.png");
                    image = new ImageIcon(url);
                } catch (Exception ex) {
                    image = new ImageIcon("img/page_up.png");
                }
                makeButton(panel, createImageKey(12004, image, CURSOR_COLOR, false), gbLayout, c);
            }
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        // 4. riadok
        {
            c.gridwidth = 1;
            if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
                makeButton(panel, createMultilineKey(12000, Localization.getString("key.up"), CURSOR_COLOR, true), gbLayout, c);
            } else {
                ImageIcon image;
                try {
                    // Loading follows the same classpath-then-relative-file pattern. Only the
                    // image name changes.
                    URL url = getClass().getResource("/img/key_up.png");
                    image = new ImageIcon(url);
                } catch (Exception ex) {
                    image = new ImageIcon("img/key_up.png");
                }
                makeButton(panel, createImageKey(12000, image, CURSOR_COLOR, false), gbLayout, c);
            }
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        // 5. riadok
        {
            c.gridwidth = 1;
            if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
                makeButton(panel, createMultilineKey(12001, Localization.getString("key.down"), CURSOR_COLOR, true), gbLayout, c);
            } else {
                ImageIcon image;
                try {
                    // The same fallback pattern, for the down-arrow image.
                    URL url = getClass().getResource("/img/key_down.png");
                    image = new ImageIcon(url);
                } catch (Exception ex) {
                    image = new ImageIcon("img/key_down.png");
                }
                makeButton(panel, createImageKey(12001, image, CURSOR_COLOR, false), gbLayout, c);
            }
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, createMultilineKey(100010, "LF", OTHER_CHARACTER_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            // key.training_or_sale with code 10029 ends row 5 in column 6.
            makeButton(panel, createMultilineKey(10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        }
        // 6. riadok
        {
            c.gridwidth = 1;
            if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
                makeButton(panel, createMultilineKey(12005, Localization.getString("key.page_down"), CURSOR_COLOR, true), gbLayout, c);
            } else {
                ImageIcon image;
                try {
                    // The same fallback pattern, for the page-down image.
                    URL url = getClass().getResource("/img/page_down.png");
                    image = new ImageIcon(url);
                } catch (Exception ex) {
                    image = new ImageIcon("img/page_down.png");
                }
                makeButton(panel, createImageKey(12005, image, CURSOR_COLOR, false), gbLayout, c);
            }
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // 7. riadok
        {
            c.gridwidth = 1;
            // Rows 7 and 8 contain only NoKey, but they keep this layer at nine rows and leave the
            // bottom row in place.
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // 8. riadok
        {
            c.gridwidth = 1;
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        // 9. riadok
        {
            c.gridwidth = 1;
            // The first cell holds key.open_day (10095) only when getFM() returns an
            // FMInterface289, and a NoKey otherwise.
            if (ERPSingleton.getFM() instanceof FMInterface289) {
                makeButton(panel, createMultilineKey(10095, Localization.getString("key.open_day"), OTHER_COLOR, true), gbLayout, c);
            } else {
                makeButton(panel, new NoKey(), gbLayout, c);
            }

            makeButton(panel, new NoKey(), gbLayout, c);
            // The third cell holds key.refund_asset only for FMInterface289, and a NoKey
            // otherwise. Each branch adds exactly one cell, so no-sale stays in column 4 and exit
            // in column 6.
            if (ERPSingleton.getFM() instanceof FMInterface289) {
                makeButton(panel, createMultilineKey(100009, Localization.getString("key.refund_asset"), OTHER_COLOR, true), gbLayout, c);
            } else {
                makeButton(panel, new NoKey(), gbLayout, c);
            }
            makeButton(panel, new NoKey(), gbLayout, c);
            // key.no_sale with code 10014 is always present in column 4, whatever getFM returns.
            makeButton(panel, createMultilineKey(10014, Localization.getString("key.no_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            // The exit key (10000) ends the layer. Like the cursor keys, it shows text or an icon
            // depending on the configuration flag.
            if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
                makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR, true), gbLayout, c);
            } else {
                ImageIcon image;
                try {
                    // The same classpath-then-relative-file fallback, for the exit image.
                    URL url = getClass().getResource("/img/exit.png");
                    image = new ImageIcon(url);
                } catch (Exception ex) {
                    image = new ImageIcon("img/exit.png");
                }
                makeButton(panel, createImageKey(10000, image, OTHER_OPERATION_COLOR, false), gbLayout, c);
            }
        }

        //----------------------------------------------------------
        //AdHoc keyboard -----------------------------------------
        panel = new JPanel();
        // Layer 4 is an 8 by 7 block of COMMODITY_MENU_COLOR keys. The key in zero-based row r and
        // column k has code 80000 + 7r + k; for example, row 2, column 4 gives 80018. The 56
        // codes, 80000 to 80055, match getMenuHeight of 8 and getMenuWidth of 7.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        // The index 4 layer is the last one registered, so the panel field points to it once init
        // returns.
        setKeyboardLayer(4, panel);

        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.;
        c.fill = GridBagConstraints.BOTH;

        // riadok 1
        c.gridwidth = 1;
        // Every row of the block follows the same pattern: six keys with gridwidth 1, then a
        // REMAINDER key in column 6.
        makeButton(panel, createMultilineKey(80000, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80001, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80002, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80003, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80004, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80005, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80006, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 2
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80007, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80008, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80009, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80010, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80011, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80012, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80013, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 3
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80014, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80015, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80016, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80017, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80018, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80019, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80020, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 4
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80021, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80022, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80023, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80024, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80025, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80026, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80027, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 5
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80028, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80029, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80030, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80031, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80032, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80033, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80034, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 6
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80035, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80036, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80037, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80038, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80039, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80040, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80041, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 7
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80042, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80043, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80044, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80045, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80046, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80047, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80048, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 8
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80049, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80050, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80051, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80052, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80053, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80054, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80055, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // riadok 9
        c.gridwidth = 1;
        // The bottom row reuses seven codes from layer 0's sale rows: message, personification,
        // shipment order, subtotal, the two media keys and the literal-labelled media key. With
        // the row closed by REMAINDER in column 6, the row has seven single cells.
        makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // The same code 10013 and label as the last key of layer 0. Here it sits in column 6
        // alone, because this row has a key in each of the first six columns.
        makeButton(panel, createMultilineKey(10013, "Hotovos\u0165", MEDIA_COLOR, false), gbLayout, c);

        // Runs after every layer has been registered, so index 0, the HardPlu and numeric-pad
        // layer, exists when it is selected as the starting layer.
        setLayer(0);




    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMenuHeight() {
        // Eight rows of the 80000-series menu keys on layer 4.
        return 8;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMenuWidth() {
        // Seven columns, the width of every row of the menu block and of each layer grid.
        return 7;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMediaKeyCount() {
        // Counts the three MEDIA_COLOR keys on layer 0: 60002, 60001 and 10013.
        return 3;
    }

    /**
     * Prida klaves do panelu.
     */
    protected void makeButton(JPanel panel, JComponent key) {
        // The screen size is read again for each key. On a 1920×1080 screen the preferred size
        // becomes (int)(0.0892×1920) = 171 by (int)(0.111×1080) = 119 pixels; the cast truncates
        // the fractions 0.264 and 0.88.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width), (int) (getRatioY() * screenSize.height)));
        // Every key gets the parent keyboard's listener, so key events from any layer reach the
        // same handler. The keyboard field comes from the superclass, not from this class.
        key.addKeyListener(keyboard.getKeyListener());
        // Under GridLayout the preferred size does not set each cell's size. It does set the
        // panel's preferred size: for this strip, 4 columns times the widest key and 2 rows times
        // the tallest.
        panel.add(key);

    }

    /**
     * Prida klaves do panelu s GridBag obmedzeniami.
     */
    protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width), (int) (getRatioY() * screenSize.height)));
        // GridBagLayout stores its own copy of c for this component. That is why the caller can
        // keep changing the same constraints object between keys.
        gridbag.setConstraints(key, c);
        key.addKeyListener(keyboard.getKeyListener());
        // The component is added after its constraints are registered, so the layout uses them
        // when it places the key.
        panel.add(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHardPluCount() {
        // Twenty-eight keys with codes 30001 to 30028 and HARDPLU_COLOR are built on layer 0.
        return 28;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPresetTenderCount() {
        // Zero for this layout.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDiscountKeyCount() {
        // One key in the class uses DISCOUNT_COLOR: code 40001 on the layer-selection strip.
        return 1;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public double getRatioX() {
        // Each key's preferred width is 8.92% of the screen width, so seven columns ask for
        // 7×0.0892 = 62.44% of it.
        return 0.0892;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getRatioY() {
        // Each key's preferred height is 11.1% of the screen height, so a nine-row layer asks for
        // 9×0.111 = 99.9% of it.
        return 0.111;
    }
}
