/*
 * Data holder that ties a pos id to a timestamp, with plain accessors and no other logic.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class ElectronicalJournal extends DbHolder {
	private Long		posId;
	/**
	 * A java.sql.Timestamp keeps the time of day, not only the date.
	 */
	private Timestamp	timeWhen;

	public ElectronicalJournal() {
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public Timestamp getTimeWhen() {
		return timeWhen;
	}

	public void setTimeWhen(Timestamp timeWhen) {
		this.timeWhen = timeWhen;
	}
}
