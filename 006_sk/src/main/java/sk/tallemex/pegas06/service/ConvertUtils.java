/*
 * Turns raw bytes read from the device into a calendar date, a display date and a clock time. It
 * also computes a CRC one byte at a time, with the caller threading the running value through
 * successive calls.
 */
package sk.tallemex.pegas06.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConvertUtils {

    public static Date convertToDate(byte[] b) {
        long jd = sk.tallemex.utils.ConvertUtils.unsignedIntToLong(b, true);
        // Starts from the current instant, so the returned Date keeps the current time of day;
        // only day, month and year are replaced.
        Calendar c = Calendar.getInstance();
        //od 2010-12-01 je datum 2455532
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.YEAR, 2010);
        c.setLenient(true);
        // Offset from the anchor day number 2455532: for example, 2455533 gives 02.12.2010 and
        // 2455531 gives 30.11.2010.
        c.add(Calendar.DATE, (int) (jd - 2455532));
        return c.getTime();
    }

    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(date);
    }
    
    public static String convertToTime(byte[] b) {
            //CAS 00 09 = 00:09
        String n;
        StringBuilder sb = new StringBuilder();
        // Prefixing "0" and keeping the last two characters pads to two digits: 9 becomes "09" and
        // 23 stays "23". Values above 99 keep only their last two digits.
        n = "0" + (int) sk.tallemex.utils.ConvertUtils.unsignedByteToShort(b[0]);
        sb.append(n.substring(n.length() - 2));
        sb.append(":");
        n = "0" + (int) sk.tallemex.utils.ConvertUtils.unsignedByteToShort(b[1]);
        sb.append(n.substring(n.length() - 2));
        return sb.toString();
    }

    /**
     * One step of a reflected CRC-16 with polynomial 0x8408. The byte is XORed in, then eight
     * right shifts follow, each XORing in the polynomial when the low bit was set. Pass the
     * previous return value as crcpoc for the next byte; the start value and any final inversion
     * are left to the caller.
     */
    public static int crc(int crcpoc, byte b) {
        short sB = sk.tallemex.utils.ConvertUtils.unsignedByteToShort(b);
        int CRC_POLYNOM;// Polynom pouzity na vypocet
        CRC_POLYNOM = 0x8408;
        crcpoc = crcpoc ^ sB;
        for (int j = 0; j < 8; j++) {
            if ((crcpoc & 0x0001) == 0x01) {
                crcpoc = (crcpoc >> 1) ^ CRC_POLYNOM;
            } else {
                crcpoc = crcpoc >> 1;
            }
        }
        return crcpoc;
    }

}
