/*
 * Holds the attributes every incoming document shares (document type, port, printer IP and printer
 * type), filled through setters and read through getters, with toString joining them as labelled
 * lines.
 */
package sk.tallemex.pegas06.server.datec.message.in;

/**
 * Incoming XML document; the attributes of the Document element. Each DocumentType has its own
 * subclass, filled by the parser of that type.
 */
public abstract class Document {

	private String documentType;
	/**
	 * Stays 0 until setPort is called, since an int field has no unset state.
	 */
	private int port;
	private String printerIp;
	private String printerType;

	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getPrinterIp() {
		return printerIp;
	}
	public void setPrinterIp(String printerIp) {
		this.printerIp = printerIp;
	}
	public String getPrinterType() {
		return printerType;
	}
	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	/**
	 * Null fields print as the text null, and the last line has no trailing newline.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DocumentType: ");
		sb.append(getDocumentType());
		sb.append("\n");
		sb.append("Port: ");
		sb.append(getPort());
		sb.append("\n");
		sb.append("PrinterIP: ");
		sb.append(getPrinterIp());
		sb.append("\n");
		sb.append("PrinterType: ");
		sb.append(getPrinterType());
		return sb.toString();
	}
}
