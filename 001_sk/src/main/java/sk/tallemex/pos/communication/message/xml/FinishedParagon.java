package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

import sk.tallemex.pos.communicator.dao.Synchronization;

@XStreamAlias(value = "FinishedParagon")
public class FinishedParagon extends Paragon {

	/**
	 * Same value as Message.MESSAGE_FINISHED_PARAGON. StoredParagon uses the same constant name
	 * with the value 9.
	 */
	public static final int MESSAGE_PARAGON = 3;

	/**
	 * paragon number after finished state
	 */
	@XStreamAlias(value = "ParagonNumber")
	private Long paragonNumber;

	/**
	 * paragon date after finished state
	 */
	@XStreamAlias(value = "ParagonDate")
	private Date paragonDate;

	/**
	 * get paragon date
	 * 
	 * @return
	 */
	public Date getParagonDate() {
		return paragonDate;
	}

	/**
	 * set paragon date
	 * 
	 * @param paragonDate
	 */
	public void setParagonDate(Date paragonDate) {
		this.paragonDate = paragonDate;
	}

	/**
	 * get paragon number
	 * 
	 * @return paragon number
	 */
	public Long getParagonNumber() {
		return paragonNumber;
	}

	/**
	 * set paragon number
	 * 
	 * @param paragonNumber
	 *            paragon number
	 */
	public void setParagonNumber(Long paragonNumber) {
		this.paragonNumber = paragonNumber;
	}

	/**
	 * get type of message
	 * 
	 * @return
	 */
	@Override
	public int getType() {
		return MESSAGE_PARAGON;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------");
		sb.append("\n");
		sb.append("Paragon");
		sb.append("\n");
		sb.append("Date: " + this.getParagonDate());
		sb.append("\n");
		sb.append("Number: " + this.getParagonNumber());
		sb.append("\n");
		sb.append("--------------------------------");

		return sb.toString();
	}

	@Override
	public Synchronization toCommunicatorDao(long posId) {
		sk.tallemex.pos.communicator.dao.FinishedParagon dao = new sk.tallemex.pos.communicator.dao.FinishedParagon();
		dao.setCreationPosId(getMessageCreationPosId());

		dao.setParagonNumber(getParagonNumber());
		// Requires a paragon date; a null date throws NullPointerException here. Only the
		// millisecond value is carried into the SQL date.
		dao.setParagonDate(new java.sql.Date(getParagonDate().getTime()));

		dao.setPosId(posId);
		dao.setTime(getMessageCreationTime());

		// Each item is converted in list order with dao as its parent and added to its items.
		for (int index = 0; index < getItemsCount(); index++) {
			ParagonItem item = getItem(index);
			dao.addItem(item.toCommunicatorDao(dao));
		}

		return dao;

	}

	@Override
	public Object toPosHelper() {
		return null;
	}

}
