package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One brokering type: its number, stored with the brokered items, and the name shown and printed.
 */
@XStreamAlias("BrokeringSetup")
public class BrokeringSetup {
	@XStreamAlias("Id")
	private int id;
	@XStreamAlias("Name")
	private String name = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
