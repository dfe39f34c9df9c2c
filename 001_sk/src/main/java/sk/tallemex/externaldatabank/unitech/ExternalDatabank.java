package sk.tallemex.externaldatabank.unitech;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.barcodereader.serial.BarCodeReader;
import sk.tallemex.barcodereader.serial.SerialDriver;
import sk.tallemex.barcodereader.serial.Setup;
import sk.tallemex.externaldatabank.DataItem;
import sk.tallemex.math.Number;

/**
 * Items collected on a Unitech handheld terminal, read from its cradle on a serial line. The
 * terminal sends one line an item, EAN;amount or EAN;amount;price, and ends the batch with an
 * empty line (or stops sending). The line settings are those of a barcode reader, kept in
 * configuration/unitech.config.
 */
public class ExternalDatabank extends sk.tallemex.externaldatabank.ExternalDatabank {

	static Logger logger = Logger.getLogger(ExternalDatabank.class.toString());

	protected String getConfigurationFileName() {
		return "unitech.config";
	}

	@Override
	public void readData(List<DataItem> order) {
		Setup setup = new Setup();
		try {
			setup = Setup.load(new FileInputStream("configuration" + File.separator + getConfigurationFileName()));
		} catch (Exception e) {
			logger.log(Level.INFO, e.getMessage());
		}
		SerialDriver serial = BarCodeReader.createSerialDriver(setup);
		try {
			serial.openPort();
			String line;
			while ((line = serial.readLine()) != null && !line.equals("")) {
				String[] fields = line.split(";");
				DataItem item = new DataItem();
				item.setEan(fields[0].trim());
				item.setAmount(new Number(fields[1].trim()));
				if (fields.length > 2) {
					item.setPrice(new Number(fields[2].trim()));
				}
				order.add(item);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			serial.closePort();
		}
	}
}
