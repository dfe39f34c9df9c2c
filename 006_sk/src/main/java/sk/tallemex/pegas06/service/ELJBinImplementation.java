/*
 * Declares the operations of a reader for a bin file. It can load the file, report the last error
 * as text, and produce journal extracts selected by date range, number range or sn, plus a CRC
 * check. Each extract and the check take an FmCommunicationListener and return a boolean. Each is
 * declared twice: once writing to a RandomAccessFile and once to a StringBuilder.
 */
package sk.tallemex.pegas06.service;

import java.io.RandomAccessFile;

public abstract interface ELJBinImplementation
{
	public abstract boolean loadBin(String fileName, StringBuilder message);

	public abstract String getLastError();

	/**
	 * The seven methods from here through verifyCrcElj write into a RandomAccessFile. The seven
	 * after them repeat the same parameters with a StringBuilder as output.
	 */
	public abstract boolean getStructJournalD(char type, String dateFrom, String dateTo, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean getStructJournalD1(char type, String dateFrom, String dateTo, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean getJournalFATD1(char type, String dateFrom, String dateTo, RandomAccessFile output, FmCommunicationListener listener);

	/**
	 * Unlike the other selections, this one takes no type character; its number bounds are boxed
	 * Integers.
	 */
	public abstract boolean getStructJournalN(Integer numberFrom, Integer numberTo, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean getStructJournalN1(char type, Integer numberFrom, Integer numberTo, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean getStructJournalSN(String sn, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean verifyCrcElj(int value, RandomAccessFile output, FmCommunicationListener listener);

	public abstract boolean getStructJournalD(char type, String dateFrom, String dateTo, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean getStructJournalD1(char type, String dateFrom, String dateTo, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean getJournalFATD1(char type, String dateFrom, String dateTo, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean getStructJournalN(Integer numberFrom, Integer numberTo, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean getStructJournalN1(char type, Integer numberFrom, Integer numberTo, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean getStructJournalSN(String sn, StringBuilder output, FmCommunicationListener listener);

	public abstract boolean verifyCrcElj(int value, StringBuilder output, FmCommunicationListener listener);
}
