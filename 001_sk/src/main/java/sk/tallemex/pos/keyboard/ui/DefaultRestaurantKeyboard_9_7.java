/*
 * Builds an on-screen keyboard from Swing panels: a switch panel of eight keys in a 2×4
 * GridLayout, plus five GridBagLayout panels registered as layers 0 to 4. init creates and
 * registers each panel in turn, then fills it key by key through makeButton. makeButton sizes each
 * key from the screen size times getRatioX and getRatioY, attaches the shared key listener and
 * adds the key to the panel. Rows come only from the order of calls and from setting gridwidth to
 * REMAINDER on each row's last key. A configuration flag and the runtime type of
 * ERPSingleton.getFM() decide some keys on layers 0, 2 and 3. The remaining overrides return fixed
 * counts and ratios, and init ends by selecting layer 0.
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
 * A concrete layout on top of the ui Keyboard base class. Every key is created in init, and the
 * overrides at the end report fixed counts and size ratios.
 */
public class DefaultRestaurantKeyboard_9_7 extends Keyboard {

  private static final long serialVersionUID = 1L;
  /**
   * A working reference that init points at a fresh JPanel for each section. Each panel is handed
   * to setLayerSwitch or setKeyboardLayer before any key goes in. Keys added afterwards still end
   * up in that same registered object. Once init returns, it refers to the layer 4 panel.
   */
  private JPanel panel;

  /**
   * Only forwards the given keyboard to the superclass; no key is built here, all key creation is
   * in init.
   */
  public DefaultRestaurantKeyboard_9_7(sk.tallemex.pos.keyboard.Keyboard keyboard) {
    super(keyboard);
  }

  /**
   * Builds everything in one pass: the switch panel, then layers 0 to 4 in index order, and
   * finally layer 0 is selected. Each layer gets its own GridBagLayout and constraints, so nothing
   * about column count carries over between layers. Cell positions come purely from the order of
   * makeButton calls, so inserting or removing a call moves every later key in that layer.
   */
  @Override
  protected void init() {
    // layer switch keys
    panel = new JPanel(new GridLayout(2, 4));
    // The switch panel is registered before it is filled, and it uses the two-argument makeButton
    // because GridLayout places components by add order and takes no constraints. Its eight keys
    // exactly fill 2 rows × 4 columns. Five LAYER_COLOR keys come first, then three OTHER_COLOR
    // keys.
    setLayerSwitch(panel);
    makeButton(panel, createMultilineKey(10200, Localization.getString("key.layer.selling"), LAYER_COLOR, true));
    makeButton(panel, createMultilineKey(10201, Localization.getString("key.layer.alphanumeric"), LAYER_COLOR, true));
    makeButton(panel, createMultilineKey(10202, Localization.getString("key.layer.report"), LAYER_COLOR, true));
    makeButton(panel, createMultilineKey(10203, Localization.getString("key.layer.other"), LAYER_COLOR, true));
    makeButton(panel, createMultilineKey(10204, Localization.getString("key.layer.assortment"), LAYER_COLOR, true));
    // As the sixth key in a 4-column grid this lands in row 2, column 2. The three OTHER_COLOR
    // keys therefore fill columns 2 to 4 of the second row.
    makeButton(panel, createMultilineKey(10025, Localization.getString("key.desk"), OTHER_COLOR, true));
    makeButton(panel, createMultilineKey(10026, Localization.getString("key.store_desk"), OTHER_COLOR, true));
    makeButton(panel, createMultilineKey(10027, Localization.getString("key.split_paragon"), OTHER_COLOR, true));

    //
    // --- layer 0
    // 
    panel = new JPanel();
    // One constraints object serves the whole layer. GridBagLayout.setConstraints stores a copy
    // for each component, so changing c later only affects keys added after the change.
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout gbLayout = new GridBagLayout();
    panel.setLayout(gbLayout);
    // Registered as layer 0 before any key is added.
    setKeyboardLayer(0, panel);

    // gridheight 1 and weighty 1.0 give each row one cell and share spare vertical space among the
    // rows. weightx stays at its default of 0, so extra horizontal space goes around the grid
    // rather than into the keys. fill BOTH stretches each key over its whole cell.
    c.gridheight = 1;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    // Rows on this layer are five cells wide. The fifth key of each row is added with REMAINDER,
    // and the call after it restores width 1.
    c.gridwidth = 1;
   
    // When the configuration flag is true, the first cell gets a text key with the literal label
    // "ID". Otherwise it gets an icon key. Both variants use code 10024, so the rest of row 1 is
    // unaffected by the choice.
    if( ERPSingleton.getConfig().isDontUseIconOnActionKey() ) {
      makeButton(panel, createMultilineKey(10024, "ID", OTHER_COLOR, true), gbLayout, c);
    }
    else {
      ImageIcon image;

      try {
        // The leading slash makes getResource search from the classpath root rather than from this
        // class's package.
        java.net.URL url = getClass().getResource("/img/id.png");
        image = new javax.swing.ImageIcon(url);
      } catch (Exception e) {
        // Reached when the classpath lookup throws, for instance when getResource returns null and
        // the ImageIcon constructor cannot use it. The same name is then tried as a file path
        // relative to the working directory.
        image = new javax.swing.ImageIcon("img/id.png");
      }

      makeButton(panel, createImageKey(10024, image, OTHER_COLOR, false), gbLayout, c);
    }

    makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    // REMAINDER makes paid-out the fifth and last cell of row 1, which fixes the layer at five
    // columns.
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    // Restoring width 1 is required here. If REMAINDER stayed set, every following key would take
    // a whole row of its own.
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(10020, Localization.getString("key.total_void"), OTHER_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10021, Localization.getString("key.refund"), OTHER_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10023, Localization.getString("key.correction"), OTHER_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10022, Localization.getString("key.void"), OTHER_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10005, Localization.getString("key.return_container"), OTHER_COLOR, true), gbLayout, c);
    c.gridwidth = 1;
    
    // Row 3 mixes createSimpleKey for the one-character operator keys with createMultilineKey for
    // PLU and CLR. Code 10006, used here for CLR, appears again under the label Esc on layers 1, 2
    // and 3.
    makeButton(panel, createSimpleKey(10003, "X", NUMBER_OPERATION_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11012, "/", NUMBER_OPERATION_COLOR), gbLayout, c);
    makeButton(panel, createMultilineKey(10001, "PLU", OTHER_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10006, "CLR", OTHER_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = 1;
    
    // Rows 4 to 6 put the digits in columns 1 to 3, reading 7-8-9, 4-5-6 and 1-2-3 from the top.
    // Row 7 continues with 0 and the decimal point, and columns 4 and 5 hold function keys.
    makeButton(panel, createSimpleKey(11007, "7", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11008, "8", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11009, "9", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createMultilineKey(10007, Localization.getString("key.price"), OTHER_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10067, Localization.getString("key.report"), MESSAGE_COLOR, true), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createSimpleKey(11004, "4", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11005, "5", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11006, "6", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createSimpleKey(11001, "1", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11002, "2", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11003, "3", NUMBER_COLOR), gbLayout, c);
    // Media3 and Media2 use hard-coded labels instead of Localization strings, and pass false as
    // the last argument, as the other MEDIA_COLOR key below does.
    makeButton(panel, createMultilineKey(60002, "Media3", MEDIA_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(60001, "Media2", MEDIA_COLOR, false), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createSimpleKey(11000, "0", NUMBER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11011, ".", NUMBER_OPERATION_COLOR), gbLayout, c);
    makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    // Zero-based columns 0 to 2 already hold 0, the decimal point and subtotal. gridx 3 starts
    // this key in column 3, and REMAINDER stretches it over column 4, so the last row has four
    // keys but still spans five columns. gridx is left at 3, which cannot leak because layer 1
    // starts with a new GridBagConstraints.
    c.gridx = 3;
    // The label is a literal string rather than a Localization lookup; the same code and label
    // appear again on layer 4.
    makeButton(panel, createMultilineKey(10013, "Hotovosť", MEDIA_COLOR, false), gbLayout, c);


    //
    // --- layer 1
    //
    panel = new JPanel();
    // A fresh constraints object for each layer drops the gridx and gridwidth values left over
    // from the layer above.
    c = new GridBagConstraints();
    gbLayout = new GridBagLayout();
    panel.setLayout(gbLayout);
    setKeyboardLayer(1, panel);

    c.gridwidth = 1;
    c.gridheight = 1;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 1;

    // Layer 1 is ten columns wide. This row has four control keys, five NoKey placeholders and
    // backspace as the REMAINDER key.
    makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11273, "Shift", OTHER_CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11271, "Caps", OTHER_CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(11269, "Tab", OTHER_CHARACTER_COLOR), gbLayout, c);
    // NoKey takes a cell without being a labelled key. Removing one would shift every later key in
    // that row one column to the left.
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createSimpleKey(11100, "BS", OTHER_CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = 1;

    // createCharKey pairs its two codes with its two labels by position. For example, 11279 goes
    // with "1" and 11280 goes with "!".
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
    // 0 is placed after 9 in the tenth column, although its codes 11277 and 11278 are lower than
    // those of 1.
    makeButton(panel, createCharKey(11277, 11278, "0", ")", CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = 1;

    // The letter rows follow QWERTY order. In each letter pair the lowercase label gets the higher
    // code, for example 11234 for "q" and 11233 for "Q". The digit row uses the opposite order, so
    // check which comes first when adding a key.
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
    
    makeButton(panel, createCharKey(11202, 11201, "a", "A", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11238, 11237, "s", "S", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11208, 11207, "d", "D", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11212, 11211, "f", "F", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11214, 11213, "g", "G", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11216, 11215, "h", "H", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11220, 11219, "j", "J", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11222, 11221, "k", "K", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11224, 11223, "l", "L", CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;	
    // The home row has only nine letters, so Enter takes the tenth column. It uses the
    // four-argument createSimpleKey with false.
    makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createCharKey(11252, 11251, "z", "Z", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11248, 11247, "x", "X", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11206, 11205, "c", "C", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11244, 11243, "v", "V", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11204, 11203, "b", "B", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11228, 11227, "n", "N", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11226, 11225, "m", "M", CHARACTER_COLOR), gbLayout, c);
    // The comma and period keys pair with "<" and ">". The REMAINDER NoKey then pads this row to
    // ten cells.
    makeButton(panel, createCharKey(11259, 11260, ",", "<", CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createCharKey(11261, 11262, ".", ">", CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // Worked layout for this row: two NoKeys take columns 0 and 1, and gridwidth 6 makes the space
    // key cover columns 2 to 7. One NoKey then fills column 8 and the REMAINDER NoKey fills column
    // 9, matching the ten columns of the rows above.
    c.gridwidth = 6;
    makeButton(panel, createSimpleKey(11275, " ", OTHER_CHARACTER_COLOR), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    // Six more rows contain only placeholders, ten cells each, which makes twelve rows on this
    // layer in total.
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
    // gridwidth is not reset after this last row, because layer 2 starts with new constraints.
    makeButton(panel, new NoKey(), gbLayout, c);

    //
    // --- layer 2
    //
    panel = new JPanel();
    c = new GridBagConstraints();
    gbLayout = new GridBagLayout();
    panel.setLayout(gbLayout);
    setKeyboardLayer(2, panel);

    c.gridwidth = 1;
    c.gridheight = 1;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 1;

    //reporty
    if (ERPSingleton.getFM() instanceof FMInterface289) {
      // With an FMInterface289, row 1 starts with X1, Z1, two placeholders and the two interval
      // reports. Otherwise it starts with X1, X2, Z1, Z2 and two placeholders. Both branches place
      // exactly six cells, so the keys added after the if stay in columns 7 to 10. Changing the
      // count in only one branch would shift them.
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

    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, createMultilineKey(10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // REMAINDER is set before the if, so whichever key the branch below picks closes row 1.
    // gridwidth goes back to 1 only after the if.
    c.gridwidth = GridBagConstraints.REMAINDER;

    // getFM() is called and tested again here rather than the earlier result being reused. It
    // decides whether the last cell of row 1 is the confirm-note key or a placeholder.
    if (ERPSingleton.getFM() instanceof FMInterface289) {
      makeButton(panel, createMultilineKey(10090, Localization.getString("key.confirm_note"), OTHER_COLOR, true), gbLayout, c);
    } else {
      makeButton(panel, new NoKey(), gbLayout, c);
    }
    c.gridwidth = 1;

    // Most report rows share one pattern. X1, X2, Z1 and Z2 take columns 1 to 4, X keys in
    // JOURNAL_X_COLOR and Z keys in JOURNAL_Z_COLOR. Further reports or placeholders follow up to
    // nine cells, and a REMAINDER placeholder is the tenth.
    makeButton(panel, createMultilineKey(10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // Column 5 stays empty, and three further reports take columns 6 to 8.
    makeButton(panel, createMultilineKey(10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createMultilineKey(10060, Localization.getString("key.report.shuffle.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10061, Localization.getString("key.report.shuffle.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // The coin-list report takes column 6 after a placeholder in column 5, the same gap as in the
    // row above.
    makeButton(panel, createMultilineKey(10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createMultilineKey(10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    // This row holds a single report; eight placeholders and the REMAINDER one keep it ten cells
    // wide.
    makeButton(panel, createMultilineKey(10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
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

    // This row holds two report families in the same X1, X2, Z1, Z2 order: assortment in columns 1
    // to 4 and category in columns 5 to 8.
    makeButton(panel, createMultilineKey(10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    makeButton(panel, createMultilineKey(10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR, true), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = 1;

    // Five rows of placeholders come before the bottom row, giving this layer thirteen rows in
    // total.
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

    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    // Esc and Enter take the last two columns of the bottom row. They reuse codes 10006 and 10071,
    // the same codes as on layer 1.
    makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);


    //
    // --- layer 3
    //
    panel = new JPanel();
    c = new GridBagConstraints();
    gbLayout = new GridBagLayout();
    panel.setLayout(gbLayout);
    setKeyboardLayer(3, panel);

    c.gridwidth = 1;
    c.gridheight = 1;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 1;

    // Layer 3 is nine rows of ten cells. Esc and Enter open row 1, and the programmer-mode key
    // closes it.
    makeButton(panel, createSimpleKey(10006, "Esc", OTHER_CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, createSimpleKey(10071, "Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    makeButton(panel, new NoKey(), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = 1;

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
    // The training-or-sale key is the only real key in row 5, in the last column.
    makeButton(panel, createMultilineKey(10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = 1;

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

    // The open-day and refund-asset keys are created only for an FMInterface289. Otherwise a NoKey
    // takes each of those cells, so the exit key stays in column 10 either way.
    if (ERPSingleton.getFM() instanceof FMInterface289) {
      makeButton(panel, createMultilineKey(10095, Localization.getString("key.open_day"), OTHER_COLOR, true), gbLayout, c);
    } else {
      makeButton(panel, new NoKey(), gbLayout, c);
    }

    makeButton(panel, new NoKey(), gbLayout, c);

    if (ERPSingleton.getFM() instanceof FMInterface289) {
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

    // REMAINDER is set before the if, so both the text and the icon variant of the exit key end
    // the row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    // Same switch as the ID key on layer 0: a localized text key, or an icon loaded from the
    // classpath with a file-path fallback. Both variants use code 10000.
    if( ERPSingleton.getConfig().isDontUseIconOnActionKey() ) {
      makeButton(panel, createMultilineKey(10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    }
    else {
      ImageIcon image;

      try {
        java.net.URL url = getClass().getResource("/img/exit.png");
        image = new javax.swing.ImageIcon(url);
      } catch (Exception e) {
        image = new javax.swing.ImageIcon("img/exit.png");
      }

      makeButton(panel, createImageKey(10000, image, OTHER_OPERATION_COLOR, false), gbLayout, c);
    }

    //
    // --- layer 4
    //
    panel = new JPanel();
    c = new GridBagConstraints();
    gbLayout = new GridBagLayout();
    panel.setLayout(gbLayout);
    setKeyboardLayer(4, panel);

    c.gridwidth = 1;
    c.gridheight = 1;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 1;

    
    // Thirty keys with codes 80000 to 80029 fill six rows of five, matching getMenuWidth 5 ×
    // getMenuHeight 6 = 30. The key at zero-based row r and column k has code 80000 + 5r + k. For
    // example, row 2, column 3 is 80013. All of them are created with empty labels.
    makeButton(panel, createMultilineKey(80000, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80001, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80002, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80003, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80004, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(80005, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80006, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80007, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80008, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80009, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(80010, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80011, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80012, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80013, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80014, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(80015, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80016, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80017, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80018, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80019, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(80020, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80021, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80022, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80023, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80024, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    makeButton(panel, createMultilineKey(80025, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80026, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80027, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    makeButton(panel, createMultilineKey(80028, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(80029, "", COMMODITY_MENU_COLOR, false), gbLayout, c);
    c.gridwidth = 1;
    // The bottom row repeats codes 10012, 10076, 10082, 10008 and 10013 from layer 0, so keys with
    // those codes are also on this layer.
    makeButton(panel, createMultilineKey(10012, Localization.getString("key.message"), MESSAGE_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    makeButton(panel, createMultilineKey(10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR, true), gbLayout, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    makeButton(panel, createMultilineKey(10013, "Hotovosť", MEDIA_COLOR, false), gbLayout, c);

    // Layer 0 is selected last, once the switch panel and all five layers have been registered.
    setLayer(0);
  }

  @Override
  public int getMenuHeight() {
    // Six rows; together with getMenuWidth this matches the thirty keys 80000 to 80029 on layer 4.
    return 6;
  }

  @Override
  public int getMenuWidth() {
    // Five columns, the row length used for the commodity keys on layer 4.
    return 5;
  }

  @Override
  public int getMediaKeyCount() {
    // Three. Layer 0 builds three MEDIA_COLOR keys: Media3, Media2 and the Hotovosť key with code
    // 10013.
    return 3;
  }

  /**
   * Used only for the GridLayout switch panel, where the order of adding alone picks the cell.
   * Preferred size is the screen size scaled by getRatioX and getRatioY. On a 1920×1080 screen,
   * 0.1111 × 1920 = 213.3 and 0.1428 × 1080 = 154.2, which the int casts truncate to 213 × 154
   * pixels.
   */
  protected void makeButton(JPanel panel, JComponent key) {
    // The size is taken from the whole screen, not from the panel or window holding the keys, and
    // it is read again on each call.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    key.setPreferredSize(new Dimension((int) (this.getRatioX() * screenSize.width), (int) (this.getRatioY() * screenSize.height)));
    // The listener goes on each key rather than on the panel, so key events from whichever key has
    // focus reach keyboard.getKeyListener().
    key.addKeyListener(keyboard.getKeyListener());
    panel.add(key);
  }

  /**
   * Same sizing and listener as the two-argument version, plus registration of c for this key.
   * Because setConstraints stores a copy, init can keep changing one constraints object between
   * calls.
   */
  protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    key.setPreferredSize(new Dimension((int) (this.getRatioX() * screenSize.width), (int) (this.getRatioY() * screenSize.height)));
    // Constraints are registered before panel.add, which passes none of its own, so the layout
    // uses the copy stored here. Because all keys share one preferred size and weightx is 0
    // everywhere, each column ends up as wide as one key.
    gridbag.setConstraints(key, c);
    key.addKeyListener(keyboard.getKeyListener());
    panel.add(key);
  }

  @Override
  public int getHardPluCount() {
    // Fixed at zero for this layout, as are the preset-tender and discount counts below.
    return 0;
  }

  @Override
  public int getPresetTenderCount() {
    return 0;
  }

  @Override
  public int getDiscountKeyCount() {
    return 0;
  }

  @Override
  public double getRatioX() {
    // Fraction of the screen width used as each key's preferred width in both makeButton versions.
    return 0.1111;
  }

  @Override
  public double getRatioY() {
    // Fraction of the screen height used as each key's preferred height. With the example in
    // makeButton, 0.1428 × 1080 truncates to 154 pixels.
    return 0.1428;
  }
}
