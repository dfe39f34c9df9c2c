package sk.tallemex.pos.keyboard.setup;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard;

/**
 * Keyboard model: an ordered list of layers, each built from sections of keys, plus one switch
 * panel layer kept apart from that list. A new instance is vertical, sized at 40 percent, with
 * both ratios unset and no layers.
 */
public class Keyboard {
    /**
     * These refer to the DefaultShopperKeyboard constants instead of defining their own colors, so
     * a change to that palette carries over here.
     */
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
     * Default share of 40 percent. createNewShopper keeps it, while the restaurant and 11_9
     * factories override it.
     */
    private float sizeInPercent = 40f;

    private boolean horizontal = false;

    /**
     * The ratio is boxed so that null can mark "not set", which the getters report as -1. The
     * setters take a primitive, so once a ratio is set it cannot go back to null through this
     * class.
     */
    private Double ratioX = null;

    private Double ratioY = null;
    private List<KeyboardLayer> layers = new ArrayList<>();

    /**
     * Created together with the keyboard and never replaced, so getSwitchPanelLayer never returns
     * null. It is not in layers, so getLayersCount and getLayer never include it.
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
        this.sizeInPercent = sizeInPercent;
    }

    /**
     * @return the X ratio, or -1 when it was not set
     */
    public double getRatioX() {
        return ratioX == null ? -1d : ratioX;
    }

    public void setRatioX(double ratioX) {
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
        return layers.size();
    }

    /**
     * Resizes the layer list to exactly count entries. Growth appends new empty layers and
     * shrinking drops layers from the end, so layers below count keep their index and contents. A
     * count equal to the current size changes nothing. The count must not be negative: below zero
     * the list is emptied and the next removal throws IndexOutOfBoundsException.
     */
    public void setLayersCount(int count) {
        if (layers.size() < count) {
            // The difference is captured before the loop because every add changes layers.size().
            int pocet = count - layers.size();
            for (int i = 0; i < pocet; i++) {
                layers.add(new KeyboardLayer());
            }
        }
        // This check runs after the growth branch, but it can only do work when that branch did
        // not. After growing, the size already equals count.
        if (layers.size() > count) {
            int pocet = layers.size() - count;
            for (int i = 0; i < pocet; i++) {
                // Removing the last element each time avoids shifting the elements that are kept.
                layers.remove(layers.size() - 1);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < getLayersCount(). The switch panel
     * layer is not reachable through this method.
     */
    public KeyboardLayer getLayer(int index) {
        return layers.get(index);
    }

    public void addLayer(KeyboardLayer layer) {
        // Passing the current size as the index appends the layer at the end.
        addLayer(layers.size(), layer);
    }

    /**
     * The index may range from 0 to the current size inclusive. Layers at or after it move up by
     * one index.
     */
    public void addLayer(int index, KeyboardLayer layer) {
        layers.add(index, layer);
    }

    public KeyboardLayer getSwitchPanelLayer() {
        // Returns the live layer rather than a copy. The factory methods add their switch panel
        // sections through this reference.
        return this.switchPanelLayer;
    }

    /**
     * Creates a new Keyboard model with default button set
     */
    public static Keyboard createNew() {
        // Builds two layers. The first has two sections sharing the width, and the second has one
        // full-size section.
        Keyboard keyboard = new Keyboard();

        KeyboardLayer layer = new KeyboardLayer();
        KeyboardSection section = new KeyboardSection();
        // The two sections of this layer take 60 and 40 percent, which adds up to 100.
        section.setSizeInPercent(60f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(10);
        ActionKey key = new ActionKey();
        key.setTitle("Button1");
        key.setActionId(1);
        key.setBgColor(Color.RED);
        section.setKey(0, 0, key);
        // Each cell gets its own ActionKey instance, so changing one key does not affect another
        // cell.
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
        // The 2x2 keys at (1, 0) and (1, 2) share one coordinate, and the other coordinate differs
        // by 2, which equals their span. Their cells therefore cover 0-1 and 2-3 and do not
        // overlap.
        section.setKey(1, 2, key);
        layer.addSection(section);

        section = new KeyboardSection();
        section.setSizeInPercent(40f);
        section.setHeightInKeys(4);
        section.setWidthInKeys(7);
        key = new ActionKey();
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

        keyboard.addLayer(layer);

        layer = new KeyboardLayer();
        section = new KeyboardSection();
        // A layer with a single section gives it the full 100 percent.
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
        keyboard.addLayer(layer);

        return keyboard;
    }

    /**
     * Creates a new horizontal shopper Keyboard model with a switch panel
     * and ten empty layers.
     */
    public static Keyboard createNewShopper() {
        // Used as the width in keys of each of the ten layers. ratioX below is tied to it.
        final int COLUMNS = 19;
        Keyboard keyboard = new Keyboard();

        // 1 / 19 ≈ 0.0526316, which matches COLUMNS. If COLUMNS changes, update this value with
        // it.
        keyboard.setRatioX(0.05263157894);
        // 0.0833 ≈ 1 / 12.
        keyboard.setRatioY(0.0833);
        keyboard.setHorizontal(true);

        // The switch panel gets one row of 10 keys and is filled in place through the returned
        // reference.
        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        section.setWidthInKeys(10);
        layer.addSection(section);

        layer = new KeyboardLayer();
        section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(5);
        section.setWidthInKeys(COLUMNS);
        layer.addSection(section);
        // On an empty list, indices 0 to 9 each equal the current size when they are used, so each
        // call appends and the layers end up in index order.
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
        keyboard.addLayer(9, layer);

        section = new KeyboardSection();

        return keyboard;
    }

    /**
     * Creates a new vertical restaurant Keyboard model with a switch panel
     * and ten empty layers.
     */
    public static Keyboard createNewRestaurant() {
        final int COLUMNS = 10;
        final int ROWS = 12;
        Keyboard keyboard = new Keyboard();
        // 10 columns × 0.0625 = 0.625, which is the 62.5 percent set below. Keep COLUMNS, ratioX
        // and sizeInPercent consistent.
        keyboard.setRatioX(0.0625);
        // 0.0833 ≈ 1 / 12, which matches ROWS.
        keyboard.setRatioY(0.0833);
        keyboard.setHorizontal(false);
        keyboard.setSizeInPercent(62.5f);

        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        // The switch panel is one row of 6 keys.
        section.setWidthInKeys(6);
        layer.addSection(section);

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
        final int COLUMNS = 15;
        final int ROWS = COLUMNS;
        Keyboard keyboard = new Keyboard();
        // 15 columns × 0.0476 ≈ 0.714, which corresponds to the 71.42857 percent below (15 / 21 ×
        // 100).
        keyboard.setRatioX(0.0476);
        // 0.0666 ≈ 1 / 15, which matches ROWS.
        keyboard.setRatioY(0.0666);
        keyboard.setHorizontal(false);
        keyboard.setSizeInPercent(71.42857f);

        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        section.setHeightInKeys(1);
        section.setWidthInKeys(6);
        layer.addSection(section);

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
        // 7 columns × 0.0892 = 0.6244, close to the 62.5 percent set below.
        keyboard.setRatioX(0.0892);
        // 0.111 ≈ 1 / 9, which matches ROWS.
        keyboard.setRatioY(0.111);
        keyboard.setHorizontal(false);
        final float size = 62.5f;
        keyboard.setSizeInPercent(size);

        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        // Unlike the one-row panels of the other factories, this switch panel is 2 rows by 4 keys,
        // which gives 8 cells.
        section.setHeightInKeys(2);
        section.setWidthInKeys(4);
        layer.addSection(section);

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
        // 0.0909 ≈ 1 / 11. 7 columns / 11 = 0.636364, which is the 63.636364 percent set below.
        keyboard.setRatioX(0.0909);
        // 0.1111 ≈ 1 / 9, which matches ROWS.
        keyboard.setRatioY(0.1111);
        keyboard.setHorizontal(false);
        final float size = 63.636364f;
        keyboard.setSizeInPercent(size);

        KeyboardLayer layer = keyboard.getSwitchPanelLayer();
        KeyboardSection section = new KeyboardSection();
        section.setSizeInPercent(100f);
        // The switch panel is 2 rows by 4 keys, as in createNewRestaurant_11_9.
        section.setHeightInKeys(2);
        section.setWidthInKeys(4);
        layer.addSection(section);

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
}
