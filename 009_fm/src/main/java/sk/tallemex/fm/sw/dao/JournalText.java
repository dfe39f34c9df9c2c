/*
 * Stores one journal text line as a JournalText row that joins its Journal row by id, with the
 * line kept in the Text column.
 */
package sk.tallemex.fm.sw.dao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One printed line of the electronic journal.
 */
@Entity
@Table(name="JournalText")
public class JournalText extends Journal {
	@Column(name="Text")
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
