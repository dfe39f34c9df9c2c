/*
 * Extends the pegas06 setup bean with a closure type and a two-entry display list, keeping all
 * inherited defaults and behaviour.
 */
package sk.tallemex.fm.bowa.pegas08.setup;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.fm.FMInterface;

public class ConfigBean extends sk.tallemex.fm.bowa.pegas06.setup.ConfigBean {
	
	/**
	 * Defaults to 1, the first value offered by getClosureTypes.
	 */
	private int closureType = 1;
	
	private List<Integer> closures = null;

	public ConfigBean() {
	}
	
	/**
	 * Replaces the parent's one-entry list with two entries, 0 and 1, filling the shared protected
	 * cache once.
	 */
	public List<String> getDisplays() {
		if (displays == null) {
			displays = new ArrayList<String>();
			displays.add("0 - "
					+ FMInterface.getString("dialog.config_view.display_type_08.type_0"));
			displays.add("1 - "
					+ FMInterface.getString("dialog.config_view.display_type_08.type_1"));
		}
		return displays;
	}

	/**
	 * Fixed choices 1 to 4, built on the first call and reused afterwards.
	 */
	public List<Integer> getClosureTypes() {
		if (closures == null) {
			closures = new ArrayList<Integer>();
			closures.add(1);
			closures.add(2);
			closures.add(3);
			closures.add(4);
		}
		return closures;
	}

	public int getClosureType() {
		return closureType;
	}

	public void setClosureType(int closureType) {
		this.closureType = closureType;
	}

}
