/*
 * Edits the restaurant-mode settings through a modal dialog. runDialog copies values from the
 * shared configuration reached through ERPSingleton into a new bean, gives the bean to the view
 * and shows it. It then calls submitInvoke or cancelInvoke, depending on whether the view reports
 * a submit. submitInvoke writes the edited bean back into the same configuration objects and turns
 * the clients text into a list. It then clears the restaurant model and re-runs init on the
 * restaurant setup before handing over to the superclass. On cancel, none of that copy-back runs.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.restaurant.Setup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class RestaurantSetup extends Controller {

	static Logger logger = Logger.getLogger(RestaurantSetup.class .toString());
    
    /**
     * The view is opened as a modal dialog (true) and receives this controller.
     */
    public RestaurantSetup(JFrame parent) {
        dialog = new sk.tallemex.pos.setup.view.RestaurantSetup(parent, true, this);
    };
    
	public boolean runDialog() {
        canceled = true;
    	sk.tallemex.pos.setup.bean.RestaurantSetup  setup = new sk.tallemex.pos.setup.bean.RestaurantSetup ();

    	Setup config = ERPSingleton.getConfig().getRestaurantSetup();
		setup.setOpenDeskSelectionAfterLogin(config.isOpenDeskSelectionAfterLogin()); 
		setup.setQuickBillEnabled(config.isUseQuickBill()); 
		setup.setTryToLoginAfterLogout(config.isTryToLoginAfterLogout()); 
		setup.setDontDisplayBillSelectionForOneBillsTable(config.isDontDisplayBillSelectionForOneBillsTable());
		setup.setVirtualTable(config.isVirtualTable()); 
		setup.setHashSortimentToMemory(config.isHashSortimentToMemory()); 
		setup.setShowSortimentAtRootAfterParagonClosed(config.isShowSortimentAtRootAfterParagonClosed()); 
		// Table grid dimensions live on the nested restaurant diagram object, not on the setup
		// itself.
		setup.setShowTablesAtScreenX(config.getRestaurantDiagram().getTablesX());
		setup.setShowTablesAtScreenY(config.getRestaurantDiagram().getTablesY());
		setup.setGraphicalDeskSelectionSchema(config.getGraphicDeskSelectionSchema());
		setup.setOrderToKitchen(config.getOrderToKitchenName());
		setup.setSortCommodityBySortimentIndex(config.isSortCommodityBySortimentIndex());
        
		// With no POS port configured, the dialog shows 5556, so submitting turns a null port into
		// 5556.
		if (ERPSingleton.getConfig().getPosPort() == null) {
			setup.setServerPort(5556);
		} else {
			setup.setServerPort(ERPSingleton.getConfig().getPosPort());
        }

		// Joins the other POS entries one per line and skips blank ones; ["a"," ","b"] gives
		// "a\nb", while ["","b"] gives "\nb", whose empty line submitInvoke drops again.
		List<String> o = ERPSingleton.getConfig().getOtherPosList(); 
		StringBuilder sb = new StringBuilder();
        for (int i=0;i<o.size(); i++) {
            if (!o.get(i).trim().equals("")) {
                if (i>0) sb.append("\n");
                sb.append(o.get(i));
            }
        }
		setup.setClients(sb.toString()); 

		setup.setTotalVoidPrintOrderToKitchen(config.isTVoidPrintOrderToKitchen()); 

        // The bean must be set before setVisible, because the modal dialog blocks here until it is
        // closed.
        getDialog().setSetup(setup); 
        
        dialog.setVisible(true); 
        
        if (getDialog().isSubmitted()) {
            submitInvoke();
        } else {
            cancelInvoke();
        };

        return isSubmitted();
	}

	public void submitInvoke() {
        sk.tallemex.pos.setup.bean.RestaurantSetup  setup = getDialog().getSetup();
        Setup config = ERPSingleton.getConfig().getRestaurantSetup();
		config.setOpenDeskSelectionAfterLogin(setup.isOpenDeskSelectionAfterLogin()); 
		config.setTryToLoginAfterLogout(setup.isTryToLoginAfterLogout()); 
		config.setUseQuickBill(setup.isQuickBillEnabled()); 
		config.setDontDisplayBillSelectionForOneBillsTable(setup.isDontDisplayBillSelectionForOneBillsTable()); 
		config.setVirtualTable(setup.isVirtualTable());
		config.setHashSortimentToMemory(setup.isHashSortimentToMemory()); 
		config.setShowSortimentAtRootAfterParagonClosed(setup.isShowSortimentAtRootAfterParagonClosed()); 
		config.getRestaurantDiagram().setTablesX(setup.getShowTablesAtScreenX());
		config.getRestaurantDiagram().setTablesY(setup.getShowTablesAtScreenY());
		config.setTVoidPrintOrderToKitchen(setup.isTotalVoidPrintOrderToKitchen());
		config.setGraphicDeskSelectionSchema(setup.getGraphicalDeskSelectionSchema()); 
		config.setOrderToKitchenName(setup.getOrderToKitchen()); 
		config.setSortCommodityBySortimentIndex(setup.isSortCommodityBySortimentIndex());

		// The port is stored on the top-level configuration, not on the restaurant setup.
		ERPSingleton.getConfig().setPosPort(setup.getServerPort()); 

		// Lines that are blank after trim are dropped, but kept lines are stored untrimmed: "a\n\n
		// b" becomes ["a", " b"].
		String[] s = setup.getClients().split("\n");
		List<String> o = new ArrayList<String>();
        for (int i=0;i<s.length; i++) {            
            if (!s[i].trim().equals("")) {
                o.add(s[i]);
            }
        }
		ERPSingleton.getConfig().setOtherPosList(o);

		// These two steps come after every value above is written, so init runs against the new
		// settings.
		ERPSingleton.setRestaurantModel(null);
		ERPSingleton.getConfig().getRestaurantSetup().init();

		super.submitInvoke();
    }

	/**
	 * The dialog field holds the view created in the constructor, so this cast matches it.
	 */
	public sk.tallemex.pos.setup.view.RestaurantSetup getDialog() {
		return (sk.tallemex.pos.setup.view.RestaurantSetup)dialog;
	}
}
