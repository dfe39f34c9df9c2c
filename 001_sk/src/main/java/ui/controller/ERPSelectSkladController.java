/*
 * Lets the user pick one CommodityAmount from a list shown in an ERPSelectSklad dialog. runDialog
 * fills and shows the dialog, itemSelected or cancelInvoke stores the choice (null on cancel) and
 * disposes it, and getTovar reads the result.
 */
package ui.controller;

import java.util.List;

import sk.tallemex.pos.data.dao.CommodityAmount;

import view.ERPSelectSklad;
import view.MainFrame;

public class ERPSelectSkladController {

    private ERPSelectSklad dialog;
    private CommodityAmount tovar;

    public ERPSelectSkladController(MainFrame frame) {
        dialog = new ERPSelectSklad(this, frame);
    }

    public void runDialog(List<CommodityAmount> commodities) {
        dialog.setGoods(commodities);
        dialog.setVisible(true);
    }

    public void cancelInvoke() {
        tovar = null;
        dialog.dispose();
    }

    public void itemSelected(CommodityAmount tovar) {
        this.tovar = tovar;
        dialog.dispose();
    }

    public CommodityAmount getTovar() {
        return tovar;
    }
}
