/*
 * Keeps the POS database schema and its id counters in step with the code. String values are
 * escaped for SQL literals, and named counters live as rows of public_data.sequencer that are
 * read, incremented or overwritten under a FOR UPDATE row lock. The public counter methods each
 * open a statement on the ERPSingleton connection, wrap one helper call in a transaction, commit,
 * and on SQLException roll back and rethrow; the protected helpers take a caller's statement so
 * counter changes share that caller's transaction. updateDB walks a chain of version-guarded
 * migration steps in ascending order on one statement and one transaction, hands the reached
 * version to PosSetup, then commits, while correctDB applies one data correction on every call
 * with the same transaction handling.
 */
package sk.tallemex.pos.data.db.controller.general;

import general.ERPSingleton;

import helper.setup.shopper.PresetTender;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.Version;
import sk.tallemex.pos.data.db.controller.Payment;
import sk.tallemex.pos.data.db.controller.PaymentType;
import sk.tallemex.pos.data.db.controller.PosSetup;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.JDBCPostgreSQLConnection;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.NoneLanguageMap;

public class DbController
{
    /**
     * Four-part version value of this class, parsed from a dotted string; the migration steps
     * below build their comparison targets with the four-argument form of Version.getVersion
     * instead.
     */
    public static final Version VERSION = Version.getVersion("1.0.0.0");

    /**
     * Every SQLException caught in this class is logged here at SEVERE, with an empty message,
     * before any rollback runs.
     */
    static Logger logger = Logger.getLogger(DbController.class.toString());

    /**
     * Prepares text for use between single quotes in the SQL strings built in this class. Null
     * input is logged at info and returned as null; callers that concatenate that result put the
     * four letters null between the quotes.
     */
    public static String escaped(String text)
    {
        if(text == null)
        {
            logger.info("escaped null string");
            return null;
        }

        // Backslashes are doubled first, then single quotes, then each NUL character becomes two
        // backslashes followed by the word null. Doing the backslash step first keeps it from
        // doubling the backslashes the NUL step inserts. Example: it's a\b becomes it''s a\\b.
        return text.replace("\\", "\\\\").replace("'", "''").replace("\0", "\\\\null");
    }

    /**
     * Returns the current value of a named counter without changing it, or 0 when no row exists
     * for the name; no row is created. Being static synchronized, it shares the class monitor with
     * the public getNextSequencerId, so within one JVM the two never run at the same time; between
     * processes the row lock taken in the helper serializes access to an existing row until
     * commit.
     */
    public static synchronized Long getLastSequencerId(String sequenceName) throws SQLException
    {
        Statement stmt = null;
        try {
            // The transaction is begun before the query runs, so the FOR UPDATE lock taken by the
            // helper is held until the commit that follows.
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            Long id = getLastSequencerId(stmt,sequenceName);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return id;

        } catch (SQLException e)
        {
            // The statement is null when createStatement itself threw, and then there is nothing
            // to roll back or close.
            logger.log(Level.SEVERE, "", e);

            if(stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            // The original exception is rethrown so the caller sees the failure; if the rollback
            // or the close throws first, that newer exception propagates instead.
            throw e;
        }
    }

    /**
     * Function get last value of sequencer by name
     * @param sequenceName - name of sequencer
     * @return - last value of sequencer
     * @throws SQLException
     */
    private static Long getLastSequencerId(Statement stmt, String sequenceName) throws SQLException
    {
        Long id = null;
        // FOR UPDATE locks the matching row until the surrounding transaction ends, so a
        // concurrent increment of the same counter on another connection waits rather than
        // changing the value mid-read.
        String sql = "SELECT sequence_value FROM public_data.sequencer WHERE name='" + escaped(sequenceName) + "' FOR UPDATE";
        sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        // Example: a row for record.bill_id holding 57 returns 57, while an unknown name returns 0
        // and leaves the table as it was.
        if (rs.next())
        {
            id = rs.getLong("sequence_value");
            rs.close();
        } else
        {
            rs.close();
            id = 0L;
        }

        return id;
    }

    /**
     * Allocates the next value of a named counter and commits it straight away, so the number is
     * used up even if the caller never stores it. Statement, transaction and error handling match
     * getLastSequencerId, under the same class lock.
     */
    public static synchronized Long getNextSequencerId(String sequenceName) throws SQLException
    {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            Long id = getNextSequencerId(stmt,sequenceName);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return id;

        } catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);

            if(stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Function return next value of sequencer by name
     * @param sequenceName - name of sequencer
     * @return next value of sequencer
     * @throws SQLException
     */
    protected static Long getNextSequencerId(Statement stmt, String sequenceName) throws SQLException
    {
        Long id = null;
        // The row is locked before it is read, so for an existing name the read, increment and
        // write below cannot interleave with another transaction doing the same.
        String sql = "SELECT sequence_value FROM public_data.sequencer WHERE name='" + escaped(sequenceName) + "' FOR UPDATE";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {
            // The value is read and the result set closed before the UPDATE runs on the same
            // Statement, because executing a new statement on a JDBC Statement closes its open
            // result set. Example: a stored 41 gives id 42 and the row is updated to 42.
            id = rs.getLong("sequence_value") + 1L;
            rs.close();
            sql = "UPDATE public_data.sequencer SET sequence_value=" + id + " " + "WHERE name='" + escaped(sequenceName) + "'";
            stmt.execute(sql);
        } else
        {
            // With no row yet the counter starts at 1 and the row is inserted, which matches
            // getLastSequencerId reporting 0 for a missing name.
            rs.close();
            id = 1L;
            sql = "INSERT INTO public_data.sequencer (name, sequence_value) VALUES ( '" + escaped(sequenceName) + "', "
                    + id + " " + ")";
            stmt.execute(sql);
        }

        return id;
    }

    /**
     * Overwrites a named counter with the given value, inserting the row when it is missing;
     * unlike getNextSequencerId it can also move the counter down. The next getNextSequencerId
     * returns id plus 1. Runs on the caller's statement inside the caller's transaction and
     * commits nothing itself.
     */
    protected static void setSequencerId(Statement stmt, String sequenceName, Long id) throws SQLException
    {
        String sql = "SELECT sequence_value FROM public_data.sequencer WHERE name='" + escaped(sequenceName) + "' FOR UPDATE";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        // Existence is captured and the result set closed before the UPDATE or INSERT reuses the
        // statement.
        boolean exist = rs.next();
        rs.close();

        if (exist)
        {
            sql = "UPDATE public_data.sequencer SET sequence_value=" + id + " " + "WHERE name='" + escaped(sequenceName) + "'";
            stmt.execute(sql);
        } else
        {
            sql = "INSERT INTO public_data.sequencer (name, sequence_value) VALUES ( '" + escaped(sequenceName) + "', "
                    + id + " " + ")";
            stmt.execute(sql);
        }
    }

    /**
     * Seeds a counter from the largest id currently in tableName, so the next getNextSequencerId
     * continues after the existing rows. Example: ids 1 to 120 set the counter to 120, and the
     * next allocation returns 121. The table name goes into the SQL exactly as passed.
     */
    private static void initSequencer(Statement stmt, String tableName,String sequencerName) throws SQLException
    {
        // An aggregate without GROUP BY returns one row even for an empty table, with max(id) then
        // being NULL.
        String sql = "SELECT max(id) as id FROM "+tableName;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {
            Long id = rs.getLong("id");
            // That NULL case is mapped to 0, so a counter for an empty table hands out 1 first.
            if(id == null)  id = 0L;
            rs.close();
            setSequencerId(stmt, sequencerName,id);
        }
        else
        {
            // Without any row the counter is likewise seeded with 0.
            rs.close();
            setSequencerId(stmt, sequencerName,0L) ;
        }
    }


    public static void updateDB(JDBCConnection connection, Version dbVersion)
    {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            connection.transactionBegin(stmt);

            if (dbVersion.compare(Version.getVersion(1, 0, 0, 0)) < 0)
            {
                dbVersion.upgradeTo(1, 0, 0, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 1, 0)) < 0)
            {
                String sql = "CREATE TABLE synchronization.plu_report ( commodity_id int8 NOT NULL, warehouse_id int8 NOT NULL, amount float8 NOT NULL DEFAULT 0, price float8 NOT NULL DEFAULT 0, item_discount float8 NOT NULL DEFAULT 0, subtotal_discount float8 NOT NULL DEFAULT 0, report_code int4 NOT NULL, pos_id int8 NOT NULL, CONSTRAINT pk_plureport PRIMARY KEY (pos_id, report_code, warehouse_id, commodity_id), CONSTRAINT fk_plureport_commodity FOREIGN KEY (commodity_id) REFERENCES user_codes.commodity (id) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION, CONSTRAINT fk_plureport_pos FOREIGN KEY (pos_id) REFERENCES public.pos_setup (id) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION, CONSTRAINT fk_plureport_warehouse FOREIGN KEY (warehouse_id) REFERENCES user_codes.warehouse (id) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION ) WITHOUT OIDS ";
                stmt.execute(sql);

                sql = "COMMENT ON COLUMN synchronization.plu_report.commodity_id IS 'Prepojenie na tovar'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.warehouse_id IS 'prepojenie na sklad'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.amount IS 'Mnozstvo'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.price IS 'hodnota poloziek v predajnych cenach'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.item_discount IS 'sumar polozkovych zliav '";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.subtotal_discount IS 'suma medzisuctovych zliav na polozku'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.report_code IS 'Kod spravy'";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN synchronization.plu_report.pos_id IS 'prepojenie na pokladnu'";
                stmt.execute(sql);

                // Empties six synchronization tables outright; thanks to the version guard this
                // deletion happens once per database, and the rows are not copied anywhere first.
                sql = "DELETE FROM synchronization.booking";
                stmt.execute(sql);
                sql = "DELETE FROM synchronization.commodity_amount";
                stmt.execute(sql);
                sql = "DELETE FROM synchronization.paragon";
                stmt.execute(sql);
                sql = "DELETE FROM synchronization.pos_state";
                stmt.execute(sql);
                sql = "DELETE FROM synchronization.reservation";
                stmt.execute(sql);
                sql = "DELETE FROM synchronization.synchronization";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 1, 0);
            }



            if (dbVersion.compare(Version.getVersion(1, 0, 2, 0)) < 0)
            {
                // Both image_path columns are nullable without a default, so existing commodities
                // and menus hold NULL.
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN image_path varchar";
                stmt.execute(sql);

                sql = "COMMENT ON COLUMN user_codes.commodity.image_path IS 'Cesta k obrazku, ktory znazornuje produkt'";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity_menu ADD COLUMN image_path varchar";
                stmt.execute(sql);

                sql = "COMMENT ON COLUMN user_codes.commodity_menu.image_path IS 'Cesta k obrazku, ktory znazornuje sortiment'";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 2, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 3, 0)) < 0)
            {
                // NOT NULL with a default lets the column be added to a table that already has
                // rows, filling every existing payment type with false.
                String sql = "ALTER TABLE user_codes.payment_type ADD COLUMN use_payment_terminal bool NOT NULL DEFAULT false";
                stmt.execute(sql);

                sql = "COMMENT ON COLUMN user_codes.payment_type.use_payment_terminal IS 'ci sa ma toto platidlo realizovat cez platobny terminal'";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 3, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 4, 0)) < 0)
            {
                // Because the int2 column is NOT NULL, its default 0 is written into every
                // existing payment type.
                String sql = "ALTER TABLE user_codes.payment_type ADD COLUMN open_drawer_number int2 NOT NULL DEFAULT 0";
                stmt.execute(sql);
                sql = "COMMENT ON COLUMN user_codes.payment_type.open_drawer_number IS 'cislo zasuvky, ktora sa ma otvorit - 0 ziadna'";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 4, 0);

            }

            if (dbVersion.compare(Version.getVersion(1, 0, 5, 0)) < 0)
            {
                // Renames schema public to public_data, then creates the counter table there and
                // seeds one counter per table from its current max(id). The order matters: the
                // CREATE TABLE and the seeded table names refer to public_data, and initSequencer
                // writes into the sequencer table, so the rename and the create must both come
                // first.
                String sql = "ALTER SCHEMA public RENAME TO public_data";
                stmt.execute(sql);

                sql = "CREATE TABLE public_data.sequencer (name varchar(1024) NOT NULL, sequence_value int8 NOT NULL DEFAULT 0, CONSTRAINT pk_sequencer PRIMARY KEY (name)) ";
                stmt.execute(sql);

                // Each call pairs a table with a counter name; the counter names are the exact
                // keys that later id allocation must pass, and they do not always mirror the
                // table, for example user_codes.users is seeded into user_codes.user_id.
                initSequencer(stmt,"user_codes.age_table","user_codes.age_table_id");
                initSequencer(stmt,"user_codes.amount_discount","user_codes.amount_discount_id");
                initSequencer(stmt,"record.bill","record.bill_id");
                initSequencer(stmt,"record.bill_item","record.bill_item_id");
                initSequencer(stmt,"warehouse.booking","warehouse.booking_id");
                initSequencer(stmt,"warehouse.booking_item","warehouse.booking_item_id");
                initSequencer(stmt,"user_codes.bussiness_partner","user_codes.bussiness_partner_id");
                initSequencer(stmt,"record.pos_daily_closure","record.pos_daily_closure_id");
                initSequencer(stmt,"record.pos_monthly_closure","record.pos_monthly_closure_id");
                initSequencer(stmt,"user_codes.commodity_category","user_codes.commodity_category_id");
                initSequencer(stmt,"user_codes.commodity_menu","user_codes.commodity_menu_id");
                initSequencer(stmt,"user_codes.commodity_recharge_group","user_codes.commodity_recharge_group_id");
                initSequencer(stmt,"warehouse.commodity_serial_number","warehouse.commodity_serial_number_id");
                initSequencer(stmt,"public_data.company","public_data.company_id");
                initSequencer(stmt,"user_codes.currency","user_codes.currency_id");
                initSequencer(stmt,"user_codes.dealer","user_codes.dealer_id");
                initSequencer(stmt,"print_server.document","print_server.document_id");
                initSequencer(stmt,"record.electronical_journal","record.electronical_journal_id");
                initSequencer(stmt,"record.electronical_journal_item","record.electronical_joutnal_item_id");
                initSequencer(stmt,"financial.exchange_rate","financial.exchange_rate_id");
                initSequencer(stmt,"financial.payment","financial.payment_id");
                initSequencer(stmt,"record.bill_payment","record.bill_payment_id");
                initSequencer(stmt,"user_codes.payment_type","user_codes.payment_type_id");
                initSequencer(stmt,"public_data.pos_setup","public_data.pos_setup_id");
                initSequencer(stmt,"warehouse.reservation","warehouse.reservation_id");
                initSequencer(stmt,"warehouse.reservation_item","warehouse.reservation_item_id");
                initSequencer(stmt,"synchronization.synchronization","synchronization.synchronization_id");
                initSequencer(stmt,"user_codes.user_role","user_codes.user_role_id");
                initSequencer(stmt,"user_codes.users","user_codes.user_id");
                initSequencer(stmt,"record_working.bill","record_working.bill_id");
                initSequencer(stmt,"record_working.bill_item","record_working.bill_item_id");

                dbVersion.upgradeTo(1, 0, 5, 0);
            }


            if (dbVersion.compare(Version.getVersion(1, 0, 6, 0)) < 0)
            {
                // Drops two constraints by name; DROP CONSTRAINT without IF EXISTS fails when the
                // name is absent, which rolls back the whole upgrade.
                String sql = "ALTER TABLE user_codes.users DROP CONSTRAINT u_users_logincode";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.users DROP CONSTRAINT u_users_rfidlogincode";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 6, 0);
            }


            if (dbVersion.compare(Version.getVersion(1, 0, 7, 0)) < 0)
            {
                initSequencer(stmt,"user_codes.action_pack_item","user_codes.action_pack_item_id");

                dbVersion.upgradeTo(1, 0, 7, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 8, 0)) < 0)
            {
                // Both elj_id columns are nullable, so closures written before this step keep
                // NULL.
                String sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN elj_id bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_monthly_closure ADD COLUMN elj_id bigint";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 8, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 9, 0)) < 0)
            {
                // Adds the first-start date and stamps every existing pos_setup row with today's
                // date from the JVM clock; java.sql.Date prints as yyyy-mm-dd, which the database
                // accepts inside the quotes.
                String sql = "ALTER TABLE public_data.pos_setup ADD COLUMN first_time_start date";
                stmt.execute(sql);

                sql = "UPDATE public_data.pos_setup SET first_time_start='" +  new Date(System.currentTimeMillis()) + "' ";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 9, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 10, 0)) < 0)
            {
                // From this step on, most boolean columns take their type name and default literal
                // from ERPSingleton.getJdbcDatabase(), so the same DDL text suits whichever
                // database is connected.
                String sql = "ALTER TABLE user_codes.warehouse ADD COLUMN only_booking " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 10, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 11, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN logout_after_paragon_closed " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 11, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 12, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN can_set_training_mode " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 12, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 13, 0)) < 0)
            {
                // owner_pos is nullable with no default, so open bills already present hold NULL.
                String sql = "ALTER TABLE record_working.bill ADD COLUMN owner_pos smallint ";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 13, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 14, 0)) < 0)
            {
                // Adds a punctuation-free, upper-cased copy of each commodity name. All names are
                // read into a map first and the updates run afterwards, because each stmt.execute
                // would close the result set still being read.
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN commodity_name_no_punctuation varchar(100)";
                stmt.execute(sql);

                sql = "SELECT id,commodity_name FROM user_codes.commodity";
                ResultSet rs = new ResultSet(stmt.executeQuery(sql));
                Map<Long, String> namesById = new HashMap<>();
                while (rs.next())
                {
                    String name = rs.getString("commodity_name");
                    // The NoneLanguageMap.convert result is upper-cased before storing; when it
                    // returns null, an empty string is stored instead.
                    String convertedName = NoneLanguageMap.convert(name);
                    if (convertedName == null) {
                        namesById.put(rs.getLong("id"), "");
                    } else {
                        namesById.put(rs.getLong("id"), convertedName.toUpperCase());
                    }
                }
                rs.close();

                // HashMap order does not matter here because each UPDATE touches exactly one id.
                for(long id : namesById.keySet())
                {
                    sql = "UPDATE user_codes.commodity SET commodity_name_no_punctuation='"+escaped(namesById.get(id))+"' WHERE id="+id;
                    stmt.execute(sql);
                }

                dbVersion.upgradeTo(1, 0, 14, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 15, 0)) < 0)
            {
                String sql;
                // The closure totals are added as nullable columns, mostly as pairs of a bigint
                // count and a double amount, so daily closures written before the upgrade hold
                // NULL in all of them.
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN gt1 double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN gt2 double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN gt3 double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN sadzba_a double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN sadzba_b double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN sadzba_c double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN sadzba_d double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN sadzba_e double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaklad_a double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaklad_b double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaklad_c double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaklad_d double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaklad_e double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN dan_a double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN dan_b double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN dan_c double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN dan_d double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN dan_e double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN storno_pocet bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN storno double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN vratene_pocet bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN vratene double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zlava_pocet bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zlava double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN prirazka_pocet bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN prirazka double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaokruhlenie_pocet bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN zaokruhlenie double precision";
                stmt.execute(sql);

                sql = "ALTER TABLE record.pos_daily_closure ADD COLUMN pocet_dokladov bigint";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 15, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 16, 0)) < 0)
            {
                // Stamps every pos_setup row with the current moment; java.sql.Timestamp prints as
                // yyyy-mm-dd hh:mm:ss.fffffffff, which the database reads as a timestamp literal.
                String sql = "ALTER TABLE public_data.pos_setup ADD COLUMN time_of_last_printed_commodity_changes timestamp";
                stmt.execute(sql);

                sql = "UPDATE public_data.pos_setup SET time_of_last_printed_commodity_changes='" + new Timestamp(System.currentTimeMillis()) + "' ";
                stmt.execute(sql);

                // The three category flags default to true, unlike most flags in this method, so
                // every existing category gets true.
                sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN sale_on_open_paragon " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN real_amount_sale " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN open_selling_price " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 16, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 17, 0)) < 0)
            {
                String sql;
                // Mixes one role flag, two pos_setup settings and a currency rate;
                // convertible_exchange_rate and exchange_rate stay NULL on existing rows.
                sql = "ALTER TABLE user_codes.user_role ADD COLUMN can_print_other_report " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);
                sql = "ALTER TABLE public_data.pos_setup ADD COLUMN convertible_exchange_rate double precision";
                stmt.execute(sql);
                sql = "ALTER TABLE public_data.pos_setup ADD COLUMN euro " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.currency ADD COLUMN exchange_rate double precision";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 17, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 18, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN default_price_level smallint NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 18, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 19, 0)) < 0)
            {

                // Unlike plu_report, these two report tables key on code strings and declare no
                // foreign keys.
                String sql = "CREATE TABLE synchronization.assortment_report ( assortment_code varchar(1024) NOT NULL, warehouse_id bigint NOT NULL, amount double precision NOT NULL DEFAULT 0, price double precision NOT NULL DEFAULT 0, item_discount double precision NOT NULL DEFAULT 0, subtotal_discount double precision NOT NULL DEFAULT 0, report_code integer NOT NULL, pos_id bigint NOT NULL, CONSTRAINT pk_assortmentreport PRIMARY KEY (pos_id, report_code, warehouse_id, assortment_code) ) ";
                stmt.execute(sql);
                sql = "CREATE TABLE synchronization.category_report ( category_code varchar(1024) NOT NULL, warehouse_id bigint NOT NULL, amount double precision NOT NULL DEFAULT 0, price double precision NOT NULL DEFAULT 0, item_discount double precision NOT NULL DEFAULT 0, subtotal_discount double precision NOT NULL DEFAULT 0, report_code integer NOT NULL, pos_id bigint NOT NULL, CONSTRAINT pk_categoryreport PRIMARY KEY (pos_id, report_code, warehouse_id, category_code) ) ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 19, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 20, 0)) < 0)
            {
                // Existing roles receive -100 as their minimal margin through the NOT NULL
                // default.
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN minimal_commodity_marge double precision NOT NULL DEFAULT -100";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 20, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 21, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN default_price_level smallint NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 21, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 22, 0)) < 0)
            {
                // Only installations whose configured POS type is not standard rewrite ico_partner
                // '0' to '-999999'. The version advances on every installation, so changing the
                // POS type afterwards does not replay this step; correctDB writes the same value
                // for the current customer.
                if(!ERPSingleton.getConfig().getPosType().equals("standard"))
                {
                    String sql = "UPDATE user_codes.bussiness_partner SET ico_partner='-999999' WHERE ico_partner='0'";
                    stmt.execute(sql);
                }
                dbVersion.upgradeTo(1, 0, 22, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 23, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN capacity_unit varchar(10)";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.commodity ADD COLUMN capacity_size double precision";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 23, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 24, 0)) < 0)
            {
                // Same shape as plu_report, with customer_id added both as a column and to the
                // primary key.
                String sql = "CREATE TABLE synchronization.plu_report_by_customer ( customer_id bigint NOT NULL, commodity_id bigint NOT NULL, warehouse_id bigint NOT NULL, amount double precision NOT NULL DEFAULT 0, price double precision NOT NULL DEFAULT 0, item_discount double precision NOT NULL DEFAULT 0, subtotal_discount double precision NOT NULL DEFAULT 0, report_code integer NOT NULL, pos_id bigint NOT NULL, CONSTRAINT pk_plureportbycustomer PRIMARY KEY (pos_id, report_code, warehouse_id, commodity_id, customer_id) ) ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 24, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 25, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN dic varchar(20)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN code varchar(100)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN relative_discount double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN absolute_discount double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 25, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 26, 0)) < 0)
            {
                String sql = "CREATE TABLE synchronization.plu_report_by_customer_issue_number ( issue_year bigint NOT NULL, issue_number bigint NOT NULL, CONSTRAINT pk_plureportbycustomerissuenumber PRIMARY KEY (issue_year) ) ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 26, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 27, 0)) < 0)
            {
                String sql = "CREATE TABLE synchronization.order_report ( commodity_id bigint NOT NULL, warehouse_id bigint NOT NULL, amount double precision NOT NULL DEFAULT 0, order_printer varchar(100) NOT NULL, report_code integer NOT NULL, pos_id bigint NOT NULL, CONSTRAINT pk_orderreport PRIMARY KEY (pos_id, report_code, order_printer, warehouse_id, commodity_id) ) ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 27, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 28, 0)) < 0)
            {
                String sql = "ALTER TABLE synchronization.order_report ADD COLUMN price double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 28, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 29, 0)) < 0)
            {
                String sql = "CREATE TABLE synchronization.document_number ( document_year bigint NOT NULL, document_number bigint NOT NULL, document_id varchar(10) NOT NULL, CONSTRAINT pk_documentnumber PRIMARY KEY (document_year, document_id) ) ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 0, 29, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 30, 0)) < 0)
            {
                String sql = "ALTER TABLE record.bill ADD COLUMN is_shipment_order " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 30, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 31, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.currency ADD COLUMN invert " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                sql = "ALTER TABLE financial.payment ADD COLUMN invert " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 31, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 32, 0)) < 0)
            {
                // is_void is added NOT NULL, which lets it join the primary key; the key is
                // dropped and recreated with it so a voided and a non-voided line for the same
                // printer, warehouse and commodity can coexist.
                String sql = "ALTER TABLE synchronization.order_report ADD COLUMN is_void  " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report DROP CONSTRAINT pk_orderreport";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report ADD CONSTRAINT pk_orderreport PRIMARY KEY (pos_id, report_code, order_printer, warehouse_id, commodity_id, is_void)";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 32, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 33, 0)) < 0)
            {
                String sql = "ALTER TABLE synchronization.plu_report ADD COLUMN shipper_amount double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report ADD COLUMN shipper_price double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report ADD COLUMN shipper_subtotal_discount double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report ADD COLUMN shipper_item_discount double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                // Existing PLU rows all receive customer_id -99999 through the default, so adding
                // that constant column to the recreated key keeps them as unique as before.
                sql = "ALTER TABLE synchronization.plu_report ADD COLUMN customer_id bigint NOT NULL DEFAULT -99999";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report DROP CONSTRAINT pk_plureport";
                stmt.execute(sql);
                connection.transactionCommit(stmt);

                sql = "ALTER TABLE synchronization.plu_report ADD CONSTRAINT pk_plureport PRIMARY KEY (pos_id, report_code, warehouse_id, commodity_id, customer_id)";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 33, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 0, 34, 0)) < 0)
            {
                // Adds is_finished defaulting to false, then marks every existing document
                // finished; only documents inserted after this step start as unfinished.
                String sql = "ALTER TABLE print_server.document ADD COLUMN is_finished " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                sql = "UPDATE print_server.document SET is_finished="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 34, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 35, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN pricelist_name varchar(255)";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 35, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 36, 0)) < 0)
            {
                // Existing payment types get false for ticket_restaurant and 0 for minimal_payment
                // from the defaults.
                String sql = "ALTER TABLE user_codes.payment_type ADD COLUMN ticket_restaurant " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.payment_type ADD COLUMN minimal_payment double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 36, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 37, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN can_finish_registration_without_payment " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 37, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 38, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN consolidate_commodity_on_order_to_kitchen " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 38, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 39, 0)) < 0)
            {
                // Creates the preset tender table, then copies the preset tenders of the
                // configured shopper setup into it through the PresetTender DAO. Every copied
                // tender is tied to the first id in the list chosen below; when that list is empty
                // no tender is copied, yet the step still completes.
                String sql = "CREATE TABLE user_codes.preset_tender ( id bigint NOT NULL, code integer NOT NULL, amount double precision NOT NULL DEFAULT 0, payment_type_id bigint NOT NULL, CONSTRAINT pk_user_codes_preset_tender PRIMARY KEY (id) ) ";
                stmt.execute(sql);

                List<Long> paymentTypesId;
                // Standard installations take the list from PaymentType.getPayments, others from
                // getPaymentsByMediaKeyIndex, both called with true.
                if(ERPSingleton.getConfig().getPosType().equals("standard"))
                    paymentTypesId = PaymentType.getPayments(true);
                else
                    paymentTypesId = PaymentType.getPaymentsByMediaKeyIndex(true);

                if(paymentTypesId.size() > 0) {

                    // Each tender keeps its configured index as its code and its configured
                    // amount, wrapped in the project Number type; the shopper setup is fetched
                    // again on every pass.
                    for (int i = 0; i < ERPSingleton.getConfig().getShopperSetup().getPresetTenderCount(); i++) {
                        PresetTender pt = ERPSingleton.getConfig().getShopperSetup().getPresetTenderAt(i);
                        sk.tallemex.pos.data.dao.PresetTender tender = new sk.tallemex.pos.data.dao.PresetTender();
                        tender.setAmount(new sk.tallemex.math.Number(pt.getTenderAmount()));
                        tender.setCode(pt.getTenderIndex());
                        tender.setPaymentTypeId(paymentTypesId.get(0));
                        tender.save();
                    }
                }
                sql = "ALTER TABLE public_data.pos_setup ADD COLUMN coin_list_payment_id bigint ";
                stmt.execute(sql);

                // Every pos_setup row gets the value returned by Payment.getCurrentId() as its
                // coin list payment id.
                long id = Payment.getCurrentId();

                sql = "UPDATE public_data.pos_setup SET coin_list_payment_id="+id;
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 39, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 40, 0)) < 0)
            {
                // finish_paragon_without_payment defaults to true, so existing partners get true.
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN finish_paragon_without_payment " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 40, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 41, 0)) < 0)
            {
                // Existing commodities get sortiment_index 1 from the NOT NULL default.
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN sortiment_index bigint not null DEFAULT 1";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 41, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 42, 0)) < 0)
            {
                // Partners start with zero credit and no payment type uses credit until
                // configured.
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN user_credit double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.payment_type ADD COLUMN use_user_credit " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 42, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 43, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN user_credit_pin varchar(100) DEFAULT NULL";
                stmt.execute(sql);

                 dbVersion.upgradeTo(1, 0, 43, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 44, 0)) < 0)
            {
                // Existing pos_setup rows get zoom 10 and room 0 from the defaults.
                String sql = "ALTER TABLE public_data.pos_setup ADD COLUMN actual_zoom integer NOT NULL DEFAULT 10";
                stmt.execute(sql);

                sql = "ALTER TABLE public_data.pos_setup ADD COLUMN actual_room integer NOT NULL DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 44, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 0, 45, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.commodity_menu ADD COLUMN bg_color bigint";
                stmt.execute(sql);

                // creation_time is nullable; open bills lacking it are stamped with the upgrade
                // moment from the JVM clock.
                sql = "ALTER TABLE record_working.bill ADD COLUMN creation_time timestamp";
                stmt.execute(sql);
                sql = "UPDATE record_working.bill SET creation_time='"+new Timestamp(System.currentTimeMillis())+"' WHERE creation_time is NULL";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 0, 45, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 0, 0)) < 0)
            {
                // Switches references from numeric ids to commodity_code and warehouse_code
                // strings throughout. Each table follows one pattern: add a code column, fill it
                // with a correlated subquery on the old id, then drop the id column. All these
                // copies must run while user_codes.commodity and user_codes.warehouse still have
                // their id columns, which is why those two ids are dropped only at the end of this
                // step. Bill item names of type SI are refreshed first, while bill_item_other_info
                // still carries commodity_id.
                String sql = "update record.bill_item item set item_name=(select commodity.commodity_name from user_codes.commodity commodity, record.bill_item_other_info other where id=commodity_id and other.bill_item_id=item.id) where item_type='SI'";
                stmt.execute(sql);

                sql = "update record_working.bill_item item set item_name=(select commodity.commodity_name from user_codes.commodity commodity, record_working.bill_item_other_info other where id=commodity_id and other.bill_item_id=item.id) where item_type='SI'";
                stmt.execute(sql);
                ///////////////// record.bill_item_other_info
                sql = "ALTER TABLE record.bill_item_other_info add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE record.bill_item_other_info add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                // These code columns are NOT NULL with an empty default; a row whose id matches no
                // commodity or warehouse makes the subquery yield NULL, the UPDATE fails, and the
                // whole upgrade rolls back.
                sql = "UPDATE record.bill_item_other_info SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE record.bill_item_other_info SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE record.bill_item_other_info drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE record.bill_item_other_info drop column warehouse_id";
                stmt.execute(sql);

                ///////////////// record_working.bill_item_other_info
                sql = "ALTER TABLE record_working.bill_item_other_info add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE record_working.bill_item_other_info add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE record_working.bill_item_other_info SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE record_working.bill_item_other_info SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE record_working.bill_item_other_info drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE record_working.bill_item_other_info drop column warehouse_id";
                stmt.execute(sql);
                //////////////// user_codes.action_pack_item
                sql = "ALTER TABLE user_codes.action_pack_item add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item add column action_pack_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE user_codes.action_pack_item SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE user_codes.action_pack_item SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                // The pack itself is resolved through user_codes.commodity by action_pack_id, so
                // action_pack_code holds a commodity code.
                sql = "UPDATE user_codes.action_pack_item SET action_pack_code=(select commodity_code from user_codes.commodity where id=action_pack_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item drop column action_pack_id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item drop column deleted";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.action_pack_item drop column id";
                stmt.execute(sql);

                // With id and deleted gone, items are keyed by pack, commodity and warehouse code;
                // two items sharing all three codes make this ADD CONSTRAINT fail.
                sql = "ALTER TABLE user_codes.action_pack_item ADD CONSTRAINT pk_usercodes_actionpackitem PRIMARY KEY (action_pack_code,commodity_code, warehouse_code)";
                stmt.execute(sql);

                //////////////////  warehouse_code - user_codes.available_store
                sql = "ALTER TABLE user_codes.available_store add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);
                sql = "UPDATE user_codes.available_store SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.available_store drop column warehouse_id";
                stmt.execute(sql);
                //////////////////  commodity_code - user_codes.ean_code
                sql = "ALTER TABLE user_codes.ean_code add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);
                sql = "UPDATE user_codes.ean_code SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.ean_code drop column commodity_id";
                stmt.execute(sql);
                //////////////////  user_codes.package
                sql = "ALTER TABLE user_codes.package add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);
                sql = "UPDATE user_codes.package SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.package drop column commodity_id";
                stmt.execute(sql);
                //////////////////  warehouse.booking_item
                sql = "ALTER TABLE warehouse.booking_item add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                // Here warehouse_code is nullable with no default, so a booking item whose
                // warehouse_id has no match gets NULL instead of failing the update.
                sql = "ALTER TABLE warehouse.booking_item add column warehouse_code varchar(30)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.booking_item SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.booking_item SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.booking_item drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.booking_item drop column warehouse_id";
                stmt.execute(sql);

                //////////////////  multi products serial number
                sql = "ALTER TABLE warehouse.commodity_serial_number add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_serial_number add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_serial_number add column commodity_batch varchar(30) not null default ''";
                stmt.execute(sql);

                // The serial number table's foreign key to commodity_amount is dropped first,
                // because commodity_amount's key and id column are replaced below.
                sql = "ALTER TABLE warehouse.commodity_serial_number DROP CONSTRAINT FK_SERIALNUMBER_COMMODITYAMOUNT";
                stmt.execute(sql);

                // Finds codes shared by more than one non-deleted commodity. Every commodity with
                // such a code, deleted or not, is then flagged deleted, and later in this step all
                // deleted commodities are removed, so a duplicated code disappears entirely.
                // Example: code A on ids 3 and 9 removes both rows and their stock rows.
                sql = "select * from(select commodity_code as code,count(*) as pocet from user_codes.commodity x where deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" group by commodity_code) as x where pocet>1";
                // Codes are collected before the updates because executing on stmt would close the
                // result set still being read.
                List<String> codes = new ArrayList<>();
                ResultSet rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next())
                {
                   codes.add(rs.getString("code"));
                }
                rs.close();

                for(int i=0; i<codes.size(); i++)
                {
                    sql = "update user_codes.commodity set deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " where commodity_code='"+escaped(codes.get(i))+"'";
                    stmt.execute(sql);
                }

                // Stock rows of deleted commodities and of deleted warehouses are removed before
                // the conversion, so they never need a code.
                sql = "DELETE from warehouse.commodity_amount where commodity_id in (select id from user_codes.commodity where deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+")";
                stmt.execute(sql);

                sql = "DELETE from warehouse.commodity_amount where warehouse_id in (select id from user_codes.warehouse where deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+")";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                // commodity_batch is rebuilt through the temporary column b: copied out, dropped,
                // recreated as varchar(30) NOT NULL with default '*', and copied back. Batches
                // thus end up non-null with '*' as default; a NULL batch would already be refused
                // when copied into b.
                sql = "ALTER TABLE warehouse.commodity_amount add column b varchar(30) not null default '*'";
                stmt.execute(sql);

                sql = "UPDATE warehouse.commodity_amount SET b=commodity_batch";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount drop column commodity_batch";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount add column commodity_batch varchar(30) not null default '*'";
                stmt.execute(sql);

                sql = "UPDATE warehouse.commodity_amount SET commodity_batch=b";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount drop column b";
                stmt.execute(sql);

                // Codes for stock rows are copied while commodity_id and warehouse_id still exist,
                // just before those columns are dropped.
                sql = "UPDATE warehouse.commodity_amount SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.commodity_amount SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount DROP CONSTRAINT PK_COMMODITYAMOUNT";
                stmt.execute(sql);

                // The new key is (commodity_code, warehouse_code, commodity_batch); stock rows
                // that collide on those three values make the ADD CONSTRAINT fail.
                sql = "ALTER TABLE warehouse.commodity_amount ADD CONSTRAINT pk_warehouse_commodityamount PRIMARY KEY (commodity_code, warehouse_code, commodity_batch)";
                stmt.execute(sql);


                // Serial numbers take their codes and batch from commodity_amount through
                // commodity_amount_id, so these copies must precede dropping commodity_amount.id
                // further down.
                sql = "UPDATE warehouse.commodity_serial_number SET commodity_code=(select commodity_code from warehouse.commodity_amount where id=commodity_amount_id)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.commodity_serial_number SET warehouse_code=(select warehouse_code from warehouse.commodity_amount where id=commodity_amount_id)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.commodity_serial_number SET commodity_batch=(select commodity_batch from warehouse.commodity_amount where id=commodity_amount_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_serial_number drop column commodity_amount_id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_serial_number DROP CONSTRAINT PK_SERIALNUMBER";
                stmt.execute(sql);

                // Serial numbers are now keyed by the three stock columns plus serial_number,
                // after which both id columns can be dropped.
                sql = "ALTER TABLE warehouse.commodity_serial_number ADD CONSTRAINT pk_warehouse_commodityserial PRIMARY KEY (commodity_code, warehouse_code, commodity_batch, serial_number)";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_serial_number drop column id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.commodity_amount drop column id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.reservation_item add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.reservation_item add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE warehouse.reservation_item SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE warehouse.reservation_item SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.reservation_item drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE warehouse.reservation_item drop column warehouse_id";
                stmt.execute(sql);

                // Databases other than PostgreSQL refuse to drop a column of a composite primary
                // key, so these report tables lose their key first, as in the 1.1.6.1 step.
                if (!(connection instanceof JDBCPostgreSQLConnection)) {
                    for (String table : new String[] { "assortment_report", "category_report", "order_report", "plu_report", "plu_report_by_customer" }) {
                        stmt.execute("ALTER TABLE synchronization." + table + " DROP PRIMARY KEY");
                    }
                }

                sql = "ALTER TABLE synchronization.assortment_report add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE synchronization.assortment_report SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.assortment_report drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.category_report add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE synchronization.category_report SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.category_report drop column warehouse_id";
                stmt.execute(sql);

                // synchronization.commodity_amount follows the same add, fill, drop pattern for
                // both codes.
                sql = "ALTER TABLE synchronization.commodity_amount add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.commodity_amount add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE synchronization.commodity_amount SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE synchronization.commodity_amount SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.commodity_amount drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.commodity_amount drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE synchronization.order_report SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE synchronization.order_report SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.order_report drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE synchronization.plu_report SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE synchronization.plu_report SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report_by_customer add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report_by_customer add column warehouse_code varchar(30) not null default ''";
                stmt.execute(sql);

                // Rows whose commodity_id or warehouse_id has no matching row are deleted first,
                // so the NOT NULL code columns filled below never receive NULL; only this report
                // table gets that cleanup.
                sql = "DELETE FROM synchronization.plu_report_by_customer WHERE commodity_id not in (select id from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "DELETE FROM synchronization.plu_report_by_customer WHERE warehouse_id not in (select id from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "UPDATE synchronization.plu_report_by_customer SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "UPDATE synchronization.plu_report_by_customer SET warehouse_code=(select warehouse_code from user_codes.warehouse where id=warehouse_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report_by_customer drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE synchronization.plu_report_by_customer drop column warehouse_id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.amount_discount_commodity add column commodity_code varchar(30) not null default ''";
                stmt.execute(sql);

                sql = "UPDATE user_codes.amount_discount_commodity SET commodity_code=(select commodity_code from user_codes.commodity where id=commodity_id)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.amount_discount_commodity drop column commodity_id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity add column linked_commodity_code varchar(30)";
                stmt.execute(sql);

                sql = "UPDATE user_codes.commodity SET linked_commodity_code=(select commodity_code from user_codes.commodity where id=linked_commodity_id) where linked_commodity_code is not null ";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity drop column linked_commodity_id";
                stmt.execute(sql);

                // Commodities flagged deleted, including every duplicate-code row flagged above,
                // are removed only after all referencing tables have copied their codes; then id
                // is dropped and commodity_code becomes the key.
                sql = "DELETE from user_codes.commodity where deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity drop column id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity ADD CONSTRAINT pk_user_codes_commodity PRIMARY KEY (commodity_code)";
                stmt.execute(sql);

                // Warehouses follow the same order: deleted rows removed, id dropped,
                // warehouse_code made the key.
                sql = "DELETE from user_codes.warehouse where deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.warehouse drop column id";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.warehouse ADD CONSTRAINT pk_user_codes_warehouse PRIMARY KEY (warehouse_code)";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 0, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 2, 0)) < 0)
            {
                // Existing partners get an empty partner_card, and the column is indexed for
                // lookups.
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN partner_card VARCHAR(50) NOT NULL DEFAULT ''";
                stmt.execute(sql);
                sql = "CREATE INDEX user_codes_bussiness_partner_partner_card_index ON user_codes.bussiness_partner (partner_card)";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 2, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 3, 0)) < 0)
            {
                String sql = "ALTER TABLE record.bill ADD COLUMN is_alternate_paragon " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                try {
                    stmt.execute(sql);
                } catch (Exception e) {}
                sql = "CREATE INDEX record_bill_alternate_index ON record.bill (is_alternate_paragon)";
                try {
                    stmt.execute(sql);
                } catch (Exception e) {}

                dbVersion.upgradeTo(1, 1, 3, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 4, 0)) < 0)
            {
                // alternate_paragon_number is nullable; print_alternate_paragon defaults to false
                // and copy_count to 0.
                String sql = "ALTER TABLE record.bill ADD COLUMN alternate_paragon_number bigint";
                stmt.execute(sql);
                sql = "ALTER TABLE public_data.pos_setup ADD COLUMN print_alternate_paragon " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);
                sql = "ALTER TABLE print_server.document ADD COLUMN copy_count smallint NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 4, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 5, 0)) < 0)
            {
                String sql = "ALTER TABLE record.bill ADD COLUMN bill_sn varchar(30) not null default ''";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 5, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 6, 0)) < 0)
            {
                // Rows already present receive doc_type 'VPP' from the default, which keeps them
                // unique when the key is widened in 1.1.6.1.
                String sql = "ALTER TABLE synchronization.plu_report_by_customer_issue_number ADD COLUMN doc_type varchar(10) not null default 'VPP'";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 6, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 6, 1)) < 0)
            {
                // Widens the issue-number key so a year can hold one row per doc_type. PostgreSQL
                // connections drop the key by its constraint name; other databases use DROP
                // PRIMARY KEY and add an unnamed key.
                if(connection instanceof JDBCPostgreSQLConnection) {
                    String sql = "alter table synchronization.plu_report_by_customer_issue_number drop constraint pk_plureportbycustomerissuenumber";
                    stmt.execute(sql);
                    sql = "alter table synchronization.plu_report_by_customer_issue_number add constraint pk_plureportbycustomerissuenumber PRIMARY KEY(issue_year, doc_type)";
                    stmt.execute(sql);
                }
                else
                {
                    String sql = "alter table synchronization.plu_report_by_customer_issue_number drop primary key";
                    stmt.execute(sql);
                    sql = "alter table synchronization.plu_report_by_customer_issue_number add primary key (issue_year, doc_type)";
                    stmt.execute(sql);

                }
                dbVersion.upgradeTo(1, 1, 6, 1);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 6, 2)) < 0)
            {
                String sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN scale_number smallint NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 6, 2);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 7, 0)) < 0)
            {
                String sql = "ALTER TABLE record.bill ADD COLUMN bill_sn1 varchar(30) not null default ''";
                stmt.execute(sql);
                sql = "CREATE INDEX record_bill_sn1_index ON record.bill (bill_sn1)";
                stmt.execute(sql);
                sql = "CREATE INDEX record_bill_sn_index ON record.bill (bill_sn)";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 7, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 8, 0)) < 0)
            {
                // The refund flag goes into both record.bill and record_working.bill so both bill
                // tables keep the same columns.
                String sql = "ALTER TABLE record.bill ADD COLUMN is_refund_asset " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);
                sql = "ALTER TABLE record_working.bill ADD COLUMN is_refund_asset " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 8, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 9, 0)) < 0)
            {
                // Existing pos_setup rows get paragon_id_limit 0 from the default.
                String sql = "ALTER TABLE public_data.pos_setup ADD COLUMN paragon_id_limit bigint NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 9, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 10, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN can_be_discounted " +  ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 10, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 11, 0)) < 0)
            {
                // Existing categories get loyalty_bonus_euro 1 and loyalty_bonus_points 0.
                String sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN loyalty_bonus_euro double precision NOT NULL DEFAULT 1";
                stmt.execute(sql);
                sql = "ALTER TABLE user_codes.commodity_category ADD COLUMN loyalty_bonus_points double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 11, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 12, 0)) < 0)
            {
                String sql = "ALTER TABLE record.bill ADD COLUMN loyalty_bonus double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);
                sql = "ALTER TABLE record.bill ADD COLUMN loyalty_bonus_used double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 12, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 13, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.bussiness_partner ADD COLUMN turnover double precision NOT NULL DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 13, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 1, 14, 0)) < 0)
            {
                String sql = "ALTER TABLE record_working.bill_item ADD COLUMN creation_time timestamp";
                stmt.execute(sql);
                sql = "UPDATE record_working.bill_item SET creation_time='"+new Timestamp(System.currentTimeMillis())+"' WHERE creation_time is NULL";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 14, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 1, 15, 0)) < 0)
            {
                String sql = "ALTER TABLE record_working.bill ADD COLUMN refund_asset_type integer NOT NULL DEFAULT 0";
                stmt.execute(sql);
                // These UPDATEs set refund_asset_type to 0 on every row of both bill tables, the
                // same value the default already supplies.
                sql = "UPDATE record_working.bill SET refund_asset_type=0";
                stmt.execute(sql);
                sql = "ALTER TABLE record.bill ADD COLUMN refund_asset_type integer NOT NULL DEFAULT 0";
                stmt.execute(sql);
                sql = "UPDATE record.bill SET refund_asset_type=0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 15, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 1, 16, 0)) < 0)
            {
                // Clears both login codes of every user flagged deleted; the user rows themselves
                // stay.
                String sql = "UPDATE user_codes.users SET login_code=NULL, rfid_login_code=NULL WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" ";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 16, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 17, 0)) < 0)
            {
                // The index is named together with its schema, and DROP INDEX without IF EXISTS
                // fails, rolling back the upgrade, if it is absent.
                String sql = "DROP INDEX user_codes.U_USERS_COMPANYID_USERCODE";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 17, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 18, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN can_do_reservation " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 18, 0);
            }
            if (dbVersion.compare(Version.getVersion(1, 1, 19, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.user_role ADD COLUMN can_sell_over_limit " + ERPSingleton.getJdbcDatabase().getDataType(Boolean.class) + " NOT NULL DEFAULT "+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 19, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 20, 0)) < 0)
            {
                setSequencerId(stmt,"record_working.internal_sequence",0L);
                String sql = "ALTER TABLE record_working.bill ADD COLUMN internal_sequence  integer NOT NULL DEFAULT 0";
                stmt.execute(sql);
                sql = "ALTER TABLE record.bill ADD COLUMN internal_sequence  integer NOT NULL DEFAULT 0";
                stmt.execute(sql);

                sql = "UPDATE record_working.bill SET internal_sequence=0 WHERE internal_sequence is NULL";
                stmt.execute(sql);
                sql = "UPDATE record.bill SET internal_sequence=0 WHERE internal_sequence is NULL";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 20, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 21, 0)) < 0)
            {
                String sql = "ALTER TABLE user_codes.COMMODITY_MENU DROP CONSTRAINT FK_USERCODECOMMODITYMENU_COMMODITYMENU";
                stmt.execute(sql);
                dbVersion.upgradeTo(1, 1, 21, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 22, 0)) < 0)
            {
                // tara defaults to 0 but stays nullable.
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN tara double precision DEFAULT 0";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 22, 0);
            }

            if (dbVersion.compare(Version.getVersion(1, 1, 23, 0)) < 0) {
                // The label columns are nullable with no default, so existing commodities hold
                // NULL in all five.
                String sql = "ALTER TABLE user_codes.commodity ADD COLUMN stitok_zlozenie varchar(2048)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity ADD COLUMN stitok_alergen varchar(512)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity ADD COLUMN stitok_poznamka varchar(512)";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity ADD COLUMN stitok_datum_spotreby date";
                stmt.execute(sql);

                sql = "ALTER TABLE user_codes.commodity ADD COLUMN stitok_dni_spotreby int";
                stmt.execute(sql);

                dbVersion.upgradeTo(1, 1, 23, 0);
            }


            PosSetup.upgradeDbVersion(dbVersion);
            connection.transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e)
        {
            // Rolls back and closes; exceptions from the rollback or close are swallowed and
            // nothing is rethrown, so a failed upgrade leaves the caller with only this log entry.
            logger.log(Level.SEVERE, "", e);

            if(stmt != null)
            {
                try {
                    connection.transactionRollback(stmt);
                    stmt.close();

                } catch (SQLException e2)
                {
                }
            }
        }
    }

    public static void correctDB(JDBCConnection connection)
    {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            connection.transactionBegin(stmt);

            if(!ERPSingleton.getConfig().getPosType().equals("standard"))
            {
                // The id comes from ERPSingleton.getPos().getCustomer(), so the POS and its
                // customer must already be loaded when this runs.
                String sql = "UPDATE user_codes.bussiness_partner SET ico_partner='-999999' WHERE id="+ERPSingleton.getPos().getCustomer().getId();
                stmt.execute(sql);
            }

            connection.transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);

            if(stmt != null)
            {
                try {
                    connection.transactionRollback(stmt);
                    stmt.close();

                } catch (SQLException e2)
                {
                }
            }
        }

    }
}
