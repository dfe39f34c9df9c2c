/*
 * Describes one cell of a room grid: a shape code taken from the constants below, the table number
 * and title shown on it, whether paragon info is displayed, and the two table colours used with
 * and without a paragon. XStream reads and writes these objects under the aliases given in the
 * annotations. The selected flag is transient, so XStream never saves it. The four static
 * neighbour tests take a shape code rather than a Field, so callers can ask which sides a shape
 * joins without having an instance. After XStream reads a Field, readResolve fills in any colours
 * the XML did not contain.
 */
package sk.tallemex.pos.restaurant.planner.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.Color;

@XStreamAlias("Field")
public class Field {

    /**
     * Shape codes stored in type. They run without gaps from 0 to 21, giving 22 codes, and nothing
     * in this class rejects a value outside that range.
     */
    public static final int NONE = 0;
    public static final int LEFT_TOP_ROUNDED_CORNER = 1;
    public static final int RIGHT_TOP_ROUNDED_CORNER = 2;
    public static final int RIGHT_BOTTOM_ROUNDED_CORNER = 3;
    public static final int LEFT_BOTTOM_ROUNDED_CORNER = 4;
    public static final int LEFT_VERTICAL = 5;
    public static final int RIGHT_VERTICAL = 6;
    public static final int TOP_HORIZONTAL = 7;
    public static final int BOTTOM_HORIZONTAL = 8;
    public static final int FULL = 9;
    public static final int LEFT_TOP_CORNER_NEGATE = 10;
    public static final int RIGHT_TOP_CORNER_NEGATE = 11;
    public static final int RIGHT_BOTTOM_CORNER_NEGATE = 12;
    public static final int LEFT_BOTTOM_CORNER_NEGATE = 13;
    public static final int LEFT_TOP_CORNER = 14;
    public static final int RIGHT_TOP_CORNER = 15;
    public static final int RIGHT_BOTTOM_CORNER = 16;
    public static final int LEFT_BOTTOM_CORNER = 17;
    public static final int LEFT_TOP_ROUNDED_CORNER_NEGATE = 18;
    public static final int RIGHT_TOP_ROUNDED_CORNER_NEGATE = 19;
    public static final int RIGHT_BOTTOM_ROUNDED_CORNER_NEGATE = 20;
    public static final int LEFT_BOTTOM_ROUNDED_CORNER_NEGATE = 21;
    
    @XStreamAlias("Type")
    private int type = NONE;
    /**
     * Editor-only selection state. Because it is transient, XStream skips it, so every Field read
     * from XML starts unselected.
     */
    private transient boolean selected = false;
    
    @XStreamAlias("TableNumber")
    private int table = 1;
    @XStreamAlias("ShowParagonInfo")
    private boolean paragonInfoVisible = true;
    @XStreamAlias("Title")
    private Text title = new Text();
    @XStreamAlias("TableContainParagonColor")
    private Color tableColorContainParagon = new Color(0, 0, 0xff);
    @XStreamAlias("EmptyTableColor")
    private Color emptyTableColor = new Color(0x6c, 0x36, 0x00);

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Text getTitle() {
        return title;
    }

    /**
     * Changes the existing Title object in place instead of replacing it, so anyone already
     * holding the result of getTitle() sees the new text and position.
     */
    public void setTitle(String text, int x, int y) {
        title.setText(text);
        title.setRelativeTextPositionX(x);
        title.setRelativeTextPositionY(y);
    }

    /**
     * Returns true only for the twelve listed codes. NONE, the other codes and any value outside 0
     * to 21 fall through to false. For example, FULL gives true here and in the other three tests,
     * while NONE gives false in all four.
     */
    public static boolean hasLeftNeighbour(int type) {
        switch (type) {
            case RIGHT_BOTTOM_ROUNDED_CORNER:
            case LEFT_BOTTOM_CORNER_NEGATE:
            case LEFT_BOTTOM_ROUNDED_CORNER_NEGATE:
            case LEFT_TOP_CORNER_NEGATE:
            case LEFT_VERTICAL:
            case RIGHT_BOTTOM_CORNER:
            case RIGHT_TOP_CORNER:
            case RIGHT_TOP_ROUNDED_CORNER:
            case TOP_HORIZONTAL:
            case BOTTOM_HORIZONTAL:
            case FULL:
            case LEFT_TOP_ROUNDED_CORNER_NEGATE:
                return true;
        }

        return false;
    }

    /**
     * Uses the same pattern for the top side: the twelve listed codes give true and every other
     * value gives false.
     */
    public static boolean hasTopNeighbour(int type) {
        switch (type) {
            case RIGHT_BOTTOM_ROUNDED_CORNER:
            case LEFT_BOTTOM_CORNER:
            case LEFT_VERTICAL:
            case LEFT_BOTTOM_ROUNDED_CORNER:
            case RIGHT_VERTICAL:
            case RIGHT_BOTTOM_CORNER:
            case TOP_HORIZONTAL:
            case FULL:
            case LEFT_TOP_CORNER_NEGATE:
            case LEFT_TOP_ROUNDED_CORNER_NEGATE:
            case RIGHT_TOP_CORNER_NEGATE:
            case RIGHT_TOP_ROUNDED_CORNER_NEGATE:
                return true;
        }

        return false;
    }


    public static boolean hasRightNeighbour(int type) {
        switch (type) {
            case LEFT_TOP_ROUNDED_CORNER:
            case LEFT_BOTTOM_CORNER:
            case RIGHT_VERTICAL:
            case LEFT_BOTTOM_ROUNDED_CORNER:
            case RIGHT_BOTTOM_CORNER_NEGATE:
            case RIGHT_TOP_ROUNDED_CORNER_NEGATE:
            case TOP_HORIZONTAL:
            case BOTTOM_HORIZONTAL:
            case RIGHT_TOP_CORNER_NEGATE:
            case LEFT_TOP_CORNER:
            case FULL:
            case RIGHT_BOTTOM_ROUNDED_CORNER_NEGATE:
                return true;
        }

        return false;
    }

    public static boolean hasBottomNeighbour(int type) {
        switch (type) {
            case LEFT_TOP_CORNER:
            case LEFT_TOP_ROUNDED_CORNER:
            case LEFT_VERTICAL:
            case RIGHT_TOP_ROUNDED_CORNER:
            case RIGHT_VERTICAL:
            case RIGHT_BOTTOM_CORNER_NEGATE:
            case RIGHT_BOTTOM_ROUNDED_CORNER_NEGATE:
            case BOTTOM_HORIZONTAL:
            case LEFT_BOTTOM_ROUNDED_CORNER_NEGATE:
            case LEFT_BOTTOM_CORNER_NEGATE:
            case RIGHT_TOP_CORNER:
            case FULL:
                return true;
        }

        return false;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    /**
     * @return the paragonInfoVisible
     */
    public boolean isParagonInfoVisible() {
        return paragonInfoVisible;
    }

    /**
     * @param paragonInfoVisible the paragonInfoVisible to set
     */
    public void setParagonInfoVisible(boolean paragonInfoVisible) {
        this.paragonInfoVisible = paragonInfoVisible;
    }

	public Color getEmptyTableColor() {
		return emptyTableColor;
	}

	public void setEmptyTableColor(Color emptyTableColor) {
		// Copies the colour through getRGB, and Color(int) builds an opaque colour, so any alpha
		// in the argument is dropped. A null argument throws NullPointerException.
		this.emptyTableColor = new Color(emptyTableColor.getRGB());
	}

	public Color getTableColorContainParagon() {
		return tableColorContainParagon;
	}

	// nastavenie farby stola
	public void setTableColorContainParagon(Color tableColorContainParagon) {
		// Makes the same opaque copy as setEmptyTableColor, so alpha is lost here too.
		this.tableColorContainParagon = new Color(tableColorContainParagon.getRGB());
	}
	
	// zabezpecenie spatnej kompatibility
	private Object readResolve() {
		// XStream does not run field initializers when it reads an object, so a colour element
		// missing from the XML leaves the field null. The defaults set here match the initializers
		// above. Returning this keeps the instance that was read.
		if (tableColorContainParagon == null)
			tableColorContainParagon = new Color(0, 0, 0xff);
		if (emptyTableColor == null)
			emptyTableColor = new Color(0x6c, 0x36, 0x00);
		return this;
	}
	
 }
