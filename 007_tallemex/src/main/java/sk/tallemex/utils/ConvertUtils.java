/*
 * Static helpers that round floats to a fixed number of decimals, parse day-first dotted date
 * strings into Date or java.sql.Date, format dates, read unsigned integers from byte arrays and
 * strip leading zeros. All methods are independent and keep no state.
 */
package sk.tallemex.utils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Rozne konverzie hodnot
 * 
 * 
 */
public class ConvertUtils {

	public static String floatToString(Float value, int decimalNumber) {
		if (value == null) {
			value = 0f;
		}
		return floatToString(value.floatValue(), decimalNumber);
	}

	public static String floatToString(float value, int decimalNumber) {
		// Going through Float.toString keeps the short decimal form, so 2.345f becomes "2.345" and
		// rounds HALF_UP at scale 2 to "2.35" instead of rounding a long binary expansion.
		BigDecimal b = new BigDecimal(Float.toString(value));
		return b.setScale(decimalNumber, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * Same rounding as floatToString, but the result is converted back to the nearest Float.
	 */
	public static Float floatToFloat(Float value, int decimalNumber) {
		BigDecimal b = new BigDecimal(Float.toString(value.floatValue()));
		return b.setScale(decimalNumber, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	public static String dateToString(Long milis) {
		DateFormat fmt = DateFormat
				.getDateInstance(DateFormat.MEDIUM);
		return fmt.format(new Date(milis));
	}

	public static Date fmDateToDate(String value) {
		if (value == null) {
			return new Date(System.currentTimeMillis());
		} else {
			// Expects dd.mm.yyyy in the first 10 characters; the month has one subtracted because
			// Calendar months start at 0, and the time of day stays at the current time since only
			// year, month and day are set.
			String[] val = value.substring(0, 10).trim().split("\\.");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.valueOf(val[2]), Integer.valueOf(val[1]) - 1,
					Integer.valueOf(val[0]));

			return new Date(calendar.getTimeInMillis());
		}
	}

	public static java.sql.Date fmDateToSQLDate(String value) {
		if (value == null) {
			return new java.sql.Date(System.currentTimeMillis());
		} else {
			// Dots are turned into dashes before splitting, so both dd.mm.yyyy and dd-mm-yyyy are
			// accepted, still day first.
			String[] val = value.substring(0, 10).trim().replace('.', '-').split(
					"-");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.valueOf(val[2]), Integer.valueOf(val[1]) - 1,
					Integer.valueOf(val[0]));

			return new java.sql.Date(calendar.getTimeInMillis());
		}
	}

	/**
	 * Vypise date v zadanom formate.
	 * 
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String dateToString(java.util.Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Bajt ako cislo bez znamienka (0..255).
	 */
	public static short unsignedByteToShort(byte b) {
		// Masking removes sign extension: byte -1 (0xFF) becomes 255.
		return (short) (b & 0xff);
	}

	/**
	 * Prve 2 bajty pola ako cislo bez znamienka.
	 * 
	 * @param littleEndian
	 *            ci je na zaciatku najnizsi bajt
	 */
	public static int unsignedShortToInt(byte[] b, boolean littleEndian) {
		if (littleEndian) {
			// Bytes {0x34, 0x12} give 0x1234 when little endian and 0x3412 otherwise.
			return (b[0] & 0xff) | ((b[1] & 0xff) << 8);
		}
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	/**
	 * Prve 4 bajty pola ako cislo bez znamienka.
	 * 
	 * @param littleEndian
	 *            ci je na zaciatku najnizsi bajt
	 */
	public static long unsignedIntToLong(byte[] b, boolean littleEndian) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			// Builds the value high byte first; little endian reads indices 3, 2, 1, 0, and the
			// long keeps results above Integer.MAX_VALUE positive.
			value = (value << 8) | (b[littleEndian ? 3 - i : i] & 0xff);
		}
		return value;
	}

	/**
	 * Odstrani nuly zo zaciatku retazca.
	 */
	public static String withoutLeftZero(String value) {
		if (value == null) {
			return null;
		}
		int i = 0;
		// For "0070" the loop stops at index 2 and returns "70"; a string of only zeros gives an
		// empty string.
		while (i < value.length() && value.charAt(i) == '0') {
			i++;
		}
		return value.substring(i);
	}

}
