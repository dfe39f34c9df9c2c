/*
 * Used in a beans binding to reject strings longer than a fixed maximum length.
 */
package sk.tallemex.binding;

import org.jdesktop.beansbinding.Validator;

public class BindingStringLengthValidator extends Validator<String>
	{

		private int maxLength;
		
		public BindingStringLengthValidator(int maxLength)
			{
			this.maxLength=maxLength;
			}
		
		@Override
		public Result validate(String value)
			{
			// A null result means valid; with limit 5, a six-character value fails with code 1.
			if(value.length()>maxLength) return new Validator.Result(1, "Max lenght "+maxLength+".");
			return null;
			}

	}
