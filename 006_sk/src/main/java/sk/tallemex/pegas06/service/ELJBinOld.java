/*
 * Reads a journal binary file through a read-only FileChannel and exports its records to a
 * StringBuilder or a RandomAccessFile, filtered by document type, date, closure number or serial
 * number. loadBin must succeed first, because it opens the channel and stores the first FAT
 * record. Every export walks from that record through ELJBinFatRecordOld.getNextRecord until a
 * record reports isEnd, and calls listener.nextBlockReaded once per visited record. Record
 * contents are read through the static helpers of ELJBinFatRecordOld using the shared channel.
 * Every export returns false on any exception and leaves its message in lastError.
 */
package sk.tallemex.pegas06.service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;

import sk.tallemex.pegas06.service.old.Localization;

/**
 * Stara implementacia
 */
public class ELJBinOld implements ELJBinImplementation {
    /**
     * Message of the most recent failure. It starts empty and is never cleared on success, so
     * after a later success it can still describe an older failure.
     */
    private String lastError = "";
    /**
     * Channel to the loaded file, shared by all readers; null before loadBin and after a failed or
     * rejected load.
     */
    private FileChannel channel = null;
	private ELJBinFatRecordOld lastFatRecord = null;
	/**
	 * Start of the record chain walked by every export; set only by a load that gets past the
	 * format check.
	 */
	private ELJBinFatRecordOld firstFatRecord = null;
    
    @Override
	public boolean loadBin(String filename, StringBuilder sb) {
        try {
			// Closing an earlier channel first lets the same instance load another file without
			// keeping the previous one open.
			if (channel!=null) {
				channel.close();
				channel=null;
			}
            channel = new RandomAccessFile(filename, "r").getChannel();
            // Maps just the 5 bytes at offset 256082 to check the format before any records are
            // read.
            MappedByteBuffer bb = channel.map(FileChannel.MapMode.READ_ONLY, 256082, 5);
            byte[] bytearr = new byte[bb.remaining()];
            bb.get(bytearr);
            // If those bytes decode in Cp852 to "ZAPIS", the file is rejected with the bad-format
            // message and the channel is closed and cleared.
            if ("ZAPIS".equals(new String(bytearr, "Cp852"))) {
                lastError = Localization.getString("service.error.bad_format_elj_bin");
                channel.close();
                channel = null;
                return false;
            }

			// Reads the first and last FAT records from the channel; any failure here is caught
			// below, and the channel is closed again.
			firstFatRecord = ELJBinFatRecordOld.getFirstRecord(channel);
			lastFatRecord = ELJBinFatRecordOld.getLastRecord(channel);
            return true;
        } catch(FileNotFoundException ex) {
            lastError = Localization.getString("service.error.file_not_found");
        } catch(IOException ex) {
            lastError = Localization.getString("service.error.io_error");
        } catch(Exception ex) {
            lastError = ex.getMessage();
        }
        // Shared cleanup for every failure path: close quietly and clear the field, so no
        // half-loaded channel stays referenced.
        if (channel!=null) {
            try {
                channel.close();
            } catch(IOException ex) {
            }
        }
        channel = null;
        return false;
    }

    @Override
	public String getLastError() {
        return lastError;
    }

    /**
     * Appends the decoded data of each record whose type matches and whose integer date lies in
     * from..to, both ends inclusive; type A matches any type. The bounds go through
     * Integer.parseInt, so a non-numeric bound returns false. Example: from 100, to 200 keeps
     * records dated 100, 150 and 200 and skips 201.
     */
    @Override
	public boolean getStructJournalD(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
        try {
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
			// Without a successful loadBin this is null, and the first field access throws, which
			// the catch turns into false.
			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
				// Counts every visited record, matched or not, so progress reflects records
				// scanned rather than records exported.
				listener.nextBlockReaded();
                if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
					data.append(ELJBinFatRecordOld.getDataAsString(channel, fat));
                }

				// The end test comes after processing, so the record flagged as end is itself
				// exported when it matches.
				if (fat.isEnd())
					break;
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
			}
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }
    

    /**
     * Same selection as the StringBuilder version, but writes the raw record bytes at the current
     * position of raf instead of a Cp852-decoded string.
     */
    @Override
public boolean getStructJournalD(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
        try {
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
					raf.write(ELJBinFatRecordOld.getData(channel, fat));
				}

				if (fat.isEnd())
					break;
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
			}
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }
    

    /**
     * Same type and date filter, but exports each record's own FAT bytes from getFatData, decoded
     * as Cp852, instead of the data read from the channel for it.
     */
    @Override
	public boolean getJournalFATD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
        try {
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
					data.append(new String(fat.getFatData(), "Cp852"));
				}

				if (fat.isEnd())
					break;
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
			}
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Raw-byte counterpart of the FAT export above; the bytes go to raf unchanged.
     */
    @Override
public boolean getJournalFATD1(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
        try {
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
				listener.nextBlockReaded();
				if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
					raf.write(fat.getFatData());
				}

				if (fat.isEnd())
					break;
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
			}
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Groups records into runs closed by a record of type Z, and keeps a whole run only when that
     * Z record's date lies in from..to; the type filter decides which records enter a run. Data is
     * added before the Z test, so a matching Z record closes its own run. Example with from 100,
     * to 200: N, N, Z dated 150 are appended together, while N, Z dated 300 are dropped. Records
     * after the last Z are never appended.
     */
    @Override
	public boolean getStructJournalD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
        try {

			// Holds the current run until the next Z record decides whether it is kept.
			StringBuilder sb = new StringBuilder();
			
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
            ELJBinFatRecordOld fat = firstFatRecord;
            while (true) {
                listener.nextBlockReaded();
				if (journalType=='A' || journalType==fat.getDocType()) {
					sb.append(ELJBinFatRecordOld.getDataAsString(channel, fat));
				}
				
				if (fat.getDocType()=='Z') {
					if (fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
						data.append(sb);
						sb.setLength(0);
					} else {
						// An out-of-range Z discards the run so it cannot carry over into the next
						// one.
						sb.setLength(0);
					}
				}

                if (fat.isEnd())
                    break;
                fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Byte version of the run grouping above, writing each kept run to raf in one call.
     */
    @Override
public boolean getStructJournalD1(char journalType, String dateFrom, String dateTo, RandomAccessFile raf, FmCommunicationListener listener) {
        try {

			byte[] buffer = new byte[0];
			
			int from = Integer.parseInt(dateFrom);
			int to = Integer.parseInt(dateTo);
			
            ELJBinFatRecordOld fat = firstFatRecord;
            while (true) {
                listener.nextBlockReaded();
				if (journalType=='A' || journalType==fat.getDocType()) {
					byte[] data = ELJBinFatRecordOld.getData(channel, fat);
					// Grows the run by allocating a new array and copying the old bytes and then
					// the new ones, which keeps record order.
					byte[] tempBuff = new byte[buffer.length + data.length];
					System.arraycopy(buffer, 0, tempBuff, 0, buffer.length);
					System.arraycopy(data, 0, tempBuff, buffer.length, data.length);
					buffer = tempBuff;
				}

				if (fat.getDocType()=='Z') {
					if (fat.getIntDate()>=from
						&& fat.getIntDate()<=to) {
						raf.write(buffer);
						buffer = new byte[0];
					} else {
						buffer = new byte[0];
					}
				}

                if (fat.isEnd())
                    break;
				
                fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Closure-number export limited to type Z records.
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
     * Exports records whose type matches and whose closure number lies in from..to inclusive; a
     * blank type is treated as Z.
     */
    @Override
	public boolean getStructJournalN1(char journalType, Integer from, Integer to, StringBuilder data, FmCommunicationListener listener) {
        try {
			if (journalType==' ') journalType='Z';
			ELJBinFatRecordOld fat = firstFatRecord;
            while (true) {
                listener.nextBlockReaded();
                if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getClosureNumber()>=from
						&& fat.getClosureNumber()<=to) {
					data.append(ELJBinFatRecordOld.getDataAsString(channel, fat));
                }

                if (fat.isEnd())
                    break;
                fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Raw-byte counterpart that writes the matching records to raf.
     */
    @Override
	public boolean getStructJournalN1(char journalType, Integer from, Integer to, RandomAccessFile raf, FmCommunicationListener listener) {
        try {
			if (journalType==' ') journalType='Z';
			ELJBinFatRecordOld fat = firstFatRecord;
            while (true) {
                listener.nextBlockReaded();
                if ((journalType=='A' || journalType==fat.getDocType())
						&& fat.getClosureNumber()>=from
						&& fat.getClosureNumber()<=to) {
					raf.write(ELJBinFatRecordOld.getData(channel, fat));
                }

                if (fat.isEnd())
                    break;
                fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }

    /**
     * Finds only the first match. A 10-character value is compared with the ZU of U and V records,
     * and a 17-character value with the SN of N, U and V records. Any other length returns true at
     * once with nothing appended. A value that is never found also returns true with nothing
     * appended, so true alone does not mean a match.
     */
    @Override
	public boolean getStructJournalSN(String sn, StringBuilder data, FmCommunicationListener listener) {
        try {

			int snLength = sn.length(); // mame SN  dokladu, zavierky alebo ZU

			// prechadza subor az po prvy najdeny doklad
			// podla dlzky hladanej hodnoty sa hlada podla ZU (10) alebo podla SN (17)

			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
                listener.nextBlockReaded();
				
				// The length test sits inside the loop, but an unsupported length exits on the
				// first visited record.
				switch (snLength) {
					case 10: // hladam podla ZU
						switch (fat.getDocType()) {
							case 'U':
							case 'V':
							if (sn.equals(fat.getZu())) {
								data.append(ELJBinFatRecordOld.getDataAsString(channel, fat));
								return true;
							}
						}
						// This break leaves the switch, not the while loop, so a record that did
						// not match lets the walk continue.
						break;
					case 17: // hladam N doklad podla SN
						switch (fat.getDocType()) {
							case 'N':
							case 'U':
							case 'V':
							if (sn.equals(fat.getSn())) {
								data.append(ELJBinFatRecordOld.getDataAsString(channel, fat));
								return true;
							}
						}
						break;
					default:
						return true;
				}
                if (fat.isEnd())
                    break;

				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }
    
    /**
     * Same search as above, writing the first matching record's raw bytes to raf.
     */
    @Override
public boolean getStructJournalSN(String sn, RandomAccessFile raf, FmCommunicationListener listener) {
        try {

			int snLength = sn.length(); // mame SN  dokladu, zavierky alebo ZU

			// prechadza subor az po prvy najdeny doklad
			// podla dlzky hladanej hodnoty sa hlada podla ZU (10) alebo podla SN (17)

			ELJBinFatRecordOld fat = firstFatRecord;
			while (true) {
                listener.nextBlockReaded();
				
				switch (snLength) {
					case 10: // hladam po ZU
						switch (fat.getDocType()) {
							case 'U':
							case 'V':
							if (sn.equals(fat.getZu())) {
								raf.write(ELJBinFatRecordOld.getData(channel, fat));
								return true;
							}
						}
						break;
					case 17: // hladam N doklad podla SN
						switch (fat.getDocType()) {
							case 'N':
							case 'U':
							case 'V':
							if (sn.equals(fat.getSn())) {
								raf.write(ELJBinFatRecordOld.getData(channel, fat));
								return true;
							}
						}
						break;
					default:
						return true;
				}
                if (fat.isEnd())
                    break;

				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
    }
    
    
    
	/**
	 * Folds every data byte of every record with the given closure number through
	 * ConvertUtils.crc, starting from 0, then appends a short report. The closure number is
	 * zero-padded to five characters, so 42 gives 00042. The CRC is printed in upper-case hex with
	 * an H suffix, so 2748 gives ABCH. A closure number with no records reports 0H.
	 */
	public boolean verifyCrcElj(int closureNumber, StringBuilder data, FmCommunicationListener listener) {
        try {
			
			ELJBinFatRecordOld fat = firstFatRecord;
			int crc=0;

			while (true) {
                listener.nextBlockReaded();
				if (fat.getClosureNumber()==closureNumber) {
					byte[] b = ELJBinFatRecordOld.getData(channel, fat);
					for (int i=0; i<b.length; i++) {
						crc = ConvertUtils.crc(crc, b[i]);
					}
				}

                if (fat.isEnd())
                    break;
				
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			
			data.append("OVERENIE CRC ELJ Z1: ");
			// %1$5s pads with spaces to width 5, and replacing the spaces with zeros gives zero
			// padding; numbers longer than five digits are not cut.
			data.append(String.format("%1$5s", closureNumber).replace(' ', '0'));
			data.append("\n");
			data.append("----------------------------------------");
			data.append("\n");
			data.append("CRC z ELJ: ");
			data.append(Integer.toHexString(crc).toUpperCase());
			data.append("H");
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
		
    }

    /**
     * Writes the same report to raf; getBytes uses the platform default charset.
     */
    @Override
public boolean verifyCrcElj(int closureNumber, RandomAccessFile raf, FmCommunicationListener listener) {
        try {
			
			ELJBinFatRecordOld fat = firstFatRecord;
			int crc=0;

			while (true) {
                listener.nextBlockReaded();
				if (fat.getClosureNumber()==closureNumber) {
					byte[] b = ELJBinFatRecordOld.getData(channel, fat);
					for (int i=0; i<b.length; i++) {
						crc = ConvertUtils.crc(crc, b[i]);
					}
				}

                if (fat.isEnd())
                    break;
				
				fat = ELJBinFatRecordOld.getNextRecord(channel, fat);
            }
			
			
			raf.write("OVERENIE CRC ELJ Z1: ".getBytes());
			raf.write(String.format("%1$5s", closureNumber).replace(' ', '0').getBytes());
			raf.write("\n".getBytes());
			raf.write("----------------------------------------".getBytes());
			raf.write("\n".getBytes());
			raf.write("CRC z ELJ: ".getBytes());
			raf.write(Integer.toHexString(crc).toUpperCase().getBytes());
			raf.write("H".getBytes());
			return true;
        } catch(Exception ex) {
            lastError = ex.getMessage();
            return false;
        }
		
    }
    
    /**
     * Debug walk over a fixed file. It prints each record's header fields and data, then waits for
     * a byte on standard input before moving to the next record. The loop has no end test, so it
     * runs until an exception is printed or the process is stopped.
     */
    public static void main(String[] args) {
        ELJBinOld bin = new ELJBinOld();
        bin.loadBin("C:\\Users\\user\\Desktop\\fiscalPAMAT\\ELJ\\Zurnal.bin", new StringBuilder());
        try {
			
			ELJBinFatRecordOld fat = ELJBinFatRecordOld.getFirstRecord(bin.channel);
            while (true) {
                System.out.println("Cas:             "+fat.getDate());
                System.out.println("Cislo uzavierky: "+fat.getClosureNumber());
                System.out.println("Cislo dokladu:   "+fat.getParagonNumber());
                System.out.println("Typ dokladu:     "+fat.getDocType());
                System.out.println("Zaciatok stranka:"+fat.getStartPage());
                System.out.println("Zaciatok pozicia:"+fat.getStartPosition());
                System.out.println("Koniec stranka:  "+fat.getEndPage());
                System.out.println("Koniec pozicia:  "+fat.getEndPosition());
                System.out.println("Chybova stranka: "+fat.getErrorPage());
                System.out.println("Lokalne CRC:     "+fat.getCrcLocale());
                System.out.println("Globalne CRC:    "+fat.getCrcGlobale());
                
                System.out.println("==================================================");
                System.out.println(ELJBinFatRecordOld.getDataAsString(bin.channel, fat));
                System.out.println("==================================================");
                System.in.read();
                
                fat=ELJBinFatRecordOld.getNextRecord(bin.channel, fat);
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        } catch(ParseException ex) {
            ex.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
    }
}
