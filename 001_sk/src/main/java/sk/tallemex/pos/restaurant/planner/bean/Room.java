/*
 * Holds one room of the floor plan: its name, a grid of Field cells, and the three paragon colours
 * and paragon font size used for the room. Cells are stored row first as fields[y][x], while the
 * public methods take x before y. setSize keeps the array in step with width and height.
 * readResolve restores defaults after XStream reads a room.
 */
package sk.tallemex.pos.restaurant.planner.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.Color;

import localization.Localization;

@XStreamAlias("Room")
public class Room {

    @XStreamAlias("Width")
    private int width = 0;
    @XStreamAlias("Height")
    private int height = 0;
    @XStreamAlias("Name")
    private String name;
    /**
     * Starts as an empty array because width and height are still 0 when this initializer runs;
     * the constructors then size it through setSize. Any cell that is never set stays null.
     */
    @XStreamAlias("Fields")
    private Field[][] fields = new Field[width][height];
    @XStreamAlias("ParagonColorOwn")
    private Color paragonColorOwn = new Color(0, 255, 0);
    @XStreamAlias("ParagonColorForeign")
    private Color paragonColorForeign = new Color(0, 0, 255);
    @XStreamAlias("ParagonColorOpen")
    private Color paragonColorOpen = new Color(255, 0, 0);
    @XStreamAlias("ParagonFontSize")
    private int paragonFontSize = 10;

    public Room(String name, int width, int height) {
        this.name = name;
        setSize(width, height);
    }

    public Room() {
        this.name = Localization.getString("dialog.restaurant_editor.new_room_name");
        setSize(10, 10);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        Field[][] oldFields = this.fields;
        // Keeps the overlapping block of old cells and leaves new cells null. For example, going
        // from 10x10 to width 5 and height 12 copies rows 0 to 9 and columns 0 to 4. Rows 10 and
        // 11 are all null, and old columns 5 to 9 are dropped.
        this.fields = new Field[height][width];
        for (int i = 0; i < oldFields.length && i < this.fields.length; i++) {
            for (int j = 0; j < oldFields[i].length && j < this.fields[i].length; j++) {
                this.fields[i][j] = oldFields[i][j];
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Field getField(int x, int y) {
        // Returns null for an x or y past the grid instead of throwing, and also returns null for
        // an empty slot. A negative index still throws ArrayIndexOutOfBoundsException.
        if (y < fields.length && x < fields[y].length) {
            return fields[y][x];
        }

        return null;
    }

    public void setField(int x, int y, Field f) {
        // Has no bounds check, so coordinates outside the grid throw
        // ArrayIndexOutOfBoundsException.
        fields[y][x] = f;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public Color getParagonColorOwn() {
        return paragonColorOwn;
    }

    public void setParagonColorOwn(Color paragonColor) {
        // Copies all four components, so unlike Field's colour setters this one keeps the alpha. A
        // null argument throws NullPointerException.
        this.paragonColorOwn = new Color(paragonColor.getRed(), paragonColor.getGreen(), paragonColor.getBlue(), paragonColor.getAlpha());
    }

    public Color getParagonColorForeign() {
        return paragonColorForeign;
    }

    public void setParagonColorForeign(Color paragonColor) {
        this.paragonColorForeign = new Color(paragonColor.getRed(), paragonColor.getGreen(), paragonColor.getBlue(), paragonColor.getAlpha());
    }

    public Color getParagonColorOpen() {
        return paragonColorOpen;
    }

    public void setParagonColorOpen(Color paragonColor) {
        this.paragonColorOpen = new Color(paragonColor.getRed(), paragonColor.getGreen(), paragonColor.getBlue(), paragonColor.getAlpha());
    }

    public int getParagonFontSize() {
        return paragonFontSize;
    }

    public void setParagonFontSize(int paragonFontSize) {
        this.paragonFontSize = paragonFontSize;
    }
    
    	// zabezpecenie spatnej kompatibility
	private Object readResolve() {
		// Elements missing from the XML leave these colours null and the font size 0, so the
		// initializer defaults are put back here. A stored size of 0 or less also becomes 10.
		if (paragonColorOwn == null)
			paragonColorOwn = new Color(0, 255, 0);
		if (paragonColorForeign == null)
			paragonColorForeign = new Color(0, 0, 255);
		if (paragonColorOpen == null)
			paragonColorOpen = new Color(255, 0, 0);
		if (paragonFontSize <= 0)
			paragonFontSize = 10;
		return this;
	}
}
