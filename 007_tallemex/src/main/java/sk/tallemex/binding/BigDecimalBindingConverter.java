/*
 * Converts BigDecimal model values to text and parses text back into BigDecimal for a beans
 * binding.
 */
package sk.tallemex.binding;

import java.math.BigDecimal;

import org.jdesktop.beansbinding.Converter;

public class BigDecimalBindingConverter extends Converter<BigDecimal, String>
	{

		@Override
		public String convertForward(BigDecimal value)
			{
			return value.toString();
			}

		@Override
		public BigDecimal convertReverse(String value)
			{
			// Commas become points, so "3,5" parses as 3.5.
			return new BigDecimal(value.replace(",", "."));
			}

	}
