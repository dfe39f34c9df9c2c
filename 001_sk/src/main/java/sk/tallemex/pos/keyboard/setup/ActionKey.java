package sk.tallemex.pos.keyboard.setup;

import java.awt.Color;

/**
 * Key that runs one action: its id, title, background colour, font and an optional image. Action
 * id -1 means no action is assigned; a font size of 0 lets the key size its text itself.
 */
public class ActionKey extends NoKey {

    protected int actionId = -1;
    protected Color bgColor;
    protected String title;
    protected float fontSize = 0;
    protected boolean bold = false;
    protected String imagePath;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public ActionKey clone() {
        ActionKey newKey = new ActionKey();
        newKey.colSpan = this.colSpan;
        newKey.rowSpan = this.rowSpan;
        newKey.actionId = this.actionId;
        newKey.bgColor = this.bgColor;
        newKey.title = this.title;
        newKey.fontSize = this.fontSize;
        newKey.bold = this.bold;
        newKey.imagePath = this.imagePath;
        return newKey;
    }
}
