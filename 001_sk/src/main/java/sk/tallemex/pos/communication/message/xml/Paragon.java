package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias(value = "Paragon")
public abstract class Paragon extends Message {

	@XStreamAlias(value = "Items")
	private List<ParagonItem> items;

	private Customer customer;

	private String userCode;

	private Timestamp creationTime;

	/**
	 * constructor
	 */
	public Paragon() {
		items = new ArrayList<ParagonItem>();
		this.creationTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * get customer
	 * 
	 * @return
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * set customer
	 * 
	 * @param customer
	 *            customer
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * get set user code
	 * 
	 * @return code
	 */
	public String getUserCode() {
		return userCode;
	}

	/**
	 * set code of user
	 * 
	 * @param userCode
	 *            user code
	 */
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * get time of creation of paraon
	 * 
	 * @return timestamp with date
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * set creation time
	 * 
	 * @param creationTime
	 */
	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * getting items length
	 */
	public int getItemsCount() {
		// All access to items synchronizes on the list itself. New accessors must do the same.
		synchronized (items) {
			return items.size();
		}
	}

	/**
	 * getting items
	 * 
	 * @param index
	 * @return
	 */
	public ParagonItem getItem(int index) {
		synchronized (items) {
			return items.get(index);
		}
	}

	/**
	 * adding a paragon item
	 * 
	 * @param paragonItem
	 *            paragon item component. Can be commodity, item, media or other
	 */
	public void addItem(ParagonItem paragonItem) {
		// Duplicates are detected by reference, not equals. Adding the same instance twice is a
		// no-op, but an equal, distinct item is added again.
		synchronized (items) {
			for (ParagonItem pItem : items) {
				if (pItem == paragonItem) {
					return;
				}
			}
			items.add(paragonItem);
		}
	}
}
