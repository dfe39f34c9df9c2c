/*
 * Links a warehouse name to a printer name and a color, stored under the XStream elements
 * Warehouse, PrinterName and Color.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("WarehouseDefinition")
public class WarehouseDefinition {
	@XStreamAlias("Warehouse")
	private String warehouse = "";
	@XStreamAlias("PrinterName")
	private String printer = "";
	@XStreamAlias("Color")
	private String color = "";

	public WarehouseDefinition() {
		this("", "", "");
	}

	/**
	 * The printerName argument goes into the field printer and is read back through getPrinter;
	 * nulls are kept as given.
	 */
	public WarehouseDefinition(String warehouse, String printerName, String color) {
		this.warehouse = warehouse;
		this.printer = printerName;
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public String getPrinter() {
		return printer;
	}

	public String getWarehouse() {
		return warehouse;
	}
}
