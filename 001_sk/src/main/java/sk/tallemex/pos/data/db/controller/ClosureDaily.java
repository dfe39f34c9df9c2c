/*
 * Reads, writes and deletes rows of record.pos_daily_closure and maps each row to and from a
 * sk.tallemex.pos.data.dao.ClosureDaily object. Each public method that takes no Statement creates
 * one on the shared JDBC connection obtained through ERPSingleton, passes it to an overload that
 * takes a Statement, and then closes it. The save and delete wrappers run that work between
 * transactionBegin and transactionCommit, and on SQLException they roll back and rethrow. The open
 * wrappers log the error and return null instead. The Statement overloads neither close the
 * statement nor manage a transaction, so a caller can run several of them inside its own
 * transaction. All SQL is built by concatenating the object's values into the query text.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class ClosureDaily extends DbController
{
    /**
     * Class.toString() adds a "class " prefix, so this logger is named "class
     * sk.tallemex.pos.data.db.controller.ClosureDaily" and not the bare class name; use that exact
     * string when setting log levels by name.
     */
    static Logger logger = Logger.getLogger(ClosureDaily.class.toString());
    /**
     * Name of the database sequence passed to getNextSequencerId when a new closure is inserted;
     * the value it returns becomes the row's id.
     */
    public static final String SEQUENCE_ID = "record.pos_daily_closure_id";
    
    /**
     * Loads one closure by primary key on a statement of its own. A SQL error is logged and
     * returns null. An id with no matching row instead returns the unfilled object built by the
     * private overload, so a null result here means only that a query failed.
     */
    public static sk.tallemex.pos.data.dao.ClosureDaily open(Long id) 
    {
        Statement stmt = null;
        
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            
            sk.tallemex.pos.data.dao.ClosureDaily closure = open(stmt, id);

            // Closing happens here on success and in the catch block on failure, because the
            // method has no finally block.
            stmt.close();
            
            return closure;
            
        }
        catch (SQLException ex)
        {
            logger.log(Level.SEVERE, "", ex);
            
            if (stmt != null) 
            {
                try 
                {
                    stmt.close();
                }
                catch (SQLException ex1) 
                {
                    logger.log(Level.SEVERE, "", ex1);
                }
            }
            
            return null;
        }
    }
    
    /**
     * Finds one POS's closure for one calendar day in two queries: first it looks up the id by
     * date and pos_id, then it loads the full row by that id. It returns null both when no row
     * matches and when a query fails. If several rows match, only the first one the database
     * returns is used.
     */
    public static sk.tallemex.pos.data.dao.ClosureDaily open(Long posId, Date closureDate)
    {
        Statement stmt = null;
        sk.tallemex.pos.data.dao.ClosureDaily closure = null;
        
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            
            // java.sql.Date.toString() gives the yyyy-mm-dd form, and the code wraps it in quotes
            // to make a date literal.
            String sql = new StringBuilder()
                .append("SELECT id FROM record.pos_daily_closure WHERE date='")
                .append(closureDate)
                .append("' AND pos_id=")
                .append(posId)
                .toString();

            ResultSet rs = new ResultSet(stmt.executeQuery(sql));

            if (rs.next()) 
            {
                // The id is read from this result set before the call runs. That matters because
                // the private overload executes a new query on the same Statement, and JDBC closes
                // a statement's open result set when it executes another query.
                closure = open(stmt, rs.getLong("id"));
            }
            
            stmt.close();
            
            return closure;
            
        }
        catch (SQLException ex)
        {
            logger.log(Level.SEVERE, "", ex);
            
            if (stmt != null) 
            {
                try 
                {
                    stmt.close();
                }
                catch (SQLException ex1) 
                {
                    logger.log(Level.SEVERE, "", ex1);
                }
            }
            
            return null;
        }
    }
    
    /**
     * Shared loader for both public open methods. It always starts from a fresh object made by
     * create() and fills it from the row with the given id. If no row exists, that unfilled object
     * is returned, not null. The statement belongs to the caller and stays open.
     */
    private static sk.tallemex.pos.data.dao.ClosureDaily open(Statement stmt, Long id) throws SQLException
    {
        sk.tallemex.pos.data.dao.ClosureDaily closure = sk.tallemex.pos.data.dao.ClosureDaily.create();
        
        String sql = new StringBuilder()
                .append("SELECT * FROM record.pos_daily_closure WHERE id=")
                .append(id)
                .toString();

        ResultSet rs = new ResultSet(stmt.executeQuery(sql));

        if (rs.next()) 
        {
            closure.setPosId(rs.getLong("pos_id"));
            closure.setDate(rs.getDate("date"));
            closure.setCreationTime(rs.getTimestamp("creation_time"));
            closure.setNumber(rs.getLong("number"));
            closure.setIsSynchronized(rs.getBoolean("is_synchronized"));
            closure.setEljId(rs.getLong("elj_id"));
            //sadzby, zakladne dane, dane
            closure.setDphA(rs.getNumberFromDouble("dan_a"));
            closure.setDphB(rs.getNumberFromDouble("dan_b"));
            closure.setDphC(rs.getNumberFromDouble("dan_c"));
            closure.setDphD(rs.getNumberFromDouble("dan_d"));
            closure.setDphE(rs.getNumberFromDouble("dan_e"));
            closure.setGt1(rs.getNumberFromDouble("gt1"));
            closure.setGt2(rs.getNumberFromDouble("gt2"));
            closure.setGt3(rs.getNumberFromDouble("gt3"));
            // Count columns map SQL NULL to 0. The wrapper's getInt returns a nullable value, so
            // it is read once for the null check and again for the assignment. The same pattern
            // repeats for each *_pocet column below.
            if (rs.getInt("pocet_dokladov") == null) closure.setPocetDokladov(0);
            else closure.setPocetDokladov(rs.getInt("pocet_dokladov"));
            closure.setPrirazka(rs.getNumberFromDouble("prirazka"));
            if (rs.getInt("prirazka_pocet") == null) closure.setPrirazkaPocet(0);
            else closure.setPrirazkaPocet(rs.getInt("prirazka_pocet"));
            closure.setSadzbaA(rs.getFloat("sadzba_a"));
            closure.setSadzbaB(rs.getFloat("sadzba_b"));
            closure.setSadzbaC(rs.getFloat("sadzba_c"));
            closure.setSadzbaD(rs.getFloat("sadzba_d"));
            closure.setSadzbaE(rs.getFloat("sadzba_e"));
            closure.setStorno(rs.getNumberFromDouble("storno"));
            if (rs.getInt("storno_pocet") == null) closure.setStornoPocet(0);
            else closure.setStornoPocet(rs.getInt("storno_pocet"));
            closure.setVratenePolozky(rs.getNumberFromDouble("vratene"));
            if (rs.getInt("vratene_pocet") == null) closure.setVratenePolozkyPocet(0);
            else closure.setVratenePolozkyPocet(rs.getInt("vratene_pocet"));
            closure.setZakladA(rs.getNumberFromDouble("zaklad_a"));
            closure.setZakladB(rs.getNumberFromDouble("zaklad_b"));
            closure.setZakladC(rs.getNumberFromDouble("zaklad_c"));
            closure.setZakladD(rs.getNumberFromDouble("zaklad_d"));
            closure.setZakladE(rs.getNumberFromDouble("zaklad_e"));
            closure.setZaokruhlenie(rs.getNumberFromDouble("zaokruhlenie"));
            if (rs.getInt("zaokruhlenie_pocet") == null) closure.setZaokruhleniePocet(0);
            else closure.setZaokruhleniePocet(rs.getInt("zaokruhlenie_pocet"));
            closure.setZlava(rs.getNumberFromDouble("zlava"));
            if (rs.getInt("zlava_pocet") == null) closure.setZlavaPocet(0);
            else closure.setZlavaPocet(rs.getInt("zlava_pocet"));
            
            // The id is assigned only when a row was found, so a lookup with no match leaves the
            // id as create() set it.
            closure.setId(rs.getLong("id"));
        }
        
        return closure;
    }
    
    /**
     * The body is empty, so calling this has no effect on the object or the database.
     */
    public static void close(sk.tallemex.pos.data.dao.ClosureDaily closure) 
    {
    }
    
    /**
     * Saves in its own transaction. On SQLException it logs the error, rolls back, closes the
     * statement and rethrows the same exception, so unlike the open methods the caller sees the
     * failure. If the rollback or close throws, that new exception propagates instead of the
     * original one. The returned object is the one passed in, and after an insert it carries its
     * new id.
     */
    public static sk.tallemex.pos.data.dao.ClosureDaily save(sk.tallemex.pos.data.dao.ClosureDaily closure) throws SQLException
    {
        Statement stmt = null;
        
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            
            closure = save(stmt, closure);

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

            return closure;
        }
        catch (SQLException ex)
        {
            logger.log(Level.SEVERE, "", ex);
            
            if (stmt != null) 
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }

            throw ex;
        }
    }
    
    /**
     * Inserts when closure.isNew() is true and otherwise updates the row matching closure.getId().
     * It runs on the caller's statement and transaction and leaves both open.
     */
    public static sk.tallemex.pos.data.dao.ClosureDaily save(Statement stmt, sk.tallemex.pos.data.dao.ClosureDaily closure)
            throws SQLException
    {
        if (closure.isNew()) 
        {
            // The id is drawn from the sequence and stored on the object before the SQL is built,
            // because the VALUES list starts with getId(). This also lets the caller read the new
            // id after the save.
            Long id = getNextSequencerId(stmt, SEQUENCE_ID);
            closure.setId(id);
            
            // The column list and the VALUES list match by position, so adding or reordering a
            // column means changing both in the same way. Nullable fields become SQL null, and a
            // null isSynchronized is stored as false in whatever form getBooleanValue renders.
            // Example: posId 12 with a null eljId gives "12,null," for pos_id and elj_id. The
            // *_pocet counts are appended without a null check.
            String sql = new StringBuilder()
                .append("INSERT INTO record.pos_daily_closure (id, pos_id, elj_id, is_synchronized, creation_time, ")
                .append("date, number,")
                //sadzby, zakladne dane, dane
                .append("gt1,gt2,gt3,sadzba_a,sadzba_b,sadzba_c,sadzba_d,sadzba_e,")
                .append("zaklad_a,zaklad_b,zaklad_c,zaklad_d,zaklad_e,")
                .append("dan_a,dan_b,dan_c,dan_d,dan_e,")
                .append("storno_pocet,storno,vratene_pocet,vratene,zlava_pocet,zlava,prirazka_pocet,prirazka,")
                .append("zaokruhlenie,zaokruhlenie_pocet,pocet_dokladov)")
                .append(" VALUES (")
                .append(closure.getId()).append(",")
                .append(closure.getPosId() == null ? "null," : closure.getPosId() + ",")
                .append(closure.getEljId() == null ? "null," : closure.getEljId() + ",")
                .append(closure.getIsSynchronized() == null ?
                    ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," :
                    ERPSingleton.getJdbcDatabase().getBooleanValue(closure.getIsSynchronized()) + ",")
                .append(closure.getCreationTime() == null ? "null," : "'" + closure.getCreationTime() + "',")
                .append(closure.getDate() == null ? "null," : "'" + closure.getDate() + "',")
                .append(closure.getNumber() == null ? "null," : closure.getNumber() + ",")
                //sadzby, zakladne dane, dane
                .append(closure.getGt1() == null ? "null," : closure.getGt1().toString() + ",")
                .append(closure.getGt2() == null ? "null," : closure.getGt2().toString() + ",")
                .append(closure.getGt3() == null ? "null," : closure.getGt3().toString() + ",")
                .append(closure.getSadzbaA() == null ? "null," : closure.getSadzbaA().toString() + ",")
                .append(closure.getSadzbaB() == null ? "null," : closure.getSadzbaB().toString() + ",")
                .append(closure.getSadzbaC() == null ? "null," : closure.getSadzbaC().toString() + ",")
                .append(closure.getSadzbaD() == null ? "null," : closure.getSadzbaD().toString() + ",")
                .append(closure.getSadzbaE() == null ? "null," : closure.getSadzbaE().toString() + ",")
                .append(closure.getZakladA() == null ? "null," : closure.getZakladA().toString() + ",")
                .append(closure.getZakladB() == null ? "null," : closure.getZakladB().toString() + ",")
                .append(closure.getZakladC() == null ? "null," : closure.getZakladC().toString() + ",")
                .append(closure.getZakladD() == null ? "null," : closure.getZakladD().toString() + ",")
                .append(closure.getZakladE() == null ? "null," : closure.getZakladE().toString() + ",")
                .append(closure.getDphA() == null ? "null," : closure.getDphA().toString() + ",")
                .append(closure.getDphB() == null ? "null," : closure.getDphB().toString() + ",")
                .append(closure.getDphC() == null ? "null," : closure.getDphC().toString() + ",")
                .append(closure.getDphD() == null ? "null," : closure.getDphD().toString() + ",")
                .append(closure.getDphE() == null ? "null," : closure.getDphE().toString() + ",")
                .append(closure.getStornoPocet()).append(",")
                .append(closure.getStorno() == null ? "null," : closure.getStorno().toString() + ",")
                .append(closure.getVratenePolozkyPocet()).append(",")
                .append(closure.getVratenePolozky() == null ? "null," : closure.getVratenePolozky().toString() + ",")
                .append(closure.getZlavaPocet()).append(",")
                .append(closure.getZlava() == null ? "null," : closure.getZlava().toString() + ",")
                .append(closure.getPrirazkaPocet()).append(",")
                .append(closure.getPrirazka() == null ? "null," : closure.getPrirazka().toString() + ",")
                .append(closure.getZaokruhlenie() == null ? "null," : closure.getZaokruhlenie().toString() + ",")
                .append(closure.getZaokruhleniePocet()).append(",")
                .append(closure.getPocetDokladov())
                .append(")")
                .toString();
            
            // execute is used rather than executeUpdate, and the affected-row count is not
            // checked.
            stmt.execute(sql);
        }
        else 
        {
            // Every column is rewritten, so a field left null on the object replaces the stored
            // value with NULL. Here the id in the WHERE clause is placed inside quotes, while
            // delete and open put it in bare.
            String sql = new StringBuilder()
                .append("UPDATE record.pos_daily_closure SET pos_id=")
                .append(closure.getPosId() == null ? "null," : closure.getPosId() + ",")
                .append("elj_id=").append(closure.getEljId() == null ? "null," : closure.getEljId() + ",")
                .append("is_synchronized=").append(closure.getIsSynchronized() == null ?
                    ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," :
                    ERPSingleton.getJdbcDatabase().getBooleanValue(closure.getIsSynchronized()) + ",")
                .append("creation_time=").append(closure.getCreationTime() == null ? "null," : "'" + closure.getCreationTime() + "',")
                .append("date=").append(closure.getDate() == null ? "null," : "'" + closure.getDate() + "',")
                .append("number=").append(closure.getNumber() == null ? "null," : closure.getNumber() + ",")
                //sadzby, zakladne dane, dane
                .append("gt1=").append(closure.getGt1() == null ? "null," : closure.getGt1().toString() + ",")
                .append("gt2=").append(closure.getGt2() == null ? "null," : closure.getGt2().toString() + ",")
                .append("gt3=").append(closure.getGt3() == null ? "null," : closure.getGt3().toString() + ",")
                .append("sadzba_a=").append(closure.getSadzbaA() == null ? "null," : closure.getSadzbaA().toString() + ",")
                .append("sadzba_b=").append(closure.getSadzbaB() == null ? "null," : closure.getSadzbaB().toString() + ",")
                .append("sadzba_c=").append(closure.getSadzbaC() == null ? "null," : closure.getSadzbaC().toString() + ",")
                .append("sadzba_d=").append(closure.getSadzbaD() == null ? "null," : closure.getSadzbaD().toString() + ",")
                .append("sadzba_e=").append(closure.getSadzbaE() == null ? "null," : closure.getSadzbaE().toString() + ",")
                .append("zaklad_a=").append(closure.getZakladA() == null ? "null," : closure.getZakladA().toString() + ",")
                .append("zaklad_b=").append(closure.getZakladB() == null ? "null," : closure.getZakladB().toString() + ",")
                .append("zaklad_c=").append(closure.getZakladC() == null ? "null," : closure.getZakladC().toString() + ",")
                .append("zaklad_d=").append(closure.getZakladD() == null ? "null," : closure.getZakladD().toString() + ",")
                .append("zaklad_e=").append(closure.getZakladE() == null ? "null," : closure.getZakladE().toString() + ",")
                .append("dan_a=").append(closure.getDphA() == null ? "null," : closure.getDphA().toString() + ",")
                .append("dan_b=").append(closure.getDphB() == null ? "null," : closure.getDphB().toString() + ",")
                .append("dan_c=").append(closure.getDphC() == null ? "null," : closure.getDphC().toString() + ",")
                .append("dan_d=").append(closure.getDphD() == null ? "null," : closure.getDphD().toString() + ",")
                .append("dan_e=").append(closure.getDphE() == null ? "null," : closure.getDphE().toString() + ",")
                .append("storno_pocet=").append(closure.getStornoPocet()).append(",")
                .append("storno=").append(closure.getStorno() == null ? "null," : closure.getStorno().toString() + ",")
                .append("vratene_pocet=").append(closure.getVratenePolozkyPocet()).append(",")
                .append("vratene=").append(closure.getVratenePolozky() == null ? "null," : closure.getVratenePolozky().toString() + ",")
                .append("zlava_pocet=").append(closure.getZlavaPocet()).append(",")
                .append("zlava=").append(closure.getZlava() == null ? "null," : closure.getZlava().toString() + ",")
                .append("prirazka_pocet=").append(closure.getPrirazkaPocet()).append(",")
                .append("prirazka=").append(closure.getPrirazka() == null ? "null," : closure.getPrirazka().toString() + ",")
                .append("zaokruhlenie=").append(closure.getZaokruhlenie() == null ? "null," : closure.getZaokruhlenie().toString() + ",")
                .append("zaokruhlenie_pocet=").append(closure.getZaokruhleniePocet()).append(",")
                .append("pocet_dokladov=").append(closure.getPocetDokladov())
                .append(" WHERE id='").append(closure.getId()).append("'")
                .toString();
            
            // If no row has this id, the UPDATE changes nothing and no error is raised; the method
            // still returns the object as if it were saved.
            stmt.execute(sql);
        }
        
        return closure;
    }
    
    /**
     * Deletes in its own transaction, using the same pattern as save: log, roll back, close and
     * rethrow on SQLException. Nothing is returned, and the object passed in is not changed.
     */
    public static void delete(sk.tallemex.pos.data.dao.ClosureDaily closure) throws SQLException
    {
        Statement stmt = null;
        
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            
            delete(stmt, closure);

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        }
        
        catch (SQLException ex)
        {
            logger.log(Level.SEVERE, "", ex);
            
            if (stmt != null) 
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            
            throw ex;
        }
    }
    
    /**
     * Removes the row by id only. With a null id the condition becomes "id=null", which in SQL
     * matches no row, so nothing is deleted and no error is raised.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.ClosureDaily closure) throws SQLException
    {
        String sql = new StringBuilder()
                .append("DELETE FROM record.pos_daily_closure WHERE id=")
                .append(closure.getId())
                .toString();
        
        stmt.execute(sql);
    }
    
    /**
     * Returns the latest closure date recorded for the POS. A SQL error is logged and turns into a
     * null return. Any further error from the rollback or close is caught and dropped without
     * logging. The read runs between transactionBegin and transactionCommit, like the write
     * methods.
     */
    public static Date getLastClosureDate(Long posId)
    {
        Statement stmt = null;
        Date date = null;
        
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            
            date = getLastClosureDate(stmt, posId);

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        }
        
        catch (SQLException ex)
        {
            logger.log(Level.SEVERE, "", ex);
            
            if (stmt != null) 
            {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                }
                catch (SQLException ex1) {}
            }
        }
        
        return date;
    }
    
    public static Date getLastClosureDate(Statement stmt, Long posId) throws SQLException
    {
        // max(date) without GROUP BY always returns exactly one row, and that row holds NULL when
        // the POS has no closures. So "no closures" reaches the caller through whatever getDate
        // gives for NULL, not through the false branch of next().
        String sql = new StringBuilder()
                .append("SELECT max(date) AS last_date FROM record.pos_daily_closure WHERE pos_id=")
                .append(posId)
                .toString();
        
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        
        if (rs.next()) return rs.getDate("last_date");
        // This line runs only if the result set has no row at all.
        return null;
    }
}
