/*
 * Reads a fiscal memory image file through a read-only, memory-mapped FileChannel and writes its
 * contents as text into a caller's StringBuilder. loadBin must run first: it opens the file,
 * checks the header marker and the stored checksum, and prints the fixed header area and the event
 * logs. The channel it leaves open is what both loadDU variants read. The daily closure area at
 * POSITION_DU holds up to 2990 blocks of 170 bytes, and a block counts as written when it ends in
 * the same two-byte marker as the header. getDailyClosureDate and getDailyClosure decode one
 * block, while the loadDU methods pick blocks by date or by the number stored in each block;
 * failures return false and leave a localized message in lastError.
 */
package sk.tallemex.pegas06.service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

import sk.tallemex.pegas06.service.old.Localization;

public class FiscalMemoryBin {
	
	/**
	 * Byte offsets into the image, where each area ends where the next begins: the 6 name lines of
	 * 59 bytes from 154 reach 508, the 20 VAT change records of 25 bytes from 562 reach 1062, and
	 * the 50 service records of 9 bytes from 15522 reach 15972, where the closure blocks start.
	 */
	private static final long POSITION_FM_SN = 0l;
	private static final long POSITION_OCHRANNY_ZNAK = 10l;
	private static final long POSITION_DKP = 138l;
	private static final long POSITION_OBCHODNE_MENO = 154l;
	private static final long POSITION_DIC_ICDPH = 510l;
	private static final long POSITION_CAS_FISKALIZACIE = 522l;
	private static final long POSITION_DPH = 528l;
	private static final long POSITION_PRIMARNA_MENA = 548l;
	private static final long POSITION_SEKUNDARNA_MENA = 551l;
	private static final long POSITION_SEKUNDARNA_MENA_KURZ = 554l;
	private static final long POSITION_HLAVICKA_ZAPISANA = 560l;
	private static final long POSITION_ZMENY_DPH = 562l;
	private static final long POSITION_ZMENY_MENY = 1062l;
	private static final long POSITION_VYMAZ_BACKUP = 1122l;
	private static final long POSITION_ODPOJENIE_TLACIARNE = 2022l;
	private static final long POSITION_ODPOJENIE_DISPLEJA = 6522l;
	private static final long POSITION_ODPOJENIE_FP = 11022l;
	private static final long POSITION_SERVISNA_PREHLIADKA = 15522l;
	/**
	 * The 2990 closure blocks end at 15972 + 2990 × 170 = 524272, so this two-byte stored checksum
	 * lies past all of them.
	 */
	private static final long POSITION_CRC = 524286l;
	/**
	 * Two-byte marker checked both at offset 560 for the header and at bytes 168 and 169 of each
	 * closure block.
	 */
	private static final byte[] HEADER_WRITED = new byte[] {(byte) 0x97, (byte) 0x79};
	private static final long POSITION_DU = 15972l;
	
	/**
	 * Written on failures and never reset by a later successful call, so it is only meaningful
	 * right after a method returned false.
	 */
	private String lastError = "";
	/**
	 * Opened by loadBin and left open afterwards; both loadDU methods read through it and refuse
	 * to run while it is null.
	 */
	private FileChannel channel = null;
	/**
	 * Set by getDailyClosureDate on an I/O error so loadDU can tell a failed read apart from the
	 * null that marks the end of written blocks.
	 */
	private boolean dateReadFailed = false;
	
	/**
	 * Returns false only for a missing file, a missing header marker or an I/O error; a checksum
	 * mismatch becomes a warning line in sb and printing goes on. Text already appended stays in
	 * sb when a later step fails.
	 */
	public boolean loadBin(String fileName, StringBuilder sb) {
		try {
			// CLOSE
			if (channel != null) {
				channel.close();
				channel = null;
			}
			// OPEN
			channel = new RandomAccessFile(fileName, "r").getChannel();
			MappedByteBuffer mbb;
			byte[] buffer;
			// CALC CRC
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, 0L, POSITION_DU);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			int calcCrc = 0;
			for (int i = 0; i < buffer.length; i++) {
				calcCrc = ConvertUtils.crc(calcCrc, buffer[i]);
			}
			// CHECK HEADER
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_HLAVICKA_ZAPISANA, 2l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			// Without the marker the image counts as never written; the channel is closed so
			// loadDU will report the memory as not opened.
			if (buffer[0] != HEADER_WRITED[0] || buffer[1] != HEADER_WRITED[1]) {
				lastError = Localization.getString("service.error.io_error.fiscal_memory_has_no_header");
				channel.close();
				channel = null;
				return false;
			}
			// COMPARE CRC
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_CRC, 2l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			int crc = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true);
			// When the header area alone does not match, the written closure blocks are fed into
			// the same running value and the comparison is made again.
			if (crc != calcCrc) {
				// DATA CORRUPTED
				for (int i = 0; i < 2990; i++) {
					long startPos = POSITION_DU + i * 170;
					mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos, 170l);
					buffer = new byte[mbb.remaining()];
					mbb.get(buffer);
					// IS EMPTY ?
					if (buffer[0] == (byte) 0xff) {
						break;
					}
					// HEADER EXIST?
					if (buffer[168] != HEADER_WRITED[0] || buffer[169] != HEADER_WRITED[1]) {
						break;
					}
					// CALCULATE
					for (int j = 0; j < buffer.length; j++) {
						calcCrc = ConvertUtils.crc(calcCrc, buffer[j]);
					}
				}
				if (crc != calcCrc) {
					sb.append(" !!! Nesedí crc vypočítané s uloženým (" + calcCrc + "->" + crc + ") !!!\n");
				}
			}
			// FM SN
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_FM_SN, 10l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			// Text fields are decoded as code page 852 and printed as stored, padding included.
			sb.append(Localization.getString("service.bin.fiscal_memory.fm_serial_number") + ": " + new String(buffer, "CP852"));
			sb.append("\n");
			// DKP
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_DKP, 16l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			sb.append(Localization.getString("service.bin.fiscal_memory.dkp") + ": " + new String(buffer, "CP852"));
			sb.append("\n");
			// OBCHODNE_MENO
			sb.append(Localization.getString("service.bin.fiscal_memory.header") + ":");
			sb.append("\n");
			// Six fixed 59-byte lines, each printed on its own output line.
			for (int i = 0; i < 6; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_OBCHODNE_MENO + i * 59, 59l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				sb.append(new String(buffer, "CP852"));
				sb.append("\n");
			}
			// DIC ICDPH
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_DIC_ICDPH, 12l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			sb.append(Localization.getString("service.bin.fiscal_memory.dic_icdph") + ": " + new String(buffer, "CP852"));
			sb.append("\n");
			// DATE AND TIME
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_CAS_FISKALIZACIE, 4l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			byte[] dateB = buffer;
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_CAS_FISKALIZACIE + 4l, 2l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			byte[] timeB = buffer;
			sb.append(Localization.getString("service.bin.fiscal_memory.fiscalization") + ": " + ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)) + " " + ConvertUtils.convertToTime(timeB));
			sb.append("\n");
			// STAVKY DPH
			sb.append(Localization.getString("service.bin.fiscal_memory.vat") + ":");
			sb.append("\n");
			// Five rates labelled A to E, four characters each; "FFFF" prints as ----, otherwise a
			// comma goes after the second character, so "2000" prints as 20,00.
			for (int i = 0; i < 5; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_DPH + i * 4, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				sb.append((char) (65 + i));
				sb.append(" - ");
				String x = new String(buffer, "CP852");
				if (x.equals("FFFF")) {
					sb.append("----");
				} else {
					sb.append(x.substring(0, 2));
					sb.append(",");
					sb.append(x.substring(2, 4));					
				}
				sb.append("\n");
			}
			// PRIMARY CURRENCY
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_PRIMARNA_MENA, 3l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			sb.append(Localization.getString("service.bin.fiscal_memory.primary_currency") + ": " + new String(buffer, "CP852"));
			sb.append("\n");
			// SECONDARY CURRENCY
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SEKUNDARNA_MENA, 3l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			sb.append(Localization.getString("service.bin.fiscal_memory.secondary_currency") + ": " + new String(buffer, "CP852"));
			sb.append("\n");
			// SECONDARY CURRENCY EXCHANGE RATE
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SEKUNDARNA_MENA_KURZ, 6l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			String x = new String(buffer, "CP852");			
			// Six characters split after the second, so "123456" prints as 12,3456.
			sb.append(Localization.getString("service.bin.fiscal_memory.secondary_currency_exchange_rate") + ": " + x.substring(0, 2) + "," + x.substring(2, 6));
			sb.append("\n");
			// ZMENY DPH
			sb.append(Localization.getString("service.bin.fiscal_memory.change_vat") + ": ");
			sb.append("\n");
			// Twenty records of 25 bytes: five 4-byte rates and then 5 bytes of text. A rate whose
			// first byte is 0xff ends the record, and the text and newline follow only when all
			// five rates were read; rates already written stay on the line. All 20 records are
			// visited.
			for (int i = 0; i < 20; i++) {
				boolean empty = true;
				for (int j = 0; j < 5; j++) {
					mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ZMENY_DPH + i * 25 + j * 4, 4l);
					buffer = new byte[mbb.remaining()];
					mbb.get(buffer);
					if (buffer[0] == (byte) 0xff) {
						empty = true;
						break;
					}
					empty = false;
					sb.append((char) (65 + j));
					sb.append(" - ");
					x = new String(buffer, "CP852");
					if (x.equals("FFFF")) {
						sb.append("----");
					} else {
						sb.append(x.substring(0, 2));
						sb.append(",");
						sb.append(x.substring(2, 4));					
					}
					sb.append(" ; ");
				}
				if (!empty) {
					mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ZMENY_DPH + i * 25 + 20l, 5l);
					buffer = new byte[mbb.remaining()];
					mbb.get(buffer);
					sb.append(new String(buffer, "CP852"));
					sb.append("\n");
				}
			}
			// ZMENY MENY
			sb.append(Localization.getString("service.bin.fiscal_memory.change_currency") + ": ");
			sb.append("\n");
			// Up to five 12-byte records, each holding two 3-character codes and a 6-character
			// rate formatted like the exchange rate above; the first record whose first byte is
			// 0xff ends the list.
			for (int i = 0; i < 5; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ZMENY_MENY + i * 12, 3l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0xff) {
					break;
				}
				sb.append(new String(buffer, "CP852"));
				sb.append(" ; ");
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ZMENY_MENY + i * 12 + 3l, 3l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				sb.append(new String(buffer, "CP852"));
				sb.append("/");
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ZMENY_MENY + i * 12 + 6l, 6l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				x = new String(buffer, "CP852");			
				sb.append(x.substring(0, 2) + "," + x.substring(2, 6));
				sb.append("\n");
			}
			// VYMAZANIE BACK UP
			sb.append(Localization.getString("service.bin.fiscal_memory.remove_memory") + ": ");
			sb.append("\n");
			// Each event log uses 9-byte records: a 4-byte date, a 2-byte time, a 2-byte unsigned
			// number and a flag byte. Only records whose flag is 0x59 are printed, and every slot
			// is visited instead of stopping at the first unflagged one; this log has 100 slots,
			// 1122 + 100 × 9 = 2022.
			for (int i = 0; i < 100; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_VYMAZ_BACKUP + i * 9, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				dateB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_VYMAZ_BACKUP + i * 9 + 4l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				timeB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_VYMAZ_BACKUP + i * 9 + 6l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				byte[] uzav = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_VYMAZ_BACKUP + i * 9 + 8l, 1l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0x59) {
					sb.append(ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)));
					sb.append(" ");
					sb.append(ConvertUtils.convertToTime(timeB));
					sb.append(" ; ");
					sb.append(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(uzav, true));
					sb.append("\n");
				}
			}
			// ODPOJENIE TLACIARNE
			sb.append(Localization.getString("service.bin.fiscal_memory.switch_off_printer") + ": ");
			sb.append("\n");
			// Same record layout with 500 slots, 2022 + 500 × 9 = 6522.
			for (int i = 0; i < 500; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_TLACIARNE + i * 9, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				dateB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_TLACIARNE + i * 9 + 4l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				timeB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_TLACIARNE + i * 9 + 6l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				byte[] uzav = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_TLACIARNE + i * 9 + 8l, 1l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0x59) {
					sb.append(ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)));
					sb.append(" ");
					sb.append(ConvertUtils.convertToTime(timeB));
					sb.append(" ; ");
					sb.append(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(uzav, true));
					sb.append("\n");
				}
			}
			// ODPOJENIE DISPLEJA
			sb.append(Localization.getString("service.bin.fiscal_memory.switch_off_display") + ": ");
			sb.append("\n");
			// Same record layout with 500 slots, ending at 11022.
			for (int i = 0; i < 500; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_DISPLEJA + i * 9, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				dateB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_DISPLEJA + i * 9 + 4l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				timeB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_DISPLEJA + i * 9 + 6l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				byte[] uzav = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_DISPLEJA + i * 9 + 8l, 1l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0x59) {
					sb.append(ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)));
					sb.append(" ");
					sb.append(ConvertUtils.convertToTime(timeB));
					sb.append(" ; ");
					sb.append(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(uzav, true));
					sb.append("\n");
				}
			}
			// ODPOJENIE FP
			sb.append(Localization.getString("service.bin.fiscal_memory.switch_off_fiscal_memory") + ": ");
			sb.append("\n");
			// Same record layout with 500 slots, ending at 15522.
			for (int i = 0; i < 500; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_FP + i * 9, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				dateB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_FP + i * 9 + 4l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				timeB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_FP + i * 9 + 6l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				byte[] uzav = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_ODPOJENIE_FP + i * 9 + 8l, 1l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0x59) {
					sb.append(ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)));
					sb.append(" ");
					sb.append(ConvertUtils.convertToTime(timeB));
					sb.append(" ; ");
					sb.append(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(uzav, true));
					sb.append("\n");
				}
			}
			// SERVIS
			sb.append(Localization.getString("service.bin.fiscal_memory.inform_service") + ": ");
			sb.append("\n");
			// Same record layout with 50 slots, ending at 15972 where the closure blocks begin.
			for (int i = 0; i < 50; i++) {
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SERVISNA_PREHLIADKA + i * 9, 4l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				dateB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SERVISNA_PREHLIADKA + i * 9 + 4l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				timeB = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SERVISNA_PREHLIADKA + i * 9 + 6l, 2l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				byte[] uzav = buffer;
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, POSITION_SERVISNA_PREHLIADKA + i * 9 + 8l, 1l);
				buffer = new byte[mbb.remaining()];
				mbb.get(buffer);
				if (buffer[0] == (byte) 0x59) {
					sb.append(ConvertUtils.dateToString(ConvertUtils.convertToDate(dateB)));
					sb.append(" ");
					sb.append(ConvertUtils.convertToTime(timeB));
					sb.append(" ; ");
					sb.append(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(uzav, true));
					sb.append("\n");
				}
			}
		} catch (FileNotFoundException fnfEx) {
			lastError = Localization.getString("service.error.file_not_found");
			return false;
		} catch (IOException ioEx) {
			lastError = Localization.getString("service.error.io_error");
			closeChannel();
			return false;
		}
		return true;
	}
	
    /**
     * Metoda pre zisenie datumu z bloku DU (POMOCNA FUNKCIA)
     * @param pos Poradove cislo bloku DU v rozsahu 0-2989
     * @return Vrati datum zavierky v pripade ze taku zavierku naslo
     */
	private Date getDailyClosureDate(int pos) {
		// Block pos starts at 15972 + pos × 170, so block 2 starts at 16312. The marker is checked
		// before the date so that an unwritten block gives null instead of a date decoded from
		// empty bytes.
		long startPos = POSITION_DU + pos * 170;
		try {
			MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 168l, 2l);
			byte[] buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			// HEADER EXIST?
			if (buffer[0] != HEADER_WRITED[0] || buffer[1] != HEADER_WRITED[1]) {
				return null;
			}
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos, 4l);
			buffer = new byte[mbb.remaining()];
			mbb.get(buffer);
			return ConvertUtils.convertToDate(buffer);
		} catch (IOException ioEx) {
			// An I/O error also returns null; dateReadFailed lets loadDU tell this apart from the
			// end of written blocks.
			lastError = Localization.getString("service.error.io_error");
			dateReadFailed = true;
			return null;
		}
	}

    /**
     * Metoda pre nacitanie bloku DU na danom poradovom cisle
     * @param pos Poradove cislo bloku DU v rozsahu 0-2989
     * @return Informacie bloku v pripade uspechu, null v prepade problemu
     */
	private DailyClosureFM getDailyClosure(int pos) {
		DailyClosureFM du = new DailyClosureFM();
		byte[] buffer;
		MappedByteBuffer mbb;
		int crc;
		long startPos = POSITION_DU + pos * 170;
		try {
			// A missing marker means the block was never written, and the error text carries pos
			// so the caller can see where reading stopped.
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 168l, 2l);
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			// HEADER EXIST?
			if (buffer[0] != HEADER_WRITED[0] || buffer[1] != HEADER_WRITED[1]) {
				lastError = Localization.getString("service.error.io_error.daily_closure_has_no_header") + "[" + pos + "]";
				return null;
			}
			// daily crc
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos, 164l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			int x = 0;
			for (int i = 0; i < buffer.length; i++) {
				x = ConvertUtils.crc(x, buffer[i]);
			}
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 164l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			crc = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true);
			// When the sum at 164 does not match, the block is read by the older layout: the two
			// bytes at 164 are added to the running sum, their value goes to setPosunUzavretia,
			// and the sum must match the value at 166 instead. A mismatch there only sets an error
			// text on the result, and the block is still decoded and returned.
			if (crc != x) {
				// OLD ALGORITHM
				for (int i = 0; i < buffer.length; i++) {
					x = ConvertUtils.crc(x, buffer[i]);
				}
				du.setPosunUzavretia(crc);
				// daily crc2
				mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 166l, 2l); 
				buffer = new byte[mbb.remaining()]; 
				mbb.get(buffer);
				crc = sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true);
				if (crc != x) {
					// ERROR !!!
					du.setError("Nesedí crc vypočítané s uloženým (" + x + "->" + crc + ")");
				}
				du.setCrc(crc);
			} else {
				// With the current layout setPosunUzavretia receives 0.
				du.setPosunUzavretia(0);
				du.setCrc(crc);
			}			
			// DATUM			
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos, 4l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDatumOtvorenia(ConvertUtils.convertToDate(buffer));
			// CAS
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 4l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setCasOtvorenia(ConvertUtils.convertToTime(buffer));
			// PORADOVE CISLO		
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 6l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setPoradoveCislo(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// POCET DOKLADOV
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 8l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setPocetDokladov(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// TRZBA
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 10l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObrat(convertToNumber(buffer));
			// TRZBA KOREKCIA
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 18l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setZapornyObrat(convertToNumber(buffer));
			// KUMULOVANY OBRAT
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 26l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setKumulovanyObrat(convertToNumber(buffer));
			// DPH-A
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 34l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDphA(convertToNumber(buffer));
			// DPH-B
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 42l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDphB(convertToNumber(buffer));
			// DPH-C
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 50l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDphC(convertToNumber(buffer));
			// DPH-D
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 58l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDphD(convertToNumber(buffer));
			// DPH-E
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 66l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDphE(convertToNumber(buffer));
			// DPH
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 74l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setDph(convertToNumber(buffer));
			// OBRAT-A
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 82l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObratA(convertToNumber(buffer));
			// OBRAT-B
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 90l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObratB(convertToNumber(buffer));
			// OBRAT-C
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 98l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObratC(convertToNumber(buffer));
			// OBRAT-D
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 106l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObratD(convertToNumber(buffer));
			// OBRAT-E
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 114l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setObratE(convertToNumber(buffer));
			// ZLAVY SUCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 122l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setZlavySucet(convertToNumber(buffer));
			// ZLAVY POCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 130l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setZlavyPocet(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// VRATENE SUCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 132l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setVrateneSucet(convertToNumber(buffer));
			// VRATENE POCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 140l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setVratenePocet(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// ZAPORNE POLOZKY SUCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 142l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setZapornePolozkySucet(convertToNumber(buffer));
			// ZAPORNE POLOZKY POCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 150l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setZapornePolozkyPocet(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// NEPLATNY DOKLAD SUCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 152l, 8l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setNeplatnyDokladSucet(convertToNumber(buffer));
			// NEPLATNY DOKLAD POCET
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 160l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setNeplatnyDokladPocet(sk.tallemex.utils.ConvertUtils.unsignedShortToInt(buffer, true));
			// KONTROLNY KOD ELJ
			mbb = channel.map(FileChannel.MapMode.READ_ONLY, startPos + 162l, 2l); 
			buffer = new byte[mbb.remaining()]; 
			mbb.get(buffer);
			du.setKontrolnyKodELJ(convertToHexString(buffer));
			
		} catch (IOException ioEx) {
			lastError = Localization.getString("service.error.io_error");
			return null;
		}
		return du;
	}
	
	public String getLastError() {
		return this.lastError;
	}
	
	/**
	 * Close errors are ignored so the message already in lastError stays the one reported.
	 */
	private void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ioEx) {
				// ignore
			}
			channel = null;
		}
	}
	
    /**
     * Metoda pre prevod bytov do hexadecimalneho retazca
     * @param bytes Pole obsahujuce byty ulozene v pamati FP
     * @return
     */
	private String convertToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Integer.toHexString sign-extends a negative byte, so the last two characters are
			// kept: 0xAB gives "ffffffab", then "0ffffffab", then "ab", while 0x05 gives "5", then
			// "05".
			String hexd = "0" + Integer.toHexString(bytes[i]);
			sb.append(hexd.substring(hexd.length()-2));
		}
		return sb.toString();
	}
	/**
     * Metoda pre prevod bytov do javy double
     * @param bytes Pole obsahujuce byty ulozene v pamati FP
     * @return
     */
	private BigDecimal convertToNumber(byte[] bytes) {
		int idx = 0;
		long bits = 0;
		// Bytes are little-endian: bytes[0] fills bits 0 to 7 and bytes[7] bits 56 to 63, so the
		// array needs at least 8 bytes. The bits form an IEEE 754 double, so 00 00 00 00 00 00 F0
		// 3F gives 1.0.
		for (int i = 0; i < 64; i += 8) {
			bits |= (long) (bytes[idx] & 0xff) << i;
			idx++;
		}
		// new BigDecimal(double) keeps the exact binary value, so a stored 0.1 becomes a long
		// expansion rather than 0.1. A NaN or infinite pattern, such as eight 0xff bytes, makes
		// the constructor throw NumberFormatException, which propagates to the caller.
		return new BigDecimal(Double.longBitsToDouble(bits));
	}
	
    /**
     * Metoda pre nacitanie blokov DU vzhladom na datum
     * @param date1 Datum od
     * @param date2 Datum do
     * @param type Typ vystupu 0 - vsechny bloky, 1 - sumar
     * @param sb StringBuilder pre zapis vysledku
     * @return
     */
	public boolean loadDU(Date date1, Date date2, int type, StringBuilder sb) {
		// Needs a prior successful loadBin, which is what leaves channel open.
		if (channel == null) {
			lastError = Localization.getString("service.error.io_error.fiscal_memory_not_opened");
			return false;
		}
		// Nastev rozsahu
		Calendar c1 = Calendar.getInstance();
		// c1 is midnight at the start of date1's day.
		c1.setTime(date1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Hour 24 rolls the lenient Calendar over to midnight of the next day, so c2 ends date2's
		// day, and a closure stamped exactly at that midnight still counts because only later
		// dates break the scan.
		c2.set(Calendar.HOUR_OF_DAY, 24);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		Calendar cc = Calendar.getInstance();
		// Najdenie indexu prvej a poslednej zavierky
		int fst = -1;
		int lst = -1;
		dateReadFailed = false;
		// Cyklus pre prejdenie vsetkych zavierok
		for (int i = 0; i < 2990; i++) {
			// Nacitaj datum zavierky
			Date dt = getDailyClosureDate(i);
			// Hladanie sa skoncilo
			if (dt == null) {
				// A null from an I/O error fails the call, while a null from an unwritten block
				// just ends the scan.
				if (dateReadFailed) {
					return false;
				}
				break;
			}
			cc.setTime(dt);
			// Vlastna kontrola
			if (fst == -1 && c1.compareTo(cc) <= 0) {
				fst = i;
			}
			if (c2.compareTo(cc) < 0) {
				break;
			} else {
				lst = i;
			}
		}
		// If every block is earlier than c1, or the first one is already past c2, nothing is
		// appended and the call still reports success.
		if (fst == -1 || lst == -1) {
			return true;
		}
		DailyClosureFM sum = new DailyClosureFM();
		for (int i = fst; i <= lst; i++) {
			DailyClosureFM du = getDailyClosure(i);
			// A block that fails to decode ends the call with false, and text for earlier blocks
			// stays in sb.
			if (du == null) {
				return false;
			}
			sum.add(du);
			// Type 0 appends each block's text and type 1 only the accumulated sum; any other
			// value appends nothing.
			if (type == 0) {
				sb.append(du.toString());
			}
		}
		if (type == 1) {
			sb.append(sum.toString());
		}
		return true;
	}
	
    /**
     * Metoda pre nacitanie blokov DU vzhladom na poradove cislo zavierky
     * @param first Od ktorej zavierky
     * @param last Po ktoru zavierku
     * @param type Typ vystupu 0 - vsechny bloky, 1 - sumar
     * @param sb StringBuilder pre zapis vysledku
     * @return
     */
	public boolean loadDU(int first, int last, int type, StringBuilder sb) {
		if (channel == null) {
			lastError = Localization.getString("service.error.io_error.fiscal_memory_not_opened");
			return false;
		}
		// Nastev rozsahu
		if (last < first || first < 1 || last > 2990) {
			return true;
		}
		boolean exist = false;
		DailyClosureFM sum = new DailyClosureFM();
		// Every block is decoded from index 0 and filtered by the number stored at its offset 6,
		// not by its index, so matching does not depend on block order.
		for (int i = 0; i < 2990; i++) {
			DailyClosureFM du = getDailyClosure(i);
			// Null marks either the end of written blocks or a read error. The call then returns
			// whether any block matched, so a valid range with no matching closure returns false,
			// and lastError names the first unwritten block.
			if (du == null) {
				if (type == 1) {
					sb.append(sum.toString());
				}
				return exist;
			}
			int x = du.getPoradoveCislo();
			if (x >= first && x <= last) {
				sum.add(du);
				if (type == 0) {
					sb.append(du.toString());
				}
				exist = true;
			}
		}
		// Reached only when all 2990 blocks are written, and it returns true even if none matched.
		if (type == 1) {
			sb.append(sum.toString());
		}
		return true;		
	}

}
