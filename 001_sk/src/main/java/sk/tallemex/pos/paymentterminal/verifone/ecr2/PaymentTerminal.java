/*
 * Runs card sales and X/Z closures on a payment terminal over a serial line. The constructor loads
 * the line settings through Setup, opens a SerialDriver and records success in initialized, which
 * every operation checks first. Each request is built in the shared byteArray and sent by dataOut,
 * which sends ENQ, waits for ACK and then sends the frame. The reply comes back through dataIn,
 * which waits for the terminal's ENQ, answers ACK and reads one STX…ETX frame checked by an XOR
 * LRC. The cancel flag, cleared at the start of each operation, lets dataIn stop with code 3.
 */
package sk.tallemex.pos.paymentterminal.verifone.ecr2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.paymentterminal.ClosureReturnValue;
import sk.tallemex.pos.paymentterminal.PaymentTerminalException;
import sk.tallemex.pos.paymentterminal.SellingReturnValue;
import sk.tallemex.pos.paymentterminal.verifone.setup.ConfigBean;
import sk.tallemex.pos.paymentterminal.verifone.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

/**
 * Extends the generic terminal base class, which supplies the cancel flag read by selling and
 * dataIn.
 */
public class PaymentTerminal extends sk.tallemex.pos.paymentterminal.PaymentTerminal {
	static Logger logger = Logger.getLogger(PaymentTerminal.class.toString());
	/**
	 * Resolved against the working directory as configuration/verifone.config, by loadSetup,
	 * saveSetup and runSetup.
	 */
	public static final String CONFIGURATION_FILE_NAME = "verifone.config";

	/**
	 * Setup's parity text is matched against these ignoring case in initTerminal; any other text
	 * falls back to no parity.
	 */
	public static final String PARITY_ODD = "odd";
	public static final String PARITY_EVEN = "even";
	public static final String PARITY_MARK = "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE = "none";

	/**
	 * Limits both the data-frame sends in dataOut and the frame receptions in dataIn to three
	 * attempts each.
	 */
	private final static short NUMBER_OF_COMMUNICATION_TO_ERROR = 3;

	private final static String TRANS_PURCHASE = "1";

	private final static String COMMAND_TRANS = "TRANS";
	/**
	 * A single backslash; replies are split with the regex "\\\\", which matches one backslash.
	 */
	private final static String COMMAND_SEPARATOR = "\\";
	private final static String COMMAND_VARIABLE_SYMBOL = "s";
	private final static String COMMAND_VERSION = "V1.00";

	private final static char FLAG_TERMINAL_ID = 'D';
	private final static char FLAG_AUTHORIZATION_CODE = 'A';
	private final static char FLAG_CARD_TYPE = 'B';
	private final static char FLAG_CARD_NUMBER = 'C';
	private final static char FLAG_TRANSACTION_DECLINED_LOCALY = 'L';
	private final static char FLAG_TRANSACTION_DECLINED_BY_HOST = 'T';

	private final static char TRANSACTION_APPROVED = '0';
	@SuppressWarnings("unused")
	private final static char TRANSACTION_DECLINED_BY_AUTHORIZATION_CENTRAL = '1';
	private final static char TRANSACTION_DECLINED_BY_CARD_OR_POS_OR_COMMUNICATION_ERROR = '9';

	private final static int COMMUNICATION_STX = 0x02;
	private final static int COMMUNICATION_ETX = 0x03;
	private final static int COMMUNICATION_ENQ = 0x05;
	/**
	 * SerialDriver.read returns a byte, so a -1 from the stream arrives as -1 here; a 0xFF data
	 * byte compares equal to it as well.
	 */
	private final static int NONE_CHARACTER = -1;

	private final static int COMMUNICATION_SOH = 1;
	private final static int COMMUNICATION_ETB = 0x17;

	private final static int COMMUNICATION_ACK = 0x06;
	private final static int COMMUNICATION_NAK = 21;
    	
	private Setup setup = new Setup();

	private SerialDriver serial;

	private boolean initialized = false;
	
	/**
	 * Holds the outgoing frame and is the lock held for the whole build-send-receive exchange, so
	 * a sale and a closure can't interleave on the line.
	 */
	private ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
	
	/**
	 * No exception leaves the constructor; a failed initTerminal leaves initialized false and
	 * every later call reports "not initialized".
	 */
	public PaymentTerminal() {
		try {
			loadSetup();
			initTerminal();
			initialized = true;
		} catch (Exception e) {
			initialized = false;
		}
	}
	
	/**
	 * Make terminal closure type X or Z.
	 * 
	 * @param type
	 *            - X or Z
	 * @return ClosureReturnValue
	 */
	@Override
	public ClosureReturnValue closure(char type) {
		// Never throws; every failure comes back as an error state. dataIn checks the cancel flag,
		// so a cancel from an earlier sale must not abort the closure.
		cancel = false;
		if (initialized) {
			try {
				synchronized(byteArray) {
					byteArray.reset();
					byte[] bytes;
					// Closure frame is SOH, the fixed fields and the type code, ended by ETB.
					// Unlike the sale frame, it has no LRC byte.
					byteArray.write(COMMUNICATION_SOH);
					bytes = "0".getBytes();
					byteArray.write(bytes, 0, bytes.length);
					bytes = "0005".getBytes();
					byteArray.write(bytes, 0, bytes.length);					
					// Any other type throws before anything is sent; the catch below turns it into
					// an error state with "Bad Parameter".
					if (type == 'X') bytes = "10".getBytes();
					else if (type == 'Z') bytes = "11".getBytes();
					else throw new Exception("Bad Parameter");
					byteArray.write(bytes, 0, bytes.length);
					bytes = "999".getBytes();
					byteArray.write(bytes, 0, bytes.length);
					byteArray.write(COMMUNICATION_ETB);			
					byte[] outputBytes = byteArray.toByteArray();
					dataOut(outputBytes);
					// The reply payload is decoded as UTF-8 and split into backslash-separated
					// fields.
					StringBuilder data = new StringBuilder(new String(dataIn(), "UTF-8"));
					String[] message = data.toString().split("\\\\");
					for (int i=0;i<message.length;i++) {
						// The first field starting with 'm' is read at fixed offsets as four pairs
						// of a 4-digit count and a 19-digit amount in hundredths, e.g. "0003" then
						// "0000000000000012550" give 3 and 125.50. A field shorter than 93 chars,
						// an empty field, or an amount above Integer.MAX_VALUE throws, and the
						// catch turns it into an error state.
						if (message[i].charAt(0)=='m') return ClosureReturnValue.create(
								Integer.parseInt(message[i].substring(1, 5)),										
								new sk.tallemex.math.Number(Integer.parseInt(message[i].substring(5, 24))).divide(sk.tallemex.math.Number.HUNDRED),
								Integer.parseInt(message[i].substring(24, 28)),										
								new sk.tallemex.math.Number(Integer.parseInt(message[i].substring(28, 47))).divide(sk.tallemex.math.Number.HUNDRED),
								Integer.parseInt(message[i].substring(47, 51)),										
								new sk.tallemex.math.Number(Integer.parseInt(message[i].substring(51, 70))).divide(sk.tallemex.math.Number.HUNDRED),										
								Integer.parseInt(message[i].substring(70, 74)),										
								new sk.tallemex.math.Number(Integer.parseInt(message[i].substring(74, 93))).divide(sk.tallemex.math.Number.HUNDRED)
								);
					}
				}
				// Reached only when no field starts with 'm'.
				return ClosureReturnValue.createErrorState("???");
			} catch (Exception e) {
				return ClosureReturnValue.createErrorState(e.getMessage());
			}
		} else
			return ClosureReturnValue.createErrorState("VeriFone not initialized");		
	}

	/**
	 * Start transaction on payment terminal.
	 * 
	 * @param price
	 *            - Amount on transaction.
	 * @param varSymbol
	 *            - Variable Symbol
	 * @return Return value from terminal
	 */
	@Override
	public SellingReturnValue selling(sk.tallemex.math.Number price, String varSymbol) throws PaymentTerminalException {
		// Cleared here so that a cancel from an earlier call doesn't abort this sale inside
		// dataIn.
		cancel = false;
		if (initialized) {
			try {
				synchronized(byteArray) {
					byteArray.reset();
					// Frame is STX, payload, ETX, LRC. The LRC is the XOR of the payload bytes and
					// ETX, with STX left out; e.g. payload 0x41 0x42 gives 0x03, and XOR with ETX
					// 0x03 gives 0x00.
					byteArray.write(COMMUNICATION_STX);
					byte lrc = 0;
					StringBuilder m = new StringBuilder();
					m.append(COMMAND_TRANS); m.append(COMMAND_SEPARATOR);  //TRANS
					m.append(TRANS_PURCHASE); m.append(COMMAND_SEPARATOR); //1
					// Price and a zero second amount are both rendered by Number.toString(2).
					m.append(price.toString(2)); m.append(COMMAND_SEPARATOR);
					m.append(sk.tallemex.math.Number.ZERO.toString(2)); m.append(COMMAND_SEPARATOR);
					m.append(varSymbol); m.append(COMMAND_SEPARATOR); //variabilny symbol
					m.append("v111r04");
					// Uses the platform default charset; the LRC is computed over exactly these
					// bytes, so the two must stay in step.
					byte[] bytes = m.toString().getBytes();
					for(int i=0;i<bytes.length;i++) {
						lrc ^= bytes[i];						
					}
					byteArray.write(bytes, 0, bytes.length);
					lrc ^= COMMUNICATION_ETX;
					byteArray.write(COMMUNICATION_ETX);
					// ByteArrayOutputStream.write(int) keeps the low 8 bits, so the byte LRC goes
					// out unchanged.
					byteArray.write(lrc);		
					byte[] outputBytes = byteArray.toByteArray();
					dataOut(outputBytes);
					
					
					String answer = new String(dataIn(), "UTF-8");
					
					// The limit 17 keeps any further backslashes inside the last field. A reply
					// with fewer than 17 fields throws ArrayIndexOutOfBoundsException, which is
					// wrapped as code 999.
					String[] info = answer.split("\\\\",17);			

					System.out.println(answer);
					
					String header = info[0];
					String cardNumber = info[1];
					String aid = info[2];	
					String cardType = info[3];
					String appPrefName = info[4];
					String cardExpiration = info[5];
					String terminalId = info[6];
					String response = info[7];
					String pinTransaction = info[8];
					String responseMessage = info[9];
					String authorizationCode = info[10];
					String sequenceNumber = info[11];
					String line1 = info[12];
					String line2 = info[13];
					String line3 = info[14];
					String vs = info[15];
					String transactionDateTime = info[16];
					// Only response "1" counts as approved; any other value throws with the
					// terminal's response message as the text.
					if (response.equals("1")) return SellingReturnValue.create(
							terminalId,
							authorizationCode,
							cardNumber,
							appPrefName,
							false,
							cardExpiration);
					else throw new PaymentTerminalException(999, responseMessage);
				}				
				
			} catch (PaymentTerminalException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new PaymentTerminalException(999, e.getMessage());
			}
		} else
			throw new PaymentTerminalException(0, "VeriFone not initialized");
	}

	/**
	 * Dispose terminal.
	 */
	@Override
	public void dispose() throws Exception {
		// Guarded because serial is null or unopened when construction failed.
		if (initialized) serial.closePort();
	}

	/**
	 * Init Pay Terminal
	 * 
	 * @throws Exception
	 */
	private void initTerminal() throws Exception {
		// Maps Setup's text and number settings onto SerialDriver's codes; SerialDriver's
		// constructor only stores them until openPort.
		int parity;
		if (setup.getParity().equalsIgnoreCase(PARITY_ODD))
			parity = SerialDriver.PARITY_ODD;
		else if (setup.getParity().equalsIgnoreCase(PARITY_EVEN))
			parity = SerialDriver.PARITY_EVEN;
		else if (setup.getParity().equalsIgnoreCase(PARITY_MARK))
			parity = SerialDriver.PARITY_MARK;
		else if (setup.getParity().equalsIgnoreCase(PARITY_SPACE))
			parity = SerialDriver.PARITY_SPACE;
		else
			parity = SerialDriver.PARITY_NONE;

		int stopbit;
		// Exact float comparison works because 1.5 is exactly representable; any value other than
		// 2 or 1.5 means one stop bit.
		if (setup.getStopBit() == 2)
			stopbit = SerialDriver.STOPBITS_2;
		else if (setup.getStopBit() == 1.5)
			stopbit = SerialDriver.STOPBITS_1_5;
		else
			stopbit = SerialDriver.STOPBITS_1;

		int databit;
		// Any value other than 7 means 8 data bits.
		if (setup.getDataBits() == 7)
			databit = SerialDriver.DATABITS_7;
		else
			databit = SerialDriver.DATABITS_8;

		serial = new SerialDriver(setup.getComPort(), setup.getBaudRate(),
				parity, stopbit, databit);
		
		// A failed open is logged and rethrown, so the constructor leaves the terminal not
		// initialized.
		try {
			serial.openPort();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Write data to POS terminal.
	 * 
	 * @param data
	 * @throws Exception
	 */
	private void dataOut(byte[] data) throws Exception {
		byte error = 0;	

		try {
			short tryCounter = 0;
			// Drops stale input so that the next read sees only the terminal's answer to this ENQ.
			serial.clearInputBuffer();
			serial.send(new byte[] {(byte)COMMUNICATION_ENQ});
			int answer = serial.read();
			// A missing or wrong answer to ENQ fails at once with code 0, without retry.
			if (answer != COMMUNICATION_ACK) {
				throw new PaymentTerminalException(error, "VeriFone error: No answer");
			}			

			// ACK returns. A -1 sets error to 1, which stays set, and any other byte such as NAK
			// just resends. Example: NAK, NAK, NAK ends with "VeriFone error: 0"; a timeout on any
			// of the three ends with code 1.
			for (; tryCounter < NUMBER_OF_COMMUNICATION_TO_ERROR; tryCounter++) {
				serial.send(data);				
				answer = serial.read();
				switch (answer) {
				case NONE_CHARACTER:
					error = 1;
					break;
				case COMMUNICATION_ACK:
					error = 0;
					return;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		throw new PaymentTerminalException(error, "VeriFone error: " + error);
	}

	/**
	 * Read data from POS terminal
	 * 
	 * @throws Exception
	 * @return Data from POS terminal
	 */
	private byte[] dataIn() throws Exception {
		// Each read blocks for at most SerialDriver's receive timeout, so the outer loop polls
		// until the terminal's ENQ arrives or 200000 ms pass.
		ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
				
		byte b, lrc = 0;

		try {
			short tryCounter = 0;
			long time = System.currentTimeMillis();
			do {				
				b = serial.read();
				if (b == COMMUNICATION_ENQ) {
					
					//odpoved enq prijata...					
					//mozme zahajit komunikaciu
					serial.send((byte)COMMUNICATION_ACK);
					// Each attempt resets the LRC and buffer, so a frame answered with NAK is read
					// again from its STX.
					for (; tryCounter < NUMBER_OF_COMMUNICATION_TO_ERROR; tryCounter++) {
						if (cancel) throw new PaymentTerminalException(3, "User cancelled");
						lrc = 0;
						inputBytes.reset();
				
						b = serial.read();
						if (b != COMMUNICATION_STX) {							
							if (b==NONE_CHARACTER) throw new PaymentTerminalException(2, "VeriFone: no answer");
							else if (b!=COMMUNICATION_STX) throw new PaymentTerminalException(2, "VeriFone: input stream error");
						}
						
						// Collects the bytes between STX and ETX and folds them into the LRC; a -1
						// at any point aborts with code 2.
						while((b=serial.read()) != COMMUNICATION_ETX) {
							if (b == NONE_CHARACTER) throw new PaymentTerminalException(2, "VeriFone: no answer");
							inputBytes.write(b);
							lrc ^= b;
						}
						
						// ETX is part of the checksum, the same rule selling uses when it sends.
						lrc ^= COMMUNICATION_ETX;
						b = serial.read();
						// On a match the frame is acknowledged and one more byte is read and
						// dropped before returning. On a mismatch NAK asks for a resend.
						if (b == lrc) {
							serial.send(new byte[] {(byte)COMMUNICATION_ACK});
							b = serial.read();
							return inputBytes.toByteArray();
						} else serial.send(new byte[] {(byte)COMMUNICATION_NAK});						
					}
					// Three frames with a bad LRC end the exchange with code 2.
					throw new PaymentTerminalException(2, "VeriFone: input stream error");					
				}
				// Cancel is seen between polls, so it takes effect within one read timeout.
				if (cancel) throw new PaymentTerminalException(3, "User cancelled"); 
			} while (System.currentTimeMillis() - time <= 200000); //cca 3.3 minuty
			throw new PaymentTerminalException(2, "VeriFone: transaction break from user");			
		} catch (PaymentTerminalException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PaymentTerminalException(999, e.getMessage());
		}
	}

	/**
	 * Load configuration
	 */
	@Override
	public void loadSetup() {
		// The default Setup is assigned first, so a missing or unreadable file leaves the field
		// defaults in use.
		setup = new Setup();
		try {
			setup = Setup.load(new FileInputStream("configuration"
					+ File.separator + CONFIGURATION_FILE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	/**
	 * Save configuration
	 */
	@Override
	public void saveSetup() {
		// Failures are only logged and printed, so callers are not told that saving failed.
		try {
			setup.save(new FileOutputStream("configuration" + File.separator
					+ CONFIGURATION_FILE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	/**
	 * Show dialog for setup entry.
	 */
	@Override
	public boolean runSetup() {
		// The dialog edits a ConfigBean copy; setup changes only if the dialog returns true.
		ConfigBean bean = new ConfigBean();
		bean.setBaudRate(setup.getBaudRate());
		bean.setComPort(setup.getComPort());
		bean.setDataBits(setup.getDataBits());
		bean.setParity(setup.getParity());
		bean.setStopBit(setup.getStopBit());

		ConfigController cc = new ConfigController(bean, null);
		// The open serial port keeps its old settings. Only a new instance, whose constructor
		// calls initTerminal, opens the line with the saved ones.
		if (cc.runDialog()) {
			setup.setBaudRate(bean.getBaudRate());
			setup.setComPort(bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			setup.setParity(bean.getParity());
			setup.setStopBit(bean.getStopBit());

			try {
				setup.save(new FileOutputStream("configuration" + File.separator
						+ CONFIGURATION_FILE_NAME));
				// True only when the dialog was confirmed and the file was written; a write error
				// is shown to the user and gives false.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}
		return false;
	}
}
