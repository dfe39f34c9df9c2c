/*
 * Copies a POS's master data and warehouse tables between the database and a UTF-8 text file, and
 * back again. exportCommand writes a marker line and then calls export once per table.
 * importCommand empties the replaceable tables inside one transaction and refills each one through
 * importData. importData scans the file for that table's section and binds each row to a prepared
 * insert. escape and unescape let text values with tabs, line breaks or backslashes survive the
 * tab-separated layout, and the marker tells importData to undo the escaping. exportCommdity1 and
 * importCommdity1 are a separate path that moves one object per row through CsvManager.
 */
package sk.tallemex.pos.data.exim;

import general.ERPSingleton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.csv.CsvManager;
import sk.tallemex.pos.data.db.controller.general.DbController;

/**
 * Holds only static methods and two static fields. The layout that export writes and importData
 * parses is the contract between them, so a change to one needs the matching change in the other.
 */
public class Util {

	/**
	 * Only exportCommdity1 logs here; the other methods print to standard output and print stack
	 * traces. Class.toString adds a "class " prefix, so the logger name carries that prefix and is
	 * not the bare class name.
	 */
	static Logger logger = Logger.getLogger(Util.class.toString());

	/** First line of an export whose text values are escaped; files without it are read as they are. */
	private static final String ESCAPED = "[escaped]";

	/**
	 * A single Statement is reused for every section. IO and SQL errors are printed and rethrown
	 * unchecked; a failure partway leaves a file that ends after the last complete section.
	 */
	public static void exportCommand(String filename) {
		Writer out = null;
		Statement stmt = null;
		try {
			// FileOutputStream truncates an existing file. The UTF-8 encoding matches the reader
			// that importData opens.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filename), "UTF-8"));
			// PrintWriter hides write errors instead of throwing them, so a failure is noticed
			// only through checkError after the last section.
			PrintWriter bw = new PrintWriter(out);
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			// Written before any section, so importData meets it first and unescapes every value
			// that follows.
			bw.println(ESCAPED);
			// Each call appends one self-contained section. importData finds sections by their
			// header line, so the order here does not have to match the import order.
			export("AMOUNT,SELLING_PRICE,SELLING_PRICE_AND_VAT,COMMODITY_CODE,"
					+ "WAREHOUSE_CODE,ACTION_PACK_CODE",
					"USER_CODES.ACTION_PACK_ITEM", stmt, bw);
			export("AGE,ID,AGE_ID", "USER_CODES.AGE_TABLE", stmt, bw);
			export("ID,NAME,AMOUNT,SPECIAL_PRICE,DISCOUNT_TYPE,ACTIVE",
					"USER_CODES.AMOUNT_DISCOUNT", stmt, bw);
			export("ID,DISCOUNT_ID,COMMODITY_CODE",
					"USER_CODES.AMOUNT_DISCOUNT_COMMODITY", stmt, bw);
			export("WAREHOUSE_CODE", "USER_CODES.AVAILABLE_STORE", stmt, bw);
			export(
					"NAME,ICO_PARTNER,ADDRESS_1,ADDRESS_2,POSTAL_CODE,CITY,ICDPH,TELEPHONE,FAX,CONTACT_PERSON,"
							+ "CUSTOMER,SUPPLIER,DELETED,ID,COUNTRY,DEFAULT_PRICE_LEVEL,DIC,CODE,RELATIVE_DISCOUNT,"
							+ "ABSOLUTE_DISCOUNT,PRICELIST_NAME,FINISH_PARAGON_WITHOUT_PAYMENT,USER_CREDIT,"
							+ "USER_CREDIT_PIN,PARTNER_CARD,TURNOVER",
					"USER_CODES.BUSSINESS_PARTNER", stmt, bw);
			export(
					"COMMODITY_CODE,CONTAINER_CODE,UNIT,COMMODITY_NAME,SELLING_PRICE_WITHOUT_VAT,MAX_DISCOUNT,"
							+ "DELETED,SELLING_PRICE_WITH_VAT,CATEGORY_ID,RECHARGE_GROUP_ID,AGE_ID,IS_MAIN_PLU,"
							+ "VAT,USE_SERIAL_NUMBER,RETURNABLE_CONTAINER,ACTION_PACK,WEIGHTED_COMMODITY,TICKET_RESTAURANT,"
							+ "MENU_ID,PRINTER_NAME_1,PRINTER_COPY_1,PRINTER_NAME_2,PRINTER_COPY_2,PRINTER_NAME_3,"
							+ "PRINTER_COPY_3,MENU_NAME,PRELINE,POSTLINE,MEMO,LAST_CHANGED,IMAGE_PATH,COMMODITY_NAME_NO_PUNCTUATION,"
							+ "CAPACITY_UNIT,CAPACITY_SIZE,SORTIMENT_INDEX,LINKED_COMMODITY_CODE",
					"USER_CODES.COMMODITY", stmt, bw);
			export("VAT,USE_SERIAL_NUMBER,RETURNABLE_CONTAINER,ACTION_PACK,ID,WEIGHTED_COMMODITY,TICKET_RESTAURANT,"
					+ "PRINTER_NAME_1,PRINTER_COPY_1,PRINTER_NAME_2,PRINTER_COPY_2,PRINTER_NAME_3,PRINTER_COPY_3,"
					+ "NAME,CODE,SALE_ON_OPEN_PARAGON,REAL_AMOUNT_SALE,OPEN_SELLING_PRICE,CONSOLIDATE_COMMODITY_ON_ORDER_TO_KITCHEN,"
					+ "SCALE_NUMBER,CAN_BE_DISCOUNTED,LOYALTY_BONUS_EURO,LOYALTY_BONUS_POINTS",
					"USER_CODES.COMMODITY_CATEGORY", stmt, bw);
			export("ID,PARENT_ID,MENU_NAME,MENU_CODE,NAME,IMAGE_PATH,BG_COLOR",
					"USER_CODES.COMMODITY_MENU", stmt, bw);
			export("ID,GROUP_NUMBER,DISCOUNT",
					"USER_CODES.COMMODITY_RECHARGE_GROUP", stmt, bw);
			export("CURRENCY_CODE,CURRENCY_NAME,ID,DELETED,SMALLEST_COIN,EXCHANGE_RATE,INVERT",
					"USER_CODES.CURRENCY", stmt, bw);
			export("ID,DEALER_CODE,DEALER_NAME,DELETED",
					"USER_CODES.DEALER", stmt, bw);
			export("EAN_CODE,PACKAGE_LEVEL,COMMODITY_CODE",
					"USER_CODES.EAN_CODE", stmt, bw);
			export(
					"FUNCTION_CODE,WEIGHT_FIELD,CHECK_DIGIT,WEIGHT_PRECISION,SPECIAL_ACTION",
					"USER_CODES.IN_STORE_MARKING_CODE", stmt, bw);
			export("PACKAGE_LEVEL,AMOUNT,UNIT_PRICE_WITH_VAT,UNIT_PRICE_WITH_VAT_1,UNIT_PRICE_WITH_VAT_2,"
					+ "UNIT_PRICE_WITH_VAT_3,UNIT_PRICE_WITH_VAT_4,UNIT_PRICE_WITH_VAT_5,COMMODITY_CODE",
					"USER_CODES.PACKAGE", stmt, bw);
			export("ID,NAME,CURRENCY_ID,ACTIVE,CAN_RETURN_CASH,DELETED,OVERPAY,SMALLEST_COIN,NUMBER_OF_PARAGON_COPY,"
					+ "FM_ID,MEDIA_KEY_INDEX,USE_PAYMENT_TERMINAL,OPEN_DRAWER_NUMBER,TICKET_RESTAURANT,MINIMAL_PAYMENT,"
					+ "USE_USER_CREDIT", "USER_CODES.PAYMENT_TYPE", stmt, bw);
			export("ID,CODE,AMOUNT,PAYMENT_TYPE_ID",
					"USER_CODES.PRESET_TENDER", stmt, bw);
			export("USER_ID,USER_ROLE_ID", "USER_CODES.REL_USER_USERROLE",
					stmt, bw);
			export("MESSAGE_NUMBER,MESSAGE", "USER_CODES.TEXT_MESSAGE", stmt,
					bw);
			export("NAME,DELETED,CAN_CHANGE_SELLING_PRICE,CAN_ADD_CASH,MAXIMUM_COMMODITY_DISCOUNT,MAXIMUM_PARAGON_DISCOUNT,"
					+ "CAN_USE_ABSOLUTE_DISCOUNT,CAN_SELL_TO_LOSS,CAN_REMOVE_CASH,CAN_SETUP_FM,CAN_SETUP_POS,CAN_SET_EXCHANGE_RATE,"
					+ "CAN_DO_DAILY_CLOSURE,CAN_DO_MONTHLY_CLOSURE,CAN_CANCEL_COMMODITY_SELL,CAN_DO_COMMODITY_RETURNMENT,ID,"
					+ "CAN_DO_REPEATED_PRINT_ON_LAST_BILL,CAN_DO_REPEATED_PRINT_ON_OPENED_DAY,CAN_DO_REPEATED_PRINT_ON_CLOSED_DAY,"
					+ "CAN_REGISTER_COMMODITY,MAX_REPEATED_PRINT,CAN_FINISH_PARAGON,CAN_OPEN_ONLY_OWN_PARAGON,CAN_DO_DAILY_PLU_REPORT,"
					+ "CAN_DO_PERIODICAL_PLU_REPORT,CAN_DO_DAILY_TELLER_REPORT,CAN_DO_PERIODICAL_TELLER_REPORT,CAN_DO_OPEN_PARAGON_REPORT,"
					+ "LOGOUT_AFTER_PARAGON_CLOSED,CAN_SET_TRAINING_MODE,CAN_PRINT_OTHER_REPORT,DEFAULT_PRICE_LEVEL,MINIMAL_COMMODITY_MARGE,"
					+ "CAN_FINISH_REGISTRATION_WITHOUT_PAYMENT,CAN_DO_RESERVATION,CAN_SELL_OVER_LIMIT",
					"USER_CODES.USER_ROLE", stmt, bw);
			export(
					"NAME,NAME_FOR_PARAGON,USER_CODE,PSW,CHANGE_PASSWORD,ACTIVE,DELETED,ID,CAN_CHANGE_SELLING_PRICE,"
							+ "CAN_ADD_CASH,MAXIMUM_COMMODITY_DISCOUNT,MAXIMUM_PARAGON_DISCOUNT,CAN_USE_ABSOLUTE_DISCOUNT,"
							+ "CAN_SELL_TO_LOSS,CAN_REMOVE_CASH,CAN_SETUP_FM,CAN_SETUP_POS,CAN_SET_EXCHANGE_RATE,"
							+ "CAN_DO_DAILY_CLOSURE,CAN_DO_MONTHLY_CLOSURE,CAN_CANCEL_COMMODITY_SELL,CAN_DO_COMMODITY_RETURNMENT,"
							+ "LOGIN_CODE,RFID_LOGIN_CODE", "USER_CODES.USERS", stmt, bw);
			export("WAREHOUSE_CODE,ACCOUNT,WAREHOUSE_NAME,SERVICES,DELETED,ACTION_PACK_STORE,ONLY_BOOKING",
					"USER_CODES.WAREHOUSE", stmt, bw);
			export("CUSTOMER_ID,BOOKING_ID,ID,DEPOSIT,CREATION_DATE,DELETED",
					"WAREHOUSE.BOOKING", stmt, bw);
			export(
					"ID,BOOKING_ID,AMOUNT,AMOUNT_BLOCKED,PRICE_WITHOUT_VAT,RESERVED,COMMODITY_BATCH,COMMODITY_CODE,"
							+ "WAREHOUSE_CODE", "WAREHOUSE.BOOKING_ITEM", stmt, bw);
			export("AMOUNT,SELLING_PRICE_WITHOUT_VAT,STOCK_PRICE,AMOUNT_BLOCKED,"
					+ "SELLING_PRICE_WITH_VAT,SELLING_PRICE_WITH_VAT_1,SELLING_PRICE_WITH_VAT_2,"
					+ "SELLING_PRICE_WITH_VAT_3,SELLING_PRICE_WITH_VAT_4,SELLING_PRICE_WITH_VAT_5,"
					+ "SELLING_PRICE_WITHOUT_VAT_1,SELLING_PRICE_WITHOUT_VAT_2,SELLING_PRICE_WITHOUT_VAT_3,"
					+ "SELLING_PRICE_WITHOUT_VAT_4,SELLING_PRICE_WITHOUT_VAT_5,COMMODITY_CODE,WAREHOUSE_CODE,"
					+ "COMMODITY_BATCH",
					"WAREHOUSE.COMMODITY_AMOUNT", stmt, bw);
			export("SERIAL_NUMBER,COMMODITY_CODE,WAREHOUSE_CODE,COMMODITY_BATCH",
					"WAREHOUSE.COMMODITY_SERIAL_NUMBER", stmt, bw);
			export("CUSTOMER_ID,RESERVATION_ID,ID,DEPOSIT,DELETED",
					"WAREHOUSE.RESERVATION", stmt, bw);
			export("ID,RESERVATION_ID,AMOUNT,PRICE_WITHOUT_VAT,COMMODITY_BATCH,"
					+ "AMOUNT_BLOCKED,COMMODITY_CODE,WAREHOUSE_CODE",
					"WAREHOUSE.RESERVATION_ITEM", stmt, bw);
			export("NAME,ADDRESS_1,ADDRESS_2,ICO,CITY,POSTAL_CODE,COUNTRY,BANK_NAME,"
					+ "ACCOUNT_NUMBER,IBAN,TELEPHONE,FAX,DIC,ICDPH,DELETED,ID",
					"PUBLIC_DATA.COMPANY", stmt, bw);
			export("ID,POS_NUMBER,POS_NAME,COMPANY_ID,DKP,NEGATIVE_SALES,CUSTOMER_ID,"
					+ "NEGATE_AMOUNT_RETURN_COMMODITY,PAYMENT_TYPE_ID,ACTION_PACK_PRINT_TOGETHER,"
					+ "PRINT_CUSTOMER_AT_PARAGON,PRINT_SHIPMENT_ORDER,NEEDED_RETURN_COMMODITY_REASON,"
					+ "PARAGON_HEADER,PARAGON_FOOTER,PRINT_PAYMENT_SUMMARY_WITH_DAILY_CLOSURE,"
					+ "SELLING_PRICE_WITH_VAT_PRECISION,SECONDARY_DISPLAYED_CURRENCY_ID,SAVE_BILL_AFTER_EVERY_OPERATION,"
					+ "ADVISE_INVOICE,ALLOW_OPENED_BILL,VERSION_MAJOR,VERSION_MINOR,VERSION_BUILD,"
					+ "VERSION_REVISION,DAY_OPENED,TRAINING_MODE,FIRST_TIME_START,"
					+ "TIME_OF_LAST_PRINTED_COMMODITY_CHANGES,CONVERTIBLE_EXCHANGE_RATE,EURO,"
					+ "COIN_LIST_PAYMENT_ID,ACTUAL_ZOOM,ACTUAL_ROOM", "PUBLIC_DATA.POS_SETUP", stmt, bw);
			export("NAME,SEQUENCE_VALUE", "PUBLIC_DATA.SEQUENCER", stmt, bw);
			// checkError flushes and reports any error the PrintWriter swallowed. Turning it into
			// an IOException makes a truncated file fail the export instead of passing silently.
			if (bw.checkError())
				throw new IOException("Export incomplete: " + filename);
			// Closing bw also closes out, so the later close in finally has nothing left to do.
			bw.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers receive the IOException or SQLException as the cause of an unchecked
			// exception.
			throw new RuntimeException(e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The statement is closed even when a section failed. A close error is only printed,
			// so it cannot replace the exception already propagating.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one section: a "[table]" line, a "[columns]" line, one tab-separated line per row,
	 * then a blank line. importData depends on exactly this layout. An empty table still gets both
	 * header lines and the blank line. A backslash, tab or line break in a text value is written
	 * as \\, \t, \r or \n, so a value stays on its row's line.
	 */
	private static void export(final String column, final String table,
			final Statement stmt, final PrintWriter bw) throws IOException,
			SQLException {
		// The split only counts the columns. The names go into the SQL text as given, so each one
		// must be a real column of the table.
		String[] c = column.split(",");
		bw.println("[" + table + "]");
		// The header repeats the comma list verbatim. importData strips the brackets and splits it
		// again to map values back to columns.
		bw.println("[" + column + "]");
		String sql = "SELECT " + column + " FROM " + table;
		// The row whose ID is the current POS's customer is left out here. deleteTable keeps that
		// same row, so an import never inserts a second copy of it.
		if(table.equals("USER_CODES.BUSSINESS_PARTNER")) {
			sql += " WHERE ID<>" + ERPSingleton.getPos().getCustomer().getId();
		}
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next()) {
			for (int i = 0; i < c.length; i++) {
				// Columns are read by position, which follows the comma list because the SELECT
				// names the columns in that order.
				Object obj = rs.getObject(i + 1);
				if (i > 0) {
					bw.print("\t");
				}
				// Only String values are escaped; other objects are written through their toString
				// form. A SQL NULL prints as the text null, which importData binds back as NULL.
				bw.print(obj instanceof String ? escape((String) obj) : obj);
			}
			bw.println();
		}
		// The blank line closes the section; importData stops reading a table when it reaches it.
		bw.println();
		bw.flush();
	}

	private static String escape(String value) {
		// Backslashes are doubled first so the backslashes added for tabs and line breaks are not
		// doubled again. For example, C:\temp becomes C:\\temp, so its \t is not later read back
		// as a tab.
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// A backslash consumes the next character: t, r and n become tab, CR and LF, and any
			// other character, including a second backslash, is kept as is. A backslash at the
			// very end has no follower and is copied unchanged. So C:\\temp yields C:\temp, and
			// a\tb yields a, tab, b.
			if (ch == '\\' && i + 1 < value.length()) {
				ch = value.charAt(++i);
				ch = ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'n' ? '\n' : ch;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Only the tables deleted below are replaced. CURRENCY, PAYMENT_TYPE, USER_ROLE, USERS,
	 * REL_USER_USERROLE, COMPANY and POS_SETUP are exported but skipped on import. Errors are
	 * printed and rethrown, and the deletes and inserts done so far are rolled back.
	 */
	public static void importCommand(String filename) throws Exception {
		Statement stmt = null;
		// Set only after transactionCommit returns, so the finally block rolls back on any
		// failure, including unchecked exceptions the catch blocks do not list.
		boolean committed = false;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			// Inserts are later prepared on stmt.getConnection(), the connection that runs these
			// deletes, so they fall under this same transaction.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			// Every table emptied here is refilled below. A table imported without being deleted
			// first would gain the file's rows on top of its existing ones.
			deleteTable("USER_CODES.ACTION_PACK_ITEM", stmt);
			deleteTable("USER_CODES.AGE_TABLE", stmt);
			deleteTable("USER_CODES.AMOUNT_DISCOUNT", stmt);
			deleteTable("USER_CODES.AMOUNT_DISCOUNT_COMMODITY", stmt);
			deleteTable("USER_CODES.AVAILABLE_STORE", stmt);
			deleteTable("USER_CODES.BUSSINESS_PARTNER", stmt);
			deleteTable("USER_CODES.COMMODITY", stmt);
			deleteTable("USER_CODES.COMMODITY_CATEGORY", stmt);
			deleteTable("USER_CODES.COMMODITY_MENU", stmt);
			deleteTable("USER_CODES.COMMODITY_RECHARGE_GROUP", stmt);
			deleteTable("USER_CODES.DEALER", stmt);
			deleteTable("USER_CODES.EAN_CODE", stmt);
			deleteTable("USER_CODES.IN_STORE_MARKING_CODE", stmt);
			deleteTable("USER_CODES.PACKAGE", stmt);
			deleteTable("USER_CODES.PRESET_TENDER", stmt);
			deleteTable("USER_CODES.TEXT_MESSAGE", stmt);
			deleteTable("USER_CODES.WAREHOUSE", stmt);
			deleteTable("WAREHOUSE.BOOKING", stmt);
			deleteTable("WAREHOUSE.BOOKING_ITEM", stmt);
			deleteTable("WAREHOUSE.COMMODITY_AMOUNT", stmt);
			deleteTable("WAREHOUSE.COMMODITY_SERIAL_NUMBER", stmt);
			deleteTable("WAREHOUSE.RESERVATION", stmt);
			deleteTable("WAREHOUSE.RESERVATION_ITEM", stmt);
			deleteTable("PUBLIC_DATA.SEQUENCER", stmt);
			
			// The boolean decides whether the insert also fills pos_id with the current POS id.
			// Tables passed false get exactly the file's columns.
			importData("USER_CODES.ACTION_PACK_ITEM", false, stmt, filename);
			importData("USER_CODES.AGE_TABLE", true, stmt, filename);
			importData("USER_CODES.AMOUNT_DISCOUNT", true, stmt, filename);
			importData("USER_CODES.AMOUNT_DISCOUNT_COMMODITY", false, stmt, filename);
			importData("USER_CODES.AVAILABLE_STORE", true, stmt, filename);
			importData("USER_CODES.BUSSINESS_PARTNER", true, stmt, filename);
			// Category, menu and recharge group rows are inserted before COMMODITY here, although
			// the delete order above lists COMMODITY first.
			importData("USER_CODES.COMMODITY_CATEGORY", true, stmt, filename);
			importData("USER_CODES.COMMODITY_MENU", true, stmt, filename);
			importData("USER_CODES.COMMODITY_RECHARGE_GROUP", true, stmt, filename);
			importData("USER_CODES.COMMODITY", true, stmt, filename);
			importData("USER_CODES.DEALER", true, stmt, filename);
			importData("USER_CODES.EAN_CODE", true, stmt, filename);
			importData("USER_CODES.IN_STORE_MARKING_CODE", true, stmt, filename);
			importData("USER_CODES.PACKAGE", true, stmt, filename);
			importData("USER_CODES.PRESET_TENDER", false, stmt, filename);
			importData("USER_CODES.TEXT_MESSAGE", true, stmt, filename);
			importData("USER_CODES.WAREHOUSE", true, stmt, filename);
			importData("WAREHOUSE.BOOKING", true, stmt, filename);
			importData("WAREHOUSE.BOOKING_ITEM", false, stmt, filename);
			importData("WAREHOUSE.COMMODITY_AMOUNT", false, stmt, filename);
			importData("WAREHOUSE.COMMODITY_SERIAL_NUMBER", false, stmt, filename);
			importData("WAREHOUSE.RESERVATION", true, stmt, filename);
			importData("WAREHOUSE.RESERVATION_ITEM", false, stmt, filename);
			importData("PUBLIC_DATA.SEQUENCER", false, stmt, filename);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			committed = true;

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					// A rollback failure is printed like a close failure, so it cannot hide the
					// exception already on its way out.
					if (!committed)
						ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	private static void deleteTable(String table, Statement stmt) throws SQLException {
		System.out.println("Deleting data from " + table);
		// Only this table is filtered: the row whose ID equals the POS's customer id stays, and
		// all others go.
		if(table.equals("USER_CODES.BUSSINESS_PARTNER")) {
			stmt.execute("DELETE FROM " + table + " WHERE ID<>" + ERPSingleton.getPos().getCustomer().getId());			
		} else {
			stmt.execute("DELETE FROM " + table);
		}
	}

	private static void importData(String table, boolean addPosId, Statement stmt, String filename) throws SQLException, IOException {
		// The file is reopened and scanned from the start for every table, so a full import reads
		// it 24 times. A table whose section is absent reads to end of file and inserts nothing.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
		try {
		System.out.println("Importing data to " + table);
		String line;
		String column = null;
		int columnCount = 0;
		int[] columnType = null;
		PreparedStatement insert = null;
		boolean process = false;
		boolean escaped = false;
		while((line = in.readLine()) != null) {
			// Checked on every line, though export writes it only as the first line. Once it is
			// seen, every later value is unescaped; files without it have their values bound
			// exactly as read.
			if (line.equals(ESCAPED)) {
				escaped = true;
				continue;
			}
			if(line.trim().equals("")) {
				// an empty line ends the section of the table being imported
				if (process)
					break;
				continue;
			}
			// The section line must equal the bracketed table name exactly, case included.
			if (line.equals("[" + table + "]")) {					
				process = true;
				line = in.readLine();
				// The next line must be the bracketed column list. substring drops one character
				// at each end before splitting, so [AGE,ID,AGE_ID] gives three names.
				String[] names = line.substring(1, line.length() - 1).split(",");
				columnCount = names.length;
				columnType = new int[columnCount];
				// This query is used only for its metadata, and no rows are read. It maps each
				// file column to the database's own column name and SQL type.
				ResultSet rs = stmt.executeQuery("SELECT * FROM " + table);
				ResultSetMetaData meta = rs.getMetaData();
				StringBuilder columns = new StringBuilder();
				for (int i = 0; i < columnCount; i++) {
					// findColumn throws SQLException for a name the table lacks, which aborts the
					// whole import and rolls it back.
					int index = rs.findColumn(names[i].trim());
					if (i > 0)
						columns.append(",");
					columns.append(meta.getColumnName(index));
					// values are converted to the column type when bound
					columnType[i] = meta.getColumnType(index);
				}
				rs.close();
				column = columns.toString();
				// For AGE_TABLE with addPosId and POS id 7, this builds INSERT INTO
				// USER_CODES.AGE_TABLE (pos_id,AGE,ID,AGE_ID) VALUES (7,?,?,?). The POS id is
				// inlined, and each file column gets a placeholder.
				String sql = "INSERT INTO " + table + " (";
				if(addPosId)
					sql += "pos_id,";
				sql += column + ") VALUES (";
				if(addPosId)
					sql += ERPSingleton.getPos().getId() + ",";
				for(int i=0;i<columnCount;i++) {
					if(i>0)
						sql += ",";
					sql += "?";
				}
				sql += ")";
				System.out.println("SQL: " + sql);
				// Prepared once per table and reused for every row of its section.
				insert = stmt.getConnection().prepareStatement(sql);
				continue;
			}
			// Lines outside the wanted section, including other tables' headers and rows, are
			// skipped.
			if(!process)
				continue;
			// padding keeps trailing empty values from being dropped by split
			String[] data = (line + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tXXX").split("\t");
			// With three columns, splitting 5<tab><tab> alone gives just [5], so data[1] would be
			// out of range. The padded line gives 5 followed by empty strings, and elements past
			// columnCount are ignored.
			for(int i=0;i<columnCount;i++) {
				// The literal text null is bound as NULL of the column's type. Any other text, an
				// empty string included, goes to setObject with the column type, so the driver
				// performs the conversion.
				if(data[i].equals("null")) {
					insert.setNull(i + 1, columnType[i]);
				} else {
					insert.setObject(i + 1, escaped ? unescape(data[i]) : data[i], columnType[i]);
				}
			}
			// Each row is inserted as soon as it is read, inside the transaction importCommand
			// opened.
			insert.executeUpdate();
		}
		// insert stays null when the table's section never appeared in the file.
		if (insert != null)
			insert.close();
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the current POS's data through CsvManager, table by table and commodities first. Each
	 * controller's Query builds the SQL for this POS id, each row becomes an object through its
	 * factory method, and exportCsv appends that object to the one shared stream.
	 */
	public static void exportCommdity1(final String filename) {
		Statement stmt = null;
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			// These are the same ten classes, in the same order, that importCommdity1 registers
			// before reading.
			CsvManager manager = new CsvManager();
			manager.register(Commodity.class);
			manager.register(CommodityCategory.class);
			manager.register(CommodityMenu.class);
			manager.register(AgeTable.class);
			manager.register(Warehouse.class);
			manager.register(TextMessage.class);
			manager.register(CommodityRechargeGroup.class);
			manager.register(CommodityAmount.class);
			manager.register(CommodityEan.class);
			manager.register(CommodityPackage.class);
			
			try {
				stmt = ERPSingleton.getJdbcDatabase().getConnection()
						.createStatement();
				String sql = sk.tallemex.pos.data.db.controller.Commodity
						.Query(ERPSingleton.getPos().getId());
				// The JDBC result set is wrapped in sk.tallemex.sql.ResultSet, the type the
				// factory methods below are given.
				sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt
						.executeQuery(sql));
				while (rs.next()) {
					Commodity c = Commodity.createCommodity(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();
				sql = sk.tallemex.pos.data.db.controller.CommodityCategory
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityCategory c = CommodityCategory.createCommodityCategory(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.CommodityMenu
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityMenu c = CommodityMenu.createCommoditySortiment(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.AgeTable
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					AgeTable c = AgeTable.createAgeTable(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.Warehouse
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					Warehouse c = Warehouse.createWarehouse(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.TextMessage
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					TextMessage c = TextMessage.createMessage(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.CommodityRechargeGroup
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityRechargeGroup c = CommodityRechargeGroup.createRechargeGroup(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();

				sql = sk.tallemex.pos.data.db.controller.CommodityAmount
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityAmount c = CommodityAmount.createCommodityAmount(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();
				
				sql = sk.tallemex.pos.data.db.controller.CommodityEan
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityEan c = CommodityEan.createEan(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();
				
				sql = sk.tallemex.pos.data.db.controller.CommodityPackage
						.Query(ERPSingleton.getPos().getId());
				rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
				while (rs.next()) {
					CommodityPackage c = CommodityPackage.createPackage(rs);
					manager.exportCsv(c, fos);
				}
				rs.close();
				
				stmt.close();
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "", e);
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e1) {
					logger.log(Level.SEVERE, "", e1);
				}
				fos.close();
				throw new RuntimeException(e);
			}
			
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			logger.log(Level.INFO, "", e);
		} catch (IOException e) {
			logger.log(Level.INFO, "", e);
		}
	}
	
	/**
	 * Registers the same ten classes as exportCommdity1, then hands every line of the file, blank
	 * ones included, to importCsv in order.
	 */
	public static void importCommdity1(final String filename) {
		CsvManager manager = new CsvManager();
		manager.register(Commodity.class);
		manager.register(CommodityCategory.class);
		manager.register(CommodityMenu.class);
		manager.register(AgeTable.class);
		manager.register(Warehouse.class);
		manager.register(TextMessage.class);
		manager.register(CommodityRechargeGroup.class);
		manager.register(CommodityAmount.class);
		manager.register(CommodityEan.class);
		manager.register(CommodityPackage.class);
		FileReader fis = null;
		try {
			// FileReader decodes with the platform default charset.
			fis = new FileReader(filename);
			BufferedReader br = new BufferedReader(fis);
			String line;
			while((line = br.readLine()) != null) {
				manager.importCsv(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
