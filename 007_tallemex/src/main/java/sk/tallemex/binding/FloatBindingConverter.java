/*
 * Converts between a Float property and text for Beans Binding, with null and the empty string
 * standing for each other.
 */
package sk.tallemex.binding;

import org.jdesktop.beansbinding.Converter;

public class FloatBindingConverter extends Converter<Float,String> {
	@Override
	public Float convertReverse(String value) {
		// Any other text goes to Float.parseFloat, which throws NumberFormatException if the text
		// is not a number.
		if (value.equals(""))
			return null;
		else return Float.parseFloat(value);
	}

	@Override
	public String convertForward(Float value) {
		if (value==null)
			return "";
		else return value.toString();
	}
}
