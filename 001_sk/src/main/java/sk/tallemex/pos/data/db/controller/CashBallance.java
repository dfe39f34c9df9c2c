package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import holder.PaymentReportItem;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.general.DbController;

public class CashBallance extends DbController
{
    static Logger logger = Logger.getLogger(CashBallance.class.toString());
    
    public static final String SEQUENCE_ID = "financial.cash_ballance_id";

    
    /**
     * Metoda vracia aktualny stav hotovosti k danemu typu platby.
     * 
     * @param paymentTypeId
     * @return
     * 
     */
    public static Number getCashBallance( Long paymentTypeId )
    {
	// The java.sql.Date prints as yyyy-mm-dd, so the query compares by day: today's balance
	// includes today's row.
	return getCashBallance( paymentTypeId, new java.sql.Date(System.currentTimeMillis()) );
    }

    /**
     * Metoda vracia stav hotovosti k danemu typu platby a mozno datumu.
     * 
     * @param paymentTypeId id typu platby
     * @param date datum, do ktoreho sa bude pocitat stav pokladne. 
     * 
     * @return
     * 
     */
    public static Number getCashBallance( Long paymentTypeId, Date date )
    {
	Statement stmt = null;

	try
	{
	    stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

	    // Delegates to the Statement overload; this wrapper only creates and closes the statement.
	    Number cash = getCashBallance( stmt, paymentTypeId, date );
	    stmt.close();
	    return cash;

	} catch( SQLException e )
	{
	    logger.log( Level.SEVERE, "", e ); //$NON-NLS-1$
	    if( stmt != null )
	    {
		try
		{
		    stmt.close();
		}
		catch( SQLException exc )
		{
		    logger.log( Level.SEVERE, "", exc ); //$NON-NLS-1$
		}
	    }

	    // On a database error the failure is only logged, and the caller gets 0, the same as for a
	    // type with no balance rows.
	    return new Number( 0 );
	}

    }

    /**
     * Metoda vracia stav hotovosti k danemu typu platby a mozno datumu.
     * 
     * @param paymentTypeId id typu platby
     * @param date datum, do ktoreho sa bude pocitat stav pokladne.
     * @exception SQLException v pripade chyby pri citani d datbazy 
     * @return
     * 
     */
    public static Number getCashBallance( Statement stmt, Long paymentTypeId, Date date ) throws SQLException
    {
	Number cash = new Number( 0 );

	// Takes the row with the greatest date on or before the given day. If the type has no such
	// row, the result stays 0.
	String sql = new StringBuilder( "SELECT cash_ballance" ) //$NON-NLS-1$
		.append( " FROM " ) //$NON-NLS-1$
		.append( "financial.cash_ballance" ) //$NON-NLS-1$
		.append( " WHERE " ) //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "=" ) //$NON-NLS-1$
		.append( paymentTypeId ).append( " AND " ) //$NON-NLS-1$
		.append( "date" ) //$NON-NLS-1$
		.append( "=( " ) //$NON-NLS-1$
		.append( "SELECT " ) //$NON-NLS-1$
		.append( "max(date) " ) //$NON-NLS-1$
		.append( "FROM " ) //$NON-NLS-1$
		.append( "financial.cash_ballance " ) //$NON-NLS-1$
		.append( "WHERE " ) //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "=" ) //$NON-NLS-1$
		.append( paymentTypeId ).append( " AND " ) //$NON-NLS-1$
		.append( "date<=" ) //$NON-NLS-1$
		.append( "'" ).append( date ).append( "'" ) //$NON-NLS-1$//$NON-NLS-2$
		.append( ")" ).toString(); //$NON-NLS-1$

	// The statement is supplied by the caller and is left open here; only the result set is
	// closed.
	ResultSet rs = stmt.executeQuery( sql );
	if( rs.next() )
	{
	    cash = new Number( rs.getDouble("cash_ballance") );
	}
	rs.close();

	return cash;
    }

    
    /**
     * Metoda aktualizuje stav hotovosti tak, ze pripocita sumu ku existujucej hodnote.
     * 
     * @param cash suma, o ktoru sa zmeni celkova hotovost
     * @param date datum, od ktoreho sa zapocita hodnota suma
     * @param paymentId id typu platby
     * @exception SQLException
     */
    public static void setDeltaCash( Statement stmt, Number cash, Date date, Long paymentId ) throws SQLException
    {
	// Locks the whole table so that no other transaction can insert or update rows between the
	// existence check and the write below. This keeps at most one row per payment type and date.
	// The lock lasts until the caller's transaction ends.
	String sql = "LOCK TABLE financial.cash_ballance IN EXCLUSIVE MODE";
	ERPSingleton.getJdbcDatabase().lockTable( stmt, sql );

	sql = new StringBuilder( "select * from " ) //$NON-NLS-1$
		.append( "financial" )
		.append( ".cash_ballance where " ) //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "=" ) //$NON-NLS-1$
		.append( paymentId ).append( " and " ) //$NON-NLS-1$
		.append( "date" ) //$NON-NLS-1$
		.append( "=" ) //$NON-NLS-1$
		.append( "'" ) //$NON-NLS-1$
		.append( date ).append( "' " ) //$NON-NLS-1$ //$NON-NLS-2$
		.toString();

	ResultSet rs = stmt.executeQuery( sql );
	boolean exist = rs.next();
	rs.close();

	// No row for this exact day, so a new one is created. It starts from the balance of the latest
	// earlier day, or 0 if there is none. For example, with 100.00 stored on an earlier day, a
	// delta of 20.00 inserts 120.00.
	if( !exist ) //ak riadok neexistuje
	{
	    Number currentAmount = new Number( 0 );

	    // najdeme sumu k poslednemu datumu, ktory je mensi ako aktualny datum (a tento riadok nastavime ako novy riadok)
	    sql = new StringBuilder( "SELECT " ) //$NON-NLS-1$
		    .append( "cash_ballance" ) //$NON-NLS-1$
		    .append( " FROM " ) //$NON-NLS-1$
		    .append( "financial.cash_ballance" ) //$NON-NLS-1$
		    .append( " WHERE " ) //$NON-NLS-1$
		    .append( "payment_type_id" ) //$NON-NLS-1$
		    .append( "=" ) //$NON-NLS-1$
		    .append( paymentId ).append( " AND " ) //$NON-NLS-1$
		    .append( "date" ) //$NON-NLS-1$
		    .append( "=( " ) //$NON-NLS-1$
		    .append( "SELECT " ) //$NON-NLS-1$
		    .append( "max(date) " ) //$NON-NLS-1$
		    .append( "FROM " ) //$NON-NLS-1$
		    .append( "financial.cash_ballance " ) //$NON-NLS-1$
		    .append( "WHERE " ) //$NON-NLS-1$
		    .append( "payment_type_id" ) //$NON-NLS-1$
		    .append( "=" ) //$NON-NLS-1$
		    .append( paymentId ).append( " AND " ) //$NON-NLS-1$
		    .append( "date" ) //$NON-NLS-1$
		    .append( "<'" ).append( date ).append( "'" ) //$NON-NLS-1$//$NON-NLS-2$
		    .append( ")" ).toString(); //$NON-NLS-1$

	    rs = stmt.executeQuery( sql );
	    if( rs.next() )
	    {
		// The seed is rounded to 2 decimals before the delta is added, and the sum is rounded
		// again in the INSERT.
		currentAmount = new Number( rs.getDouble( "cash_ballance" ) ).round( 2 );
	    }
	    rs.close();

	    sql = new StringBuilder( "INSERT INTO " ) //$NON-NLS-1$
		    .append( "financial" )
		    .append( ".cash_ballance (" ) //$NON-NLS-1$
		    .append( "payment_type_id" ) //$NON-NLS-1$
		    .append( "," ) //$NON-NLS-1$
		    .append( "date" ) //$NON-NLS-1$
		    .append( "," ) //$NON-NLS-1$
		    .append( "cash_ballance" ) //$NON-NLS-1$
		    .append( ") VALUES (" ) //$NON-NLS-1$
		    .append( paymentId == null ? "null," : paymentId + "," ) //$NON-NLS-1$ //$NON-NLS-2$
		    .append( date == null ? "null," : "'" + date + "'," ) //$NON-NLS-1$//$NON-NLS-2$
		    .append( currentAmount.add( cash ).round( 2 ) ).append( ")" ).toString(); //$NON-NLS-1$

		stmt.execute( sql );

	    // later rows hold running balances, so they also receive the delta
	    sql = new StringBuilder( "UPDATE financial.cash_ballance SET cash_ballance = cash_ballance + " ) //$NON-NLS-1$
		    .append( cash.round( 2 ).toString() )
		    .append( " WHERE date>'" ).append( date ).append( "' AND payment_type_id=" ).append( paymentId ).toString(); //$NON-NLS-1$ //$NON-NLS-2$

		stmt.execute( sql );

	}
	else
	{
	    // A row for this day exists. Each row holds a running balance, so the delta is added to
	    // this day's row and to every later row of the same payment type. With 100 on this day and
	    // 150 on a later day, a delta of 20 gives 120 and 170.
	    sql = new StringBuilder( "UPDATE " ) //$NON-NLS-1$
		    .append( "financial" )
		    .append( ".cash_ballance SET " ) //$NON-NLS-1$
		    .append( "cash_ballance" ) //$NON-NLS-1$
		    .append( "=" ).append( "cash_ballance" ).append( " + " ) //$NON-NLS-1$//$NON-NLS-2$
		    .append( cash.round( 2 ).toString() ).append( " " ) //$NON-NLS-1$
		    .append( " WHERE " ) //$NON-NLS-1$
		    .append( "date" ) //$NON-NLS-1$
		    .append( ">=" ).append( //$NON-NLS-1$
			    date == null ? "null" : "'" + date + "'" ) //$NON-NLS-1$//$NON-NLS-2$
		    .append( " AND " ) //$NON-NLS-1$
		    .append( "payment_type_id" ) //$NON-NLS-1$
		    .append( "=" ).append( paymentId ).toString(); //$NON-NLS-1$

		stmt.execute( sql );
	}

    }
    
    /**
     * Metoda vracia zoznam aktualnych stavov hotovosti vo vsetkych typoch hotovosti.
     * 
     * @param paymentTypeId id typu platby
     * @param items list aktualenych stavov hotovosti.
     * 
     */
    public static void getCashBallances( Long paymentTypeId, List<PaymentReportItem> items  )
    {
	// Defaults to today, compared by day as in the single-type query.
	getCashBallances( paymentTypeId, items, new java.sql.Date(System.currentTimeMillis()) );
    }

    /**
     * Metoda vracia stav hotovosti k danemu typu platby a mozno datumu.
     * 
     * @param paymentTypeId id typu platby
     * @param date datum, do ktoreho sa bude pocitat stav hotovosti. 
     * @param items list aktualnych stavov hotovosti.
     * 
     */
    public static void getCashBallances( Long paymentTypeId, List<PaymentReportItem> items, Date date )
    {
	Statement stmt = null;

	try
	{
	    stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

	    getCashBallances( stmt, paymentTypeId, items, date );
	    stmt.close();

	} catch( SQLException e )
	{
	    // On error the list keeps whatever items were added before the failure.
	    logger.log( Level.SEVERE, "", e ); //$NON-NLS-1$
	    if( stmt != null )
	    {
		try
		{
		    stmt.close();
		}
		catch( SQLException exc )
		{
		    logger.log( Level.SEVERE, "", exc ); //$NON-NLS-1$
		}
	    }

	}

    }

    
 
    /**
     * Metoda vracia zoznam stavov hotovosti k danemu typu platby a mozno datumu.
     * 
     * @param paymentTypeId id typu platby
     * @param date datum, do ktoreho sa bude pocitat stav hotovosti.
     * @param items list aktualnych stavov hotovosti.
     * @exception SQLException v pripade chyby pri citani d datbazy 
     * 
     */
    public static void getCashBallances( Statement stmt, Long paymentTypeId, List<PaymentReportItem> items , Date date ) throws SQLException
    {
	Number cash = new Number( 0 );

	// Returns one row per payment type whose payment_type row has deleted = false. Each row is
	// that type's latest balance on or before the date. Types with no balance row up to that date
	// are left out.
	String sql = new StringBuilder( "SELECT ballance." ) // ballance.cash_ballance as amount,type.name as name,currency.currency_code as currency_code //$NON-NLS-1$
		.append( "cash_ballance" ).append( " as amount" ).append(",type." ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		.append( "name" ).append( " as " ).append( "name" ).append( ",currency." )//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		.append( "currency_code" ).append( " as " ).append( "currency_code" ).append( " " )
		.append( " FROM " ) //$NON-NLS-1$
		.append( "financial.cash_ballance ballance" ) //cash_ballance ballance //$NON-NLS-1$
		.append( " LEFT JOIN " ) //$NON-NLS-1$
		.append( "user_codes.payment_type type ON (type." ) //$NON-NLS-1$ //payment_type type ON (type.id=ballance.payment_type_id)
		.append( "id" ) //$NON-NLS-1$
		.append( "=ballance." ) //$NON-NLS-1$
		.append( "payment_type_id" ).append( ")" ) //$NON-NLS-1$
		.append( " LEFT JOIN " ) //$NON-NLS-1$
		.append( "user_codes.currency currency ON (type." ) //$NON-NLS-1$ // LEFT JOIN currency currency ON (type.currency_id=currency.id)
		.append( "currency_id" ) //$NON-NLS-1$
		.append( "=currency." ) //$NON-NLS-1$
		.append( "id" ).append( ")" ) //$NON-NLS-1$
		.append( " WHERE ballance." ) //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( " in (select pt." ) //$NON-NLS-1$
		.append( "id" ) //$NON-NLS-1$
		.append( " from " ) //$NON-NLS-1$
		.append( "user_codes.payment_type" ) //$NON-NLS-1$
		.append( " pt" ) //$NON-NLS-1$
		// len aktivne typy platby
		.append( " where pt." ) //$NON-NLS-1$
		.append( "deleted" ) //$NON-NLS-1$
		.append( "=" ).append( ERPSingleton.getJdbcDatabase().getBooleanValue( false ) ).append( ") and " ) //$NON-NLS-1$ //$NON-NLS-2$
		.append( "date" ) //$NON-NLS-1$
		.append( "=( " ) //$NON-NLS-1$
		.append( "SELECT max(cb." ) //$NON-NLS-1$ //max(cb.date) FROM cash_ballance cb WHERE cb.payment_type_id=ballance.payment_type_id 
		.append( "date" ) //$NON-NLS-1$
		.append( ") FROM " ) //$NON-NLS-1$
		.append( "financial.cash_ballance cb WHERE cb." ) //$NON-NLS-1$ //FROM cash_ballance cb WHERE cb.payment_type_id=ballance.payment_type_id  AND cb.date
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "=ballance." ) //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "  AND cb." ) //$NON-NLS-1$
		.append( "date" ) //$NON-NLS-1$
		.append( "<='" ).append( date ).append( "') " ) //$NON-NLS-1$//$NON-NLS-2$
		.append( "ORDER BY ballance." ) //$NON-NLS-1$
		.append( "payment_type_id " ).toString(); //$NON-NLS-1$

	ResultSet rs = stmt.executeQuery( sql );
	while( rs.next() )
	{
	    PaymentReportItem  item = new PaymentReportItem();
	    item.setPaymentCurrency( rs.getString("currency_code") );
	    item.setPaymentName( rs.getString("name") );
	    item.setAmount( new Number( rs.getDouble("amount") ) );
	    // Items are appended to the caller's list, which is never cleared here.
	    items.add( item );
	}
	rs.close();

    }
    
    /**
     * Metoda vracia stav hotovosti k danemu typu platby po danu platbu.
     * 
     * @param paymentTypeId id typu platby
     * @param paymentId id platby
     * @return
     * 
     */
    public static Number getCashBallance( Long paymentTypeId, Long paymentId )
    {
	Statement stmt = null;

	try
	{
	    stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

	    Number cash = getCashBallance( stmt, paymentTypeId, paymentId );
	    stmt.close();
	    return cash;

	} catch( SQLException e )
	{
	    logger.log( Level.SEVERE, "", e ); //$NON-NLS-1$
	    if( stmt != null )
	    {
		try
		{
		    stmt.close();
		}
		catch( SQLException exc )
		{
		    logger.log( Level.SEVERE, "", exc ); //$NON-NLS-1$
		}
	    }

	    // Returns the shared Number.ZERO constant, while the date overload returns a new
	    // Number(0).
	    return Number.ZERO;
	}

    }

    /**
     * Metoda vracia stav hotovosti k danemu typu platby po danu platbu.
     * 
     * @param paymentTypeId id typu platby
     * @param paymentId id platby, po ktoru sa bude pocitat stav pokladne.
     * @exception SQLException v pripade chyby pri citani d datbazy 
     * @return
     * 
     */
    public static Number getCashBallance( Statement stmt, Long paymentTypeId, Long paymentId ) throws SQLException
    {
	// Rebuilds the balance as of one payment: a stored day balance plus the sum of individual
	// payments.
	Number cash = Number.ZERO;

	// najprv zistime cas poslednej platby s id mensim alebo rovnym danej platbe
	
	String sql = new StringBuilder( "SELECT " ).append( "time_when" ).append( " FROM " ) // SELECT time_when FROM payment WHERE //$NON-NLS-1$ //$NON-NLS-2$
		.append( "financial.payment" ).append( " WHERE " ).append( "id" ).append( "<=" ).append( paymentId ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		.append( " AND " ) // AND payment_type_id= //$NON-NLS-1$
		.append( "payment_type_id" ) //$NON-NLS-1$
		.append( "=" ).append( paymentTypeId ) //$NON-NLS-1$
		.append( " ORDER BY " ).append( "id" ).append( " desc" ).toString();//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

	// Ordered by id descending, so the first row is the payment with the highest id not above
	// paymentId.
	ResultSet rs = stmt.executeQuery( sql );
	if( rs.next() )
	{
	    Timestamp ts = rs.getTimestamp("time_when");
	    // Matches the 'yyyy-MM-dd' form used for the date column literals.
	    java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    rs.close();
	    
	    // zistime posledny stav hotovosti, ktory je mensi ako datum platby
	    sql = new StringBuilder("SELECT ").append("cash_ballance").append(",").append("date").append(" FROM financial.cash_ballance")
	    	.append(" WHERE ").append( "payment_type_id" ) //$NON-NLS-1$
			.append( "=" ).append(paymentTypeId).append(" and ").append("date").append("<'").append(sdf.format(ts)).append("'")
			.append(" ORDER BY ").append("date").append(" desc").toString();
	    
	    rs = stmt.executeQuery( sql );
	    // With no earlier balance row, the sum below starts at the epoch day, so every matching
	    // payment before paymentId is counted.
	    Date date = new Date(0);
	    if( rs.next() )
		{
		    cash = new Number( rs.getDouble( "cash_ballance" ) );
		    // platby z dna posledneho stavu su uz v tomto stave zahrnute
		    Calendar next = Calendar.getInstance();
		    next.setTime( rs.getDate("date") );
		    next.add( Calendar.DATE, 1 );
		    date = new Date( next.getTimeInMillis() );
		}
		rs.close();
		
		// pripocitame sucet platieb od dna po poslednom stave hotovosti po danu platbu
		sql = new StringBuilder("SELECT sum(").append("amount").append(") AS ").append("amount").append(" FROM financial.payment")
		.append(" WHERE ").append( "id" ).append( "<=" ).append(paymentId).append(" AND ").append( "payment_type_id" ) //$NON-NLS-1$
		.append("=").append(paymentTypeId).append(" AND ").append( "time_when" ).append( ">='" ) //$NON-NLS-1$ //$NON-NLS-2$
		.append(sdf.format(date)).append(" 00:00:00'").toString();
		
		rs = stmt.executeQuery( sql );
		if( rs.next() )
		{
		    // SUM over no rows is SQL NULL, which getDouble reads as 0, so the balance is left
		    // unchanged.
		    cash = cash.add(rs.getDouble( "amount" ));
		}
		rs.close();
		
		return cash;
	}
	rs.close();

	// No payment of this type with id up to paymentId exists.
	return Number.ZERO;
    }
}
