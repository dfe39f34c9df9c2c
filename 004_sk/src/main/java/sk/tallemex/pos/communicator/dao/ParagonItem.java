package sk.tallemex.pos.communicator.dao;

import java.util.List;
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


	/**
	 * The line as it stands in a message; items are the lines of its paragon.
	 */
	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		return setItemData(new sk.tallemex.pos.communication.message.xml.ParagonItem());
	}

	protected sk.tallemex.pos.communication.message.xml.ParagonItem setItemData(sk.tallemex.pos.communication.message.xml.ParagonItem item) {
		item.setText(text);
		return item;
	}

}
