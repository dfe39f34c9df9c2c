package printserver.helper;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

/**
 * The form in which a print job travels from the POS to the print server: the id of the target
 * printer and the text lines to print, in order, as XML.
 */
public class XmlDocument {

	private String printerID;
	private List<String> items = new ArrayList<String>();

	public String getPrinterID() {
		return printerID;
	}

	public void setPrinterID(String printerID) {
		this.printerID = printerID;
	}

	public void addItem(String item) {
		items.add(item);
	}

	public String getItem(int index) {
		return items.get(index);
	}

	public int getItemsCount() {
		return items.size();
	}

	private static XStream createXStream() {
		XStream xstream = new XStream(new XppDriver());
		xstream.alias("document", XmlDocument.class);
		return xstream;
	}

	public String toXML() {
		return createXStream().toXML(this);
	}

	/**
	 * Only a document of printer id and text lines is built from the XML; any other type is
	 * refused.
	 */
	public static XmlDocument fromXML(String xml) {
		XStream xstream = createXStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { XmlDocument.class });
		return (XmlDocument) xstream.fromXML(xml);
	}
}
