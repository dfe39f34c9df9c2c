/*
 * Data holder for one string of data linked to a journal by journalId, with plain accessors only.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class ElectronicalJournalItem extends DbHolder {
	private String	data;
	/**
	 * Boxed Long, so the link stays null until setJournalId runs.
	 */
	private Long	journalId;

	public ElectronicalJournalItem() {
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getJournalId() {
		return journalId;
	}

	public void setJournalId(Long journalId) {
		this.journalId = journalId;
	}
}
