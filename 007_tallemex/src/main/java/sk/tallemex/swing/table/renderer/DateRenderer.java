package sk.tallemex.swing.table.renderer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date cell in the short date format of the locale. The value is a Date or a date
 * written as yyyyMMdd; anything else is shown as it is.
 */
public class DateRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		Date date = null;
		if (value instanceof Date) {
			date = (Date) value;
		} else if (value != null && value.toString().matches("\\d{8}")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				sdf.setLenient(false);
				date = sdf.parse(value.toString());
			} catch (ParseException e) {
				date = null;
			}
		}
		if (date != null)
			setText(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
		else
			super.setValue(value);
	}
}
