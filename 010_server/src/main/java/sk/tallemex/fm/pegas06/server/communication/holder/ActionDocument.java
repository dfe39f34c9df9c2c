/*
 * Holds an ordered batch of ActionItem commands and converts it to and from XML with XStream, so a
 * sequence of device actions can travel as text. Callers append items with addAction and read them
 * back by position; fromXML rebuilds a document but only allows the types it permits.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

public class ActionDocument
{
	/**
	 * Keeps insertion order, so getAction(0) returns the first action added and getActionCount
	 * gives the bound for indexing.
	 */
	private List<ActionItem> items = new ArrayList<ActionItem>();

	public void clear()
	{
		items.clear();
	}

	public ActionItem getAction(int index)
	{
		return items.get(index);
	}
	
	public int getActionCount()
	{
		return items.size();
	}
	
	public void addAction(ActionItem action)
	{
		items.add(action);
	}
	
	public String toXML()
	{
		XStream xstream = new XStream(new DomDriver());
		return xstream.toXML(this);
	}
	
	public static ActionDocument fromXML(String xml)
	{
		XStream xstream = new XStream(new DomDriver());
		// Every type is denied first, then only null, primitives, String, ArrayList, this class,
		// any ActionItem implementation and any type in this package are allowed; XStream rejects
		// XML that names any other class.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, ArrayList.class, ActionDocument.class });
		xstream.allowTypeHierarchy(ActionItem.class);
		xstream.allowTypesByWildcard(new String[] { ActionDocument.class.getPackage().getName() + ".*" });
		return (ActionDocument) xstream.fromXML(xml);
	}
	
}
