/*
 * Runs a multi-step dialog for commodities changed since the last printed price list. The operator
 * picks an output: the FM printer through PriceListReport, an on-screen table, or a Jasper
 * template. The operator is then asked whether to mark those changes as printed. init resets step
 * and installs menu1, and state() is the single event entry, dispatching first on step and then on
 * the event type. The private helpers advance step and swap the MenuModel items. selectedIndex is
 * shared by all steps, so the same row number means a device, a template or a yes/no answer
 * depending on the current step.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.closure.PriceListReport;

import holder.Report;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.jasperrerport.JasperReport;
import sk.tallemex.math.Number;
import sk.tallemex.pos.model.MenuModel;

import view.ProgressDialog;

public class PriceListOfChangedItem implements ActionController {

    protected static Logger logger = Logger
	    .getLogger(PriceListOfChangedItem.class.toString());
    /**
     * Step values are used directly as indexes into TITLE, so their order must match the four
     * TITLE entries.
     */
    final static int STEP_SELECT_DEVICE = 0;
    final static int STEP_SHOW_REPORT = 1;
    final static int STEP_TEMPLATES = 2;
    final static int STEP_ASK_TO_DELETE = 3;
    /**
     * Reset by init and advanced only by showResult, showTemplates and askToDelete; state() reads
     * it to decide how an event is handled.
     */
    private int step = STEP_SELECT_DEVICE;
    /**
     * Filled by showTemplates from the template directory; printWithTemplate indexes it with
     * selectedIndex, so it has to match the template menu currently on screen.
     */
    private String[] templateNames = new String[] {};

    private static final String[] TITLE = new String[] {
	    Localization.getString("report.price_list.select_device"),
	    Localization.getString("report.price_list.show_result"),
	    Localization.getString("report.price_list.show_templates"),
	    Localization.getString("report.price_list.clear_data") };
    /**
     * Row positions are the selectedIndex values tested in STEP_SELECT_DEVICE: 0 runs the FM
     * report, 1 shows the on-screen table, 2 lists the templates.
     */
    Object[][] menu1 = new Object[][] {
	    { Localization.getString("report.price_list.menu.fm_printer") },
	    { Localization.getString("report.price_list.menu.display") },
	    { Localization.getString("report.price_list.menu.printer") } };
    /**
     * Answers for STEP_ASK_TO_DELETE: row 0 leaves the last-printed time unchanged, row 1 stamps
     * it with the current time.
     */
    Object[][] menu2 = new Object[][] {
	    { Localization.getString("general.no") },
	    { Localization.getString("general.yes") } };

    /**
     * Row last reported by a type 56 event; it is shared across steps and is not reset by init or
     * when the menu items change.
     */
    private int selectedIndex = 0;

    private CashController cashController;
    // this is state which will be at end of this dialog
    private int oldState = 0;
    // holder for menu model
    private MenuModel menu = new MenuModel(this);

    public PriceListOfChangedItem(CashController controller) {
	cashController = controller;
    }

    /**
     * Switches the controller into ACTION_CONTROLLER so its events reach state(); the caller's
     * state is kept in oldState so the dialog can return to it when it ends.
     */
    public void init(int oldState) {
	// clear data form user input
	step = STEP_SELECT_DEVICE;
	cashController.clearUserInput();
	// set state
	this.oldState = oldState;
	cashController.setState(CashController.ACTION_CONTROLLER);
	cashController.setUserActionText(TITLE[step]);
	// menu1 rows have one column, matched by the single empty header.
	menu.setItems(menu1, new String[] { "" });
	// set layout
	cashController.getFrame().setCustomModel(menu);
    }

    /**
     * Keyboard layer changes are consumed before any step logic. Returns true when the event was
     * accepted and false when an error was reported, including failures that close the dialog.
     */
    public boolean state(int type, Object param1, Object param2) {
	// change keyboard layer
	if (cashController.changeKeyboardLayer(type, param1, param2)) {
	    return true;
	}
	// else switch state
	switch (step) {
	case STEP_SELECT_DEVICE:
	    switch (type) {
	    // change row in menu
	    case 56:
		selectedIndex = ((Integer) param1).intValue();
		return true;
		// selected device
	    case 10013:
	    case 10071:
		switch (selectedIndex) {
		case 0:
		    // Holds the FM object's monitor for the whole report, error check and switch to the
		    // delete question, so other code synchronizing on it waits until then.
		    synchronized (ERPSingleton.getFM()) {
			StringBuilder text = new StringBuilder();
			Report report = new Report();
			ProgressDialog dialog = cashController
				.getProgressDialog();
			// The task gets an empty Report, a StringBuilder and the dialog's state label;
			// runDialog runs it, and the dialog's state afterwards is the code passed to isFmOk.
			PriceListReport task = new PriceListReport(report,
				text, dialog.getStateLabel());
			// run dialog
			dialog.runDialog(task);
			// handle error
			try {
			    // On a failed code the FM error message is shown and false is returned while step
			    // stays at STEP_SELECT_DEVICE, so the operator can choose again.
			    if (!ERPSingleton.getFM().isFmOk(dialog.getState())) {
				cashController.error(ERPSingleton.getFM()
					.getErrorMessage(dialog.getState()));
				logger.log(Level.INFO, ERPSingleton.getFM()
					.getErrorMessage(dialog.getState().longValue()));
				return false;
			    }
			} catch (Exception e) {
			    cashController.error(e.getMessage());
			    logger.log(Level.SEVERE, e.getMessage(), e);
			    return false;
			}
			// ask whether to clear data
			askToDelete();
		    }
		    break;
		case 1:
		    // show result
		    if (showResult()) {
			// we are now in result step
		    } else {
			// no result no move
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return false;
		    }
		    break;
		case 2:
		    // show templates of price list
		    showTemplates();
		    // we are now in templates step
		    return true;
		default:
		    cashController.errorByKey("errorMessage.operation_not_allowed");
		    return false;
		}
		return true;
		// scroll action list
	    case 12000:
	    case 12001:
	    case 12004:
	    case 12005:
		// The frame handles the four scroll types itself, moving within the menu currently
		// installed.
		cashController.getFrame().doKeyAction(type);
		return true;
		// cancel and go back to home
	    case 10006:
		cashController.clearUserInput();
		cashController.getFrame().clearCustomModel();
		cashController.setState(oldState);
		return true;
	    default:
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	    }
	// Only the result table is on screen here; confirm and cancel both lead to the delete
	// question, so the last-printed time can still be updated after viewing.
	case STEP_SHOW_REPORT:
	    switch (type) {
	    // change row in menu
	    case 56:
		selectedIndex = ((Integer) param1).intValue();
		return true;
		// number or enter - we are done and go to clear data step
	    case 10013:
	    case 10071:
		askToDelete();
		return true;
		// cancel - go to clear data step as well
	    case 10006:
		askToDelete();
		return true;
		// scroll action list
	    case 12000:
	    case 12001:
	    case 12004:
	    case 12005:
		cashController.getFrame().doKeyAction(type);
		return true;
	    default:
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	    }
	case STEP_TEMPLATES:
	    switch (type) {
	    // change row in menu
	    case 56:
		selectedIndex = ((Integer) param1).intValue();
		return true;
		// handle templates
	    case 10013:
	    case 10071:
		// printWithTemplate uses selectedIndex as the row in templateNames. On success the dialog
		// moves to the delete question; on failure the error has already been shown and the dialog
		// closes back to oldState.
		if (printWithTemplate()) {
		    askToDelete();
		    return true;
		}
		// no result no move
		cashController.clearUserInput();
		cashController.getFrame().clearCustomModel();
		cashController.setState(oldState);
		return false;
	    case 10006:
		cashController.clearUserInput();
		cashController.getFrame().clearCustomModel();
		cashController.setState(oldState);
		return true;
		// scroll action list
	    case 12000:
	    case 12001:
	    case 12004:
	    case 12005:
		cashController.getFrame().doKeyAction(type);
		return true;
	    default:
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	    }
	case STEP_ASK_TO_DELETE:
	    switch (type) {
	    // change row in menu
	    case 56:
		selectedIndex = ((Integer) param1).intValue();
		return true;
		// selected answer
	    case 10013:
	    case 10071:
		switch (selectedIndex) {
		case 0:
		    // go back to home
		    cashController.checkForPriceList();
		    cashController.clearUserInput();
		    cashController.getFrame().clearCustomModel();
		    cashController.setState(oldState);
		    break;
		case 1:
		    // set last printed now
		    ERPSingleton.getPos().setTimeOfLastPrintedCommodityChanges(
			    new Timestamp(System.currentTimeMillis()));
		    // save it
		    try {
			// A failed save is only logged, and the dialog still closes the same way as after a
			// successful save.
			ERPSingleton.getPos().save();
		    } catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		    }
		    // go back to home
		    cashController.checkForPriceList();
		    cashController.clearUserInput();
		    cashController.getFrame().clearCustomModel();
		    cashController.setState(oldState);
		    break;
		default:
		    cashController.errorByKey("errorMessage.operation_not_allowed");
		    return false;
		}
		return true;
		// scroll action list
	    case 12000:
	    case 12001:
	    case 12004:
	    case 12005:
		cashController.getFrame().doKeyAction(type);
		return true;
		// cancel and go back to home
	    case 10006:
		cashController.clearUserInput();
		cashController.getFrame().clearCustomModel();
		cashController.setState(oldState);
		return true;
	    default:
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	    }
	}
	// Reached only when step holds a value outside the four constants, since every branch of each
	// step returns.
	cashController.errorByKey("errorMessage.operation_not_allowed");
	return false;
    }

    /**
     * Builds the report parameters and one field map per changed commodity, then prints or
     * generates the template at templateNames[selectedIndex]. Returns false after showing an error
     * when no rows were collected or the Jasper call throws. A query failure is only logged, so
     * with no rows read it ends in the empty-list error.
     */
    private boolean printWithTemplate() {

	Map<String, Object> params = new HashMap<String, Object>();
	// set report parameters
	params.put("COMPANY_NAME", ERPSingleton.getCompany().getName());
	// The exchange-rate line is added only for a non-null, non-zero rate; otherwise the parameter
	// is left out of the map entirely.
	if (ERPSingleton.getPos().getConvertibleExchangeRate() != null
		&& ERPSingleton.getPos().getConvertibleExchangeRate()
			.compareTo(Number.ZERO) != 0)
	    params
		    .put("DUAL_PRICE_EXCHANGE_RATE", new StringBuilder("1SKK=")
			    .append(
				    ERPSingleton.getPos()
					    .getConvertibleExchangeRate()
					    .toString(4)).append("EUR")
			    .toString());
	// isEuro decides which currency labels the main price; the dual price always gets the other
	// one of the two.
	if (ERPSingleton.getPos().isEuro()) {
	    params.put("DUAL_PRICE_CURRENCY", "SKK");
	    params.put("PRICE_CURRENCY", "EUR");
	} else {
	    params.put("DUAL_PRICE_CURRENCY", "EUR");
	    params.put("PRICE_CURRENCY", "SKK");
	}
	// create and prepare data collection
	List<Map> dataCollection = new ArrayList<Map>();
	// The stored timestamp is inserted as a quoted literal, so its string form must be one the
	// database accepts. The LEFT JOIN keeps commodities that have no amount row, and their price
	// columns come back null. The query ends with ORDER BY, and the sort column is appended below.
	String sql = new StringBuilder(
		"SELECT commodity.commodity_code, commodity_name, capacity_unit, capacity_size, amount.selling_price_with_vat AS price, amount.selling_price_with_vat_1 AS price1, amount.selling_price_with_vat_2 AS price2, amount.selling_price_with_vat_3 AS price3, amount.selling_price_with_vat_4 AS price4, amount.selling_price_with_vat_5 AS price5")
		.append(
			" FROM user_codes.commodity commodity LEFT JOIN warehouse.commodity_amount amount ON (amount.commodity_code=commodity.commodity_code)")
		.append(" WHERE commodity.last_changed>'").append(
			ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges())
		.append("' ").append("ORDER BY ").toString();
	// The config flag picks the sort column: commodity_name when set, otherwise
	// commodity.commodity_code.
	if (ERPSingleton.getConfig().isOrderPriceListByName()) {
	    sql = new StringBuilder(sql).append("commodity_name").toString();
	} else {
	    sql = new StringBuilder(sql).append("commodity.commodity_code")
		    .toString();
	}
	java.sql.Statement stmt = null;
	try {
	    stmt = ERPSingleton.getJdbcDatabase().getConnection()
		    .createStatement();
	    // transactionBegin, transactionCommit and transactionRollback all receive this same
	    // statement, so stmt must stay open until after the commit.
	    ERPSingleton.getJdbcDatabase().getConnection()
		    .transactionBegin(stmt);
	    sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt
		    .executeQuery(sql));
	    while (rs.next()) {
		String capacityUnit = rs.getString("capacity_unit");
		sk.tallemex.math.Number capacitySize = rs
			.getNumberFromDouble("capacity_size");
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("COMMODITY_CODE", rs.getString("commodity_code"));
		fields.put("COMMODITY_NAME", rs.getString("commodity_name"));
		BigDecimal price;
		// Default price level picks the column: null or any value outside 1 to 5 uses price, while
		// 1 to 5 select price1 to price5.
		if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel() == null) {
		    price = toPrice(rs.getString("price"));
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 1) {
		    price = toPrice(rs.getString("price1"));
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 2) {
		    price = toPrice(rs.getString("price2"));
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 3) {
		    price = toPrice(rs.getString("price3"));
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 4) {
		    price = toPrice(rs.getString("price4"));
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 5) {
		    price = toPrice(rs.getString("price5"));
		} else {
		    price = toPrice(rs.getString("price"));
		}
		fields.put("PRICE", price);
		// getDualPrice converts the chosen price into the other currency; a null result leaves
		// DUAL_PRICE, DUAL_SELLING_PRICE and UNIT_DUAL_PRICE null.
		Number euro = ERPSingleton.getPos().getDualPrice(
			new Number(price.toString()));
		if (euro == null) {
		    fields.put("DUAL_PRICE", null);
		} else {
		    fields.put("DUAL_PRICE", euro.getBigDecimal().setScale(2,
			    BigDecimal.ROUND_HALF_UP));
		}
		// Rounded half-up to two places before formatting, so a price of 1.235 is shown as 1.24.
		fields.put("SELLING_PRICE", new Number(price.setScale(2,
			BigDecimal.ROUND_HALF_UP)).toString(2));
		if (euro == null) {
		    fields.put("DUAL_SELLING_PRICE", null);
		} else {
		    fields.put("DUAL_SELLING_PRICE", euro.toString(2));
		}
		// A unit price is computed only for a non-blank unit and a positive size. For example, a
		// price of 2.50 with a size of 0.5 gives 1 / 0.5 × 2.50 = 5 per unit.
		if (capacityUnit != null && !capacityUnit.trim().equals("")
			&& capacitySize != null
			&& capacitySize.compareTo(Number.ZERO) > 0) {
		    Number unitPrice = Number.ONE.divide(capacitySize).multiply(
			    price);
		    Number unitEuro = ERPSingleton.getPos().getDualPrice(
			    unitPrice);
		    fields.put("UNIT_PRICE", unitPrice.toString(2));
		    fields.put("CAPACITY_UNIT", capacityUnit);
		    if (euro == null) {
			fields.put("UNIT_DUAL_PRICE", null);
		    } else {
			// Unlike the other prices, this one is truncated toward zero (ROUND_DOWN) to three
			// places. It is filled only when the item's own dual price exists.
			fields.put("UNIT_DUAL_PRICE",
				new Number(unitEuro.getBigDecimal().setScale(3,
					BigDecimal.ROUND_DOWN)).toString(3));
		    }
		} else {
		    fields.put("UNIT_PRICE", null);
		    fields.put("CAPACITY_UNIT", null);
		    fields.put("UNIT_DUAL_PRICE", null);
		}
		dataCollection.add(fields);
	    }
	    // Commit and close run only when every row was read without an exception.
	    rs.close();
	    ERPSingleton.getJdbcDatabase().getConnection()
		    .transactionCommit(stmt);
	    stmt.close();
	} catch (Exception e) {
	    // Any exception in the query or row loop is logged, then the transaction is rolled back
	    // and the statement closed, with their own errors ignored. Rows added before the failure
	    // stay in dataCollection and are still printed.
	    logger.log(Level.SEVERE, e.getMessage(), e);
	    if (stmt != null) {
		try {
		    ERPSingleton.getJdbcDatabase().getConnection()
			    .transactionRollback(stmt);
		} catch (SQLException e1) {
		    // ignore this
		}
		try {
		    stmt.close();
		} catch (SQLException e1) {
		    // ignore this
		}
	    }
	}
	// if there are data
	if (dataCollection.size() > 0) {
	    try {
		    // print it directly to default printer
		    if (ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter()) {
			JasperReport.printJasperReport(new StringBuilder(
				"print_templates").append(File.separator).append(
				"PriceList")
			    .append(File.separator).append(templateNames[selectedIndex])
			    .toString(), params, dataCollection, cashController.getFrame());
		    } else {
			JasperReport.generJasperReport(new StringBuilder(
				"print_templates").append(File.separator).append(
				"PriceList")
			    .append(File.separator).append(templateNames[selectedIndex])
			    .toString(), params, dataCollection, cashController.getFrame());
		    }
	    } catch (Exception e) {
		cashController.error(e.getMessage());
		return false;
	    }
	} else {
	    cashController.errorByKey("errorMessage.price_list_empty");
	    return false;
	}
	return true;
    }

    /**
     * Null becomes zero, as for commodities with no amount row. Any other string must parse as a
     * BigDecimal, or the NumberFormatException aborts the caller's row loop.
     */
    private static BigDecimal toPrice(String value) {
	return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /**
     * Switches to STEP_TEMPLATES and lists the files in print_templates/PriceList whose names end
     * in .jasper, ignoring case, as one-column menu rows. File.list returns null when the path is
     * not a readable directory, and that case yields an empty menu.
     */
    private void showTemplates() {
	step = STEP_TEMPLATES;
	cashController.setUserActionText(TITLE[step]);
	// get templates
	File f = new File(new StringBuilder("print_templates")
		.append(File.separator).append("PriceList").toString());
	templateNames = f.list(new FilenameFilter() {
	    public boolean accept(File dir, String name) {
		if (name.toLowerCase().endsWith(".jasper")) {
		    return true;
		}
		return false;
	    }
	});
	// remember to set templates into menuItems
	Object[] items;
	if (templateNames != null) {
	    items = new Object[templateNames.length][];
	    for (int i = 0; i < templateNames.length; i++) {
		items[i] = new String[] { templateNames[i] };
	    }
	} else {
	    items = new Object[][] {};
	}
	menu.setItems(items,
		new String[] { "" });
    }

    /**
     * Shows the yes/no question from menu2; the answer is read from selectedIndex when the
     * operator confirms.
     */
    private void askToDelete() {
	step = STEP_ASK_TO_DELETE;
	cashController.setUserActionText(TITLE[step]);
	menu.setItems(menu2,
		new String[] { "" });
    }

    /**
     * Runs the same changed-commodity query as printWithTemplate, but without the capacity
     * columns. Each row keeps the code, the name and the default-level price, read as a double and
     * rounded to the configured unit price precision. Returns true after switching to
     * STEP_SHOW_REPORT, or false with the empty-list error when no rows were read. SQL failures
     * are logged and rolled back.
     */
    private boolean showResult() {
	List<Object[]> data = new ArrayList<Object[]>();
	// connect and go
	String sql = new StringBuilder(
		"SELECT commodity.commodity_code, commodity_name, amount.selling_price_with_vat AS price, amount.selling_price_with_vat_1 AS price1, amount.selling_price_with_vat_2 AS price2, amount.selling_price_with_vat_3 AS price3, amount.selling_price_with_vat_4 AS price4, amount.selling_price_with_vat_5 AS price5")
		.append(
			" FROM user_codes.commodity commodity LEFT JOIN warehouse.commodity_amount amount ON (amount.commodity_code=commodity.commodity_code)")
		.append(" WHERE commodity.last_changed>'").append(
			ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges())
		.append("' ").append("ORDER BY ").toString();
	if (ERPSingleton.getConfig().isOrderPriceListByName()) {
	    sql = new StringBuilder(sql).append("commodity_name").toString();
	} else {
	    sql = new StringBuilder(sql).append("commodity.commodity_code")
		    .toString();
	}
	java.sql.Statement stmt = null;
	try {
	    stmt = ERPSingleton.getJdbcDatabase().getConnection()
		    .createStatement();
	    ERPSingleton.getJdbcDatabase().getConnection()
		    .transactionBegin(stmt);
	    sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt
		    .executeQuery(sql));
	    while (rs.next()) {
		String code = rs.getString("commodity_code");
		String name = rs.getString("commodity_name");
		BigDecimal price;
		if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel() == null) {
		    price = new Number(rs.getDouble("price")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 1) {
		    price = new Number(rs.getDouble("price1")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 2) {
		    price = new Number(rs.getDouble("price2")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 3) {
		    price = new Number(rs.getDouble("price3")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 4) {
		    price = new Number(rs.getDouble("price4")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else if (ERPSingleton.getConfig().getShopperSetup()
			.getDefaultPriceLevel().intValue() == 5) {
		    price = new Number(rs.getDouble("price5")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		} else {
		    price = new Number(rs.getDouble("price")).round(
			    ERPSingleton.getConfig().getUnitPricePrecision())
			    .getBigDecimal();
		}
		data.add(new Object[] { code, name, price });
	    }
	    rs.close();
	    ERPSingleton.getJdbcDatabase().getConnection()
		    .transactionCommit(stmt);
	    stmt.close();
	} catch (SQLException e) {
	    logger.log(Level.SEVERE, e.getMessage(), e);
	    if (stmt != null) {
		try {
		    ERPSingleton.getJdbcDatabase().getConnection()
			    .transactionRollback(stmt);
		    stmt.close();
		} catch (SQLException e1) {
		    // ignore this
		}
	    }
	}
	// if there are data
	if (data.size() > 0) {
	    // set step
	    step = STEP_SHOW_REPORT;
	    cashController.setUserActionText(TITLE[step]);
	    // set menu
	    menu.setItems(data.toArray(new Object[][] {}),
		    new String[] {
			    Localization.getString("report.price_list.show.code"),
			    Localization.getString("report.price_list.show.name"),
			    Localization.getString("report.price_list.show.price") },
		    new char[] { 'L', 'L', 'R' });
	    // OK
	    return true;
	} else {
	    cashController.errorByKey("errorMessage.price_list_empty");
	    return false;
	}
    }
}
