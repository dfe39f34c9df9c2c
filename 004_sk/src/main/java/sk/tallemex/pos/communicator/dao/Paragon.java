/*
 * Forms the abstract base of stored and finished paragons and owns their item list, which is saved
 * and deleted with the paragon and loaded lazily. Every access to the list locks on the list
 * itself.
 */
package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON" )
@Inheritance( strategy=InheritanceType.JOINED )
public abstract class Paragon extends Synchronization  {
	
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "paragon", fetch = FetchType.LAZY)
	private List<ParagonItem> items = new ArrayList<ParagonItem>();

	public int getItemsCount(){
		
		synchronized (items) {
			return items.size();
		}
		
	}
	
	public ParagonItem getItem( int index ){
		
		synchronized (items) {
			return items.get(index);
		}
	
	}
	
	public void addItem( ParagonItem paragonItem ){
		
		synchronized (items) {
			Iterator<ParagonItem> it = items.iterator();
			while( it.hasNext() ){
				ParagonItem item = it.next();
				// This is an identity check: adding the same object again is ignored, while a
				// distinct but equal item is still added.
				if( item == paragonItem )
					return;
			}
				
			items.add(paragonItem);
			// mappedBy makes the item side own the link, so the item is pointed back at this
			// paragon as well as added to the list.
			paragonItem.setParagon(this);
		}
		
	}
	

	protected Message setParagonData(sk.tallemex.pos.communication.message.xml.Paragon message) {
		synchronized (items) {
			// Items are converted in list order and each one receives the whole list, so a
			// discount can name its target by index.
			for (ParagonItem item : items)
				message.addItem(item.toMessageItem(items));
		}
		return setMessageData(message);
	}

}
