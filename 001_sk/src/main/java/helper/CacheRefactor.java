/*
 * Rebuilds bills in the local database from receipt rows read through the synchronizer's
 * connection, adding deposit amounts taken from an SQL Server bill journal whose connection
 * details are asked for in dialogs. deleteUnused removes commodities of the current POS that have
 * no matching row in the synchronizer's commodity table. Both methods pause synchronization first
 * and resume it before returning, whether they succeed or catch an exception. They run all local
 * writes in one transaction that is committed at the end or rolled back on any exception, then
 * show "ok" or an error. getCommodity resolves or creates the warehouse and commodity for each
 * item row.
 */
package helper;

import general.ERPSingleton;

import holder.ConcreteCommodity;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BillItem;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.utils.MsgUtils;

public class CacheRefactor {
	
	/**
	 * Shared by both public methods: SEVERE for failures that trigger a rollback, WARNING for
	 * failures while closing statements or the connection.
	 */
	static Logger logger = Logger.getLogger(CacheRefactor.class.toString());

	/**
	 * Builds one Bill per receipt row for this company's ico and POS number, attaches its item
	 * rows, and saves every bill through one statement inside one local transaction.
	 */
	public static void refactor() {
		ERPSingleton.getSynchronizer().setSynchronizationPaused(true);
		Connection con = null;
		Statement mssqlStmt = null;
		Statement postgreStmt = null;
		Statement cacheStmt = null;
		Statement cacheStmt1 = null;
        try {
            // A missing driver class throws here and lands in the outer catch, so nothing is
            // written locally.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            String server = JOptionPane.showInputDialog("MSSQL server:");
            String database = JOptionPane.showInputDialog("MSSQL databaza:");
            String user = JOptionPane.showInputDialog("MSSQL uzivatel:");
            String psw = JOptionPane.showInputDialog("MSSQL heslo:");
            con = DriverManager.getConnection("jdbc:sqlserver://" + server + ";databaseName="+database+";user="+user+";password="+psw);
            // This connection is only read from, through mssqlStmt.
            con.setAutoCommit(false);
            mssqlStmt = con.createStatement();
	        // Captured once, so every imported bill shares the same POS, currency and customer.
	        PosSetup pos = ERPSingleton.getPos();
	        int posNumber = ERPSingleton.getPos().getPosNumber();
	        sk.tallemex.pos.data.dao.Currency currency = ERPSingleton.getPos().getPaymentType().getCurrency();
	        BussinessPartner customer = ERPSingleton.getPos().getCustomer();
	        try {
	        	postgreStmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	// Every bill save and every insert in getCommodity goes through postgreStmt, so
	        	// this transaction covers the whole import.
	        	ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(postgreStmt);
	            cacheStmt = ERPSingleton.getSynchronizer().getConnection().createStatement();
	            // A second statement is needed because cacheRs stays open while item rows are
	            // queried; under JDBC, re-executing cacheStmt would close cacheRs.
	            cacheStmt1 = ERPSingleton.getSynchronizer().getConnection().createStatement();
	            String sql = "SELECT * FROM RegPokladna.Uctenky WHERE ico='"+ERPSingleton.getCompany().getIco()+"' AND " +
	            		"pokladna='"+posNumber+"'";
	            ResultSet cacheRs = cacheStmt.executeQuery(sql);
	            while (cacheRs.next())
	            {
	            	// The receipt's datum is an int in yyyyMMdd form; it is parsed here and again
	            	// for the bill date.
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	            	// java.sql.Date prints as yyyy-mm-dd, so the two bounds cover the receipt's
	            	// whole day for the same cash number and bill number, keeping only rows with a
	            	// positive advanceValue.
	            	sql = "SELECT advanceValue FROM dbo.billjournal WHERE billdate>='"+new Date(sdf.parse(""+cacheRs.getInt("datum")).getTime())+" 0:00:00' AND " +
	            			"billdate<='"+new Date(sdf.parse(""+cacheRs.getInt("datum")).getTime())+" 23:59:59' AND " +
	            					"cashno='"+pos.getPosNumber()+"' AND billNo='"+cacheRs.getInt("uctenka")+"' AND advanceValue>0";
		            ResultSet mssqlRs = mssqlStmt.executeQuery(sql);
		            Number deposite;
		            // Only the first matching journal row is used; with no match the deposit is
		            // zero.
		            if (mssqlRs.next())
		            {
		            	System.out.println(sql);
		            	deposite = new Number(mssqlRs.getDouble("advanceValue"));
		            }
		            else
		            {
		            	deposite = Number.ZERO;
		            }
		            Bill bill = new Bill();
	                bill.setBillNumber(new Long(cacheRs.getInt("uctenka")));
	                bill.setCreationTime(new java.sql.Timestamp(System.currentTimeMillis()));
	                bill.setCurrency(currency);
	                bill.setCustomer(customer);
	                bill.setCustomerPerson("");
	                bill.setDate(new Date(sdf.parse(""+cacheRs.getInt("datum")).getTime()));
	                // The same deposit value is also set as the not-accounted deposit.
	                bill.setDeposit(deposite);
	                bill.setAccountedDepositFrom(null);
	                bill.setDescription("");
	                bill.setDiscount(Number.ZERO, null);
	                bill.setFullCancellationFromBillId(null);
	                bill.setNotAccountedDeposit(deposite);
	                bill.setPos(pos);
	                bill.setReturnCommodityReason("");
	                bill.setSubTable(1);
	                bill.setTable("");
	                bill.setUser(ERPSingleton.getUserAccount().getUser());
	                bill.setOldDepositBehaviour(true);
	                
	                // Items belong to a receipt when company, POS, datum and uctenka all match the
	                // receipt row.
	                sql = "SELECT * FROM RegPokladna.PredanePolozky WHERE ico='"+ERPSingleton.getCompany().getIco()+"' AND " +
		            		"pokladna='"+posNumber+"' AND datum='"+cacheRs.getInt("datum")+"' AND uctenka='"+cacheRs.getInt("uctenka")+"'";
		            ResultSet cacheRs1 = cacheStmt1.executeQuery(sql);
	                while (cacheRs1.next())
	                {
	                	BillCommodityItem item = new BillCommodityItem();
	                	item.setAbsoluteDiscount(Number.ZERO);
	                	Number amount = new Number(cacheRs1.getDouble("mnozstvo"));
	                	// The sign of mnozstvo chooses return or sale, and the amount is then
	                	// stored unsigned, e.g. -2 becomes a return of 2.
	                	if (amount.compareTo(Number.ZERO)<0)
	                	{
	                		item.setActionType(BillItem.BILL_ITEM_COMMODITY_RETURN);
	                	}
	                	else
	                	{
	                		item.setActionType(BillItem.BILL_ITEM_COMMODITY_SELL);
	                	}
	                	item.setAmount(amount.abs());
	                	item.setBookingItem(null);
	                    // May insert a warehouse, category or commodity through postgreStmt, so
	                    // these rows share the bill transaction.
	                    ConcreteCommodity commodity = getCommodity(postgreStmt, pos, cacheRs1);
	                	item.setCommodity(commodity);
	                	item.setItemName("");
	                	item.setMessagePrefix("");
	                	item.setMessageSufix("");
	                	item.setReadOnly(false);
	                	item.setRelativeDiscount(Number.ZERO);
	                	item.setReservationItem(null);
	                	item.setUnitDiscountWithVat(Number.ZERO);
	                	item.setUnitParagonDiscountWithVat(Number.ZERO);
	                	// price * (1 + VAT rate / 100)
	                	Number price = new Number(cacheRs1.getDouble("cena"));
	                	// Example: cena 10 with sadzbaDPH 20 gives 10 * (1 + 20/100) = 12, used as
	                	// both the original and current unit price.
	                	price = price.multiply(Number.ONE.add(new Number(cacheRs1.getDouble("sadzbaDPH")).divide(Number.HUNDRED)));
	                	item.setUnitPriceOriginalWithVat(price);
	                	item.setUnitPriceWithVat(price);
	                	// Ccena is stored unchanged as the stock price without VAT.
	                	item.setUnitStockPriceWithoutVat(new Number(cacheRs1.getDouble("Ccena")));
	                	item.setUser(null);
	                	bill.add(item);
	                }
	                // Saved only after all of its items are added.
	                bill.save(postgreStmt);
	            }
	            mssqlStmt.close();
	            cacheStmt.close();
	            // Commits only after every receipt is saved; an exception on any receipt rolls
	            // back all bills from this run.
	            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(postgreStmt);
	        }
	        catch (Exception e) {
	        	logger.log(Level.SEVERE, e.getMessage(), e);
        		if (postgreStmt!=null)
        		{
        			try {
	        			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(postgreStmt);
	        		}
	        		catch (Exception e1)
	        		{
	        			logger.log(Level.SEVERE, e1.getMessage(), e1);
	        		}
        		}
	    	    MsgUtils.error("chyba");
	    	    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
	    	    return;
	        }
		    MsgUtils.info("ok");
		    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
		}
        catch (Exception e)
        {
    	    MsgUtils.error("chyba "+e.getMessage());
    	    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
        }
        finally
        {
        	// Each statement goes through close, which skips null and logs failures, so one failed
        	// close does not stop the rest.
        	close(cacheStmt1);
        	close(cacheStmt);
        	close(postgreStmt);
        	close(mssqlStmt);
        	if (con!=null)
        	{
        		try {
        			con.close();
        		}
        		catch (SQLException e)
        		{
        			logger.log(Level.WARNING, e.getMessage(), e);
        		}
        	}
        }
	}
	
	/**
	 * Expects rs positioned on an item row. Opens the warehouse by POS number and the sklad code,
	 * creating one named after the code when missing; code "0" is marked as services. A commodity
	 * whose code is not found gets a category matched by VAT and fixed flags, created with the
	 * same VAT and flags when none matches. Returns a ConcreteCommodity over a CommodityAmount
	 * holding the commodity id, warehouse id and batch "*".
	 */
	private static ConcreteCommodity getCommodity(Statement stmt, PosSetup pos, ResultSet rs) throws SQLException
	{
	    String commodityCode = rs.getString("KodTovaru");
	    Warehouse warehouse = sk.tallemex.pos.data.db.controller.Warehouse.open(pos.getPosNumber(), ""+rs.getInt("sklad")); 
	    if (warehouse==null)
	    {
	        String warehouseCode = ""+rs.getInt("sklad");
	        warehouse = Warehouse.create();
	        warehouse.setAccount(rs.getInt("sklad"));
	        warehouse.setWarehouseCode(warehouseCode);
	        warehouse.setWarehouseName("Sklad: "+warehouseCode);
	        warehouse.setPosId(pos.getId());
	        if (warehouseCode.equals("0"))
	        {
	        	warehouse.setServices(true);
	        }
	        else
	        {
	        	warehouse.setServices(false);
	        }
	        sk.tallemex.pos.data.db.controller.Warehouse.save(stmt, warehouse);
	        sk.tallemex.pos.data.db.controller.Warehouse.delete(warehouse);
	    }
	    Commodity commodity = new Commodity(pos, commodityCode, null, null, false);
	    // isNew marks a code that was not found among existing commodities.
	    if (commodity==null || commodity.isNew())
	    {
	    	// VAT is read as a float here, while the bill price in refactor reads the same column
	    	// as a double.
	    	Number vat = new Number(rs.getFloat("sadzbaDPH"));
	        CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(pos.getId(), vat, false, false, false, false, false, true, true, true);
	        if (category==null)
	        {
	            category = new CommodityCategory();
	            category.setActionPack(false);
	            category.setPosId(pos.getId());
	            category.setReturnableContainer(false);
	            category.setUseSerialNumber(false);
	            category.setVat(vat);
	            category.setOpenSellingPrice(true);
	            category.setRealAmountSale(true);
	            category.setSaleOnOpenParagon(true);
	            sk.tallemex.pos.data.db.controller.CommodityCategory.save(stmt, category);
	        }
	        commodityCode = rs.getString("KodTovaru");
		    // The commodity is looked up again by code after the category has been saved, then
		    // filled in with zero prices and a generated name.
		    commodity = new Commodity(pos, commodityCode, null, null, false);
	    	if (commodity==null)
	    	{
	    		commodity = new Commodity();
	    	}
	    	commodity.setCommodityCode(commodityCode);
	    	commodity.setCommodityName("Tovar "+commodityCode);
	    	commodity.setMaxDiscount(Number.ZERO);
	    	commodity.setContainerCode(null);
	    	commodity.setCategory(category);
	    	commodity.setSellingPriceWithoutVat(Number.ZERO);
	    	commodity.setSellingPriceWithVat(Number.ZERO);
	    	commodity.setUnit("");
	    	commodity.setPosId(pos.getId());
	    	commodity.save(stmt);
	    	commodity.delete(stmt);
	    }
	    CommodityAmount commodityAmount = new CommodityAmount();
	    commodityAmount.setCommodityBatch("*");
	    commodityAmount.setCommodityId(commodity.getId());
	    commodityAmount.setWarehouseId(warehouse.getId());
	    ConcreteCommodity cCommodity = new ConcreteCommodity(commodityAmount);
	    return cCommodity;
	}
	
	/**
	 * Null-safe close that logs a failure at WARNING instead of throwing.
	 */
	private static void close(Statement stmt)
	{
		if (stmt!=null)
		{
			try {
				stmt.close();
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * For every commodity of the current POS, checks whether the synchronizer's Tovary table has
	 * the same code for this company, and deletes the local commodity when it has none.
	 */
	public static void deleteUnused()
	{
		ERPSingleton.getSynchronizer().setSynchronizationPaused(true);
		Statement postgreStmt = null;
		Statement postgreStmt1 = null;
		Statement cacheStmt = null;
        try {
	        try {
	        	postgreStmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	// The result set on postgreStmt stays open while deletes run on postgreStmt1,
	        	// which also carries the transaction.
	        	postgreStmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(postgreStmt1);
	            cacheStmt = ERPSingleton.getSynchronizer().getConnection().createStatement();
	    		String sql = sk.tallemex.pos.data.db.controller.Commodity.QueryByName(ERPSingleton.getPos().getId());
	    		ResultSet rs = postgreStmt.executeQuery(sql);
	    		while (rs.next())
	    		{
	    			// Single quotes are doubled for the SQL literal, so a code A'1 becomes A''1;
	    			// String.valueOf turns a null code into the text "null".
	    			sql = "select * from RegPokladna.Tovary where ico='"+ERPSingleton.getCompany().getIco()+"' AND KodTovaru='"+String.valueOf(rs.getString("commodity_code")).replace("'", "''")+"'";
	    			ResultSet rs1 = cacheStmt.executeQuery(sql);
	    			if (!rs1.next())
	    			{
	    				Commodity commodity = new Commodity(ERPSingleton.getPos(), rs.getString("commodity_code"), null, null, false);
	    				// Deleted only when the code resolves to an existing commodity.
	    				if (commodity!=null && !commodity.isNew())
	    				{
	    					commodity.delete(postgreStmt1);
	    				}
	    			}
	    		}
	            // Committed once after the loop, so a failure on any commodity rolls back every
	            // deletion.
	            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(postgreStmt1);
	        } catch (Exception e) {
	        	logger.log(Level.SEVERE, e.getMessage(), e);
	    		if (postgreStmt!=null)
	    		{
	    			try {
	        			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(postgreStmt1);
	        		}
	        		catch (Exception e1)
	        		{
	        			logger.log(Level.SEVERE, e1.getMessage(), e1);
	        		}
	    		}
	    	    MsgUtils.error("chyba");
	    	    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
	    	    return;
	        }
		    MsgUtils.info("ok");
		    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
        }
        catch (Exception e)
        {
    	    MsgUtils.error("chyba "+e.getMessage());
    	    ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
        }
        finally
        {
        	// Closed in reverse order of creation.
        	close(cacheStmt);
        	close(postgreStmt1);
        	close(postgreStmt);
        }

	}

}
