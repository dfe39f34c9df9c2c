/*
 * Pairs a keyboard string with a description string as one XStream element; both are set only
 * through the constructors and read back through getters.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ParagonDescription")
public class ParagonDescription {
	@XStreamAlias("Keyboard")
	private String keyboard = "";
	@XStreamAlias("Description")
	private String description = "";

	public ParagonDescription() {
		this("", "");
	}

	/**
	 * Stores the arguments as given, so a null passed here is kept.
	 */
	public ParagonDescription(String keyboard, String description) {
		this.keyboard = keyboard;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getKeyboard() {
		return keyboard;
	}
}
