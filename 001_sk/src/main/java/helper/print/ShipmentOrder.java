/*
 * Fills a Jasper report for a shipment document from a bill. Header parameters come from the bill,
 * its customer and the company in ERPSingleton, and the item rows are built by addItem, which
 * walks nested bill items recursively and turns each commodity into one map row. A deposit row is
 * appended when the bill carries a nonzero deposit. The same template then either goes straight to
 * the printer copy times, or is generated once, in which case copy is not used. A null bill does
 * nothing.
 */
package helper.print;

import general.ERPSingleton;

import helper.Bill;
import helper.BillActionPackItem;
import helper.BillCommodityItem;
import helper.BillCommodityItemWithContainer;
import helper.BillGroupItem;
import helper.BillItem;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.jasperrerport.JasperReport;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.utils.ConvertUtils;

public class ShipmentOrder {
	
    public static void print(Bill bill, int copy, JFrame owner) throws Exception {
    	if (bill != null) {
			Map<String, Object> params = new HashMap<String, Object>();

            // Numbers are turned into strings by concatenating them with an empty string, while
            // the total price is passed as a double.
            params.put("pos_number", bill.getPos().getPosNumber() + "");
            params.put("bill_number", bill.getBillNumber() + "");
            params.put("bill_id", bill.getId() + "");
            params.put("bill_date", ConvertUtils.dateToString(bill.getDate(), "dd.MM.yyyy") + "");
            params.put("bill_total_price", bill.getTotalPrice().doubleValue());
            
            BussinessPartner customer = bill.getCustomer();

            params.put("customer_name", customer.getName());
            params.put("customer_address_1", customer.getAddress1());
            params.put("customer_address_2", customer.getAddress2());
            params.put("customer_city", customer.getCity());
            params.put("customer_postal_code", customer.getPostalCode());
            params.put("customer_ico", customer.getIcoPartner());
            params.put("customer_icdph", customer.getIcdph());
            params.put("customer_person", bill.getCustomerPerson());

            Company company = ERPSingleton.getCompany();

            params.put("company_name", company.getName());
            params.put("company_address_1", company.getAddress1());
            params.put("company_address_2", company.getAddress2());
            params.put("company_city", company.getCity());
            params.put("company_postal_code", company.getPostalCode());
            params.put("company_ico", company.getIco());
            params.put("company_icdph", company.getIcdph());
            params.put("company_bank_account", company.getAccountNumber());

            // Every row, whether it comes from addItem or from the deposit branch, gets the same
            // fourteen keys, with null where a value does not apply.
            List<Map> dataCollection = new ArrayList<Map>();

            for (int i = 0; i < bill.getItemCount(); i++) {
            	addItem(dataCollection, bill.getAt(i));
            }
            
		    // The deposit row comes last and continues the numbering: after five item rows it is
		    // number 6. Its amount is 1, its unit and total prices both equal the deposit, and its
		    // VAT is the configured deposit VAT rather than a commodity rate.
		    if (bill.getDeposit().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
    		    Map<String, Object> data = new HashMap<String, Object>();
    		    data.put("item_number", dataCollection.size()+1);
    		    data.put("commodity_code", "");
    		    data.put("commodity_name", Localization.getString("FM.deposit"));
    		    data.put("amount", sk.tallemex.math.Number.ONE.getBigDecimal());
    		    data.put("unit", "");
    		    data.put("unit_price_with_vat", bill.getDeposit().getBigDecimal());
    		    data.put("vat", new BigDecimal(ERPSingleton.getConfig().getStandardSetup().getDepositeVat().doubleValue()));
    		    data.put("total_item_price", bill.getDeposit().getBigDecimal());
    		    data.put("warehouse_code", null);
    		    data.put("warehouse_name", null);
    		    data.put("commodity_batch", null);
    		    data.put("percent_discount", null);
    		    data.put("absolute_discount", null);
    		    data.put("discount", null);
    		    dataCollection.add(data);
			}

            // Direct printing repeats the whole report copy times, so a copy of 0 prints nothing
            // on this path.
            if (ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter()) {
                for (int i = 0; i < copy; i++) {
                    JasperReport.printJasperReport(
                    		"print_templates" + File.separator + "moneyac_bill_shipment_ver2.jasper", 
                    		params, dataCollection, owner);
                   
                }
            } else {
            	JasperReport.generJasperReport(
            			"print_templates" + File.separator + "moneyac_bill_shipment_ver2.jasper",
            			params, dataCollection, owner);
            }

    	} 	
    }
    
    /**
     * Flattens one bill item into rows, depth first. The instanceof checks run in order, so a type
     * matching several of them takes the first branch, and an item type matching none adds no row.
     * item_number is the row count plus one at the moment the row is added, so numbering runs 1,
     * 2, 3 across the flattened order. For example, an action pack with two items and a container,
     * followed by a plain commodity, yields rows 1 and 2 for the pack items, 3 for the container
     * and 4 for the commodity.
     */
    public static void addItem(List<Map> dataCollection, BillItem item) {
    	if(item instanceof BillActionPackItem){
            BillActionPackItem apItem = (BillActionPackItem)item;
            for(int i = 0; i < apItem.getActionPackItemsCount(); i++){
            	addItem(dataCollection, apItem.getActionPackItem(i));
            }
            // The pack's container row is added after all of the pack's items.
            if (apItem.getContainer() != null) {
            	addItem(dataCollection, apItem.getContainer());
            }
    	} else if(item instanceof  BillGroupItem){
            BillGroupItem apItem = (BillGroupItem)item;
            for(int i = 0; i < apItem.getGroupedItemsCount(); i++){
            	addItem(dataCollection, apItem.getGroupedItem(i));
            }
        } else if(item instanceof  BillCommodityItem){
            BillCommodityItem commodityItem = (BillCommodityItem)item;
            Map<String, Object> data = new HashMap<String, Object>();

            data.put("item_number", dataCollection.size()+1);
    		data.put("commodity_code", commodityItem.getCommodity().getCommodity().getCommodityCode());
            // When this setup flag is on, the name joins the commodity name and its postline with
            // a single space.
            if(ERPSingleton.getConfig().getStandardSetup().isPrintAdditionalNameToOrderShip()){
            	data.put("commodity_name", commodityItem.getCommodity().getCommodity().getCommodityName() + " " + commodityItem.getCommodity().getCommodity().getPostline());
            } else {
            	data.put("commodity_name", commodityItem.getCommodity().getCommodity().getCommodityName());
            }
            data.put("amount", commodityItem.getRealAmount().getBigDecimal());
            data.put("unit", commodityItem.getCommodity().getCommodity().getUnit());
            data.put("unit_price_with_vat", commodityItem.getUnitPriceWithVat().getBigDecimal());
            data.put("vat", commodityItem.getCommodity().getVat().getBigDecimal());
            data.put("total_item_price", commodityItem.getRealTotalPriceWithVat(7).getBigDecimal());
            data.put("warehouse_code", commodityItem.getCommodity().getWarehouse().getWarehouseCode());
            data.put("warehouse_name", commodityItem.getCommodity().getWarehouse().getWarehouseName());
            data.put("commodity_batch", commodityItem.getCommodity().getCommodityBatch());
            data.put("percent_discount", commodityItem.getRelativeDiscount().getBigDecimal());
            data.put("absolute_discount", commodityItem.getAbsoluteDiscount().getBigDecimal());
            data.put("discount", commodityItem.getTotalPriceWithVat(4).getBigDecimal());
    		dataCollection.add(data);
    		if (item instanceof BillCommodityItemWithContainer) {
    			BillCommodityItemWithContainer cItem = (BillCommodityItemWithContainer)item;
    			// For this type, the container row follows the commodity row.
    			if (cItem.getContainer() != null) {
    				addItem(dataCollection, cItem.getContainer());
    			}
    		}
            }
    }
    
}
