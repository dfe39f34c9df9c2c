/*
 * Edits the permission flags and limits of one user role through the shared entity detail dialog,
 * which reads and writes through the EntityDetailModel methods here. The role's name is the single
 * master field, and below it one page lays 26 settings out in three columns of 10, 10 and 6 rows.
 * getTitleAt, getElementAt, setValueAt and getSize all key on column first and row second and
 * ignore the page. A setting therefore sits at the same column and row slot in all four, and
 * moving it means changing all of them together. Edits go straight onto the role passed to
 * runDialog.
 */
package ui.controller;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.ui.Controller;

import ui.model.EntityDetailModel;

import view.shopper.EntityDetailDialog;

public class POSUserGroupDetailController extends Controller implements EntityDetailModel{

	static Logger logger = Logger.getLogger(POSUserGroupDetailController.class.toString());

	/**
	 * Set by each runDialog call and kept afterwards; every getter and setter here reads this one
	 * object.
	 */
	private UserRole role; 
	
	public POSUserGroupDetailController(JFrame frame) {
		dialog = new EntityDetailDialog(frame , this, this);
	}

	public POSUserGroupDetailController(JDialog dialog){
		this.dialog = new EntityDetailDialog(dialog, this, this);
	}

	/**
	 * Returns the dialog's submitted state once it closes; the caller decides what to do with the
	 * edited role, as POSUserGroupListController.userRoleSelected does by saving it or discarding
	 * it.
	 */
	public boolean runDialog(UserRole role) {
		this.role = role;
		// Resets the inherited flag to cancelled before each showing and opens the dialog on its
		// first page.
		canceled = true;
		getDialog().setPage(0);
		getDialog().setVisible(true);
		if(isSubmitted()) return true;
		else return false;
	}
	
	/** 
	 * Metoda getDialog
	 * Metoda vracia instanciu dialogového okna daneho kontroleru
	 * @return instancia dialogu kontroleru
	 */
	private EntityDetailDialog getDialog() {
		return (EntityDetailDialog) dialog;
	}

	/**
	 * Only delegates to the inherited submit handling.
	 */
	@Override
	public void submitInvoke() {
		super.submitInvoke();
	}

	@Override
	public String getMasterTitleAt(int index) {
		switch(index){
		case 0:return Localization.getString("dialog.user_role_detail.name");
		}
		return null;
	}

	@Override
	public Object getMasterElementAt(int index) {
		switch(index){
		case 0: return role.getName();
		}
		return null;
	}

	@Override
	public int getMasterSize() {
		return 1;
	}

	@Override
	public void setMasterValueAt(Object value,int index) {
		switch(index){
		case 0: role.setName((String) value);break;
		}
	}

	@Override
	public int getPagesCount() {
		// There is a single page, which is why the page argument is ignored elsewhere.
		return 1;
	}

	@Override
	public String getTitleAt(int page,int row, int col) {
		switch(col){
		// Column 0 covers cash handling, selling price and discount rights, the two maximum
		// discounts, and setup and exchange rate rights.
		case 0:
			switch(row){
			case 0:return Localization.getString("dialog.user_role_detail.add_cash_to_shuffle");
			case 1:return Localization.getString("dialog.user_role_detail.remove_cash_from_shuffle");
			case 2:return Localization.getString("dialog.user_role_detail.can_change_selling_price");
			case 3:return Localization.getString("dialog.user_role_detail.can_sell_to_loss");
			case 4:return Localization.getString("dialog.user_role_detail.can_use_absolute_discount");
			case 5:return Localization.getString("dialog.user_role_detail.maximum_commodity_discount");
			case 6:return Localization.getString("dialog.user_role_detail.maximum_paragon_discount");
			case 7:return Localization.getString("dialog.user_role_detail.can_setup_fm");
			case 8:return Localization.getString("dialog.user_role_detail.can_setup_pos");
			case 9:return Localization.getString("dialog.user_role_detail.can_set_exchange_rate");
			}
			break;
		// Column 1 covers closures, cancelling and returning goods, repeated printing, registering
		// goods, the repeated print limit and finishing a paragon.
		case 1:
			switch(row){
			case 0:return Localization.getString("dialog.user_role_detail.can_do_daily_closure");
			case 1:return Localization.getString("dialog.user_role_detail.can_do_monthly_closure");
			case 2:return Localization.getString("dialog.user_role_detail.can_cancel_commodity_sell");
			case 3:return Localization.getString("dialog.user_role_detail.can_do_commodity_returnment");
			case 4:return Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_last_paragon");
			case 5:return Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_opened_day");
			case 6:return Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_closed_day");
			case 7:return Localization.getString("dialog.user_role_detail.can_register_commodity");
			case 8:return Localization.getString("dialog.user_role_detail.max_repeated_print");
			case 9:return Localization.getString("dialog.user_role_detail.can_finish_paragon");
			}
			break;
		// Column 2 has six rows: opening only one's own paragon and five report rights.
		case 2:
			switch(row){
			case 0:return Localization.getString("dialog.user_role_detail.can_open_only_own_paragon");
			case 1:return Localization.getString("dialog.user_role_detail.can_do_daily_plu_report");
			case 2:return Localization.getString("dialog.user_role_detail.can_do_periodical_plu_report");
			case 3:return Localization.getString("dialog.user_role_detail.can_do_open_paragon_report");
			case 4:return Localization.getString("dialog.user_role_detail.can_do_daily_teller_report");
			case 5:return Localization.getString("dialog.user_role_detail.can_do_periodical_teller_report");
			}
			break;
		}
		// Rows or columns outside these ranges get a null title.
		return null;
	}

	@Override
	public Object getElementAt(int page, int row, int col) {
		switch(col){
		case 0:
			switch(row){
			case 0:return role.isCanAddCash();
			case 1:return role.isCanRemoveCash();
			case 2:return role.isCanChangeSellingPrice();
			case 3:return role.isCanSellToLoss();
			case 4:return role.isCanUseAbsoluteDiscount();
			// Rows 5 and 6 of column 0 hold sk.tallemex.math.Number values rather than Boolean, and
			// setValueAt casts them back to that type.
			case 5:return role.getMaximumCommodityDiscount();
			case 6:return role.getMaximumParagonDiscount();
			case 7:return role.isCanSetupFM();
			case 8:return role.isCanSetupPOS();
			case 9:return role.isCanSetExchangeRate();
			}
			break;
		case 1:
			switch(row){
			case 0:return role.isCanDoDailyClosure();
			case 1:return role.isCanDoMonthlyClosure();
			case 2:return role.isCanCancelCommoditySell();
			case 3:return role.isCanDoCommodityReturnment();
			case 4:return role.isCanDoRepeatedPrintOnLastBill();
			case 5:return role.isCanDoRepeatedPrintOnOpenedDay();
			case 6:return role.isCanDoRepeatedPrintOnClosedDay();
			case 7:return role.isCanRegisterCommodity();
			// This is the only value in column 1 that is not a flag; setValueAt casts it back to
			// Integer.
			case 8:return role.getMaxRepeatedPrint();
			case 9:return role.isCanFinishParagon();
			}
			break;
		case 2:
			switch(row){
			case 0:return role.isCanOpenOnlyOwnParagon();
			case 1:return role.isCanDoDailyPluReport();
			case 2:return role.isCanDoPeriodicalPluReport();
			case 3:return role.isCanDoOpenParagonReport();
			case 4:return role.isCanDoDailyTellerReport();
			case 5:return role.isCanDoPeriodicalTellerReport();
			}
			break;
		}
		// Slots outside the table return null, and setValueAt ignores them.
		return null;
	}

	@Override
	public int getSize(int page, int col) {
		// Each count must equal the highest handled row plus one in its column: 10, 10 and 6. Any
		// other column has no rows.
		switch(col){
		case 0:return 10;
		case 1:return 10;
		case 2:return 6;
		}
		return 0;
	}

	/**
	 * Each value is cast to the type getElementAt returned for that slot. The dialog must hand
	 * back a Boolean for flags, a Number for column 0 rows 5 and 6, and an Integer for column 1
	 * row 8; any other type throws ClassCastException.
	 */
	@Override
	public void setValueAt(int page, Object value, int row, int col) {
		switch(col){
		case 0:
			switch(row){
			case 0:role.setCanAddCash((Boolean) value);break;
			case 1:role.setCanRemoveCash((Boolean) value);break;
			case 2:role.setCanChangeSellingPrice((Boolean) value);break;
			case 3:role.setCanSellToLoss((Boolean) value);break;
			case 4:role.setCanUseAbsoluteDiscount((Boolean) value);break;
			case 5:role.setMaximumCommodityDiscount((sk.tallemex.math.Number) value);break;
			case 6:role.setMaximumParagonDiscount((sk.tallemex.math.Number) value);break;
			case 7:role.setCanSetupFM((Boolean) value);break;
			case 8:role.setCanSetupPOS((Boolean) value);break;
			case 9:role.setCanSetExchangeRate((Boolean) value);break;
			}
			break;
		case 1:
			switch(row){
			case 0:role.setCanDoDailyClosure((Boolean) value);break;
			case 1:role.setCanDoMonthlyClosure((Boolean) value);break;
			case 2:role.setCanCancelCommoditySell((Boolean) value);break;
			case 3:role.setCanDoCommodityReturnment((Boolean) value);break;
			case 4:role.setCanDoRepeatedPrintOnLastBill((Boolean) value);break;
			case 5:role.setCanDoRepeatedPrintOnOpenedDay((Boolean) value);break;
			case 6:role.setCanDoRepeatedPrintOnClosedDay((Boolean) value);break;
			case 7:role.setCanRegisterCommodity((Boolean) value);break;
			case 8:role.setMaxRepeatedPrint((Integer) value);break;
			case 9:role.setCanFinishParagon((Boolean) value);break;
			}
			break;
		case 2:
			switch(row){
			case 0:role.setCanOpenOnlyOwnParagon((Boolean) value);break;
			case 1:role.setCanDoDailyPluReport((Boolean) value);break;
			case 2:role.setCanDoPeriodicalPluReport((Boolean) value);break;
			case 3:role.setCanDoOpenParagonReport((Boolean) value);break;
			case 4:role.setCanDoDailyTellerReport((Boolean) value);break;
			case 5:role.setCanDoPeriodicalTellerReport((Boolean) value);break;
			}
			break;
		}
	}

	@Override
	public int getCols(int page) {
		// Always three columns, whatever the page.
		return 3;
	}

}
