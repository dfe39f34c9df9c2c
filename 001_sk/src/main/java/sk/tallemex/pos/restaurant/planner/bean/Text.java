/*
 * Title text of a field, stored through XStream. The class and every field map to the element name
 * in their alias, so a Java field can be renamed without effect, while changing an alias changes
 * the names written to and expected in the XML.
 */
package sk.tallemex.pos.restaurant.planner.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.Color;

/**
 * Title text of a field. The position is relative to the field's top left corner, counted in
 * tenths of a field. Its defaults match FieldPropertyBean's.
 */
@XStreamAlias("Text")
public class Text {

    /**
     * The string's element is also called Text, so it nests as a Text element inside the Text
     * element.
     */
    @XStreamAlias("Text")
    private String text = "";
    /**
     * The value counts tenths of a field, so 15 places the title one and a half fields from the
     * corner along this axis, and a negative value such as -5 puts it half a field before the
     * corner.
     */
    @XStreamAlias("RelativeTextPositionX")
    private int relativeTextPositionX = 0;
    @XStreamAlias("RelativeTextPositionY")
    private int relativeTextPositionY = 0;
    /**
     * Unlike the room colours, this default is a shared Color constant; the setter replaces the
     * reference and never changes the object.
     */
    @XStreamAlias("Color")
    private Color color = Color.LIGHT_GRAY;
    @XStreamAlias("FontSize")
    private int fontSize = 10;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRelativeTextPositionX() {
        return relativeTextPositionX;
    }

    public void setRelativeTextPositionX(int relativeTextPositionX) {
        this.relativeTextPositionX = relativeTextPositionX;
    }

    public int getRelativeTextPositionY() {
        return relativeTextPositionY;
    }

    public void setRelativeTextPositionY(int relativeTextPositionY) {
        this.relativeTextPositionY = relativeTextPositionY;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
