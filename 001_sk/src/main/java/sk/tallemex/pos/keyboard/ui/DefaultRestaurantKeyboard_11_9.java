/*
 * Builds a fixed on-screen POS keyboard as Swing panels: a two-by-four layer-switch menu and five
 * key layers, indexes 0 to 4, for selling, alphanumeric input, reports, other functions and
 * commodity keys. init creates each panel, hands it to the inherited setLayerSwitch or
 * setKeyboardLayer, then fills it one key at a time through makeButton. Each layer reuses one
 * GridBagConstraints in which gridwidth REMAINDER closes a row, so every GridBag layer comes out
 * as nine rows of seven cells, with NoKey placeholders in unused cells. A configuration flag
 * chooses text or icon faces for several action keys, and the type of ERPSingleton.getFM() decides
 * some report and other-layer keys. The getters return this layout's fixed counts and screen
 * ratios, which makeButton uses to size every key.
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
 * A fixed layout. The key factories (createMultilineKey, createSimpleKey, createCharKey,
 * createImageKey), setLayerSwitch, setKeyboardLayer, setLayer, the colour constants and the
 * keyboard field are not declared here and come from the superclass chain; this class settles only
 * the codes, labels, colours and grid positions passed to them.
 */
public class DefaultRestaurantKeyboard_11_9 extends Keyboard {

    private static final long serialVersionUID = 1L;

    /**
     * Holds whichever panel init is currently filling; it is reassigned once for the menu and once
     * per layer, so after init it refers to the last one built, layer 4.
     */
    private JPanel panel;

    /**
     * The parameter type is written fully qualified because the simple name Keyboard in this
     * package already means the superclass. The object is passed straight to super, and makeButton
     * later reads the keyboard field to get the key listener.
     */
    public DefaultRestaurantKeyboard_11_9(sk.tallemex.pos.keyboard.Keyboard keyboard) {
        super(keyboard);
    }

    /**
     * Builds everything in one pass. Within a layer the order of makeButton calls is the layout
     * itself: GridBagLayout places each key in the next free cell of the current row, so
     * inserting, removing or reordering a call shifts every later key on that layer.
     */
    @Override
    protected void init() {

        /* menu prepínania vrstiev */
        panel = new JPanel(new GridLayout(2, 4));
        // GridLayout(2, 4) has exactly eight cells, and the eight keys below fill them. Because
        // the row count is nonzero, GridLayout derives the columns from the component count: a
        // ninth key would turn the menu into 2 rows of 5 columns.
        setLayerSwitch(panel);
        // The five layer keys 10200 to 10204 are listed in the same order as the layers registered
        // below with indexes 0 to 4. They go through the two-argument makeButton, which sets no
        // grid constraints because this panel uses GridLayout.
        makeButton(panel, createMultilineKey(10200, Localization.getString("key.layer.selling"),
                LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10201, Localization.getString("key.layer.alphanumeric"),
                LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10202, Localization.getString("key.layer.report"),
                LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10203, Localization.getString("key.layer.other"),
                LAYER_COLOR, true));
        makeButton(panel, createMultilineKey(10204, Localization.getString("key.layer.assortment"),
                LAYER_COLOR, true));
        // The last three menu cells hold non-layer keys in OTHER_COLOR, completing the second row
        // of four.
        makeButton(panel, createMultilineKey(10025, Localization.getString("key.desk"), OTHER_COLOR, true));
        makeButton(panel, createMultilineKey(10026, Localization.getString("key.store_desk"), OTHER_COLOR, true));
        makeButton(panel, createMultilineKey(10027, Localization.getString("key.split_paragon"), OTHER_COLOR, true));
        
        /* vrstva 0 - tlačidlá predajky */
        // predajný panel s tovarom
        panel = new JPanel();
        // Layer 0 gets its own layout and constraints object. The same c is then mutated between
        // makeButton calls, and each call records the values current at that moment.
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        // The panel is handed over while still empty. The keys added afterwards go into this same
        // panel object, because the variable is not reassigned until layer 1.
        setKeyboardLayer(0, panel);
        c.gridheight = 1;
        // weighty 1 with fill BOTH lets rows share extra vertical space and keys stretch to fill
        // their cells. weightx stays 0, so extra width is not spread over the columns and
        // GridBagLayout centres the grid horizontally instead.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        
        // Hard PLU keys run row by row, seven to a row, so row r and column k hold code 30001 + 7r
        // + k. For example, row 2, column 3 is 30001 + 14 + 3 = 30018, which is HardPlu18. Four
        // rows give the 28 keys reported by getHardPluCount.
        makeButton(panel, createMultilineKey(30001, "HardPlu1", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30002, "HardPlu2", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30003, "HardPlu3", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30004, "HardPlu4", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30005, "HardPlu5", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30006, "HardPlu6", HARDPLU_COLOR, false), gbLayout, c);
        // REMAINDER makes this key the last in its row, so the next key starts a new row in column
        // 0. Six width-1 keys plus this one give the seven columns used by every layer.
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(30007, "HardPlu7", HARDPLU_COLOR, false), gbLayout, c);
        // Reset to 1 after each row end. Otherwise every following key would also be a row end and
        // would sit alone on its own line.
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(30008, "HardPlu8", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30009, "HardPlu9", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30010, "HardPlu10", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30011, "HardPlu11", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30012, "HardPlu12", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30013, "HardPlu13", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(30014, "HardPlu14", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(30015, "HardPlu15", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30016, "HardPlu16", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30017, "HardPlu17", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30018, "HardPlu18", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30019, "HardPlu19", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30020, "HardPlu20", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(30021, "HardPlu21", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(30022, "HardPlu22", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30023, "HardPlu23", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30024, "HardPlu24", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30025, "HardPlu25", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30026, "HardPlu26", HARDPLU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(30027, "HardPlu27", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(30028, "HardPlu28", HARDPLU_COLOR, false), gbLayout, c);
        c.gridwidth = 1;
        // Row 4 of the sales layer starts with the ID key. The configuration flag chooses only its
        // face, a localized-free text label or an image; code 10024 is the same either way, so the
        // key's cell and code do not depend on the flag.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                // If the image is not on the classpath, getResource returns null and the ImageIcon
                // URL constructor throws on it. The catch then retries with a relative file path.
                URL url = getClass().getResource("/img/id.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                // This path is resolved against the process working directory rather than the
                // classpath, so the fallback only finds the image when the program is started from
                // a directory that contains img.
                image = new ImageIcon("img/id.png");
            }

            // The image variant keeps code 10024, so whatever handles the text variant sees the
            // same code.
            makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false), gbLayout, c);
        }
        makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_COLOR, true),
                gbLayout, c);
        makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10074, Localization.getString("key.search_commodity"),
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Code 10006 appears here as CLR and on layers 1, 2 and 3 labelled Esc, so one code backs
        // both captions.
        makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10016, Localization.getString("key.received_on_account"),
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, true),
                gbLayout, c);
        // Digit d uses code 11000 + d. For example, 11007 is 7 here and 11000 is 0 in the last
        // row. The digits form a 3-wide block in columns 2 to 4 of rows 5 to 7, with 0 below in
        // column 2.
        makeButton(panel, createSimpleKey(11007, "7", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11008, "8", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11009, "9", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The report key closes row 5 in column 6 with MESSAGE_COLOR, while the report layer
        // itself is reached through menu key 10202.
        makeButton(panel, createMultilineKey(10067, Localization.getString("key.report"), MESSAGE_COLOR, true),
                gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR,
                true), gbLayout, c);
        makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR, true),
                gbLayout, c);
        makeButton(panel, createSimpleKey(11004, "4", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11005, "5", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11006, "6", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"),
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10068, Localization.getString("key.repeated_print"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, true),
                gbLayout, c);
        makeButton(panel, createSimpleKey(11001, "1", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11002, "2", NUMBER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11003, "3", NUMBER_COLOR), gbLayout, c);
        // Media3 (60002) comes before Media2 (60001), which closes row 7. These two keys and the
        // cash key 10013 in the last row are the three MEDIA_COLOR keys on this layer, matching
        // getMediaKeyCount.
        makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = 1;
        // The last row is placed with explicit coordinates instead of relative flow. Rows 0 to 7
        // are filled above and gridy is set to 9, leaving row index 8 with no components;
        // GridBagLayout gives such a row no height, so this row appears directly below row 7.
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 9;
        makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true),
                gbLayout, c);
        // Once gridx holds an absolute value it no longer advances by itself, so each key in this
        // row sets its own column. Without these assignments all six keys would land in the cell
        // at column 0.
        c.gridx = 1;
        makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), 
                OTHER_COLOR, true), gbLayout, c);
        c.gridx = 2;
        makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c);
        c.gridx = 3;
        makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c);
        c.gridx = 4;
        makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        // With gridx 5 and gridwidth REMAINDER, the cash key spans columns 5 and 6 of the seven.
        // The row therefore has six keys but still fills seven cells.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 5;
        makeButton(panel, createMultilineKey(10013, "Hotovosť", MEDIA_COLOR, false), gbLayout, c);

        /* vrstva 1 - alfanumerická */
        // alfanumerický pás
        panel = new JPanel();
        // A fresh constraints object is required here. The old c still holds gridx 5, gridy 9 and
        // REMAINDER, and reusing it would pin every alphanumeric key to that one cell.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        // Layer 1 is registered empty in the same way as layer 0 and filled afterwards.
        setKeyboardLayer(1, panel);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.gridwidth = 1;
        // Esc reuses code 10006, the CLR code of the sales layer.
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c);
        // Two placeholders push BS into column 6, so the first row keeps the seven-cell width.
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        // Each createCharKey call takes two codes followed by two labels. Their order differs
        // between rows: for digits and most symbols the first code is the smaller (11279 before
        // 11280), while for '-', '=' and letters it is the larger (11298 before 11297). Each pair
        // must be copied exactly as written.
        makeButton(panel, createCharKey(11279, 11280, "1", "!", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11281, 11282, "2", "@", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11283, 11284, "3", "#", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11285, 11286, "4", "$", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11287, 11288, "5", "%", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11298, 11297, "-", "_", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11300, 11299, "=", "+", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createCharKey(11289, 11290, "6", "^", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11291, 11292, "7", "&", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11293, 11294, "8", "*", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11295, 11296, "9", "(", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11265, 11266, "[", "{", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11267, 11268, "]", "}", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        // Letter codes follow one rule: the lower-case letter at alphabet index i has 11202 + 2i
        // and its capital one less. For example, e with i = 4 gives 11210 and E gives 11209, and z
        // with i = 25 gives 11252.
        makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11210, 11209, "e", "E", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11218, 11217, "i", "I", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createCharKey(11230, 11229, "o", "O", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11232, 11231, "p", "P", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11234, 11233, "q", "Q", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11236, 11235, "r", "R", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11240, 11239, "t", "T", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createCharKey(11242, 11241, "u", "U", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11246, 11245, "w", "W", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11250, 11249, "y", "Y", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Only five letters precede Enter in this row, so Enter with REMAINDER starts in column 5
        // and spans columns 5 and 6.
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = 1;
        // The punctuation row uses the digit pattern again, with the first code of each pair one
        // below the second.
        makeButton(panel, createCharKey(11253, 11254, ";", ":", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11255, 11256, "'", "\"", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11257, 11258, "\\", "|", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createCharKey(11263, 11264, "/", "?", CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // A placeholder fills column 6, so the punctuation row ends at the same width as the rows
        // above.
        makeButton(panel, new NoKey(), gbLayout, c);
        c.gridwidth = 1;
        // The space key is the only key in the last row. With REMAINDER it starts in column 0 and
        // spans all seven columns.
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c);

        /* vrstva 2 - reporty */
        panel = new JPanel();
        // Layer 2 starts over with new constraints, so nothing from the alphanumeric layer carries
        // over.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        setKeyboardLayer(2, panel);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        
        // pozície 1-6
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"),
                    JOURNAL_X_COLOR, true), gbLayout, c);
            // In this branch the Z1 key 10053 sits in column 1, while in the other branch it moves
            // to column 2 behind X2. Key positions on this row therefore depend on the getFM()
            // type.
            makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"),
                    JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, createMultilineKey(10091, Localization.getString("key.report.interval.number"),
                    JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10092, Localization.getString("key.report.interval.day"),
                    JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
        } else {
            makeButton(panel, createMultilineKey(10055, Localization.getString("key.report.financial.X1"),
                    JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10056, Localization.getString("key.report.financial.X2"),
                    JOURNAL_X_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10053, Localization.getString("key.report.financial.Z1"),
                    JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, createMultilineKey(10054, Localization.getString("key.report.financial.Z2"),
                    JOURNAL_Z_COLOR, true), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        // pozícia 7
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Position 7 uses the same type test as the first six cells. A placeholder stands in when
        // the key is absent, so the row always has a last cell.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            makeButton(panel, createMultilineKey(10090, Localization.getString("key.confirm_note"),
                    OTHER_COLOR, true), gbLayout, c);
        } else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }

        c.gridwidth = 1;
        // Every report row keeps one code pattern: X1 and X2 are two above Z1 and Z2. Here that
        // gives 10040/10041 against 10038/10039; shuffle, teller, assortment, order, category and
        // financial follow the same rule, for example 10060 against 10058.
        makeButton(panel, createMultilineKey(10040, Localization.getString("key.report.plu.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10041, Localization.getString("key.report.plu.X2"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10038, Localization.getString("key.report.plu.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10039, Localization.getString("key.report.plu.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, createMultilineKey(10042, Localization.getString("key.report.plu.with_selection"),
                JOURNAL_X_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // PLU report for teller, in column 6, closes row 1.
        makeButton(panel, createMultilineKey(10096, Localization.getString("key.report.plu.for_teller"),
                JOURNAL_X_COLOR, true), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10060, Localization.getString("key.report.shuffle.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10061, Localization.getString("key.report.shuffle.X2"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10058, Localization.getString("key.report.shuffle.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10059, Localization.getString("key.report.shuffle.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        // Coin list takes column 5 after a placeholder in column 4, and the closing placeholder
        // below fills column 6.
        makeButton(panel, createMultilineKey(10089, Localization.getString("key.report.coin_list"),
                    JOURNAL_X_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10035, Localization.getString("key.report.teller.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10036, Localization.getString("key.report.teller.X2"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10033, Localization.getString("key.report.teller.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10034, Localization.getString("key.report.teller.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        // The open-paragon row has only two real keys, in columns 0 and 5; four placeholders keep
        // the journal key in column 5.
        makeButton(panel, createMultilineKey(10066, Localization.getString("key.report.open_paragon.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, createMultilineKey(10093, Localization.getString("key.report.journal"),
                JOURNAL_X_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10046, Localization.getString("key.report.assortment.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10047, Localization.getString("key.report.assortment.X2"), 
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10044, Localization.getString("key.report.assortment.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10045, Localization.getString("key.report.assortment.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, createMultilineKey(10043, Localization.getString("key.report.hours_stat"),
                JOURNAL_X_COLOR, true), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10064, Localization.getString("key.report.order.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10065, Localization.getString("key.report.order.X2"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10062, Localization.getString("key.report.order.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10063, Localization.getString("key.report.order.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(10050, Localization.getString("key.report.category.X1"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10051, Localization.getString("key.report.category.X2"),
                JOURNAL_X_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10048, Localization.getString("key.report.category.Z1"),
                JOURNAL_Z_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10049, Localization.getString("key.report.category.Z2"),
                JOURNAL_Z_COLOR, true), gbLayout, c);

        // The category row ends with a placeholder in column 4, Esc in column 5 and Enter in
        // column 6. That places Esc (10006) and Enter (10071) at the foot of the report grid.
        makeButton(panel, new NoKey(), gbLayout, c);

        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);

        // A row of seven placeholders gives this layer its ninth row like the other layers. With
        // getRatioY at 0.111, nine rows take 9 × 0.111 = 0.999 of the screen height.
        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        /* vrstva 3 - ostatné */
        panel = new JPanel();
        // Layer 3 is built from new constraints for the same reason as the earlier layers.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        setKeyboardLayer(3, panel);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        
        // pozície 1-6
        makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        // pozícia 7
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The programmer-mode key closes the first row in column 6.
        makeButton(panel, createMultilineKey(10030, Localization.getString("key.programmer_mode"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);

        // pozície 8-13
        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        // pozícia 14
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        // stránka hore
        c.gridwidth = 1;
        // The cursor keys use the same text-or-icon choice and the same two-step image loading as
        // the ID key. Page up 12004, up 12000, down 12001 and page down 12005 each sit in column 0
        // of rows 2 to 5, with the same code in both branches.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12004, Localization.getString("key.page_up"), 
                    CURSOR_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/page_up.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                image = new ImageIcon("img/page_up.png");
            }

            // The image branch keeps code 12004, so only the key face depends on the flag.
            makeButton(panel, createImageKey(12004, image, CURSOR_COLOR, false), gbLayout, c);
        }
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        // kurzor hore
        c.gridwidth = 1;
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12000, Localization.getString("key.up"), 
                    CURSOR_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/key_up.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                image = new ImageIcon("img/key_up.png");
            }

            // The image variant of cursor up keeps code 12000.
            makeButton(panel, createImageKey(12000, image, CURSOR_COLOR, false), gbLayout, c);
        }
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        // kurzor dole
        c.gridwidth = 1;
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12001, Localization.getString("key.down"), 
                    CURSOR_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/key_down.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                image = new ImageIcon("img/key_down.png");
            }

            // The image variant of cursor down keeps code 12001.
            makeButton(panel, createImageKey(12001, image, CURSOR_COLOR, false), gbLayout, c);
        }
        makeButton(panel, new NoKey(), gbLayout, c);
        // LF sits in column 2 of the cursor-down row. The training key 10029 closes that row in
        // column 6.
        makeButton(panel, createMultilineKey(100010, "LF", OTHER_CHARACTER_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(10029, Localization.getString("key.training_or_sale"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);

        // stránka dole
        c.gridwidth = 1;
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(12005, Localization.getString("key.page_down"), 
                    CURSOR_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/page_down.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                image = new ImageIcon("img/page_down.png");
            }

            // The image variant of page down keeps code 12005.
            makeButton(panel, createImageKey(12005, image, CURSOR_COLOR, false), gbLayout, c);
        }
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = 1;
        // Open day and refund asset appear only when getFM() is an FMInterface289. Otherwise
        // placeholders take their cells, so no sale stays in column 4 and exit in column 6 in both
        // cases.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            makeButton(panel, createMultilineKey(10095, Localization.getString("key.open_day"), 
                    OTHER_COLOR, true), gbLayout, c);
        } else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        makeButton(panel,  new NoKey(), gbLayout, c);
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            makeButton(panel, createMultilineKey(100009, Localization.getString("key.refund_asset"),
                    OTHER_COLOR, true), gbLayout, c);
        } else {
            makeButton(panel, new NoKey(), gbLayout, c);
        }
        makeButton(panel, new NoKey(), gbLayout, c);
        // No sale takes column 4 of the last row.
        makeButton(panel, createMultilineKey(10014, Localization.getString("key.no_sale"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, new NoKey(), gbLayout, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // The exit key closes the layer in column 6 and uses the same text-or-icon choice; code
        // 10000 is the same in both branches.
        if (ERPSingleton.getConfig().isDontUseIconOnActionKey()) {
            makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), 
                    OTHER_OPERATION_COLOR, true), gbLayout, c);
        } else {
            ImageIcon image;
            try {
                URL url = getClass().getResource("/img/exit.png");
                image = new ImageIcon(url);
            } catch (Exception e) {
                image = new ImageIcon("img/exit.png");
            }

            makeButton(panel, createImageKey(10000, image, OTHER_OPERATION_COLOR, false), gbLayout, c);
        }

        // vrstva 4 - tlačidlá s produktmi
        panel = new JPanel();
        // Layer 4 again uses fresh constraints, so it does not inherit REMAINDER or any other
        // value from layer 3.
        c = new GridBagConstraints();
        gbLayout = new GridBagLayout();
        panel.setLayout(gbLayout);
        setKeyboardLayer(4, panel);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        // --riadok 00 --
        makeButton(panel, createMultilineKey(80000, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80001, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80002, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80003, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80004, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80005, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80006, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 01 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80007, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80008, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80009, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80010, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80011, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80012, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80013, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 02 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80014, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80015, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80016, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80017, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80018, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80019, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80020, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 03 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80021, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80022, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80023, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80024, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80025, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80026, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80027, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 04 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80028, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80029, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80030, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80031, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80032, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80033, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80034, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 05 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80035, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80036, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80037, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80038, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80039, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80040, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80041, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 06 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80042, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80043, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80044, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80045, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80046, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80047, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80048, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 07 --
        c.gridwidth = 1;
        makeButton(panel, createMultilineKey(80049, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80050, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80051, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80052, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80053, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(80054, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(80055, "", COMMODITY_MENU_COLOR, false), gbLayout, c);

        // --riadok 08 --
        c.gridwidth = 1;
        // The bottom row repeats sales-layer codes (10012, 10076, 10082, 10008, 60002, 60001,
        // 10013), so these keys are present on layer 4 as well as on layer 0. Here the cash key
        // 10013 closes the row in column 6 with width 1 rather than spanning two columns.
        makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"),
                MESSAGE_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"),
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), 
                OTHER_OPERATION_COLOR, true), gbLayout, c);
        makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
        makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        makeButton(panel, createMultilineKey(10013, "Hotovosť", MEDIA_COLOR, false), gbLayout, c);

        // Called last, after all five layers and the menu exist, with index 0, the sales layer.
        setLayer(0);
    }

    /**
     * Eight rows, matching the commodity rows 00 to 07 of layer 4.
     */
    @Override
    public int getMenuHeight() {
        return 8;
    }

    /**
     * Seven columns, the row width of every GridBag layer and of the commodity grid.
     */
    @Override
    public int getMenuWidth() {
        return 7;
    }

    /**
     * Matches the 28 hard PLU keys 30001 to 30028 on layer 0.
     */
    @Override
    public int getHardPluCount() {
        return 28;
    }

    /**
     * This layout returns a fixed 0 here.
     */
    @Override
    public int getPresetTenderCount() {
        return 0;
    }

    /**
     * Matches the three MEDIA_COLOR keys on layer 0: 60002, 60001 and 10013.
     */
    @Override
    public int getMediaKeyCount() {
        return 3;
    }

    /**
     * This layout returns a fixed 0 here.
     */
    @Override
    public int getDiscountKeyCount() {
        return 0;
    }

    /**
     * Key width as a fraction of screen width. Seven columns take 7 × 0.0892 = 0.6244 of the
     * width.
     */
    @Override
    public double getRatioX() {
        return 0.0892;
    }

    /**
     * Key height as a fraction of screen height. Nine rows take 9 × 0.111 = 0.999 of the height.
     */
    @Override
    public double getRatioY() {
        return 0.111;
    }

    /**
     * Used only for the layer-switch menu, whose GridLayout takes no constraints. The preferred
     * size set here feeds the panel's own preferred size, but GridLayout still stretches every key
     * to an equal cell.
     */
    protected void makeButton(JPanel panel, JComponent key) {
        // The screen size is read on every call, so each key is sized from the screen size current
        // when init runs.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The (int) casts truncate. On a 1920 × 1080 screen the width is (int)(0.0892 × 1920) =
        // (int)171.264 = 171 and the height is (int)(0.111 × 1080) = (int)119.88 = 119 pixels.
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width),
                (int) (getRatioY() * screenSize.height)));

        // Every key gets the listener from the keyboard passed to the constructor, so key events
        // from any key reach that one listener.
        key.addKeyListener(keyboard.getKeyListener());
        panel.add(key);
    }

    /**
     * Sizes the key like the two-argument version, then records its grid constraints before adding
     * it to the panel.
     */
    protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        key.setPreferredSize(new Dimension((int) (getRatioX() * screenSize.width),
                (int) (getRatioY() * screenSize.height)));

        // GridBagLayout keeps its own copy of c for this key, which is why init can change c for
        // the next key without moving the ones already added.
        gridbag.setConstraints(key, c);
        key.addKeyListener(keyboard.getKeyListener());
        panel.add(key);
    }
}
