/*
 * Keeps a grid of keys for one keyboard section in a flat row-major array, with cell (x, y) at
 * index y * widthInKeys + x. Resizing rebuilds the array, and setKey places a spanning key while
 * leaving its covered cells, apart from the top-left one, null.
 */
package sk.tallemex.pos.keyboard.setup;

public class KeyboardSection {
    private int widthInKeys = 0;
    private int heightInKeys = 1;
    private NoKey[] keys = new NoKey[0];
    private float sizeInPercent = 100;

    public KeyboardSection() {
        this(0, 0);
    }

    public KeyboardSection(int widthInKeys, int heightInKeys) {
        this.widthInKeys = widthInKeys;
        this.heightInKeys = heightInKeys;
        recreateKeys();
    }

    public int getHeightInKeys() {
        return heightInKeys;
    }

    public void setHeightInKeys(int heightInKeys) {
        this.heightInKeys = heightInKeys;
        recreateKeys();
    }

    public int getWidthInKeys() {
        return widthInKeys;
    }

    public void setWidthInKeys(int widthInKeys) {
        this.widthInKeys = widthInKeys;
        recreateKeys();
    }

    public float getSizeInPercent() {
        return sizeInPercent;
    }

    public void setSizeInPercent(float sizeInPercent) {
        this.sizeInPercent = sizeInPercent;
    }

    /**
     * Returns false without changes if the key would pass the right or bottom edge. Otherwise the
     * cells spanned by the key already at (x, y) get fresh NoKey objects, the new key's cells are
     * nulled, and the key goes in its top-left cell. Example: width 4, a 2x1 key at (1,0) sets
     * index 1 and nulls index 2.
     */
    public boolean setKey(int x, int y, NoKey key) {
        if ((x + key.getColSpan() > widthInKeys) || (y + key.getRowSpan() > heightInKeys)) {
            return false;
        }
        NoKey oldKey = keys[y * widthInKeys + x];
        for (int i = 0; oldKey != null && i < oldKey.getColSpan() && x + i < widthInKeys; i++) {
            for (int j = 0; j < oldKey.getRowSpan() && y + j < heightInKeys; j++) {
                keys[(y + j) * widthInKeys + x + i] = new NoKey();
            }
        }
        for (int i = 0; i < key.getColSpan(); i++) {
            for (int j = 0; j < key.getRowSpan(); j++) {
                removeKey(x + i, y + j);
            }
        }
        keys[y * widthInKeys + x] = key;
        return true;
    }

    private void removeKey(int x, int y) {
        keys[y * widthInKeys + x] = null;
    }

    private void recreateKeys() {
        // Copies by flat index, not by (x, y), so a width change moves keys between rows; cells
        // beyond the old array get a new NoKey.
        NoKey[] newKeys = new NoKey[widthInKeys * heightInKeys];
        for (int i = 0; i < newKeys.length; i++) {
            if (keys.length > i) {
                newKeys[i] = keys[i];
            } else {
                newKeys[i] = new NoKey();
            }
        }
        keys = newKeys;
    }

    public NoKey getKey(int x, int y) {
        return keys[y * widthInKeys + x];
    }
}
