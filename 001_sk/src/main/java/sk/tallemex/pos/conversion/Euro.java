package sk.tallemex.pos.conversion;

import general.ERPSingleton;

import helper.PaymentType;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * <code>Euro</code> is helper class for convertion all price to euro value.
 * It operates over convert and save all prices to database.
 */
public class Euro {

    /** Method convert all SKK prices to EUR in table financial.payment.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertFinancialPayment(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<Long, Number> data = new HashMap<Long, Number>();
        // The WHERE on currency_code makes both LEFT JOINs act as a filter. A payment whose type
        // or currency row is missing, or whose currency is not SKK, is left untouched. The same
        // filter applies in both directions.
        String sql = "SELECT payment.id AS id," // 1
            + "payment.amount AS amount "       // 2
            + "FROM financial.payment payment "
            + "LEFT JOIN user_codes.payment_type type ON (type.id=payment.payment_type_id) "
            + "LEFT JOIN user_codes.currency currency ON (currency.id=type.currency_id) "
            + "WHERE currency.currency_code='SKK'";
        // All rows are read into the map and the ResultSet is closed before any UPDATE is queued,
        // because the same Statement does both. Executing another statement on a Statement closes
        // its open ResultSet, so updating while reading would cut the read short.
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number  amount = rs.getNumberFromDouble("amount");
            data.put(id, amount);
        }
        rs.close();
        // The map has no defined order, so the UPDATEs are batched in any order. Each one touches
        // only the row with its own id, so the order does not change the result.
        for (Long id : data.keySet()) {
            Number amount = data.get(id);
            if (amount!=null) {
                if (reverse) {
                    // Reverse multiplies by the same rate, so the rounding done forward is not
                    // undone. 3.33 times 30 gives 99.90, not the 100 that was converted.
                    amount = amount.multiply(exchangeRate).round(2);
                } else {
                    // Example with a rate of 30: 100 becomes 3.33, and 45.50 becomes 1.52 (45.5 /
                    // 30 = 1.5167).
                    amount = amount.divide(exchangeRate).round(2);
                }
            }
            // A null amount is appended as the text null, so the column is written back as SQL
            // NULL. Any other value goes into the statement through its string form, not as a
            // bound parameter.
            sql = new StringBuilder("UPDATE financial.payment SET amount=")
                    .append(amount).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        // All queued updates run here. With no rows the batch is empty. If one statement fails,
        // which of the others stay depends on the driver and on the caller's transaction, since
        // this method does not roll back.
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record.bill.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordBill(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        // Every row is converted. No currency is checked here, so calling the method twice in the
        // same direction divides twice.
        String sql = "SELECT id,"
            + "not_accounted_deposit " // 1
            + "FROM record.bill ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("not_accounted_deposit")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                // A null entry is skipped and later written back as NULL, so empty columns stay
                // empty.
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record.bill SET not_accounted_deposit=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record.bill_item.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordBillItem(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only unit_price_with_vat is converted, on every row, with the same read-then-update
        // scheme.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "unit_price_with_vat " // 1
            + "FROM record.bill_item ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("unit_price_with_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record.bill_item SET unit_price_with_vat=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record.bill_item_other_info.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordBillItemOtherInfo(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT bill_item_id,"
            + "absolute_discount,"                  // 1
            + "unit_price_original_with_vat,"       // 2
            + "unit_discount_with_vat,"             // 3
            + "unit_paragon_discount_with_vat,"     // 4
            + "unit_stock_price_without_vat "       // 5
            + "FROM record.bill_item_other_info ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // The key is bill_item_id. If several rows share one, the last row read wins, and its
            // converted values are written to all of them by a single UPDATE.
            Long id = rs.getLong("bill_item_id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("absolute_discount"),
                rs.getNumberFromDouble("unit_price_original_with_vat"),
                rs.getNumberFromDouble("unit_discount_with_vat"),
                rs.getNumberFromDouble("unit_paragon_discount_with_vat"),
                rs.getNumberFromDouble("unit_stock_price_without_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            // Values go back by position, d[0] absolute_discount through d[4]
            // unit_stock_price_without_vat, in the order they were read. A new column must take
            // the same index in the SELECT, the array and this UPDATE.
            sql = new StringBuilder("UPDATE record.bill_item_other_info SET ")
                    .append("absolute_discount=").append(d[0]).append(",")
                    .append("unit_price_original_with_vat=").append(d[1]).append(",")
                    .append("unit_discount_with_vat=").append(d[2]).append(",")
                    .append("unit_paragon_discount_with_vat=").append(d[3]).append(",")
                    .append("unit_stock_price_without_vat=").append(d[4]).append(" ")
                    .append("WHERE bill_item_id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record_working.bill.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordWorkingBill(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // The totals, the deposit and the discount of a working bill are converted together, so
        // all four end up in the same currency.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "total_price_with_vat,"               // 1
            + "total_price_with_vat_without_discount," // 2
            + "deposit,"                            // 3
            + "discount_amount "                    // 4
            + "FROM record_working.bill ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("total_price_with_vat"),
                rs.getNumberFromDouble("total_price_with_vat_without_discount"),
                rs.getNumberFromDouble("deposit"),
                rs.getNumberFromDouble("discount_amount")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record_working.bill SET ")
                    .append("total_price_with_vat=").append(d[0]).append(",")
                    .append("total_price_with_vat_without_discount=").append(d[1]).append(",")
                    .append("deposit=").append(d[2]).append(",")
                    .append("discount_amount=").append(d[3]).append(" ")
                    .append("WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record_working.bill_item.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordWorkingBillItem(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only unit_price_with_vat is converted, on every working bill item.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "unit_price_with_vat " // 1
            + "FROM record_working.bill_item ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("unit_price_with_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record_working.bill_item SET unit_price_with_vat=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record_working.bill_item_discount_other_info.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordWorkingBillItemDiscountOtherInfo(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        // As in the other_info tables, rows are keyed by bill_item_id, not by an id column.
        String sql = "SELECT bill_item_id,"
            + "absolute_discount "                  // 1
            + "FROM record_working.bill_item_discount_other_info ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("bill_item_id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("absolute_discount")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record_working.bill_item_discount_other_info SET ")
                    .append("absolute_discount=").append(d[0]).append(" ")
                    .append("WHERE bill_item_id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table record_working.bill_item_other_info.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertRecordWorkingBillItemOtherInfo(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT bill_item_id,"
            + "absolute_discount,"                  // 1
            + "unit_price_original_with_vat,"       // 2
            + "unit_discount_with_vat,"             // 3
            + "unit_paragon_discount_with_vat,"     // 4
            + "unit_stock_price_without_vat "       // 5
            + "FROM record_working.bill_item_other_info ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("bill_item_id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("absolute_discount"),
                rs.getNumberFromDouble("unit_price_original_with_vat"),
                rs.getNumberFromDouble("unit_discount_with_vat"),
                rs.getNumberFromDouble("unit_paragon_discount_with_vat"),
                rs.getNumberFromDouble("unit_stock_price_without_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE record_working.bill_item_other_info SET ")
                    .append("absolute_discount=").append(d[0]).append(",")
                    .append("unit_price_original_with_vat=").append(d[1]).append(",")
                    .append("unit_discount_with_vat=").append(d[2]).append(",")
                    .append("unit_paragon_discount_with_vat=").append(d[3]).append(",")
                    .append("unit_stock_price_without_vat=").append(d[4]).append(" ")
                    .append("WHERE bill_item_id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table synchronization.assortment_report.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertSynchronizationAssortmentReport(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Keys are String arrays, which a HashMap compares by identity, so every row read gets its
        // own entry and rows are never merged, even when their codes are equal. Entries are
        // reached only through keySet below, never by lookup with a new array.
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT assortment_code,"
            + "pos_id,"                                 // 1
            + "report_code,"                            // 2
            + "warehouse_code,"                         // 3
            + "price,"                                  // 4
            + "item_discount,"                          // 5
            + "subtotal_discount "                      // 6
            + "FROM synchronization.assortment_report ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // The four key columns together pick the row in the UPDATE. Their order here sets the
            // meaning of id[0] to id[3] below.
            String[] id = new String[]{
                rs.getString("assortment_code"),
                rs.getString("pos_id"),
                rs.getString("report_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price"),
                rs.getNumberFromDouble("item_discount"),
                rs.getNumberFromDouble("subtotal_discount")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            // The three amounts go back in the order price, item_discount, subtotal_discount,
            // matching d[0] to d[2].
            sql = new StringBuilder("UPDATE synchronization.assortment_report SET ")
                    .append("price=").append(d[0]).append(",")
                    .append("item_discount=").append(d[1]).append(",")
                    .append("subtotal_discount=").append(d[2]).append(" ")
                    .append("WHERE assortment_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND pos_id=").append(id[1]).append(" ")
                    .append("AND report_code=").append(id[2]).append(" ")
                    .append("AND warehouse_code='").append(DbController.escaped(id[3])).append("'").toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table synchronization.category_report.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertSynchronizationCategoryReport(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT category_code,"
            + "pos_id,"                                 // 1
            + "report_code,"                            // 2
            + "warehouse_code,"                         // 3
            + "price,"                                  // 4
            + "item_discount,"                          // 5
            + "subtotal_discount "                      // 6
            + "FROM synchronization.category_report ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            String[] id = new String[]{
                rs.getString("category_code"),
                rs.getString("pos_id"),
                rs.getString("report_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price"),
                rs.getNumberFromDouble("item_discount"),
                rs.getNumberFromDouble("subtotal_discount")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE synchronization.category_report SET ")
                    .append("price=").append(d[0]).append(",")
                    .append("item_discount=").append(d[1]).append(",")
                    .append("subtotal_discount=").append(d[2]).append(" ")
                    .append("WHERE category_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND pos_id=").append(id[1]).append(" ")
                    .append("AND report_code=").append(id[2]).append(" ")
                    .append("AND warehouse_code='").append(DbController.escaped(id[3])).append("'").toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table synchronization.order_report.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertSynchronizationOrderReport(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT commodity_code,"
            + "order_printer,"                          // 1
            + "pos_id,"                                 // 2
            + "report_code,"                            // 3
            + "warehouse_code,"                         // 4
            + "price "                                  // 5
            + "FROM synchronization.order_report ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // Here the key has five parts. order_printer is quoted and escaped like the code
            // columns, so it shifts pos_id, report_code and warehouse_code to id[2] to id[4].
            String[] id = new String[]{
                rs.getString("commodity_code"),
                rs.getString("order_printer"),
                rs.getString("pos_id"),
                rs.getString("report_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            // Only price is converted here. Report rows are matched on all five key parts.
            sql = new StringBuilder("UPDATE synchronization.order_report SET ")
                    .append("price=").append(d[0]).append(" ")
                    .append("WHERE commodity_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND order_printer='").append(DbController.escaped(id[1])).append("' ")
                    .append("AND pos_id=").append(id[2]).append(" ")
                    .append("AND report_code=").append(id[3]).append(" ")
                    .append("AND warehouse_code='").append(DbController.escaped(id[4])).append("'").toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table synchronization.plu_report.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertSynchronizationPluReport(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT commodity_code,"
            + "pos_id,"                                 // 1
            + "report_code,"                            // 2
            + "warehouse_code,"                         // 3
            + "price,"                                  // 4
            + "item_discount,"                          // 5
            + "subtotal_discount "                      // 6
            + "FROM synchronization.plu_report ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            String[] id = new String[]{
                rs.getString("commodity_code"),
                rs.getString("pos_id"),
                rs.getString("report_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price"),
                rs.getNumberFromDouble("item_discount"),
                rs.getNumberFromDouble("subtotal_discount")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE synchronization.plu_report SET ")
                    .append("price=").append(d[0]).append(",")
                    .append("item_discount=").append(d[1]).append(",")
                    .append("subtotal_discount=").append(d[2]).append(" ")
                    .append("WHERE commodity_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND pos_id=").append(id[1]).append(" ")
                    .append("AND report_code=").append(id[2]).append(" ")
                    .append("AND warehouse_code='").append(DbController.escaped(id[3])).append("'").toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table synchronization.plu_report_by_customer.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertSynchronizationPluReportByCustomer(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT commodity_code,"
            + "customer_id,"                            // 1
            + "pos_id,"                                 // 2
            + "report_code,"                            // 3
            + "warehouse_code,"                         // 4
            + "price,"                                  // 5
            + "item_discount,"                          // 6
            + "subtotal_discount "                      // 7
            + "FROM synchronization.plu_report_by_customer ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // customer_id is appended unquoted like pos_id, so it too must hold numeric text.
            String[] id = new String[]{
                rs.getString("commodity_code"),
                rs.getString("customer_id"),
                rs.getString("pos_id"),
                rs.getString("report_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price"),
                rs.getNumberFromDouble("item_discount"),
                rs.getNumberFromDouble("subtotal_discount")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            // customer_id sits at id[1], so pos_id, report_code and warehouse_code are id[2] to
            // id[4].
            sql = new StringBuilder("UPDATE synchronization.plu_report_by_customer SET ")
                    .append("price=").append(d[0]).append(",")
                    .append("item_discount=").append(d[1]).append(",")
                    .append("subtotal_discount=").append(d[2]).append(" ")
                    .append("WHERE commodity_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND customer_id=").append(id[1]).append(" ")
                    .append("AND pos_id=").append(id[2]).append(" ")
                    .append("AND report_code=").append(id[3]).append(" ")
                    .append("AND warehouse_code='").append(DbController.escaped(id[4])).append("'").toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table user_codes.action_pack_item.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertUserCodesActionPackItem(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        // The price and the price with VAT are converted and rounded separately, so their ratio
        // may shift slightly. At a rate of 30, 100 and 120 become 3.33 and 4.00, while 3.33 times
        // 1.2 is 3.996.
        String sql = "SELECT action_pack_code,commodity_code,warehouse_code,"
            + "selling_price,"                          // 1
            + "selling_price_and_vat "                  // 2
            + "FROM user_codes.action_pack_item ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            String[] id = new String[]{
                rs.getString("action_pack_code"),
                rs.getString("commodity_code"),
                rs.getString("warehouse_code")
            };
            Number[] d = new Number[]{
                rs.getNumberFromDouble("selling_price"),
                rs.getNumberFromDouble("selling_price_and_vat")
            };
            data.put(id, d);
        }
        rs.close();
        // The table is keyed by action pack, commodity and warehouse code since the update of
        // 1.0.7.0 dropped its id.
        java.sql.PreparedStatement ps = stmt.getConnection().prepareStatement("UPDATE user_codes.action_pack_item SET "
                + "selling_price=?,selling_price_and_vat=? WHERE action_pack_code=? AND commodity_code=? AND warehouse_code=?");
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
                setPrice(ps, i+1, d[i]);
            }
            ps.setString(3, id[0]);
            ps.setString(4, id[1]);
            ps.setString(5, id[2]);
            ps.addBatch();
        }
        ps.executeBatch();
        ps.close();
    }

    /** Method convert all SKK prices to EUR in table user_codes.amount_discount.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertUserCodesAmountDiscount(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only special_price is converted, on every amount discount.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "special_price "      // 1
            + "FROM user_codes.amount_discount ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("special_price")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE user_codes.amount_discount SET ")
                    .append("special_price=").append(d[0]).append(" ")
                    .append("WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table user_codes.bussiness_partner.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertUserCodesBussinessPartner(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // This table has a single value per id, so the map holds a plain Number instead of an
        // array. Null handling is the same as for the arrays.
        Map<Long, Number> data = new HashMap<Long, Number>();
        String sql = "SELECT id,"
            + "absolute_discount " // 1
            + "FROM user_codes.bussiness_partner";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number discount = rs.getNumberFromDouble("absolute_discount");
            data.put(id, discount);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number discount = data.get(id);
            if (discount!=null) {
                if (reverse) {
                    discount = discount.multiply(exchangeRate).round(2);
                } else {
                    discount = discount.divide(exchangeRate).round(2);
                }
            }
            sql = new StringBuilder("UPDATE user_codes.bussiness_partner SET ")
                    .append("absolute_discount=").append(discount).append(" ")
                    .append("WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table user_codes.commodity.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertUserCodesCommodity(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Both selling prices are converted and rounded separately. The one without VAT is not
        // derived from the one with VAT.
        Map<String, Number[]> data = new HashMap<String, Number[]>();
        String sql = "SELECT commodity_code,"
            + "selling_price_without_vat,"  // 1
            + "selling_price_with_vat "     // 2
            + "FROM user_codes.commodity ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            String id = rs.getString("commodity_code");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("selling_price_without_vat"),
                rs.getNumberFromDouble("selling_price_with_vat")
            };
            data.put(id, d);
        }
        rs.close();
        // The table is keyed by commodity code since the update of 1.0.7.0 dropped its id.
        java.sql.PreparedStatement ps = stmt.getConnection().prepareStatement("UPDATE user_codes.commodity SET "
                + "selling_price_without_vat=?, selling_price_with_vat=? WHERE commodity_code=?");
        for (String id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
                setPrice(ps, i+1, d[i]);
            }
            ps.setString(3, id);
            ps.addBatch();
        }
        ps.executeBatch();
        ps.close();
    }

    /** Method convert all SKK prices to EUR in table user_codes.package.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertUserCodesPackage(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT commodity_code,"
            + "package_level,"              // 1
            + "pos_id,"                     // 2
            + "unit_price_with_vat,"        // 3
            + "unit_price_with_vat_1,"      // 4
            + "unit_price_with_vat_2,"      // 5
            + "unit_price_with_vat_3,"      // 6
            + "unit_price_with_vat_4,"      // 7
            + "unit_price_with_vat_5 "      // 8
            + "FROM user_codes.package ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // A package row is picked by commodity_code, package_level and pos_id. The last two go
            // into the UPDATE unquoted.
            String[] id = new String[]{
                rs.getString("commodity_code"),
                rs.getString("package_level"),
                rs.getString("pos_id")
            };
            // Six price levels, d[0] to d[5], are written back in the same order. Each is rounded
            // on its own.
            Number[] d = new Number[]{
                rs.getNumberFromDouble("unit_price_with_vat"),
                rs.getNumberFromDouble("unit_price_with_vat_1"),
                rs.getNumberFromDouble("unit_price_with_vat_2"),
                rs.getNumberFromDouble("unit_price_with_vat_3"),
                rs.getNumberFromDouble("unit_price_with_vat_4"),
                rs.getNumberFromDouble("unit_price_with_vat_5")
            };
            data.put(id, d);
        }
        rs.close();
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            // A NULL package_level or pos_id is written as "= null", which matches no row, so such
            // a package keeps its old prices.
            sql = new StringBuilder("UPDATE user_codes.package SET ")
                    .append("unit_price_with_vat=").append(d[0]).append(",")
                    .append("unit_price_with_vat_1=").append(d[1]).append(",")
                    .append("unit_price_with_vat_2=").append(d[2]).append(",")
                    .append("unit_price_with_vat_3=").append(d[3]).append(",")
                    .append("unit_price_with_vat_4=").append(d[4]).append(",")
                    .append(" unit_price_with_vat_5=").append(d[5]).append(" ")
                    .append("WHERE commodity_code='").append(DbController.escaped(id[0])).append("' ")
                    .append("AND package_level=").append(id[1]).append(" ")
                    .append("AND pos_id=").append(id[2]).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table warehouse.booking.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertWarehouseBooking(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only the deposit is converted, on every booking.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "deposit " // 1
            + "FROM warehouse.booking ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("deposit")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE warehouse.booking SET deposit=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table warehouse.booking_item.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertWarehouseBookingItem(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only price_without_vat is converted, on every booking item.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "price_without_vat " // 1
            + "FROM warehouse.booking_item ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price_without_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE warehouse.booking_item SET price_without_vat=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table warehouse.commodity_amount.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertWarehouseCommodityAmount(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        Map<String[], Number[]> data = new HashMap<String[], Number[]>();
        String sql = "SELECT commodity_code,warehouse_code,commodity_batch,"
            + "selling_price_without_vat,"      // 1
            + "selling_price_without_vat_1,"    // 2
            + "selling_price_without_vat_2,"    // 3
            + "selling_price_without_vat_3,"    // 4
            + "selling_price_without_vat_4,"    // 5
            + "selling_price_without_vat_5,"    // 6
            + "selling_price_with_vat,"         // 7
            + "selling_price_with_vat_1,"       // 8
            + "selling_price_with_vat_2,"       // 9
            + "selling_price_with_vat_3,"       // 10
            + "selling_price_with_vat_4,"       // 11
            + "selling_price_with_vat_5,"       // 12
            + "stock_price "                    // 13
            + "FROM warehouse.commodity_amount ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            String[] id = new String[]{
                rs.getString("commodity_code"),
                rs.getString("warehouse_code"),
                rs.getString("commodity_batch")
            };
            // Thirteen prices are read. d[0] to d[5] are the levels without VAT, d[6] to d[11] the
            // levels with VAT, and d[12] is stock_price. The UPDATE writes them back by the same
            // indexes.
            Number[] d = new Number[]{
                rs.getNumberFromDouble("selling_price_without_vat"),
                rs.getNumberFromDouble("selling_price_without_vat_1"),
                rs.getNumberFromDouble("selling_price_without_vat_2"),
                rs.getNumberFromDouble("selling_price_without_vat_3"),
                rs.getNumberFromDouble("selling_price_without_vat_4"),
                rs.getNumberFromDouble("selling_price_without_vat_5"),
                rs.getNumberFromDouble("selling_price_with_vat"),
                rs.getNumberFromDouble("selling_price_with_vat_1"),
                rs.getNumberFromDouble("selling_price_with_vat_2"),
                rs.getNumberFromDouble("selling_price_with_vat_3"),
                rs.getNumberFromDouble("selling_price_with_vat_4"),
                rs.getNumberFromDouble("selling_price_with_vat_5"),
                rs.getNumberFromDouble("stock_price")
            };
            data.put(id, d);
        }
        rs.close();
        // The table is keyed by commodity, warehouse and batch since the update of 1.0.7.0
        // dropped its id. Values are written back by the indexes used when reading, d[0] to d[12].
        java.sql.PreparedStatement ps = stmt.getConnection().prepareStatement("UPDATE warehouse.commodity_amount SET "
                + "selling_price_without_vat=?,selling_price_without_vat_1=?,selling_price_without_vat_2=?,"
                + "selling_price_without_vat_3=?,selling_price_without_vat_4=?,selling_price_without_vat_5=?,"
                + "selling_price_with_vat=?,selling_price_with_vat_1=?,selling_price_with_vat_2=?,"
                + "selling_price_with_vat_3=?,selling_price_with_vat_4=?,selling_price_with_vat_5=?,"
                + "stock_price=? WHERE commodity_code=? AND warehouse_code=? AND commodity_batch=?");
        for (String[] id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
                setPrice(ps, i+1, d[i]);
            }
            ps.setString(14, id[0]);
            ps.setString(15, id[1]);
            ps.setString(16, id[2]);
            ps.addBatch();
        }
        ps.executeBatch();
        ps.close();
    }

    /** Method convert all SKK prices to EUR in table warehouse.reservation.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertWarehouseReservation(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only the deposit is converted, on every reservation.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "deposit " // 1
            + "FROM warehouse.reservation ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("deposit")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE warehouse.reservation SET deposit=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method convert all SKK prices to EUR in table warehouse.reservation_item.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @throws Exception
     *  @category JDBC
     */
    public static void convertWarehouseReservationItem(Statement stmt, Number exchangeRate, boolean reverse)
            throws Exception {
        // Only price_without_vat is converted, on every reservation item.
        Map<Long, Number[]> data = new HashMap<Long, Number[]>();
        String sql = "SELECT id,"
            + "price_without_vat " // 1
            + "FROM warehouse.reservation_item ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            Number[] d = new Number[]{
                rs.getNumberFromDouble("price_without_vat")
            };
            data.put(id, d);
        }
        rs.close();
        for (Long id : data.keySet()) {
            Number[] d = data.get(id);
            for (int i=0;i<d.length;i++) {
                if (d[i]!=null) {
                    if (reverse) {
                        d[i] = d[i].multiply(exchangeRate).round(2);
                    } else {
                        d[i] = d[i].divide(exchangeRate).round(2);
                    }
                }
            }
            sql = new StringBuilder("UPDATE warehouse.reservation_item SET price_without_vat=")
                    .append(d[0]).append(" WHERE id=").append(id).toString();
            stmt.addBatch(sql);
        }
        stmt.executeBatch();
    }

    /** Method replaces every active payment type in table user_codes.payment_type by a copy with
     *  swapped currency, renames and deletes the original and adds a new SKK cash payment type.
     *  @param stmt object Statement for executing sql
     *  @param exchangeRate Number euro exchange rate
     *  @param reverse boolean <code>true</code> - convert from euro, <code>false</code> - convert to euro
     *  @param newPrimary new primary currency
     *  @param newSecondary new secondary currency
     *  @param oldPayment old choosen payment type
     *  @return the copy replacing the old choosen payment type, or <code>oldPayment</code> if it was not replaced
     *  @throws Exception
     *  @category JDBC
     */
    public static PaymentType convertPaymentType(Statement stmt, Number exchangeRate, boolean reverse, Currency newPrimary, Currency newSecondary, PaymentType oldPayment)
            throws Exception {
        // This stays oldPayment unless the loop replaces the type that has the same id.
        PaymentType returnPayment = oldPayment;
        List<Long> data = new ArrayList<Long>();
        // getBooleanValue(false) renders false in the form the database expects. Only types not
        // yet deleted are read, in id order.
        String sql = new StringBuilder("SELECT id FROM user_codes.payment_type where deleted=")
                .append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" ORDER BY id").toString();
        // Ids are collected and the ResultSet is closed first, because PaymentType objects are
        // built and saved through the same Statement afterwards.
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            Long id = rs.getLong("id");
            data.add(id);
        }
        rs.close();
        // This starts at -1 so that, when no type has an index, the added type gets 0.
        int mediaKeyIndex = -1;
        for (int i=0;i<data.size();i++) {
            Long id = data.get(i);
            PaymentType payment = new PaymentType(id);
            // The highest index is taken over every non-deleted type, active or not, including
            // those replaced below. Example: indexes 0, 2 and 5 give the added type 6.
            if (payment.getMediaKeyIndex()!=null &&
                payment.getMediaKeyIndex() > mediaKeyIndex) {
                mediaKeyIndex = payment.getMediaKeyIndex();
            }
            // Only stored, active types are replaced. Inactive ones keep their currency and name.
            if (!payment.isNew() && payment.isActive()) {
                PaymentType newPayment = payment.clone();
                // Copies get a smallest coin of 0.01, whatever the original had.
                newPayment.setSmallestCoin(new Number("0.01"));
                // Primary and secondary are swapped. A type in any other currency keeps that
                // currency in its copy.
                if (payment.getCurrency().equals(newPrimary)) {
                    newPayment.setCurrency(newSecondary);
                } else if (payment.getCurrency().equals(newSecondary)) {
                    newPayment.setCurrency(newPrimary);
                }
                // oldPayment must not be null whenever at least one active type exists, because
                // its id is read here.
                if (payment.getId().equals(oldPayment.getId())) {
                    returnPayment = newPayment;
                }
                // The rename is saved before delete is called, so the old_ prefix is stored
                // whatever delete then does with the row.
                payment.setName(new StringBuilder("old_").append(payment.getName()).toString());
                // The copy is saved before the original is changed, so if this save fails the
                // original is still as it was.
                newPayment.save(stmt);
                payment.save(stmt);
                payment.delete(stmt);
            }
        }
        // This type is added on every call, in both directions, with newSecondary as its currency.
        // Nothing checks for one added by an earlier call.
        PaymentType newPayment = new PaymentType();
        newPayment.setActive(true);
        newPayment.setCurrency(newSecondary);
        newPayment.setFmId(4);
        // The index is one above the highest seen, so it does not take an index held by any
        // non-deleted type.
        newPayment.setMediaKeyIndex(mediaKeyIndex+1);
        newPayment.setName("SKK hotovosť");
        newPayment.setNumberOfParagonCopy(0);
        newPayment.setOpenDrawerNumber(1);
        newPayment.setOverPay(true);
        // The new type is bound to the current POS taken from ERPSingleton.
        newPayment.setPos(ERPSingleton.getPos());
        newPayment.setReturnablePayment(true);
        // The added type rounds to 0.5, unlike the 0.01 set on the copies.
        newPayment.setSmallestCoin(new Number("0.5"));
        newPayment.setUsePaymentTerminal(false);
        // The added type is saved through the same Statement, after all replacements are done.
        newPayment.save(stmt);
        return returnPayment;
    }

    /** Sets a converted price as a parameter, null as SQL NULL. */
    private static void setPrice(java.sql.PreparedStatement ps, int index, Number price) throws java.sql.SQLException {
        if (price==null) {
            ps.setNull(index, java.sql.Types.DOUBLE);
        } else {
            ps.setDouble(index, price.doubleValue());
        }
    }
}
