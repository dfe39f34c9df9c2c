/*
 * Reads and updates shipper records through a connection taken from the synchronizer on each call.
 * lock and setAsPayed each run one database function inside a transaction and return its boolean
 * result, committing on success and rolling back and rethrowing on an SQLException. getInformation
 * reads a header row and then its item rows into a ShipperInfo, turning each net price into a
 * rounded VAT-inclusive price and summing the total.
 */
package sk.tallemex.pos.addon.shipper;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import sk.tallemex.sql.JDBCConnection;

import synchronization.Synchronizer;

public class ShipperBridge {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private Synchronizer synchronizer;
	
	public ShipperBridge(Synchronizer synchronizer){
		this.synchronizer = synchronizer;
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean lock(String ico,String shipperNumber,boolean lock) throws Exception{
		boolean success=false;
		String sql;
		if(lock){
			// TOP 1 makes the function yield a single row; if the table is empty no row comes back
			// and the method returns false. The third argument is 1 when lock is true and 0
			// otherwise.
			sql="SELECT TOP 1 SkladyaFak.DodaciList_Lock('"+escape(ico)+"','"+escape(shipperNumber)+"',1,5) AS success FROM SkladyaFak.DodaciList";
		}else{
			sql="SELECT TOP 1 SkladyaFak.DodaciList_Lock('"+escape(ico)+"','"+escape(shipperNumber)+"',0,5) AS success FROM SkladyaFak.DodaciList";
		}
		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			ResultSet rs = stmt.executeQuery(sql);
			if(rs.next()){
				success= rs.getBoolean("success");
			}
			rs.close();
			c.transactionCommit(stmt);
			stmt.close();
			return success;
		} catch (SQLException e) {
			// stmt is null only if createStatement threw, so there is no statement to roll back or
			// close.
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {

				}
			}
			throw e;
		}
	}
	
	public ShipperInfo getInformation(String ico,String dl) throws Exception{		
		String sql ="SELECT * FROM SkladyaFak.DodaciList WHERE ico='" + escape(ico) + "' AND DodaciList='"+escape(dl)+"'";
		JDBCConnection c =synchronizer.getConnection();
		Statement stmt = null;
		try{			
			stmt = c.createStatement();
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			ShipperInfo info = new ShipperInfo();
			if(rs.next()){
				info.setCustoremId(rs.getString("Odberatel"));	
				// Any non-empty Faktura value marks the record as paid; null or empty leaves it
				// unpaid.
				if(rs.getString("Faktura")!=null && !rs.getString("Faktura").equals("")){
					info.setPayed(true);
				}else{
					info.setPayed(false);
				}
				// DatumVystavenia must be yyyyMMdd text, otherwise parse throws and the exception
				// is rethrown.
				info.setDate(sdf.parse(rs.getString("DatumVystavenia")));
				rs.close();
				sql ="SELECT * FROM SkladyaFak.DodaciListPolozka WHERE ico='" + escape(ico) + "' AND DodaciList='" + escape(dl) + "'";
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));				
				while(rs.next()){					
					ShipperInfoItem item = new ShipperInfoItem();
					item.setAmount(rs.getNumberFromFloat("Mnozstvo"));
					item.setCommodityBatch(rs.getString("Sarza"));
					item.setCommodityCode(rs.getString("Tovar"));
					// Gross unit price is net times one plus the Dph percentage over a hundred: a
					// net of 10 with Dph 20 gives 10 × 1.2 = 12.
					sk.tallemex.math.Number u = rs.getNumberFromFloat("PredajnaCenaBezDph").multiply(sk.tallemex.math.Number.ONE.add(rs.getNumberFromFloat("Dph").divide(sk.tallemex.math.Number.HUNDRED))); 
					u = u.round(ERPSingleton.getConfig().getUnitPricePrecision());					
					item.setPrice(u);
					item.setPriceWithoutVat(rs.getNumberFromFloat("PredajnaCenaBezDph"));
					item.setWarehouseCode(rs.getString("Sklad"));
					// Adds amount times the rounded gross price, so 3 units at 12 add 36; rounding
					// per unit first can differ from rounding the line total.
					info.setTotalPrice(info.getTotalPrice().add(item.getAmount().multiply(item.getPrice())));
					info.getItems().add(item);
				}
				rs.close();
			}else{
				rs.close();
				stmt.close();
				// A missing header row yields null rather than an empty ShipperInfo, so callers
				// must check for it.
				return null;
			}
			
			stmt.close();
			return info;
		}catch(Exception e){
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {

				}
			}
			throw e;
		}
	}
	
	public boolean setAsPayed(String ico,String shipperNumber) throws Exception{
		boolean success=false;
		// The POS number is passed as the third argument of the database function, after ico and
		// the shipper number.
		String sql="SELECT TOP 1 SkladyaFak.DodaciList_SetAsPayed('"+escape(ico)+"','"+escape(shipperNumber)+"','"+ERPSingleton.getPos().getPosNumber()+"') AS success FROM SkladyaFak.DodaciList";
		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			ResultSet rs = stmt.executeQuery(sql);
			if(rs.next()){
				success= rs.getBoolean("success");
			}
			rs.close();
			c.transactionCommit(stmt);
			stmt.close();
			return success;
		} catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {

				}
			}
			throw e;
		}
	}
}
