package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import sk.solnevik.fm.pegas06.logger.Logger;

/**
 *
 * This class implements the direct communication with the <B>FM</B> device.
 *
 */
public class LowLevelFMInterface {
	/**
	 * Shared by all instances, since the field is static.
	 */
	protected static Logger logger;

	/**
	 * This value selects which commands are allowed. Most commands throw -10005 while it is 0, and
	 * printYearlyClosure throws for 1 through 6.
	 */
	private int version = 0;

	/**
	 * This is the reusable frame buffer, and also the lock that serialises every command on this
	 * instance.
	 */
	protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

	/**
	 * Prints the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		// Version 0 refuses the command with -10005 before the buffer is touched. Every other
		// version value builds and sends the frame.
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			// The buffer is shared by the whole instance and reset by every command. Holding its
			// lock keeps two threads from interleaving bytes in one frame. The lock is also held
			// through dataOut, so commands on the same instance reach the device one at a time.
			synchronized (this.byteArray) {
				this.byteArray.reset();
				// Every command here uses the same frame: 0x1C, the device number byte, one
				// command byte, each argument followed by 0x00, and 0x04 last. Argument bytes are
				// written without escaping, so a 0x00 inside a value looks the same as its
				// terminator.
				this.byteArray.write(0x1C);
				// ByteArrayOutputStream.write(int) keeps only the low eight bits, so the device
				// number must lie in 0 to 255. For example, 257 goes out as 1.
				this.byteArray.write(deviceNumber);
				this.byteArray.write('Z');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				// StringBuilder.append turns a null String into the four characters "null", so a
				// null date is sent as that text rather than failing. An empty string sends only
				// the terminator.
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				// toByteArray returns a copy, so the frame passed on is not disturbed by the next
				// reset of the shared buffer.
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printStructJournalN(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('X');
				// The number is padded to four characters and the spaces are then turned into
				// zeros, so 7 becomes "   7" and then "0007". Nothing truncates it, so 12345 goes
				// out as five digits. A negative value keeps its sign inside the padding, so -5
				// becomes "  -5" and then "00-5".
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		// Sends exactly the same frame as printStructJournalN.
		printStructJournalN(deviceNumber, numberFrom, numberTo);
	}

	/**
	 * Prints the structural fiscal journal between a given DocId and documents numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the DocId
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				// The print variant with a DocId uses a different command byte from the one
				// without a DocId. Its field order is DocId, then the two padded numbers.
				this.byteArray.write('[');
				// The DocId char is written as a single byte through write(int), which keeps only
				// its low eight bits. journalType elsewhere goes through getBytes() instead, which
				// can produce more than one byte for a non-ASCII character.
				this.byteArray.write(docId);
				this.byteArray.write(0x00);
				byte[] bytes = (new StringBuilder()
						.append(String.format("%1$4d", numberFrom).replace(' ','0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ','0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printStructJournalSN(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('Y');
				// The receipt number is sent as given, with no padding or length check. A null
				// value goes out as the text "null".
				byte[] bytes = (new StringBuilder().append(paragonSn)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructU(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		// Sends exactly the same frame as printStructJournalSN.
		printStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * Prints the yearly fiscal closure report.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param password
	 *            the password sent with the command.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printYearlyClosure(int deviceNumber, String password)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		// Unlike the other version-gated commands, this one is refused for versions 1 through 6.
		// It is sent for version 0 and for any version above 6.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('R');
				// The password is encoded by charsetEncode, not by the platform-default getBytes()
				// that the journal fields use.
				byte[] bytes = this.charsetEncode(password);
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Returns the variable value.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param variableCode
	 *            Variable code.
	 * @return Returns variable value.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getVariable(int deviceNumber, String variableCode)
			throws Pegas06FMException {
		// This request has no version check either, so it is sent for every version value.
		logger.debug("IN >> GetVariable: " + variableCode);
		String rVal;
		byte data[] = null;
		synchronized (this.byteArray) {
			this.byteArray.reset();
			this.byteArray.write(0x1C);
			this.byteArray.write(deviceNumber);
			// The octal escape is char 146, which is above the ASCII range. write(int) sends it as
			// that one byte whatever the platform charset is.
			this.byteArray.write('\222');
			byte bytes[] = this.charsetEncode(variableCode);
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			this.byteArray.write(0x04);
			data = this.byteArray.toByteArray();
			// blockGet runs while the lock is held, so no other command on this instance can start
			// until this reply has been read.
			StringBuilder returnValue = blockGet(data);
			// the last two characters of the reply are dropped
			rVal = returnValue.substring(0, returnValue.length() - 2);
			logger.debug("OUT >> GetVariable: " + rVal);
		}
		return rVal;
	}

	/**
	 * Returns (currently or previous opened) journal report.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report format.
	 * @param journalNumber
	 *            Report number.
	 * 
	 * @return Returns the report.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournal(int deviceNumber, char journalType,
			int journalNumber) throws Pegas06FMException {
		// This request has no version check, so it is sent even when version is 0.
		synchronized (this.byteArray) {
			this.byteArray.reset();
			this.byteArray.write(0x1C);
			this.byteArray.write(deviceNumber);
			this.byteArray.write('\237');
			byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			// The journal number is sent as plain decimal without padding, so 7 goes out as "7"
			// and -1 as "-1". This differs from the four-digit document numbers used by other
			// commands.
			bytes = (new StringBuilder().append(journalNumber)).toString().getBytes();
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			this.byteArray.write(0x04);
			byte[] data = this.byteArray.toByteArray();
			// The whole reply is returned unchanged. A caller that needs the last two characters
			// removed has to do it itself, as getVariable does.
			return blockGet(data).toString();
		}
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalD(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\227');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructD(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalD. It is not the same as
		// getJournalStructD1, whose command byte differs.
		return getStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				// This command byte differs from the one getStructJournalD sends, although both
				// take the same arguments. saveJournalStructD1 sends the same byte as this method.
				this.byteArray.write('\232');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					// The file is opened before the frame is built. An unopenable path therefore
					// fails with -10200 before anything reaches the device. An existing file is
					// truncated at this point.
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\232');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					// Any IOException from here, including flush and close, is reported as -10201.
					// FileNotFoundException is a subclass of IOException, so its handler has to
					// stay first to keep the -10200 code reachable.
					saveBlockToFile(data, true, fos);
					fos.flush();
					fos.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Returns the FAT report in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalFATD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\240');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Saves the FAT report in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * 
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalFATD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\240');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					saveBlockToFile(data, true, fos);
					fos.flush();
					fos.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Function for physical number releasing from the invoice or registering
	 * non-fiscal cash operations.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param print
	 *            Print flag.
	 * @param freeId
	 *            A given immediate number determines the corresponding
	 *            invoice which will be released, or which will be recorded
	 *            as an invoice.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void freeID(int deviceNumber, boolean print,
			String freeId) throws Pegas06FMException {
		// Wraps p_freeID with at most one recovery and retry. Any other command goes out exactly
		// once.
		try {
			this.p_freeID(deviceNumber, print, freeId);
		} catch (final Pegas06FMException e) {
			// possibly bad state of device, try to recover and retry once
			if(!p_fixError()) {
				throw e;
			}
			this.p_freeID(deviceNumber, print, freeId);
		}
	}

	/**
	 * Sends the command once and leaves any retry decision to freeID.
	 */
	private void p_freeID(int deviceNumber, boolean print,
			String freeId) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('8');
				byte[] bytes;
				// The print flag is sent as the text "1" or "0", not as a raw byte value.
				if (print) {
					bytes = "1".getBytes();
				} else {
					bytes = "0".getBytes();
				}
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				// This value is encoded directly, so a null freeId throws NullPointerException
				// before anything is sent.
				bytes = freeId.getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalN(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\230');
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalN.
		return getStructJournalN(deviceNumber, numberFrom, numberTo);
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers
	 * for a specified DocId.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the Doc ID
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo ) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\233');
				// DocId comes first and carries its own terminator, ahead of the two padded
				// numbers. A receiver reading the fields in order depends on this sequence.
				this.byteArray.write(docId);
				this.byteArray.write(0x00);
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Save the structural fiscal journal between the given document numbers for a specified DocId.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the Doc ID.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo,
			String filename ) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\233');
					this.byteArray.write(docId);
					this.byteArray.write(0x00);
					byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					saveBlockToFile(data, true, fos);
					fos.flush();
					fos.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Returns the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalSN(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\231');
				byte[] bytes = (new StringBuilder().append(paragonSn)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructU(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalSN.
		return getStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * Saves (currently or previous opened) journal report to file.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report format.
	 * @param journalNumber
	 *            Report number.
	 * @param journalFile
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalToFile(int deviceNumber, char journalType,
			int journalNumber, String journalFile)
			throws Pegas06FMException {
		synchronized (this.byteArray) {
			// This method has no version check, unlike the other save methods.
			try {
				final FileOutputStream fos = new FileOutputStream(journalFile);
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\237');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(journalNumber)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				byte[] data = this.byteArray.toByteArray();
				saveBlockToFile(data, true, fos);
				fos.flush();
				fos.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				throw new Pegas06FMException(-10200);
			} catch (final IOException e) {
				e.printStackTrace();
				throw new Pegas06FMException(-10201);
			}
		}
	}
	
	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveStructJournalD(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);
					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\227');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					saveBlockToFile(data, true, fos);
					fos.flush();
					fos.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}
	
	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param journalFile
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructD(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String journalFile) throws Pegas06FMException {
		// Sends the same command byte as getStructJournalD, not the one used by
		// saveJournalStructD1.
		saveStructJournalD(deviceNumber, journalType, dateFrom, dateTo,
				journalFile);
	}

	/**
	 * Saves the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveStructJournalN(int deviceNumber, int numberFrom,	int numberTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case 0:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);
					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\230');
					byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					saveBlockToFile(data, true, fos);
					fos.flush();
					fos.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Saves the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo,
			String filename) throws Pegas06FMException {
		// Sends the same command and fields as saveStructJournalN.
		saveStructJournalN(deviceNumber, numberFrom, numberTo,
				filename);
	}
}
