/*
 * Converts between a Number property and text for Beans Binding, using Number's toString and its
 * String constructor.
 */
package sk.tallemex.binding;

import org.jdesktop.beansbinding.Converter;

import sk.tallemex.math.Number;

public class NumberBindingConverter  extends Converter<Number,String>{

	@Override
	public String convertForward(Number arg0) {
		return arg0.toString();
	}

	@Override
	public Number convertReverse(String arg0) {
		return new Number(arg0);
	}

}
