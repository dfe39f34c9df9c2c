package sk.tallemex.pos.communicator.dao;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_SUBTOTAL" )
public class SubtotalItem extends ParagonItem {

	@Column( name="SUBTOTAL_VALUE" )
	private BigDecimal value;

	public void setValue(BigDecimal value) {
		this.value = value;
	}

}
