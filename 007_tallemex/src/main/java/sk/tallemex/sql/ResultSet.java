package sk.tallemex.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This class encapsulates java.sql.ResultSet
 * null == '\null'
 * string == '\string'
 *
 * @see java.sql.ResultSet
 *
 */
public class ResultSet {
    /**
     * Wraps a JDBC result set. Every getter reads the current row, so next() must have returned
     * true first.
     */
    private java.sql.ResultSet rs = null;
    public ResultSet(java.sql.ResultSet resultSet) {
        setResultSet(resultSet);
    }

    public void setResultSet(java.sql.ResultSet resultSet) {
        rs = resultSet;
    }

    /**
     * Calls the next of the encapsulated ResultSet
     *
     * @return true if moved to the next tuple, false if not
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#next
     */
    public boolean next() throws SQLException {
        return rs.next();
    }

    /**
     * Returns the String from encapsulated ResultSet * and replace "\\null" string by real null character
     *
     * @return replace "\\null" string by real null character from actual tuple and column
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getString
     */
    public String getString(String columnName) throws SQLException {
        String data = rs.getString(columnName);
        if(data==null) return data;
        // Turns each literal backslash-null marker into the NUL character; SQL NULL still comes
        // back as Java null.
        return data.replace("\\null", "\0");
    }

    /**
     * Returns the Long from encapsulated ResultSet
     *
     * @return the long from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getLong
     */

    public Long getLong(String columnName) throws SQLException {
        // Tested through getString because getLong returns 0 for SQL NULL, which would hide the
        // null. The other typed getters use the same check.
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getLong(columnName);
    }

    /**
     * Returns the Float from encapsulated ResultSet
     *
     * @return the float from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getFloat
     */

    public Float getFloat(String columnName) throws SQLException {
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getFloat(columnName);
    }

    /**
     * Returns the Boolean from encapsulated ResultSet
     *
     * @return the boolean from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getBoolean
     */
    public Boolean getBoolean(String columnName) throws SQLException {
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getBoolean(columnName);
    }

    /**
     * Returns the int from encapsulated ResultSet
     *
     * @return the int from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getInt
     */
    public Integer getInt(String columnName) throws SQLException {
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getInt(columnName);
    }

    /**
     * Returns the row of the encapsulated ResultSet
     *
     * @return the row index
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getRow
     */

    public int getRow() throws SQLException{
        return rs.getRow();
    }

    /**
     * Returns the double from encapsulated ResultSet
     *
     * @return the double from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getDouble
     */

    public Double getDouble(String columnName) throws SQLException{
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getDouble(columnName);
    }

    /**
     * Returns the java.sql.Date from encapsulated ResultSet
     *
     * @return the java.sql Date from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getDate
     */
    public Date getDate(String columnName) throws SQLException{
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getDate(columnName);
    }

    /**
     * Returns the sk.tallemex.math.Number from encapsulated ResultSet
     * The number is created from double
     *
     * @return the double from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see sk.tallemex.math.Number
     */
    public sk.tallemex.math.Number getNumberFromDouble(String columnName) throws SQLException{
        // SQL NULL gives null here instead of a Number.
        Double d = getDouble(columnName);
        if(d==null) return null;
        return new sk.tallemex.math.Number(d);
    }

    /**
     * Returns the sk.tallemex.math.Number from encapsulated ResultSet
     * The number is created from float
     *
     * @return the float from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see sk.tallemex.math.Number
     */
    public sk.tallemex.math.Number getNumberFromFloat(String columnName) throws SQLException{
        // SQL NULL gives null here instead of a Number.
        Float f = getFloat(columnName);
        if(f==null) return null;
        return new sk.tallemex.math.Number(f);
    }

    /**
     * Returns the sk.tallemex.math.Number from encapsulated ResultSet
     * The number is created from Integer
     *
     * @return the Integer  from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see sk.tallemex.math.Number
     */
    public sk.tallemex.math.Number getNumberFromInteger(String columnName) throws SQLException{
        // SQL NULL gives null here instead of a Number.
        Integer i = getInt(columnName);
        if(i==null) return null;
        return new sk.tallemex.math.Number(i);
    }

    /**
     * Returns the sk.tallemex.math.Number from encapsulated ResultSet
     * The number is created from Long
     *
     * @return the Long from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see sk.tallemex.math.Number
     */
    public sk.tallemex.math.Number getNumberFromLong(String columnName) throws SQLException{
        // SQL NULL gives null here instead of a Number.
        Long l = getLong(columnName);
        if(l==null) return null;
        return new sk.tallemex.math.Number(l);
    }

    /**
     * Returns java.sql.Date object from encapsulated ResultSet created
     * from the integer value of the date
     * int value == YYYYMMDD
     *
     * @return the java.sql.Date from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.Date
     */
    public Date getIntToDate(String columnName) throws SQLException{
        if(rs.getString(columnName)==null){
            return null;
        }
        // The value is read as decimal digits: the first four are the year, the next two the month
        // and the last two the day.
        String s=new StringBuilder().append(rs.getInt(columnName)).toString();
        // Cleared first so that fields not set below are zero, giving midnight.
        Calendar c = Calendar.getInstance();
        c.clear();
        try{
            int y = Integer.parseInt(s.substring(0, 4));
            // Calendar months start at zero, so the two-digit month is reduced by one.
            int m = Integer.parseInt(s.substring(4, 6)) - 1;
            int d = Integer.parseInt(s.substring(6, 8));
            c.set(y, m, d);
        }catch(Exception e){
            throw new SQLException("Bad format of int date");
        }
        return new Date(c.getTimeInMillis());
    }

    /**
     * Returns the java.sql.Timestamp from encapsulated ResultSet
     *
     * @return the java.sql Timestamp from actual tuple and column or null
     * @throws SQLException DB errors
     *
     * @see java.sql.ResultSet#getTimestamp
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
        if(rs.getString(columnName)==null){
            return null;
        }
        return rs.getTimestamp(columnName);
    }

    /**
     * Close the encapsulated ResultSet
     *
     * @see java.sql.ResultSet#close
     * @throws SQLException DB errors */
    public void close() throws SQLException {
        rs.close();
    }
}
