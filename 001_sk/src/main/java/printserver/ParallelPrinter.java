/*
 * Writes each document line to standard output after a separator line instead of driving a device;
 * printDocument always returns true and close has nothing to release.
 */
package printserver;

import printserver.helper.XmlDocument;

public class ParallelPrinter extends Printer {
	public static final String TYPE = "PARALLEL";
	
	public ParallelPrinter(printserver.setup.ParallelPrinter printer) { }
	
	public boolean printDocument(XmlDocument doc) {
        System.out.println("*************************************");
		for (int i = 0; i < doc.getItemsCount(); i++)
	        System.out.println(doc.getItem(i));
		return true;
	}
	
	public void close() { }
	
	public boolean removeOnError() {
		return true;
	}
}
