/*
 * Models a paragon for a table and an optional sub-table as an ordered list of items plus a remove
 * flag, and turns it into XML with XStream. The count, get-by-index and add methods all lock on
 * the list itself, so these calls never run on it at the same moment. toXML builds a new XStream
 * on each call.
 */
package synchronization.communicator.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@XStreamAlias("Paragon")
public class Paragon {

	@XStreamAlias("Remove")
	private boolean remove = false;

	@XStreamAlias("Table")
	private String table;

	@XStreamAlias("SubTable")
	private Integer subTable;

	@XStreamAlias("Items")
	private List<ParagonItem> items = new ArrayList<ParagonItem>();

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public Integer getSubTable() {
		return subTable;
	}

	public void setSubTable(Integer subTable) {
		this.subTable = subTable;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public int getItemsCount() {
		synchronized (items) {
			return items.size();
		}
	}

	public ParagonItem getItem(int i) {
		synchronized (items) {
			return items.get(i);
		}
	}

	/**
	 * Skips an item that is already present by identity (==) rather than equals, so one instance
	 * is added only once while equal copies are each kept.
	 */
	public void addItem(ParagonItem paragonItem) {
		synchronized (items) {
			Iterator<ParagonItem> it = items.iterator();
			while(it.hasNext()) {
				if (it.next() == paragonItem) {
					return;
				}
			}
			items.add(paragonItem);
		}
	}

	public String toXML() {
        XStream xstream = new XStream(new DomDriver());
        // Registering each item subclass makes its alias, not the fully qualified class name, name
        // that item in the output.
        Annotations.configureAliases(xstream, Paragon.class);
        Annotations.configureAliases(xstream, DiscountItem.class);
        Annotations.configureAliases(xstream, MediaItem.class);
        Annotations.configureAliases(xstream, MessageItem.class);
        Annotations.configureAliases(xstream, ParagonItem.class);
        Annotations.configureAliases(xstream, SellingItem.class);
        Annotations.configureAliases(xstream, SubtotalItem.class);
        return xstream.toXML(this);
	}
}
