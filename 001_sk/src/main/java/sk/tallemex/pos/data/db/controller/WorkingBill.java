/*
 * Reads and writes the point of sale's open bills in the record_working schema: bill rows, the
 * address rows attached to them, per-desk sub-desk counters and the bill sequencers. Most
 * operations come in pairs. One overload takes a Statement, builds its SQL by string concatenation
 * with text passed through escaped, and does the work, so several calls can share one statement
 * and transaction. The other is a wrapper that creates a Statement on the ERPSingleton connection,
 * sometimes wraps the call in transactionBegin/Commit/Rollback, and logs any SQLException. Bills
 * are found by id or by company, desk and sub-desk, and listings are added to lists the caller
 * supplies.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.sql.ResultSet;

public class WorkingBill extends DbController {
    /**
     * Shared by every method here to log SQL failures; most wrappers log and swallow the exception
     * rather than pass it on.
     */
    static Logger logger = Logger.getLogger(WorkingBill.class.toString());

    /**
     * Name of the sequencer that getNextSequencerId draws from when save inserts a bill that is
     * new.
     */
    public static final String SEQUENCE_ID = "record_working.bill_id";
    /**
     * Name of the sequencer that resetInternalSequencer sets back to zero; within this file
     * nothing else reads it.
     */
    public static final String INTERNAL_SEQUENCE = "record_working.internal_sequence";

    /**
     * Opens one bill by id on a statement of its own. Null comes back in three cases: the id is
     * null, no row matches, or the query fails, and a failure is only logged at info level.
     */
    public static sk.tallemex.pos.data.dao.WorkingBill open(Long id) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.WorkingBill bill = open(stmt, id);
            stmt.close();
            return bill;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
            return null;
        }
    }

    /**
     * Resolves company, desk and sub-desk to a bill id, then loads that bill on the same
     * statement. When no bill sits at that desk the id is null, and open returns null without
     * running a second query.
     */
    public static sk.tallemex.pos.data.dao.WorkingBill xopen(Long companyId, String table, Integer subtable) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            Long id = xfindBillForTable(stmt, companyId, table, subtable);
            sk.tallemex.pos.data.dao.WorkingBill bill = open(stmt, id);
            stmt.close();
            return bill;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
            return null;
        }
    }

    /**
     * Maps one record_working.bill row onto a new bill object, or returns null for a null id or a
     * missing row. Some columns take other names on the object: desk becomes table, sub_desk
     * becomes subTable and owner_pos becomes ownerPosNumber. Money columns are read as double and
     * wrapped in sk.tallemex.math.Number. The ResultSet is the project's wrapper and is closed
     * before returning, so the caller's statement can be reused at once.
     */
    public static sk.tallemex.pos.data.dao.WorkingBill open(Statement stmt, Long id) throws SQLException {
        sk.tallemex.pos.data.dao.WorkingBill bill = null;
        if (id == null) return null;
        String sql = "SELECT * FROM record_working.bill WHERE id=" + id;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            bill = new sk.tallemex.pos.data.dao.WorkingBill();
            bill.setId(rs.getLong("id"));
            bill.setCompanyId(rs.getLong("company_id"));
            bill.setCustomerId(rs.getLong("customer_id"));
            bill.setPosId(rs.getLong("pos_id"));
            bill.setDiscountUserId(rs.getLong("discount_user_id"));
            bill.setUserId(rs.getLong("user_id"));
            bill.setDealerId(rs.getLong("dealer_id"));
            bill.setSubTable(rs.getInt("sub_desk"));
            bill.setTable(rs.getString("desk"));
            bill.setTotalPriceWithVat(new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")));
            bill.setDiscount(new sk.tallemex.math.Number(rs.getDouble("discount")));
            bill.setTotalPriceWithVatWithoutDiscount(new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat_without_discount")));
            bill.setDeposit(new sk.tallemex.math.Number(rs.getDouble("deposit")));
            bill.setReturnCommodityReason(rs.getString("return_commodity_reason"));
            bill.setDiscountAmount(new sk.tallemex.math.Number(rs.getDouble("discount_amount")));
            bill.setCustomerPerson(rs.getString("customer_person"));
            bill.setDepositFromBillId(rs.getLong("deposit_from_bill_id"));
            bill.setFullCancellationFromBillId(rs.getLong("full_cancellation_from_bill_id"));
            bill.setDescription(rs.getString("description"));
            bill.setDepositVoid(rs.getBoolean("deposit_void"));
            bill.setRefundAsset(rs.getBoolean("is_refund_asset"));
            bill.setRefundAssetType(rs.getInt("refund_asset_type"));
            bill.setOwnerPosNumber(rs.getInt("owner_pos"));
            bill.setCreationTime(rs.getTimestamp("creation_time"));
            bill.setInternalSequence(rs.getLong("internal_sequence"));
        }
        rs.close();
        return bill;
    }

    /**
     * Loads the address row stored for a bill into a new BussinessPartner, with reg_number going
     * to IcoPartner. Returns null for a null id or when the bill has no address row. If several
     * rows exist, only the first one returned is used.
     */
    public static BussinessPartner openCustomer(Statement stmt, Long id) throws SQLException {
        BussinessPartner customer = null;
        if (id == null) return null;
        String sql = "SELECT * FROM record_working.bill_address WHERE bill_id=" + id;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            customer = BussinessPartner.create();
            customer.setIcoPartner(rs.getString("reg_number"));
            customer.setName(rs.getString("name"));
            customer.setAddress1(rs.getString("address1"));
            customer.setAddress2(rs.getString("address2"));
            customer.setCity(rs.getString("city"));
            customer.setPostalCode(rs.getString("postal_code"));
        }
        rs.close();
        return customer;
    }

    /**
     * Saves a bill inside a transaction of its own. On any SQLException the transaction is rolled
     * back, the statement closed and the exception rethrown, so the caller sees the failure and no
     * partial insert or update stays behind.
     */
    public static sk.tallemex.pos.data.dao.WorkingBill save(sk.tallemex.pos.data.dao.WorkingBill bill) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            bill = save(stmt, bill);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return bill;

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Inserts the bill when isNew reports it new, otherwise updates it by id. In both cases the
     * same bill instance is changed and returned, and its id is set or changed in place.
     */
    public static sk.tallemex.pos.data.dao.WorkingBill save(Statement stmt, sk.tallemex.pos.data.dao.WorkingBill bill) throws SQLException {
        String sql;
        if (bill.isNew()) {
            // The id is assigned before the SQL is built, so the insert uses it and the caller
            // sees the new id on the bill afterwards.
            Long id = getNextSequencerId(SEQUENCE_ID);
            bill.setId(id);
            // Null fields are not always written as SQL null. A null sub-desk becomes 1,
            // description and customer_person become '', internal_sequence becomes 0, owner_pos
            // becomes this POS's number and creation_time becomes the current time. For example, a
            // bill with table "5" and no sub-desk is stored as desk='5', sub_desk=1. The values
            // list must stay in the same order as the column list.
            sql = "insert into record_working.bill (id,desk,sub_desk,total_price_with_vat_without_discount,discount,discount_amount,total_price_with_vat,deposit,return_commodity_reason,description,discount_user_id,user_id,dealer_id,pos_id,company_id,is_refund_asset, refund_asset_type,deposit_void, owner_pos, creation_time, internal_sequence,deposit_from_bill_id,full_cancellation_from_bill_id,customer_person,customer_id)" +
                    " VALUES (" +
                    bill.getId() + "," +
                    ((bill.getTable() == null) ? "null," : ("'" + escaped(bill.getTable()) + "',")) +
                    ((bill.getSubTable() == null) ? "1," : bill.getSubTable() + ",") +
                    (bill.getTotalPriceWithVatWithoutDiscount() == null ? "null," : bill.getTotalPriceWithVatWithoutDiscount() + ",") +
                    (bill.getDiscount() == null ? "null," : bill.getDiscount() + ",") +
                    (bill.getDiscountAmount() == null ? "null," : bill.getDiscountAmount() + ",") +
                    (bill.getTotalPriceWithVat() == null ? "null," : bill.getTotalPriceWithVat() + ",") +
                    (bill.getDeposit() == null ? "null," : bill.getDeposit() + ",") +
                    (bill.getReturnCommodityReason() == null ? "null," : ("'" + escaped(bill.getReturnCommodityReason()) + "',")) +
                    (bill.getDescription() == null ? "''," : ("'" + escaped(bill.getDescription()) + "',")) +
                    (bill.getDiscountUserId() == null ? "null," : bill.getDiscountUserId() + ",") +
                    (bill.getUserId() == null ? "null," : bill.getUserId() + ",") +
                    (bill.getDealerId() == null ? "null," : bill.getDealerId() + ",") +
                    (bill.getPosId() == null ? "null," : bill.getPosId() + ",") +
                    (bill.getCompanyId() == null ? "null," : bill.getCompanyId() + ",") +
                    ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isRefundAsset()) + ", " +
                    bill.getRefundAssetType() + "," +
                    ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isDepositVoid()) + ", " +
                    (bill.getOwnerPosNumber() == null ? ERPSingleton.getPos().getPosNumber() + "," : bill.getOwnerPosNumber() + ",") +
                    (bill.getCreationTime() == null ? ("'" + new Timestamp(System.currentTimeMillis()) + "',") : ("'" + bill.getCreationTime() + "',")) +
                    (bill.getInternalSequence() == null ? "0," : bill.getInternalSequence() + ",") +
                    (bill.getDepositFromBillId() == null ? "null," : bill.getDepositFromBillId() + ",") +
                    (bill.getFullCancellationFromBillId() == null ? "null," : bill.getFullCancellationFromBillId() + ",") +
                    (bill.getCustomerPerson() == null ? "'',": ("'" + escaped(bill.getCustomerPerson()) + "',")) +
                    (bill.getCustomerId() == null ? "null)": bill.getCustomerId() + ")");
            stmt.execute(sql);
        } else {
            // Rewrites every column with the same null defaults as the insert. A bill that still
            // has no creation time therefore gets the moment of this update.
            sql = "update record_working.bill set " +
                    "desk=" + ((bill.getTable() == null) ? "null," : ("'" + escaped(bill.getTable()) + "',")) +
                    "sub_desk=" + ((bill.getSubTable() == null) ? "1," : bill.getSubTable() + ",") +
                    "total_price_with_vat_without_discount=" + (bill.getTotalPriceWithVatWithoutDiscount() == null ? "null," : bill.getTotalPriceWithVatWithoutDiscount() + ",") +
                    "discount=" + (bill.getDiscount() == null ? "null," : bill.getDiscount() + ",") +
                    "discount_amount=" + (bill.getDiscountAmount() == null ? "null," : bill.getDiscountAmount() + ",") +
                    "total_price_with_vat=" + (bill.getTotalPriceWithVat() == null ? "null," : bill.getTotalPriceWithVat() + ",") +
                    "deposit=" + (bill.getDeposit() == null ? "null," : bill.getDeposit() + ",") +
                    "discount_user_id=" + (bill.getDiscountUserId() == null ? "null," : bill.getDiscountUserId() + ",") +
                    "user_id=" + (bill.getUserId() == null ? "null," : bill.getUserId() + ",") +
                    "dealer_id=" + (bill.getDealerId() == null ? "null," : bill.getDealerId() + ",") +
                    "pos_id=" + (bill.getPosId() == null ? "null," : bill.getPosId() + ",") +
                    "company_id=" + (bill.getCompanyId() == null ? "null," : bill.getCompanyId() + ",") +
                    "is_refund_asset=" + ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isRefundAsset()) + ", " +
                    "refund_asset_type=" + bill.getRefundAssetType() + ", " +
                    "deposit_void=" + ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isDepositVoid()) + ", " +
                    "owner_pos=" + (bill.getOwnerPosNumber() == null ? ERPSingleton.getPos().getPosNumber() + "," : bill.getOwnerPosNumber() + ",") +
                    "creation_time=" + (bill.getCreationTime() == null ? ("'" + new Timestamp(System.currentTimeMillis()) + "',") : ("'" + bill.getCreationTime() + "',")) +
                    "internal_sequence=" + (bill.getInternalSequence() == null ? "0," : bill.getInternalSequence() + ",") +
                    "deposit_from_bill_id=" + (bill.getDepositFromBillId() == null ? "null," : bill.getDepositFromBillId() + ",") +
                    "full_cancellation_from_bill_id=" + (bill.getFullCancellationFromBillId() == null ? "null," : bill.getFullCancellationFromBillId() + ",") +
                    "customer_person=" + (bill.getCustomerPerson() == null ? "'',": ("'" + escaped(bill.getCustomerPerson()) + "',")) +
                    "customer_id=" + (bill.getCustomerId() == null ? "null,": bill.getCustomerId() + ",") +
                    "description=" + (bill.getDescription() == null ? "'',": ("'" + escaped(bill.getDescription()) + "',")) +
                    "return_commodity_reason=" + (bill.getReturnCommodityReason() == null ? "null": ("'" + escaped(bill.getReturnCommodityReason()) + "'")) +
                    " where id=" + bill.getId();
            stmt.execute(sql);
            // Zero updated rows means no row has this id, for example because it was deleted
            // meanwhile. The id is then cleared and save runs again on the same statement; the
            // recursive result is not needed, since it changes this same bill object.
            if (stmt.getUpdateCount() == 0) {
                System.out.println("Updating bill id " + bill.getId() + " count=0, save with new Id");
                bill.setId(null);
                save(stmt, bill);
            }
        }
        return bill;
    }

    /**
     * Replaces the bill's address: the delete and the insert run as one batch, so each call leaves
     * a single address row from this path. The bill must already hold its id, so it has to be
     * saved first. Null partner fields are stored as SQL null.
     */
    public static BussinessPartner saveCustomer(Statement stmt, sk.tallemex.pos.data.dao.WorkingBill bill, BussinessPartner customer) throws SQLException {
        String sql;
        sql = "DELETE FROM record_working.bill_address WHERE bill_id=" + bill.getId();
        stmt.addBatch(sql);
        sql = "INSERT INTO record_working.bill_address (bill_id,reg_number,name,address1,address2,city,postal_code) VALUES (" +
                bill.getId() + ", " +
                (customer.getIcoPartner() == null ? "null" : "'" + escaped(customer.getIcoPartner()) + "'") + ", " +
                (customer.getName() == null ? "null" : "'" + escaped(customer.getName()) + "'") + ", " +
                (customer.getAddress1() == null ? "null" : "'" + escaped(customer.getAddress1()) + "'") + ", " +
                (customer.getAddress2() == null ? "null" : "'" + escaped(customer.getAddress2()) + "'") + ", " +
                (customer.getCity() == null ? "null" : "'" + escaped(customer.getCity()) + "'") + ", " +
                (customer.getPostalCode() == null ? "null" : "'" + escaped(customer.getPostalCode()) + "'") + " " +
                ") ";
        stmt.addBatch(sql);
        stmt.executeBatch();
        return customer;
    }

    /**
     * Deletes a bill inside a transaction of its own. An SQLException is logged and rolled back
     * but not rethrown, so the caller cannot tell from this method whether the rows were removed.
     */
    public static void delete(sk.tallemex.pos.data.dao.WorkingBill bill) throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, bill);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
        }
        stmt.close();
    }

    /**
     * Removes the address rows before the bill row and then clears the bill's id. A bill whose id
     * is already null is left untouched and no SQL runs.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.WorkingBill bill) throws SQLException {
        String sql;
        if (bill.getId() != null) {
            sql = "DELETE FROM record_working.bill_address WHERE bill_id=" + bill.getId();
            stmt.execute(sql);
            sql = "DELETE FROM record_working.bill WHERE id=" + bill.getId();
            stmt.execute(sql);
            bill.setId(null);
        }
    }

    /**
     * Wrapper that logs a query failure and returns null, so null can mean either "no bill" or
     * "error".
     */
    public static Long xfindBillForTable(Long companyId, String table, Integer subtable) throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        Long id = null;
        try {
            id = xfindBillForTable(stmt, companyId, table, subtable);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
        }
        stmt.close();
        return id;
    }

    /**
     * Looks up a bill by company, desk and sub-desk and returns the id of the first row, or null
     * when none matches. The query has no ORDER BY, so if several bills match, the database
     * decides which id comes back.
     */
    public static Long xfindBillForTable(Statement stmt, Long companyId, String table, Integer subtable) throws SQLException {
        Long _id;
        String sql = "SELECT id FROM record_working.bill WHERE company_id=" + companyId + " AND desk='" + escaped(table) + "' AND sub_desk=" + subtable;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            _id = rs.getLong("id");
            rs.close();
            return _id;
        }
        rs.close();
        return null;
    }

    /**
     * Fills ids with the bills at one desk. On failure the error is logged, and the list keeps
     * whatever was added before the failure.
     */
    public static void getParagonIdsForTable(Long companyId, String tableNumber, List<Long> ids) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getParagonIdsForTable(stmt, companyId, tableNumber, ids);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "", e1);
                }
            }
        }
    }

    public static void getParagonIdsForTable(Statement stmt, Long companyId, String tableNumber, List<Long> ids) throws SQLException {
        String sql;
        // All sub-desks of the desk match, since sub_desk is not filtered. Concatenating with ""
        // turns a null tableNumber into the text null before escaping.
        sql = "SELECT * FROM record_working.bill WHERE company_id=" + companyId + " AND desk='" + escaped(tableNumber + "") + "'";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
    }

    /**
     * Fills infos with summaries of the bills at one desk. Errors are logged and not rethrown.
     */
    public static void getParagonInfosForTable(Long companyId, String tableNumber, List<ParagonInfo> infos) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getParagonInfosForTable(stmt, companyId, tableNumber, infos);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "", e1);
                }
            }
        }
    }

    public static void getParagonInfosForTable(Statement stmt, Long companyId, String tableNumber, List<ParagonInfo> infos) throws SQLException {
        String sql;
        ParagonInfo info;
        // The left joins keep bills that have no user, no address row or no business partner; the
        // joined columns then come back null. cust1 is the name from the bill's own address, cust2
        // the name of the business partner set as customer_id.
        sql = "SELECT bill.owner_pos as owner, bill.id as id, bill.desk AS desk, bill.sub_desk AS sub_desk, bill.total_price_with_vat AS total_price_with_vat, usert.name_for_paragon AS user_name, usert.id AS user_id, bill.customer_id as customid,bill.creation_time as creation_time, cust2.name as cust2name, cust1.name as cust1name " +
                " FROM record_working.bill bill " +
                " LEFT JOIN user_codes.users usert ON (usert.id=bill.user_id) " +
                " LEFT JOIN record_working.bill_address cust1 ON (cust1.bill_id=bill.id)" +
                " LEFT JOIN user_codes.bussiness_partner cust2 ON (cust2.id=bill.customer_id) " +
                "WHERE company_id=" + companyId + " AND desk='" + escaped(tableNumber + "") + "'";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            // Chooses the customer name for the summary. With no customer_id, the bill's address
            // name is used, or "" when it is null or empty. A bill whose customer_id is the POS's
            // own customer gets "". Any other customer_id gets the partner name. The wrapper's
            // getLong returns a Long, which is why it is compared with null here.
            if (rs.getLong("customid") == null) {
                if (rs.getString("cust1name") == null || rs.getString("cust1name").equals(""))
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), "", rs.getTimestamp("creation_time"));
                else
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), rs.getString("cust1name"), rs.getTimestamp("creation_time"));

            } else {
                // For example, if the POS customer has id 7, a bill with customer_id 7 shows no
                // name, while one with customer_id 12 shows partner 12's name, or null when the
                // join found no partner.
                if (rs.getLong("customid").equals(ERPSingleton.getPos().getCustomer().getId())) {
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), "", rs.getTimestamp("creation_time"));
                } else {
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), rs.getString("cust2name"), rs.getTimestamp("creation_time"));
                }
            }
            infos.add(info);
        }
        rs.close();
    }

    /**
     * Fills infos with summaries of every bill of the company. Errors are logged and not rethrown.
     */
    public static void getParagonInfos(Long companyId, List<ParagonInfo> infos) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getParagonInfos(stmt, companyId, infos);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "", e1);
                }
            }
        }
    }

    public static void getParagonInfos(Statement stmt, Long companyId, List<ParagonInfo> infos) throws SQLException {
        String sql;
        ParagonInfo info;
        // Same row-to-summary rules as the desk query, but not filtered by desk, and sorted by
        // desk and then sub-desk, so bills of one desk come out together.
        sql = "SELECT bill.owner_pos as owner, bill.id as id, bill.desk AS desk, bill.sub_desk AS sub_desk, bill.total_price_with_vat AS total_price_with_vat, bill.creation_time AS creation_time,usert.id AS user_id, usert.name_for_paragon AS user_name, usert.name AS user_name1,bill.customer_id as customid, cust2.name as cust2name, cust1.name as cust1name " +
                " FROM record_working.bill bill " +
                " LEFT JOIN user_codes.users usert ON (usert.id=bill.user_id) " +
                " LEFT JOIN record_working.bill_address cust1 ON (cust1.bill_id=bill.id)" +
                " LEFT JOIN user_codes.bussiness_partner cust2 ON (cust2.id=bill.customer_id) " +
                "WHERE company_id=" + companyId + " " +
                "ORDER BY desk,sub_desk";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            if (rs.getLong("customid") == null) {
                if (rs.getString("cust1name") == null || rs.getString("cust1name").equals(""))
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), "", rs.getTimestamp("creation_time"));
                else
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), rs.getString("cust1name"), rs.getTimestamp("creation_time"));

            } else {
                if (rs.getLong("customid").equals(ERPSingleton.getPos().getCustomer().getId())) {
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), "", rs.getTimestamp("creation_time"));
                } else {
                    info = new ParagonInfo(rs.getLong("id"), rs.getInt("owner"), rs.getString("desk"), rs.getString("sub_desk"), new sk.tallemex.math.Number(rs.getDouble("total_price_with_vat")), rs.getLong("user_id"), rs.getString("cust2name"), rs.getTimestamp("creation_time"));
                }
            }
            infos.add(info);
        }
        rs.close();
    }

    /**
     * Hands out the next sub-desk number for one POS, calendar day and desk, keeping one counter
     * row per such key in sub_desk_sequencer. It must run inside a transaction so that the row
     * lock from FOR UPDATE is held until the increment commits.
     */
    public static Integer xgenerSubDeskId(Statement stmt, Long posId, Date date, String desk) throws SQLException {
        String sql;
        ResultSet rs;
        Integer subDesk;
        // java.sql.Date prints as yyyy-mm-dd, so every time on the same day maps to the same
        // bill_date key.
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());
        // FOR UPDATE locks the counter row, so concurrent callers for the same key wait for each
        // other instead of reading the same value.
        sql = "SELECT sub_desk FROM record_working.sub_desk_sequencer WHERE pos_id=" + posId + " AND bill_date='" + sqlDate + "' AND desk='" + escaped(desk) + "' FOR UPDATE";
        rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            subDesk = rs.getInt("sub_desk");
            rs.close();
            sql = "UPDATE record_working.sub_desk_sequencer SET " +
                    "sub_desk=sub_desk+1 " +
                    "WHERE pos_id=" + posId + " AND bill_date='" + sqlDate + "' AND desk=" + ((desk == null) ? "null" : "'" + escaped(desk) + "'");
            stmt.execute(sql);
            // The stored value is the last number handed out: if the row holds 3, it is raised to
            // 4 and 4 is returned.
            return subDesk + 1;
        } else {
            rs.close();
            // The first request for a key on a given day creates the row with 1, and 1 is
            // returned.
            sql = "INSERT INTO record_working.sub_desk_sequencer (pos_id,bill_date,desk,sub_desk) VALUES (" +
                    posId + ", " +
                    "'" + sqlDate + "', " +
                    ((desk == null) ? "null" : "'" + escaped(desk) + "'") + ", " +
                    1 +
                    ") ";
            stmt.execute(sql);
            return 1;
        }
    }

    /**
     * Collects bill ids inside a transaction. On failure it rolls back, ignores errors while
     * closing, and leaves ids partly filled.
     */
    public static void getParagonIds(Long posId, List<Long> ids) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            getParagonIds(stmt, posId, ids);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                    //ignore it
                }
            }
        }
    }

    public static void getParagonIds(Statement stmt, Long posId, List<Long> ids) throws SQLException {
        String sql;
        // Lists the ids of every bill row, ordered by desk and then sub-desk.
        sql = "SELECT id FROM record_working.bill order by desk,sub_desk";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
    }

    /**
     * Returns the number of bills for a POS, or -1 when the query fails, so callers can tell a
     * failure from a real count of 0.
     */
    public static int getParagonCount(Long posId) {
        Statement stmt = null;
        int paragonCount = -1;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            paragonCount = getParagonCount(stmt, posId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                    //ignore it
                }
            }
        }

        return paragonCount;
    }

    public static int getParagonCount(Statement stmt, Long posId) throws SQLException {
        int _count;
        // count(*) always yields a row, so the 0 fallback below only applies if the wrapper
        // returns no row.
        String sql = "SELECT count(*) AS count FROM record_working.bill WHERE pos_id=" + posId;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            _count = rs.getInt("count");
            rs.close();
            return _count;
        }
        rs.close();
        return 0;
    }

    /**
     * Sets the internal-sequence sequencer back to 0 in its own transaction. A failure is logged
     * and rolled back, and the old value stays.
     */
    public static void resetInternalSequencer() {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            setSequencerId(stmt, INTERNAL_SEQUENCE, 0L);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                    //ignore it
                }
            }
        }
    }
}
