package sk.tallemex.binding;

import javax.beans.binding.Binding;
import javax.beans.binding.BindingValidator;
import javax.beans.binding.ValidationResult;

public class StringLengthValidator extends BindingValidator {
	private int maxLength = 0;
	
	public StringLengthValidator(int maxLength) {
		this.maxLength = maxLength;
	}
	
	@Override
	public ValidationResult validate(Binding arg0, Object arg1) { 
	   if (arg1.toString().length()>maxLength)
	     return new ValidationResult(ValidationResult.Action.SET_TARGET_FROM_SOURCE);
	   else 
		  return null;
	}
}
