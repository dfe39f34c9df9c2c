/*
 * Reads 32-byte FAT slots through a FileChannel and walks them by adjacency. The first record is
 * the slot at 1179648 (2304 * 512), and each step moves exactly 32 bytes. There is no free-slot
 * pointer: the constructor instead looks one slot ahead and sets isEnd when that slot is blank or
 * lacks the finished byte 121. getNextRecord and getLastRecord rely on that flag to stop. getData
 * and getDataAsString read the page/offset range a record points to.
 */
package sk.tallemex.pegas06.service;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ELJBinFatRecordOld
{
	private static final int PAGE_SIZE = 512;

	private static final long FAT_PAGE = 2304L;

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
	 * Describes the following slot, not this one; it is set only while the record is built, so a
	 * record kept while the file grows still reports the old state.
	 */
	private boolean isEnd;
	private byte[] fatData;

	private ELJBinFatRecordOld(FileChannel fileChannel, long position) throws IOException, ParseException
	{
		// Assigned before the parameter is advanced through the fields, because the parameter
		// shadows the field; getPosition() returns the slot start.
		this.position = position;
		MappedByteBuffer bb_fat = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 32);
		byte barr_fat[] = new byte[bb_fat.remaining()];
		bb_fat.get(barr_fat);
		fatData = barr_fat;
		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);
		// All four date bytes go to the converter as read; fatData already holds its own copy of
		// the slot.
		byte[] bDate = barr;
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
		// txtDate is all digits, so the yyyyMMdd number orders the same way as the dates.
		intDate = Integer.parseInt(txtDate);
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
		// Records from getFirstRecord and getPreviousRecord can have isFinished false, because
		// those paths build a slot without testing this byte.
		if (barr[0] == 121) this.isFinished = true; else
			this.isFinished = false;

		sn = snformat.format(date);
		// The paragon is left-padded with zeros to five digits after the 12 date-time digits: 42
		// gives "00042".
		sn = new StringBuilder(String.valueOf(this.sn)).append(String.format("%1$5s", new Object[] { Integer.valueOf(this.paragonNumber) }).replace(' ', '0')).toString();
		// Closure 7 and paragon 42 give "0000700042".
		zu = String.format("%1$5s%2$5s", new Object[] { Integer.valueOf(this.closureNumber), Integer.valueOf(this.paragonNumber) }).replace(' ', '0');

		// this is the last record when the following slot is empty or unfinished
		isEnd = false;
		// The parameter now points at offset 32, the first byte of the following slot.
		position += 1;

		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position, 4);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		// A following slot whose date bytes are all 0xFF or all zero counts as empty.
		if (Arrays.equals(barr, new byte[] { -1, -1, -1, -1 }) || Arrays.equals(barr, new byte[] { 0, 0, 0, 0 })) isEnd = true;

		// position + 31 is the finished byte of the following slot, so a following slot without
		// 121 also marks this record as the end.
		bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, position + 31, 1);
		barr = new byte[bb.remaining()];
		bb.get(barr);
		if (barr[0] != 121) isEnd = true;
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

	public boolean isEnd()
	{
		return isEnd;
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

	public static ELJBinFatRecordOld getFirstRecord(FileChannel fileChannel) throws IOException, ParseException
	{
		// Builds the slot at 1179648 without checking its finished byte.
		return new ELJBinFatRecordOld(fileChannel, 1179648L);
	}

	public static ELJBinFatRecordOld getLastRecord(FileChannel fileChannel) throws Exception
	{
		// Walks forward one slot at a time until a record reports isEnd, so each call costs one
		// constructor run per record.
		ELJBinFatRecordOld beanIn = getFirstRecord(fileChannel);
		while (!beanIn.isEnd)
			beanIn = getNextRecord(fileChannel, beanIn);

		return beanIn;
	}

	public static ELJBinFatRecordOld getNextRecord(FileChannel fileChannel, ELJBinFatRecordOld beanIn) throws Exception
	{
		// Throws with message "AtEnd", the same text as ELJBinFatRecordNew.AT_END. When isEnd is
		// false, the following slot is known to carry byte 121.
		if (beanIn.isEnd) throw new Exception("AtEnd");

		return new ELJBinFatRecordOld(fileChannel, beanIn.getPosition() + 32L);
	}

	public static ELJBinFatRecordOld getPreviousRecord(FileChannel fileChannel, ELJBinFatRecordOld beanIn) throws Exception
	{
		// Exact equality suffices because every instance sits at 1179648 plus a multiple of 32:
		// records are only built there or 32 bytes from an existing one. The previous slot is
		// built without checking its finished byte.
		if (beanIn.getPosition() == 1179648L) throw new Exception("AtStart");

		return new ELJBinFatRecordOld(fileChannel, beanIn.getPosition() - 32L);
	}

	public static byte[] getData(FileChannel fileChannel, ELJBinFatRecordOld beanIn) throws IOException
	{
		// Both ends are page * 512 + offset: page 4000 with offsets 10 and 300 reads 290 bytes,
		// end exclusive; an end below the start makes FileChannel.map throw
		// IllegalArgumentException.
		long from = beanIn.startPage * 512L + beanIn.startPosition;
		long to = beanIn.endPage * 512L + beanIn.endPosition;

		MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, from, to - from);
		byte barr[] = new byte[bb.remaining()];
		bb.get(barr);
		return barr;
	}

	public static String getDataAsString(FileChannel fileChannel, ELJBinFatRecordOld beanIn) throws IOException
	{
		// Decodes the bytes with the CP852 charset.
		return new String(getData(fileChannel, beanIn), "CP852");
	}
}
