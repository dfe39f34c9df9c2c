/*
 * Builds and holds the data model of an on-screen POS keyboard: an ordered list of main layers
 * plus one separate switch-panel layer, each layer made of sections that are grids of keys,
 * together with sizing values (size percent, horizontal flag, X and Y ratios). The createNew*
 * factories set the sizing and build empty grids, while the openDefault* builders call one of
 * those factories and then place keys cell by cell through the private setActionKey and setCharKey
 * helpers. Those helpers create a fresh key object for each cell with its span, action id, colour
 * and title. Some report and other-layer keys depend on whether ERPSingleton.getFM() is an
 * FMInterface289 while a builder runs, and every localized title is looked up once, at build time.
 */
package sk.tallemex.pos.keyboard.setup;

import general.ERPSingleton;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import localization.Localization;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

/**
 * Mutable model with no internal locking. Each factory call builds a new instance with new layers,
 * sections and keys, so two keyboards built by this class share no layer, section or key objects.
 */
public class Keyboard {
    /**
     * These aliases take the DefaultShopperKeyboard values once, when this class is initialised.
     * The builders below also read other DefaultShopperKeyboard colours directly, and some
     * builders mix both forms for the same colour, such as OTHER_COLOR.
     */
    private static final Color CHARACTER_COLOR = DefaultShopperKeyboard.CHARACTER_COLOR;

    private static final Color OTHER_CHARACTER_COLOR = DefaultShopperKeyboard.OTHER_CHARACTER_COLOR;

    private static final Color JOURNAL_X_COLOR = DefaultShopperKeyboard.JOURNAL_X_COLOR;

    private static final Color JOURNAL_Z_COLOR = DefaultShopperKeyboard.JOURNAL_Z_COLOR;

    private static final Color OTHER_COLOR = DefaultShopperKeyboard.OTHER_COLOR;

    private static final Color OTHER_OPERATION_COLOR = DefaultShopperKeyboard.OTHER_OPERATION_COLOR;

    private static final Color MEDIA_COLOR = DefaultShopperKeyboard.MEDIA_COLOR;

    /**
     * Besides message keys, this colour is also used for the report key 10067 on the selling
     * layers.
     */
    private static final Color MESSAGE_COLOR = DefaultShopperKeyboard.MESSAGE_COLOR;

    /**
     * Used only for the untitled commodity menu keys of the restaurant and 11_9 layouts.
     */
    private static final Color COMMODITY_MENU_COLOR = DefaultShopperKeyboard.COMMODITY_MENU_COLOR;


    /**
     * Default 40 percent, kept by createNew and createNewShopper, which never call
     * setSizeInPercent. The restaurant and vertical shopper factories overwrite it.
     */
    private float sizeInPercent = 40f;

    /**
     * Stays false unless a caller sets it. Among the factories here, only createNewShopper turns
     * it on.
     */
    private boolean horizontal = false;

    /**
     * Boxed so that "never set" is null and can be told apart from any real value. The getters
     * turn that null into -1, and createNew leaves both ratios unset.
     */
    private Double ratioX = null;

    private Double ratioY = null;
    /**
     * Main layers in order. The openDefault* builders address them by position, 0 to 3, and 4 in
     * the 11_9 variants, so inserting or removing layers shifts which keys end up where.
     */
    private List<KeyboardLayer> layers = new ArrayList<>();

    /**
     * Created with every Keyboard and kept apart from layers: getLayersCount and setLayersCount
     * never count or touch it. The shopper and restaurant factories give it one section, and the
     * openDefault* builders put the layer-switching keys there.
     */
    private KeyboardLayer switchPanelLayer = new KeyboardLayer();

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public float getSizeInPercent() {
        return sizeInPercent;
    }

    public void setSizeInPercent(float sizeInPercent) {
        // No range check: 0, negative or values above 100 are stored as given.
        this.sizeInPercent = sizeInPercent;
    }

    /**
     * @return the X ratio, or -1 when it was not set
     */
    public double getRatioX() {
        // The null check has to come first, since unboxing a null Double would throw
        // NullPointerException. -1 only works as the unset marker while no real ratio is negative.
        return ratioX == null ? -1d : ratioX;
    }

    public void setRatioX(double ratioX) {
        // After any call the field is never null again through this class, and a stored -1 reads
        // exactly like an unset ratio.
        this.ratioX = ratioX;
    }

    /**
     * @return the Y ratio, or -1 when it was not set
     */
    public double getRatioY() {
        return ratioY == null ? -1d : ratioY;
    }

    public void setRatioY(double ratioY) {
        this.ratioY = ratioY;
    }

    public int getLayersCount() {
        // Counts only the main layers; the switch panel is extra.
        return layers.size();
    }

    /**
     * Resizes the list to exactly count layers. Growing appends new empty KeyboardLayer objects at
     * the end, and shrinking drops layers from the end, so layers below count keep their sections
     * and keys. Example: with 10 layers, setLayersCount(12) appends two and setLayersCount(4)
     * removes indexes 9 down to 4. A negative count makes the shrink loop remove every layer and
     * then call remove(-1) on the empty list, which throws IndexOutOfBoundsException.
     */
    public void setLayersCount(int count) {
        // At most one of the two branches runs, and when the size already equals count, neither
        // does.
        if (layers.size() < count) {
            int pocet = count - layers.size();
            for (int i = 0; i < pocet; i++) {
                layers.add(new KeyboardLayer());
            }
        }
        if (layers.size() > count) {
            int pocet = layers.size() - count;
            for (int i = 0; i < pocet; i++) {
                // Taking the last element each time avoids shifting the remaining ArrayList
                // entries.
                layers.remove(layers.size() - 1);
            }
        }
    }

    /**
     * Plain list access: an index outside 0 to getLayersCount() - 1 throws
     * IndexOutOfBoundsException. The switch panel cannot be reached through this method.
     */
    public KeyboardLayer getLayer(int index) {
        return layers.get(index);
    }

    public void addLayer(KeyboardLayer layer) {
        // Appends by inserting at the current size.
        addLayer(layers.size(), layer);
    }

    /**
     * Inserts and shifts later layers up by one. The index may run from 0 to the current size, and
     * any other value throws IndexOutOfBoundsException. The factories pass 0, 1, 2 and so on while
     * the list holds exactly that many layers, so each call appends.
     */
    public void addLayer(int index, KeyboardLayer layer) {
        layers.add(index, layer);
    }

    /**
     * Returns the live layer, not a copy. The factories and builders add sections and keys to it
     * through this reference.
     */
    public KeyboardLayer getSwitchPanelLayer() {
        return this.switchPanelLayer;
    }

    /**
     * Creates a new Keyboard model with default button set
     */
    public static Keyboard createNew() {
        // Demo model: no sizing setter is called, so horizontal stays false, size stays at 40
        // percent, and both ratio getters return -1.
        Keyboard keyboard = new Keyboard();

        KeyboardLayer layer = new KeyboardLayer();
        KeyboardSection section = new KeyboardSection();
        // The first section takes 60 percent and the second below takes 40, so together they fill
        // the layer.
        section.setSizeInPercent(60f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(10);
        // An ActionKey holds one action id and one title. The setCharKey helper uses AlphaKey when
        // a key needs two of each.
        ActionKey key = new ActionKey();
        key.setTitle("Button1");
        // Every demo key shares action id 1.
        key.setActionId(1);
        key.setBgColor(Color.RED);
        // The first coordinate is the column and the second the row. This matches the shopper
        // layout below, which fills its 19-column, 5-row grid with x up to 18 and y up to 4.
        section.setKey(0, 0, key);
        // The variable is reassigned to a new ActionKey before each key, so every cell gets its
        // own object instead of a shared one.
        key = new ActionKey();
        key.setTitle("Button2");
        key.setActionId(1);
        key.setBgColor(Color.GREEN);
        key.setColSpan(2);
        key.setRowSpan(2);
        // A 2 by 2 key anchored at column 1, row 0 covers columns 1-2 and rows 0-1. Button3,
        // anchored at row 2, starts right below it and covers rows 2-3, so the two spans do not
        // overlap in the 10 by 5 grid.
        section.setKey(1, 0, key);
        key = new ActionKey();
        key.setTitle("Button3");
        key.setActionId(1);
        key.setBgColor(Color.YELLOW);
        key.setColSpan(2);
        key.setRowSpan(2);
        section.setKey(1, 2, key);
        // The first section is added before the second one is built, so it becomes section 0 of
        // this layer.
        layer.addSection(section);

        // Reusing the variable is harmless because the layer already holds the first section.
        section = new KeyboardSection();
        section.setSizeInPercent(40f);
        section.setHeightInKeys(4);
        // A 7 by 4 grid. Button4 at column 1, row 0 spans 2 by 2, covering columns 1-2 and rows
        // 0-1, beside the single-cell key at column 0.
        section.setWidthInKeys(7);
        key = new ActionKey();
        // Titles repeat across sections. Nothing in this builder compares them, and each key is
        // still a separate object.
        key.setTitle("Button3");
        key.setActionId(1);
        key.setBgColor(Color.RED);
        section.setKey(0, 0, key);
        key = new ActionKey();
        key.setTitle("Button4");
        key.setActionId(1);
        key.setBgColor(Color.GREEN);
        key.setColSpan(2);
        key.setRowSpan(2);
        section.setKey(1, 0, key);
        layer.addSection(section);

        // Both sections are filled before the layer is added, so it becomes layer 0 and the next
        // one becomes layer 1.
        keyboard.addLayer(layer);

        // The second layer has a single section at 100 percent, holding the same three keys as
        // section 0 of the first layer, each as a new object.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(10);
        key = new ActionKey();
        key.setTitle("Button1");
        key.setActionId(1);
        key.setBgColor(Color.RED);
        section.setKey(0, 0, key);
        key = new ActionKey();
        key.setTitle("Button2");
        key.setActionId(1);
        key.setBgColor(Color.GREEN);
        key.setColSpan(2);
        key.setRowSpan(2);
        section.setKey(1, 0, key);
        key = new ActionKey();
        key.setTitle("Button3");
        key.setActionId(1);
        key.setBgColor(Color.YELLOW);
        key.setColSpan(2);
        key.setRowSpan(2);
        section.setKey(1, 2, key);
        layer.addSection(section);
        // At this point the demo has two layers, and no section has been added to its switch
        // panel.
        keyboard.addLayer(layer);

        return keyboard;
    }

    /**
     * Creates a new horizontal shopper Keyboard model with a switch panel
     * and ten empty layers.
     */
    public static Keyboard createNewShopper() {
        // COLUMNS sets the width of every main layer. The switch panel uses its own width of 10.
        final int COLUMNS = 19;
        Keyboard keyboard = new Keyboard();

        // To the digits shown, 0.05263157894 equals 1/19, the same 19 as COLUMNS. ratioY 0.0833 is
        // close to 1/12, while these layers have 5 rows.
        keyboard.setRatioX(0.05263157894);
        keyboard.setRatioY(0.0833);
        // This is the only factory that sets horizontal to true. sizeInPercent stays at its 40
        // percent default.
        keyboard.setHorizontal(true);

        // The switch panel already exists on every Keyboard. Here it receives one 10 by 1 section,
        // and openDefaultShopper fills columns 0-3 of it with the four layer keys.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        section.setWidthInKeys(10);
        layer.addSection(section);

        // Ten identical main layers follow, each with one 19 by 5 section at 100 percent.
        // openDefaultShopper fills only layers 0 to 3, and layers 4 to 9 get no keys.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        // addLayer(0, ...) runs on the still-empty list. Each later call passes the current size,
        // so the order of these blocks decides the layer indexes.
        keyboard.addLayer(0, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(1, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(2, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(3, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(4, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(5, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(6, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(7, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(8, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        // Layer 9 is the tenth and last.
        keyboard.addLayer(9, layer);

        section = new KeyboardSection();

        return keyboard;
    }

    /**
     * Creates a new vertical restaurant Keyboard model with a switch panel
     * and ten empty layers.
     */
    public static Keyboard createNewRestaurant() {
        // Restaurant grid: 10 columns by 12 rows on each main layer.
        final int COLUMNS = 10;
        final int ROWS = 12;
        Keyboard keyboard = new Keyboard();
        // The sizing values agree with the grid arithmetically. 62.5 equals COLUMNS 10 times
        // ratioX 0.0625 times 100, and ratioY 0.0833 is about 1/12, with ROWS 12.
        keyboard.setRatioX(0.0625);
        keyboard.setRatioY(0.0833);
        keyboard.setHorizontal(false);
        keyboard.setSizeInPercent(62.5f);

        // The switch panel gets one 6 by 1 section. openDefaultRestaurant fills all six cells: the
        // four layer keys plus commodity search and ID.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        section.setWidthInKeys(6);
        layer.addSection(section);

        // Ten main layers, each with one 10 by 12 section at 100 percent, appended in order 0 to
        // 9. openDefaultRestaurant gives keys only to layers 0 to 3.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(0, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(1, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(2, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(3, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(4, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(5, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(6, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(7, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(8, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(9, layer);
        section = new KeyboardSection();
        return keyboard;
    }

    /**
     * Creates a new vertical restaurant Keyboard model with 15x15 key layers.
     */
    public static Keyboard createNewRestaurant_15_15() {
        // ROWS is defined from COLUMNS, so changing COLUMNS changes both sides of the square grid.
        final int COLUMNS = 15;
        final int ROWS = COLUMNS;
        Keyboard keyboard = new Keyboard();
        // Within rounding, 71.42857 equals 15 times 0.0476 times 100, and 0.0666 is about 1/15,
        // with ROWS 15.
        keyboard.setRatioX(0.0476);
        keyboard.setRatioY(0.0666);
        keyboard.setHorizontal(false);
        keyboard.setSizeInPercent(71.42857f);

        // Same 6 by 1 switch panel as in createNewRestaurant.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        section.setWidthInKeys(6);
        layer.addSection(section);

        // Ten main layers of 15 by 15, appended in order. openDefaultRestaurant_15_15 fills layers
        // 0 to 3.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(0, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(1, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(2, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(3, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(4, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(5, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(6, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(7, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(8, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(9, layer);
        section = new KeyboardSection();
        return keyboard;
    }

    /**
     * Creates a new vertical restaurant Keyboard model with 7x9 key layers.
     */
    public static Keyboard createNewRestaurant_11_9() {
        final int COLUMNS = 7;
        final int ROWS = 9;
        Keyboard keyboard = new Keyboard();
        // Within rounding the numbers match the 7 by 9 grid: 7 times 0.0892 times 100 is about
        // 62.4, close to the 62.5 set below, and 0.111 is about 1/9, with ROWS 9.
        keyboard.setRatioX(0.0892);
        keyboard.setRatioY(0.111);
        keyboard.setHorizontal(false);
        final float size = 62.5f;
        keyboard.setSizeInPercent(size);

        // The switch panel here is 4 columns by 2 rows, so it holds eight one-cell keys. Both 11_9
        // builders fill all eight cells.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        // Two rows high, where the other factories use one.
        section.setHeightInKeys(2);
        section.setWidthInKeys(4);
        layer.addSection(section);

        // Ten 7 by 9 main layers. The 11_9 builders fill indexes 0 to 4, and layer 4 holds the
        // commodity menu.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(0, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(1, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(2, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(3, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(4, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(5, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(6, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(7, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(8, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(9, layer);
        section = new KeyboardSection();
        return keyboard;
    }

    /**
     * Creates a new vertical shopper Keyboard model with 7x9 key layers.
     */
    public static Keyboard createNewShopper_11_9() {
        final int COLUMNS = 7;
        final int ROWS = 9;
        Keyboard keyboard = new Keyboard();
        // These numbers agree closely. 7 times 0.0909 times 100 is 63.63, matching 63.636364 (7/11
        // as a percentage), and 0.1111 is about 1/9, with ROWS 9.
        keyboard.setRatioX(0.0909);
        keyboard.setRatioY(0.1111);
        keyboard.setHorizontal(false);
        final float size = 63.636364f;
        keyboard.setSizeInPercent(size);

        // Same 4 by 2 switch panel as in createNewRestaurant_11_9.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(2);
        section.setWidthInKeys(4);
        layer.addSection(section);

        // Ten 7 by 9 main layers, appended in order 0 to 9.
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(0, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(1, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(2, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(3, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(4, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(5, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(6, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(7, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(8, layer);
        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(ROWS);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        keyboard.addLayer(9, layer);
        section = new KeyboardSection();
        return keyboard;
    }

	// Builds the default shopper keyboard: the layer switch panel, then the selling,
	// alphanumeric, report and other layers.
	public static Keyboard openDefaultShopper()
	{
		// Starts from the horizontal 19 by 5 grid, so every x below must stay within 0-18 and
		// every y within 0-4, and layers 0 to 3 must exist. The ten layers from createNewShopper
		// cover that.
		Keyboard keyboard = Keyboard.createNewShopper();

		// The switch-panel keys use ids 10200 to 10203, in the same order in which layers 0 to 3
		// are filled below: selling, alphanumeric, report, other.
		KeyboardSection section = keyboard.getSwitchPanelLayer().getSection(0);			
		// Titles are looked up in Localization once, here, and handed to the key as plain strings.
		setActionKey(section, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
		
		// Layer 0, by columns: 0 holds ID and the cursor keys, 1-8 the HardPlu keys, 9-13 price,
		// package, discount and sales operations, 14 the media keys, 15-17 the numeric pad, and 18
		// clear, repeat, return, price and EAN.
		section = keyboard.getLayer(0).getSection(0);
		setActionKey(section, 0, 0, 10024, "ID", OTHER_COLOR);
		// HardPlu ids are 30000 plus the number, laid out eight per row from column 1. Row r,
		// column c holds HardPlu 8*r + c; for example, row 2, column 3 is HardPlu19, with id
		// 30019.
		setActionKey(section, 1, 0, 30001, "HardPlu1", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 0, 30002, "HardPlu2", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 0, 30003, "HardPlu3", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 0, 30004, "HardPlu4", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 0, 30005, "HardPlu5", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 0, 30006, "HardPlu6", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 0, 30007, "HardPlu7", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 0, 30008, "HardPlu8", DefaultShopperKeyboard.HARDPLU_COLOR);
		// The discount keys %1 to %3 use ids 40001 to 40003, the same ids as in the restaurant
		// layouts.
		setActionKey(section, 9, 0, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 10, 0, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 11, 0, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section, 12, 0, 10023, Localization.getString("key.correction"), OTHER_COLOR);
		setActionKey(section, 13, 0, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
		setActionKey(section, 14, 0, 60003, "Media4", MEDIA_COLOR);
		setActionKey(section, 15, 0, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 16, 0, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 0, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
		// CLR uses 10006, the same id that the Esc keys carry on layers 1 to 3.
		setActionKey(section, 18, 0, 10006, "CLR", OTHER_COLOR);
		
		// The cursor keys fill column 0 of rows 1-4: page up 12004, up 12000, down 12001 and page
		// down 12005.
		setActionKey(section, 0, 1, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
		setActionKey(section, 1, 1, 30009, "HardPlu9", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 2, 1, 30010, "HardPlu10", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 3, 1, 30011, "HardPlu11", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 4, 1, 30012, "HardPlu12", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 5, 1, 30013, "HardPlu13", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 6, 1, 30014, "HardPlu14", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 7, 1, 30015, "HardPlu15", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section, 8, 1, 30016, "HardPlu16", DefaultShopperKeyboard.HARDPLU_COLOR);
		// PRICE 1 and PRICE 2 use the consecutive ids 10100 and 10101.
		setActionKey(section, 9, 1, 10100, "PRICE 1", DefaultShopperKeyboard.PRICE_COLOR);
		setActionKey(section, 10, 1, 10101, "PRICE 2", DefaultShopperKeyboard.PRICE_COLOR);
		// The report key uses 10067 with MESSAGE_COLOR, like the message key above it.
		setActionKey(section, 11, 1, 10067, Localization.getString("key.report"), MESSAGE_COLOR);
		setActionKey(section, 12, 1, 10022, Localization.getString("key.void"), OTHER_COLOR);
		setActionKey(section, 13, 1, 10021, Localization.getString("key.refund"), OTHER_COLOR);
		setActionKey(section, 14, 1, 60002, "Media3", MEDIA_COLOR);
		// Digit keys use 11000 plus the digit, from 11000 for 0 to 11009 for 9. They are placed as
		// a calculator pad: 7-8-9 on row 1, 4-5-6 on row 2, 1-2-3 on row 3 and 0 on row 4.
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
		// Received-on-account and paid-out use the consecutive ids 10016 and 10017, in this layout
		// and in every other one.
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
		// This key spans 1 column and 2 rows, so it also covers column 14 of row 4. That is why
		// row 4 below places nothing at column 14.
		setActionKey(section, 14, 3, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);
		setActionKey(section, 15, 3, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 3, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 3, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 3, 10007, Localization.getString("key.price"), OTHER_COLOR);
		
		// Row 4 jumps from column 13 to column 15, because the two-row key above already takes
		// column 14.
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
		// PLU and EAN take ids 10001 and 10002 and close the bottom-right corner of the grid.
		setActionKey(section, 17, 4, 10001, "PLU", OTHER_COLOR);
		setActionKey(section, 18, 4, 10002, "EAN", OTHER_COLOR);


		
		// Layer 1 holds a QWERTY-ordered character block in columns 0-13. Columns 15-18 repeat the
		// keys of layer 0 in those columns, and column 14 gets no key on any row.
		section = keyboard.getLayer(1).getSection(0);
		
		// Esc reuses 10006, the same id as the CLR key on layer 0.
		setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
		// Character keys carry two ids and two titles, the plain character first and its paired
		// symbol second. In the digit row the first id is odd and the second is one higher: 1 is
		// 11279 and ! is 11280. 0 comes last in the row but has the lowest pair, 11277 and 11278.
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
		// For - and = the pair is reversed: the first id is the even one, 11298 for - and 11297
		// for _.
		setCharKey(section, 11, 0, 11298, 11297, "-", "_", CHARACTER_COLOR);
		setCharKey(section, 12, 0, 11300, 11299, "=", "+", CHARACTER_COLOR);
		// BS reuses 11100, the backspace id that column 17 of this layer also carries under its
		// localized title.
		setActionKey(section, 13, 0, 11100, "BS", OTHER_CHARACTER_COLOR);
		// Cell for cell, columns 15-18 repeat layer 0: X, /, backspace and CLR on row 0, then the
		// digit pad with repeat, return, price, PLU and EAN in the rows below.
		setActionKey(section, 15, 0, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 16, 0, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 0, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
		setActionKey(section, 18, 0, 10006, "CLR", OTHER_COLOR);
		
		// Tab, Caps and Shift each span columns 0 and 1, which is why the character keys on rows
		// 1-3 start at column 2.
		setActionKey(section, 0, 1, 2, 1, 11269, "Tab", OTHER_CHARACTER_COLOR);
		// Letter ids follow the alphabet, not the key position. The lowercase id is 11200 plus
		// twice the letter's place (a = 1), and the uppercase id is one less. Example: q is the
		// 17th letter, so 11200 + 34 gives 11234, and Q is 11233.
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
		// The brackets pair as [ 11265 with { 11266 and ] 11267 with } 11268, odd id first.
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
		// Punctuation from ; to / uses consecutive odd-even pairs, from 11253 for ; up to 11264
		// for ?.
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
		// Enter spans columns 12 and 13 of row 3 and uses 10071, the same id as the Enter keys on
		// the report and other layers.
		setActionKey(section, 12, 3, 2, 1, 10071, "Enter", OTHER_CHARACTER_COLOR);
		setActionKey(section, 15, 3, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 3, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 17, 3, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 18, 3, 10007, Localization.getString("key.price"), OTHER_COLOR);
		
		// The space key is 6 columns wide and covers columns 3 to 8 of the last row. Columns 0-2
		// and 9-14 of that row get no keys.
		setActionKey(section, 3, 4, 6, 1, 11275, " ", OTHER_CHARACTER_COLOR);
		setActionKey(section, 15, 4, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section, 16, 4, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section, 17, 4, 10001, "PLU", OTHER_COLOR);
		setActionKey(section, 18, 4, 10002, "EAN", OTHER_COLOR);
		

		// Layer 2 holds the report keys: JOURNAL_X_COLOR for X reports and JOURNAL_Z_COLOR for Z
		// reports. In each family the Z pair sits two below the X pair; for PLU, X1 is 10040, X2
		// 10041, Z1 10038 and Z2 10039.
		section = keyboard.getLayer(2).getSection(0);
		// ERPSingleton.getFM() is checked anew at each branch, here and again for layer 3, so the
		// layout follows the FM object present while this method runs. With an FMInterface289,
		// only financial X1 and Z1 are placed at columns 0-1, plus the interval keys at 4-5 and
		// confirm-note at 18; otherwise X1, X2, Z1 and Z2 fill columns 0-3.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 4, 0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
			setActionKey(section, 5, 0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
			// Column 18 is the last column of the 19-wide grid.
			setActionKey(section, 18, 0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
		}
		else
		{
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
			setActionKey(section, 2, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 3, 0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
		}
		// The journal key at column 7 is placed on either branch.
		setActionKey(section, 7, 0, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);
		
		
		// The PLU reports follow the X1, X2, Z1, Z2 order from left to right, as every report
		// family on this layer does.
		setActionKey(section, 0, 1, 10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 1, 10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
		
		// Column 4 of row 1 is left empty, separating the four PLU report keys from the selection,
		// teller and hours-statistics keys.
		setActionKey(section, 5, 1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
		setActionKey(section, 6, 1, 10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR);
		setActionKey(section, 7, 1, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);
		
		
		// The assortment and category report families share row 1 after a gap at column 8, and run
		// to column 16.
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
		
		// The teller reports use 10033 to 10036, with X1 10035 two above Z1 10033.
		setActionKey(section, 0, 3, 10035, Localization.getString("key.report.teller.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 3, 10036, Localization.getString("key.report.teller.X2"), JOURNAL_X_COLOR);
		
		
		setActionKey(section, 2, 3, 10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 3, 10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);

		// Row 4 holds only the open-paragon X report on the left and, further on, Esc and Enter at
		// columns 17-18, with the same ids as on layer 1.
		setActionKey(section, 0, 4, 10066, Localization.getString("key.report.open_paragon.X1"), JOURNAL_X_COLOR);
		
		setActionKey(section, 17, 4, 10006, "Esc", OTHER_CHARACTER_COLOR);
		setActionKey(section, 18, 4, 10071, "Enter", OTHER_CHARACTER_COLOR);
		
		// Layer 3 holds Esc and Enter at the top left, LF below them, programmer mode and
		// training-or-sale in column 18, and exit at the bottom right.
		section = keyboard.getLayer(3).getSection(0);		
		setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
		setActionKey(section, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
		setActionKey(section, 0, 2, 100010, "LF", OTHER_CHARACTER_COLOR);

		setActionKey(section, 18, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);
		setActionKey(section, 18, 2, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);
		// The open-day and refund-asset keys appear only for an FMInterface289. The exit key after
		// this block is placed either way.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			setActionKey(section, 0, 4, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
			setActionKey(section, 2, 4, 100009, Localization.getString("key.refund_asset"), OTHER_COLOR);
		}
		// Exit takes the last cell of the grid, column 18 of row 4.
		setActionKey(section, 18, 4, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);

		return keyboard;
	}

    public static Keyboard openDefaultRestaurant() {

        // Declared up front and reassigned for each layer. Each block follows the same order:
        // fetch the layer, take its section 0, place keys.
        Keyboard keyboard;
        KeyboardLayer layer;
        KeyboardSection section;

        // Starts from the vertical 10 by 12 grid, so x must stay within 0-9 and y within 0-11.
        keyboard = Keyboard.createNewRestaurant();

        layer = keyboard.getSwitchPanelLayer();
        section = layer.getSection(0);
        setActionKey(section, 0, 0 , 10200, Localization.getString("key.layer.selling"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 1, 0 , 10201, Localization.getString("key.layer.alphanumeric"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 2, 0 , 10202, Localization.getString("key.layer.report"),DefaultShopperKeyboard.LAYER_COLOR);
        setActionKey(section, 3, 0 , 10203, Localization.getString("key.layer.other"),DefaultShopperKeyboard.LAYER_COLOR);
        // This switch panel also carries commodity search and ID, at columns 4-5. The shopper
        // layout keeps those keys on its selling layer.
        setActionKey(section, 4, 0 , 10074, Localization.getString("key.search_commodity"),OTHER_OPERATION_COLOR);

        setActionKey(section, 5, 0 , 10024, "ID",OTHER_COLOR);

        layer = keyboard.getLayer(0);
        section = layer.getSection(0);


        // commodity menu buttons
        for (int i=0; i < 10; i++) {
            // Seven loops fill rows 0-6 with untitled keys. The id is 80000 plus 10 times the row
            // plus the column, so row 3, column 4 gets 80034. Ten columns per row give 70 ids,
            // from 80000 to 80069, with no gaps.
            setActionKey(section, i, 0, 80000 + i, "", COMMODITY_MENU_COLOR);
        }
        // Each loop writes its row number twice, once as y and once in the id base. Changing one
        // without the other breaks the row-by-row id order.
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 1, 80010 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 2, 80020 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 3, 80030 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 4, 80040 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 5, 80050 +i, "", COMMODITY_MENU_COLOR);
        }
        for (int i=0; i < 10; i++) {
            setActionKey(section, i, 6, 80060 +i, "", COMMODITY_MENU_COLOR);
        }

        // first row of actions
        setActionKey(section, 0, 7, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
        // Rows 7 to 11 hold the operations: cursor keys in column 0 of rows 7-10, sales operations
        // in columns 1-4, the numeric pad in 5-7, clear, repeat, return, price and EAN in 8, and
        // media keys in 9.
        setActionKey(section, 1, 7, 10021, Localization.getString("key.refund"), OTHER_COLOR);
        setActionKey(section, 2, 7, 10023, Localization.getString("key.correction"), OTHER_COLOR);
        setActionKey(section, 3, 7, 10022, Localization.getString("key.void"), OTHER_COLOR);
        setActionKey(section, 4, 7, 10020, Localization.getString("key.total_void"), OTHER_COLOR);
        setActionKey(section, 5, 7, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        setActionKey(section, 6, 7, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        setActionKey(section, 7, 7, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
        setActionKey(section, 8, 7, 10006, "CLR", OTHER_COLOR);
        setActionKey(section, 9, 7, 60003, "Media4", MEDIA_COLOR);

        // second row of actions
        setActionKey(section, 0, 8, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 8, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
        setActionKey(section, 2, 8, 10067, Localization.getString("key.report"), MESSAGE_COLOR);
        setActionKey(section, 3, 8, 10010, Localization.getString("key.subtotal_absolute_discount"), OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 8, 10009, Localization.getString("key.commodity_absolute_discount"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 8, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 8, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 8, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 8, 10004, Localization.getString("key.repeat"), OTHER_COLOR);
        setActionKey(section, 9, 8, 60002, "Media3", MEDIA_COLOR);

        // thrid row of actions
        setActionKey(section, 0, 9, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 9, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
        // Desk, store-desk and split-paragon use the consecutive ids 10025 to 10027.
        setActionKey(section, 2, 9, 10025, Localization.getString("key.desk"), OTHER_COLOR);
        setActionKey(section, 3, 9, 10026, Localization.getString("key.store_desk"), OTHER_COLOR);
        setActionKey(section, 4, 9, 10027, Localization.getString("key.split_paragon"), OTHER_COLOR);
        setActionKey(section, 5, 9, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 9, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 9, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 9, 10005, Localization.getString("key.return_container"), OTHER_COLOR);
        setActionKey(section, 9, 9, 60001, "Media2", MEDIA_COLOR);

        // fourth row of actions
        setActionKey(section, 0, 10, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);
        setActionKey(section, 1, 10, 10069, Localization.getString("key.print_pre_paragon"), OTHER_OPERATION_COLOR);
        setActionKey(section, 2, 10, 10068, Localization.getString("key.repeated_print"), OTHER_OPERATION_COLOR);
        setActionKey(section, 3, 10, 10016, Localization.getString("key.received_on_account"), OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 10, 10017, Localization.getString("key.paid_out"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 10, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 10, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 7, 10, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 8, 10, 10007, Localization.getString("key.price"), OTHER_COLOR);
        // This key spans 1 column and 2 rows, so it also covers column 9 of row 11. That is why
        // the last row below stops at column 8.
        setActionKey(section, 9, 10, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);

        // fifth row of actions
        setActionKey(section, 0, 11, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 1, 11, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 2, 11, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
        setActionKey(section, 3, 11, 10014, "No Sale", OTHER_OPERATION_COLOR);
        setActionKey(section, 4, 11, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
        setActionKey(section, 5, 11, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
        setActionKey(section, 6, 11, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
        setActionKey(section, 7, 11, 10001, "PLU", OTHER_COLOR);
            setActionKey(section, 8, 11, 10002, "EAN", OTHER_COLOR);


        // ALPHA_NUMERIC layer
        layer = keyboard.getLayer(1);
        // The alphanumeric block is laid out for 10 columns. Control keys sit on row 0, digits on
        // row 1, QWERTY letters on rows 2-4 with Enter ending row 3, and a 6-wide space bar on row
        // 5. Rows 6 to 11 get no keys.
        section = layer.getSection(0);

        setActionKey(section, 0,  0, 10006,        "Esc",  OTHER_CHARACTER_COLOR);
        // Shift, Caps and Tab are one column wide here but keep the same ids as in the shopper
        // layout: 11273, 11271 and 11269.
        setActionKey(section, 1,  0, 11273,      "Shift",OTHER_CHARACTER_COLOR);
        setActionKey(section, 2,  0, 11271,  "Caps",OTHER_CHARACTER_COLOR);
        setActionKey(section, 3,  0, 11269,        "Tab",  OTHER_CHARACTER_COLOR);
        setActionKey(section, 9, 0,  11100,  "BS",   OTHER_CHARACTER_COLOR);

        // The character id pairs are the same as in openDefaultShopper; only their positions
        // change.
        setCharKey(section,   0,  1,   11279,       11280,     "1","!",CHARACTER_COLOR);
        setCharKey(section,   1,  1,   11281,       11282,            "2","@",CHARACTER_COLOR);
        setCharKey(section,   2,  1,   11283,     11284,            "3","#",CHARACTER_COLOR);
        setCharKey(section,   3,  1,   11285,     11286,            "4","$",CHARACTER_COLOR);
        setCharKey(section,   4,  1,   11287,     11288,        "5","%",CHARACTER_COLOR);
        setCharKey(section,   5,  1,   11289,      11290,     "6","^",CHARACTER_COLOR);
        setCharKey(section,   6,  1,   11291,    11292,        "7","&",CHARACTER_COLOR);
        setCharKey(section,   7,  1,   11293,    11294,              "8","*",CHARACTER_COLOR);
        setCharKey(section,   8,  1,   11295,     11296,   "9","(",CHARACTER_COLOR);
        setCharKey(section,   9,  1,   11277,     11278,   "0",")",CHARACTER_COLOR);

        setCharKey(section,   0,  2,   11234,     11233,    "q", "Q",CHARACTER_COLOR);
        setCharKey(section,   1,  2,   11246,     11245,    "w", "W",CHARACTER_COLOR);
        setCharKey(section,   2,  2,   11210,     11209,    "e", "E",CHARACTER_COLOR);
        setCharKey(section,   3,  2,   11236,     11235,    "r", "R",CHARACTER_COLOR);
        setCharKey(section,   4,  2,   11240,     11239,    "t", "T",CHARACTER_COLOR);
        setCharKey(section,   5,  2,   11250,     11249,    "y", "Y",CHARACTER_COLOR);
        setCharKey(section,   6,  2,   11242,     11241,    "u", "U",CHARACTER_COLOR);
        setCharKey(section,   7,  2,   11218,     11217,    "i", "I",CHARACTER_COLOR);
        setCharKey(section,   8,  2,   11230,     11229,    "o", "O",CHARACTER_COLOR);
        setCharKey(section,   9,  2,   11232,     11231,    "p", "P",CHARACTER_COLOR);

        setCharKey(section,   0,  3,   11202,     11201,    "a","A",CHARACTER_COLOR);
        setCharKey(section,   1,  3,   11238,     11237,    "s","S",CHARACTER_COLOR);
        setCharKey(section,   2,  3,   11208,     11207,    "d","D",CHARACTER_COLOR);
        setCharKey(section,   3,  3,   11212,     11211,    "f","F",CHARACTER_COLOR);
        setCharKey(section,   4,  3,   11214,     11213,    "g","G",CHARACTER_COLOR);
        setCharKey(section,   5,  3,   11216,     11215,    "h","H",CHARACTER_COLOR);
        setCharKey(section,   6,  3,   11220,     11219,    "j","J",CHARACTER_COLOR);
        setCharKey(section,   7,  3,   11222,     11221,    "k","K",CHARACTER_COLOR);
        setCharKey(section,   8,  3,   11224,     11223,    "l","L",CHARACTER_COLOR);
        setActionKey(section, 9,  3,   10071,      "Enter",  OTHER_CHARACTER_COLOR);

        setCharKey(section,   0,  4,   11252,     11251,    "z", "Z",CHARACTER_COLOR);
        setCharKey(section,   1,  4,   11248,     11247,    "x", "X",CHARACTER_COLOR);
        setCharKey(section,   2,  4,   11206,     11205,    "c", "C",CHARACTER_COLOR);
        setCharKey(section,   3,  4,   11244,     11243,    "v", "V",CHARACTER_COLOR);
        setCharKey(section,   4,  4,   11204,     11203,    "b", "B",CHARACTER_COLOR);
        setCharKey(section,   5,  4,   11228,     11227,    "n", "N",CHARACTER_COLOR);
        setCharKey(section,   6,  4,   11226,     11225,    "m", "M",CHARACTER_COLOR);
        setCharKey(section,   7,  4,   11259,          11260,          ",", "<",CHARACTER_COLOR);
        // Row 4 ends with , and . because the - = [ ] ; ' \ / keys of the shopper layout are not
        // placed in this block.
        setCharKey(section,   8,  4,   11261,        11262,        ".", ">",CHARACTER_COLOR);

        setActionKey(section, 3,  5,  6, 1, 11275,          " ",     OTHER_CHARACTER_COLOR);


        // REPORT layer
        layer = keyboard.getLayer(2);
        // The report layer uses the same FMInterface289 branching as the shopper layout, but
        // confirm-note goes to column 9, the last column here. Compared with the shopper report
        // layer, it adds an order report family on row 6 and moves assortment and category to row
        // 5.
        section = layer.getSection(0);



        if (ERPSingleton.getFM() instanceof FMInterface289) {
            setActionKey(section, 0,  0, 10055, Localization.getString("key.report.financial.X1"),  JOURNAL_X_COLOR);
            setActionKey(section, 1,  0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
            setActionKey(section, 4,  0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
            setActionKey(section, 5,  0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
            setActionKey(section, 9,  0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
        } else {
            setActionKey(section, 0,  0, 10055, Localization.getString("key.report.financial.X1"),  JOURNAL_X_COLOR);
            setActionKey(section, 1,  0, 10056, Localization.getString("key.report.financial.X2"),  JOURNAL_X_COLOR);
            setActionKey(section, 2,  0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
            setActionKey(section, 3,  0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
        }

        setActionKey(section, 7,  0, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);

        setActionKey(section, 0,  1, 10040, Localization.getString("key.report.plu.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  1, 10041, Localization.getString("key.report.plu.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
        setActionKey(section, 5,  1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
        setActionKey(section, 6,  1, 10096, Localization.getString("key.report.plu.for_teller"), JOURNAL_X_COLOR);

        setActionKey(section, 7,  1, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);

        setActionKey(section, 0,  2, 10060, Localization.getString("key.report.shuffle.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  2, 10061, Localization.getString("key.report.shuffle.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  2, 10058, Localization.getString("key.report.shuffle.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  2, 10059, Localization.getString("key.report.shuffle.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 5,  2, 10089, Localization.getString("key.report.coin_list"), JOURNAL_X_COLOR);
        
        setActionKey(section, 0,  3, 10035, Localization.getString("key.report.teller.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  3, 10036, Localization.getString("key.report.teller.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  3, 10033, Localization.getString("key.report.teller.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  3, 10034, Localization.getString("key.report.teller.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 0,  4, 10066, Localization.getString("key.report.open_paragon.X1"),  JOURNAL_X_COLOR);

        setActionKey(section, 0,  5, 10046, Localization.getString("key.report.assortment.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  5, 10047, Localization.getString("key.report.assortment.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  5, 10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  5, 10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);

        setActionKey(section, 4,  5, 10050, Localization.getString("key.report.category.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 5,  5, 10051, Localization.getString("key.report.category.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 6,  5, 10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 7,  5, 10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);

        // The order reports follow the same pattern, with X1 10064 two above Z1 10062.
        setActionKey(section, 0,  6, 10064, Localization.getString("key.report.order.X1"),  JOURNAL_X_COLOR);
        setActionKey(section, 1,  6, 10065, Localization.getString("key.report.order.X2"),  JOURNAL_X_COLOR);
        setActionKey(section, 2,  6, 10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3,  6, 10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);

        // Esc and Enter take the two bottom-right cells, row 11 being the last of the 12 rows.
        setActionKey(section, 8,11, 10006,      "Esc",  OTHER_CHARACTER_COLOR);
        setActionKey(section, 9,11, 10071,    "Enter",  OTHER_CHARACTER_COLOR);


        // OTHER layer
        layer = keyboard.getLayer(3);
        // The other layer puts Esc and Enter at the top left, programmer mode at the top right, LF
        // and training-or-sale on row 6, and the FM-dependent keys and exit on the last row, 11.
        section = layer.getSection(0);


        setActionKey(section, 0,  0, 10006,      "Esc",  OTHER_CHARACTER_COLOR);  // ESC
        setActionKey(section, 1,  0, 10071,    "Enter",  OTHER_CHARACTER_COLOR);  // Enter

        setActionKey(section, 9, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);
        setActionKey(section, 0, 6, 100010, "LF", OTHER_CHARACTER_COLOR);
        setActionKey(section, 9, 6, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);

        if (ERPSingleton.getFM() instanceof FMInterface289) {
            setActionKey(section, 0, 11, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
            setActionKey(section, 2, 11, 100009, Localization.getString("key.refund_asset") ,OTHER_COLOR);
        }
        setActionKey(section, 9, 11, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);

        return keyboard;
    }

  public static Keyboard openDefaultRestaurant_15_15() {
    // Starts from the 15 by 15 grid, so every x and y below must stay within 0-14.
    Keyboard kbd = Keyboard.createNewRestaurant_15_15();
    // The switch panel is filled exactly as in openDefaultRestaurant: four layer keys, then
    // commodity search and ID.
    KeyboardSection sec1 = kbd.getSwitchPanelLayer().getSection(0);
    setActionKey(sec1, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
    setActionKey(sec1, 4, 0, 10074, Localization.getString("key.search_commodity"), OTHER_OPERATION_COLOR);
    setActionKey(sec1, 5, 0, 10024, "ID", OTHER_COLOR);
    
    // commodity menu keys: 15 x 10 grid, action ids 80000-80149 row by row
    KeyboardSection sec0 = kbd.getLayer(0).getSection(0);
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
    
    // Row 1 continues at 80015 because each row holds 15 ids. In general the id is 80000 plus 15
    // times the row plus the column, so row 4, column 7 gives 80000 + 60 + 7 = 80067.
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
    
    
    // The operation block fills columns 4-13 of rows 10-14. It has the same keys in the same order
    // as rows 7-11 of openDefaultRestaurant, shifted four columns right, and columns 0-3 and 14 of
    // these rows stay empty.
    setActionKey(sec0, 4, 10, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
    setActionKey(sec0, 5, 10, 10021, Localization.getString("key.refund"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 6, 10, 10023, Localization.getString("key.correction"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 7, 10, 10022, Localization.getString("key.void"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 8, 10, 10020, Localization.getString("key.total_void"), DefaultShopperKeyboard.OTHER_COLOR);
    setActionKey(sec0, 9, 10, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 10, 10, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 11, 10, 11100, Localization.getString("key.backspace"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 12, 10, 10006, "CLR", OTHER_COLOR);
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
    // This key is two rows tall and also covers column 13 of row 14, so the last row stops at
    // column 12.
    setActionKey(sec0, 13, 13, 1, 2, 10013, "Hotovos\u0165", MEDIA_COLOR);
    
    
    setActionKey(sec0, 4, 14, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 5, 14, 40002, "%2", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 6, 14, 40003, "%3", DefaultShopperKeyboard.DISCOUNT_COLOR);
    setActionKey(sec0, 7, 14, 10014, "No Sale", OTHER_OPERATION_COLOR);
    setActionKey(sec0, 8, 14, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
    setActionKey(sec0, 9, 14, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
    setActionKey(sec0, 10, 14, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
    setActionKey(sec0, 11, 14, 10001, "PLU", OTHER_COLOR);
    setActionKey(sec0, 12, 14, 10002, "EAN", OTHER_COLOR);
    
    // sec0 is reused for each remaining layer; sec1 served only the switch panel. The alphanumeric
    // block is the 10-column restaurant block shifted five columns right, so Esc at column 5
    // corresponds to Esc at column 0 there.
    sec0 = kbd.getLayer(1).getSection(0);
    
    // Row 0 holds Esc, Shift, Caps and Tab at columns 5-8 and BS at column 14, leaving columns
    // 9-13 empty.
    setActionKey(sec0, 5, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 6, 0, 11273, "Shift", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 7, 0, 11271, "Caps", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 8, 0, 11269, "Tab", OTHER_CHARACTER_COLOR);
    
    setActionKey(sec0, 14, 0, 11100, "BS", OTHER_CHARACTER_COLOR);
    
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
    
    // The space bar covers columns 8-13 of row 5.
    setActionKey(sec0, 8, 5, 6, 1, 11275, " ", OTHER_CHARACTER_COLOR);
    
    
    // The report layer uses the same cells as the report layer of openDefaultRestaurant, except
    // Esc and Enter, which move to the bottom-right corner at row 14.
    sec0 = kbd.getLayer(2).getSection(0);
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
    
    setActionKey(sec0, 4, 5, 10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 5, 5, 10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 6, 5, 10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 7, 5, 10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);
    
    setActionKey(sec0, 0, 6, 10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR);
    setActionKey(sec0, 1, 6, 10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR);
    setActionKey(sec0, 2, 6, 10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
    setActionKey(sec0, 3, 6, 10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);
    
    // Columns 13 and 14 of row 14 are the last two cells of the grid.
    setActionKey(sec0, 13, 14, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 14, 10071, "Enter", OTHER_CHARACTER_COLOR);
    
    
    // The other layer mirrors that of openDefaultRestaurant, with column 9 moved to 14 and row 11
    // moved to 14, so its right-hand and bottom keys reach the edges of this larger grid. LF and
    // training-or-sale stay on row 6.
    sec0 = kbd.getLayer(3).getSection(0);
    setActionKey(sec0, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);

    setActionKey(sec0, 0, 6, 100010, "LF", OTHER_CHARACTER_COLOR);
    setActionKey(sec0, 14, 6, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);
    // The same FMInterface289 check as above, placing open-day and refund-asset at columns 0 and 2
    // of the last row.
    if (ERPSingleton.getFM() instanceof FMInterface289) {
    	setActionKey(sec0, 0, 14, 10095, Localization.getString("key.open_day"), OTHER_COLOR);
    	setActionKey(sec0, 2, 14, 100009, Localization.getString("key.refund_asset"), OTHER_COLOR);
    }
    setActionKey(sec0, 14, 14, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);
    
    return kbd;
  }


    public static Keyboard openDefaultRestaurant_11_9(){
      // Starts from createNewRestaurant_11_9: a 7 by 9 grid on each main layer and a 4 by 2 switch
      // panel. Layers 0 to 4 get keys below, and layers 5 to 9 get none.
      Keyboard k = Keyboard.createNewRestaurant_11_9();

      // LAYER: SWITCH PANEL
      KeyboardSection section = k.getSwitchPanelLayer().getSection(0);
      // Sets the height to 2, the value createNewRestaurant_11_9 already gave, so row 1 below lies
      // inside the section.
      section.setHeightInKeys(2);
      setActionKey(section, 0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
      // The assortment key 10204 continues the 10200-10203 run of layer keys. Desk, store-desk and
      // split-paragon fill the rest of row 1.
      setActionKey(section, 0, 1, 10204, Localization.getString("key.layer.assortment"), DefaultShopperKeyboard.LAYER_COLOR);
      setActionKey(section, 1, 1, 10025, Localization.getString("key.desk"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 1, 10026, Localization.getString("key.store_desk"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 3, 1, 10027, Localization.getString("key.split_paragon"), DefaultShopperKeyboard.OTHER_COLOR);

      // LAYER: SELLING

      // HardPlu PANEL
      section = k.getLayer(0).getSection(0);
      // HardPlu 1 to 28 fill rows 0-3, seven per row. Row r, column c holds HardPlu 7*r + c + 1,
      // with id 30000 plus that number; row 2, column 3 gives HardPlu18 and 30018.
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
      // Rows 4-8 mix operation keys with a calculator pad in columns 2-4: 7-8-9 on row 5, 4-5-6 on
      // row 6, 1-2-3 on row 7, and 0 with . on row 8.
      setActionKey(section, 1, 4, 10020, Localization.getString("key.total_void"), DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 2, 4, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
      setActionKey(section, 3, 4, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
      setActionKey(section, 4, 4, 10001, "PLU", DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 5, 4, 10074, Localization.getString("key.search_commodity"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 6, 4, 10006, "CLR", DefaultShopperKeyboard.OTHER_COLOR);
      setActionKey(section, 0, 5, 10016, Localization.getString("key.received_on_account"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 1, 5, 10021, Localization.getString("key.refund"), DefaultShopperKeyboard.OTHER_COLOR);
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
      // The control keys sit on row 0 at columns 0-3, with BS alone at column 6, so columns 4-5
      // stay empty.
      setActionKey(section, 1, 0, 11269, "Tab", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 2, 0, 11273, "Shift", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 3, 0, 11271, "Caps", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 0, 11100, "BS", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);

      // numbers
      setCharKey(section, 0, 1, 11279, 11280, "1", "!", DefaultShopperKeyboard.CHARACTER_COLOR);
      // With only seven columns the order differs from the wider layouts: digits 1-5 with - and =
      // on row 1, and digits 6-0 with [ and ] on row 2.
      setCharKey(section, 1, 1, 11281, 11282, "2", "@", CHARACTER_COLOR);
      setCharKey(section, 2, 1, 11283, 11284, "3", "#", CHARACTER_COLOR);
      setCharKey(section, 3, 1, 11285, 11286, "4", "$", CHARACTER_COLOR);
      setCharKey(section, 4, 1, 11287, 11288, "5", "%", CHARACTER_COLOR);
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

      // Enter is 2 wide and fills columns 5-6 of row 6, right after z.
      setActionKey(section, 5, 6, 2, 1, 10071, "Enter", OTHER_CHARACTER_COLOR);

      // special characters
      setCharKey(section, 0, 7, 11253, 11254, ";", ":", CHARACTER_COLOR);
      // The row of special characters keeps the odd-even pairs used in the other layouts, from
      // 11253 for ; to 11264 for ?.
      setCharKey(section, 1, 7, 11255, 11256, "'", "\"", CHARACTER_COLOR);
      setCharKey(section, 2, 7, 11257, 11258, "\\", "|", CHARACTER_COLOR);
      setCharKey(section, 3, 7, 11259, 11260, ",", "<", CHARACTER_COLOR);
      setCharKey(section, 4, 7, 11261, 11262, ".", ">", CHARACTER_COLOR);
      setCharKey(section, 5, 7, 11263, 11264, "/", "?", CHARACTER_COLOR);

      // space
      setActionKey(section, 0, 8, 7, 1, 11275, " ", OTHER_CHARACTER_COLOR);

      //LAYER: REPORT

      section = k.getLayer(2).getSection(0);

      // With an FMInterface289, the interval keys sit at columns 3-4, one column to the left of
      // their place in the wider layouts.
      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 0, 0,  10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
        setActionKey(section, 1, 0,  10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3, 0,  10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
        setActionKey(section, 4, 0,  10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
      }else{
        setActionKey(section, 0, 0,  10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
        setActionKey(section, 1, 0,  10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
        setActionKey(section, 2, 0,  10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
        setActionKey(section, 3, 0,  10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
      }

      // A second, separate check places confirm-note at column 6 of row 0. That cell stays empty
      // when the FM is not an FMInterface289.
      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 6, 0,  10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
      }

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
      // In this layout the journal key sits at column 5 of row 4, and hours statistics at column 5
      // of row 5.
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

      // The category reports get their own row 7 and share it with Esc and Enter at columns 5-6,
      // while row 8 stays empty.
      setActionKey(section, 0, 7,  10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
      setActionKey(section, 1, 7,  10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
      setActionKey(section, 2, 7,  10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
      setActionKey(section, 3, 7,  10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);

      setActionKey(section, 5, 7,  10006, "Esc", OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 7,  10071, "Enter", OTHER_CHARACTER_COLOR);


      // LAYER: OTHER
      section = k.getLayer(3).getSection(0);
      // Besides Esc, Enter and the mode keys, this layer holds the cursor keys in column 0: page
      // up, up, down and page down on rows 2-5. The selling layer of this layout has no cursor
      // keys.
      setActionKey(section, 0, 0, 10006, "Esc", OTHER_CHARACTER_COLOR);
      setActionKey(section, 1, 0, 10071, "Enter", OTHER_CHARACTER_COLOR);
      setActionKey(section, 6, 0, 10030, Localization.getString("key.programmer_mode"), OTHER_OPERATION_COLOR);

      setActionKey(section, 0, 2, 12004, Localization.getString("key.page_up"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 0, 3, 12000, Localization.getString("key.up"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 0, 4, 12001, Localization.getString("key.down"), DefaultShopperKeyboard.CURSOR_COLOR);
      setActionKey(section, 2, 4, 100010, "LF", OTHER_CHARACTER_COLOR);

      setActionKey(section, 6, 4, 10029, Localization.getString("key.training_or_sale"), OTHER_OPERATION_COLOR);

      setActionKey(section, 0, 5, 12005, Localization.getString("key.page_down"), DefaultShopperKeyboard.CURSOR_COLOR);

      if (ERPSingleton.getFM() instanceof FMInterface289){
        setActionKey(section, 0, 8, 10095, Localization.getString("key.open_day"), DefaultShopperKeyboard.OTHER_COLOR);
        setActionKey(section, 2, 8, 100009, Localization.getString("key.refund_asset"), DefaultShopperKeyboard.OTHER_COLOR);
      }

      // No Sale sits at column 4 of the last row, between the FM-dependent keys and exit.
      setActionKey(section, 4, 8, 10014, "No Sale", DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
      setActionKey(section, 6, 8, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);


      // LAYER: COMMODITY MENU
      section = k.getLayer(4).getSection(0);
      // Layer 4 is a commodity menu of 7 by 8 untitled keys, with id 80000 + 7 * row + column. Row
      // 3, column 3 is 80024, and the last cell, column 6 of row 7, is 80055.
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


      // Row 8 closes the menu layer with keys also found on layer 0: message, personification,
      // shipment-order print, subtotal, Media3 and Media2.
      setActionKey(section, 0, 8, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
      setActionKey(section, 1, 8, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
      setActionKey(section, 2, 8, 10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR);
      setActionKey(section, 3, 8, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);
      setActionKey(section, 4, 8, 60002, "Media3", MEDIA_COLOR);
      setActionKey(section, 5, 8, 60001, "Media2", MEDIA_COLOR);
      setActionKey(section, 6, 8, 10013, "Hotovos\u0165", MEDIA_COLOR);

      return k;
    }

	public static Keyboard openDefaultShopper_11_9() {

		// Builds on createNewRestaurant_11_9, so the result has ratioX 0.0892, ratioY 0.111 and
		// size 62.5 percent, with 7 by 9 main layers and a 4 by 2 switch panel.
		Keyboard k = Keyboard.createNewRestaurant_11_9();
		KeyboardSection section;

		section = k.getSwitchPanelLayer().getSection(0);
		// Sets the height to the value of 2 the factory already gave, keeping row 1 of the panel
		// inside the section.
		section.setHeightInKeys(2);
		setActionKey(section,0, 0, 10200, Localization.getString("key.layer.selling"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section,1, 0, 10201, Localization.getString("key.layer.alphanumeric"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section,2, 0, 10202, Localization.getString("key.layer.report"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section,3, 0, 10203, Localization.getString("key.layer.other"), DefaultShopperKeyboard.LAYER_COLOR);
		// Row 1 of the switch panel holds assortment, the %1 discount, Store / Restore and the
		// electronic-scale key, where the restaurant variant has desk keys.
		setActionKey(section,0, 1, 10204, Localization.getString("key.layer.assortment"), DefaultShopperKeyboard.LAYER_COLOR);
		setActionKey(section,1, 1, 40001, "%1", DefaultShopperKeyboard.DISCOUNT_COLOR);
		setActionKey(section,2, 1, 10019, "Store / Restore", DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,3, 1, 10073, Localization.getString("key.electronical_scale"), DefaultShopperKeyboard.PACKAGE_COLOR);

		section = k.getLayer(0).getSection(0);
		// Layer 0 matches openDefaultRestaurant_11_9 cell for cell: HardPlu 1-28 on rows 0-3, then
		// the operation and numeric rows 4-8.
		setActionKey(section,0, 0, 30001, "HardPlu1", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,1, 0, 30002, "HardPlu2", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,2, 0, 30003, "HardPlu3", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,3, 0, 30004, "HardPlu4", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,4, 0, 30005, "HardPlu5", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,5, 0, 30006, "HardPlu6", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,6, 0, 30007, "HardPlu7", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,0, 1, 30008, "HardPlu8", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,1, 1, 30009, "HardPlu9", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,2, 1, 30010, "HardPlu10", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,3, 1, 30011, "HardPlu11", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,4, 1, 30012, "HardPlu12", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,5, 1, 30013, "HardPlu13", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,6, 1, 30014, "HardPlu14", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,0, 2, 30015, "HardPlu15", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,1, 2, 30016, "HardPlu16", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,2, 2, 30017, "HardPlu17", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,3, 2, 30018, "HardPlu18", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,4, 2, 30019, "HardPlu19", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,5, 2, 30020, "HardPlu20", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,6, 2, 30021, "HardPlu21", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,0, 3, 30022, "HardPlu22", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,1, 3, 30023, "HardPlu23", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,2, 3, 30024, "HardPlu24", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,3, 3, 30025, "HardPlu25", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,4, 3, 30026, "HardPlu26", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,5, 3, 30027, "HardPlu27", DefaultShopperKeyboard.HARDPLU_COLOR);
		setActionKey(section,6, 3, 30028, "HardPlu28", DefaultShopperKeyboard.HARDPLU_COLOR);

		setActionKey(section,0, 4, 10024, "ID", DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,1, 4, 10020, Localization.getString("key.total_void"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,2, 4, 10003, "X", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section,3, 4, 11012, "/", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section,4, 4, 10001, "PLU", DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,5, 4, 10074, Localization.getString("key.search_commodity"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,6, 4, 10006, "CLR", DefaultShopperKeyboard.OTHER_COLOR);

		setActionKey(section,0, 5, 10016, Localization.getString("key.received_on_account"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,1, 5, 10021, Localization.getString("key.refund"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,2, 5, 11007, "7", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,3, 5, 11008, "8", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,4, 5, 11009, "9", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,5, 5, 10007, Localization.getString("key.price"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,6, 5, 10067, Localization.getString("key.report"), DefaultShopperKeyboard.MESSAGE_COLOR);

		setActionKey(section,0, 6, 10017, Localization.getString("key.paid_out"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,1, 6, 10023, Localization.getString("key.correction"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,2, 6, 11004, "4", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,3, 6, 11005, "5", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,4, 6, 11006, "6", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,5, 6, 10076, Localization.getString("key.paragon_personification"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,6, 6, 10082, Localization.getString("key.print_shipment_order"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,0, 7, 10068, Localization.getString("key.repeated_print"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		setActionKey(section,1, 7, 10022, Localization.getString("key.void"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,2, 7, 11001, "1", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,3, 7, 11002, "2", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,4, 7, 11003, "3", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,5, 7, 60002, "Media3", DefaultShopperKeyboard.MEDIA_COLOR);
		setActionKey(section,6, 7, 60001, "Media2", DefaultShopperKeyboard.MEDIA_COLOR);

		setActionKey(section,0, 8, 10012, Localization.getString("key.message"), DefaultShopperKeyboard.MESSAGE_COLOR);
		setActionKey(section,1, 8, 10005, Localization.getString("key.return_container"), DefaultShopperKeyboard.OTHER_COLOR);
		setActionKey(section,2, 8, 11000, "0", DefaultShopperKeyboard.NUMBER_COLOR);
		setActionKey(section,3, 8, 11011, ".", DefaultShopperKeyboard.NUMBER_OPERATION_COLOR);
		setActionKey(section,4, 8, 10008, Localization.getString("key.subtotal"), DefaultShopperKeyboard.OTHER_OPERATION_COLOR);
		// Two columns wide, covering the last two cells of row 8.
		setActionKey(section,5, 8, 2, 1, 10013, "Hotovos\u0165", DefaultShopperKeyboard.MEDIA_COLOR);


		// The alphanumeric layer has the same cells and ids as in openDefaultRestaurant_11_9.
		section = k.getLayer(1).getSection(0);
		setActionKey(section,0, 0, 10006, "Esc", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
		setActionKey(section,1, 0, 11269, "Tab", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
		setActionKey(section,2, 0, 11273, "Shift", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
		setActionKey(section,3, 0, 11271, "Caps", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);
		setActionKey(section,6, 0, 11100, "BS", DefaultShopperKeyboard.OTHER_CHARACTER_COLOR);

		setCharKey(section, 0, 1, 11279, 11280, "1", "!", DefaultShopperKeyboard.CHARACTER_COLOR);
		setCharKey(section, 1, 1, 11281, 11282, "2", "@", CHARACTER_COLOR);
		setCharKey(section, 2, 1, 11283, 11284, "3", "#", CHARACTER_COLOR);
		setCharKey(section, 3, 1, 11285, 11286, "4", "$", CHARACTER_COLOR);
		setCharKey(section, 4, 1, 11287, 11288, "5", "%", CHARACTER_COLOR);
		setCharKey(section, 5, 1, 11298, 11297, "-", "_", CHARACTER_COLOR);
		setCharKey(section, 6, 1, 11300, 11299, "=", "+", CHARACTER_COLOR);

		setCharKey(section, 0, 2, 11289, 11290, "6", "^", CHARACTER_COLOR);
		setCharKey(section, 1, 2, 11291, 11292, "7", "&", CHARACTER_COLOR);
		setCharKey(section, 2, 2, 11293, 11294, "8", "*", CHARACTER_COLOR);
		setCharKey(section, 3, 2, 11295, 11296, "9", "(", CHARACTER_COLOR);
		setCharKey(section, 4, 2, 11277, 11278, "0", ")", CHARACTER_COLOR);
		setCharKey(section, 5, 2, 11265, 11266, "[", "{", CHARACTER_COLOR);
		setCharKey(section, 6, 2, 11267, 11268, "]", "}", CHARACTER_COLOR);

		setCharKey(section, 0, 3, 11202, 11201, "a", "A", CHARACTER_COLOR);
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
		// Enter covers columns 5-6 of row 6, right after z.
		setActionKey(section, 5, 6, 2, 1, 10071, "Enter", OTHER_CHARACTER_COLOR);

		setCharKey(section, 0, 7, 11253, 11254, ";", ":", CHARACTER_COLOR);
		setCharKey(section, 1, 7, 11255, 11256, "'", "\"", CHARACTER_COLOR);
		setCharKey(section, 2, 7, 11257, 11258, "\\", "|", CHARACTER_COLOR);
		setCharKey(section, 3, 7, 11259, 11260, ",", "<", CHARACTER_COLOR);
		setCharKey(section, 4, 7, 11261, 11262, ".", ">", CHARACTER_COLOR);
		setCharKey(section, 5, 7, 11263, 11264, "/", "?", CHARACTER_COLOR);

		// The space bar spans all seven columns of the last row.
		setActionKey(section, 0, 8, 7, 1, 11275, " ", OTHER_CHARACTER_COLOR);


		// The report layer has the same cells and the same two FMInterface289 checks as in
		// openDefaultRestaurant_11_9.
		section = k.getLayer(2).getSection(0);

		if (ERPSingleton.getFM() instanceof FMInterface289) {
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 3, 0, 10091, Localization.getString("key.report.interval.number"), JOURNAL_X_COLOR);
			setActionKey(section, 4, 0, 10092, Localization.getString("key.report.interval.day"), JOURNAL_X_COLOR);
		} else {
			setActionKey(section, 0, 0, 10055, Localization.getString("key.report.financial.X1"), JOURNAL_X_COLOR);
			setActionKey(section, 1, 0, 10056, Localization.getString("key.report.financial.X2"), JOURNAL_X_COLOR);
			setActionKey(section, 2, 0, 10053, Localization.getString("key.report.financial.Z1"), JOURNAL_Z_COLOR);
			setActionKey(section, 3, 0, 10054, Localization.getString("key.report.financial.Z2"), JOURNAL_Z_COLOR);
		}
		// confirm-note only appears at column 6 of row 0 when the second check also finds an
		// FMInterface289.
		if (ERPSingleton.getFM() instanceof FMInterface289) {
			setActionKey(section, 6, 0, 10090, Localization.getString("key.confirm_note"), OTHER_COLOR);
		}
		setActionKey(section, 0, 1, 10040, Localization.getString("key.report.plu.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 1, 10041, Localization.getString("key.report.plu.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 1, 10038, Localization.getString("key.report.plu.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 1, 10039, Localization.getString("key.report.plu.Z2"), JOURNAL_Z_COLOR);
		setActionKey(section, 5, 1, 10042, Localization.getString("key.report.plu.with_selection"), JOURNAL_X_COLOR);
		setActionKey(section, 6, 1, 10096, Localization.getString("key.report.plu.for_teller"), DefaultShopperKeyboard.JOURNAL_X_COLOR);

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
		setActionKey(section, 5, 4, 10093, Localization.getString("key.report.journal"), JOURNAL_X_COLOR);

		setActionKey(section, 0, 5, 10046, Localization.getString("key.report.assortment.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 5, 10047, Localization.getString("key.report.assortment.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 5, 10044, Localization.getString("key.report.assortment.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 5, 10045, Localization.getString("key.report.assortment.Z2"), JOURNAL_Z_COLOR);
		setActionKey(section, 5, 5, 10043, Localization.getString("key.report.hours_stat"), JOURNAL_X_COLOR);

		setActionKey(section, 0, 6, 10064, Localization.getString("key.report.order.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 6, 10065, Localization.getString("key.report.order.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 6, 10062, Localization.getString("key.report.order.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 6, 10063, Localization.getString("key.report.order.Z2"), JOURNAL_Z_COLOR);

		setActionKey(section, 0, 7, 10050, Localization.getString("key.report.category.X1"), JOURNAL_X_COLOR);
		setActionKey(section, 1, 7, 10051, Localization.getString("key.report.category.X2"), JOURNAL_X_COLOR);
		setActionKey(section, 2, 7, 10048, Localization.getString("key.report.category.Z1"), JOURNAL_Z_COLOR);
		setActionKey(section, 3, 7, 10049, Localization.getString("key.report.category.Z2"), JOURNAL_Z_COLOR);

		setActionKey(section, 5, 7, 10006, "Esc", OTHER_CHARACTER_COLOR);
		setActionKey(section, 6, 7, 10071, "Enter", OTHER_CHARACTER_COLOR);
		// The other layer has the same cells as in openDefaultRestaurant_11_9: Esc, Enter and
		// programmer mode on row 0, cursor keys in column 0, and the FM-dependent keys, No Sale
		// and exit on row 8.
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
		if (ERPSingleton.getFM() instanceof FMInterface289) {
			setActionKey(section, 0, 8, 10095, Localization.getString("key.open_day"), DefaultShopperKeyboard.OTHER_COLOR);
			setActionKey(section, 2, 8, 100009, Localization.getString("key.refund_asset"), DefaultShopperKeyboard.OTHER_COLOR);
		}
		// No Sale uses the local OTHER_OPERATION_COLOR alias here, the same value the restaurant
		// variant reads directly from DefaultShopperKeyboard.
		setActionKey(section, 4, 8, 10014, "No Sale", OTHER_OPERATION_COLOR);
		setActionKey(section, 6, 8, 10000, Localization.getString("key.exit"), OTHER_OPERATION_COLOR);

		section = k.getLayer(4).getSection(0);
		// Commodity menu on layer 4, with the same seven-per-row ids 80000-80055 as in
		// openDefaultRestaurant_11_9.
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


		// Row 8 closes the menu with the same seven keys as in the restaurant variant.
		setActionKey(section, 0, 8, 10012, Localization.getString("key.message"), MESSAGE_COLOR);
		setActionKey(section, 1, 8, 10076, Localization.getString("key.paragon_personification"), OTHER_OPERATION_COLOR);
		setActionKey(section, 2, 8, 10082, Localization.getString("key.print_shipment_order"), OTHER_OPERATION_COLOR);
		setActionKey(section, 3, 8, 10008, Localization.getString("key.subtotal"), OTHER_OPERATION_COLOR);

		setActionKey(section,4, 8, 60002, "Media3", MEDIA_COLOR);
		setActionKey(section,5, 8, 60001, "Media2", MEDIA_COLOR);
		setActionKey(section,6, 8, 10013, "Hotovos\u0165", MEDIA_COLOR);

		return k;
	}

	/**
	 * Single-cell overload of setCharKey, passing a span of 1 by 1.
	 */
	private static void setCharKey(KeyboardSection section, int x, int y, int actionId1, int actionId2, String label1, String label2, Color bgColor) {
		setCharKey(section, x, y, 1, 1, actionId1, actionId2, label1, label2, bgColor);
	}
	
	/**
	 * Builds a new AlphaKey for one cell: spanx becomes the column span and spany the row span,
	 * actionId1 and label1 the first id and title, and actionId2 and label2 the second. Nothing
	 * here checks that x, y or the span fit the section's grid, so callers must keep within the
	 * size set by the factory.
	 */
	private static void setCharKey(KeyboardSection section, int x, int y, int spanx, int spany, int actionId1, int actionId2, String label1, String label2, Color bgColor) {
		AlphaKey alphaKey = new AlphaKey();
		alphaKey.setColSpan(spanx);
		alphaKey.setRowSpan(spany);
		alphaKey.setActionId(actionId1);
		// The second id and title are the only fields this helper sets beyond what setActionKey
		// sets.
		alphaKey.setSecondActionId(actionId2);
		alphaKey.setBgColor(bgColor);
		alphaKey.setTitle(label1);
		alphaKey.setSecondTitle(label2);
		section.setKey(x, y, alphaKey);
	}

	/**
	 * Single-cell overload, used for most keys in this file.
	 */
	private static void setActionKey(KeyboardSection section, int x, int y, int actionId, String label, Color bgColor) {
		setActionKey(section, x, y, 1, 1, actionId, label, bgColor);
	}

	private static void setActionKey(KeyboardSection section, int x, int y, int spanx, int spany, int actionId, String label, Color bgColor) {
		ActionKey actionKey = new ActionKey();
		actionKey.setColSpan(spanx);
		actionKey.setRowSpan(spany);
		actionKey.setActionId(actionId);
		actionKey.setBgColor(bgColor);
		actionKey.setTitle(label);
		// The key is stored at column x, row y, the same column-then-row order used by every call
		// in this file.
		section.setKey(x, y, actionKey);
	}
}
