/*
 * Printer configuration for a printer reached by network address, stored in the PrinterAddress
 * element.
 */
package printserver.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("NetworkMiniPrinter")
public class NetworkMiniPrinter extends Printer {

	@XStreamAlias("PrinterAddress")
	private String printerAddress = "";

	public NetworkMiniPrinter() {
		super();
	}

	// {{ GETTERS/SETTERS

	/**
	 * @return the printerAddress
	 */
	public String getPrinterAddress() {
		return printerAddress;
	}

	/**
	 * @param printerNameAddress the printerAddress to set
	 */
	public void setPrinterNameAddress(String printerNameAddress) {
		this.printerAddress = printerNameAddress;
	}

	// }}

	@Override
	protected Object readResolve() {
		// An address element absent from the XML leaves the field null, so the empty default is
		// restored before the shared defaults are applied.
		if (printerAddress == null)
			printerAddress = "";

		return super.readResolve();
	}
}
