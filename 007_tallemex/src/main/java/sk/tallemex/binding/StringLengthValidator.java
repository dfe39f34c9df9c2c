package sk.tallemex.binding;

import org.jdesktop.beansbinding.Validator;

public class StringLengthValidator extends Validator<Object> {
	private int maxLength = 0;
	
	public StringLengthValidator(int maxLength) {
		this.maxLength = maxLength;
	}
	
	@Override
	public Result validate(Object arg1) { 
	   // A longer value is refused, so the source keeps its value.
	   if (arg1.toString().length()>maxLength)
	     return new Result(null, "Max length " + maxLength + ".");
	   else 
		  return null;
	}
}
