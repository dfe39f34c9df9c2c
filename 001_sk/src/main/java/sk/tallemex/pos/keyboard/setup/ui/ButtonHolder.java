package sk.tallemex.pos.keyboard.setup.ui;

/**
 * Position of one editor button in the keyboard setup: layer, section and cell (x, y). Keys of the
 * layer switch panel are marked by layerSwitchPanel, because their layer index 0 is shared with
 * main layer 0.
 */
public class ButtonHolder {

    private int layer;
    private int section;
    private int x;
    private int y;
    private boolean layerSwitchPanel = false;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isLayerSwitchPanel() {
        return layerSwitchPanel;
    }

    public void setLayerSwitchPanel(boolean layerSwitchPanel) {
        this.layerSwitchPanel = layerSwitchPanel;
    }
}
