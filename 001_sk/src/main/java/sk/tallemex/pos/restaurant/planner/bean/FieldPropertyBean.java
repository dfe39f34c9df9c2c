package sk.tallemex.pos.restaurant.planner.bean;

import java.awt.Color;

/**
 * Editable property values for one field. Its defaults match Field's: table 1, paragon info shown,
 * and the same two table colours. Keep the two classes in step.
 */
public class FieldPropertyBean {

    private int tableNumber = 1;
    private boolean showParagonInfo = true;
    /**
     * Starts as an empty string rather than null. Code that reads it before any setText still gets
     * a usable value.
     */
    private String text = "";
    private int relativeTextPositionX = 0;
    private int relativeTextPositionY = 0;
    /**
     * Cell colour and font size have no counterpart in Field. They start at light grey and 10.
     */
    private Color color = Color.LIGHT_GRAY;
    private int fontSize = 10;
    private Color tableColorContainParagon = new Color(0, 0, 0xff);
    private Color emptyTableColor = new Color(0x6c, 0x36, 0x00);


    
    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the fontSize
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * @param fontSize the fontSize to set
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * @return the relativeTextPositionX
     */
    public int getRelativeTextPositionX() {
        return relativeTextPositionX;
    }

    /**
     * @param RelativeTextPositionX the relativeTextPositionX to set
     */
    public void setRelativeTextPositionX(int RelativeTextPositionX) {
        this.relativeTextPositionX = RelativeTextPositionX;
    }

    /**
     * @return the relativeTextPositionY
     */
    public int getRelativeTextPositionY() {
        return relativeTextPositionY;
    }

    /**
     * @param RelativeTextPositionY the relativeTextPositionY to set
     */
    public void setRelativeTextPositionY(int RelativeTextPositionY) {
        this.relativeTextPositionY = RelativeTextPositionY;
    }
    /**
     * @return the showParagonInfo
     */
    public boolean isShowParagonInfo() {
        return showParagonInfo;
    }

    /**
     * @param showParagonInfo the showParagonInfo to set
     */
    public void setShowParagonInfo(boolean showParagonInfo) {
        this.showParagonInfo = showParagonInfo;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

	public Color getEmptyTableColor() {
		return emptyTableColor;
	}

	public void setEmptyTableColor(Color emptyTableColor) {
		// Unlike Field, these setters store the given reference without copying it. Null is
		// accepted.
		this.emptyTableColor = emptyTableColor;
	}

	public Color getTableColorContainParagon() {
		return tableColorContainParagon;
	}

	public void setTableColorContainParagon(Color tableColorContainParagon) {
		this.tableColorContainParagon = tableColorContainParagon;
	}


}
