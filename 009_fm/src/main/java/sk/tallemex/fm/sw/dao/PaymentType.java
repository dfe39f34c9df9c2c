/*
 * Maps a payment type row with a name, an overpay flag, a smallest coin and four decimal counters,
 * and loads or stores it through Hibernate. getItemById returns one initialized, detached row.
 * getItems refills a caller's map with every row keyed by id. save inserts or updates the instance
 * in its own transaction.
 */
package sk.tallemex.fm.sw.dao;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.Hibernate;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.fm.sw.hibernate.HibernateUtil;

@Entity
@Table(name = "PaymentType")
public class PaymentType {
	@Id
	@Column(name="ID")
	private java.lang.Long id;

	/**
	 * New instances start with overPay true, smallestCoin 0.01, an empty name and zero counters
	 * until they are set or loaded.
	 */
	@Column(name = "OverPay")
	private boolean overPay = true;
	@Column(name = "SmallestCoin")
	private BigDecimal smallestCoin = new BigDecimal("0.01");
	@Column(name="Name")
	private String name = "";
	@Column(name="Z1")
	private BigDecimal z1 = BigDecimal.ZERO;
	@Column(name="Z2")
	private BigDecimal z2 = BigDecimal.ZERO;
	@Column(name="Z1_at_currency")
	private BigDecimal z1_at_currency = BigDecimal.ZERO;
	@Column(name="Z2_at_currency")
	private BigDecimal z2_at_currency = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isOverPay() {
		return overPay;
	}

	public void setOverPay(boolean overPay) {
		this.overPay = overPay;
	}

	public BigDecimal getSmallestCoin() {
		return smallestCoin;
	}

	public void setSmallestCoin(BigDecimal smallestCoin) {
		this.smallestCoin = smallestCoin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public BigDecimal getZ1() {
		return z1;
	}

	public void setZ1(BigDecimal z1) {
		this.z1 = z1;
	}
	
	public BigDecimal getZ1AtCurrency() {
		return z1_at_currency;
	}

	public void setZ1AtCurrency(BigDecimal atCurrency) {
		this.z1_at_currency = atCurrency;
	}
	
	public BigDecimal getZ2() {
		return z2;
	}

	public void setZ2(BigDecimal z2) {
		this.z2 = z2;
	}
	
	public BigDecimal getZ2AtCurrency() {
		return z2_at_currency;
	}

	public void setZ2AtCurrency(BigDecimal atCurrency) {
		this.z2_at_currency = atCurrency;
	}
	
	/**
	 * session.load expects the id to exist. The object is loaded before the session closes, so a
	 * missing row is reported by this call.
	 */
	public static PaymentType getItemById(Long itemId) {
		// No transaction is opened here, and the session is closed in finally, so the returned
		// object is detached from any session.
		Session session = HibernateUtil.getSessionFactory().openSession();
		PaymentType payment = (PaymentType)session.load(PaymentType.class, itemId);
		try {
			Hibernate.initialize(payment);
		} finally {
			session.close();
		}
		return payment;
	}

	public static void getItems(Map<Long, PaymentType> payments) {
		// The map is cleared before the query, so after a failure it may hold only some of the
		// rows, or none.
		payments.clear();
		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction tx = null;
		try {
		tx = session.beginTransaction();
		ScrollableResults rs = session.createQuery("from PaymentType").scroll();
		while (rs.next()) {
			PaymentType payment = (PaymentType) rs.get(0);
			// Rows are keyed by id, so the map ends with one entry per stored row.
			payments.put(payment.getId(), payment);
		}
		rs.close();
		tx.commit();
		} finally {
			if(tx!=null && tx.isActive()) {
				tx.rollback();
			}
			session.close();
		}
	}
	
	/**
	 * saveOrUpdate inserts a transient instance and updates one that already has an id. Any
	 * exception rolls back, ignores a failing rollback, prints the message and returns false; true
	 * means the commit succeeded.
	 */
	public boolean save() {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSessionFactory().openSession();
			tx = session.beginTransaction();
			session.saveOrUpdate(this);
			tx.commit();
			return true;
		} catch (Exception e) {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (Exception ignored) {
				}
			}
			System.out.println(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return false;
	}
}
