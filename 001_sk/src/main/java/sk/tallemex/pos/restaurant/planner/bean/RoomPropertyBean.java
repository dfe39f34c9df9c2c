/*
 * Plain get and set pairs for one room's name, width, height, font size and three paragon colours.
 * No setter checks its input, so null, zero or negative values are stored as given.
 */
package sk.tallemex.pos.restaurant.planner.bean;

import java.awt.Color;

import localization.Localization;

/**
 * Editable property values for one room. Its defaults match those of a new Room.
 */
public class RoomPropertyBean {

    /**
     * The default name is read from the localization bundle each time a bean is created, so it
     * follows the language active at that moment.
     */
    private String name = Localization.getString("dialog.restaurant_editor.new_room_name");
    private int width = 10;
    private int height = 10;
    private int fontSize = 10;
    /**
     * The defaults by RGB are green for own paragons, blue for foreign ones and red for open ones.
     */
    private Color paragonColorOwn = new Color(0, 255, 0);
    private Color paragonColorForeign = new Color(0, 0, 255);
    private Color paragonColorOpen = new Color(255, 0, 0);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Color getParagonColorOwn() {
        return paragonColorOwn;
    }

    public void setParagonColorOwn(Color paragonColorOwn) {
        this.paragonColorOwn = paragonColorOwn;
    }

    public Color getParagonColorForeign() {
        return paragonColorForeign;
    }

    public void setParagonColorForeign(Color paragonColorForeign) {
        this.paragonColorForeign = paragonColorForeign;
    }

    public Color getParagonColorOpen() {
        return paragonColorOpen;
    }

    public void setParagonColorOpen(Color paragonColorOpen) {
        this.paragonColorOpen = paragonColorOpen;
    }
}
