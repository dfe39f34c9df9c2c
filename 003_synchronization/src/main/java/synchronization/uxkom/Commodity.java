/*
 * Parses one text record of a commodity into PLU, name, price, VAT and category values. The
 * constructor walks the characters from index 2 and splits them into segments, each started by a
 * command letter. It passes each finished segment with its letter to parse, which stores the
 * values the getters return. Text before the first letter counts as the PLU. The returnable,
 * open-price and container answers are fixed, not parsed.
 */
package synchronization.uxkom;

import sk.tallemex.math.Number;

public class Commodity {
	private static final char CHAR_PLU = 'Z';
	private static final char CHAR_PLU_FUNCTION_FLAG = 'F';
	private static final char CHAR_HALO = 'H';
	private static final char CHAR_LINK_GROUP = 'L';
	private static final char CHAR_LINK_SUPLEMENTARY_MESSAGE = 'M';
	private static final char CHAR_NAME = 'N';
	private static final char CHAR_R_PLU = 'O';
	private static final char CHAR_PRICE = 'P';
	private static final char CHAR_PLU_CODE_SET = 'R';
	private static final char CHAR_LINK_QUANTITY_DISCOUNT_TABLE = 'T';
	private static final char CHAR_PLU_DELETION = 'V';
	
	private String plu = "";
	private boolean realAmount = false;
	private boolean weightCommodity = false;
	private Number price = Number.ZERO;
	private String name = "";
	private Number vat = Number.ZERO;
	private String categoryCode1 = "";
	
	public Commodity(String line, final int[] vat) {
		char[] ch = line.toCharArray();
		StringBuilder data = new StringBuilder();
		// Example: "1/123P150" gives parse("123", 'Z'), so the PLU is 123, then the trailing
		// parse("150", 'P') gives a price of 1.50.
		char command = CHAR_PLU;

		// od 2, kedze [0] je 1 a [1] je /
		for (int i = 2; i < ch.length; i++) {
			
			switch (ch[i]) {
				// Only the first F starts a segment, and an F met while already in an F segment is
				// kept as data. Any other F falls through to the separator cases.
				case CHAR_PLU_FUNCTION_FLAG:
					if (CHAR_PLU_FUNCTION_FLAG == command) {
						data.append(ch[i]);
						break;
					}

				case CHAR_HALO:
				case CHAR_LINK_GROUP:
				case CHAR_LINK_SUPLEMENTARY_MESSAGE:
				case CHAR_R_PLU:
				case CHAR_PRICE:
				case CHAR_PLU_CODE_SET:
				case CHAR_LINK_QUANTITY_DISCOUNT_TABLE:
				case CHAR_PLU_DELETION:
					parse(data.toString(), command, vat);
					command = ch[i];
					data.setLength(0);
					break;

				// The name is exactly the next 22 characters, so letters in it are not read as
				// commands. If fewer than 22 remain, ch[i + j + 1] runs past the array and throws
				// ArrayIndexOutOfBoundsException.
				case CHAR_NAME:
					parse(data.toString(), command, vat);
					command = ch[i];
					data.setLength(0);

					for (int j = 0; j < 22; j++) data.append(ch[i + j + 1]);
					i += 22;

					break;
				default:
					data.append(ch[i]);
			}
		}

		// Separators above parse even an empty segment, but the trailing one is parsed only when
		// it holds text.
		if (data.length() > 0) parse(data.toString(), command, vat);
	}

	private void parse(final String data, final char command, final int[] vat) {
		switch (command) {
			case CHAR_PLU:
				plu = data;
				break;
			case CHAR_PLU_FUNCTION_FLAG:
				//80003/88/4/0x40000000,00000000/1000/0/14
				String[] d = data.split("/");

				// The second slash field decides the flags and the VAT. "C3" sets both flags and
				// takes vat[2], while "4" is padded to "04", keeps realAmount false and takes
				// vat[3]. A digit outside 1 to 5 leaves the VAT unchanged, so "88" keeps ZERO.
				if (d.length > 1) {
					String s = d[1];
					if (s.length() < 2) s = "0" + s;

					categoryCode1 = s;
					char c1 = s.charAt(0);
					char c2 = s.charAt(1);

					if (c1 == 'C') {
						realAmount = true;
						weightCommodity = true;
					}
					else realAmount = false;

					switch (c2) {
						case '1': this.vat = new Number(vat[0]); break;
						case '2': this.vat = new Number(vat[1]); break;
						case '3': this.vat = new Number(vat[2]); break;
						case '4': this.vat = new Number(vat[3]); break;
						case '5': this.vat = new Number(vat[4]); break;
					}
				}
				break;
			case CHAR_HALO:
				break;
			case CHAR_LINK_GROUP:
				break;
			case CHAR_LINK_SUPLEMENTARY_MESSAGE:
				break;
			case CHAR_NAME:
				name = data;
				break;
			case CHAR_R_PLU:
				break;
			case CHAR_PRICE:
				d = data.split("/");
				// The first slash field is in hundredths, so "150" becomes 1.50.
				price = new Number(d[0]).divide(Number.HUNDRED);
				break;
			case CHAR_PLU_CODE_SET:
				break;
			case CHAR_LINK_QUANTITY_DISCOUNT_TABLE:
				break;
			case CHAR_PLU_DELETION:
				break;
		}
	}

	public String getPlu() {
		return plu;
	}

	public boolean isRealAmount() {
		return realAmount;
	}

	public boolean isWeightCommodity() {
		return weightCommodity;
	}

	public Number getPrice() {
		return price;
	}

	public String getName() {
		return name;
	}

	public Number getVat() {
		return vat;
	}

	public boolean isReturnableContainer() {
		return false;
	}

	public boolean isOpenSellingPrice() {
		return false;
	}

	public String getCategoryCode() {
		return "CATEGORY_" + categoryCode1;
	}

	public String getContainerPlu() {
		return null;
	}
}
