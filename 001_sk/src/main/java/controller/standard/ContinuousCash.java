/*
 * Cash controller whose hooks are all empty: initializing the controller, adding, removing and
 * repainting items, and the connection and synchronization callbacks do nothing. initFrame and
 * setCommodity return false, and findCommodity returns null. It offers no static factory, only a
 * protected constructor that hands the main controller to CashController.
 */
package controller.standard;

import helper.Commodity;
import helper.WorkingBillItem;

import java.util.List;

import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Warehouse;

import ui.controller.MainController;

public class ContinuousCash extends CashController {

    protected ContinuousCash(MainController controller) {
        super(controller);
    }


    @Override
    public void initController() {

    }

    @Override
    public void addItemToBill(WorkingBillItem polozka) throws Exception {}

     @Override
     protected CommodityAmount findCommodity(List<CommodityAmount> result) {

         return null;

     }



    @Override
    protected boolean initFrame() {

        return false;
    }


    @Override
    public void removeBillItem(String command) {
           
    }

    @Override
    protected void repaintPolozka() {
        
    }



    @Override
    public boolean setCommodity(Commodity tovar, Warehouse store, String ean) {


        return false;
    }

    @Override
    public void connectionStateChanged(int connectionType) {
    }

    @Override
    public void synchronization(boolean state) {

    }

}
