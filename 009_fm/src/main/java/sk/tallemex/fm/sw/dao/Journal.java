package sk.tallemex.fm.sw.dao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.fm.sw.hibernate.HibernateUtil;

/**
 * One record of the electronic journal. Paragon, closure and text records share one id
 * sequence, so the texts of a paragon or closure lie between the ids of its begin and end records.
 */
@Entity
@Table(name="Journal")
@Inheritance(strategy=InheritanceType.JOINED)
public abstract class Journal {
	@Id
	@GeneratedValue
	@Column(name="ID")
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean save() {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSessionFactory().openSession();
			tx = session.beginTransaction();
			session.saveOrUpdate(this);
			tx.commit();
			session.close();
		} catch (Exception e) {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (Exception ignored) {
				}
			}
			if (session != null && session.isOpen()) {
				try {
					session.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
		return true;
	}
}
