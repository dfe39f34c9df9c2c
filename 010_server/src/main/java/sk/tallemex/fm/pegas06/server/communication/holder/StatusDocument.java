/*
 * Collects Status results in insertion order and converts the whole list to and from XML with
 * XStream. Because each Status holds its ActionItem, the XML also carries every field of each
 * action, and reading it back needs those types to be permitted.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * List of elements that need to be answered
 *
 */
public class StatusDocument {

	private List<Status> items = new ArrayList<Status>();

	public void clear() {
		items.clear();
	}

	public Status getStatus(int index) {
		return items.get(index);
	}

	public int getStatusCount() {
		return items.size();
	}

	public void addStatus(Status status) {
		items.add(status);
	}

	public String toXML() {
		XStream xstream = new XStream(new DomDriver());
		return xstream.toXML(this);
	}

	public static StatusDocument fromXML(String xml) {
		XStream xstream = new XStream(new DomDriver());
		// Permissions start by denying every type, then allow null, primitives, String, ArrayList,
		// any ActionItem subtype and the classes in this package. Any other class named in the XML
		// is refused during fromXML.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, ArrayList.class });
		xstream.allowTypeHierarchy(ActionItem.class);
		xstream.allowTypesByWildcard(new String[] { StatusDocument.class.getPackage().getName() + ".*" });
		return (StatusDocument) xstream.fromXML(xml);
	}
}
