/*
 * Holds the settings for printing commodity orders to warehouses: an enable flag, a
 * direct-printing flag and a list of printer setups, all loaded from XML by XStream. After
 * loading, readResolve fills a missing direct-printing flag so that its getter can unbox it.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("CommodityOrderToWarehouse")
public class PrintCommodityOrderToWarehouse {
	@XStreamAlias("Enable")
	private boolean enable = false;
	@XStreamAlias("PrintDirectToWarehouse")
	private Boolean printDirectToWarehouse = false;
	@XStreamAlias("PrinterSetup")
	private List<PrinterSetup> printersSetup = new ArrayList<PrinterSetup>();

	public boolean isEnabled() {
		return enable;
	}

	public void setEnabled(boolean enable) {
		this.enable = enable;
	}

	public boolean isPrintDirectToWarehouse() {
		return printDirectToWarehouse;
	}

	public void setPrintDirectToWarehouse(boolean printDirectToWarehouse) {
		this.printDirectToWarehouse = printDirectToWarehouse;
	}

	/**
	 * Returns the list itself, not a copy, so changes a caller makes also change this setup.
	 */
	public List<PrinterSetup> getPrintersSetup() {
		return printersSetup;

	}

	public void setPrintersSetup(List<PrinterSetup> printersSetup) {
		this.printersSetup = printersSetup;
	}

	/**
	 * XStream calls this after reading; a null wrapper becomes false, and the same instance is
	 * returned.
	 */
	private Object readResolve() {
		if (printDirectToWarehouse == null) {
			printDirectToWarehouse = false;
		}
		return this;
	}
}
