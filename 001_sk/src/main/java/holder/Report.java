/*
 * Keeps text lines in insertion order for reading by position, storing a null line as an empty
 * string instead.
 */
package holder;

import java.util.ArrayList;
import java.util.List;

public class Report {
	List<String> items=new ArrayList<>();

	public Report() {
	}

	public void clear() {
		items.clear();
		
	}

	public void add(String text) {
		if(text==null) {
			items.add("");
		}else {
			items.add(text);
		}
		
	}

	public int size() {
		return items.size();
	}

	public String getAt(int index) {
		return items.get(index);
	}

}
