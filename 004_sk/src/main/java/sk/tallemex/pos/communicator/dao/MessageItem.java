package sk.tallemex.pos.communicator.dao;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_MESSAGE" )
public class MessageItem extends ParagonItem {

}
