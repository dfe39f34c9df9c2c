/*
 * Drives a serial card-payment terminal for the point of sale. It reads port settings from an XML
 * file and opens the port once, in the constructor. It then runs sales and X/Z closures as
 * request/response exchanges over that port. Each exchange builds a frame in the shared byteArray
 * while holding its lock and hands it to dataOut, which resends until the terminal answers ACK.
 * dataIn then waits for an STX…ETX reply, checks its LRC and acknowledges it. The reply is split
 * on the 0x1C field separator into a SellingReturnValue or ClosureReturnValue; closures report
 * failures as error states, while sales throw PaymentTerminalException. The initialized flag is
 * set only when initTerminal opens the port, and closure, selling and dispose all check it first.
 */
package sk.tallemex.pos.paymentterminal.verifone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.paymentterminal.ClosureReturnValue;
import sk.tallemex.pos.paymentterminal.PaymentTerminalException;
import sk.tallemex.pos.paymentterminal.SellingReturnValue;
import sk.tallemex.pos.paymentterminal.verifone.setup.ConfigBean;
import sk.tallemex.pos.paymentterminal.verifone.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

public class PaymentTerminal extends sk.tallemex.pos.paymentterminal.PaymentTerminal 
{
	static	Logger	logger = Logger.getLogger(PaymentTerminal.class.toString()); 


// ----------------------------------------------------------------------------------------
// FIELDS
// ----------------------------------------------------------------------------------------

	public static final String	CONFIGURATION_FILE_NAME =	"verifone.config";			// XML configuration file name for Setup


	/**
	 * Parity names accepted in the configuration; initTerminal compares them ignoring case and
	 * treats any other string as no parity.
	 */
	public static final String	PARITY_ODD =				"odd";
	public static final String	PARITY_EVEN =				"even";
	public static final String	PARITY_MARK =				"mark";
	public static final String	PARITY_SPACE =				"space";
	public static final String	PARITY_NONE =				"none";



	// Number of retry to receive ACK
	private static final short	NUMBER_OF_COMMUNICATION_TO_ERROR = 3;

	// Communication commands
	private static final String	COMMAND_SALE =				"S";			// Payment
	/**
	 * The variable symbol field follows the amount only when one is given; the version field is
	 * always the last field of a sale request.
	 */
	private static final String	COMMAND_VARIABLE_SYMBOL =	"s";			// Payment variable symbol
	private static final String	COMMAND_VERSION =			"V1.00";		// POS version

	// Communication flag characters
	private static final char	FLAG_TERMINAL_ID =			'D';			// Flag character Terminal id
	/**
	 * Each reply field after the first starts with one of these letters, and the rest of the field
	 * is its value; selling ignores fields with any other letter.
	 */
	private static final char	FLAG_AUTHORIZATION_CODE =	'A';			// Flag character Authorization code
	private static final char	FLAG_CARD_TYPE =			'B';			// Flag character Card type
	private static final char	FLAG_CARD_NUMBER =			'C';			// Flag character Card number
	private static final char	FLAG_TRANSACTION_DECLINED_LOCALY = 'L';		// Flag character Card transaction refused on terminal
	private static final char	FLAG_TRANSACTION_DECLINED_BY_HOST = 'T';	// Flag character Card transaction refused on central host

	// Communication transaction conclusion
	private static final char	TRANSACTION_APPROVED = '0';
	/**
	 * First character of the first reply field; selling throws for 1 and 9 and reports any other
	 * character as an unknown conclusion.
	 */
	private static final char	TRANSACTION_DECLINED_BY_AUTHORIZATION_CENTRAL = '1';
	private static final char	TRANSACTION_DECLINED_BY_CARD_OR_POS_OR_COMMUNICATION_ERROR = '9'; 

	// Communication codes
	private static final int	COMMUNICATION_STX =			0x02;
	/**
	 * Sale requests and received replies run from STX to ETX, followed by one LRC byte; closure
	 * requests run from SOH to ETB and carry no LRC.
	 */
	private static final int	COMMUNICATION_ETX =			0x03;
	private static final int	COMMUNICATION_ENQ =			0x05;
	/**
	 * SerialDriver.read casts the stream result to byte, so the stream's -1 for no data compares
	 * equal to this value.
	 */
	private static final int	NONE_CHARACTER =			-1;				// Nothing received
	private static final int	COMMUNICATION_SOH =			0x01;
	private static final int	COMMUNICATION_ETB =			0x17;
	private static final int	ACKNOWLEDGE_CHARACTER =		0x06;			// Acknowledge
	private static final int	NEGATIVE_ACKNOWLEDGE_CHARACTER = 0x15;		// Negative acknowledge

	// Communication constant
	private static final char	FIELD_SEPARATOR =			0x1C;			// Field separator


	/**
	 * Starts out with the Setup defaults, so a missing or unreadable configuration file still
	 * leaves usable values; loadSetup replaces it.
	 */
	private Setup		setup = new Setup();
	private SerialDriver serial;
	/**
	 * Set to true only after initTerminal has opened the port, and never set back to false by
	 * dispose.
	 */
	private boolean		initialized = false;
	/**
	 * Frame buffer shared by closure and selling. Both hold its lock for the whole
	 * send-and-receive exchange, so two callers never interleave frames on the port.
	 */
	private ByteArrayOutputStream	byteArray = new ByteArrayOutputStream();


// ======================================================================================
// PUBLIC CONSTRUCTORS & INITIALIZERS
// ======================================================================================

// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// PaymentTerminal
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public PaymentTerminal()
	{
		// Any exception while opening the port leaves the object usable but uninitialized; later
		// calls then report "VeriFone not initialized" instead of failing here.
		try
		{
			// Load setup from XML file
			loadSetup();
			initTerminal();
			initialized = true;
		}
		catch (Exception e)
		{
			initialized = false;
		}
	}


// ======================================================================================
// PUBLIC METHODS
// ======================================================================================

// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// closure
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Payment terminal closure
	 * @param type (X, Z)
	 */
	@Override
	public ClosureReturnValue closure(char type)
	{
		if (initialized)
		{
			try
			{
				// The lock covers building, sending and reading, so the reply read here belongs to
				// this request.
				synchronized (byteArray)
				{
					// Drops the bytes of the previous frame, since the buffer is reused.
					byteArray.reset();
					// SOH - Start of data
					byteArray.write(COMMUNICATION_SOH);
					// Termial ID (marketID)
					byte b[] = 	"0".getBytes();
					byteArray.write(b, 0, b.length);
					// Length
					b = "0005".getBytes();
					byteArray.write(b, 0, b.length);
					// Transaction type
					if (type == 'X')
						b = "10".getBytes();
					else 
						if (type == 'Z')
							b = "11".getBytes();
						else
							throw new Exception("Bad Parameter");
					// Here b holds 10 for X or 11 for Z. Any other type has already thrown, and
					// the catch below turns that into an error state carrying "Bad Parameter".
					byteArray.write(b, 0, b.length);
					// Timeout
					b = "999".getBytes();
					byteArray.write(b, 0, b.length);
					// End of message text
					byteArray.write(COMMUNICATION_ETB);

					// The request for X, for example, is SOH, "0", "0005", "10", "999", ETB.
					byte[] bytesOut = byteArray.toByteArray();
		
					// dataOut throws when no ACK arrives after three tries; the catch below turns
					// that into an error state with its message.
					dataOut(bytesOut);

					// dataIn returns only the bytes between STX and ETX, already LRC-checked and
					// acknowledged.
					StringBuilder data = new StringBuilder(new String(dataIn(), "UTF-8"));

					// split takes a regular expression, but 0x1C is not a metacharacter, so it
					// matches literally.
					String[] message = data.toString().split(Character.toString(FIELD_SEPARATOR));
					for (int i = 0; i < message.length; i++)
					{
						// An empty field makes charAt throw, which ends in an error state through
						// the catch below.
						if (message[i].charAt(0) == 'm')
						{
							// The m field is fixed width: after the letter come four pairs of a
							// 4-digit count and a 19-digit amount in hundredths, ending at index
							// 93. For example, an amount of 0000000000000012345 gives 12345 / 100
							// = 123.45. A shorter field or a non-digit throws and becomes an error
							// state.
							return ClosureReturnValue.create(
								Integer.parseInt(message[i].substring(1,5)), 
								new Number(Integer.parseInt(message[i].substring(5,24))).divide(Number.HUNDRED),
								Integer.parseInt(message[i].substring(24,28)),
								new Number(Integer.parseInt(message[i].substring(28,47))).divide(Number.HUNDRED),
								Integer.parseInt(message[i].substring(47,51)),
								new Number(Integer.parseInt(message[i].substring(51,70))).divide(Number.HUNDRED),
								Integer.parseInt(message[i].substring(70,74)),
								new Number(Integer.parseInt(message[i].substring(74,93))).divide(Number.HUNDRED)
							);
						}
					}
					
					// Reached when no reply field starts with m.
					return ClosureReturnValue.createErrorState("???");
				}
			}
			catch (Exception e)
			{
				// Every failure, whether serial or parsing, is returned as an error state; closure
				// does not throw.
				return ClosureReturnValue.createErrorState(e.getMessage());
			}
		}

		return ClosureReturnValue.createErrorState("VeriFone not initialized");
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// selling
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Perform payment transaction
	 * @param price price to pay
	 * @param varSymbol variable symbol (can be empty "")
	 */
	@Override
	public SellingReturnValue selling(Number price, String varSymbol)
	throws PaymentTerminalException
	{
		if (initialized)
		{
			try
			{
				synchronized (byteArray)
				{
					byteArray.reset();

					// STX - Start of data
					byteArray.write(COMMUNICATION_STX);

					// Construct message
					byte lrc = 0;
					// The request text is S plus the price in hundredths (the price times
					// Number.HUNDRED, rendered by toString(0)), then the optional s field and the
					// version, joined by 0x1C.
					StringBuilder m = new StringBuilder();
					// Amount
					m.append(COMMAND_SALE).append(price.multiply(Number.HUNDRED).toString(0));
					// Variable symbol (only when not empty)
					if (!varSymbol.equals(""))
					{
						m.append(FIELD_SEPARATOR).append(COMMAND_VARIABLE_SYMBOL).append(varSymbol);
					}
					// POS software version
					m.append(FIELD_SEPARATOR).append(COMMAND_VERSION);

					// Calculate LRC
					byte[] b = m.toString().getBytes();
					// The LRC is the XOR of every message byte and then ETX, leaving STX out. For
					// example, message bytes 0x53 0x31 give 0x62, and XOR with 0x03 gives 0x61.
					for (int i = 0; i < b.length; i++)
					{
						lrc ^= b[i];
					}
					// Add message
					byteArray.write(b, 0, b.length);

					// End message
					lrc ^= COMMUNICATION_ETX;
					byteArray.write(COMMUNICATION_ETX);

					// Add LRC
					byteArray.write(lrc);
					
					byte[] bytesOut = byteArray.toByteArray();

					dataOut(bytesOut);

					String answer = new String(dataIn(), "UTF-8");

					// The first field holds the conclusion character; later fields are
					// letter-tagged values, each left empty or 0 when absent.
					String[] info =									answer.split(Character.toString(FIELD_SEPARATOR));
					String error =				"";
					String terminalId =			"";
					String authorizationCode =	"";
					String cardNumber =			"";
					String cardType =			"";
					int validMonth =			0;
					int validYear =				0;

					// An empty reply splits into one empty string, so charAt throws and the call
					// ends as PaymentTerminalException 999.
					char transactionConclusion = info[0].charAt(0);

					// A repeated flag overwrites the earlier value.
					for (int i = 1; i < info.length; i++)
					{
						String d = info[i];
						switch (d.charAt(0))
						{
							case FLAG_TERMINAL_ID:
								terminalId = d.substring(1);
								break;

							case FLAG_AUTHORIZATION_CODE:
								authorizationCode = d.substring(1);
								break;

							case FLAG_CARD_TYPE:
								cardType = d.substring(1);
								break;

							case FLAG_CARD_NUMBER:
								// The card field has the form number=YYMM; for example, C1234=2512
								// gives card number 1234, year 25 and month 12.
								String[] x = d.substring(1).split("=");
								cardNumber = x[0];
								try
								{
									// Without an = or with fewer than four characters after it,
									// the parse throws; the trace is printed, month and year stay
									// 0, and the sale goes on.
									validMonth = Integer.parseInt(x[1].substring(2,4));
									validYear = Integer.parseInt(x[1].substring(0,2));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;

							// Both decline flags share one body by falling through, so the text of
							// the last L or T field becomes the error message.
							case FLAG_TRANSACTION_DECLINED_LOCALY:
								// TODO: chybové kódy z prílohy. Resp. pozrieť, na prijímacom konci ich treba dešifrovať ...
							case FLAG_TRANSACTION_DECLINED_BY_HOST:
								// TODO: chybové kódy z prílohy. Resp. pozrieť, na prijímacom konci ich treba dešifrovať ...
								error = d.substring(1);
								break;
						}
					}

					// The conclusion is checked only after every field is read, so the decline
					// text is known by now.
					switch (transactionConclusion)
					{
						case TRANSACTION_APPROVED:
							return SellingReturnValue.create(
								terminalId,
								authorizationCode,
								cardNumber,
								cardType,
								// TODO: rozlišit stornované a nestornované
								false,
								validMonth,	// valid to month
								validYear	// valid to year
							);

						case TRANSACTION_DECLINED_BY_AUTHORIZATION_CENTRAL:
						case TRANSACTION_DECLINED_BY_CARD_OR_POS_OR_COMMUNICATION_ERROR:
							throw new PaymentTerminalException(
								999,
								error
							);
					}

					// Code 2 marks a reply whose first character is not 0, 1 or 9.
					throw new PaymentTerminalException(
						2,
						"Unknown transaction conclusion '"+ transactionConclusion + "'"
					);
				}
			}
			catch (PaymentTerminalException e)
			{
				// Forward payment errors
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Non-payment exceptions, such as serial or parse errors, are wrapped with code
				// 999; a PaymentTerminalException from dataOut or dataIn passes through the catch
				// above unchanged.
				throw new PaymentTerminalException(999, e.getMessage());
			}
		}

		// Unlike closure, selling reports the unopened port by throwing, with code 0.
		throw new PaymentTerminalException(0, "VeriFone not initialized");
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// dispose
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Dispose verifone payment terminal
	 */
	@Override
	public void dispose()
	throws Exception
	{
		// The port is closed only when initTerminal opened it.
		if (initialized)
			serial.closePort();
	}


// ======================================================================================
// PRIVATE METHODS
// ======================================================================================

// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// initTerminal
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Initialize payment terminal
	 * @throws Exception if running into problem
	 */
	private void initTerminal()
	throws Exception
	{
		// SerialDriver parity codes
		final int			parity;
		// Maps the parity name to SerialDriver's codes (odd 3, even 1, mark 2, space 4, anything
		// else 0), which openPort turns into SerialPort constants.
		if (setup.getParity().equalsIgnoreCase(PARITY_ODD))
			parity = 3;
		else
		{
			if (setup.getParity().equalsIgnoreCase(PARITY_EVEN))
				parity = 1;
			else
			{
				if (setup.getParity().equalsIgnoreCase(PARITY_MARK))
					parity = 2;
				else
				{
					if (setup.getParity().equalsIgnoreCase(PARITY_SPACE))
						parity = 4;
					else
						parity = 0;
				}
			}
		}

		// SerialDriver stop bit codes
		final int			stopbit;
		// A value of 2 stays 2, 1.5 becomes SerialDriver's code 3, and every other value becomes
		// 1; the float comparison with 1.5 is exact because 1.5 is representable in binary.
		if (setup.getStopBit() == 2)
			stopbit = 2;
		else
		{
			if (setup.getStopBit() == 1.5)
				stopbit = 3;
			else
				stopbit = 1;
		}

		final int			databit;
		// Only 7 is kept; any other data bit count is sent as 8.
		if (setup.getDataBits() == 7)
			databit = 7;
		else
			databit = 8;

		serial =					new SerialDriver(
			setup.getComPort(),
			setup.getBaudRate(),
			parity,
			stopbit,
			databit
		);

		// A port that fails to open is logged and rethrown, so the constructor leaves the terminal
		// not initialized.
		try
		{
			serial.openPort();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// dataOut
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Send data to payment terminal
	 * @param data
	 */
	private void dataOut(byte data[])
	throws Exception
	{
		byte	error = 0;
		try
		{
			// Each attempt resends the whole frame and reads one byte as the answer, for at most
			// three attempts.
			for (short tryCounter = 0; tryCounter < NUMBER_OF_COMMUNICATION_TO_ERROR; tryCounter++)
			{
				serial.send(data);
				int	answer = serial.read();
				// An empty read sets error to 1; any other byte, NAK included, leads to a resend
				// without changing error.
				switch (answer)
				{
					case NONE_CHARACTER:
						error = 1;
						break;
					case ACKNOWLEDGE_CHARACTER:
						error = 0;
						return;
					default:
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reply to calling aplication
			throw e;
		}

		// Reached after three attempts without ACK; the code is 1 if any attempt read nothing,
		// otherwise 0.
		throw new PaymentTerminalException(error, "VeriFone error: " + error);
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// dataIn
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Receive data from payment terminal
	 * @return answer from payment terminal byte array
	 */
	private byte[] dataIn()
	throws Exception
	{
		ByteArrayOutputStream	inputBytes = new ByteArrayOutputStream();
		byte	lrc = 0;
		try
		{
			for (short tryCounter = 0; tryCounter < NUMBER_OF_COMMUNICATION_TO_ERROR; tryCounter++)
			{
				// Drop data of a rejected attempt
				inputBytes.reset();
				// lrc restarts together with the buffer, so a retried frame is checked only on its
				// own bytes.
				lrc = 0;

				// Start of data
				byte b;
				// Waits for STX and keeps skipping empty reads without limit; any other byte
				// aborts with code 2 instead of being skipped.
				while ((b = serial.read()) != COMMUNICATION_STX)
				{
					if (b == NONE_CHARACTER)
						continue;

					if (b != COMMUNICATION_STX)
						throw new PaymentTerminalException(2, "VeriFone: input stream error");
					break;
				}

				// Collects the body up to ETX, folding each byte into the LRC; an empty read
				// inside the body aborts the exchange without sending NAK.
				while ((b = serial.read()) != COMMUNICATION_ETX)
				{
					if (b == NONE_CHARACTER)
						throw new PaymentTerminalException(2, "VeriFone: input stream error");
					inputBytes.write(b);
					lrc ^= b;	
				}

				// Calculate lrc
				lrc ^= (byte) COMMUNICATION_ETX;

				// Get lrc
				b = serial.read();


				// Verify lrc
				if (b == lrc)
				{
					// On a match the terminal gets ACK and the caller gets the body without STX,
					// ETX or LRC. On a mismatch, NAK asks for a resend and the next attempt waits
					// for a new STX.
					serial.send(new byte[] {ACKNOWLEDGE_CHARACTER});
					return inputBytes.toByteArray();
				}
				else
					serial.send(new byte[] {NEGATIVE_ACKNOWLEDGE_CHARACTER});
			}
		}
		catch (PaymentTerminalException e)
		{
			// Forward payment errors
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new PaymentTerminalException(999, e.getMessage());
		}

		// Three replies in a row failed the LRC check.
		throw new PaymentTerminalException(2, "VeriFone: input stream error");
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// loadSetup
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Load setup from XML file
	 */
	@Override
	public void loadSetup()
	{
		// Defaults are set first, so a missing or unreadable file leaves them in place; the
		// failure is only logged.
		setup = new Setup();

		try
		{
			// The path is relative to the working directory: configuration/verifone.config.
			setup = Setup.load(new FileInputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// saveSetup
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Save setup to XML file
	 */
	@Override
	public void saveSetup()
	{
		try
		{
			// Writes to the same path that loadSetup reads; a failure is printed and logged, not
			// thrown.
			setup.save(new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// runSetup
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Run payment configuration
	 * @return true if the configuration was confirmed and saved
	 */
	@Override
	public boolean runSetup()
	{
		// The dialog edits a copy held in ConfigBean, so setup changes only when the dialog is
		// confirmed.
		ConfigBean bean = new ConfigBean();
		bean.setBaudRate(setup.getBaudRate());
		bean.setComPort(setup.getComPort());
		bean.setDataBits(setup.getDataBits());
		bean.setParity(setup.getParity());
		bean.setStopBit(setup.getStopBit());

		ConfigController cc = new ConfigController(bean, null);
		// Confirmed values are copied back and saved, but the open port keeps its old settings,
		// because this class calls initTerminal only from the constructor.
		if (cc.runDialog())
		{
			setup.setBaudRate(bean.getBaudRate());
			setup.setComPort(bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			setup.setParity(bean.getParity());
			setup.setStopBit(bean.getStopBit());
			try
			{
				setup.save(new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed save is shown to the user and returns false, though setup already holds
				// the new values.
				MsgUtils.error(e.getMessage());
				return false;
			}
		}

		return false;
	}
}
