/*
 * Abstract base of the printer configurations that XStream reads and writes under aliased element
 * names. Defaults live in the field initializers, and readResolve applies the same defaults again
 * after deserialization, so a file missing an element still yields them. Subclasses extend
 * readResolve and chain to it.
 */
package printserver.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Printer")
public abstract class Printer {

	@XStreamAlias("PreEscapeSeq")
	protected String preEscapeSeq = "";

	@XStreamAlias("PostEscapeSeq")
	protected String postEscapeSeq = "";

	@XStreamAlias("PrinterID")
	protected String printerId;

	@XStreamAlias("CodePage")
	protected String codePage = "none";

	/**
	 * Boxed so that a missing element arrives as null and can be detected in readResolve; the int
	 * getter would throw on null.
	 */
	@XStreamAlias("EmptyRowsToCut")
	protected Integer emptyRowsToCut = 5;

	@XStreamAlias("EmptyRowsBeforePrint")
	protected Integer emptyRowsBeforePrint = 0;

	// {{ GETTERS/SETTERS

	/**
	 * @return the printerId
	 */
	public String getPrinterId() {
		return printerId;
	}

	/**
	 * @param printerId the printerId to set
	 */
	public void setPrinterId(String printerId) {
		this.printerId = printerId;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public int getEmptyRowsToCut() {
		return emptyRowsToCut;
	}

	public void setEmptyRowsToCut(int aEmptyRowsToCut) {
		this.emptyRowsToCut = aEmptyRowsToCut;
	}

	public int getEmptyRowsBeforePrint() {
		return emptyRowsBeforePrint;
	}

	public void setEmptyRowsBeforePrint(int aEmptyRowsBeforePrint) {
		this.emptyRowsBeforePrint = aEmptyRowsBeforePrint;
	}

	public String getPreEscapeSeq() {
		return preEscapeSeq;
	}

	/**
	 * setPreEscapeSeq must get even length string to solve correctly conversion
	 * @param preEscapeSeq
	 */
	public void setPreEscapeSeq(String preEscapeSeq) {
		// Odd-length input is ignored and the old value kept: a length of 4 is stored, a length of
		// 3 is not; null throws.
		if (preEscapeSeq.length()%2 == 0)
			this.preEscapeSeq = preEscapeSeq;
	}

	public String getPostEscapeSeq() {
		return postEscapeSeq;
	}

	/**
	 * setPostEscapeSeq must get even length string to solve correctly conversion
	 * @param aPostEscapeSeq
	 */
	public void setPostEscapeSeq(String aPostEscapeSeq) {
		if (aPostEscapeSeq.length()%2 == 0)
			this.postEscapeSeq = aPostEscapeSeq;
	}

	// }}

	protected Object readResolve() {
		// XStream calls this after reading an object whose field initializers did not run, so
		// nulls here mean the element was absent.
		if (preEscapeSeq == null)
			preEscapeSeq = "";

		if (postEscapeSeq == null)
			postEscapeSeq = "";

		if (codePage == null)
			codePage = "none";

		if (emptyRowsToCut == null)
			emptyRowsToCut = 5;

		if (emptyRowsBeforePrint == null)
			emptyRowsBeforePrint = 0;

		return this;
	}
}
