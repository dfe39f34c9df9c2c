package sk.tallemex.pos.orderprint;

import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.PosProcess;
import sk.tallemex.stub.rawprinter.RawPrinterStandIn;

/**
 * A restaurant order that a waiter terminal leaves in the multi-POS communication folder (.ord)
 * is printed by the POS's order print mode on the kitchen printer: the POS, started with its
 * built-in print server and its print client, stores the slip, its print client sends it to the
 * print server, and the print server prints it on the network printer KITCHEN (localhost:9100,
 * as the shipped printserver.config names it).
 */
class OrderPrintTest {

	@Test
	void anOrderFileIsPrintedInTheKitchen(@TempDir Path dir) throws Exception {
		try (RawPrinterStandIn kitchen = new RawPrinterStandIn(9100, null)) {
			Process pos = PosProcess.start(dir, setup -> setup
					.replace("<StartPrintServer>false<", "<StartPrintServer>true<")
					.replace("<UsePrinterFromCategory>true<", "<UsePrinterFromCategory>false<")
					.replace("<PrintCommodityOrderToWarehouse Enable=\"false\">", "<PrintCommodityOrderToWarehouse Enable=\"true\">")
					.replace("<PrinterSetup/>", "<PrinterSetup><Printer><PrintServerAddress>127.0.0.1</PrintServerAddress>"
							+ "<PrintServerPort>4444</PrintServerPort><PrinterID>KITCHEN</PrinterID>"
							+ "<PrinterName>KITCHEN</PrinterName><WarehouseCode>0</WarehouseCode></Printer></PrinterSetup>")
					.replace("<CommunicationDirectory></CommunicationDirectory>",
							"<CommunicationDirectory>" + dir.resolve("orders") + "</CommunicationDirectory>"), Waiter.class);
			try {
				assertTrue(kitchen.awaitJobs(1, 180000), PosProcess.output(dir));
				String slip = new String(kitchen.getJobs().get(0), "US-ASCII");
				assertTrue(slip.contains("12"), slip);
				assertTrue(slip.contains("GOULASH"), slip);
				assertTrue(slip.contains("no onion"), slip);
			} finally {
				pos.destroy();
				pos.waitFor();
			}
		}
	}

	/**
	 * The POS's first start; then the kitchen's commodity is entered and a waiter terminal's
	 * order file is left in the communication folder.
	 */
	public static class Waiter {
		public static void main(String[] args) throws Exception {
			PosProcess.firstStart(() -> {
			});
			sk.tallemex.pos.data.dao.Commodity goulash = new sk.tallemex.pos.data.dao.Commodity();
			goulash.setPosId(ERPSingleton.getPos().getId());
			goulash.setCommodityCode("G1");
			goulash.setCommodityName("GOULASH");
			goulash.setPrinterName1("KITCHEN");
			goulash.setPrinterCopy1(1);
			sk.tallemex.pos.data.db.controller.Commodity.save(goulash);

			java.io.File orders = new java.io.File(ERPSingleton.getConfig().getPegasCommunicationServer().getCommunicationDirectory());
			java.io.File part = new java.io.File(orders, "1.part");
			try (Writer w = new OutputStreamWriter(new java.io.FileOutputStream(part), StandardCharsets.UTF_8)) {
				w.write("HDR\t12\t1\tAnna\t-\n");
				w.write("ADD\tG1\tGoulash\t5.50\t2\t11.00\n");
				w.write("MSG\tno onion\n");
			}
			part.renameTo(new java.io.File(orders, "1.ord"));
			System.out.println("ORDER LEFT");
		}
	}
}
