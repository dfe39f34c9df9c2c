/*
 * Printer configuration for a parallel-port printer whose port is kept in the LPT element.
 */
package printserver.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ParallelPrinter")
public class ParallelPrinter extends Printer {

	@XStreamAlias("LPT")
	private String lpt = "";

	public ParallelPrinter() {
		super();
	}

	// {{ GETTERS/SETTERS

	/**
	 * @return the lpt
	 */
	public String getLpt() {
		return lpt;
	}

	/**
	 * @param string the lpt to set
	 */
	public void setLpt(String string) {
		this.lpt = string;
	}

	// }}

	@Override
	protected Object readResolve() {
		// Restores the empty default when the LPT element was absent.
		if (lpt == null)
			lpt = "";

		return super.readResolve();
	}
}
