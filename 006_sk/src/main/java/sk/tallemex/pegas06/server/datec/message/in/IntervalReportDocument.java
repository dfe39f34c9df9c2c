/*
 * Incoming request for a fiscal-memory report, holding the start and end dates of the interval;
 * both stay null until the parser sets them.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import java.util.Date;

/**
 * Interval report of the fiscal memory between two dates.
 */
public class IntervalReportDocument extends Document {

	private Date intervalFrom;
	private Date intervalTo;

	public Date getIntervalFrom() {
		return intervalFrom;
	}
	public void setIntervalFrom(Date intervalFrom) {
		this.intervalFrom = intervalFrom;
	}
	public Date getIntervalTo() {
		return intervalTo;
	}
	public void setIntervalTo(Date intervalTo) {
		this.intervalTo = intervalTo;
	}
}
