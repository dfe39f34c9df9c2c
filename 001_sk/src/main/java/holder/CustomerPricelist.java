/*
 * Keeps one customer price list in memory and answers price lookups by commodity code; the list is
 * read from a semicolon-separated file in the price_list directory. loadPriceList picks the file
 * from the customer's comma-separated list names, skips rereading when the same file is unchanged,
 * and otherwise rebuilds the map. getPrice returns a price only when the loaded list is among the
 * names it is given. The loaded name, timestamp and map are state that loadPriceList replaces
 * together.
 */
package holder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;

public class CustomerPricelist {
	/**
	 * Matches the '111;' prefix of price records; the two index constants match the code and price
	 * columns read from each record.
	 */
	public static final int RECORD_PRICELIST = 111;
	private static final int IMPORT_COMMODITY_PLU = 0;
	private static final int IMPORT_PRICE = 1;
	public static final String PRICE_LIST_DIR = "price_list";
	static Logger logger = Logger.getLogger(CustomerPricelist.class.toString());

	private File priceListDir = new File(PRICE_LIST_DIR);
	private String pricelistName = "";
	private Date lastLoaded = null;
	Map<String, Number> priceList = new HashMap<String, Number>();

	/**
	 * Example: with list 'B' loaded, getPrice('A,B', code) looks code up, while getPrice('A',
	 * code) returns null. Names are compared untrimmed, and a code absent from the list also gives
	 * null.
	 */
	public Number getPrice(String pricelistNames, String commodityCode) {
		if ((this.pricelistName == null) || (pricelistNames == null))
			return null;

		String[] priceLists = pricelistNames.split(",");

		for (int i = 0; i < priceLists.length; i++)
			if (priceLists[i].equals(this.pricelistName)) {
				return this.priceList
						.get(commodityCode);
			}
		return null;
	}

	public void loadPriceList(BussinessPartner customer) throws Exception {
		String pricelistNames = customer.getPricelistName();
		// A customer without a price list clears the loaded state, after which getPrice returns
		// null.
		if ((pricelistNames == null) || (pricelistNames.trim().equals(""))) {
			this.pricelistName = null;
			this.priceList.clear();
			this.lastLoaded = null;
		} else {
			if ((!this.priceListDir.exists())
					|| (!this.priceListDir.isDirectory())) {
				this.pricelistName = null;
				this.priceList.clear();
				this.lastLoaded = null;
				throw new Exception(
				Localization.getString("errorMessage.pricelist_for_customer_not_exist"));
			}
			int j;
			String[] priceLists = pricelistNames.split(",");
			File p = null;

			// the first listed price list found, with or without the .csv extension, is used
			for (j = 0; j < priceLists.length; j++) {
				p = new File(this.priceListDir, priceLists[j]);
				if (p.exists())
					break;
				// State is cleared once the plain name is missing, so a file found only under its
				// .csv name is always reread instead of being taken from the cache.
				this.pricelistName = null;
				this.priceList.clear();
				this.lastLoaded = null;
				p = new File(this.priceListDir, priceLists[j] + ".csv");
				if (p.exists())
					break;
			}

			// No listed name matched in either form.
			if (j == priceLists.length) {
				throw new Exception(
				Localization.getString("errorMessage.pricelist_for_customer_not_exist"));
			}
			Date lm = new Date(p.lastModified());
			// The same list name and modification time mean the map already holds this file, so
			// nothing is read.
			if ((this.pricelistName != null) && (this.lastLoaded != null)
					&& (this.pricelistName.equals(priceLists[j]))
					&& (this.lastLoaded.compareTo(lm) == 0)) {
				return;
			}

			this.priceList.clear();
			this.pricelistName = priceLists[j];
			this.lastLoaded = lm;
			BufferedReader bReader = null;
			FileReader fReader = null;
			fReader = new FileReader(p);
			try {
			bReader = new BufferedReader(fReader);
			int i = 0;

			String line;
			while ((line = bReader.readLine()) != null) {
				if (line.startsWith("111;")) {
					i++;
					// The padding ends with a non-empty token, so split keeps the empty fields and
					// data[1] always exists; '111;ABC;12.5' gives code 'ABC' and price 12.5.
					String[] data = (line.substring("111;".length()) + ";;;;;;;;;;;@@@").split(";");
					try {
						// A later record for the same code replaces the earlier price.
						this.priceList.put(data[0], new Number(data[1]));
					} catch (NumberFormatException e) {
						// A record whose price does not parse is logged and skipped; later records
						// still load.
						logger.log(Level.SEVERE, e.getMessage(),e);
					}
				}
			}
			bReader.close();
			} finally {
			fReader.close();
			}
		}
	}
}
