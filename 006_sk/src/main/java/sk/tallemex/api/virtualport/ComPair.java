package sk.tallemex.api.virtualport;

/**
 * One com0com virtual port pair: its id and the names of its two ports.
 */
public class ComPair {

	private int id;
	private String port1;
	private String port2;

	public ComPair(int id, String port1, String port2) {
		this.id = id;
		this.port1 = port1;
		this.port2 = port2;
	}

	public int getId() {
		return id;
	}

	public String getPort1() {
		return port1;
	}

	public String getPort2() {
		return port2;
	}

	/**
	 * Shown in the pair dialog's list.
	 */
	public String toString() {
		return port1 + " <-> " + port2;
	}
}
