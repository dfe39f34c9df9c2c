package printserver.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("WinPrinter")
public class WinPrinter extends Printer {

	@XStreamAlias("PrinterName")
	private String printerName = "";

	public WinPrinter() {
	}

	// {{ GETTERS/SETTERS

	/**
	 * @return the printerName
	 */
	public String getPrinterName() {
		return printerName;
	}

	/**
	 * @param aPrinterName the printerName to set
	 */
	public void setPrinterName(String aPrinterName) {
		this.printerName = aPrinterName;
	}

	// }}

	@Override
	protected Object readResolve() {
		// A printer name that comes back null after reading is reset to empty, then the shared
		// Printer defaults are applied.
		if (printerName == null)
			printerName = "";

		return super.readResolve();
	}
}
