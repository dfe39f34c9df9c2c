package sk.tallemex.pos.communicator.dao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One line of a stored paragon; the selling, subtotal, discount, media and message lines extend
 * it, each with its own table.
 */
@Entity
@Table( name="PARAGON_ITEM" )
@Inheritance( strategy=InheritanceType.JOINED )
public class ParagonItem {

	@Id
	@GeneratedValue
	@Column( name="ID" )
	private Long id;

	@ManyToOne
	@JoinColumn( name="PARAGON_ID" )
	private Paragon paragon;

	@Column( name="TEXT" )
	private String text;

	public void setParagon(Paragon paragon) {
		this.paragon = paragon;
	}

	public void setText(String text) {
		this.text = text;
	}

}
