/*
 * Query controller whose getStatus ignores the row and always returns RUN.
 */
package sk.tallemex.common;

public class DefaultQueryController implements QueryController {

	public int getStatus(int status) {
		return QueryController.RUN;
	}
	
}
