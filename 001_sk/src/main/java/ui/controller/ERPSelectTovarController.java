package ui.controller;

import general.ERPSingleton;

import sk.tallemex.pos.data.dao.CommodityAmount;

import view.ERPSelectTovar;
import view.MainFrame;

/**
 * Controller for the commodity selection dialog.
 *
 */
public class ERPSelectTovarController {

    public static final int COMMODITY_CODE = 1;
    public static final int COMMODITY_NAME = 2;

    private ERPSelectTovar dialog;
    private CommodityAmount good;
    private String oldGoodCode;
    private String oldGoodName;
    private boolean onlyActionPack;
    private boolean onlyNoZeroAmount;
    private int orderTypeId;

    /**
     * Constructor.
     *
     * @param frame the parent frame
     */
    public ERPSelectTovarController(MainFrame frame) {
        // Filter flags persist across runs, seeding each new dialog with the last choice.
        this.onlyActionPack = false;
        this.onlyNoZeroAmount = false;
        this.oldGoodCode = "";
        this.oldGoodName = "";
        this.good = null;
        dialog = new ERPSelectTovar(this, frame);
    }

    /**
     * Run dialog for commodity selection.
     *
     * @param goodCode the commodity code
     *
     * @param goodName the commodity name
     *
     * @param orderTypeId the order type id
     */
    public void runDialog(String goodCode, String goodName, int orderTypeId) {

        this.orderTypeId = orderTypeId;
        // Cleared so that a dialog closed without a selection leaves getGood null.
        good = null;

        // Forced reload, so the list is fresh even when the filters match the previous run.
        runSelectQuery(goodCode, goodName, onlyActionPack, onlyNoZeroAmount,true);

        dialog.setField(ERPSelectTovar.ONLY_ACTION_PACK, onlyActionPack);
        dialog.setField(ERPSelectTovar.ONLY_NO_ZERO_AMOUNT, onlyNoZeroAmount);

        // Field 1 is the code and 2 the name, as in COMMODITY_CODE and COMMODITY_NAME. Fields 3
        // and 4 are the filter flags.
        dialog.setField(ERPSelectTovar.COMMODITY_CODE, goodCode);
        dialog.setField(ERPSelectTovar.COMMODITY_NAME, goodName);
        // Order type 1 focuses the code field, and the same test sets the last query flag.
        if (orderTypeId == 1) {
            dialog.setFocus(ERPSelectTovar.COMMODITY_CODE);
        } else {
            dialog.setFocus(ERPSelectTovar.COMMODITY_NAME);
        }
        dialog.setVisible(true);
    }

    /**
     * Execute a select query.
     *
     * @param goodCode the commodity code
     *
     * @param goodName the commodity name
     *
     * @param onlyActionPack only action pack
     *
     * @param onlyNoZeroAmount only no zero amount
     */
    public void runSelectQuery(String goodCode, String goodName, boolean onlyActionPack, boolean onlyNoZeroAmount) {
        runSelectQuery(goodCode, goodName, onlyActionPack, onlyNoZeroAmount,false);
    }

    /**
     * Execute a select query.
     *
     * @param goodCode the commodity code
     *
     * @param goodName the commodity name
     *
     * @param onlyActionPack only action pack
     *
     * @param onlyNoZeroAmount only no zero amount
     *
     * @param withoutCondition without condition
     */
    public void runSelectQuery(String goodCode, String goodName, boolean onlyActionPack, boolean onlyNoZeroAmount, boolean withoutCondition) {
        // Unchanged code, name and flags skip the reload unless it is forced.
        if (!withoutCondition && oldGoodCode.equals(goodCode) && oldGoodName.equals(goodName) && ((this.onlyActionPack == onlyActionPack) && (this.onlyNoZeroAmount == onlyNoZeroAmount))) {
            return;
        }

        // Stored for the next comparison.
        this.oldGoodCode = goodCode;
        this.oldGoodName = goodName;
        this.onlyActionPack = onlyActionPack;
        this.onlyNoZeroAmount = onlyNoZeroAmount;
        String sql = sk.tallemex.pos.data.db.controller.CommodityAmount.getQueryListOfAmount(ERPSingleton.getPos().getId(), goodCode, goodName,
                onlyActionPack, onlyNoZeroAmount, orderTypeId == 1);
        dialog.reload(sql);
    }

    /**
     * Handle item selection.
     *
     * @param x the selection
     */
    public void itemSelected(Object[] x) {
        try {
            // Row columns 2, 0 and 7 must be strings. A failure leaves good null and keeps the
            // dialog open.
            good = CommodityAmount.open((String) x[2], (String) x[0], (String) x[7]);
            exitDialog();
        } catch (Exception e) {
            good = null;
            e.printStackTrace();
        }
    }

    /**
     * Close the dialog.
     */
    public void exitDialog() {
        dialog.dispose();
    }

    /**
     * Get selected commodity.
     *
     * @return the selected commodity
     */
    public CommodityAmount getGood() {
        return good;
    }
}
