/*
 * Plain mutable bean for one commodity menu entry that only stores values through getter and
 * setter pairs, with no checks, so every field starts as null and any value, null included, is
 * kept as given.
 */
package sk.tallemex.pos.data.dao;

import java.awt.Color;

import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Commodity menu record (user_codes.commodity_menu); load and save are done by the db
 * controller.
 */
public class CommodityMenu extends DbHolder {

    /**
     * posId and parentId are boxed Long values, so an unset id stays null rather than defaulting
     * to zero.
     */
    private Long posId;
    private Long parentId;
    private String menuCode;
    private String menuName;
    private String name;
    private String imagePath;
    /**
     * The setter stores the passed java.awt.Color reference itself rather than a copy.
     */
    private Color color;

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
