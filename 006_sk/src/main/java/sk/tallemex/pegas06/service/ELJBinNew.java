/*
 * Reads a binary journal file through a read-only FileChannel and pulls out its records by
 * document type, date range, closure number or identifier. Each record goes either to a
 * StringBuilder as text or to a RandomAccessFile as raw bytes. loadBin must run first: it opens
 * the channel, checks a five-byte marker and stores the first FAT record. Every query starts from
 * that record and walks the chain with ELJBinFatRecordNew.getNextRecord. The end of the chain
 * arrives as an exception with the message "AtEnd", which the queries treat as normal completion
 * and return true; other failures store their message in lastError and return false.
 */
package sk.tallemex.pegas06.service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;

import sk.tallemex.pegas06.service.old.Localization;

public class ELJBinNew implements ELJBinImplementation {

	/**
	 * Message of the most recent failure, read through getLastError after a method returns false;
	 * success does not clear it.
	 */
	private String lastError = "";
	/**
	 * Shared by loadBin and every query; null before loading and after a failed load.
	 */
	private FileChannel channel = null;
	private ELJBinFatRecordNew lastFatRecord = null;
	/**
	 * Start of every query walk; set only when loadBin passes the marker check.
	 */
	private ELJBinFatRecordNew firstFatRecord = null;

	/**
	 * Opens the file, verifies its marker and caches the first and last FAT records, returning
	 * false with lastError set on any failure.
	 */
	public boolean loadBin(String filename, StringBuilder data) {
		try {
			if (channel != null) {
				channel.close();
				channel = null;
			}
			// Any channel from an earlier load is closed above, so reloading does not keep the old
			// file open.
			channel = new RandomAccessFile(filename, "r").getChannel();
			// The marker is the five bytes at fixed offset 256082, decoded below with code page
			// Cp852.
			MappedByteBuffer bb = channel.map(FileChannel.MapMode.READ_ONLY, 256082, 5);
			byte[] bytearr = new byte[bb.remaining()];
			bb.get(bytearr);
			
			// Only a file whose marker equals "ZAPIS" is accepted; otherwise the channel is closed
			// and the localized bad-format message is stored.
			if (!"ZAPIS".equals(new String(bytearr, "Cp852"))) {
				lastError = Localization.getString("service.error.bad_format_elj_bin");
				closeChannel();
				return false;
			} else {
				// Both records are read through the same channel, which stays open after a
				// successful load for the later queries.
				firstFatRecord = ELJBinFatRecordNew.getFirstRecord(channel);
				lastFatRecord = ELJBinFatRecordNew.getLastRecord(channel);
			}

		} catch (FileNotFoundException e1) {
			lastError = Localization.getString("service.error.file_not_found");
			// Opening failed, so there is no channel to close.
			channel = null;
			return false;
		} catch (IOException e) {
			lastError = Localization.getString("service.error.io_error");
			closeChannel();
			return false;
		} catch (Exception e){
			lastError = e.getMessage();
			closeChannel();
			return false;
		}
		return true;
	}

	/**
	 * A failure during close is ignored and the field is nulled either way, so the next load
	 * starts from a clean state.
	 */
	private void closeChannel() {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			// the channel is discarded either way
		}
		channel = null;
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * Appends the text of each record whose type matches and whose integer date lies in [dateFrom,
	 * dateTo]; type 'A' matches every type. Both bounds go through Integer.parseInt, so a
	 * non-numeric bound lands in the catch.
	 */
	@Override
	public boolean getStructJournalD(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);
			

			fat = firstFatRecord;
			while (true) {
				// Progress is reported once per visited record, including records skipped for
				// their type.
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
								
				// Example with from 100 and to 200: matching records dated 100, 150 and 200 are
				// appended, while one dated 99 is passed over.
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					data.append(ELJBinFatRecordNew.getDataAsString(channel, fat));
				}
				// The walk stops at the first record of the requested type dated after dateTo, so
				// records further along the chain are never examined. A later-dated record of
				// another type does not stop it, because the type check above skips it first.
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			// Reaching the end of the chain counts as success; whatever was appended so far stays
			// in data.
			if (e.getMessage().equals("AtEnd")){
				return true;
			}
			lastError = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Same walk and filter as the text variant, but writes each matching record's raw bytes from
	 * getData at the file's current position.
	 */
	@Override
	public boolean getStructJournalD(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);


			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					raf.write(ELJBinFatRecordNew.getData(channel, fat));
				}
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			if (e.getMessage().equals("AtEnd")){
				return true;
			}
			lastError = e.getMessage();
			return false;
		}
	}

	/**
	 * Same type and date filter, but outputs the FAT record's own bytes from getFatData, decoded
	 * as Cp852, rather than the record's journal data.
	 */
	@Override
	public boolean getJournalFATD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);
			
			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					data.append(new String(fat.getFatData(), "Cp852"));
				}
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			if (e.getMessage().equals("AtEnd")){
				return true;
			}
			lastError = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Byte form of the FAT listing: writes getFatData unchanged for each matching record.
	 */
	@Override
	public boolean getJournalFATD1(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);

			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					raf.write(fat.getFatData());
				}
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			if (e.getMessage().equals("AtEnd")){
				return true;
			}
			lastError = e.getMessage();
			return false;
		}
	}

	/**
	 * Groups records into blocks that end with a 'Z' record. Matching records' text collects in
	 * sb, and each 'Z' record decides by its own date whether the block is appended or dropped.
	 * Example with type 'A': records N, U, Z whose Z is dated inside the range put all three texts
	 * into data; if Z is outside, all three are dropped.
	 */
	@Override
	public boolean getStructJournalD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			StringBuilder sb = new StringBuilder();
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);

			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType == 'A' || journalType == fat.getDocType()) {
					sb.append(ELJBinFatRecordNew.getDataAsString(channel, fat));
				}
				// Only 'Z' records are compared with the range; other records are collected
				// whatever their own dates.
				if (fat.getDocType() != 'Z'){
					fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
					continue;
				}
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					data.append(sb);
					// The buffer is emptied on both branches, so each block is judged only by the
					// 'Z' record that closes it.
					sb.setLength(0);
				} else {
					sb.setLength(0);
				}
				// When the chain ends with "AtEnd", records after the last 'Z' remain in sb and
				// are not appended.
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
		  if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Byte form of the block grouping; the buffer plays the role of sb and is written only when
	 * its closing 'Z' record is in range.
	 */
	@Override
	public boolean getStructJournalD1(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
		try {
			byte[] buffer = new byte[] {};
			ELJBinFatRecordNew fat;
			int from = Integer.parseInt(dateFrom);
			int to   = Integer.parseInt(dateTo);

			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType == 'A' || journalType == fat.getDocType()) {
					byte[] data = ELJBinFatRecordNew.getData(channel, fat);
					// Each matching record allocates a new array of the combined length and copies
					// both parts into it, so the cost grows with the block size.
					byte[] tempBuff = new byte[buffer.length + data.length];
					System.arraycopy(buffer, 0, tempBuff, 0, buffer.length);
					System.arraycopy(data, 0, tempBuff, buffer.length, data.length);
					buffer = tempBuff;
				}
				if (fat.getDocType() != 'Z'){
					fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
					continue;
				}
				if (fat.getIntDate() >= from && fat.getIntDate() <= to) {
					raf.write(buffer);
					buffer = new byte[] {};
				} else {
					buffer = new byte[] {};
				}
				if (fat.getIntDate() > to) {
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
		  if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Closure-number query restricted to 'Z' records.
	 */
	@Override
	public boolean getStructJournalN(Integer from, Integer to, StringBuilder data, FmCommunicationListener listener) {
		return getStructJournalN1('Z', from, to, data, listener);
	}
	
	@Override
	public boolean getStructJournalN(Integer from, Integer to, RandomAccessFile raf, FmCommunicationListener listener) {
		return getStructJournalN1('Z', from, to, raf, listener);
	}

	/**
	 * Selects by closure number instead of date; a blank type becomes 'Z' and 'A' matches every
	 * type. Example with from 3 and to 5: matching records of closures 3, 4 and 5 are appended,
	 * and the first of closure 6 ends the walk.
	 */
	@Override
	public boolean getStructJournalN1(char journalType, Integer from, Integer to, StringBuilder data, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			if (journalType == ' '){
				journalType = 'Z';
			}
			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
				if (fat.getClosureNumber() >= from && fat.getClosureNumber() <= to){
					data.append(ELJBinFatRecordNew.getDataAsString(channel, fat));
				}
				if (fat.getClosureNumber() > to){
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			// The stack trace is printed for every exception, including the end-of-chain one.
			e.printStackTrace();
			if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Byte form of the closure-number query, writing getData for each matching record.
	 */
	@Override
	public boolean getStructJournalN1(char journalType, Integer from, Integer to, RandomAccessFile raf, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			if (journalType == ' '){
				journalType = 'Z';
			}
			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if (journalType != 'A') {
					if (journalType != fat.getDocType()) {
						fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
						continue;
					}
				}
				if (fat.getClosureNumber() >= from && fat.getClosureNumber() <= to){
					raf.write(ELJBinFatRecordNew.getData(channel, fat));
				}
				if (fat.getClosureNumber() > to){
					return true;
				}
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			e.printStackTrace();
			if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}

	
	/**
	 * Finds the first record with a given identifier. A 17-character sn is compared with getSn on
	 * types N, U and V; a 10-character one is compared with getZu on type U only. Any other length
	 * returns true at once with nothing added. No match also ends in "AtEnd" and true, so a find
	 * shows only as growth of data.
	 */
	@Override
	public boolean getStructJournalSN(String sn, StringBuilder data, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int snLength = sn.length();
			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				switch (snLength){
				case 17://suh
					switch (fat.getDocType()){
					case 'N'://suh
					case 'U'://suh
					case 'V'://suh
						if (sn.equals(fat.getSn())){
							data.append(ELJBinFatRecordNew.getDataAsString(channel, fat));
							// Only the first match is output; the walk ends here.
							return true;
						}
					}
					break;
				case 10://zuh
					switch (fat.getDocType()){
					case 'U'://zuh
						if (sn.equals(fat.getZu())){
							data.append(ELJBinFatRecordNew.getDataAsString(channel, fat));
							return true;
						}
					}
					break;
				default:
					return true;//unknown sh	
				} 
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}

	/**
	 * Byte form of the identifier search, writing getData of the first match.
	 */
	@Override
	public boolean getStructJournalSN(String sn, RandomAccessFile raf, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int snLength = sn.length();
			fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				switch (snLength){
				case 17://suh
					switch (fat.getDocType()){
					case 'N'://suh
					case 'U'://suh
					case 'V'://suh
						if (sn.equals(fat.getSn())){
							raf.write(ELJBinFatRecordNew.getData(channel, fat));
							return true;
						}
					}
					break;
				case 10://zuh
					switch (fat.getDocType()){
					case 'U'://zuh
						if (sn.equals(fat.getZu())){
							raf.write(ELJBinFatRecordNew.getData(channel, fat));
							return true;
						}
					}
					break;
				default:
					return true;//unknown sh	
				} 
				fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
			}
		} catch (Exception e){
			if (e.getMessage().equals("AtEnd")){
				return true;
			} 
			lastError = e.getMessage();
			return false;
		}
	}

	/**
	 * Walks the whole chain with no early stop, feeding every byte of each record with the given
	 * closure number into ConvertUtils.crc, starting from 0. When the chain ends it appends a text
	 * report. Example: closure 42 appears as "00042" and a crc of 0x1A2B as "1A2BH"; with no
	 * matching record the value stays 0 and shows as "0H".
	 */
	@Override
	public boolean verifyCrcElj(int closureNumber, StringBuilder data, FmCommunicationListener listener) {
		try {
			ELJBinFatRecordNew fat;
			int crc = 0;
			fat = firstFatRecord;
			while (true){
				listener.nextBlockReaded();
				if (fat.getClosureNumber() == closureNumber){
					byte[] b = ELJBinFatRecordNew.getData(channel, fat);
					for (int i = 0; i < b.length; i++){
						crc = ConvertUtils.crc(crc, b[i]);
					}
				}
				// Only this call is wrapped so that the end of the chain can produce the report;
				// any other exception is rethrown to the outer catch and yields false.
				try {
					fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
				} catch (Exception e){
					if (e.getMessage().equals("AtEnd")){
						data.append("OVERENIE CRC ELJ Z1: ");
						// %5s right-aligns the number in five characters and the spaces become
						// zeros; a number longer than five digits is printed in full.
						data.append(String.format("%1$5s", closureNumber).replace(' ', '0'));
						data.append("\n");
						data.append("----------------------------------------");
						data.append("\n");
						data.append("CRC z ELJ: ");
						data.append(Integer.toHexString(crc).toUpperCase());
						data.append("H");
						break;
					}
					throw e;
				}
			}
		} catch (Exception e){
			lastError = e.getMessage();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the same report as bytes; getBytes uses the platform default charset.
	 */
	@Override
	public boolean verifyCrcElj(int closureNumber, RandomAccessFile raf, FmCommunicationListener listener){
		try {
			ELJBinFatRecordNew fat;
			int crc = 0;
			fat = firstFatRecord;
			while (true){
				listener.nextBlockReaded();
				if (fat.getClosureNumber() == closureNumber){
					byte[] b = ELJBinFatRecordNew.getData(channel, fat);
					for (int i = 0; i < b.length; i++){
						crc = ConvertUtils.crc(crc, b[i]);
					}
				}
				try {
					fat = ELJBinFatRecordNew.getNextRecord(channel, fat);
				} catch (Exception e){
					if (e.getMessage().equals("AtEnd")){
						raf.write("OVERENIE CRC ELJ Z1: ".getBytes());
						raf.write(String.format("%1$5s", closureNumber).replace(' ', '0').getBytes());
						raf.write("\n".getBytes());
						raf.write("----------------------------------------".getBytes());
						raf.write("\n".getBytes());
						raf.write("CRC z ELJ: ".getBytes());
						raf.write(Integer.toHexString(crc).toUpperCase().getBytes());
						raf.write("H".getBytes());
						break;
					}
					throw e;
				}
			}
		} catch (Exception e){
			lastError = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Loads a fixed journal file and prints each FAT record's fields and data, blocking on a read
	 * from standard input before moving to the next record. It reads bin.channel directly, which
	 * is allowed because main sits inside the class.
	 */
	public static void main(String[] args) {
		
		ELJBinNew bin = new ELJBinNew();
		
		
		bin.loadBin("C:\\Users\\tester\\Desktop\\fiscalPAMAT\\ELJ\\Zurnal.bin", new StringBuilder());
		try {
			ELJBinFatRecordNew fat = ELJBinFatRecordNew.getFirstRecord(bin.channel);
			while (true){
				System.out.println("Cas:             " + fat.getDate());
				System.out.println("Cislo uzavierky: " + fat.getClosureNumber());
				System.out.println("Cislo dokladu:   " + fat.getParagonNumber());
				System.out.println("Typ dokladu:     " + fat.getDocType());
				System.out.println("Zaciatok stranka:" + fat.getStartPage());
				System.out.println("Zaciatok pozicia:" + fat.getStartPosition());
				System.out.println("Koniec stranka:  " + fat.getEndPage());
				System.out.println("Koniec pozicia:  " + fat.getEndPosition());
				System.out.println("Chybova stranka: " + fat.getErrorPage());
				System.out.println("Lokalne CRC:     " + fat.getCrcLocale());
				System.out.println("Globalne CRC:    " + fat.getCrcGlobale());
				System.out.println("==================================================");
				System.out.println(ELJBinFatRecordNew.getDataAsString(bin.channel, fat));
				System.out.println("==================================================");
				System.in.read();
				fat = ELJBinFatRecordNew.getNextRecord(bin.channel, fat);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e){
			// The end of the chain ends the listing quietly; other exceptions are printed.
			if (e.getMessage().equals("AtEnd")){
				return;
			}
			e.printStackTrace();
		}
		
		
	}
}
