package sk.tallemex.pos.restaurant.planner.view;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.restaurant.planner.bean.Text;

/**
 * Texts drawn over one field: its title, its table number in the editor and the paragons of its
 * table.
 */
public class TextPanelData {

    private Text text;
    private boolean showInfo = false;
    /** Null outside the editor. */
    private String table;
    private List<ParagonInfoData> paragonInfo = new ArrayList<ParagonInfoData>();

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void addParagonInfo(ParagonInfoData info) {
        paragonInfo.add(info);
    }

    public List<ParagonInfoData> getParagonInfo() {
        return paragonInfo;
    }
}
