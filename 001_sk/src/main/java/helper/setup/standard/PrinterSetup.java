/*
 * Describes one printer by five fields: print server address and port, printer id, printer name
 * and warehouse code, each with a getter and setter. hashCode and equals both use all five fields,
 * so two setups holding the same values count as equal in lists and in hashed collections.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Printer")
public class PrinterSetup {
	@XStreamAlias("PrintServerAddress")
	private String printServerAddress;
	@XStreamAlias("PrintServerPort")
	private int printServerPort;
	@XStreamAlias("PrinterID")
	private String printerId;
	@XStreamAlias("PrinterName")
	private String printerName;
	@XStreamAlias("WarehouseCode")
	private String warehouseCode;

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public String getPrintServerAddress() {
		return printServerAddress;
	}

	public void setPrintServerAddress(String printServerAddress) {
		this.printServerAddress = printServerAddress;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public int getPrintServerPort() {
		return printServerPort;
	}

	public void setPrintServerPort(int printServerPort) {
		this.printServerPort = printServerPort;
	}

	@Override
	public int hashCode() {
		// Each field is folded in by multiplying the result by 31 and adding the field's hash,
		// with 0 for null. With every string null and port 9100, the steps give 31, 10061, 311891,
		// 9668621 and 299727251.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((printServerAddress == null) ? 0 : printServerAddress.hashCode());
		result = PRIME * result + printServerPort;
		result = PRIME * result + ((printerId == null) ? 0 : printerId.hashCode());
		result = PRIME * result + ((printerName == null) ? 0 : printerName.hashCode());
		result = PRIME * result + ((warehouseCode == null) ? 0 : warehouseCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Requires the exact same class, so an instance of a subclass never equals a PrinterSetup.
		if (getClass() != obj.getClass())
			return false;

		PrinterSetup other = (PrinterSetup) obj;
		// Each string field must be null on both sides or equal by String.equals; the first
		// difference returns false.
		if (printServerAddress == null) {
			if (other.printServerAddress != null)
				return false;
		} else if (!printServerAddress.equals(other.printServerAddress))
			return false;

		if (printServerPort != other.printServerPort)
			return false;

		if (printerId == null) {
			if (other.printerId != null)
				return false;
		} else if (!printerId.equals(other.printerId))
			return false;

		if (printerName == null) {
			if (other.printerName != null)
				return false;
		} else if (!printerName.equals(other.printerName))
			return false;

		if (warehouseCode == null) {
			if (other.warehouseCode != null)
				return false;
		} else if (!warehouseCode.equals(other.warehouseCode))
			return false;

		return true;
	}

}
