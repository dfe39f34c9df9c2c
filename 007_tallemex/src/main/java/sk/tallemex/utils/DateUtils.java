package sk.tallemex.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * Pomocne funkcie pre datum a cas
 */
public class DateUtils {

	/**
	 * Date that, formatted in the default time zone, shows the time the given instant has in the
	 * given time zone (an unknown zone id means GMT).
	 */
	public static Date getDateInTimeZone(long time, String timeZone) {
		long offset = TimeZone.getTimeZone(timeZone).getOffset(time) - TimeZone.getDefault().getOffset(time);
		return new Date(time + offset);
	}
}
