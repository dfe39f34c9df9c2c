/*
 * Converts between an Integer property and text for Beans Binding, with null and the empty string
 * standing for each other.
 */
package sk.tallemex.binding;

import org.jdesktop.beansbinding.Converter;

public class IntegerBindingConverter extends Converter<Integer,String> {
	@Override
	public Integer convertReverse(String value) {
		// Text such as "12" becomes 12, and non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		if (value.equals(""))
			return null;
		else return Integer.parseInt(value);
	}

	@Override
	public String convertForward(Integer value) {
		if (value==null)
			return "";
		else return value.toString();
	}
}
