/*
 * Reads the 32-byte FAT slots of a binary file through a FileChannel and walks them in either
 * direction. The private constructor decodes one slot field by field into the record object. The
 * static getFirstRecord, getLastRecord, getNextRecord and getPreviousRecord methods scan the
 * region from offset 1179648 up to the free-slot address read from the file header. They build a
 * record only from a slot whose byte 31 is 121. getData and getDataAsString then use a record's
 * start and end page/offset pairs to read the bytes it covers.
 */
package sk.tallemex.pegas06.service;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ELJBinFatRecordNew
{
	private static final int PAGE_SIZE = 512;

	/**
	 * FAT_PAGE * PAGE_SIZE = 2304 * 512 = 1179648, the byte offset the navigation methods use as
	 * the lower bound of the slot scan.
	 */
	private static final long FAT_PAGE = 2304L;

	/**
	 * Messages of the Exceptions thrown by the navigation methods, so callers can tell the cases
	 * apart by getMessage(). NO_FAT_DATA means no finished slot was found at all; AT_START and
	 * AT_END mean a step from a record ran past either end.
	 */
	public final static String NO_FAT_DATA = "NoFatData";
	public final static String AT_START = "AtStart";
	public final static String AT_END = "AtEnd";

	private long position;
	private Date date;
	private String txtDate;
	private int intDate;
	private String sn;
	private String zu;
	private char docType;
	private int paragonNumber;
	private int closureNumber;
	private long startPage;
	private int startPosition;
	private long endPage;
	private int endPosition;
	private long errorPage;
	private int crcLocale;
	private int crcGlobale;
	private boolean isFinished;
	/**
	 * Unaltered copy of all 32 slot bytes; the date bytes are patched in a separate array, so the
	 * patch never shows here, and getFatData() returns this same array.
	 */
	private byte[] fatData;

	private ELJBinFatRecordNew(FileChannel fileChannel, long position) throws IOException, ParseException
	{
		// Assigned before the parameter is advanced, because the parameter shadows the field;
		// getPosition() therefore returns the slot start, not the end of the fields.
		this.position = position;
		MappedByteBuffer bb_fat = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 32);
		byte barr_fat[] = new byte[bb_fat.remaining()];
		bb_fat.get(barr_fat);
		fatData = barr_fat;
		// Slot layout as offsets from the slot start: 0 date (4), 4 time (2), 6 docType (1), 7
		// paragon (2), 9 closure (2), 11 startPage (4), 15 startPosition (2), 17 endPage (4), 21
		// endPosition (2), 23 errorPage (4), 27 crcLocale (2), 29 crcGlobale (2), 31 finished byte
		// (1), 32 bytes in all.
		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);
		byte[] bDate = barr;
		// Bytes 2 and 3 of the date are overwritten with fixed values before conversion; only this
		// local array changes, not fatData or the file.
		bDate[2] = 37;
		bDate[3] = 0;
		position += 4;
		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		byte[] bTime = barr;

		final SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd HH:mm");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat snformat = new SimpleDateFormat("ddMMyyyyHHmm");
		Date rdate = ConvertUtils.convertToDate(bDate);
		txtDate = df.format(rdate);
		// txtDate holds only digits, so the int keeps the yyyyMMdd value and compares in the same
		// order as the dates.
		intDate = Integer.parseInt(txtDate);
		// The formatted date and the converted time are joined and parsed with the yyyyMMdd HH:mm
		// pattern; a time string the pattern cannot parse makes the constructor throw
		// ParseException, so no record is built.
		date = dtf.parse(new StringBuilder(String.valueOf(txtDate)).append(" ").append(ConvertUtils.convertToTime(bTime)).toString());
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 1);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		docType = (char) barr[0];
		position += 1;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.paragonNumber = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.closureNumber = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.startPage = sk.tallemex.utils.ConvertUtils.unsignedIntToLong(barr, true);
		position += 4;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.startPosition = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.endPage = sk.tallemex.utils.ConvertUtils.unsignedIntToLong(barr, true);
		position += 4;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.endPosition = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.errorPage = sk.tallemex.utils.ConvertUtils.unsignedIntToLong(barr, true);
		position += 4;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.crcLocale = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		this.crcGlobale = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		position += 2;

		// last byte of the record is 'y' (121) when the record is finished
		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 1);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		// Every instance built in this class has isFinished true, because each navigation method
		// tests this same byte (barr[31]) before calling the constructor.
		if (barr[0] == 121) this.isFinished = true; else
			this.isFinished = false;

		sn = snformat.format(date);
		// %1$5s left-pads the paragon number with spaces and replace turns them into zeros:
		// paragon 42 yields "00042" after the 12 date-time digits.
		sn = new StringBuilder(String.valueOf(this.sn)).append(String.format("%1$5s", new Object[] { Integer.valueOf(this.paragonNumber) }).replace(' ', '0')).toString();
		// Closure and paragon are each padded to five digits and concatenated: closure 7 and
		// paragon 42 give "0000700042".
		zu = String.format("%1$5s%2$5s", new Object[] { Integer.valueOf(this.closureNumber), Integer.valueOf(this.paragonNumber) }).replace(' ', '0');
	}

	public long getPosition()
	{
		return position;
	}

	public Date getDate()
	{
		return date;
	}

	public String getTxtDate()
	{
		return txtDate;
	}

	public int getIntDate()
	{
		return intDate;
	}

	public char getDocType()
	{
		return docType;
	}

	public int getParagonNumber()
	{
		return paragonNumber;
	}

	public int getClosureNumber()
	{
		return closureNumber;
	}

	public long getStartPage()
	{
		return startPage;
	}

	public int getStartPosition()
	{
		return startPosition;
	}

	public long getEndPage()
	{
		return endPage;
	}

	public int getEndPosition()
	{
		return endPosition;
	}

	public long getErrorPage()
	{
		return errorPage;
	}

	public int getCrcLocale()
	{
		return crcLocale;
	}

	public int getCrcGlobale()
	{
		return crcGlobale;
	}

	public boolean isfinished()
	{
		return isFinished;
	}

	public String getSn()
	{
		return sn;
	}

	public String getZu()
	{
		return zu;
	}

	public byte[] getFatData()
	{
		return fatData;
	}

	/**
	 * Reads only the raw slot so the scanners can test byte 31 without decoding the whole record.
	 */
	private static byte[] getFatData(FileChannel fileChannel, long position) throws IOException, ParseException
	{
		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 32);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);

		return barr;
	}

	// Address of the first free FAT slot, stored as page and offset in the header
	private static long getEmptyFatAddress(FileChannel fileChannel) throws IOException, ParseException
	{
		// The 4-byte page is read at 256076 and the 2-byte offset at 256080; page 2305 with offset
		// 64 gives 2305 * 512 + 64 = 1180224, and the scans stop before that address.
		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, 256076L, 4);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);
		long page_adress = sk.tallemex.utils.ConvertUtils.unsignedIntToLong(barr, true);
		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, 256080L, 2);
		barr = new byte[bb.remaining()];
		bb.get(barr);

		int offset_address = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(barr, true);
		return page_adress * 512L + offset_address;
	}

	public static ELJBinFatRecordNew getFirstRecord(FileChannel fileChannel) throws Exception
	{
		long emptyAddress = getEmptyFatAddress(fileChannel);
		// Scans upward in 32-byte steps, skipping slots whose byte 31 is not 121; if the free-slot
		// address is reached first, NO_FAT_DATA is thrown.
		long position = 1179648L;
		while (position < emptyAddress)
		{
			byte barr[] = getFatData(fileChannel, position);
			if (barr[31] == 121) return new ELJBinFatRecordNew(fileChannel, position);

			position += 32L;
		}
		throw new Exception(NO_FAT_DATA);
	}

	public static ELJBinFatRecordNew getLastRecord(FileChannel fileChannel) throws Exception
	{
		long endPosition = 1179648L;
		long startPosition = getEmptyFatAddress(fileChannel);
		long position = startPosition;
		while (true)
		{
			// The bound is checked before stepping back, so the first slot read is the one just
			// below the free-slot address and the lowest slot read is 1179648 itself.
			if (position <= endPosition) throw new Exception(NO_FAT_DATA);

			position -= 32L;
			byte barr[] = getFatData(fileChannel, position);
			if (barr[31] == 121) return new ELJBinFatRecordNew(fileChannel, position);
		}
	}

	public static ELJBinFatRecordNew getNextRecord(FileChannel fileChannel, ELJBinFatRecordNew beanIn) throws Exception
	{
		// Starts one slot after the given record, and rereads the free-slot address on each call,
		// so slots written since the last call are reached.
		long position = beanIn.getPosition() + 32L;
		long emptyAddress = getEmptyFatAddress(fileChannel);
		while (position < emptyAddress)
		{
			byte barr[] = getFatData(fileChannel, position);
			if (barr[31] == 121) return new ELJBinFatRecordNew(fileChannel, position);

			position += 32L;
		}
		throw new Exception(AT_END);
	}

	public static ELJBinFatRecordNew getPreviousRecord(FileChannel fileChannel, ELJBinFatRecordNew beanIn) throws Exception
	{
		long endPosition = 1179648L;
		// Starts at the given record's own offset but decrements before reading, so the given slot
		// itself is never returned; a record at 1179648 throws AT_START at once.
		long position = beanIn.getPosition();
		while (true)
		{
			if (position <= endPosition) throw new Exception(AT_START);

			position -= 32L;
			byte barr[] = getFatData(fileChannel, position);
			if (barr[31] == 121) return new ELJBinFatRecordNew(fileChannel, position);
		}
	}

	public static byte[] getData(FileChannel fileChannel, ELJBinFatRecordNew beanIn) throws IOException
	{
		// Absolute offsets are page * 512 + offset: startPage 3000, startPosition 100, endPage
		// 3001 and endPosition 20 give 1536100 to 1536532, so 432 bytes are read with the end
		// exclusive. An end below the start gives a negative size, which FileChannel.map rejects
		// with IllegalArgumentException.
		long from = beanIn.startPage * 512L + beanIn.startPosition;
		long to = beanIn.endPage * 512L + beanIn.endPosition;
		System.out.println(beanIn.getPosition());
		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, from, to - from);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);
		return barr;
	}

	public static String getDataAsString(FileChannel fileChannel, ELJBinFatRecordNew beanIn) throws IOException
	{
		// Decodes the bytes with the CP852 charset.
		return new String(getData(fileChannel, beanIn), "CP852");
	}
}
