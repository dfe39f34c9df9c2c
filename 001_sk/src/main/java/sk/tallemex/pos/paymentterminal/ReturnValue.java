/*
 * Base result of a terminal call, where ready marks success and errorMessage gives the reason when
 * it is false.
 */
package sk.tallemex.pos.paymentterminal;

public class ReturnValue {

	protected boolean ready = false;
	protected String errorMessage = "";
	
	protected ReturnValue(){
		ready = true;
		errorMessage = "";
	}
	
	protected ReturnValue(String errorMessage){
		ready = false;
		this.errorMessage = errorMessage;
	}
	
	public boolean isReady() {
		return ready;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	
}
