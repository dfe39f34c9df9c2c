/*
 * Collects the outcome of a printer operation and renders it with toXML as an XML fragment, one
 * child element per field, each followed by a newline. Fields are filled through the setters
 * before rendering. The defaults produce an element even when nothing was set, except for the VAT
 * block, DayIdentifier and JournalNumber, which appear only when non-null. Each Vat supplies its
 * own fragment, nested inside VATValues.
 */
package sk.tallemex.pegas06.server.datec.message.out;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Result {
	/**
	 * Null means no VATValues block is written at all, while an empty array yields an empty
	 * VATValues element.
	 */
	private Vat[] vats = null;
	private String paperNearEnd = "PaperOk";
	private String printerType = "";
	private String ipAddress = "";
	private int port = 0;
	/**
	 * Boxed so that null can mean absent, and toXML then omits the element; journalNumber works
	 * the same way.
	 */
	private Integer dayIdentifier = null;
	private Integer journalNumber = null;
	private String operation = "";
	private String uniqueIdentifier = "";
	private int errorCode = 0;
	/**
	 * Defaults to the moment the object was created, so the Date element is filled even if setDate
	 * is never called.
	 */
	private Date date = new Date();
	/**
	 * A count of milliseconds that toXML renders as a clock-style duration, not as a calendar
	 * date.
	 */
	private long printingTime = 0;
	private String description = "";
	private String translation = "";

	public Vat[] getVats() {
		return vats;
	}

	public void setVats(Vat[] vats) {
		this.vats = vats;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Integer getDayIdentifier() {
		return dayIdentifier;
	}

	public void setDayIdentifier(Integer dayIdentifier) {
		this.dayIdentifier = dayIdentifier;
	}

	public Integer getJournalNumber() {
		return journalNumber;
	}

	public void setJournalNumber(Integer journalNumber) {
		this.journalNumber = journalNumber;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getPrintingTime() {
		return printingTime;
	}

	public void setPrintingTime(long printingTime) {
		this.printingTime = printingTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getPaperNearEnd() {
		return paperNearEnd;
	}

	public void setPaperNearEnd(String paperNearEnd) {
		this.paperNearEnd = paperNearEnd;
	}
	
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<Result>");
		sb.append("\n");
		
		sb.append("<PaperNearEnd>");
		sb.append(getPaperNearEnd());
		sb.append("</PaperNearEnd>");
		sb.append("\n");
		
		if (vats != null) {
			sb.append("<VATValues>");
			sb.append("\n");
			for (int i = 0; i < vats.length; i++) {
				final Vat vat = vats[i];
				// Null entries in the array are skipped, and the others keep their array order.
				if (vat != null) {
					sb.append(vat.toXML());
					sb.append("\n");
				}
			}
			sb.append("</VATValues>");
			sb.append("\n");
		}

		sb.append("<PrinterType>");
		sb.append(getPrinterType());
		sb.append("</PrinterType>");
		sb.append("\n");
		
		sb.append("<IpAddress>");
		sb.append(getIpAddress());
		sb.append("</IpAddress>");
		sb.append("\n");

		sb.append("<Port>");
		sb.append(getPort());
		sb.append("</Port>");
		sb.append("\n");

		if (getDayIdentifier() != null) {
			sb.append("<DayIdentifier>");
			// Pads to ten characters and turns the padding spaces into zeros, so 42 becomes
			// "0000000042".
			sb.append(String.format("%1$10d", getDayIdentifier()).replace(' ', '0'));
			sb.append("</DayIdentifier>");
			sb.append("\n");
		}

		if (getJournalNumber() != null) {
			sb.append("<JournalNumber>");
			sb.append(getJournalNumber());
			sb.append("</JournalNumber>");
			sb.append("\n");
		}
		
		sb.append("<Operation>");
		sb.append(getOperation());
		sb.append("</Operation>");
		sb.append("\n");
		
		sb.append("<UniqueIdentifier>");
		sb.append(getUniqueIdentifier());
		sb.append("</UniqueIdentifier>");
		sb.append("\n");
		
		sb.append("<ErrorCode>");
		sb.append(getErrorCode());
		sb.append("</ErrorCode>");
		sb.append("\n");

		sb.append("<Description>");
		sb.append(getDescription());
		sb.append("</Description>");
		sb.append("\n");

		sb.append("<Translation>");
		sb.append(getTranslation());
		sb.append("</Translation>");
		sb.append("\n");

		// The quoted '000' pads the milliseconds to six fractional digits, and Z appends the
		// offset of the JVM default zone, so 09:15:30.250 in a +0100 zone gives
		// "...T09:15:30.250000+0100".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z");
		sb.append("<Date>");
		sb.append(sdf.format(getDate()));
		sb.append("</Date>");
		sb.append("\n");
		
		sdf = new SimpleDateFormat("HH:mm:ss.SSS000");
		// A zero offset makes the millisecond count read as an elapsed time: 3723004 becomes
		// "01:02:03.004000". HH wraps at 24 hours, so whole days are lost for longer durations.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		sb.append("<PrintingTime>");
		sb.append(sdf.format(getPrintingTime()));
		sb.append("</PrintingTime>");
		sb.append("\n");
		
		sb.append("</Result>");
		return sb.toString();
	}
}
